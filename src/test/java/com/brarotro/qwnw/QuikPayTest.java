/*
 * Exercises QuikPay from the host's "quik_pay" action, both with a typed QuikID and amount and
 * with QR codes fed to the camera as synthetic preview frames. startQuikPay builds
 * LibMainNetActivity_, checks that it started QuikIdNetActivity_ for 2367, and builds that
 * activity from the captured intent, keeping the host in a field. Each later screen is built from
 * the intent its parent started, and relay passes a finished screen's result back up, so results
 * are checked at every level. The scan tests also pin down when the scanner accepts a code: one
 * request at a time, and none while a started screen or the insufficient-balance message is open.
 */
package com.brarotro.qwnw;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brarotro.qwcore.pojo.response.common.PlaceBean;
import com.brarotro.qwnw.model.QWParams;
import com.brarotro.qwnw.ui.activity.HowToPayActivity_;
import com.brarotro.qwnw.ui.activity.LibMainActivity_;
import com.brarotro.qwnw.ui.activity.LibMainNetActivity_;
import com.brarotro.qwnw.ui.activity.PaymentResultNetActivity_;
import com.brarotro.qwnw.ui.activity.PlaceInfoNetActivity_;
import com.brarotro.qwnw.ui.activity.QuikIdNetActivity_;
import com.brarotro.qwnw.ui.camera.CameraSourcePreview;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import static com.brarotro.qwnw.TestSupport.relay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QuikPay: a QuikID typed in and a QR code scanned with the camera, from LibMainNetActivity's "quik_pay". */
@RunWith(RobolectricTestRunner.class)
public class QuikPayTest {

    /**
     * The host from the last startQuikPay call; only the refused-camera test reads it, to check
     * that the result reaches the host.
     */
    private Activity host;

    @Before
    public void setUp() {
        // Reset before each test, since tests here make payments.
        TestSupport.resetStore();
    }

    @Test
    public void quikIdAndAmountTypedInArePaidThroughTheNetworkFlow() {
        QuikIdNetActivity_ quik = startQuikPay(false);
        type(quik, "11", "150");
        // Outlet 11 and amount 150 are valid, so the button starts LibMainActivity_ for 9999 with
        // action quikid_manual_payment_qwnetwork and both values in the params.
        quik.findViewById(R.id.quikIdButton).performClick();

        IntentForResult libMain = shadowOf(quik).getNextStartedActivityForResult();
        assertEquals(LibMainActivity_.class.getName(), libMain.intent.getComponent().getClassName());
        assertEquals(9999, libMain.requestCode);
        assertEquals("quikid_manual_payment_qwnetwork", libMain.intent.getStringExtra("action"));
        QWParams params = libMain.intent.getParcelableExtra("qwParams");
        assertEquals("11", params.getOutletid());
        assertEquals("150", params.getAmount());

        // LibMainActivity -> HowToPayActivity: 150 at outlet 11 is covered by the offer, credits and prepaid card.
        Activity lib = Robolectric.buildActivity(LibMainActivity_.class, libMain.intent).setup().get();
        IntentForResult howToPay = shadowOf(lib).getNextStartedActivityForResult();
        final Activity pay = Robolectric.buildActivity(HowToPayActivity_.class, howToPay.intent).setup().get();
        // The pay button is polled until it becomes clickable, once the payment screen is ready;
        // 8003 is the code the later success result follows from.
        TestSupport.waitFor(() -> pay.findViewById(R.id.makePayment_qwuilib).isClickable());
        pay.findViewById(R.id.makePayment_qwuilib).performClick();
        TestSupport.waitFor(pay::isFinishing);
        assertEquals(8003, shadowOf(pay).getResultCode());

        // relay passes each screen's result to its parent in turn, pay to lib and then lib to
        // quik; quik then starts the result screen with status true, a payment id and the place's
        // name.
        relay(pay, lib);
        relay(lib, quik);
        IntentForResult result = shadowOf(quik).getNextStartedActivityForResult();
        assertEquals(PaymentResultNetActivity_.class.getName(), result.intent.getComponent().getClassName());
        assertTrue(result.intent.getBooleanExtra("payment_status_from_howtopay", false));
        assertNotNull(result.intent.getStringExtra("payment_id_from_howtopay"));
        assertEquals("Cafe Aroma", result.intent.getStringExtra("retailername_from_howtopay"));
    }

