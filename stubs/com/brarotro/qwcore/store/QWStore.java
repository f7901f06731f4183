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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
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
import java.util.List;
import java.util.Map;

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

    private static final BigDecimal MAX_AMOUNT = new BigDecimal("100000.00");
    private static final int MAX_OTP_ATTEMPTS = 3;
    private static final double EARTH_RADIUS_KM = 6371.0;

    private static final Object LOCK = new Object();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static State state;

    private QWStore() {
    }

    /** Drops every change and reloads the seed (the test hook). */
    public static void reset() {
        synchronized (LOCK) {
            state = load();
        }
    }

    private static State state() {
        if (state == null) {
            state = load();
        }
        return state;
    }

    // ---------------------------------------------------------------- login by phone number

    public static MobileNumberVerificationResponse verifyMobileNumber(MobileNumberVerificationRequest request) {
        MobileNumberVerificationResponse response = new MobileNumberVerificationResponse();
        synchronized (LOCK) {
            String mobile = trim(request.getMobile());
            if (mobile == null || !mobile.matches("[1-9][0-9]{9}")) {
                return fail(response, "Invalid mobile number. Enter the 10 digit number.");
            }
            Login login = new Login();
            login.mobile = mobile;
            login.otp = digits(6);
            String token = hex(16);
            state().logins.put(token, login);
            // The stand-in of the SMS that carries the OTP.
            Log.i(SMS_TAG, "OTP " + login.otp + " sent to " + mobile);
            response.setToken(token);
            return succeed(response, "OTP sent to XXXXXX" + mobile.substring(6) + ".");
        }
    }

    public static VerifyOTPResponse verifyOTP(VerifyOTPRequest request) {
        VerifyOTPResponse response = new VerifyOTPResponse();
        synchronized (LOCK) {
            State s = state();
            String token = trim(request.getToken());
            Login login = token == null ? null : s.logins.get(token);
            if (login == null) {
                return fail(response, "Invalid or expired token. Request a new OTP.");
            }
            String otp = trim(request.getOtp());
            if (otp == null || !equal(otp, login.otp)) {
                login.attempts++;
                if (login.attempts >= MAX_OTP_ATTEMPTS) {
                    s.logins.remove(token);
                    return fail(response, "Incorrect OTP entered too many times. Request a new OTP.");
                }
                return fail(response, "Incorrect OTP.");
            }
            s.logins.remove(token);
            User user = userByMobile(login.mobile);
            if (user == null) {
                // First login with this number: the user is registered with no credits.
                user = new User();
                user.id = nextId();
                user.passphrase = hex(8);
                user.mobile = login.mobile;
                user.credits = money("0");
                s.users.put(user.id, user);
            }
            response.setMobile(user.mobile);
            response.setId(user.id);
            return succeed(response, "Mobile number verified.");
        }
    }

    // ---------------------------------------------------------------- cards

    public static AllCardsResponse getCards(AllCardsRequest request) {
        AllCardsResponse response = new AllCardsResponse();
        synchronized (LOCK) {
            try {
                User user = authenticate(request);
                List<PrepaidCard> prepaidCards = new ArrayList<>();
                for (Prepaid prepaid : state().prepaids.values()) {
                    if (prepaid.userid.equals(user.id)) {
                        prepaidCards.add(prepaidCard(prepaid));
                    }
                }
                List<PaymentCard> paymentCards = new ArrayList<>();
                for (Card card : state().cards.values()) {
                    if (card.userid.equals(user.id)) {
                        paymentCards.add(paymentCard(card));
                    }
                }
                response.setPrepaidcards(prepaidCards);
                response.setPaymentcards(paymentCards);
                return succeed(response, (prepaidCards.size() + paymentCards.size()) + " cards found.");
            } catch (Refusal e) {
                return fail(response, e.getMessage());
            }
        }
    }

    public static DeleteCardResponse deleteCard(DeleteCardRequest request) {
        DeleteCardResponse response = new DeleteCardResponse();
        synchronized (LOCK) {
            try {
                User user = authenticate(request);
                Card card = savedCard(user, request.getCard_id());
                state().cards.remove(card.id);
                response.setCardid(card.id);
                return succeed(response, "Card ending " + tail(card.number) + " deleted.");
            } catch (Refusal e) {
                return fail(response, e.getMessage());
            }
        }
    }

    // ---------------------------------------------------------------- places

    public static PlacesResponse getPlaces(PlacesRequest request) {
        PlacesResponse response = new PlacesResponse();
        synchronized (LOCK) {
            try {
                User user = authenticate(request);
                Double latitude = coordinate(request.getLatitude(), 90);
                Double longitude = coordinate(request.getLongitude(), 180);
                Map<Integer, Checkin> checkins = checkinsOf(user);
                List<PlaceBean> places = new ArrayList<>();
                List<OffersBean> offers = new ArrayList<>();
                List<String> offerIds = new ArrayList<>();
                for (Place place : state().places.values()) {
                    float distance = 0;
                    if (latitude != null && longitude != null && place.latitude != null && place.longitude != null) {
                        distance = (float) haversine(latitude, longitude, place.latitude, place.longitude);
                    }
                    PlaceBean bean = placeBean(place, false, distance);
                    bean.setCheckedIn(checkins.containsKey(Integer.valueOf(place.id)));
                    places.add(bean);
                    for (String offerId : place.offers) {
                        Offer offer = state().offers.get(offerId);
                        if (offer != null && !offerIds.contains(offerId)) {
                            offerIds.add(offerId);
                            offers.add(offersBean(offer));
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
                response.setOfferdetails(offers);
                response.setCheckins(new ArrayList<>(checkins.keySet()));
                return succeed(response, places.size() + " places found.");
            } catch (Refusal e) {
                return fail(response, e.getMessage());
            }
        }
    }

    /** No credentials travel with this call: the place is answered as anyone sees it. */
    public static PlaceResponse getPlace(String placeId) {
        PlaceResponse response = new PlaceResponse();
        synchronized (LOCK) {
            try {
                response.setPlace(placeBean(place(placeId), true, 0));
                return succeed(response, "Place found.");
            } catch (Refusal e) {
                return fail(response, e.getMessage());
            }
        }
    }

    public static CheckinResponse checkin(CheckinRequest request) {
        CheckinResponse response = new CheckinResponse();
        synchronized (LOCK) {
            try {
                User user = authenticate(request);
                Place place = place(String.valueOf(request.getOutletid()));
                Map<Integer, Checkin> checkins = checkinsOf(user);
                Integer outletid = Integer.valueOf(place.id);
                if (checkins.containsKey(outletid)) {
                    throw new Refusal("You are already checked in at " + place.retailername + " " + place.name + ".");
                }
                Checkin checkin = new Checkin();
                checkin.type = trim(request.getType());
                checkin.tablenumber = trim(request.getTablenumber());
                if ("Y".equals(place.tablepay)) {
                    // Table orders: the table is needed, and the OTP is shown to the waiter.
                    if (checkin.tablenumber == null) {
                        throw new Refusal("Please enter your table number.");
                    }
                    checkin.otp = digits(4);
                }
                checkins.put(outletid, checkin);
                response.setOtp(checkin.otp);
                return succeed(response, "Checked in at " + place.retailername + " " + place.name
                        + (checkin.tablenumber != null ? ", table " + checkin.tablenumber : "") + ".");
            } catch (Refusal e) {
                return fail(response, e.getMessage());
            }
        }
    }

    public static CheckinResponse checkout(CheckinRequest request) {
        CheckinResponse response = new CheckinResponse();
        synchronized (LOCK) {
            try {
                User user = authenticate(request);
                Place place = place(String.valueOf(request.getOutletid()));
                if (checkinsOf(user).remove(Integer.valueOf(place.id)) == null) {
                    throw new Refusal("You are not checked in at " + place.retailername + " " + place.name + ".");
                }
                return succeed(response, "Checked out from " + place.retailername + " " + place.name + ".");
            } catch (Refusal e) {
                return fail(response, e.getMessage());
            }
        }
    }

    public static BaseResponse reportIssue(ReportIssueRequest request) {
        BaseResponse response = new BaseResponse();
        synchronized (LOCK) {
            try {
                User user = authenticate(request);
                Place place = place(request.getOutletid());
                String message = trim(request.getMessage());
                if (message == null) {
                    throw new Refusal("Please describe the issue.");
                }
                Issue issue = new Issue();
                issue.id = nextId();
                issue.userid = user.id;
                issue.outletid = place.id;
                issue.message = message;
                state().issues.add(issue);
                return succeed(response, "Your issue with " + place.retailername + " " + place.name
                        + " has been reported. Reference " + issue.id + ".");
            } catch (Refusal e) {
                return fail(response, e.getMessage());
            }
        }
    }

    // ---------------------------------------------------------------- bills and wallet payments

    public static FindModesOfPaymentResponse findModesOfPayment(FindModesOfPaymentRequest request) {
        FindModesOfPaymentResponse response = new FindModesOfPaymentResponse();
        synchronized (LOCK) {
            try {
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
                return succeed(response, quote.topay.signum() == 0
                        ? "Your wallet covers this payment."
                        : "Pay " + text(quote.topay) + " by card or net banking.");
            } catch (Refusal e) {
                return fail(response, e.getMessage());
            }
        }
    }

    public static PaymentFullFilledResponse paymentFullFilled(PaymentFullFilledRequest request) {
        PaymentFullFilledResponse response = new PaymentFullFilledResponse();
        synchronized (LOCK) {
            try {
                User user = authenticate(request);
                Purchase purchase = purchase(user, request.getAmount(), null, request.getId(), request.getOutletid());
                // The tip is not sent again: it is the one of the matching payment in progress.
                Purchase inProgress = state().purchases.get(user.id);
                if (inProgress != null && inProgress.sameAs(purchase)) {
                    purchase.tip = inProgress.tip;
                }
                Quote quote = quote(user, purchase);
                if (quote.topay.signum() > 0) {
                    throw new Refusal("Your wallet does not cover this payment: " + text(quote.topay)
                            + " is left to pay by card or net banking.");
                }
                Payment payment = settle(user, quote, "wallet");
                response.setPaymentid(payment.id);
                response.setRetailername(quote.place.retailername);
                return succeed(response, "Payment completed successfully.");
            } catch (Refusal e) {
                return fail(response, e.getMessage());
            }
        }
    }

    public static BillResponse requestBill(BillRequest request) {
        BillResponse response = new BillResponse();
        synchronized (LOCK) {
            try {
                User user = authenticate(request);
                String key = trim(request.getTerminalkey());
                Terminal terminal = key == null ? null : state().terminals.get(key);
                if (terminal == null) {
                    throw new Refusal("Invalid QR code: no such terminal.");
                }
                Place place = place(terminal.outletid);
                response.setPlace(placeBean(place, true, 0));
                if (terminal.bill == null) {
                    return succeed(response, "No bill found.");
                }
                Purchase purchase = new Purchase();
                purchase.placeId = place.id;
                purchase.amount = terminal.bill;
                purchase.tip = money("0");
                Quote quote = quote(user, purchase);
                if (terminal.walletonly && quote.topay.signum() > 0) {
                    throw new Refusal("Insufficient wallet balance to complete this payment.");
                }
                Payment payment = terminal.paymentId == null ? null : state().payments.get(terminal.paymentId);
                if (payment == null || !PENDING.equals(payment.status)) {
                    payment = newPayment(user, place.id, terminal.bill, "bill", PENDING);
                    payment.terminalkey = terminal.key;
                    terminal.paymentId = payment.id;
                }
                // Whoever scans the terminal is the one who pays its bill.
                payment.userid = user.id;
                purchase.paymentId = payment.id;
                quote.payment = payment;
                state().purchases.put(user.id, purchase);
                response.setPayment(paymentBean(payment));
                response.setHowtopay(quote.howtopay());
                response.setTopay(text(quote.topay));
                response.setFulfilled(String.valueOf(quote.topay.signum() == 0));
                response.setPayee(place.retailername + "|||" + place.name);
                return succeed(response, "Bill of " + text(terminal.bill) + " found.");
            } catch (Refusal e) {
                return fail(response, e.getMessage());
            }
        }
    }

    /** No credentials travel with this call: the hash itself is the key to the payment. */
    public static PaymentByHashResponse getPaymentByHash(String paymentHash) {
        PaymentByHashResponse response = new PaymentByHashResponse();
        synchronized (LOCK) {
            String hash = trim(paymentHash);
            for (Payment payment : state().payments.values()) {
                if (hash != null && equal(hash, payment.hash)) {
                    response.setPayment(paymentBean(payment));
                    Place place = payment.outletid == null ? null : state().places.get(payment.outletid);
                    if (place != null) {
                        response.setPlace(placeBean(place, true, 0));
                    }
                    return succeed(response, "Payment " + payment.id + " is " + payment.status + ".");
                }
            }
            return fail(response, "Payment not found.");
        }
    }

    public static DropPaymentResponse dropPayment(DropPaymentRequest request) {
        DropPaymentResponse response = new DropPaymentResponse();
        synchronized (LOCK) {
            try {
                Payment payment = close(authenticate(request), request.getId(), "dropped");
                response.setId(payment.id);
                return succeed(response, "Payment " + payment.id + " dropped.");
            } catch (Refusal e) {
                return fail(response, e.getMessage());
            }
        }
    }

    public static BaseResponse rejectPayment(RejectPaymentRequest request) {
        BaseResponse response = new BaseResponse();
        synchronized (LOCK) {
            try {
                Payment payment = close(authenticate(request), request.getId(), "rejected");
                return succeed(response, "Payment " + payment.id + " rejected.");
            } catch (Refusal e) {
                return fail(response, e.getMessage());
            }
        }
    }

    public static PendingPaymentsResponse getPendingPayments(PendingPaymentsRequest request) {
        PendingPaymentsResponse response = new PendingPaymentsResponse();
        synchronized (LOCK) {
            try {
                User user = authenticate(request);
                List<PaymentBean> payments = new ArrayList<>();
                for (Payment payment : state().payments.values()) {
                    if (user.id.equals(payment.userid) && PENDING.equals(payment.status)) {
                        payments.add(paymentBean(payment));
                    }
                }
                response.setPayments(payments);
                return succeed(response, payments.size() + " pending payments.");
            } catch (Refusal e) {
                return fail(response, e.getMessage());
            }
        }
    }

    // ---------------------------------------------------------------- gateway payments

    public static PaymentUsingNewPaymentCardResponse paymentUsingNewPaymentCard(PaymentUsingNewPaymentCardRequest request) {
        PaymentUsingNewPaymentCardResponse response = new PaymentUsingNewPaymentCardResponse();
        synchronized (LOCK) {
            try {
                User user = authenticate(request);
                Card card = typedCard(user, request.getName(), request.getCcno(), request.getCvv2(),
                        request.getExpmm(), request.getExpyyyy());
                Quote quote = toPay(user, request.getAmount(), request.getId());
                String decline = decline(card, request.getCvv2());
                Payment payment = charge(user, quote, "card", decline);
                if (decline == null && "true".equalsIgnoreCase(trim(request.getSavecard()))) {
                    save(card);
                }
                response.setPaymentid(payment.id);
                response.setHtml(page(payment, decline, "Payment of " + text(payment.charged) + " successful."));
                return succeed(response, "Redirecting to the payment gateway.");
            } catch (Refusal e) {
                return fail(response, e.getMessage());
            }
        }
    }

    public static PaymentUsingSavedPaymentCardResponse paymentUsingSavedPaymentCard(PaymentUsingSavedPaymentCardRequest request) {
        PaymentUsingSavedPaymentCardResponse response = new PaymentUsingSavedPaymentCardResponse();
        synchronized (LOCK) {
            try {
                User user = authenticate(request);
                Card card = savedCard(user, request.getCard_id());
                String cvv = required(request.getCvv2(), "Please enter the CVV.");
                Quote quote = toPay(user, request.getAmount(), request.getId());
                String decline = decline(card, cvv);
                Payment payment = charge(user, quote, "card", decline);
                response.setPaymentid(payment.id);
                response.setHtml(page(payment, decline, "Payment of " + text(payment.charged) + " successful."));
                return succeed(response, "Redirecting to the payment gateway.");
            } catch (Refusal e) {
                return fail(response, e.getMessage());
            }
        }
    }

    public static PaymentUsingNetBankingResponse paymentUsingNetBanking(PaymentUsingNetBankingRequest request) {
        PaymentUsingNetBankingResponse response = new PaymentUsingNetBankingResponse();
        synchronized (LOCK) {
            try {
                User user = authenticate(request);
                Bank bank = bank(request.getNetbankingcode());
                Quote quote = toPay(user, request.getAmount(), null);
                String decline = decline(bank);
                Payment payment = charge(user, quote, "netbanking", decline);
                response.setPaymentid(payment.id);
                response.setHtml(page(payment, decline, "Payment of " + text(payment.charged) + " through "
                        + bank.name + " successful."));
                return succeed(response, "Redirecting to " + bank.name + ".");
            } catch (Refusal e) {
                return fail(response, e.getMessage());
            }
        }
    }

    public static RechargePrepaidCardUsingSavedPaymentCardResponse rechargePrepaidCardUsingSavedPaymentCard(RechargePrepaidCardUsingSavedPaymentCardRequest request) {
        RechargePrepaidCardUsingSavedPaymentCardResponse response = new RechargePrepaidCardUsingSavedPaymentCardResponse();
        synchronized (LOCK) {
            try {
                User user = authenticate(request);
                mode(request.getPaymentmode(), "paymentcard");
                Prepaid prepaid = prepaid(user, request.getPrepaidid(), request.getMetacardid());
                BigDecimal amount = amount(request.getAmount());
                Card card = savedCard(user, request.getCardid());
                String cvv = required(request.getCvv2(), "Please enter the CVV.");
                String decline = decline(card, cvv);
                Payment payment = recharge(user, prepaid, amount, "card", decline);
                response.setPaymentid(payment.id);
                response.setHtml(page(payment, decline, rechargeText(prepaid, amount)));
                return succeed(response, "Redirecting to the payment gateway.");
            } catch (Refusal e) {
                return fail(response, e.getMessage());
            }
        }
    }

    public static RechargePrepaidCardUsingNewPaymentCardResponse rechargePrepaidCardUsingNewPaymentCard(RechargePrepaidCardUsingNewPaymentCardRequest request) {
        RechargePrepaidCardUsingNewPaymentCardResponse response = new RechargePrepaidCardUsingNewPaymentCardResponse();
        synchronized (LOCK) {
            try {
                User user = authenticate(request);
                mode(request.getPaymentmode(), "paymentcard");
                Prepaid prepaid = prepaid(user, request.getPrepaidid(), request.getMetacardid());
                BigDecimal amount = amount(request.getAmount());
                Card card = typedCard(user, request.getName(), request.getCcno(), request.getCvv(),
                        request.getExpmm(), request.getExpyyyy());
                String decline = decline(card, request.getCvv());
                Payment payment = recharge(user, prepaid, amount, "card", decline);
                if (decline == null && "true".equalsIgnoreCase(trim(request.getSavecard()))) {
                    save(card);
                }
                response.setPaymentid(payment.id);
                response.setHtml(page(payment, decline, rechargeText(prepaid, amount)));
                return succeed(response, "Redirecting to the payment gateway.");
            } catch (Refusal e) {
                return fail(response, e.getMessage());
            }
        }
    }

    public static RechargePrepaidCardUsingNetBankingResponse rechargePrepaidCardUsingNetBanking(RechargePrepaidCardUsingNetBankingRequest request) {
        RechargePrepaidCardUsingNetBankingResponse response = new RechargePrepaidCardUsingNetBankingResponse();
        synchronized (LOCK) {
            try {
                User user = authenticate(request);
                mode(request.getPaymentmode(), "netbanking");
                Prepaid prepaid = prepaid(user, request.getPrepaidid(), request.getMetacardid());
                BigDecimal amount = amount(request.getAmount());
                Bank bank = bank(request.getNetbankingcode());
                String decline = decline(bank);
                Payment payment = recharge(user, prepaid, amount, "netbanking", decline);
                response.setPaymentid(payment.id);
                response.setHtml(page(payment, decline, rechargeText(prepaid, amount)));
                return succeed(response, "Redirecting to " + bank.name + ".");
            } catch (Refusal e) {
                return fail(response, e.getMessage());
            }
        }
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
        if (!userSet && !partnerSet) {
            throw new Refusal("Credentials missing: userid and passphrase, or partnerid, signature and mobile are required.");
        }
        if (userSet) {
            User user = state().users.get(userid);
            if (user != null && equal(passphrase, user.passphrase)) {
                return user;
            }
        }
        if (partnerSet) {
            Partner partner = state().partners.get(partnerid);
            if (partner != null && equal(signature, partner.signature)) {
                User user = userByMobile(mobile);
                if (user == null) {
                    throw new Refusal("No user is registered with the mobile number " + mobile + ".");
                }
                return user;
            }
        }
        throw new Refusal("Invalid credentials.");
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
        Purchase purchase = new Purchase();
        String paymentId = trim(id);
        if (paymentId != null) {
            Payment payment = ownPayment(user, paymentId);
            if (!PENDING.equals(payment.status)) {
                throw new Refusal("Payment " + payment.id + " is already " + payment.status + ".");
            }
            purchase.paymentId = payment.id;
            purchase.placeId = place(payment.outletid).id;
            purchase.amount = payment.amount;
        } else {
            if (trim(outletid) == null) {
                throw new Refusal("An outlet or a payment id is required.");
            }
            purchase.placeId = place(outletid).id;
            purchase.amount = amount(amount);
        }
        purchase.tip = money("0");
        if (trim(tip) != null) {
            BigDecimal value = number(tip);
            if (value == null || value.signum() < 0) {
                throw new Refusal("Invalid tip.");
            }
            purchase.tip = value;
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
        quote.payment = purchase.paymentId == null ? null : state().payments.get(purchase.paymentId);
        BigDecimal left = purchase.amount.add(purchase.tip);
        quote.offerAmount = money("0");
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
        quote.prepaidAmount = money("0");
        for (Prepaid prepaid : state().prepaids.values()) {
            if (prepaid.userid.equals(user.id) && (prepaid.metacardid.equals(quote.place.retailermetacardid)
                    || prepaid.metacardid.equals(quote.place.companymetacardid))) {
                quote.prepaid = prepaid;
                quote.prepaidAmount = prepaid.balance.min(left);
                break;
            }
        }
        left = left.subtract(quote.prepaidAmount);
        quote.creditAmount = user.credits.min(left).max(money("0"));
        quote.topay = left.subtract(quote.creditAmount);
        return quote;
    }

    /**
     * The amount a card or bank payment charges. With a payment id: what is left to pay on that
     * pending payment, which the charge settles. Otherwise the amount sent: a charge of exactly
     * what is left of the payment in progress settles it; any other amount is a payment on its own.
     */
    private static Quote toPay(User user, String amount, String id) throws Refusal {
        Purchase inProgress = state().purchases.get(user.id);
        if (trim(id) != null) {
            Purchase purchase = purchase(user, null, null, id, null);
            if (inProgress != null && inProgress.sameAs(purchase)) {
                purchase.tip = inProgress.tip;
            }
            Quote quote = quote(user, purchase);
            if (quote.topay.signum() == 0) {
                throw new Refusal("Nothing is left to pay: your wallet covers this payment.");
            }
            return quote;
        }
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

    /** Records a charge; an accepted one settles what it pays for. */
    private static Payment charge(User user, Quote quote, String method, String decline) throws Refusal {
        if (decline != null) {
            Payment attempt = newPayment(user, quote.place != null ? quote.place.id : null, quote.topay, method, FAILED);
            attempt.note = decline;
            return attempt;
        }
        if (quote.place == null) {
            return newPayment(user, null, quote.topay, method, PAID);
        }
        return settle(user, quote, method);
    }

    /** Applies the deductions of a quote and marks its payment paid. */
    private static Payment settle(User user, Quote quote, String method) {
        if (quote.prepaid != null) {
            quote.prepaid.balance = quote.prepaid.balance.subtract(quote.prepaidAmount);
        }
        user.credits = user.credits.subtract(quote.creditAmount);
        Payment payment = quote.payment;
        if (payment == null) {
            payment = newPayment(user, quote.place.id, quote.purchase.amount, method, PAID);
        }
        payment.userid = user.id;
        payment.status = PAID;
        payment.method = method;
        payment.charged = quote.topay;
        if (payment.terminalkey != null) {
            Terminal terminal = state().terminals.get(payment.terminalkey);
            if (terminal != null && payment.id.equals(terminal.paymentId)) {
                terminal.bill = null;
                terminal.paymentId = null;
            }
        }
        state().purchases.remove(user.id);
        Log.d(TAG, "payment " + payment.id + " paid: offer " + quote.offerAmount + ", prepaid " + quote.prepaidAmount
                + ", credits " + quote.creditAmount + ", " + method + " " + quote.topay);
        return payment;
    }

    private static Payment recharge(User user, Prepaid prepaid, BigDecimal amount, String method, String decline) {
        Payment payment = newPayment(user, null, amount, method, decline == null ? PAID : FAILED);
        payment.note = decline != null ? decline : "recharge " + prepaid.prepaidid;
        if (decline == null) {
            prepaid.balance = prepaid.balance.add(amount);
        }
        return payment;
    }

    private static String rechargeText(Prepaid prepaid, BigDecimal amount) {
        return "Recharge of " + text(amount) + " successful. " + prepaid.name + " balance " + text(prepaid.balance) + ".";
    }

    /** Drops or rejects a pending payment of the user. */
    private static Payment close(User user, String id, String status) throws Refusal {
        Payment payment = ownPayment(user, required(id, "A payment id is required."));
        if (!PENDING.equals(payment.status)) {
            throw new Refusal("Payment " + payment.id + " is already " + payment.status + ".");
        }
        payment.status = status;
        Purchase inProgress = state().purchases.get(user.id);
        if (inProgress != null && payment.id.equals(inProgress.paymentId)) {
            state().purchases.remove(user.id);
        }
        if (payment.terminalkey != null) {
            // The bill stays at the terminal: the next scan gets a new payment for it.
            Terminal terminal = state().terminals.get(payment.terminalkey);
            if (terminal != null && payment.id.equals(terminal.paymentId)) {
                terminal.paymentId = null;
            }
        }
        return payment;
    }

    private static Payment ownPayment(User user, String id) throws Refusal {
        Payment payment = state().payments.get(trim(id));
        if (payment == null || (payment.userid != null && !payment.userid.equals(user.id))) {
            throw new Refusal("Payment not found.");
        }
        return payment;
    }

    private static Payment newPayment(User user, String outletid, BigDecimal amount, String method, String status) {
        Payment payment = new Payment();
        payment.id = nextId();
        payment.hash = hex(8);
        payment.userid = user.id;
        payment.outletid = outletid;
        payment.amount = amount;
        payment.charged = amount;
        payment.method = method;
        payment.status = status;
        state().payments.put(payment.id, payment);
        return payment;
    }

    // ---------------------------------------------------------------- cards and banks at the gateway

    private static Card savedCard(User user, String cardid) throws Refusal {
        String id = required(cardid, "A card id is required.");
        Card card = state().cards.get(id);
        if (card == null || !card.userid.equals(user.id)) {
            throw new Refusal("Card not found.");
        }
        return card;
    }

    private static Card typedCard(User user, String name, String number, String cvv, String mm, String yyyy) throws Refusal {
        Card card = new Card();
        card.userid = user.id;
        card.name = required(name, "Please enter the name on the card.");
        card.number = required(number, "Please enter the card number.").replaceAll("[ -]", "");
        required(cvv, "Please enter the CVV.");
        card.expmm = required(mm, "Please enter the expiry month.");
        card.expyyyy = required(yyyy, "Please enter the expiry year.");
        card.network = network(card.number);
        card.type = "amex".equals(card.network) ? "Credit Card" : ("rupay".equals(card.network) ? "Debit Card" : "Card");
        return card;
    }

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
        int thisMonth = now.get(Calendar.MONTH) + 1;
        if (year < thisYear || (year == thisYear && month < thisMonth)) {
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
        if (number.matches("3[47][0-9]{13}")) {
            return "amex";
        }
        if (number.matches("4([0-9]{12}|[0-9]{15}|[0-9]{18})")) {
            return "visa";
        }
        if (number.matches("(5[1-5][0-9]{2}|222[1-9]|22[3-9][0-9]|2[3-6][0-9]{2}|27[01][0-9]|2720)[0-9]{12}")) {
            return "mastercard";
        }
        if (number.matches("(60|65|81|82|508)[0-9]+") && number.length() == 16) {
            return "rupay";
        }
        return null;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        boolean twice = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (twice) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            twice = !twice;
        }
        return sum % 10 == 0;
    }

    private static Bank bank(String code) throws Refusal {
        Bank bank = state().banks.get(required(code, "Please choose a bank."));
        if (bank == null) {
            throw new Refusal("Invalid net banking code.");
        }
        return bank;
    }

    private static String decline(Bank bank) {
        return bank.available ? null : bank.name + " is not available right now. Please try another bank.";
    }

    private static void mode(String paymentmode, String expected) throws Refusal {
        if (trim(paymentmode) != null && !expected.equalsIgnoreCase(paymentmode.trim())) {
            throw new Refusal("Invalid payment mode.");
        }
    }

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

    /**
     * The gateway page: it shows the outcome and leads, by a link and a meta refresh, to
     * QWSDK.GATEWAY_RETURN_URL?status=success|failure&paymentid=ID&message=TEXT (TEXT
     * url-encoded, spaces as %20). The address is written as is in the page (no &amp;).
     */
    private static String page(Payment payment, String decline, String successText) {
        boolean success = decline == null;
        String text = success ? successText : decline;
        String url = QWSDK.GATEWAY_RETURN_URL + "?status=" + (success ? SUCCESS : FAILURE)
                + "&paymentid=" + encode(payment.id) + "&message=" + encode(text);
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>QW payment gateway</title>"
                + "<meta http-equiv=\"refresh\" content=\"1;url=" + url + "\"></head><body>"
                + "<h3>" + (success ? "Payment received" : "Payment declined") + "</h3>"
                + "<p>Payment id " + escape(payment.id) + ", amount " + text(payment.charged) + "</p>"
                + "<p>" + escape(text) + "</p>"
                + "<p><a id=\"return\" href=\"" + url + "\">Return to the app</a></p>"
                + "</body></html>";
    }

    // ---------------------------------------------------------------- beans

    private static PlaceBean placeBean(Place place, boolean withOfferDetails, float distance) {
        PlaceBean bean = new PlaceBean();
        bean.setId(place.id);
        bean.setName(place.name);
        bean.setAddress(place.address);
        bean.setPhone(place.phone);
        bean.setTimings(place.timings);
        bean.setRetailerid(place.retailerid);
        bean.setRetailername(place.retailername);
        bean.setCategoryid(place.categoryid);
        bean.setMenucount(place.menucount);
        bean.setDelivery(place.delivery);
        bean.setTablepay(place.tablepay);
        bean.setLatitude(place.latitudeText);
        bean.setLongitude(place.longitudeText);
        bean.setRetailermetacardid(place.retailermetacardid);
        bean.setCompanymetacardid(place.companymetacardid);
        bean.setOffers(place.offers.toArray(new String[0]));
        if (withOfferDetails) {
            List<OffersBean> details = new ArrayList<>();
            for (String offerId : place.offers) {
                Offer offer = state().offers.get(offerId);
                if (offer != null) {
                    details.add(offersBean(offer));
                }
            }
            bean.setOfferdetails(details);
        }
        bean.setDistance(distance);
        return bean;
    }

    private static OffersBean offersBean(Offer offer) {
        OffersBean bean = new OffersBean();
        bean.setId(offer.id);
        bean.setSdesc(offer.sdesc);
        bean.setLdesc(offer.ldesc);
        bean.setDiscount(offer.discount.toPlainString());
        return bean;
    }

    private static PrepaidCard prepaidCard(Prepaid prepaid) {
        PrepaidCard card = new PrepaidCard();
        card.setId(prepaid.id);
        card.setPrepaidid(prepaid.prepaidid);
        card.setMetacardid(prepaid.metacardid);
        card.setRetailer(prepaid.retailer);
        card.setName(prepaid.name);
        card.setBalance(text(prepaid.balance));
        return card;
    }

    private static PaymentCard paymentCard(Card card) {
        PaymentCard bean = new PaymentCard();
        bean.setCardid(card.id);
        bean.setTail(tail(card.number));
        bean.setType(card.type);
        bean.setNetwork(card.network);
        return bean;
    }

    private static PaymentBean paymentBean(Payment payment) {
        PaymentBean bean = new PaymentBean();
        bean.setId(payment.id);
        bean.setOriginalamount(text(payment.amount));
        bean.setStatus(payment.status);
        bean.setOutletid(payment.outletid);
        return bean;
    }

    // ---------------------------------------------------------------- small helpers

    private static Place place(String id) throws Refusal {
        Place place = id == null ? null : state().places.get(id.trim());
        if (place == null) {
            throw new Refusal("Place not found.");
        }
        return place;
    }

    private static Map<Integer, Checkin> checkinsOf(User user) {
        Map<Integer, Checkin> checkins = state().checkins.get(user.id);
        if (checkins == null) {
            checkins = new LinkedHashMap<>();
            state().checkins.put(user.id, checkins);
        }
        return checkins;
    }

    /** A positive amount of at most MAX_AMOUNT, to two decimals. */
    private static BigDecimal amount(String text) throws Refusal {
        BigDecimal value = number(text);
        if (value == null || value.signum() <= 0) {
            throw new Refusal("Invalid amount.");
        }
        if (value.compareTo(MAX_AMOUNT) > 0) {
            throw new Refusal("The amount exceeds the limit of " + text(MAX_AMOUNT) + ".");
        }
        return value;
    }

    private static BigDecimal number(String text) {
        String value = trim(text);
        if (value == null) {
            return null;
        }
        try {
            return money(value);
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
        String value = trim(text);
        if (value == null) {
            return null;
        }
        try {
            double number = Double.parseDouble(value);
            if (Double.isNaN(number) || Math.abs(number) > limit) {
                return null;
            }
            return number;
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

    private static String required(String value, String message) throws Refusal {
        String trimmed = trim(value);
        if (trimmed == null) {
            throw new Refusal(message);
        }
        return trimmed;
    }

    private static String trim(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        return value.trim();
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

    private static String digits(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(RANDOM.nextInt(10));
        }
        return builder.toString();
    }

    private static String hex(int bytes) {
        byte[] buffer = new byte[bytes];
        RANDOM.nextBytes(buffer);
        StringBuilder builder = new StringBuilder();
        for (byte b : buffer) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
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

    private static <T extends BaseResponse> T succeed(T response, String message) {
        response.setStatus(SUCCESS);
        response.setMessage(message);
        return response;
    }

    private static <T extends BaseResponse> T fail(T response, String message) {
        Log.d(TAG, response.getClass().getSimpleName() + " failed: " + message);
        response.setStatus(FAILURE);
        response.setMessage(message);
        return response;
    }

    // ---------------------------------------------------------------- the seed

    private static State load() {
        InputStream in = QWStore.class.getResourceAsStream(DATA_RESOURCE);
        if (in == null) {
            throw new IllegalStateException(DATA_RESOURCE + " is not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return parse(new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Unable to read " + DATA_RESOURCE, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Log.d(TAG, e + "");
            }
        }
    }

    private static State parse(JSONObject data) throws JSONException {
        State s = new State();
        JSONArray array = data.getJSONArray("users");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            User user = new User();
            user.id = o.getString("userid");
            user.passphrase = o.getString("passphrase");
            user.mobile = o.getString("mobile");
            user.credits = money(o.getString("credits"));
            s.users.put(user.id, user);
        }
        array = data.getJSONArray("partners");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Partner partner = new Partner();
            partner.id = o.getString("partnerid");
            partner.signature = o.getString("signature");
            s.partners.put(partner.id, partner);
        }
        array = data.getJSONArray("prepaidcards");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Prepaid prepaid = new Prepaid();
            prepaid.id = o.getString("id");
            prepaid.userid = o.getString("userid");
            prepaid.prepaidid = o.getString("prepaidid");
            prepaid.metacardid = o.getString("metacardid");
            prepaid.retailer = o.getString("retailer");
            prepaid.name = o.getString("name");
            prepaid.balance = money(o.getString("balance"));
            s.prepaids.put(prepaid.id, prepaid);
        }
        array = data.getJSONArray("paymentcards");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Card card = new Card();
            card.id = o.getString("cardid");
            card.userid = o.getString("userid");
            card.number = o.getString("number");
            card.expmm = o.getString("expmm");
            card.expyyyy = o.getString("expyyyy");
            card.type = o.getString("type");
            card.network = o.getString("network");
            s.cards.put(card.id, card);
        }
        array = data.getJSONArray("offers");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Offer offer = new Offer();
            offer.id = o.getString("id");
            offer.sdesc = o.getString("sdesc");
            offer.ldesc = o.getString("ldesc");
            offer.discount = new BigDecimal(o.getString("discount"));
            offer.minamount = money(o.optString("minamount", "0"));
            s.offers.put(offer.id, offer);
        }
        array = data.getJSONArray("places");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Place place = new Place();
            place.id = o.getString("id");
            place.name = o.getString("name");
            place.retailerid = o.getString("retailerid");
            place.retailername = o.getString("retailername");
            place.address = o.optString("address", null);
            place.phone = o.optString("phone", null);
            place.timings = o.optString("timings", null);
            place.latitudeText = o.getString("latitude");
            place.longitudeText = o.getString("longitude");
            place.latitude = coordinate(place.latitudeText, 90);
            place.longitude = coordinate(place.longitudeText, 180);
            place.categoryid = o.getString("categoryid");
            place.delivery = o.optString("delivery", "N");
            place.tablepay = o.optString("tablepay", "N");
            place.menucount = o.optString("menucount", "0");
            place.retailermetacardid = o.optString("retailermetacardid", null);
            place.companymetacardid = o.optString("companymetacardid", null);
            JSONArray offers = o.optJSONArray("offers");
            for (int j = 0; offers != null && j < offers.length(); j++) {
                place.offers.add(offers.getString(j));
            }
            s.places.put(place.id, place);
        }
        array = data.getJSONArray("terminals");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Terminal terminal = new Terminal();
            terminal.key = o.getString("terminalkey");
            terminal.outletid = o.getString("outletid");
            terminal.bill = o.has("bill") ? money(o.getString("bill")) : null;
            terminal.walletonly = o.optBoolean("walletonly", false);
            s.terminals.put(terminal.key, terminal);
        }
        array = data.getJSONArray("payments");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Payment payment = new Payment();
            payment.id = o.getString("id");
            payment.hash = o.getString("hash");
            payment.userid = o.getString("userid");
            payment.outletid = o.getString("outletid");
            payment.amount = money(o.getString("amount"));
            payment.status = o.getString("status");
            payment.method = "pull";
            s.payments.put(payment.id, payment);
        }
        array = data.getJSONArray("netbanking");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Bank bank = new Bank();
            bank.code = o.getString("code");
            bank.name = o.getString("name");
            bank.available = o.getBoolean("available");
            s.banks.put(bank.code, bank);
        }
        return s;
    }

    // ---------------------------------------------------------------- the state

    private static final class State {
        final Map<String, User> users = new LinkedHashMap<>();
        final Map<String, Partner> partners = new LinkedHashMap<>();
        final Map<String, Prepaid> prepaids = new LinkedHashMap<>();
        final Map<String, Card> cards = new LinkedHashMap<>();
        final Map<String, Offer> offers = new LinkedHashMap<>();
        final Map<String, Place> places = new LinkedHashMap<>();
        final Map<String, Terminal> terminals = new LinkedHashMap<>();
        final Map<String, Payment> payments = new LinkedHashMap<>();
        final Map<String, Bank> banks = new LinkedHashMap<>();
        /** token -> OTP login waiting for its OTP */
        final Map<String, Login> logins = new LinkedHashMap<>();
        /** userid -> outlet id -> check-in */
        final Map<String, Map<Integer, Checkin>> checkins = new LinkedHashMap<>();
        /** userid -> the payment in progress (last findModesOfPayment or requestBill) */
        final Map<String, Purchase> purchases = new LinkedHashMap<>();
        final List<Issue> issues = new ArrayList<>();
        long nextId = 500001;
    }

    private static final class User {
        String id;
        String passphrase;
        String mobile;
        BigDecimal credits;
    }

    private static final class Partner {
        String id;
        String signature;
    }

    private static final class Prepaid {
        String id;
        String userid;
        String prepaidid;
        String metacardid;
        String retailer;
        String name;
        BigDecimal balance;
    }

    private static final class Card {
        String id;
        String userid;
        String name;
        String number;
        String expmm;
        String expyyyy;
        String type;
        String network;
    }

    private static final class Offer {
        String id;
        String sdesc;
        String ldesc;
        BigDecimal discount;
        BigDecimal minamount;
    }

    private static final class Place {
        String id;
        String name;
        String retailerid;
        String retailername;
        String address;
        String phone;
        String timings;
        String latitudeText;
        String longitudeText;
        Double latitude;
        Double longitude;
        String categoryid;
        String delivery;
        String tablepay;
        String menucount;
        String retailermetacardid;
        String companymetacardid;
        final List<String> offers = new ArrayList<>();
    }

    private static final class Terminal {
        String key;
        String outletid;
        BigDecimal bill;
        boolean walletonly;
        String paymentId;
    }

    private static final class Payment {
        String id;
        String hash;
        String userid;
        String outletid;
        String terminalkey;
        /** the payment's own amount (a bill's original amount) */
        BigDecimal amount;
        /** what the card, bank or wallet paid of it */
        BigDecimal charged;
        String method;
        String status;
        String note;
    }

    private static final class Bank {
        String code;
        String name;
        boolean available;
    }

    private static final class Login {
        String mobile;
        String otp;
        int attempts;
    }

    private static final class Checkin {
        String type;
        String tablenumber;
        String otp;
    }

    private static final class Issue {
        String id;
        String userid;
        String outletid;
        String message;
    }

    /** What is being paid: a pending payment, or an amount and tip at an outlet. */
    private static final class Purchase {
        String placeId;
        String paymentId;
        BigDecimal amount;
        BigDecimal tip;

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
        BigDecimal offerAmount = BigDecimal.ZERO;
        Prepaid prepaid;
        BigDecimal prepaidAmount = BigDecimal.ZERO;
        BigDecimal creditAmount = BigDecimal.ZERO;
        BigDecimal topay;

        ArrayList<HowToPay> howtopay() {
            ArrayList<HowToPay> list = new ArrayList<>();
            if (offer != null && offerAmount.signum() > 0) {
                HowToPayPayload entry = new HowToPayPayload();
                entry.setId(offer.id);
                entry.setName(offer.sdesc);
                entry.setSdesc(offer.sdesc);
                entry.setAmount(text(offerAmount));
                list.add(group("offer", entry));
            }
            if (prepaid != null && prepaidAmount.signum() > 0) {
                HowToPayPayload entry = new HowToPayPayload();
                entry.setId(prepaid.prepaidid);
                entry.setName(prepaid.retailer);
                entry.setMetacardname(prepaid.name);
                entry.setAmount(text(prepaidAmount));
                list.add(group("prepaid", entry));
            }
            if (creditAmount.signum() > 0) {
                HowToPayPayload entry = new HowToPayPayload();
                entry.setName("QW Credits");
                entry.setAmount(text(creditAmount));
                list.add(group("credit", entry));
            }
            return list;
        }

        private static HowToPay group(String method, HowToPayPayload entry) {
            HowToPay howToPay = new HowToPay();
            howToPay.setMethod(method);
            ArrayList<HowToPayPayload> payload = new ArrayList<>();
            payload.add(entry);
            howToPay.setPayload(payload);
            return howToPay;
        }
    }

    /** A request the service turns down; its message is the reply's. */
    private static final class Refusal extends Exception {
        Refusal(String message) {
            super(message);
        }
    }
}
