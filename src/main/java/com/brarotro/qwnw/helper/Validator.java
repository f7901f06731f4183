/*
 * Checks payment parameters and card fields, returning false rather than throwing on missing or
 * blank input. The Bundle-based checks read a QWParams parcelable stored under "qwParams" and fail
 * when it is absent. credsPassed accepts either a user id with passphrase or a partner id,
 * signature and mobile. cardValidation chains the four card checks and stops at the first one that
 * fails.
 */
package com.brarotro.qwnw.helper;

import android.os.Bundle;

import com.brarotro.qwnw.core.QWConstants;
import com.brarotro.qwnw.model.QWParams;

public class Validator {
    /**
     * Blank tests here use isEmpty without trim, so an amount of "  " passes this check but fails
     * verifyAmount.
     */
    public boolean validatePaymentParms(Bundle bundle){
        QWParams params = bundle.getParcelable("qwParams");

        if(params == null) return false;

        // amount and outletid are necessary
        if((params.getAmount() == null) || (params.getAmount().isEmpty()) )
            return false;

        if((params.getOutletid() == null) || (params.getOutletid().isEmpty()) )
            return false;

        return true;
    }

    public boolean credsPassed(Bundle bundle){

        QWParams params = bundle.getParcelable("qwParams");

        if(params == null) return false;

        boolean userCredsPassed = isUserCredsPassed(params);

        boolean partnerCredsPassed = isPartnerCredsPassed(params);

        // Either credential set alone is enough; both helpers always run, since their results are
        // stored first.
        return userCredsPassed || partnerCredsPassed;
    }

    public boolean isUserCredsPassed(QWParams params)
    {
        // Untrimmed checks: a userid of " " counts as present, unlike the trimmed partner checks
        // below.
        if((params.getUserid() == null) || params.getUserid().isEmpty() )
            return false;

        if((params.getPassphrase() == null) || params.getPassphrase().isEmpty() )
            return false;

        return true;
    }

    public boolean isPartnerCredsPassed(QWParams params)
    {
        // All three null tests come first so the trim calls below cannot hit a null.
        if((params.getPartnerid() == null) || (params.getSignature() == null) || params.getMobile() == null)
            return false;

        if(params.getPartnerid().trim().isEmpty())
            return false;

        if(params.getSignature().trim().isEmpty())
            return false;

        if(params.getMobile().trim().isEmpty())
            return false;

        return true;
    }

    public boolean verifyAmount(Bundle bundle){
        QWParams params = bundle.getParcelable("qwParams");

        if(params == null) return false;

        if(params.getAmount() == null)
            return false;

        if(params.getAmount().trim().isEmpty())
            return false;


        try {
            // Any text parseDouble accepts passes, e.g. "12.50", "-5" or "1e3"; the parsed value
            // itself is discarded, so no sign or range is checked.
            Double.parseDouble(params.getAmount());
        }catch(NumberFormatException ne)
        {
            return false;
        }

        return true;
    }

    public boolean verifyMobile(Bundle bundle){
        QWParams params = bundle.getParcelable("qwParams");

        if(params == null) return false;

        if(params.getMobile() != null)
        {
            // matches needs the whole string to fit: "9876543210" passes, while "0123456789"
            // (leading zero) and "+919876543210" (extra characters) fail.
            if(!params.getMobile().matches("[1-9][0-9]{9}"))
                return false;
        }else
            return false;

        return true;
    }


    public boolean cardValidation(String cardName, String cardNumber, String cvv, String expiryMonth, String expiryYear)
    {
        if(!this.verifyCardNumber(cardNumber))
            return false;

        if(!this.verifyNameOnCard(cardName))
            return false;

        if(!this.verifyCvv(cvv))
            return false;

        // Expiry is only checked for non-blank month and year; no numeric or date comparison is
        // made.
        if(!this.verifyMMYYYY(expiryMonth, expiryYear))
            return false;

        return true;
    }

    public boolean verifyMMYYYY(String month, String year){
        if((month == null) || (year == null))
            return false;

        if(month.trim().isEmpty() || year.trim().isEmpty())
            return false;

        return true;
    }

    public boolean verifyCvv(String cvv){

        if(cvv == null)
            return false;


        // Only the trimmed length is compared, so non-digit characters of enough length still
        // pass.
        if(cvv.trim().length() < QWConstants.MINMUM_CVV_LENGTH)
            return false;

        return true;

    }

    public boolean verifyNameOnCard(String name){

        if(name == null)
            return false;

        if(name.trim().isEmpty())
            return false;

        return true;

    }

    public boolean verifyCardNumber(String cardNumber){

        if(cardNumber == null)
            return false;

        if(cardNumber.trim().isEmpty())
            return false;

        // Length is taken before trimming, so surrounding spaces count toward
        // NUMBER_OF_DIGIT_CARD.
        if(cardNumber.length() < QWConstants.NUMBER_OF_DIGIT_CARD)
            return false;

        return true;

    }
}
