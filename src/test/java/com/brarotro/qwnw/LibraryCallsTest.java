/*
 * Calls the helper singletons directly, with no activity, and checks what each one answers to its
 * listener. await hands a Kept listener to a call and waits until one of its callbacks has stored
 * something. A call's outcome therefore comes back as either the response object or the failure
 * message string. The params and hash helpers wrap QWParams, and optionally a payment hash, in the
 * Bundle the helpers read. setUp calls resetStore before each test, because the tests reject or
 * drop the seeded payment.
 */
package com.brarotro.qwnw;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.brarotro.qwcore.QWSDK;
import com.brarotro.qwcore.pojo.response.common.BaseResponse;
import com.brarotro.qwcore.pojo.response.payment.FindModesOfPaymentResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentByHashResponse;
import com.brarotro.qwcore.pojo.response.payment.PaymentFullFilledResponse;
import com.brarotro.qwcore.pojo.response.payment.PendingPaymentsResponse;
import com.brarotro.qwcore.pojo.response.places.PlaceResponse;
import com.brarotro.qwnw.callbacks.PaymentListener;
import com.brarotro.qwnw.callbacks.PendingPaymentsListener;
import com.brarotro.qwnw.callbacks.PlaceListener;
import com.brarotro.qwnw.helper.PaymentHelper_;
import com.brarotro.qwnw.helper.PlaceHelper_;
import com.brarotro.qwnw.helper.UserHelper_;
import com.brarotro.qwnw.model.QWParams;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The helper calls no screen makes, each answered to a listener. Seed: pending payment 900001
 * (hash 5f2b8c1d9e7a4036) of user 1001 at outlet 13 (Style Mart, MG Road).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    /**
     * The seeded payment's hash, used both to look the payment up and to read its state after a
     * drop.
     */
    private static final String HASH = "5f2b8c1d9e7a4036";
    private Context context;

    @Before
    public void setUp() {
        TestSupport.resetStore();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * A known hash yields the payment and its place, and an unknown one fails with a message. The
     * place lookup by outlet id behaves the same way, with ids 13 and 99.
     */
    @Test
    public void paymentByHashAndPlaceAreLookedUp() {
        // The Bundle carries the user's qwParams together with payment_hash.
        Object byHash = await(r -> PaymentHelper_.getInstance_(context).getPaymentByHash(r, hash(HASH), context));
        assertEquals("900001", ((PaymentByHashResponse) byHash).getPayment().getId());
        assertEquals("MG Road", ((PaymentByHashResponse) byHash).getPlace().getName());
        assertEquals("Payment not found.",
                await(r -> PaymentHelper_.getInstance_(context).getPaymentByHash(r, hash("0000"), context)));

        Object place = await(r -> PlaceHelper_.getInstance_(context).getPlace(r, "13", params(TestSupport.userParams())));
        assertEquals("Style Mart", ((PlaceResponse) place).getPlace().getRetailername());
        assertEquals("Place not found.",
                await(r -> PlaceHelper_.getInstance_(context).getPlace(r, "99", params(TestSupport.userParams()))));
    }

    /**
     * Lists, rejects, rejects again and lists again. The second reject fails because the payment
     * is no longer pending, and the list is then empty. A wrong passphrase is refused with its own
     * message.
     */
    @Test
    public void pendingPaymentIsListedThenRejected() {
        Object pending = await(r -> UserHelper_.getInstance_(context).loadPendingPayments(r, params(TestSupport.userParams())));
        assertEquals("900001", ((PendingPaymentsResponse) pending).getPayments().get(0).getId());

        Bundle reject = params(TestSupport.userParams());
        reject.putString("paymentid", "900001");
        // The same reject Bundle is reused for the second call, so only the payment's state
        // differs between the two.
        Object rejected = await(r -> UserHelper_.getInstance_(context).rejectPayment(r, reject));
        assertEquals("Payment 900001 rejected.", ((BaseResponse) rejected).getMessage());
        assertEquals("Payment 900001 is already rejected.",
                await(r -> UserHelper_.getInstance_(context).rejectPayment(r, reject)));
        pending = await(r -> UserHelper_.getInstance_(context).loadPendingPayments(r, params(TestSupport.userParams())));
        assertTrue(((PendingPaymentsResponse) pending).getPayments().isEmpty());

        QWParams wrong = TestSupport.userParams();
        wrong.setPassphrase("nope");
        assertEquals("Invalid credentials.",
                await(r -> UserHelper_.getInstance_(context).loadPendingPayments(r, params(wrong))));
    }

    /**
     * droppedPayment takes no listener, so the test polls the core SDK until the seeded payment's
     * message reports the drop.
     */
    @Test
    public void droppedPaymentIsClosed() {
        PaymentHelper_.getInstance_(context).droppedPayment("900001", TestSupport.userParams(), context);
        TestSupport.waitFor(() -> "Payment 900001 is dropped.".equals(new QWSDK().getPaymentByHash(HASH).getMessage()));
    }

    /**
     * With no qwParams in the Bundle, both calls fail with the generic message, and each listener
     * is answered exactly once, in call order.
     */
    @Test
    public void paymentLookupAndFulfilmentWithoutParamsFailOnce() {
        Answers answers = new Answers();
        Bundle noParams = new Bundle();
        noParams.putString("amount", "10.00");
        // The background work runs on this thread, so every answer is posted when the calls return.
        BackgroundExecutor.setExecutor(Runnable::run);
        try {
            PaymentHelper_.getInstance_(context).findModesOfPayment(answers, noParams, context);
            PaymentHelper_.getInstance_(context).paymentFullFilled(answers, noParams, context);
        } finally {
            // Restoring the default executor in finally keeps later tests' background work off
            // this thread, even if a call throws.
            BackgroundExecutor.setExecutor(BackgroundExecutor.DEFAULT_EXECUTOR);
        }
        // Runs the answers queued on the main looper; without this the list would still be empty
        // at the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("FMP Somthing went wrong. Please try again later.",
                "FF Somthing went wrong. Please try again later."), answers.got);
    }

    /** Every answer of a payment lookup and a fulfilment, in order. */
    private static class Answers implements PaymentListener.FindModeOfPaymentListener,
            PaymentListener.PaymentFullFilledListener {
        /**
         * Each answer is recorded with FMP or FF in front, so the order and source of both answers
         * can be checked as one list.
         */
        final List<String> got = new ArrayList<>();
        public void onSuccessFMP(PaymentListener.FindModeOfPaymentListener c, FindModesOfPaymentResponse r) { got.add("FMP " + r.getMessage()); }
        public void onFailureFMP(PaymentListener.FindModeOfPaymentListener c, String m) { got.add("FMP " + m); }
        public void onSuccessFF(PaymentListener.PaymentFullFilledListener c, PaymentFullFilledResponse r) { got.add("FF " + r.getMessage()); }
        public void onFailureFF(PaymentListener.PaymentFullFilledListener c, String m) { got.add("FF " + m); }
    }

    /** A listener of each kind that keeps what it gets: the response on success, the message on failure. */
    private static class Kept implements PaymentListener.PaymentByHashListener, PlaceListener.OutletListener,
            PlaceListener.OnRejectBillListener, PendingPaymentsListener.OnPendingPaymentsLoadListener {
        /**
         * Starts as null; await treats the first non-null value as the answer, so a null answer
         * would not count.
         */
        final AtomicReference<Object> got = new AtomicReference<>();
        public void onSuccess(PaymentByHashResponse r) { got.set(r); }
        public void onFailure(String m) { got.set(m); }
        public void onSuccessOutletLoaded(PlaceResponse r) { got.set(r); }
        public void onFailureOutletLoaded(String m) { got.set(m); }
        public void onSuccessRejectPayment(PlaceListener.OnRejectBillListener c, BaseResponse r) { got.set(r); }
        public void onFailureRejectPayment(PlaceListener.OnRejectBillListener c, String m) { got.set(m); }
        public void onSuccessPendingPaymentsLoad(PendingPaymentsListener.OnPendingPaymentsLoadListener c,
                                                 PendingPaymentsResponse r) { got.set(r); }
        public void onFailurePendingPaymentsLoad(PendingPaymentsListener.OnPendingPaymentsLoadListener c,
                                                 String m) { got.set(m); }
    }

    /** Runs the call and waits for its listener's answer. */
    private static Object await(Consumer<Kept> call) {
        // A new Kept for each call, so an answer from an earlier call cannot end this wait.
        Kept kept = new Kept();
        call.accept(kept);
        TestSupport.waitFor(() -> kept.got.get() != null);
        return kept.got.get();
    }

    /**
     * Puts QWParams under the qwParams key the helpers read.
     */
    private static Bundle params(QWParams params) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("qwParams", params);
        return bundle;
    }

    /**
     * Adds payment_hash to a Bundle holding the user's params.
     */
    private static Bundle hash(String hash) {
        Bundle bundle = params(TestSupport.userParams());
        bundle.putString("payment_hash", hash);
        return bundle;
    }
}
