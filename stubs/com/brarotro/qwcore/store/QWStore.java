// Stand-in for the wallet service behind the core SDK (neither is available here). An in-process
// service: its state lives in memory, shared by every QWSDK instance of the process, and is seeded
// from qwcore-data.json, read from the class path at /com/brarotro/qwcore/store/qwcore-data.json.
// Every reply is computed from the request and that state. reset() reloads the seed.
package com.brarotro.qwcore.store;

import android.util.Log;

import com.brarotro.qwcore.QWSDK;
import com.brarotro.qwcore.pojo.common.BaseRequest;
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
import com.brarotro.qwcore.pojo.response.common.HowToPay;
import com.brarotro.qwcore.pojo.response.common.HowToPayPayload;
import com.brarotro.qwcore.pojo.response.common.OffersBean;
import com.brarotro.qwcore.pojo.response.common.PaymentBean;
import com.brarotro.qwcore.pojo.response.common.PaymentCard;
import com.brarotro.qwcore.pojo.response.common.PlaceBean;
import com.brarotro.qwcore.pojo.response.common.PrepaidCard;
import com.brarotro.qwcore.pojo.response.payment.BillResponse;
import com.brarotro.qwcore.pojo.response.payment.DropPaymentResponse;
import com.brarotro.qwcore.pojo.response.payment.FindModesOfPaymentResponse;
import com.brarotro.qwcore.pojo.response.payment.GatewayResponse;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

public final class QWStore {
    private static final String TAG = QWStore.class.getName();

    /** Class-path location of the seed. */
    static final String DATA_RESOURCE = "/com/brarotro/qwcore/store/qwcore-data.json";
    /** Log tag of the stand-in SMS: the OTP is written as "OTP <digits>". */
    static final String SMS_TAG = "QWSDK";

    static final String SUCCESS = "success";
    static final String FAILURE = "failure";
    static final String PENDING = "pending";
    static final String PAID = "paid";
    static final String FAILED = "failed";

    private static final BigDecimal ZERO = new BigDecimal("0.00");
    private static final BigDecimal MAX_AMOUNT = new BigDecimal("100000.00");
    private static final int MAX_OTP_ATTEMPTS = 3;
    private static final double EARTH_RADIUS_KM = 6371.0;
    /** Card networks the gateway takes, by the whole card number. */
    private static final String[][] NETWORKS = {
            {"amex", "3[47][0-9]{13}"},
            {"visa", "4([0-9]{12}|[0-9]{15}|[0-9]{18})"},
            {"mastercard", "(5[1-5][0-9]{2}|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720)[0-9]{12}"},
            {"rupay", "(60|65|81|82)[0-9]{14}|508[0-9]{13}"}};

    private static final SecureRandom RANDOM = new SecureRandom();
    private static State state;

    private QWStore() {
    }

    /** Drops every change and reloads the seed (the test hook). */
    public static synchronized void reset() {
        state = load();
    }

    private static State state() {
        if (state == null) {
            state = load();
        }
        return state;
    }

    /** One call to the service: run() fills the reply and returns its message, or refuses. */
    private abstract static class Call<T extends BaseResponse> {
        final T response;

        Call(T response) {
            this.response = response;
        }

        abstract String run() throws Refusal;
    }

    /** Runs one call at a time: a "success" reply with its message, or a "failure" one with the refusal's. */
    private static synchronized <T extends BaseResponse> T serve(Call<T> call) {
        T response = call.response;
        try {
            response.setMessage(call.run());
            response.setStatus(SUCCESS);
        } catch (Refusal e) {
            Log.d(TAG, response.getClass().getSimpleName() + " failed: " + e.getMessage());
            response.setStatus(FAILURE);
            response.setMessage(e.getMessage());
        }
        return response;
    }

    // ---------------------------------------------------------------- login by phone number

    public static MobileNumberVerificationResponse verifyMobileNumber(final MobileNumberVerificationRequest request) {
        return serve(new Call<MobileNumberVerificationResponse>(new MobileNumberVerificationResponse()) {
            String run() throws Refusal {
                String mobile = trim(request.getMobile());
                refuseIf(mobile == null || !mobile.matches("[1-9][0-9]{9}"),
                        "Invalid mobile number. Enter the 10 digit number.");
                Login login = new Login(mobile, digits(6));
                String token = hex(16);
                state().logins.put(token, login);
                // The stand-in of the SMS that carries the OTP.
                Log.i(SMS_TAG, "OTP " + login.otp + " sent to " + mobile);
                response.setToken(token);
                return "OTP sent to XXXXXX" + mobile.substring(6) + ".";
            }
        });
    }

    public static VerifyOTPResponse verifyOTP(final VerifyOTPRequest request) {
        return serve(new Call<VerifyOTPResponse>(new VerifyOTPResponse()) {
            String run() throws Refusal {
                Map<String, Login> logins = state().logins;
                String token = trim(request.getToken());
                Login login = logins.get(token);
                refuseIf(login == null, "Invalid or expired token. Request a new OTP.");
                String otp = trim(request.getOtp());
                if (otp == null || !equal(otp, login.otp)) {
                    if (++login.attempts >= MAX_OTP_ATTEMPTS) {
                        logins.remove(token);
                        throw new Refusal("Incorrect OTP entered too many times. Request a new OTP.");
                    }
                    throw new Refusal("Incorrect OTP.");
                }
                logins.remove(token);
                User user = userByMobile(login.mobile);
                if (user == null) {
                    // First login with this number: the user is registered with no credits.
                    user = new User(nextId(), hex(8), login.mobile, ZERO);
                    state().users.put(user.id, user);
                }
                response.setMobile(user.mobile);
                response.setId(user.id);
                return "Mobile number verified.";
            }
        });
    }

    // ---------------------------------------------------------------- cards

