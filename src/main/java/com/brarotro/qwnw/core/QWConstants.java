/*
 * Holds the shared bundle keys, action names, result codes and messages, request codes, bank
 * codes, card-brand labels and validation patterns. As interface fields they are implicitly public
 * static final. String and int values are compile-time constants copied into callers, while
 * Integer ones are boxed objects. QWSDKLibInit uses QWPARAMS and ACTION as bundle keys and QWSDKID
 * as its request code, and it repeats several of these values as literals.
 */
package com.brarotro.qwnw.core;

import java.util.HashMap;
import java.util.Map;

public interface QWConstants {


    //host activity
    String SHOW_CARDS = "show_cards";
    String PAYMENT = "payment";
    String QUIK_PAYMENT = "quikpayment";
    String QRCODE = "qrcode";
    String SAVE_CREDENTIAL_NFC_PAYMENT = "scnfc";

    //values to pass between activities.
    String QWPARAMS = "qwParams";
    /**
     * QWSDKLibInit.init and initForNetwork both store the host's parameters and action in the
     * launch bundle under these two keys.
     */
    String ACTION = "action";
    /**
     * initForNetwork writes the literal "source_netwoek" as true instead of using this constant,
     * so the two spellings must stay identical for the flag to be found.
     */
    String SOURCE_NETWORK = "source_netwoek";

    /**
     * initForNetwork matches these two literals. For the QR code action it copies the Barcode
     * parcelable from its extra bundle, and for the place-info action it rewraps a PlaceBean under
     * "placebean". The other two actions copy nothing extra.
     */
    String QRCODE_PAYMENT_QWNETWORK = "qrcode_qwnetwork";
    String FROM_PLACEINFO_PAYMENT_QWNETWORK = "payment_qwnetwork";
    String PULL_PAYMENT_QWNETWORK = "pull_payment_qwnetwork";
    String QUIKID_MANUAL_PAYMENT_NETWORK = "quikid_manual_payment_qwnetwork";

    String RETURNING_PLACE_MESSAGE = "Succes case; no bill found. returning place";

    String IS_NFC_PAYMENT = "isnfc";
    //environment settings
    String ENV = "env";
    String ENV_LIVE = "";
    String ENV_UAT = "uat";
    String ENV_STAGING = "staging";
    String ENV_DEV = "dev";
    String ENV_TEST = "test";

    String NETWORK_REQUEST_START = "making_network_request";
    String NETWORK_REQUEST_END = "network_request_completed";
    /**
     * Some codes are Strings (1000, 1001, 1003) and others ints (1002, 7000, 7001, 8000 to 8009),
     * so a check must use the matching type. The String "1000" never equals an int.
     */
    String PAYMENT_VALIDATION_ERROR_CODE = "1000";

    int NO_ACTION_PROVIDED_CODE = 8000;
    String BACK_BUTTON_PRESSED_CODE = "1001";
    String LOGIN_SUCCESS_CODE = "1003";
    int MISSING_PARAMETER_CODE = 8001;
    int NO_NETWORK_AVAILABLE = 8009;
    int PAYMENT_FAILED_CODE = 8002;
    int PAYMENT_SUCCESS_CODE = 8003;
    int LOAD_CARD_FAILURE_CODE = 8004;
    int INPUT_VALIDATION_FAILED = 8005;
    int RECHARGE_FAILED_CODE = 8006;
    int RECHARGE_SUCCESS_CODE = 8007;
    int SAVE_CREDENTIAL_NFC_PAYMENT_SUCCESS_CODE = 7000;
    int SAVE_CREDENTIAL_NFC_PAYMENT_FAILURE_CODE =7001;


    int RETURNING_PLACE = 1002;

    /**
     * Code will be sent if user has submitted correct user passcode and app has accepted it.
     * While user was inside the app.
     */
    Integer PASSCODE_ACTIVITY_CODE = 5657;
    String APP_PASSCODE_ACVITIVY_RESULT = "app_passcode_activity_result";
    String FROM_QUIKWALLET = "source_quikwallet";


    String PAYMENT_VALIDATION_ERROR_MSG = "Please check amount, outletid passed";
    String NO_ACTION_PROVIDED_MSG = "No action has been provided.";
    String BACK_BUTTON_PRESSED_MSG = "Request cancelled. Back button pressed";
    String HOME_BUTTON_PRESSED_MSG = "HOME button pressed";
    String DONE_BUTTON_PRESSED_MSG = "DONE button pressed";
    String LOGIN_SUCCESS_MSG = "Login sucess";


