/*
 * Drives the library's entry screens under Robolectric. QWSDKLibInit starts LibMainActivity_ for a
 * result, and LibMainActivity_ then starts the screen for the requested action.
 * LibMainNetActivity_ saves, deletes or reuses stored credentials before routing. Each test builds
 * the recorded Intent into a real activity with Robolectric.buildActivity, then reads the result
 * code and the ResDesc extra that the activity finished with. The libMain and net helpers build an
 * entry Intent from params and an action, and assertResult checks that a screen has already
 * finished with a given code and description.
 */
package com.brarotro.qwnw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.brarotro.qwcore.QWSDK;
import com.brarotro.qwcore.pojo.response.common.PlaceBean;
import com.brarotro.qwnw.core.Globals_;
import com.brarotro.qwnw.helper.UserHelper;
import com.brarotro.qwnw.model.QWParams;
import com.brarotro.qwnw.ui.activity.CardViewActivity_;
import com.brarotro.qwnw.ui.activity.HowToPayActivity_;
import com.brarotro.qwnw.ui.activity.LibMainActivity_;
import com.brarotro.qwnw.ui.activity.LibMainNetActivity_;
import com.brarotro.qwnw.ui.activity.QuikIdNetActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts (QWSDKLibInit, LibMainActivity), and LibMainNetActivity's stored credentials and entry errors. */
@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    /**
     * The plain Activity that starts the library screens; shadowOf(host) records what it started
     * for a result.
     */
    private Activity host;

    @Before
    public void setUp() {
        // Called at the start of every test, so each test begins from the state resetStore leaves.
        TestSupport.resetStore();
        // setup() takes the host through create, start and resume, so it is a live activity that
        // can start others.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * The full payment path: init starts LibMainActivity_ with request code 9999 and the action
     * string, and LibMainActivity_ starts HowToPayActivity_ with 9001. HowToPayActivity_'s result
     * is then handed back by hand, so that LibMainActivity_ finishes with 8003.
     */
    @Test
    public void initOpensHowToPayThroughLibMainAndHandsItsResultBack() {
        QWParams params = TestSupport.userParams();
        params.setAmount("100");
        params.setOutletid("11");
        // init only records a start on the host; nothing runs in LibMainActivity_ until the
        // recorded Intent is built below.
        QWSDKLibInit.init(host, params, "payment");
        IntentForResult start = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(LibMainActivity_.class.getName(), start.intent.getComponent().getClassName());
        assertEquals(9999, start.requestCode);
        assertEquals("payment", start.intent.getStringExtra("action"));

        // The recorded Intent carries the params and the action, so building from it gives the
        // activity what a real start would deliver.
        Activity main = Robolectric.buildActivity(LibMainActivity_.class, start.intent).setup().get();
        IntentForResult pay = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HowToPayActivity_.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(9001, pay.requestCode);

        // The payment is covered by the user's credits and Cafe Aroma card: Pay settles it.
        final Activity howToPay = Robolectric.buildActivity(HowToPayActivity_.class, pay.intent).setup().get();
        // The test clicks only once the Pay button reports clickable, since it waits for the
        // screen to enable it.
        TestSupport.waitFor(() -> howToPay.findViewById(R.id.makePayment_qwuilib).isClickable());
        howToPay.findViewById(R.id.makePayment_qwuilib).performClick();
        TestSupport.waitFor(howToPay::isFinishing);
        // Robolectric does not pass results between activities, so HowToPay's result code and
        // Intent are handed to LibMainActivity_ here. The finishing asserted next depends on this
        // hand-off.
        shadowOf(main).receiveResult(pay.intent, shadowOf(howToPay).getResultCode(), shadowOf(howToPay).getResultIntent());
        assertTrue(main.isFinishing());
        assertEquals(8003, shadowOf(main).getResultCode());
        assertEquals("Payment completed successfully.", shadowOf(main).getResultIntent().getStringExtra("ResDesc"));
    }

    /**
     * initForNetwork sets the source_netwoek flag on the start Intent. LibMainActivity_ copies
     * that flag and the placebean Parcel from the extras Bundle onto the payment screen's Intent.
     */
    @Test
    public void initForNetworkMarksTheNetworkAndPassesThePlaceOn() throws Exception {
        Bundle nfc = new Bundle();
        // The place for outlet 11 is fetched through QWSDK and wrapped with Parceler, the form in
        // which it travels as the placebean extra.
        nfc.putParcelable("placebean", Parcels.wrap(new QWSDK().getPlace("11").getPlace()));
        QWSDKLibInit.initForNetwork(host, TestSupport.userParams(), "payment_qwnetwork", nfc);
        Intent start = shadowOf(host).getNextStartedActivityForResult().intent;
        assertTrue(start.getBooleanExtra("source_netwoek", false));

        Activity main = Robolectric.buildActivity(LibMainActivity_.class, start).setup().get();
        Intent pay = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(pay.getBooleanExtra("source_netwoek", false));
        assertEquals("Indiranagar", Parcels.<PlaceBean>unwrap(pay.getParcelableExtra("placebean")).getName());
    }

    /**
     * show_cards goes to CardViewActivity_ with request code 102, and back while waiting cancels
     * with 0. Null params, an action LibMainActivity_ does not handle (scnfc, used by the network
     * entry) and no active network each make it finish at once with their own code.
     */
    @Test
    public void libMainRoutesShowCardsAndRefusesWhatItCannotRun() {
        Activity main = libMain(TestSupport.userParams(), "show_cards");
        IntentForResult cards = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CardViewActivity_.class.getName(), cards.intent.getComponent().getClassName());
        assertEquals(102, cards.requestCode);
        main.onBackPressed();
        assertResult(main, 0, "Request cancelled. Back button pressed");

        assertResult(libMain(null, "payment"), 8001, "Missing Parameters");
        assertResult(libMain(TestSupport.userParams(), "scnfc"), 8000, "No action has been provided.");
        // An unhandled action also shows a toast, read here as the latest one ShadowToast saw.
        assertEquals("Unable to process your request. Missing Action to perform", ShadowToast.getTextOfLatestToast());
        // With the active network set to null, the next entry sees no connection, and this holds
        // for the rest of the test.
        noNetwork();
        assertResult(libMain(TestSupport.userParams(), "payment"), 8009,
                "Your device seems to have problem connecting to the network. Please check your internet connection.");
    }

    /**
     * scnfc on the network entry saves partner id, mobile, env, user id and passphrase as given,
     * but stores the signature only in encrypted form. UserHelper.decrypt, keyed with the mobile,
     * turns it back into the plain value. A blank signature is refused with 7001.
     */
    @Test
    public void saveCredentialsStoresThemWithTheSignatureEncrypted() throws Exception {
        QWParams params = TestSupport.partnerParams();
        params.setUserid("1001");
        params.setPassphrase("pass-1001");
        assertResult(net(params, "scnfc"), 7000, "Credentails saved successfully");
        Globals_ prefs = prefs();
        assertEquals("qwpartner01 9876543210 test 1001 pass-1001", prefs.partnerid().get() + " " + prefs.mobile().get()
                + " " + prefs.env().get() + " " + prefs.userid().get() + " " + prefs.passphrase().get());
        assertNotEquals("b7c1e9f0a2d4", prefs.signature().get());
        assertEquals("b7c1e9f0a2d4", UserHelper.decrypt(prefs.signature().get(), "9876543210"));

        QWParams noSignature = TestSupport.partnerParams();
        noSignature.setSignature(" ");
        assertResult(net(noSignature, "scnfc"), 7001, "Unable to save credentials. Please pass valid credentials.");
    }

    /**
     * After a save, delete_saved_creds finishes with 7002 and leaves partner id, signature and
     * mobile each as an empty string, so their concatenation is empty.
     */
    @Test
    public void deleteSavedCredentialsClearsThem() {
        net(TestSupport.partnerParams(), "scnfc");
        assertResult(net(TestSupport.partnerParams(), "delete_saved_creds"), 7002, "Credentails deleted successfully");
        assertEquals("", prefs().partnerid().get() + prefs().signature().get() + prefs().mobile().get());
    }

    /**
     * With credentials stored, an entry Intent that carries only an action rebuilds QWParams from
     * the store and starts QuikIdNetActivity_ (request 2367) with the decrypted signature. The
     * child's result is then passed through unchanged.
     */
    @Test
    public void storedCredentialsRebuildTheParamsAndRunTheAction() {
        QWParams params = TestSupport.partnerParams();
        // env is saved as null to show that a missing value comes back as an empty string rather
        // than null.
        params.setEnv(null);
        net(params, "scnfc");

        Intent intent = new Intent().putExtra("action", "quik_pay");
        // There is no qwParams extra, so the params can only come from the stored credentials.
        Activity net = Robolectric.buildActivity(LibMainNetActivity_.class, intent).setup().get();
        IntentForResult quik = shadowOf(net).getNextStartedActivityForResult();
        assertEquals(QuikIdNetActivity_.class.getName(), quik.intent.getComponent().getClassName());
        assertEquals(2367, quik.requestCode);
        QWParams rebuilt = quik.intent.getParcelableExtra("qwParams");
        assertEquals("qwpartner01", rebuilt.getPartnerid());
        assertEquals("b7c1e9f0a2d4", rebuilt.getSignature());
        assertEquals("9876543210", rebuilt.getMobile());
        assertEquals("", rebuilt.getEnv());

        // The child's result is handed back by hand, and LibMainNetActivity_ finishes with the
        // same code and description.
        shadowOf(net).receiveResult(quik.intent, 8003, new Intent().putExtra("ResDesc", "paid"));
        assertResult(net, 8003, "paid");
    }

    /**
     * Each entry error finishes at once with its own code. No extras, null params or a null action
     * give 8001, a nine-digit mobile gives 8005, an action the network entry does not handle gives
     * 8000 with a toast, and no network gives 8009. Valid params with quik_pay instead stay open,
     * waiting for the child, until back cancels with 0.
     */
    @Test
    public void entryErrors() {
        assertResult(Robolectric.buildActivity(LibMainNetActivity_.class, new Intent()).setup().get(),
                8001, "Missing Parameters");
        assertResult(net(null, "quik_pay"), 8001, "Missing Parameters");
        assertResult(net(TestSupport.partnerParams(), null), 8001, "Missing Parameters");
        QWParams shortMobile = TestSupport.partnerParams();
        shortMobile.setMobile("987654321");
        assertResult(net(shortMobile, "quik_pay"), 8005, "Please pass 10 digit mobile number");
        assertResult(net(TestSupport.partnerParams(), "payment"), 8000, "No action has been provided.");
        assertEquals("Unable to process your request. Missing Action to perform", ShadowToast.getTextOfLatestToast());

        Activity waiting = net(TestSupport.partnerParams(), "quik_pay");
        assertFalse(waiting.isFinishing());
        waiting.onBackPressed();
        assertResult(waiting, 0, "Request cancelled. Back button pressed");

        noNetwork();
        assertResult(net(TestSupport.partnerParams(), "quik_pay"), 8009,
                "Your device seems to have problem connecting to the network. Please check your internet connection.");
    }

    /**
     * Builds LibMainActivity_ from a hand-made Intent; a null params or action goes in as a null
     * extra, which the activity treats as missing.
     */
    private Activity libMain(QWParams params, String action) {
        Intent intent = new Intent(host, LibMainActivity_.class).putExtra("qwParams", params).putExtra("action", action);
        return Robolectric.buildActivity(LibMainActivity_.class, intent).setup().get();
    }

    /**
     * Does the same for LibMainNetActivity_, but through its generated intent builder.
     */
    private Activity net(QWParams params, String action) {
        Intent intent = LibMainNetActivity_.intent(host).extra("qwParams", params).extra("action", action).get();
        return Robolectric.buildActivity(LibMainNetActivity_.class, intent).setup().get();
    }

    /**
     * A new Globals_ over the application context, used to read back what the activities stored.
     */
    private static Globals_ prefs() {
        return new Globals_(RuntimeEnvironment.getApplication());
    }

    private static void noNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Checks that the screen has already finished, then checks its result code and ResDesc extra.
     * A screen that set no result Intent makes the last check throw instead of failing an
     * assertion.
     */
    private static void assertResult(Activity activity, int code, String desc) {
        assertTrue(activity.isFinishing());
        assertEquals(code, shadowOf(activity).getResultCode());
        assertEquals(desc, shadowOf(activity).getResultIntent().getStringExtra("ResDesc"));
    }
}