    @Test
    public void emptyQuikIdOrInvalidAmountIsToastedAndNothingStarts() {
        QuikIdNetActivity_ quik = startQuikPay(false);
        // Each case is a quikid, an amount and the expected toast: an empty id, an empty amount,
        // zero, and a decimal, which gets a different message from the other amount errors.
        String[][] cases = {{"", "150", "Enter valid quikid"}, {"11", "", "Enter valid amount"},
                {"11", "0", "Enter valid amount"}, {"11", "12.5", "Enter Valid Data"}};
        for (String[] c : cases) {
            type(quik, c[0], c[1]);
            quik.findViewById(R.id.quikIdButton).performClick();
            TestSupport.waitFor(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
            // The case array serves as the failure message, and nothing may start for any case.
            assertNull(Arrays.toString(c), shadowOf(quik).getNextStartedActivityForResult());
        }
    }

    @Test
    public void scannedBillLinkIsPaidAndItsResultShown() throws Exception {
        // User 1002's credits cover the 450.00 bill of TK-AROMA-01.
        QWParams user = new QWParams();
        // A separate QWParams for user 1002 in the test environment is used instead of userParams
        // for this bill.
        user.setUserid("1002");
        user.setPassphrase("pass-1002");
        user.setMobile("9123456780");
        user.setEnv("test");
        // Granting the camera before the build means the scanner makes no permission request and
        // goes straight to the preview.
        final QuikIdNetActivity_ quik = startQuikPay(true, user);
        scan(quik, "https://pay.quikwallet.example/qr?terminalkey=TK-AROMA-01");

        // A bill for the scanned key sends the scanner straight to HowToPayActivity_ with action
        // quikpayment, and the payment screen shows the 450.00 total.
        IntentForResult howToPay = waitForStart(quik);
        assertEquals(HowToPayActivity_.class.getName(), howToPay.intent.getComponent().getClassName());
        assertEquals("quikpayment", howToPay.intent.getStringExtra("action"));
        final Activity pay = Robolectric.buildActivity(HowToPayActivity_.class, howToPay.intent).setup().get();
        assertEquals("₹  450.00", ((TextView) pay.findViewById(R.id.total_amount_qwuilib)).getText().toString());
        pay.findViewById(R.id.makePayment_qwuilib).performClick();
        TestSupport.waitFor(pay::isFinishing);

        // The scanner stays under the payment screen, so the payment's result reaches it.
        assertFalse(quik.isFinishing());
        relay(pay, quik);
        IntentForResult result = shadowOf(quik).getNextStartedActivityForResult();
        assertEquals(PaymentResultNetActivity_.class.getName(), result.intent.getComponent().getClassName());
        assertTrue(result.intent.getBooleanExtra("payment_status_from_howtopay", false));
        // The result screen must get the same payment id that the scanner handed to
        // HowToPayActivity_.
        assertEquals(howToPay.intent.getStringExtra("paymentid"), result.intent.getStringExtra("payment_id_from_howtopay"));
    }

    @Test
    public void scannedBillPaidByNetBankingReachesTheGatewayAndItsResultShown() throws Exception {
        final QuikIdNetActivity_ quik = startQuikPay(true);
        scan(quik, "https://pay.quikwallet.example/qr?terminalkey=TK-AROMA-01");
        IntentForResult howToPay = waitForStart(quik);
        // PayFlowTest drives the payment screens: on the options screen for a 155.00 quikpayment,
        // the first row of group 2 holds the net banking form, and bank 18 is picked before
        // paying.
        Activity pay = PayFlowTest.start(howToPay);
        Activity cards = PayFlowTest.paymentOptions(pay, "quikpayment", "155.00");
        PayFlowTest.tapGroup(cards, 2);
        View form = PayFlowTest.row(cards, 2, 0);
        PayFlowTest.pick(form, R.id.selectedBankTxtView_qwuilib, 18);
        form.findViewById(R.id.netbanking_qwuilib).performClick();
        Activity web = PayFlowTest.gateway(cards);
        // The gateway finishes with 8003, and its result is relayed through every screen back to
        // the scanner.
        assertEquals(8003, shadowOf(web).getResultCode());

        relay(web, cards);
        relay(cards, pay);
        relay(pay, quik);
        IntentForResult result = shadowOf(quik).getNextStartedActivityForResult();
        assertEquals(PaymentResultNetActivity_.class.getName(), result.intent.getComponent().getClassName());
        assertEquals(howToPay.intent.getStringExtra("paymentid"), result.intent.getStringExtra("payment_id_from_howtopay"));
    }

    @Test
    public void scannerTakesAnotherTerminalAfterTheBillScreenReturns() throws Exception {
        final QuikIdNetActivity_ quik = startQuikPay(true);
        // A bare key with no link around it is accepted too.
        scan(quik, "TK-AROMA-01");
        Activity pay = PayFlowTest.start(waitForStart(quik));
        // Backing out of the bill and relaying that result frees the scanner, so the next code is
        // handled.
        pay.onBackPressed();
        relay(pay, quik);

        scan(quik, "TK-STYLE-01");
        IntentForResult place = waitForStart(quik);
        // TK-STYLE-01 has no bill, so the scanner opens the place screen for place 13 instead.
        assertEquals(PlaceInfoNetActivity_.class.getName(), place.intent.getComponent().getClassName());
        assertEquals("13", ((PlaceBean) Parcels.unwrap(place.intent.getParcelableExtra("placebean"))).getId());
    }

    @Test
    public void rawKeyWithoutBillOpensThePlaceAndScansWaitForItsResult() throws Exception {
        final QuikIdNetActivity_ quik = startQuikPay(true);
        scan(quik, "TK-STYLE-01");
        // A second code while the first request is open is dropped.
        scan(quik, "https://pay.quikwallet.example/qr?terminalkey=TK-AROMA-01");

        // Only one start comes out, the place screen for 13 with a "No bill found" toast, and the
        // scanner stays open under it.
        IntentForResult place = waitForStart(quik);
        assertEquals(PlaceInfoNetActivity_.class.getName(), place.intent.getComponent().getClassName());
        assertEquals("13", ((PlaceBean) Parcels.unwrap(place.intent.getParcelableExtra("placebean"))).getId());
        assertEquals("No bill found", ShadowToast.getTextOfLatestToast());
        assertFalse(quik.isFinishing());

        // After a bill answer no request goes out until the place screen returns.
        scan(quik, "https://pay.quikwallet.example/qr?terminalkey=TK-AROMA-01");
        // Cancelling the place screen's result reopens scanning; the code scanned just before the
        // cancel was dropped.
        shadowOf(quik).receiveResult(place.intent, Activity.RESULT_CANCELED, null);
        // The short link form ending in the key reads TK-AROMA-02, a bill this user's balance
        // cannot pay, so the message appears and nothing starts.
        scan(quik, "https://pay.quikwallet.example/t/TK-AROMA-02");
        // Requests run one after another: the dropped ones would have answered before this one.
        TestSupport.waitFor(() -> findText(quik, "Insufficient wallet balance to complete this payment.") != null);
        assertNull(shadowOf(quik).getNextStartedActivityForResult());
    }

    @Test
    public void failedRequestIsToastedButInsufficientBalanceBlocksScansUntilOk() throws Exception {
        final QuikIdNetActivity_ quik = startQuikPay(true);
        scan(quik, "TK-UNKNOWN-99");
        // An unknown terminal only shows the service's error as a toast.
        TestSupport.waitFor(() -> "Invalid QR code: no such terminal.".equals(ShadowToast.getTextOfLatestToast()));

        // Scanning resumes at once after a failure; the link ending in the key is read.
        scan(quik, "https://pay.quikwallet.example/t/TK-AROMA-02");
        TestSupport.waitFor(() -> findText(quik, "Insufficient wallet balance to complete this payment.") != null);
        // This scan arrives while the insufficient-balance message is up and is dropped; if it
        // were handled, place 13's screen would start.
        scan(quik, "TK-STYLE-01");
        // The message and its Ok button sit in the scanner's own view tree, and Ok re-enables
        // scanning.
        findText(quik, "Ok").performClick();
        scan(quik, "TK-AROMA-01");

        // Only the bill screen for TK-AROMA-01 starts, and the empty queue afterwards shows that
        // the dropped scan started nothing.
        IntentForResult howToPay = waitForStart(quik);
        assertEquals(HowToPayActivity_.class.getName(), howToPay.intent.getComponent().getClassName());
        assertNull(shadowOf(quik).getNextStartedActivityForResult());
    }

    @Test
    public void refusedCameraPermissionEndsWithResult13Failed() {
        QuikIdNetActivity_ quik = startQuikPay(false);
        // Request code 2 is the code of the camera request that startQuikPay checks for; denying
        // it shows the no-camera alert.
        quik.onRequestPermissionsResult(2, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(quik.getString(R.string.no_camera_permission), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the OK click's work run; the scanner then finishes with 13 and ResDesc
        // "failed", which relay passes to the host unchanged.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(quik.isFinishing());
        assertEquals(13, shadowOf(quik).getResultCode());
        assertEquals("failed", shadowOf(quik).getResultIntent().getStringExtra("ResDesc"));
        relay(quik, host);
        assertEquals(13, shadowOf(host).getResultCode());
    }

    /** Starts QuikPay as a host does: LibMainNetActivity with "quik_pay", which starts QuikIdNetActivity for 2367. */
    private QuikIdNetActivity_ startQuikPay(boolean cameraGranted) {
        return startQuikPay(cameraGranted, TestSupport.userParams());
    }

    private QuikIdNetActivity_ startQuikPay(boolean cameraGranted, QWParams params) {
        if (cameraGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        Intent intent = new Intent().putExtra("qwParams", params).putExtra("action", "quik_pay");
        host = Robolectric.buildActivity(LibMainNetActivity_.class, intent).setup().get();
        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(QuikIdNetActivity_.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(2367, started.requestCode);
        QuikIdNetActivity_ quik = Robolectric.buildActivity(QuikIdNetActivity_.class, started.intent).setup().get();
        // Without the grant, the first thing the scanner starts for a result carries request code
        // 2, the camera request that the refused-camera test answers.
        if (!cameraGranted) {
            assertEquals(2, shadowOf(quik).getNextStartedActivityForResult().requestCode);
        }
        return quik;
    }

    private static void type(Activity quik, String id, String amount) {
        ((EditText) quik.findViewById(R.id.enterQuikId)).setText(id);
        ((EditText) quik.findViewById(R.id.enterQuikAmount)).setText(amount);
    }

    private static IntentForResult waitForStart(Activity activity) {
        IntentForResult[] started = new IntentForResult[1];
        // getNextStartedActivityForResult removes the entry it returns, so the poll keeps that
        // entry in the array instead of reading the queue a second time.
        TestSupport.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /** Shows the camera one preview frame (640x480 NV21) holding a QR code of the text. */
    private static void scan(QuikIdNetActivity_ quik, String text) throws Exception {
        CameraSourcePreview preview = (CameraSourcePreview) quik.findViewById(R.id.preview_qwuilib_net);
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        // The fake surface is reported as created to each registered callback, over a copy of the
        // list, before the camera field is read.
        for (SurfaceHolder.Callback c : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            c.surfaceCreated(surface.getHolder());
        }
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(quik, "mCameraSource"), "mCamera");
        int w = 640;
        int h = 480;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 holds a full-size luma plane followed by interleaved chroma at quarter resolution:
        // 640*480 = 307200 luma bytes plus 153600 chroma bytes, 460800 in all.
        byte[] frame = new byte[w * h * 3 / 2];
        // Luma 255 makes the frame white, and chroma 128 is neutral, so the image carries no
        // colour.
        Arrays.fill(frame, 0, w * h, (byte) 255);
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Dark modules set luma to 0; the offsets 170 and 90 centre the 300x300 code,
                    // since (640-300)/2 = 170 and (480-300)/2 = 90.
                    frame[(90 + y) * w + 170 + x] = 0;
                }
            }
        }
        // The frame goes to the camera's preview callback as if the device had delivered it.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static View findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * the given text, or null if none does.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