    String PAYMENT_SUCCESS_MSG = "Payment completed successfully";

    String MISSING_PARAMETER_MSG = "Missing Parameters";
    String PAYMENT_FAILED_MSG = "Payment falied";
    String LOAD_CARD_FAILURE_MSG = "Unable to load cards.";
    String INPUT_VALIDATION_FAILURE_MSG = "Please pass correct details";
    String INVALID_MOBILE_NUMBER_MSG = "Please pass 10 digit mobile number";
    String INVALID_AMOUNT_PASSED_MSG = "Please check the amount passed";
    String RECHARGE_FAILED_MSG  = "Recharge failed";
    String RECHARGE_SUCCESS_MSG  = "Recharge success";
    String NULL_RESPONSE_MSG  = "Null response from server. Unable to call webview";
    String NO_SAVED_CARD_MSG  = "No saved card found.";
    String SAVE_CREDENTIAL_NFC_PAYMENT_SUCCESS_MSG  = "Credentails saved successfully";
    String SAVE_CREDENTIAL_NFC_PAYMENT_FAILURE_MSG  = "Unable to save credentials. Please pass valid credentials.";



    //Bundle values

    String HOW_TO_PAY = "how_to_pay";
    String MOBILE_NUMBER = "mobile_number";
    String OTP = "otp";
    String TOKEN = "token";
    String RESPONSE_CODE = "ResCode";
    String RESPONSE_DESC = "ResDesc";
    String RETAILERNAME_FOR_PAYMENT = "retailername_for_payment";
    String PAYMENT_STATUS = "payment_status";
    String RECHARGE_STATUS = "recharge_status";
    String RETURN_CONTROL_TO_APP = "return-control_to_app";
    String SOMTHING_WENT_WRONG = "Somthing went wrong. Please try again later.";


    /**
     * These five request codes are Integer objects, so compare them with equals or by unboxing. An
     * == on 9001 may see two objects with equal values, while 100, 102 and 104 fall within the
     * Integer cache. They also cannot serve as switch labels, unlike QRCODE_REQUEST_CODE.
     */
    Integer LOGIN_REQUEST_CODE = 100;
    Integer PAYMENT_REQUEST_CODE = 9001;
    Integer RECHARGE_REQUEST_CODE = 9002;
    int QRCODE_REQUEST_CODE = 103;
    Integer SHOW_CARD_CODE = 102;
    Integer SHOW_PLACES_CODE = 104;

    String NAME_ON_CARD = "name";
    String CCNO = "cardnumber";
    String CVV = "cvv";
    String EXPMM = "mm";
    String EXPYYYY = "yyyy";
    String SAVECARD = "savecard";
    String AMOUNT = "amount";
    String TIP = "tip";
    String NPCR = "newPaymentCardResponse";

    String TRUE = "true";
    String FALSE = "false";
    /**
     * This differs from NPCR only in the case of one letter, so the two name separate bundle
     * entries.
     */
    String RESPONSEBEAN = "newpaymentCardResponse";
    String FMPRESPONSE = "FindMOdeOFPaymentResponse";

    String CARDID = "cardid";
    String FAILED = "failed";
    String SUCCESS = "success";


    String PAYMENTID = "paymentid";
    /**
     * Maps a bank's display name to its code, so get("HDFC Bank") gives "HDFB" and any other
     * spelling gives null. Double-brace initialization makes it an anonymous HashMap subclass,
     * whose entries stay mutable despite the final field and whose iteration order is not the
     * listing order.
     */
    Map<String, String> BANK_MAP = new HashMap<String, String>() {
        {
            put("AXIS Bank NetBanking", "AXIB");
            put("Bank of India", "BOIB");
            put("Bank of Maharashtra", "BOMB");
            put("Central Bank Of India", "CBIB");
            put("Corporation Bank", "CRPB");
            put("Development Credit Bank", "DCBB");
            put("Federal Bank", "FEDB");
            put("HDFC Bank", "HDFB");
            put("ICICI Netbanking", "ICIB");
            put("Industrial Development Bank of India", "IDBB");
            put("Indian Bank", "INDB");
            put("IndusInd Bank", "INIB");
            put("Indian Overseas Bank", "INOB");
            put("Jammu and Kashmir Bank", "JAKB");
            put("Karnataka Bank", "KRKB");
            put("Karur Vysya", "KRVB");
            put("State Bank of Bikaner and Jaipur", "SBBJB");
            put("State Bank of Hyderabad", "SBHB");
            put("State Bank of India", "SBIB");
            put("State Bank of Mysore", "SBMB");
            put("State Bank of Travancore", "SBTB");
            put("South Indian Bank", "SOIB");
            put("Union Bank of India", "UBIB");
            put("United Bank Of India", "UNIB");
            put("Vijaya Bank", "VJYB");
            put("Yes Bank", "YESB");
            put("CityUnion", "CUBB");
            put("Canara Bank", "CABB");
            put("State Bank of Patiala", "SBPB");
            put("Citi Bank NetBanking", "CITNB");
            put("Deutsche Bank", "DSHB");
            put("Kotak Bank", "162B");

        }
    };

