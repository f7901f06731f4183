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

    private final String env;
    private final Context context;

    public QWSDK(String env, Context context) {
        this.env = env;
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

    public MobileNumberVerificationResponse verifyMobileNumber(final MobileNumberVerificationRequest request) throws QWException {
        return call(request, new Call<MobileNumberVerificationResponse>() {
            public MobileNumberVerificationResponse run() {
                return QWStore.verifyMobileNumber(request);
            }
        });
    }

    public VerifyOTPResponse verifyOTP(final VerifyOTPRequest request) throws QWException {
        return call(request, new Call<VerifyOTPResponse>() {
            public VerifyOTPResponse run() {
                return QWStore.verifyOTP(request);
            }
        });
    }

    public AllCardsResponse getCards(final AllCardsRequest request) throws QWException {
        return call(request, new Call<AllCardsResponse>() {
            public AllCardsResponse run() {
                return QWStore.getCards(request);
            }
        });
    }

    public DeleteCardResponse deleteCard(final DeleteCardRequest request) throws QWException {
        return call(request, new Call<DeleteCardResponse>() {
            public DeleteCardResponse run() {
                return QWStore.deleteCard(request);
            }
        });
    }

    public PlacesResponse getPlaces(final PlacesRequest request) throws QWException {
        return call(request, new Call<PlacesResponse>() {
            public PlacesResponse run() {
                return QWStore.getPlaces(request);
            }
        });
    }

    public PlaceResponse getPlace(final String placeId) throws QWException {
        return call(placeId, new Call<PlaceResponse>() {
            public PlaceResponse run() {
                return QWStore.getPlace(placeId);
            }
        });
    }

    public CheckinResponse checkin(final CheckinRequest request) throws QWException {
        return call(request, new Call<CheckinResponse>() {
            public CheckinResponse run() {
                return QWStore.checkin(request);
            }
        });
    }

    public CheckinResponse checkout(final CheckinRequest request) throws QWException {
        return call(request, new Call<CheckinResponse>() {
            public CheckinResponse run() {
                return QWStore.checkout(request);
            }
        });
    }

    public FindModesOfPaymentResponse findModesOfPayment(final FindModesOfPaymentRequest request) throws QWException {
        return call(request, new Call<FindModesOfPaymentResponse>() {
            public FindModesOfPaymentResponse run() {
                return QWStore.findModesOfPayment(request);
            }
        });
    }

    public PaymentFullFilledResponse paymentFullFilled(final PaymentFullFilledRequest request) throws QWException {
        return call(request, new Call<PaymentFullFilledResponse>() {
            public PaymentFullFilledResponse run() {
                return QWStore.paymentFullFilled(request);
            }
        });
    }

    public BillResponse requestBill(final BillRequest request) throws QWException {
        return call(request, new Call<BillResponse>() {
            public BillResponse run() {
                return QWStore.requestBill(request);
            }
        });
    }

    public PaymentByHashResponse getPaymentByHash(final String paymentHash) throws QWException {
        return call(paymentHash, new Call<PaymentByHashResponse>() {
            public PaymentByHashResponse run() {
                return QWStore.getPaymentByHash(paymentHash);
            }
        });
    }

    public DropPaymentResponse dropPayment(final DropPaymentRequest request) throws QWException {
        return call(request, new Call<DropPaymentResponse>() {
            public DropPaymentResponse run() {
                return QWStore.dropPayment(request);
            }
        });
    }

    public PaymentUsingNewPaymentCardResponse paymentUsingNewPaymentCard(final PaymentUsingNewPaymentCardRequest request) throws QWException {
        return call(request, new Call<PaymentUsingNewPaymentCardResponse>() {
            public PaymentUsingNewPaymentCardResponse run() {
                return QWStore.paymentUsingNewPaymentCard(request);
            }
        });
    }

    public PaymentUsingSavedPaymentCardResponse paymentUsingSavedPaymentCard(final PaymentUsingSavedPaymentCardRequest request) throws QWException {
        return call(request, new Call<PaymentUsingSavedPaymentCardResponse>() {
            public PaymentUsingSavedPaymentCardResponse run() {
                return QWStore.paymentUsingSavedPaymentCard(request);
            }
        });
    }

    public PaymentUsingNetBankingResponse paymentUsingNetBanking(final PaymentUsingNetBankingRequest request) throws QWException {
        return call(request, new Call<PaymentUsingNetBankingResponse>() {
            public PaymentUsingNetBankingResponse run() {
                return QWStore.paymentUsingNetBanking(request);
            }
        });
    }

    public RechargePrepaidCardUsingSavedPaymentCardResponse rechargePrepaidCardUsingSavedPaymentCard(final RechargePrepaidCardUsingSavedPaymentCardRequest request) throws QWException {
        return call(request, new Call<RechargePrepaidCardUsingSavedPaymentCardResponse>() {
            public RechargePrepaidCardUsingSavedPaymentCardResponse run() {
                return QWStore.rechargePrepaidCardUsingSavedPaymentCard(request);
            }
        });
    }

    public RechargePrepaidCardUsingNewPaymentCardResponse rechargePrepaidCardUsingNewPaymentCard(final RechargePrepaidCardUsingNewPaymentCardRequest request) throws QWException {
        return call(request, new Call<RechargePrepaidCardUsingNewPaymentCardResponse>() {
            public RechargePrepaidCardUsingNewPaymentCardResponse run() {
                return QWStore.rechargePrepaidCardUsingNewPaymentCard(request);
            }
        });
    }

    public RechargePrepaidCardUsingNetBankingResponse rechargePrepaidCardUsingNetBanking(final RechargePrepaidCardUsingNetBankingRequest request) throws QWException {
        return call(request, new Call<RechargePrepaidCardUsingNetBankingResponse>() {
            public RechargePrepaidCardUsingNetBankingResponse run() {
                return QWStore.rechargePrepaidCardUsingNetBanking(request);
            }
        });
    }

    public BaseResponse reportIssue(final ReportIssueRequest request) throws QWException {
        return call(request, new Call<BaseResponse>() {
            public BaseResponse run() {
                return QWStore.reportIssue(request);
            }
        });
    }

    public BaseResponse rejectPayment(final RejectPaymentRequest request) throws QWException {
        return call(request, new Call<BaseResponse>() {
            public BaseResponse run() {
                return QWStore.rejectPayment(request);
            }
        });
    }

    public PendingPaymentsResponse getPendingPayments(final PendingPaymentsRequest request) throws QWException {
        return call(request, new Call<PendingPaymentsResponse>() {
            public PendingPaymentsResponse run() {
                return QWStore.getPendingPayments(request);
            }
        });
    }

    private interface Call<T> {
        T run();
    }

    /**
     * Throws where a real client would (no request, no connectivity); otherwise runs the call,
     * bracketed by the progress broadcasts and events when a context was given.
     */
    private <T> T call(Object request, Call<T> call) throws QWException {
        if (request == null) {
            throw new QWException("Invalid request: the request is null.");
        }
        if (context != null && !ConnectivityHelper.checkConnectivity(context)) {
            throw new QWException("No internet connection. Please check your network and try again.");
        }
        progress(true);
        try {
            T response = call.run();
            Log.d(TAG, response + "");
            return response;
        } finally {
            progress(false);
        }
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
