/*
 * Callback contracts for recharging a prepaid card by saved card, new card or net banking. Each
 * has a success and a failure method that receive the listener as caller. The saved and new card
 * pairs deliver a typed response or an error string.
 */
package com.brarotro.qwnw.callbacks;

import com.brarotro.qwcore.pojo.response.payment.RechargePrepaidCardUsingNetBankingResponse;
import com.brarotro.qwcore.pojo.response.payment.RechargePrepaidCardUsingNewPaymentCardResponse;
import com.brarotro.qwcore.pojo.response.payment.RechargePrepaidCardUsingSavedPaymentCardResponse;

public interface RechargeListener {

    /**
     * callback for Recharge Using saved payment Card.
     */
    public interface RechargeUsingSavedPaymentCardListener {
        void onSuccessRechargeSavedCard(RechargeUsingSavedPaymentCardListener caller, RechargePrepaidCardUsingSavedPaymentCardResponse result);

        void onFailureRechargeSavedCard(RechargeUsingSavedPaymentCardListener caller, String error);
    }

    /**
     * Callback for Recharge Using New Payment Card.
     */
    public interface RechargePrepaidCardUsingNewPaymentCardListener {
        void onSuccessRechargeNPC(RechargePrepaidCardUsingNewPaymentCardListener caller, RechargePrepaidCardUsingNewPaymentCardResponse result);

        void onFailureRechargeNPC(RechargePrepaidCardUsingNewPaymentCardListener caller, String error);
    }

    /**
     * Callback for Recharge Using NetBanking
     */
    public interface RechargePrepaidCardUsingNetBankingListener {
        /**
         * The net banking pair adds paymentStatus to both success and failure, so an implementer
         * must read the flag on a failure rather than assume it is false.
         */
        void onSuccessRechargeNB(RechargePrepaidCardUsingNetBankingListener caller, RechargePrepaidCardUsingNetBankingResponse result, boolean paymentStatus);

        void onFailureRechargeNB(RechargePrepaidCardUsingNetBankingListener caller, String error, boolean paymentStatus);

    }


}