    String NETBANKINGCODE = "netbankingcode";
    String Live_Key = "YOUR_LIVE_KEY";
    String Test_Key = "YOUR_TEST_KEY";

    String visa = "Visa";
    String masters = "Master";
    String mastercard = "mastercard";
    String diners = "Diners";
    String discover = "Discover";
    /**
     * amex is "am" while amex_image is "amex", so the brand label and the image name are not
     * interchangeable.
     */
    String amex = "am";
    String amex_image = "amex";
    String rupay = "rupay";
    String jcb = "jcb";
    String paypal = "paypal";
    /**
     * The request code QWSDKLibInit.launchLibMainActivity starts the SDK with, so the host's
     * onActivityResult must match it.
     */
    int QWSDKID = 9999;
    int NUMBER_OF_DIGIT_CARD = 15;
    int MINMUM_CVV_LENGTH = 3;
    int MAXIMUM_RECHARGE_AMOUNT_LENGTH=7;
    String RECHARGE = "recharge";
    String TYPE = "type";
    String RECHARGEID = "rechargeid";
    String SHOW_NETBANKING = "show_netbanking";
    boolean SHOW_NETBANKING_BY_DEFAULT = true;
    boolean ONRECHARGE_RETURN_CONTOROL_TO_APP = false;
    String METACARDID = "metacardid";
    String PREPAIDID = "prepaidid";
    /**
     * Includes a trailing space, so appending an amount puts one space between the symbol and the
     * number.
     */
    String RUPEE_SYMBOLE = "\u20B9 ";

    //card Patterns

    String PATTERN_VISA = "^4[0-9]{12}(?:[0-9]{3})?$";//for validation of visa card
    /**
     * Matches the whole string, exactly 16 digits starting 51 to 55. The Visa pattern above
     * accepts 13 or 16 digits starting with 4.
     */
    String PATTERN_MASTER_CARD = "^5[1-5][0-9]{14}$";//for validation of master card
    /**
     * Exactly 15 digits starting 34 or 37.
     */
    String PATTERN_AMERICAN_EXPRESS = "^3[47][0-9]{13}$";//AmeriCanExpressCardPattern
    /**
     * Any 16 digits starting with 6; no further prefix is checked.
     */
    String PATTERN_RUPAY = "^(6[0-9]{15})$";//for validation of RuPay Card

    /**
     * Allows surrounding whitespace and at most two decimals, and the lookahead needs some digit 1
     * to 9. "10.50", "0.5" and ".5" pass, while "0.00", "10.", "1.234" and "1," fail.
     */
    String AMOUNT_REGULAR_EXPRESSION = "^\\s*(?=.*[1-9])\\d*(?:\\.\\d{1,2})?\\s*$";

    String PAYMODE_PAYMENT_CARD = "paymentcard";
    String PAYMODE_NETBANKING = "netbanking";
    /**
     * initForNetwork reads and writes the barcode under the literal "Barcode", which must stay
     * equal to this value.
     */
    String BAR_CODE_OBJECT = "Barcode";

    String TERMINAL_KEY = "terminalkey";
    String NFC_MIME_TYPE="qw/checkin";
    String NFC_ACTION="nfcaction";
    String NFC_TYPE="nfctype";
    String NFC_PAYLOAD="payload";
    String NFC_FULLFILLED="fullfilled";
    String REQUESTED_BILL_AMOUNT ="rba";
    String TO_PAY_AMOUNT ="tpa";
    String PLACE_LISTING ="place_listing";
}
