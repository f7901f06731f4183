/*
 * Bridges caller screens to the payment and prepaid-recharge calls of QWSDK. Each @Background
 * entry point reads its inputs from a Bundle: the "qwParams" parcelable plus string keys. It has
 * CommonHelper build a QWSDK and prefill a request, adds the fields for that call, makes the
 * blocking SDK call and routes the outcome to a listener. Most entry points report through this
 * class's own @UiThread listener methods, which forward to the listener passed in; through the
 * AndroidAnnotations-generated bean, @Background bodies run off the main thread and @UiThread
 * bodies run on it. The only field is the log tag, so calls share no state and need no particular
 * order.
 */
package com.brarotro.qwnw.helper;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.brarotro.qwcore.QWSDK;
import com.brarotro.qwcore.pojo.QWException;
import com.brarotro.qwcore.pojo.request.payment.BillRequest;
import com.brarotro.qwcore.pojo.request.payment.DropPaymentRequest;
import com.brarotro.qwcore.pojo.request.payment.FindModesOfPaymentRequest;
import com.brarotro.qwcore.pojo.request.payment.PaymentFullFilledRequest;
import com.brarotro.qwcore.pojo.request.payment.PaymentUsingNetBankingRequest;
import com.brarotro.qwcore.pojo.request.payment.PaymentUsingNewPaymentCardRequest;
import com.brarotro.qwcore.pojo.request.payment.PaymentUsingSavedPaymentCardRequest;
import com.brarotro.qwcore.pojo.request.payment.RechargePrepaidCardUsingNetBankingRequest;
import com.brarotro.qwcore.pojo.request.payment.RechargePrepaidCardUsingNewPaymentCardRequest;
import com.brarotro.qwcore.pojo.request.payment.RechargePrepaidCardUsingSavedPaymentCardRequest;
import com.brarotro.qwcore.pojo.response.common.PlaceBean;
import com.brarotro.qwcore.pojo.response.payment.BillResponse;
import com.brarotro.qwcore.pojo.response.payment.DropPaymentResponse;
import com.brarotro.qwcore.pojo.response.payment.FindModesOfPaymentResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentByHashResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentFullFilledResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentUsingNetBankingResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentUsingNewPaymentCardResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentUsingSavedPaymentCardResponse;
import com.brarotro.qwcore.pojo.response.payment.RechargePrepaidCardUsingNetBankingResponse;
import com.brarotro.qwcore.pojo.response.payment.RechargePrepaidCardUsingNewPaymentCardResponse;
import com.brarotro.qwcore.pojo.response.payment.RechargePrepaidCardUsingSavedPaymentCardResponse;
import com.brarotro.qwnw.callbacks.PaymentListener;
import com.brarotro.qwnw.callbacks.RechargeListener;
import com.brarotro.qwnw.model.QWParams;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.parceler.Parcels;

/**
 * This Helper Class acts a bridge between SDK Api's and the caller.
 * This Helpers call Upon SDK and gets the response,
 * where it calls the Respective call back methods,
 * which will send results to the caller class
 */

@EBean
@SuppressWarnings("ALL")
public class PaymentHelper implements PaymentListener.FindModeOfPaymentListener,
        PaymentListener.PaymentFullFilledListener,
        PaymentListener.PaymentUsingNetBankingListener,
        PaymentListener.PaymentUsingNewPaymentCardListener,
        PaymentListener.PaymentUsingSavedCardListener,
        RechargeListener.RechargePrepaidCardUsingNetBankingListener,
        RechargeListener.RechargePrepaidCardUsingNewPaymentCardListener,
        RechargeListener.RechargeUsingSavedPaymentCardListener