    public static AllCardsResponse getCards(final AllCardsRequest request) {
        return serve(new Call<AllCardsResponse>(new AllCardsResponse()) {
            String run() throws Refusal {
                User user = authenticate(request);
                List<PrepaidCard> prepaidCards = new ArrayList<>();
                for (Prepaid prepaid : state().prepaids.values()) {
                    if (prepaid.userid.equals(user.id)) {
                        prepaidCards.add(prepaid.bean());
                    }
                }
                List<PaymentCard> paymentCards = new ArrayList<>();
                for (Card card : state().cards.values()) {
                    if (card.userid.equals(user.id)) {
                        paymentCards.add(card.bean());
                    }
                }
                response.setPrepaidcards(prepaidCards);
                response.setPaymentcards(paymentCards);
                return (prepaidCards.size() + paymentCards.size()) + " cards found.";
            }
        });
    }

    public static DeleteCardResponse deleteCard(final DeleteCardRequest request) {
        return serve(new Call<DeleteCardResponse>(new DeleteCardResponse()) {
            String run() throws Refusal {
                Card card = savedCard(authenticate(request), request.getCard_id());
                state().cards.remove(card.id);
                response.setCardid(card.id);
                return "Card ending " + tail(card.number) + " deleted.";
            }
        });
    }

    // ---------------------------------------------------------------- places

    public static PlacesResponse getPlaces(final PlacesRequest request) {
        return serve(new Call<PlacesResponse>(new PlacesResponse()) {
            String run() throws Refusal {
                Set<Integer> checkins = checkinsOf(authenticate(request));
                Double latitude = coordinate(request.getLatitude(), 90);
                Double longitude = coordinate(request.getLongitude(), 180);
                List<PlaceBean> places = new ArrayList<>();
                Map<String, OffersBean> offers = new LinkedHashMap<>();
                for (Place place : state().places.values()) {
                    float distance = 0;
                    if (latitude != null && longitude != null && place.latitude != null && place.longitude != null) {
                        distance = (float) haversine(latitude, longitude, place.latitude, place.longitude);
                    }
                    PlaceBean bean = place.bean(false, distance);
                    bean.setCheckedIn(checkins.contains(Integer.valueOf(place.id)));
                    places.add(bean);
                    for (String offerId : place.offers) {
                        Offer offer = state().offers.get(offerId);
                        if (offer != null && !offers.containsKey(offerId)) {
                            offers.put(offerId, offer.bean());
                        }
                    }
                }
                // Nearest first; a stable sort keeps the seed's order where distances tie (all 0
                // when the point is not a number).
                Collections.sort(places, new Comparator<PlaceBean>() {
                    @Override
                    public int compare(PlaceBean a, PlaceBean b) {
                        return Float.compare(a.getDistance(), b.getDistance());
                    }
                });
                response.setPlaces(places);
                response.setOfferdetails(new ArrayList<>(offers.values()));
                response.setCheckins(new ArrayList<>(checkins));
                return places.size() + " places found.";
            }
        });
    }

    /** No credentials travel with this call: the place is answered as anyone sees it. */
    public static PlaceResponse getPlace(final String placeId) {
        return serve(new Call<PlaceResponse>(new PlaceResponse()) {
            String run() throws Refusal {
                response.setPlace(place(placeId).bean(true, 0));
                return "Place found.";
            }
        });
    }

    public static CheckinResponse checkin(final CheckinRequest request) {
        return serve(new Call<CheckinResponse>(new CheckinResponse()) {
            String run() throws Refusal {
                Set<Integer> checkins = checkinsOf(authenticate(request));
                Place place = place(String.valueOf(request.getOutletid()));
                refuseIf(checkins.contains(Integer.valueOf(place.id)),
                        "You are already checked in at " + place.title() + ".");
                String tablenumber = trim(request.getTablenumber());
                if ("Y".equals(place.tablepay)) {
                    // Table orders: the table is needed, and the OTP is shown to the waiter.
                    refuseIf(tablenumber == null, "Please enter your table number.");
                    response.setOtp(digits(4));
                }
                checkins.add(Integer.valueOf(place.id));
                return "Checked in at " + place.title() + (tablenumber != null ? ", table " + tablenumber : "") + ".";
            }
        });
    }

    public static CheckinResponse checkout(final CheckinRequest request) {
        return serve(new Call<CheckinResponse>(new CheckinResponse()) {
            String run() throws Refusal {
                Set<Integer> checkins = checkinsOf(authenticate(request));
                Place place = place(String.valueOf(request.getOutletid()));
                refuseIf(!checkins.remove(Integer.valueOf(place.id)), "You are not checked in at " + place.title() + ".");
                return "Checked out from " + place.title() + ".";
            }
        });
    }

    public static BaseResponse reportIssue(final ReportIssueRequest request) {
        return serve(new Call<BaseResponse>(new BaseResponse()) {
            String run() throws Refusal {
                authenticate(request);
                Place place = place(request.getOutletid());
                required(request.getMessage(), "Please describe the issue.");
                // The issue itself is not kept: nothing reads it back.
                return "Your issue with " + place.title() + " has been reported. Reference " + nextId() + ".";
            }
        });
    }

    // ---------------------------------------------------------------- bills and wallet payments

    public static FindModesOfPaymentResponse findModesOfPayment(final FindModesOfPaymentRequest request) {
        return serve(new Call<FindModesOfPaymentResponse>(new FindModesOfPaymentResponse()) {
            String run() throws Refusal {
                User user = authenticate(request);
                Purchase purchase = purchase(user, request.getAmount(), request.getTip(), request.getId(),
                        request.getOutletid());
                Quote quote = quote(user, purchase);
                // Kept as the user's payment in progress: card and net banking payments settle it.
                state().purchases.put(user.id, purchase);
                response.setHowtopay(quote.howtopay());
                response.setTopay(text(quote.topay));
                response.setFulfilled(String.valueOf(quote.topay.signum() == 0));
                response.setPayee(quote.place.retailername + "|||" + quote.place.name);
                return quote.topay.signum() == 0
                        ? "Your wallet covers this payment."
                        : "Pay " + text(quote.topay) + " by card or net banking.";
            }
        });
    }

    public static PaymentFullFilledResponse paymentFullFilled(final PaymentFullFilledRequest request) {
        return serve(new Call<PaymentFullFilledResponse>(new PaymentFullFilledResponse()) {
            String run() throws Refusal {
                User user = authenticate(request);
                // The tip is not sent again: it is the one of the matching payment in progress.
                Quote quote = quote(user, withTipInProgress(user,
                        purchase(user, request.getAmount(), null, request.getId(), request.getOutletid())));
                refuseIf(quote.topay.signum() > 0, "Your wallet does not cover this payment: " + text(quote.topay)
                        + " is left to pay by card or net banking.");
                response.setPaymentid(settle(user, quote, "wallet").id);
                response.setRetailername(quote.place.retailername);
                return "Payment completed successfully.";
            }
        });
    }

