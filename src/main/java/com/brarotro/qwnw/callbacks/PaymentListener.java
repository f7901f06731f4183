/*
 * Callback contracts for each payment step: finding payment modes, requesting a bill, paying by
 * new card, saved card or net banking, marking a payment fulfilled, and fetching a payment by
 * hash. Most pairs hand the listener back as caller together with either a typed response or an
 * error string.
 */
package com.brarotro.qwnw.callbacks;

import com.brarotro.qwcore.pojo.response.payment.BillResponse;
import com.brarotro.qwcore.pojo.response.payment.FindModesOfPaymentResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentByHashResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentFullFilledResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentUsingNetBankingResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentUsingNewPaymentCardResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentUsingSavedPaymentCardResponse;

public interface PaymentListener {

    /**
     * calback for Find modes of payment.
     */
    public interface FindModeOfPaymentListener {
        void onSuccessFMP(FindModeOfPaymentListener caller, FindModesOfPaymentResponse result);

        void onFailureFMP(FindModeOfPaymentListener caller, String error);
    }

    /***
     * Callback for Request Bill.
     */
    public interface RequestBillListener {
        /**
         * Requesting a bill has two success outcomes, so an implementer must handle both the
         * no-bill and the bill-found case. None of these three methods passes a caller.
         */
        void onSuccessNoBillFound(BillResponse result);

        void onSuccessBillFound(BillResponse result);

        void onFailureRequestBill(String error);
    }

    /***
     * callback for Payment Using New Payment Card.
     */
    public interface PaymentUsingNewPaymentCardListener {
        void onSuccessPaymentNPC(PaymentUsingNewPaymentCardListener caller, PaymentUsingNewPaymentCardResponse result);

        void onFailurePaymentNPC(PaymentUsingNewPaymentCardListener caller, String error);
    }

    /**
     * callback for Payment Using Saved Payment Card.
     */
    public interface PaymentUsingSavedCardListener {
        void onSuccessPaymentSC(PaymentUsingSavedCardListener caller, PaymentUsingSavedPaymentCardResponse result);

        void onFailurePaymentSC(PaymentUsingSavedCardListener caller, String error);
    }

    /***
     * callback for   Payment Using NetBanking.
     */
    public interface PaymentUsingNetBankingListener {
        void onSuccessPaymentNetBanking(PaymentUsingNetBankingListener caller, PaymentUsingNetBankingResponse result);

        void onFailurePaymentNetBanking(PaymentUsingNetBankingListener caller, String error);
    }

    /***
     * Callback for  PaymentFullFilled.
     */
    public interface PaymentFullFilledListener {
        void onSuccessFF(PaymentFullFilledListener caller, PaymentFullFilledResponse result);

        void onFailureFF(PaymentFullFilledListener caller, String error);
    }

    /***
     * Callback for getting a payment by its hash.
     */
    public interface PaymentByHashListener {
        /**
         * These take no caller, so an implementer running several hash lookups at once cannot tell
         * from the callback which request it answers.
         */
        void onSuccess(PaymentByHashResponse response);

        void onFailure(String message);
    }
}
