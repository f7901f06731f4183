/*
 * Callback interfaces for place requests, each a success and failure pair. PlaceHelper_ posts the
 * place-load, check-in and check-out callbacks to the main looper, and UserHelper delivers the
 * report-issue and reject callbacks from its @UiThread methods. Only OutletListener is called on a
 * worker thread.
 */
package com.brarotro.qwnw.callbacks;

import com.brarotro.qwcore.pojo.response.common.BaseResponse;
import com.brarotro.qwcore.pojo.response.places.CheckinResponse;
import com.brarotro.qwcore.pojo.response.places.PlaceResponse;
import com.brarotro.qwcore.pojo.response.places.PlacesResponse;

/**
 * Place callbacks. Except for OutletListener, the listener passes itself as caller, so one class
 * can serve several requests. The check-in names are spelled Chekin/ChekOut, as the implementers
 * use them.
 */
public interface PlaceListener {

    public interface OnPlaceLoadListener {
        void onSuccessPlaceLoad(OnPlaceLoadListener caller, PlacesResponse response);

        void onFailurePlaceLoad(OnPlaceLoadListener caller, String message);
    }

    public interface OnChekinListener {
        void onSuccessChekin(OnChekinListener caller, CheckinResponse response);

        void onFailureChekin(OnChekinListener caller, String message);
    }

    public interface OnChekOutListener {
        void onSuccessChekOut(OnChekOutListener caller, CheckinResponse response);

        void onFailureChekOut(OnChekOutListener caller, String message);
    }

    /**
     * Called on the background thread (PlaceHelper.getPlace), with no caller argument.
     */
    public interface OutletListener {
        /**
         * Runs on the executor thread, so an implementer must move to the UI thread before
         * touching views.
         */
        void onSuccessOutletLoaded(PlaceResponse response);

        void onFailureOutletLoaded(String message);
    }

    public interface OnReportIssueListener {
        /**
         * Reached through UserHelper.onSuccessReportIssue, which skips the call and logs when the
         * listener is null.
         */
        void onSuccessReportIssue(OnReportIssueListener caller, BaseResponse response);

        void onFailureReportIssue(OnReportIssueListener caller, String message);
    }

    public interface OnRejectBillListener {
        /**
         * The methods say RejectPayment although the interface says RejectBill;
         * UserHelper.rejectPayment drives both of them.
         */
        void onSuccessRejectPayment(OnRejectBillListener caller, BaseResponse response);

        void onFailureRejectPayment(OnRejectBillListener caller, String message);
    }
}
