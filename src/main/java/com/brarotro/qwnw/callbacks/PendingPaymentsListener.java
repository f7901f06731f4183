/*
 * Callback pair for a pending-payments request: UserHelper.loadPendingPayments reports to exactly
 * one of them on the UI thread, passing the listener back as caller.
 */
package com.brarotro.qwnw.callbacks;

import com.brarotro.qwcore.pojo.response.payment.PendingPaymentsResponse;

/**
 * Pending payments callbacks. The listener passes itself as caller.
 */
public interface PendingPaymentsListener {

    public interface OnPendingPaymentsLoadListener {
        void onSuccessPendingPaymentsLoad(OnPendingPaymentsLoadListener caller, PendingPaymentsResponse response);

        void onFailurePendingPaymentsLoad(OnPendingPaymentsLoadListener caller, String message);
    }
}