    public static BillResponse requestBill(final BillRequest request) {
        return serve(new Call<BillResponse>(new BillResponse()) {
            String run() throws Refusal {
                User user = authenticate(request);
                Terminal terminal = state().terminals.get(trim(request.getTerminalkey()));
                refuseIf(terminal == null, "Invalid QR code: no such terminal.");
                Place place = place(terminal.outletid);
                response.setPlace(place.bean(true, 0));
                if (terminal.bill == null) {
                    return "No bill found.";
                }
                Purchase purchase = new Purchase(place.id, null, terminal.bill);
                Quote quote = quote(user, purchase);
                refuseIf(terminal.walletonly && quote.topay.signum() > 0,
                        "Insufficient wallet balance to complete this payment.");
                Payment payment = state().payments.get(terminal.paymentId);
                if (payment == null || !PENDING.equals(payment.status)) {
                    payment = newPayment(user, place.id, terminal.bill, PENDING);
                    payment.terminalkey = terminal.key;
                    terminal.paymentId = payment.id;
                }
                // Whoever scans the terminal is the one who pays its bill.
                payment.userid = user.id;
                purchase.paymentId = payment.id;
                quote.payment = payment;
                state().purchases.put(user.id, purchase);
                response.setPayment(payment.bean());
                response.setHowtopay(quote.howtopay());
                response.setTopay(text(quote.topay));
                response.setFulfilled(String.valueOf(quote.topay.signum() == 0));
                response.setPayee(place.retailername + "|||" + place.name);
                return "Bill of " + text(terminal.bill) + " found.";
            }
        });
    }

    /** No credentials travel with this call: the hash itself is the key to the payment. */
    public static PaymentByHashResponse getPaymentByHash(final String paymentHash) {
        return serve(new Call<PaymentByHashResponse>(new PaymentByHashResponse()) {
            String run() throws Refusal {
                String hash = trim(paymentHash);
                for (Payment payment : state().payments.values()) {
                    if (hash != null && equal(hash, payment.hash)) {
                        response.setPayment(payment.bean());
                        Place place = state().places.get(payment.outletid);
                        if (place != null) {
                            response.setPlace(place.bean(true, 0));
                        }
                        return "Payment " + payment.id + " is " + payment.status + ".";
                    }
                }
                throw new Refusal("Payment not found.");
            }
        });
    }

    public static DropPaymentResponse dropPayment(final DropPaymentRequest request) {
        return serve(new Call<DropPaymentResponse>(new DropPaymentResponse()) {
            String run() throws Refusal {
                response.setId(close(authenticate(request), request.getId(), "dropped").id);
                return "Payment " + response.getId() + " dropped.";
            }
        });
    }

    public static BaseResponse rejectPayment(final RejectPaymentRequest request) {
        return serve(new Call<BaseResponse>(new BaseResponse()) {
            String run() throws Refusal {
                return "Payment " + close(authenticate(request), request.getId(), "rejected").id + " rejected.";
            }
        });
    }

    public static PendingPaymentsResponse getPendingPayments(final PendingPaymentsRequest request) {
        return serve(new Call<PendingPaymentsResponse>(new PendingPaymentsResponse()) {
            String run() throws Refusal {
                User user = authenticate(request);
                List<PaymentBean> payments = new ArrayList<>();
                for (Payment payment : state().payments.values()) {
                    if (user.id.equals(payment.userid) && PENDING.equals(payment.status)) {
                        payments.add(payment.bean());
                    }
                }
                response.setPayments(payments);
                return payments.size() + " pending payments.";
            }
        });
    }

    // ---------------------------------------------------------------- gateway payments and recharges

    public static PaymentUsingNewPaymentCardResponse paymentUsingNewPaymentCard(final PaymentUsingNewPaymentCardRequest request) {
        return serve(new Call<PaymentUsingNewPaymentCardResponse>(new PaymentUsingNewPaymentCardResponse()) {
            String run() throws Refusal {
                User user = authenticate(request);
                Means card = newCard(user, request.getName(), request.getCcno(), request.getCvv2(),
                        request.getExpmm(), request.getExpyyyy(), request.getSavecard());
                return pay(response, user, card, request.getAmount(), request.getId());
            }
        });
    }

    public static PaymentUsingSavedPaymentCardResponse paymentUsingSavedPaymentCard(final PaymentUsingSavedPaymentCardRequest request) {
        return serve(new Call<PaymentUsingSavedPaymentCardResponse>(new PaymentUsingSavedPaymentCardResponse()) {
            String run() throws Refusal {
                User user = authenticate(request);
                Means card = savedCard(user, request.getCard_id(), request.getCvv2());
                return pay(response, user, card, request.getAmount(), request.getId());
            }
        });
    }

    public static PaymentUsingNetBankingResponse paymentUsingNetBanking(final PaymentUsingNetBankingRequest request) {
        return serve(new Call<PaymentUsingNetBankingResponse>(new PaymentUsingNetBankingResponse()) {
            String run() throws Refusal {
                User user = authenticate(request);
                return pay(response, user, bank(request.getNetbankingcode()), request.getAmount(), request.getId());
            }
        });
    }

    public static RechargePrepaidCardUsingSavedPaymentCardResponse rechargePrepaidCardUsingSavedPaymentCard(final RechargePrepaidCardUsingSavedPaymentCardRequest request) {
        return serve(new Call<RechargePrepaidCardUsingSavedPaymentCardResponse>(new RechargePrepaidCardUsingSavedPaymentCardResponse()) {
            String run() throws Refusal {
                User user = authenticate(request);
                Prepaid prepaid = prepaid(user, request.getPrepaidid(), request.getMetacardid());
                BigDecimal amount = amount(request.getAmount());
                Means card = savedCard(user, request.getCardid(), request.getCvv2());
                return recharge(response, user, prepaid, amount, card);
            }
        });
    }

