// Stand-in for com.brarotro.qwcore.QWSDK, the core SDK's client (not available here). Its calls go to
// the in-process wallet service com.brarotro.qwcore.store.QWStore instead of the network. Given a
// context, each call needs connectivity and is bracketed by the local broadcasts
// "making_network_request" / "network_request_completed" and by AjaxStartEvent / AjaxEndEvent on
// the default EventBus.
package com.brarotro.qwcore;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.brarotro.qwcore.helper.ConnectivityHelper;
import com.brarotro.qwcore.pojo.QWException;
import com.brarotro.qwcore.pojo.common.AjaxEndEvent;
import com.brarotro.qwcore.pojo.common.AjaxStartEvent;
import com.brarotro.qwcore.pojo.request.cards.AllCardsRequest;
import com.brarotro.qwcore.pojo.request.cards.DeleteCardRequest;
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
import com.brarotro.qwcore.pojo.request.places.CheckinRequest;
import com.brarotro.qwcore.pojo.request.places.PlacesRequest;
import com.brarotro.qwcore.pojo.request.register.MobileNumberVerificationRequest;
import com.brarotro.qwcore.pojo.request.register.VerifyOTPRequest;
import com.brarotro.qwcore.pojo.request.user.PendingPaymentsRequest;
import com.brarotro.qwcore.pojo.request.user.RejectPaymentRequest;
import com.brarotro.qwcore.pojo.request.user.ReportIssueRequest;
import com.brarotro.qwcore.pojo.response.cards.AllCardsResponse;
import com.brarotro.qwcore.pojo.response.cards.DeleteCardResponse;
import com.brarotro.qwcore.pojo.response.common.BaseResponse;
import com.brarotro.qwcore.pojo.response.payment.BillResponse;
import com.brarotro.qwcore.pojo.response.payment.DropPaymentResponse;
import com.brarotro.qwcore.pojo.response.payment.FindModesOfPaymentResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentByHashResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentFullFilledResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentUsingNetBankingResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentUsingNewPaymentCardResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentUsingSavedPaymentCardResponse;
import com.brarotro.qwcore.pojo.response.payment.PendingPaymentsResponse;
import com.brarotro.qwcore.pojo.response.payment.RechargePrepaidCardUsingNetBankingResponse;
import com.brarotro.qwcore.pojo.response.payment.RechargePrepaidCardUsingNewPaymentCardResponse;
import com.brarotro.qwcore.pojo.response.payment.RechargePrepaidCardUsingSavedPaymentCardResponse;
import com.brarotro.qwcore.pojo.response.places.CheckinResponse;
import com.brarotro.qwcore.pojo.response.places.PlaceResponse;
import com.brarotro.qwcore.pojo.response.places.PlacesResponse;
import com.brarotro.qwcore.pojo.response.register.MobileNumberVerificationResponse;
import com.brarotro.qwcore.pojo.response.register.VerifyOTPResponse;
import com.brarotro.qwcore.store.QWStore;

import de.greenrobot.event.EventBus;

public class QWSDK {
    private static final String TAG = QWSDK.class.getName();

    /**
     * Where the gateway page of a payment or recharge leads when it is done:
     * GATEWAY_RETURN_URL + "?status=success|failure&paymentid=ID&message=URL-ENCODED-TEXT".
     */
    public static final String GATEWAY_RETURN_URL = "qwgateway://return";

    static final String MAKING_NETWORK_REQUEST = "making_network_request";
    static final String NETWORK_REQUEST_COMPLETED = "network_request_completed";

    private final Context context;

    public QWSDK(String env, Context context) {
        this.context = context;
        Log.d(TAG, "QWSDK env " + env + (context != null ? " with" : " without") + " context");
    }

    public QWSDK(String env) {
        this(env, null);
    }

    public QWSDK(Context context) {
        this(null, context);
    }

    public QWSDK() {
        this(null, null);
    }

    public MobileNumberVerificationResponse verifyMobileNumber(MobileNumberVerificationRequest request) throws QWException {
        begin(request);
        return end(QWStore.verifyMobileNumber(request));
    }

    public VerifyOTPResponse verifyOTP(VerifyOTPRequest request) throws QWException {
        begin(request);
        return end(QWStore.verifyOTP(request));
    }

    public AllCardsResponse getCards(AllCardsRequest request) throws QWException {
        begin(request);
        return end(QWStore.getCards(request));
    }

    public DeleteCardResponse deleteCard(DeleteCardRequest request) throws QWException {
        begin(request);
        return end(QWStore.deleteCard(request));
    }

