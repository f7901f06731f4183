/*
 * Holds UI labels, card-group positions and error messages for the SDK screens. Each Integer
 * position pairs with the name beside it: saved card, new card and net banking sit at 0, 1 and 2,
 * and prepaid and payment cards at 0 and 1.
 */
package com.brarotro.qwnw.core;

public interface QWUIConstants {



    String  paymentRequest = "paymentRequest";
    String DUMMY_CARD_MASK = "xxxx-xxxx-xxxx-";
    String NA = "NA";
    String PAY_USING_SAVED_CARD = "Pay using saved cards";
    String SAVED_CARDS = "Saved cards";


    //group config for Cards
    int ADD_CARD_GROUP_COUNT = 2;
    String OTHER_CARD = "other";
    String MASTER_CARD = "mastercard";
    String VISA = "visa";
    String DEBIT_CARD = "Debit Card";
    String Credit_Card = "Credit Card";
    String NEW_PAYMENT_CARD = "New Payment Card";
    String NETBANKING = "NetBanking";

    String AFTER_BACKGROUND_EXECUTE_ERROR = "unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect";
    String UNABLE_LOAD_CARD = "Unable to load cards";
    String UNABLE_LOAD_PLACES = "Unable to load places";
    String UNABLE_LOAD_CHECKIN = "Unable to load checkin";
    String UNABLE_LOAD_CHECKOUT = "Unable to load checkout";
    String UNABLE_LOAD_REPORT_ISSUE = "Unable to load report issue";
    String UNABLE_LOAD_REJECT_PAYMENT = "Unable to load reject payment";
    String UNABLE_LOAD_PENDING_PAYMENTS = "Unable to load pending payments";

    String MISSING_USERID_PASSWORD = "Please provide userid and passphrase";
    String MISSING_PARTNER_CREDS = "Please provide mobile number, secrete and partnerid";
    String UNABLE_TO_LOGIN = "Unable to verifyMobileNumber";
    String WRONG_OTP = "OTP entered is incorrect";


    String MISSING_ACTION = "Unable to process your request. Missing Action to perform";
    /**
     * launchLibMainActivity logs its own literal with nearly the same words rather than this
     * constant, so editing this text leaves that log unchanged.
     */
    String NULL_CONTEXT = "Context passed is null. Unable to process your request.";
    /**
     * QWSDKLibInit logs this when startActivityForResult fails and is caught, for example when a
     * context that is not an Activity fails the cast.
     */
    String ACTIVITY_BASE_ERROR = "Please make sure your activity extends android.support.v7.app.AppCompatActivity or  android.support.v7.app.ActionBarActivity or android.app.Activity";


    /**
     * Expandable list in Your Saved card
     */
    Integer EXPANDABLE_SAVED_CARD_POSITION = new Integer(0);
    /**
     * new Integer creates distinct objects, so compare these positions by value. An == test
     * against an autoboxed group index is false even when the values are equal.
     */
    Integer EXPANDABLE_NEW_CARD_POSITION = new Integer(1);
    Integer EXPANDABLE_NETBANKING_POSITION = new Integer(2);

    String EXPANDABLE_SAVED_CARD_NAME = "Saved card";
    String EXPANDABLE_NEW_CARD_NAME = "New card";
    String EXPANDABLE_NETBANKING_NAME = "NetBanking";


    Integer EXPANDABLE_PREPAID_CARD_POSITION = new Integer(0);
    Integer EXPANDABLE_PAYMENT_CARD_POSITION = new Integer(1);

    String PREPAID_CARDS = "Prepaid cards";
    String PAYMENT_CARDS = "Payment cards";



}