    public static RechargePrepaidCardUsingNewPaymentCardResponse rechargePrepaidCardUsingNewPaymentCard(final RechargePrepaidCardUsingNewPaymentCardRequest request) {
        return serve(new Call<RechargePrepaidCardUsingNewPaymentCardResponse>(new RechargePrepaidCardUsingNewPaymentCardResponse()) {
            String run() throws Refusal {
                User user = authenticate(request);
                Prepaid prepaid = prepaid(user, request.getPrepaidid(), request.getMetacardid());
                BigDecimal amount = amount(request.getAmount());
                Means card = newCard(user, request.getName(), request.getCcno(), request.getCvv(),
                        request.getExpmm(), request.getExpyyyy(), request.getSavecard());
                return recharge(response, user, prepaid, amount, card);
            }
        });
    }

    public static RechargePrepaidCardUsingNetBankingResponse rechargePrepaidCardUsingNetBanking(final RechargePrepaidCardUsingNetBankingRequest request) {
        return serve(new Call<RechargePrepaidCardUsingNetBankingResponse>(new RechargePrepaidCardUsingNetBankingResponse()) {
            String run() throws Refusal {
                User user = authenticate(request);
                Prepaid prepaid = prepaid(user, request.getPrepaidid(), request.getMetacardid());
                BigDecimal amount = amount(request.getAmount());
                return recharge(response, user, prepaid, amount, bank(request.getNetbankingcode()));
            }
        });
    }

    /** A card or bank payment of what is left to pay (see toPay); the reply leads to the gateway page. */
    private static String pay(GatewayResponse response, User user, Means means, String amount, String id) throws Refusal {
        Payment payment = charge(user, toPay(user, amount, id), means);
        return gateway(response, payment, means, "Payment of " + text(payment.charged) + means.through + " successful.");
    }

    /** Tops up a prepaid card by card or bank; the reply leads to the gateway page. */
    private static String recharge(GatewayResponse response, User user, Prepaid prepaid, BigDecimal amount, Means means) {
        Payment payment = newPayment(user, null, amount, means.decline == null ? PAID : FAILED);
        if (means.decline == null) {
            prepaid.balance = prepaid.balance.add(amount);
            means.keepCard();
        }
        return gateway(response, payment, means, "Recharge of " + text(amount) + " successful. " + prepaid.name
                + " balance " + text(prepaid.balance) + ".");
    }

    /**
     * Sets the payment id and the gateway page of the reply and returns its message. The page shows
     * the outcome and leads, by a link and a meta refresh, to
     * QWSDK.GATEWAY_RETURN_URL?status=success|failure&paymentid=ID&message=TEXT (TEXT url-encoded,
     * spaces as %20). The address is written as is in the page (no &amp;).
     */
    private static String gateway(GatewayResponse response, Payment payment, Means means, String successText) {
        boolean success = means.decline == null;
        String text = success ? successText : means.decline;
        String url = QWSDK.GATEWAY_RETURN_URL + "?status=" + (success ? SUCCESS : FAILURE)
                + "&paymentid=" + encode(payment.id) + "&message=" + encode(text);
        response.setPaymentid(payment.id);
        response.setHtml("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>QW payment gateway</title>"
                + "<meta http-equiv=\"refresh\" content=\"1;url=" + url + "\"></head><body>"
                + "<h3>" + (success ? "Payment received" : "Payment declined") + "</h3>"
                + "<p>Payment id " + escape(payment.id) + ", amount " + text(payment.charged) + "</p>"
                + "<p>" + escape(text) + "</p>"
                + "<p><a id=\"return\" href=\"" + url + "\">Return to the app</a></p>"
                + "</body></html>");
        return means.redirect;
    }

    // ---------------------------------------------------------------- credentials

    /**
     * userid + passphrase, or partnerid + signature + mobile (the user with that mobile). Either
     * complete set that matches is enough.
     */
    private static User authenticate(BaseRequest request) throws Refusal {
        String userid = trim(request.getUserid());
        String passphrase = trim(request.getPassphrase());
        String partnerid = trim(request.getPartnerid());
        String signature = trim(request.getSignature());
        String mobile = trim(request.getMobile());
        boolean userSet = userid != null && passphrase != null;
        boolean partnerSet = partnerid != null && signature != null && mobile != null;
        refuseIf(!userSet && !partnerSet,
                "Credentials missing: userid and passphrase, or partnerid, signature and mobile are required.");
        User user = userSet ? state().users.get(userid) : null;
        if (user != null && equal(passphrase, user.passphrase)) {
            return user;
        }
        refuseIf(!partnerSet || !equal(signature, state().partners.get(partnerid)), "Invalid credentials.");
        user = userByMobile(mobile);
        refuseIf(user == null, "No user is registered with the mobile number " + mobile + ".");
        return user;
    }