    public PlacesResponse getPlaces(PlacesRequest request) throws QWException {
        begin(request);
        return end(QWStore.getPlaces(request));
    }

    public PlaceResponse getPlace(String placeId) throws QWException {
        begin(placeId);
        return end(QWStore.getPlace(placeId));
    }

    public CheckinResponse checkin(CheckinRequest request) throws QWException {
        begin(request);
        return end(QWStore.checkin(request));
    }

    public CheckinResponse checkout(CheckinRequest request) throws QWException {
        begin(request);
        return end(QWStore.checkout(request));
    }

    public FindModesOfPaymentResponse findModesOfPayment(FindModesOfPaymentRequest request) throws QWException {
        begin(request);
        return end(QWStore.findModesOfPayment(request));
    }

    public PaymentFullFilledResponse paymentFullFilled(PaymentFullFilledRequest request) throws QWException {
        begin(request);
        return end(QWStore.paymentFullFilled(request));
    }

    public BillResponse requestBill(BillRequest request) throws QWException {
        begin(request);
        return end(QWStore.requestBill(request));
    }

    public PaymentByHashResponse getPaymentByHash(String paymentHash) throws QWException {
        begin(paymentHash);
        return end(QWStore.getPaymentByHash(paymentHash));
    }

    public DropPaymentResponse dropPayment(DropPaymentRequest request) throws QWException {
        begin(request);
        return end(QWStore.dropPayment(request));
    }

    public PaymentUsingNewPaymentCardResponse paymentUsingNewPaymentCard(PaymentUsingNewPaymentCardRequest request) throws QWException {
        begin(request);
        return end(QWStore.paymentUsingNewPaymentCard(request));
    }

    public PaymentUsingSavedPaymentCardResponse paymentUsingSavedPaymentCard(PaymentUsingSavedPaymentCardRequest request) throws QWException {
        begin(request);
        return end(QWStore.paymentUsingSavedPaymentCard(request));
    }

    public PaymentUsingNetBankingResponse paymentUsingNetBanking(PaymentUsingNetBankingRequest request) throws QWException {
        begin(request);
        return end(QWStore.paymentUsingNetBanking(request));
    }

    public RechargePrepaidCardUsingSavedPaymentCardResponse rechargePrepaidCardUsingSavedPaymentCard(RechargePrepaidCardUsingSavedPaymentCardRequest request) throws QWException {
        begin(request);
        return end(QWStore.rechargePrepaidCardUsingSavedPaymentCard(request));
    }

    public RechargePrepaidCardUsingNewPaymentCardResponse rechargePrepaidCardUsingNewPaymentCard(RechargePrepaidCardUsingNewPaymentCardRequest request) throws QWException {
        begin(request);
        return end(QWStore.rechargePrepaidCardUsingNewPaymentCard(request));
    }

    public RechargePrepaidCardUsingNetBankingResponse rechargePrepaidCardUsingNetBanking(RechargePrepaidCardUsingNetBankingRequest request) throws QWException {
        begin(request);
        return end(QWStore.rechargePrepaidCardUsingNetBanking(request));
    }

    public BaseResponse reportIssue(ReportIssueRequest request) throws QWException {
        begin(request);
        return end(QWStore.reportIssue(request));
    }

    public BaseResponse rejectPayment(RejectPaymentRequest request) throws QWException {
        begin(request);
        return end(QWStore.rejectPayment(request));
    }

    public PendingPaymentsResponse getPendingPayments(PendingPaymentsRequest request) throws QWException {
        begin(request);
        return end(QWStore.getPendingPayments(request));
    }

    /**
     * Throws where a real client would (no request, no connectivity); otherwise, given a context,
     * announces the call with the progress broadcast and event.
     */
    private void begin(Object request) throws QWException {
        if (request == null) {
            throw new QWException("Invalid request: the request is null.");
        }
        if (context != null && !ConnectivityHelper.checkConnectivity(context)) {
            throw new QWException("No internet connection. Please check your network and try again.");
        }
        progress(true);
    }

    /** Ends a call begun by begin(): the closing broadcast and event, then the reply. */
    private <T> T end(T response) {
        progress(false);
        Log.d(TAG, response + "");
        return response;
    }

    private void progress(boolean start) {
        if (context == null) {
            return;
        }
        LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent(start ? MAKING_NETWORK_REQUEST : NETWORK_REQUEST_COMPLETED));
        EventBus.getDefault().post(start ? new AjaxStartEvent() : new AjaxEndEvent());
    }
}