{


    /**
     * Fully qualified class name, used as the tag for every log line in this class.
     */
    private static final String TAG = PaymentHelper.class.getName();

    //findmodeofpayment
    @Background
    public void  findModesOfPayment(PaymentListener.FindModeOfPaymentListener fmpListener, Bundle bundle, Context context){

        // Asks the SDK which payment modes apply to an amount, tip and outlet, then answers
        // through onSuccessFMP or onFailureFMP. A fresh CommonHelper is made per call, so nothing
        // is reused between requests.
        CommonHelper commonHelper = new CommonHelper();

        // getParcelable yields null when the "qwParams" key is absent; the null check further down
        // turns that into a failure callback and returns before any SDK call.
        QWParams qwParams = bundle.getParcelable("qwParams");

        // Parcels.unwrap restores the Parceler-wrapped place; the "placebean" entry is optional
        // and only supplies the outlet id.
        PlaceBean placeBean = Parcels.unwrap(bundle.getParcelable("placebean"));
        QWSDK qwsdk = commonHelper.qwsdkInit(qwParams, context);
        // The object initRequest returns is cast back to the concrete request type created in the
        // same call.
        FindModesOfPaymentRequest request = (FindModesOfPaymentRequest) commonHelper.initRequest(qwParams, new FindModesOfPaymentRequest());



        if (qwParams != null) {

            // Amount and tip are copied from qwParams as they are, with no checks on their values.
            request.setAmount(qwParams.getAmount());
            request.setTip(qwParams.getTip());

            // The id is set only when qwParams carries a pull payment id; otherwise the request
            // keeps whatever id initRequest gave it.
            if(qwParams.getPullpaymentid()!=null) {
                request.setId(qwParams.getPullpaymentid());
            }

            // Outlet precedence: a place in the bundle wins over qwParams. With a place whose id
            // is A and a qwParams outlet id B, the request carries A. With no place it carries B.
            // With neither, no outlet is set.
            if(placeBean!=null){
                request.setOutletid(placeBean.getId());
            } else {
                if(qwParams.getOutletid() != null){
                    request.setOutletid(qwParams.getOutletid());
                }
            }

        } else {
            Log.e(TAG,"qwpars is null");
            // The caller still receives a callback for missing qwParams, so a waiting screen is
            // not left without an answer.
            onFailureFMP(fmpListener,"Somthing went wrong. Please try again later.");
            return;
        }

        FindModesOfPaymentResponse response = null;
        try {
            response = qwsdk.findModesOfPayment(request);
            Log.d(TAG, response.toString());
            // CommonHelper.successOrFailure decides the outcome; on failure the server's own
            // message is passed on to the listener.
            if (CommonHelper.successOrFailure(response)) {
                onSuccessFMP(fmpListener,response);
            } else {
                onFailureFMP(fmpListener,response.getMessage());
            }
        } catch (QWException e) {
            Log.e(TAG,e+"");
            if(e!=null) {
                // Concatenating with an empty string turns a null exception message into the text
                // "null" rather than passing null to the listener.
                onFailureFMP(fmpListener, e.getMessage()+"");
            } else {
                onFailureFMP(fmpListener, "Somthing went wrong. Please try again later.");
            }
        }
    }

    /**
     * Forwards to the caller's listener, handing that same listener back as the first argument.
     * Through the generated bean this runs on the main thread, so the listener may touch views.
     */
    @UiThread
    @Override
    public void onSuccessFMP(PaymentListener.FindModeOfPaymentListener listener, FindModesOfPaymentResponse response) {
        if(listener!=null){
            listener.onSuccessFMP(listener,response);
        } else {
            Log.e(TAG,"unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }
    }

    @UiThread
    @Override
    public void onFailureFMP(PaymentListener.FindModeOfPaymentListener listener,String message) {
        Log.e(TAG,"FMP failed. " + message);
        if(listener!=null){
            listener.onFailureFMP(listener,message);
        } else {
            Log.e(TAG,"unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }
    }

    //payment using new payment card
    @Background
    public void paymentUsingNewCard(PaymentListener.PaymentUsingNewPaymentCardListener paymentUsingNPCListener, Bundle bundle, Context context)
    {
        // Pays with card details typed in by the user. All values are read as strings from the
        // bundle keys name, cardnumber, cvv, mm, yyyy, amount, paymentid and savecard. A null
        // bundle ends in a generic failure callback.
        Log.d(TAG, "Payment using new card called");
        if(bundle!=null) {
            CommonHelper commonHelper = new CommonHelper();

            QWParams qwpars = bundle.getParcelable("qwParams");
            // qwParams is not null-checked here; it goes straight to initRequest and, below, to
            // qwsdkInit.
            PaymentUsingNewPaymentCardRequest request = (PaymentUsingNewPaymentCardRequest) commonHelper.initRequest(qwpars, new PaymentUsingNewPaymentCardRequest());

            // Any key missing from the bundle makes getString return null, and that null is stored
            // in the request field as it is.
            request.setName(bundle.getString("name"));
            request.setCcno(bundle.getString("cardnumber"));
            request.setCvv2(bundle.getString("cvv"));
            request.setExpmm(bundle.getString("mm"));
            request.setExpyyyy(bundle.getString("yyyy"));
            request.setAmount(bundle.getString("amount"));
            request.setId(bundle.getString("paymentid"));
            // savecard is forwarded as the raw string from the bundle; this method does not turn
            // it into a flag.
            request.setSavecard(bundle.getString("savecard"));


            // The SDK instance is built after the request is filled. Nothing is sent until
            // paymentUsingNewPaymentCard is called, so the order of these two steps has no effect.
            QWSDK qwsdk = commonHelper.qwsdkInit(qwpars,context);

            try {
                PaymentUsingNewPaymentCardResponse response = qwsdk.paymentUsingNewPaymentCard(request);

                if (CommonHelper.successOrFailure(response)) {
                    onSuccessPaymentNPC(paymentUsingNPCListener, response);
                } else {
                    onFailurePaymentNPC(paymentUsingNPCListener, response.getMessage());
                }
            } catch (QWException e) {
                Log.e(TAG, e + "");
                if (e != null) {
                    // Same null-to-"null" text conversion as in findModesOfPayment.
                    onFailurePaymentNPC(paymentUsingNPCListener, e.getMessage()+"");
                } else {
                    onFailurePaymentNPC(paymentUsingNPCListener, "Somthing went wrong. Please try again later.");
                }

            }
        } else {
            Log.e(TAG, "paymentUsingNewCard: cardBundle is null");
            onFailurePaymentNPC(paymentUsingNPCListener, "Somthing went wrong. Please try again later.");
        }

    }

    /**
     * Forwards success to the caller's listener on the main thread; a null listener is only
     * logged.
     */
    @UiThread
    @Override
    public void onSuccessPaymentNPC(PaymentListener.PaymentUsingNewPaymentCardListener success, PaymentUsingNewPaymentCardResponse response) {
        if(success!=null){
            success.onSuccessPaymentNPC(success,response);
        } else {
            Log.e(TAG,"unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }

    }

    /**
     * Forwards the failure message as received; unlike the other failure forwarders, this one does
     * not log the message itself.
     */
    @UiThread
    @Override
    public void onFailurePaymentNPC(PaymentListener.PaymentUsingNewPaymentCardListener failure, String message) {
        if(failure!=null){
            failure.onFailurePaymentNPC(failure,message);
        } else {
            Log.e(TAG,"unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }
    }


    /**
     * Pays with a stored card identified by "cardid", sending only the cvv, amount and payment id
     * alongside it. A null bundle is reported as a failure.
     */
    @Background
    public void paymentUsingSavedCard(PaymentListener.PaymentUsingSavedCardListener paymentUsingSaveCardListener, Bundle cardBundle, Context context)    {
        // The helper is created before the bundle check, so it also exists on the null-bundle
        // path.
        CommonHelper commonHelper = new CommonHelper();

        if(cardBundle!=null) {

            QWParams qwpars = cardBundle.getParcelable("qwParams");
            // Here the SDK is built before the request is filled, the reverse of
            // paymentUsingNewCard; the order has no effect because the call comes last.
            QWSDK qwsdk = commonHelper.qwsdkInit(qwpars,context);

            PaymentUsingSavedPaymentCardRequest request = (PaymentUsingSavedPaymentCardRequest) commonHelper.initRequest(qwpars, new PaymentUsingSavedPaymentCardRequest());
            // Only the cvv, card id, amount and payment id are taken from the bundle.
            request.setCvv2(cardBundle.getString("cvv"));
            request.setCard_id(cardBundle.getString("cardid"));
            request.setAmount(cardBundle.getString("amount"));
            request.setId(cardBundle.getString("paymentid"));

            try {
                PaymentUsingSavedPaymentCardResponse response = qwsdk.paymentUsingSavedPaymentCard(request);
                if (CommonHelper.successOrFailure(response)) {
                    onSuccessPaymentSC(paymentUsingSaveCardListener, response);
                } else {
                    onFailurePaymentSC(paymentUsingSaveCardListener, response.getMessage());
                }
            } catch (QWException e) {

                Log.e(TAG,""+e);
                if(e!=null) {
                    // Exception text is passed on, with a null message becoming "null".
                    onFailurePaymentSC(paymentUsingSaveCardListener, e.getMessage()+"");
                } else {
                    onFailurePaymentSC(paymentUsingSaveCardListener, "Somthing went wrong. Please try again later.");
                }

            }
        } else {
            Log.e(TAG, "paymentUsingSavedCard: cardBundle is null");
            onFailurePaymentSC(paymentUsingSaveCardListener, "Somthing went wrong. Please try again later.");
        }
    }

    /**
     * Success forwarder for saved-card payments. When the listener is null, the result is dropped
     * without any log line.
     */
    @UiThread
    @Override
    public void onSuccessPaymentSC(PaymentListener.PaymentUsingSavedCardListener success, PaymentUsingSavedPaymentCardResponse response) {
        Log.d(TAG, "payment success");
        if(success!=null){
            success.onSuccessPaymentSC(success,response);
        }
    }

    /**
     * Logs the failure text, then forwards it; a null listener is logged instead.
     */
    @UiThread
    @Override
    public void onFailurePaymentSC(PaymentListener.PaymentUsingSavedCardListener faliure, String message) {
        Log.e(TAG, "Payment failed" + " "+ message);
        if(faliure!=null){
            faliure.onFailurePaymentSC(faliure,message);
        } else {
            Log.e(TAG,"unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }
    }

    @Background
    public void paymentFullFilled(PaymentListener.PaymentFullFilledListener paymentFFListener, Bundle bundle, Context context) {

        // Reports a payment as fulfilled for an amount, payment id and outlet, using the same id
        // and outlet rules as findModesOfPayment. Unlike most entry points here, it sends nothing
        // when qwParams is missing.
        Log.d(TAG, "Payment Fullfilled called");

        if(bundle!=null) {

            QWParams qwpars = bundle.getParcelable("qwParams");


            CommonHelper commonHelper = new CommonHelper();
            PaymentFullFilledRequest request = (PaymentFullFilledRequest) commonHelper.initRequest(qwpars, new PaymentFullFilledRequest());
            // These bundle values are only starting values; qwParams can replace both of them
            // below.
            request.setAmount(bundle.getString("amount"));
            request.setId(bundle.getString("paymentid"));



            // Optional place, unwrapped the same way as in findModesOfPayment; when present, its
            // id is used as the outlet.
            PlaceBean placeBean = Parcels.unwrap(bundle.getParcelable("placebean"));


            if (qwpars != null) {

                // When qwParams is present, its amount replaces the "amount" already read from the
                // bundle. Without qwParams no request is sent.
                request.setAmount(qwpars.getAmount());

                // The id is replaced only when a pull payment id exists. Example: bundle paymentid
                // "p1" and qwParams with a null pull payment id send "p1"; a pull payment id "q9"
                // sends "q9" instead.
                if (qwpars.getPullpaymentid() != null) {
                    request.setId(qwpars.getPullpaymentid());
                }

                // Same outlet precedence: the place id first, then the qwParams outlet id, else no
                // outlet.
                if (placeBean != null) {
                    request.setOutletid(placeBean.getId());
                } else {
                    if (qwpars.getOutletid() != null) {
                        request.setOutletid(qwpars.getOutletid());
                    }
                }

            } else {
                Log.e(TAG, "qwpars is null");
                onFailureFF(paymentFFListener, "Somthing went wrong. Please try again later.");
                return;
            }



            // The SDK is built only after qwParams has passed the null check, so the null path
            // returns without creating it.
            QWSDK qwsdk = commonHelper.qwsdkInit(qwpars,context);

            try {
                PaymentFullFilledResponse response = qwsdk.paymentFullFilled(request);
                if (CommonHelper.successOrFailure(response)) {


                    onSuccessFF(paymentFFListener,response);
                } else {
                    onFailureFF(paymentFFListener,response.getMessage());
                }
            } catch (QWException e) {
                Log.e(TAG,e+"");
                if(e!=null) {
                    // A space is appended to the exception text here, so a message "x" reaches the
                    // listener as "x ", and a null message as "null ".
                    onFailureFF(paymentFFListener, e.getMessage()+ " ");
                } else {
                    onFailureFF(paymentFFListener,"Somthing went wrong. Please try again later.");
                }

            }
        } else {
            Log.e(TAG, "paymentFullFilled: cardBundle is null");
            onFailureFF(paymentFFListener, "Somthing went wrong. Please try again later.");
        }
    }

    /**
     * Forwards success to the caller's listener on the main thread, or logs when the listener is
     * null.
     */
    @UiThread
    @Override
    public void onSuccessFF(PaymentListener.PaymentFullFilledListener ffListener, PaymentFullFilledResponse response) {

        if(ffListener!=null){
            ffListener.onSuccessFF(ffListener,response);
        } else {
            Log.e(TAG,"unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }

    }

    /**
     * Forwards the failure text to the caller's listener without logging it here.
     */
    @UiThread
    @Override
    public void onFailureFF(PaymentListener.PaymentFullFilledListener ffListener, String message) {
        if(ffListener!=null){
            ffListener.onFailureFF(ffListener,message);
        } else {
            Log.e(TAG,"unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }
    }

    @Background
    public void droppedPayment(String id, QWParams qwpars,Context context)
    {

        // Tells the server to drop a payment, given only its id. No listener is involved; the
        // result is only logged, and the caller learns nothing of success or failure.
        DropPaymentResponse response = null;
        DropPaymentRequest request =  new DropPaymentRequest();
        CommonHelper commonHelper = new CommonHelper();
        // The value returned by initRequest is not kept; the request created just above is the one
        // that gets the id and is sent.
        commonHelper.initRequest(qwpars, request);
        request.setId(id);
        QWSDK qwsdk = commonHelper.qwsdkInit(qwpars, context);
        try {
            response = qwsdk.dropPayment(request);
            Log.d(TAG, response.toString()+"");
        } catch (QWException e) {
            // A failed drop is only logged and is not reported to the caller.
            Log.e(TAG,e+"");
        }

    }

    /**
     * Pays through net banking using the bundle's amount, "netbankingcode" and payment id. A null
     * bundle is reported as a failure.
     */
    @Background
    public void paymentUsingNetBanking(PaymentListener.PaymentUsingNetBankingListener paymentUsingNetBankingListener, Bundle netBankingBundle, Context context) {

        if(netBankingBundle!=null) {
            CommonHelper commonHelper = new CommonHelper();
            QWParams qwpars = netBankingBundle.getParcelable("qwParams");

            // The request is filled with amount, netbankingcode and paymentid strings; missing
            // keys become null fields.
            PaymentUsingNetBankingRequest request = (PaymentUsingNetBankingRequest) commonHelper.initRequest(qwpars, new PaymentUsingNetBankingRequest());
            request.setAmount(netBankingBundle.getString("amount"));
            request.setNetbankingcode(netBankingBundle.getString("netbankingcode"));
            request.setId(netBankingBundle.getString("paymentid"));

            // The SDK instance is built after the request is filled; nothing is sent until the
            // call inside the try block.
            QWSDK qwsdk = commonHelper.qwsdkInit(qwpars, context);


            try {
                PaymentUsingNetBankingResponse response = qwsdk.paymentUsingNetBanking(request);
                if (CommonHelper.successOrFailure(response)) {
                    onSuccessPaymentNetBanking(paymentUsingNetBankingListener, response);
                } else {
                    onFailurePaymentNetBanking(paymentUsingNetBankingListener, response.getMessage());
                }
            } catch (QWException e) {
                Log.e(TAG, e + "");
                if(e!=null) {
                    // Exception text is passed on, with a null message becoming "null".
                    onFailurePaymentNetBanking(paymentUsingNetBankingListener, e.getMessage()+"");
                } else {
                    onFailurePaymentNetBanking(paymentUsingNetBankingListener, "Somthing went wrong. Please try again later.");
                }

            }
        } else {
            Log.e(TAG,"paymentUsingNetBanking, Bundle passed is null");
            onFailurePaymentNetBanking(paymentUsingNetBankingListener ,"Somthing went wrong. Please try again later.");
        }

    }

    @UiThread
    @Override
    public void onSuccessPaymentNetBanking(PaymentListener.PaymentUsingNetBankingListener paymentNBListener, PaymentUsingNetBankingResponse response) {
        // Success forwarder for net-banking payments; a null listener drops the result without a
        // log line.
        Log.d(TAG, "Payment success");
        if(paymentNBListener!=null){
            paymentNBListener.onSuccessPaymentNetBanking(paymentNBListener,response);
        }

    }

    @UiThread
    @Override
    public void onFailurePaymentNetBanking(PaymentListener.PaymentUsingNetBankingListener paymentNBListener, String message) {
        // Only a fixed text is logged here; the failure message itself goes to the listener
        // unlogged.
        Log.e(TAG, "Payment failed");
        if(paymentNBListener!=null){
            paymentNBListener.onFailurePaymentNetBanking(paymentNBListener,message);
        }

    }

    @Background
    public void rechargePrepaidCardUsingSavedPaymentCard(RechargeListener.RechargeUsingSavedPaymentCardListener rechargeListener,Bundle bundle,Context context) {

        // Tops up a prepaid card, named by "prepaidid" and "metacardid", from a saved payment card
        // given by "cardid" and "cvv". The payment mode is always "paymentcard". A null bundle
        // gives a generic failure.
        if(bundle!=null) {

            QWParams qwpars = bundle.getParcelable("qwParams");

            CommonHelper commonHelper = new CommonHelper();
            RechargePrepaidCardUsingSavedPaymentCardRequest request = (RechargePrepaidCardUsingSavedPaymentCardRequest) commonHelper.initRequest(qwpars, new RechargePrepaidCardUsingSavedPaymentCardRequest());
            request.setAmount(bundle.getString("amount"));
            request.setCvv2(bundle.getString("cvv"));
            request.setCardid(bundle.getString("cardid"));
            // A fixed mode string, not read from the bundle, so this path always reports a card
            // payment.
            request.setPaymentmode("paymentcard");
            request.setMetacardid(bundle.getString("metacardid"));
            request.setPrepaidid(bundle.getString("prepaidid"));

            // The SDK is built after the request is complete and before the call that sends it.
            QWSDK qwsdk = commonHelper.qwsdkInit(qwpars, context);


            try {
                RechargePrepaidCardUsingSavedPaymentCardResponse response = qwsdk.rechargePrepaidCardUsingSavedPaymentCard(request);
                if (CommonHelper.successOrFailure(response)) {
                    onSuccessRechargeSavedCard(rechargeListener, response);
                } else {
                    onFailureRechargeSavedCard(rechargeListener, response.getMessage());
                }
            } catch (QWException e) {
                Log.e(TAG, e + "");
                if(e!=null) {
                    // Exception text is passed on, with a null message becoming "null".
                    onFailureRechargeSavedCard(rechargeListener, e.getMessage()+"");
                } else {
                    onFailureRechargeSavedCard(rechargeListener, "Somthing went wrong. Please try again later.");
                }

            }
        } else {
            Log.e(TAG,"Bundle passed is null");
            onFailureRechargeSavedCard(rechargeListener,"Somthing went wrong. Please try again later.");
        }
    }

    /**
     * Forwards success to the caller's listener on the main thread.
     */
    @UiThread
    @Override
    public void onSuccessRechargeSavedCard(RechargeListener.RechargeUsingSavedPaymentCardListener success, RechargePrepaidCardUsingSavedPaymentCardResponse response) {

        if(success!=null){
            success.onSuccessRechargeSavedCard(success,response);
        } else {
            // A missing listener is logged at debug level here, where most forwarders use error
            // level.
            Log.d(TAG,"unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }

    }

    @UiThread
    @Override
    public void onFailureRechargeSavedCard(RechargeListener.RechargeUsingSavedPaymentCardListener failure, String message) {
        // Logs the failure text before forwarding it to the caller's listener.
        Log.e(TAG, "Recharge Failed "+" "+message);
        if(failure!=null){
            failure.onFailureRechargeSavedCard(failure,message);
        } else {
            Log.d(TAG,"unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }
    }

    @Background
    public void rechargePrepaidCardUsingNewPaymentCard(RechargeListener.RechargePrepaidCardUsingNewPaymentCardListener rechargeNPCListener, Bundle bundle, Context context) {

        // Tops up a prepaid card using card details typed in by the user, read from the same keys
        // as paymentUsingNewCard plus metacardid and prepaidid. The mode is fixed to
        // "paymentcard".
        if(bundle!=null) {

            QWParams qwpars = bundle.getParcelable("qwParams");
            CommonHelper commonHelper = new CommonHelper();


            RechargePrepaidCardUsingNewPaymentCardRequest request = (RechargePrepaidCardUsingNewPaymentCardRequest) commonHelper.initRequest(qwpars, new RechargePrepaidCardUsingNewPaymentCardRequest());
            request.setAmount(bundle.getString("amount"));
            request.setPaymentmode("paymentcard");
            request.setCcno(bundle.getString("cardnumber"));
            // This request type uses setCvv, while the new-card payment request uses setCvv2; both
            // are filled from the "cvv" key.
            request.setCvv(bundle.getString("cvv"));
            request.setExpmm(bundle.getString("mm"));
            request.setExpyyyy(bundle.getString("yyyy"));
            request.setName(bundle.getString("name"));
            request.setMetacardid(bundle.getString("metacardid"));
            request.setPrepaidid(bundle.getString("prepaidid"));
            // savecard is passed as the raw bundle string, as in paymentUsingNewCard.
            request.setSavecard(bundle.getString("savecard"));



            QWSDK qwsdk = commonHelper.qwsdkInit(qwpars, context);

            try {
                RechargePrepaidCardUsingNewPaymentCardResponse response = qwsdk.rechargePrepaidCardUsingNewPaymentCard(request);
                if (CommonHelper.successOrFailure(response)) {
                    onSuccessRechargeNPC(rechargeNPCListener, response);
                } else {
                    onFailureRechargeNPC(rechargeNPCListener, response.getMessage());
                }
            } catch (QWException e) {
                Log.e(TAG, e + "");
                if(e!=null) {
                    // Exception text is passed on, with a null message becoming "null".
                    onFailureRechargeNPC(rechargeNPCListener, e.getMessage()+"");
                } else {
                    onFailureRechargeNPC(rechargeNPCListener, "Somthing went wrong. Please try again later.");
                }

            }
        } else {
            Log.e(TAG,"rechargePrepaidCardUsingNewPaymentCard: bundle passed is null");
            onFailureRechargeNPC(rechargeNPCListener, "Somthing went wrong. Please try again later.");
        }
    }

    /**
     * Forwards success to the caller's listener on the main thread.
     */
    @UiThread
    @Override
    public void onSuccessRechargeNPC(RechargeListener.RechargePrepaidCardUsingNewPaymentCardListener success, RechargePrepaidCardUsingNewPaymentCardResponse response) {
        if(success!=null){
            success.onSuccessRechargeNPC(success,response);
        } else {
            Log.e(TAG,"unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }
    }

    @UiThread
    @Override
    public void onFailureRechargeNPC(RechargeListener.RechargePrepaidCardUsingNewPaymentCardListener failure, String message) {
        // Logs the message alone; a null message logs as "null".
        Log.e(TAG,message+"");
        if(failure!=null){
            failure.onFailureRechargeNPC(failure,message);
        } else {
            Log.e(TAG,"unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }
    }

    @Background
    public void rechargePrepaidCardUsingNetBanking(RechargeListener.RechargePrepaidCardUsingNetBankingListener rechargeListener,Bundle bundle, Context context) {
        // Tops up a prepaid card through net banking, with the mode fixed to "netbanking". A
        // boolean flag from the bundle travels with the result to the listener, on both success
        // and failure.
        if(bundle!=null){
            QWParams qwpars = bundle.getParcelable("qwParams");
            CommonHelper commonHelper = new CommonHelper();
            RechargePrepaidCardUsingNetBankingRequest request = (RechargePrepaidCardUsingNetBankingRequest) commonHelper.initRequest(qwpars, new RechargePrepaidCardUsingNetBankingRequest());
            request.setAmount(bundle.getString("amount"));
            request.setNetbankingcode(bundle.getString("netbankingcode"));
            request.setMetacardid(bundle.getString("metacardid"));
            request.setPrepaidid(bundle.getString("prepaidid"));

            // Bundle.getBoolean returns false when the "return-control_to_app" key is absent, so
            // an unset flag reaches the callbacks as false.
            boolean returnControl = bundle.getBoolean("return-control_to_app");

            // The mode is set after the bundle fields, so the bundle cannot override it.
            request.setPaymentmode("netbanking");

            QWSDK qwsdk = commonHelper.qwsdkInit(qwpars, context);
            try {
                RechargePrepaidCardUsingNetBankingResponse response = qwsdk.rechargePrepaidCardUsingNetBanking(request);
                if (CommonHelper.successOrFailure(response)) {
                    onSuccessRechargeNB(rechargeListener,response,returnControl);
                } else {
                    onFailureRechargeNB(rechargeListener,response.getMessage(),returnControl);
                }
            } catch (QWException e) {
                // Unlike the other entry points, this catch block logs nothing before reporting
                // the failure.
                if(e!=null) {
                    onFailureRechargeNB(rechargeListener, e.getMessage()+"",returnControl);
                } else {
                    onFailureRechargeNB(rechargeListener, "Somthing went wrong. Please try again later.",returnControl);
                }

            }
        } else {
            // With no bundle there is no flag to read, so false is passed.
            onFailureRechargeNB(rechargeListener,"Somthing went wrong. Please try again later.",false);
        }
    }

    /**
     * Forwards success together with the flag read from the bundle, unchanged, as
     * reRequestPayment.
     */
    @UiThread
    @Override
    public void onSuccessRechargeNB(RechargeListener.RechargePrepaidCardUsingNetBankingListener success, RechargePrepaidCardUsingNetBankingResponse response, boolean reRequestPayment) {
        Log.d(TAG,"Recharge Success");
        if(success!=null){
            success.onSuccessRechargeNB(success, response, reRequestPayment);
        } else {
            Log.e(TAG,"unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }

    }


    /**
     * Forwards the failure text and the same flag to the caller's listener.
     */
    @UiThread
    @Override
    public void onFailureRechargeNB(RechargeListener.RechargePrepaidCardUsingNetBankingListener failure, String message, boolean reRequestPayment) {
        Log.d(TAG, "Recharge failed. " +message);
        if(failure!=null){
            failure.onFailureRechargeNB(failure,message,reRequestPayment);
        } else {
            Log.e(TAG,"unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }
    }

    //requestBill
    @Background
    public void requestBill(PaymentListener.RequestBillListener requestBillListener, Bundle bundle,Context context) {

        // Looks up an open bill for the bundle's "terminalkey". The listener is called directly
        // here, not through a @UiThread method, so its callbacks run on the background thread. The
        // listener is used without a null check, and a null bundle is only logged, with no
        // callback.
        if(bundle!=null){
            QWParams qwpars = bundle.getParcelable("qwParams");

            CommonHelper commonHelper = new CommonHelper();
            BillRequest request = (BillRequest) commonHelper.initRequest(qwpars,new BillRequest());

            request.setTerminalkey(bundle.getString("terminalkey"));

            QWSDK qwsdk = commonHelper.qwsdkInit(qwpars,context);

            try {
                BillResponse response = qwsdk.requestBill(request);
                if(CommonHelper.successOrFailure(response)){
                    // A successful reply splits two ways: no payment object means no bill is open,
                    // and otherwise the bill is passed on with the response.
                    if(response.getPayment() == null){
                        requestBillListener.onSuccessNoBillFound(response);
                    } else {
                        requestBillListener.onSuccessBillFound(response);
                    }
                } else {
                    // The failure text gets an empty string appended, so a null server message
                    // arrives as "null".
                    requestBillListener.onFailureRequestBill(response.getMessage()+"");
                }
            } catch (QWException e) {

                Log.e(TAG,e+"");

                if(e!=null) {
                    // Exception text is passed on, with a null message becoming "null".
                    requestBillListener.onFailureRequestBill(e.getMessage() + "");
                } else {
                    requestBillListener.onFailureRequestBill("Somthing went wrong. Please try again later.");
                }

            }
        } else {
            Log.e(TAG,"Empty bundle");
        }
    }


    @Background
    public void getPaymentByHash(PaymentListener.PaymentByHashListener listener, Bundle bundle, Context context){
        // Fetches a payment by the "payment_hash" string. There is no request object: the hash
        // goes straight to the SDK. As in requestBill, the listener is called on the background
        // thread.
        if(bundle!=null) {
            QWParams qwpars = bundle.getParcelable("qwParams");
            String paymentHash = bundle.getString("payment_hash");

            CommonHelper commonHelper = new CommonHelper();
            QWSDK qwsdk = commonHelper.qwsdkInit(qwpars,context);

            PaymentByHashResponse response= null;
            try {
                response = qwsdk.getPaymentByHash(paymentHash);
                // Success hands over the whole response; failure passes the server message with an
                // empty string appended.
                if(CommonHelper.successOrFailure(response)){
                    listener.onSuccess(response);
                } else {
                    listener.onFailure(response.getMessage()+"");
                }

            } catch (QWException e) {
                Log.e(TAG,e+"");
                // Every exception is reduced to the same generic text, and its own message is only
                // logged.
                listener.onFailure("Somthing went wrong. Please try again later.");

            }
        } else {
            // Unlike requestBill, a null bundle here still gets a failure callback.
            listener.onFailure("Invlid bundle");
        }

    }

}