    private static User userByMobile(String mobile) {
        for (User user : state().users.values()) {
            if (user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- payments in progress

    /** What a payment is for: a pending payment by id, or an amount (and tip) at an outlet. */
    private static Purchase purchase(User user, String amount, String tip, String id, String outletid) throws Refusal {
        Purchase purchase;
        if (trim(id) != null) {
            Payment payment = pending(ownPayment(user, id));
            purchase = new Purchase(place(payment.outletid).id, payment.id, payment.amount);
        } else {
            refuseIf(trim(outletid) == null, "An outlet or a payment id is required.");
            purchase = new Purchase(place(outletid).id, null, amount(amount));
        }
        if (trim(tip) != null) {
            purchase.tip = number(tip);
            refuseIf(purchase.tip == null || purchase.tip.signum() < 0, "Invalid tip.");
        }
        return purchase;
    }

    /** Gives the purchase the tip of the user's payment in progress when that is the same purchase. */
    private static Purchase withTipInProgress(User user, Purchase purchase) {
        Purchase inProgress = state().purchases.get(user.id);
        if (inProgress != null && inProgress.sameAs(purchase)) {
            purchase.tip = inProgress.tip;
        }
        return purchase;
    }

    /**
     * Deductions in this order: the outlet's best offer on the amount, the prepaid card of its
     * retailer, then the QW credits; what is left is to pay.
     */
    private static Quote quote(User user, Purchase purchase) throws Refusal {
        Quote quote = new Quote();
        quote.purchase = purchase;
        quote.place = place(purchase.placeId);
        quote.payment = state().payments.get(purchase.paymentId);
        BigDecimal left = purchase.amount.add(purchase.tip);
        for (String offerId : quote.place.offers) {
            Offer offer = state().offers.get(offerId);
            if (offer != null && purchase.amount.compareTo(offer.minamount) >= 0) {
                BigDecimal discount = purchase.amount.multiply(offer.discount)
                        .divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                if (discount.compareTo(quote.offerAmount) > 0) {
                    quote.offer = offer;
                    quote.offerAmount = discount;
                }
            }
        }
        quote.offerAmount = quote.offerAmount.min(left);
        left = left.subtract(quote.offerAmount);
        for (Prepaid prepaid : state().prepaids.values()) {
            if (prepaid.userid.equals(user.id) && (prepaid.metacardid.equals(quote.place.retailermetacardid)
                    || prepaid.metacardid.equals(quote.place.companymetacardid))) {
                quote.prepaid = prepaid;
                quote.prepaidAmount = prepaid.balance.min(left);
                break;
            }
        }
        left = left.subtract(quote.prepaidAmount);
        quote.creditAmount = user.credits.min(left).max(ZERO);
        quote.topay = left.subtract(quote.creditAmount);
        return quote;
    }

    /**
     * The amount a card or bank payment charges. With a payment id: what is left to pay on that
     * pending payment, which the charge settles. Otherwise the amount sent: a charge of exactly
     * what is left of the payment in progress settles it; any other amount is a payment on its own.
     */
    private static Quote toPay(User user, String amount, String id) throws Refusal {
        if (trim(id) != null) {
            Quote quote = quote(user, withTipInProgress(user, purchase(user, null, null, id, null)));
            refuseIf(quote.topay.signum() == 0, "Nothing is left to pay: your wallet covers this payment.");
            return quote;
        }
        Purchase inProgress = state().purchases.get(user.id);
        Quote quote = null;
        if (inProgress != null) {
            try {
                quote = quote(user, inProgress);
                if (inProgress.paymentId != null && (quote.payment == null || !PENDING.equals(quote.payment.status))) {
                    quote = null;
                }
            } catch (Refusal e) {
                quote = null;
            }
            if (quote == null) {
                state().purchases.remove(user.id);
            }
        }
        BigDecimal value = amount(amount);
        if (quote != null && quote.topay.compareTo(value) == 0) {
            return quote;
        }
        Quote own = new Quote();
        own.topay = value;
        return own;
    }

    /** Records a charge; an accepted one settles what it pays for and keeps a typed card when asked. */
    private static Payment charge(User user, Quote quote, Means means) {
        if (means.decline != null) {
            return newPayment(user, quote.place != null ? quote.place.id : null, quote.topay, FAILED);
        }
        Payment payment = quote.place == null
                ? newPayment(user, null, quote.topay, PAID)
                : settle(user, quote, means.method);
        means.keepCard();
        return payment;
    }

    /** Applies the deductions of a quote and marks its payment paid. */
    private static Payment settle(User user, Quote quote, String method) {
        if (quote.prepaid != null) {
            quote.prepaid.balance = quote.prepaid.balance.subtract(quote.prepaidAmount);
        }
        user.credits = user.credits.subtract(quote.creditAmount);
        Payment payment = quote.payment;
        if (payment == null) {
            payment = newPayment(user, quote.place.id, quote.purchase.amount, PAID);
        }
        payment.userid = user.id;
        payment.status = PAID;
        payment.charged = quote.topay;
        Terminal terminal = terminalOf(payment);
        if (terminal != null) {
            terminal.bill = null;
            terminal.paymentId = null;
        }
        state().purchases.remove(user.id);
        Log.d(TAG, "payment " + payment.id + " paid: offer " + quote.offerAmount + ", prepaid " + quote.prepaidAmount
                + ", credits " + quote.creditAmount + ", " + method + " " + quote.topay);
        return payment;
    }

    /** Drops or rejects a pending payment of the user. */
    private static Payment close(User user, String id, String status) throws Refusal {
        Payment payment = pending(ownPayment(user, required(id, "A payment id is required.")));
        payment.status = status;
        Purchase inProgress = state().purchases.get(user.id);
        if (inProgress != null && payment.id.equals(inProgress.paymentId)) {
            state().purchases.remove(user.id);
        }
        // The bill stays at the terminal: the next scan gets a new payment for it.
        Terminal terminal = terminalOf(payment);
        if (terminal != null) {
            terminal.paymentId = null;
        }
        return payment;
    }

    /** The terminal whose current bill this payment is, or null. */
    private static Terminal terminalOf(Payment payment) {
        Terminal terminal = state().terminals.get(payment.terminalkey);
        return terminal != null && payment.id.equals(terminal.paymentId) ? terminal : null;
    }

    private static Payment ownPayment(User user, String id) throws Refusal {
        Payment payment = state().payments.get(trim(id));
        refuseIf(payment == null || !payment.userid.equals(user.id), "Payment not found.");
        return payment;
    }

    private static Payment pending(Payment payment) throws Refusal {
        refuseIf(!PENDING.equals(payment.status), "Payment " + payment.id + " is already " + payment.status + ".");
        return payment;
    }

    private static Payment newPayment(User user, String outletid, BigDecimal amount, String status) {
        Payment payment = new Payment(nextId(), hex(8), user.id, outletid, amount, status);
        payment.charged = amount;
        state().payments.put(payment.id, payment);
        return payment;
    }

    // ---------------------------------------------------------------- cards, banks and prepaid cards

    private static Card savedCard(User user, String cardid) throws Refusal {
        Card card = state().cards.get(required(cardid, "A card id is required."));
        refuseIf(card == null || !card.userid.equals(user.id), "Card not found.");
        return card;
    }

    private static Means savedCard(User user, String cardid, String cvv) throws Refusal {
        Card card = savedCard(user, cardid);
        return new Means("card", decline(card, required(cvv, "Please enter the CVV.")));
    }

    /** A card typed at the gateway; it joins the user's cards once charged when savecard is "true". */
    private static Means newCard(User user, String name, String number, String cvv, String mm, String yyyy,
                                 String savecard) throws Refusal {
        required(name, "Please enter the name on the card.");
        String digits = required(number, "Please enter the card number.").replaceAll("[ -]", "");
        required(cvv, "Please enter the CVV.");
        String network = network(digits);
        String type = "amex".equals(network) ? "Credit Card" : ("rupay".equals(network) ? "Debit Card" : "Card");
        Card card = new Card(null, user.id, digits, required(mm, "Please enter the expiry month."),
                required(yyyy, "Please enter the expiry year."), type, network);
        Means means = new Means("card", decline(card, cvv));
        if ("true".equalsIgnoreCase(trim(savecard))) {
            means.card = card;
        }
        return means;
    }

    /** Keeps a typed card among the user's cards (a card already there gets the new expiry). */
    private static void save(Card card) {
        for (Card saved : state().cards.values()) {
            if (saved.userid.equals(card.userid) && saved.number.equals(card.number)) {
                saved.expmm = card.expmm;
                saved.expyyyy = card.expyyyy;
                return;
            }
        }
        card.id = nextId();
        state().cards.put(card.id, card);
    }

    /** Why the card gateway declines the card, or null when it charges it. */
    private static String decline(Card card, String cvv) {
        String network = network(card.number);
        if (!card.number.matches("[0-9]{12,19}") || !luhn(card.number)) {
            return "Card declined: invalid card number.";
        }
        if (network == null) {
            return "Card declined: this card network is not supported.";
        }
        int month;
        int year;
        try {
            month = Integer.parseInt(card.expmm.trim());
            year = Integer.parseInt(card.expyyyy.trim());
        } catch (NumberFormatException e) {
            return "Card declined: invalid expiry date.";
        }
        if (year < 100) {
            year += 2000;
        }
        if (month < 1 || month > 12) {
            return "Card declined: invalid expiry date.";
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        if (year < thisYear || (year == thisYear && month < now.get(Calendar.MONTH) + 1)) {
            return "Card declined: the card has expired.";
        }
        String code = cvv == null ? "" : cvv.trim();
        if (!code.matches("amex".equals(network) ? "[0-9]{4}" : "[0-9]{3}")) {
            return "Card declined: invalid CVV.";
        }
        return null;
    }

    /** visa, mastercard, amex or rupay by the number's pattern; null for any other. */
    private static String network(String number) {
        for (String[] network : NETWORKS) {
            if (number.matches(network[1])) {
                return network[0];
            }
        }
        return null;
    }

    /** The Luhn check: every second digit from the right doubled (less 9 when above 9), the sum a multiple of 10. */
    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = (number.charAt(number.length() - 1 - i) - '0') * (i % 2 + 1);
            sum += digit > 9 ? digit - 9 : digit;
        }
        return sum % 10 == 0;
    }

    /** A net banking bank: the gateway declines it while it is not available. */
    private static Means bank(String code) throws Refusal {
        Bank bank = state().banks.get(required(code, "Please choose a bank."));
        refuseIf(bank == null, "Invalid net banking code.");
        Means means = new Means("netbanking",
                bank.available ? null : bank.name + " is not available right now. Please try another bank.");
        means.through = " through " + bank.name;
        means.redirect = "Redirecting to " + bank.name + ".";
        return means;
    }

    /** The user's prepaid card to recharge (the payment mode sent with it is always the one of the call). */
    private static Prepaid prepaid(User user, String prepaidid, String metacardid) throws Refusal {
        String id = required(prepaidid, "A prepaid card is required.");
        for (Prepaid prepaid : state().prepaids.values()) {
            if (prepaid.userid.equals(user.id) && prepaid.prepaidid.equals(id)
                    && (trim(metacardid) == null || prepaid.metacardid.equals(metacardid.trim()))) {
                return prepaid;
            }
        }
        throw new Refusal("Prepaid card not found.");
    }

    // ---------------------------------------------------------------- small helpers

    private static void refuseIf(boolean refused, String message) throws Refusal {
        if (refused) {
            throw new Refusal(message);
        }
    }

    private static String required(String value, String message) throws Refusal {
        refuseIf(trim(value) == null, message);
        return value.trim();
    }

    private static String trim(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private static Place place(String id) throws Refusal {
        Place place = id == null ? null : state().places.get(id.trim());
        refuseIf(place == null, "Place not found.");
        return place;
    }

    /** The outlet ids the user is checked in at. */
    private static Set<Integer> checkinsOf(User user) {
        if (!state().checkins.containsKey(user.id)) {
            state().checkins.put(user.id, new LinkedHashSet<Integer>());
        }
        return state().checkins.get(user.id);
    }

    /** A positive amount of at most MAX_AMOUNT, to two decimals. */
    private static BigDecimal amount(String text) throws Refusal {
        BigDecimal value = number(text);
        refuseIf(value == null || value.signum() <= 0, "Invalid amount.");
        refuseIf(value.compareTo(MAX_AMOUNT) > 0, "The amount exceeds the limit of " + text(MAX_AMOUNT) + ".");
        return value;
    }

    /** The text as money, or null when it is not a number. */
    private static BigDecimal number(String text) {
        try {
            return trim(text) == null ? null : money(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static BigDecimal money(String text) {
        return new BigDecimal(text.trim()).setScale(2, RoundingMode.HALF_UP);
    }

    private static String text(BigDecimal money) {
        return money.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A latitude or longitude, or null when the text is not a number in range. */
    private static Double coordinate(String text, double limit) {
        try {
            double number = trim(text) == null ? Double.NaN : Double.parseDouble(text.trim());
            return Double.isNaN(number) || Math.abs(number) > limit ? null : Double.valueOf(number);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return EARTH_RADIUS_KM * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean equal(String a, String b) {
        return b != null && MessageDigest.isEqual(a.getBytes(StandardCharsets.UTF_8), b.getBytes(StandardCharsets.UTF_8));
    }

    private static String tail(String number) {
        return number.length() > 4 ? number.substring(number.length() - 4) : number;
    }

    private static String nextId() {
        return String.valueOf(state().nextId++);
    }

    /** count random decimal digits */
    private static String digits(int count) {
        return String.format("%0" + count + "d", RANDOM.nextInt((int) Math.pow(10, count)));
    }

    /** bytes random bytes, in hex */
    private static String hex(int bytes) {
        return String.format("%0" + (2 * bytes) + "x", new BigInteger(8 * bytes, RANDOM));
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- the seed and the state

    private static State load() {
        try (InputStream in = QWStore.class.getResourceAsStream(DATA_RESOURCE)) {
            if (in == null) {
                throw new IllegalStateException(DATA_RESOURCE + " is not on the class path");
            }
            return new State(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Unable to read " + DATA_RESOURCE, e);
        }
    }

    /** The objects of the seed's array with that name. */
    private static List<JSONObject> objects(JSONObject data, String name) throws JSONException {
        JSONArray array = data.getJSONArray(name);
        List<JSONObject> objects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            objects.add(array.getJSONObject(i));
        }
        return objects;
    }

    private static final class State {
        final Map<String, User> users = new LinkedHashMap<>();
        /** partnerid -> signature */
        final Map<String, String> partners = new LinkedHashMap<>();
        final Map<String, Prepaid> prepaids = new LinkedHashMap<>();
        final Map<String, Card> cards = new LinkedHashMap<>();
        final Map<String, Offer> offers = new LinkedHashMap<>();
        final Map<String, Place> places = new LinkedHashMap<>();
        final Map<String, Terminal> terminals = new LinkedHashMap<>();
        final Map<String, Payment> payments = new LinkedHashMap<>();
        final Map<String, Bank> banks = new LinkedHashMap<>();
        /** token -> OTP login waiting for its OTP */
        final Map<String, Login> logins = new LinkedHashMap<>();
        /** userid -> outlet ids checked in at */
        final Map<String, Set<Integer>> checkins = new LinkedHashMap<>();
        /** userid -> the payment in progress (last findModesOfPayment or requestBill) */
        final Map<String, Purchase> purchases = new LinkedHashMap<>();
        long nextId = 500001;

        State(JSONObject data) throws JSONException {
            for (JSONObject o : objects(data, "users")) {
                users.put(o.getString("userid"), new User(o.getString("userid"), o.getString("passphrase"),
                        o.getString("mobile"), money(o.getString("credits"))));
            }
            for (JSONObject o : objects(data, "partners")) {
                partners.put(o.getString("partnerid"), o.getString("signature"));
            }
            for (JSONObject o : objects(data, "prepaidcards")) {
                prepaids.put(o.getString("id"), new Prepaid(o));
            }
            for (JSONObject o : objects(data, "paymentcards")) {
                cards.put(o.getString("cardid"), new Card(o.getString("cardid"), o.getString("userid"),
                        o.getString("number"), o.getString("expmm"), o.getString("expyyyy"), o.getString("type"),
                        o.getString("network")));
            }
            for (JSONObject o : objects(data, "offers")) {
                offers.put(o.getString("id"), new Offer(o));
            }
            for (JSONObject o : objects(data, "places")) {
                places.put(o.getString("id"), new Place(o));
            }
            for (JSONObject o : objects(data, "terminals")) {
                terminals.put(o.getString("terminalkey"), new Terminal(o));
            }
            for (JSONObject o : objects(data, "payments")) {
                payments.put(o.getString("id"), new Payment(o.getString("id"), o.getString("hash"),
                        o.getString("userid"), o.getString("outletid"), money(o.getString("amount")),
                        o.getString("status")));
            }
            for (JSONObject o : objects(data, "netbanking")) {
                banks.put(o.getString("code"), new Bank(o.getString("name"), o.getBoolean("available")));
            }
        }
    }

    private static final class User {
        final String id, passphrase, mobile;
        BigDecimal credits;

        User(String id, String passphrase, String mobile, BigDecimal credits) {
            this.id = id;
            this.passphrase = passphrase;
            this.mobile = mobile;
            this.credits = credits;
        }
    }

    private static final class Prepaid {
        final String id, userid, prepaidid, metacardid, retailer, name;
        BigDecimal balance;

        Prepaid(JSONObject o) throws JSONException {
            id = o.getString("id");
            userid = o.getString("userid");
            prepaidid = o.getString("prepaidid");
            metacardid = o.getString("metacardid");
            retailer = o.getString("retailer");
            name = o.getString("name");
            balance = money(o.getString("balance"));
        }

        PrepaidCard bean() {
            PrepaidCard bean = new PrepaidCard();
            bean.setId(id);
            bean.setPrepaidid(prepaidid);
            bean.setMetacardid(metacardid);
            bean.setRetailer(retailer);
            bean.setName(name);
            bean.setBalance(text(balance));
            return bean;
        }
    }

    private static final class Card {
        final String userid, number, type, network;
        String id, expmm, expyyyy;

        Card(String id, String userid, String number, String expmm, String expyyyy, String type, String network) {
            this.id = id;
            this.userid = userid;
            this.number = number;
            this.expmm = expmm;
            this.expyyyy = expyyyy;
            this.type = type;
            this.network = network;
        }

        PaymentCard bean() {
            PaymentCard bean = new PaymentCard();
            bean.setCardid(id);
            bean.setTail(tail(number));
            bean.setType(type);
            bean.setNetwork(network);
            return bean;
        }
    }

    private static final class Offer {
        final String id, sdesc, ldesc;
        final BigDecimal discount, minamount;

        Offer(JSONObject o) throws JSONException {
            id = o.getString("id");
            sdesc = o.getString("sdesc");
            ldesc = o.getString("ldesc");
            discount = new BigDecimal(o.getString("discount"));
            minamount = money(o.optString("minamount", "0"));
        }

        OffersBean bean() {
            OffersBean bean = new OffersBean();
            bean.setId(id);
            bean.setSdesc(sdesc);
            bean.setLdesc(ldesc);
            bean.setDiscount(discount.toPlainString());
            return bean;
        }
    }

    private static final class Place {
        final String id, name, retailerid, retailername, address, phone, timings, latitudeText, longitudeText,
                categoryid, delivery, tablepay, menucount, retailermetacardid, companymetacardid;
        final Double latitude, longitude;
        final List<String> offers = new ArrayList<>();

        Place(JSONObject o) throws JSONException {
            id = o.getString("id");
            name = o.getString("name");
            retailerid = o.getString("retailerid");
            retailername = o.getString("retailername");
            address = o.optString("address", null);
            phone = o.optString("phone", null);
            timings = o.optString("timings", null);
            latitudeText = o.getString("latitude");
            longitudeText = o.getString("longitude");
            latitude = coordinate(latitudeText, 90);
            longitude = coordinate(longitudeText, 180);
            categoryid = o.getString("categoryid");
            delivery = o.optString("delivery", "N");
            tablepay = o.optString("tablepay", "N");
            menucount = o.optString("menucount", "0");
            retailermetacardid = o.optString("retailermetacardid", null);
            companymetacardid = o.optString("companymetacardid", null);
            JSONArray ids = o.optJSONArray("offers");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                offers.add(ids.getString(i));
            }
        }

        /** "retailer outlet", as the messages name the place. */
        String title() {
            return retailername + " " + name;
        }

        PlaceBean bean(boolean withOfferDetails, float distance) {
            PlaceBean bean = new PlaceBean();
            bean.setId(id);
            bean.setName(name);
            bean.setAddress(address);
            bean.setPhone(phone);
            bean.setTimings(timings);
            bean.setRetailerid(retailerid);
            bean.setRetailername(retailername);
            bean.setCategoryid(categoryid);
            bean.setMenucount(menucount);
            bean.setDelivery(delivery);
            bean.setTablepay(tablepay);
            bean.setLatitude(latitudeText);
            bean.setLongitude(longitudeText);
            bean.setRetailermetacardid(retailermetacardid);
            bean.setCompanymetacardid(companymetacardid);
            bean.setOffers(offers.toArray(new String[0]));
            if (withOfferDetails) {
                List<OffersBean> details = new ArrayList<>();
                for (String offerId : offers) {
                    Offer offer = state().offers.get(offerId);
                    if (offer != null) {
                        details.add(offer.bean());
                    }
                }
                bean.setOfferdetails(details);
            }
            bean.setDistance(distance);
            return bean;
        }
    }

    private static final class Terminal {
        final String key, outletid;
        final boolean walletonly;
        BigDecimal bill;
        String paymentId;

        Terminal(JSONObject o) throws JSONException {
            key = o.getString("terminalkey");
            outletid = o.getString("outletid");
            walletonly = o.optBoolean("walletonly", false);
            bill = o.has("bill") ? money(o.getString("bill")) : null;
        }
    }

    private static final class Payment {
        final String id, hash, outletid;
        String userid, terminalkey, status;
        /** the payment's own amount (a bill's original amount) */
        final BigDecimal amount;
        /** what the card, bank or wallet paid of it */
        BigDecimal charged;

        Payment(String id, String hash, String userid, String outletid, BigDecimal amount, String status) {
            this.id = id;
            this.hash = hash;
            this.userid = userid;
            this.outletid = outletid;
            this.amount = amount;
            this.status = status;
        }

        PaymentBean bean() {
            PaymentBean bean = new PaymentBean();
            bean.setId(id);
            bean.setOriginalamount(text(amount));
            bean.setStatus(status);
            bean.setOutletid(outletid);
            return bean;
        }
    }

    private static final class Bank {
        final String name;
        final boolean available;

        Bank(String name, boolean available) {
            this.name = name;
            this.available = available;
        }
    }

    private static final class Login {
        final String mobile, otp;
        int attempts;

        Login(String mobile, String otp) {
            this.mobile = mobile;
            this.otp = otp;
        }
    }

    /** What is being paid: a pending payment, or an amount and tip at an outlet. */
    private static final class Purchase {
        final String placeId;
        String paymentId;
        final BigDecimal amount;
        BigDecimal tip = ZERO;

        Purchase(String placeId, String paymentId, BigDecimal amount) {
            this.placeId = placeId;
            this.paymentId = paymentId;
            this.amount = amount;
        }

        boolean sameAs(Purchase other) {
            return placeId.equals(other.placeId) && amount.compareTo(other.amount) == 0
                    && (paymentId == null ? other.paymentId == null : paymentId.equals(other.paymentId));
        }
    }

    /** The deductions for a purchase and what is left to pay. */
    private static final class Quote {
        Purchase purchase;
        Place place;
        Payment payment;
        Offer offer;
        Prepaid prepaid;
        BigDecimal offerAmount = ZERO, prepaidAmount = ZERO, creditAmount = ZERO, topay;

        ArrayList<HowToPay> howtopay() {
            ArrayList<HowToPay> list = new ArrayList<>();
            if (offer != null && offerAmount.signum() > 0) {
                list.add(group("offer", offer.id, offer.sdesc, null, offer.sdesc, offerAmount));
            }
            if (prepaid != null && prepaidAmount.signum() > 0) {
                list.add(group("prepaid", prepaid.prepaidid, prepaid.retailer, prepaid.name, null, prepaidAmount));
            }
            if (creditAmount.signum() > 0) {
                list.add(group("credit", null, "QW Credits", null, null, creditAmount));
            }
            return list;
        }

        private static HowToPay group(String method, String id, String name, String metacardname, String sdesc,
                                      BigDecimal amount) {
            HowToPayPayload entry = new HowToPayPayload();
            entry.setId(id);
            entry.setName(name);
            entry.setMetacardname(metacardname);
            entry.setSdesc(sdesc);
            entry.setAmount(text(amount));
            HowToPay howToPay = new HowToPay();
            howToPay.setMethod(method);
            ArrayList<HowToPayPayload> payload = new ArrayList<>();
            payload.add(entry);
            howToPay.setPayload(payload);
            return howToPay;
        }
    }

    /** A card or a bank at the gateway: how it pays and why the gateway declines it (null: it charges it). */
    private static final class Means {
        final String method, decline;
        /** how the success text names the bank, e.g. " through HDFC Bank" */
        String through = "";
        /** the reply's message */
        String redirect = "Redirecting to the payment gateway.";
        /** a typed card to keep once charged */
        Card card;

        Means(String method, String decline) {
            this.method = method;
            this.decline = decline;
        }

        void keepCard() {
            if (card != null) {
                save(card);
            }
        }
    }

    /** A request the service turns down; its message is the reply's. */
    private static final class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }
}
