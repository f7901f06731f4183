/*
 * Checks the place screen as the listing opens it: which sections each place shows, check-in with
 * and without a table number, check-out, and handing an amount to the payment flow. open builds
 * the same intent the listing sends, taking the place and offers from a live getPlaces call and
 * the check-in list from its arguments. The screen's service replies come after the click, so the
 * helpers poll the UI through TestSupport.waitFor. checkInAtTable walks a whole table check-in,
 * and toast is a wait condition that PlaceActionsTest also uses.
 */
package com.brarotro.qwnw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarotro.qwcore.QWSDK;
import com.brarotro.qwcore.pojo.request.places.PlacesRequest;
import com.brarotro.qwcore.pojo.response.common.PlaceBean;
import com.brarotro.qwcore.pojo.response.places.PlacesResponse;
import com.brarotro.qwnw.model.QWParams;
import com.brarotro.qwnw.ui.activity.LibMainActivity_;
import com.brarotro.qwnw.ui.activity.PlaceInfoNetActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import static com.brarotro.qwnw.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The place screen as the listing opens it, check in and out, and the start of paying. */
@RunWith(RobolectricTestRunner.class)
public class PlaceInfoTest {

    @Before
    public void setUp() {
        // Reset before each test, because a check-in made here would otherwise leave a place
        // checked in for the next test.
        TestSupport.resetStore();
    }

    /** The place screen as PlaceListingFragment starts it on a tap, from user 1001's listing. */
    static PlaceInfoNetActivity_ open(String placeId, Integer... checkins) throws Exception {
        // The place and offers come from getPlaces for the same user, so the screen receives data
        // shaped as the listing would pass it.
        QWParams params = TestSupport.userParams();
        PlacesRequest request = new PlacesRequest();
        request.setUserid(params.getUserid());
        request.setPassphrase(params.getPassphrase());
        PlacesResponse places = new QWSDK().getPlaces(request);
        PlaceBean place = null;
        // If no place matches, place stays null and a wrapped null is sent; if several match, the
        // last one wins.
        for (PlaceBean bean : places.getPlaces()) {
            if (bean.getId().equals(placeId)) {
                place = bean;
            }
        }
        // Each vararg id becomes an entry of the check-in list, and a listed place opens as
        // already checked in: open("12", 12) shows check-out for place 12.
        ArrayList<Integer> checkinArray = new ArrayList<>();
        for (Integer id : checkins) {
            checkinArray.add(id);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceInfoNetActivity_.class);
        intent.putExtra("qwParams", params);
        intent.putExtra("placebean", Parcels.wrap(place));
        // offerdetailarray carries the whole response's offer list, copied into an ArrayList
        // before wrapping, not only the offers of this place.
        intent.putExtra("offerdetailarray", Parcels.wrap(new ArrayList<>(places.getOfferdetails())));
        intent.putExtra("checkinarray", Parcels.wrap(checkinArray));
        // setup runs the activity through create, start and resume, so the returned screen has
        // already shown its place.
        return Robolectric.buildActivity(PlaceInfoNetActivity_.class, intent).setup().get();
    }

    static int visibility(PlaceInfoNetActivity_ activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Polls until the view is visible, because the state changes that follow a service reply
     * arrive after the click.
     */
    private static void waitForVisible(final PlaceInfoNetActivity_ activity, final int id) {
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(id).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void showsThePlace() throws Exception {
        PlaceInfoNetActivity_ activity = open("11");
        // Place 11 is a food place with a prepaid card, offers and menu pages that is not checked
        // in, so the food banner, the 0 balance, offers, menu and check-in are shown and check-out
        // is hidden.
        assertEquals(View.VISIBLE, visibility(activity, R.id.bannerImgViewfnb));
        assertEquals(View.GONE, visibility(activity, R.id.bannerImgViewretail));
        assertEquals("Cafe Aroma", text(activity, R.id.textview_outletname));
        assertEquals("Indiranagar", text(activity, R.id.textview_outletarea));
        assertEquals("\u20B9 0", text(activity, R.id.rechargeIconTxtView));
        assertEquals(View.VISIBLE, visibility(activity, R.id.rechargeIconLayout));
        assertEquals(View.VISIBLE, visibility(activity, R.id.linearlayout_offer));
        assertEquals(View.VISIBLE, visibility(activity, R.id.linearlayout_menu));
        assertEquals(View.VISIBLE, visibility(activity, R.id.connectBtn));
        assertEquals(View.GONE, visibility(activity, R.id.buttonCheckout));
    }

    @Test
    public void sectionsFollowCategoryOffersCardsAndCheckins() throws Exception {
        // Retail place without offers, menu or prepaid card.
        PlaceInfoNetActivity_ retail = open("14");
        assertEquals(View.VISIBLE, visibility(retail, R.id.bannerImgViewretail));
        assertEquals(View.GONE, visibility(retail, R.id.bannerImgViewfnb));
        assertEquals(View.GONE, visibility(retail, R.id.linearlayout_menu));
        assertEquals(View.GONE, visibility(retail, R.id.linearlayout_offer));
        assertEquals(View.GONE, visibility(retail, R.id.rechargeIconLayout));
        // Food place with no menu pages, already checked in per the listing's check-in list.
        PlaceInfoNetActivity_ fnb = open("12", 12);
        assertEquals(View.VISIBLE, visibility(fnb, R.id.bannerImgViewfnb));
        assertEquals(View.GONE, visibility(fnb, R.id.linearlayout_menu));
        assertEquals(View.GONE, visibility(fnb, R.id.connectBtn));
        assertEquals(View.VISIBLE, visibility(fnb, R.id.buttonCheckout));
    }

    private static String checkInAtTable(final PlaceInfoNetActivity_ activity, String table) {
        activity.findViewById(R.id.connectBtn).performClick();
        // The prompt's content view is the EditText itself, so the shadow's view is cast directly.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enter Your Table Number", shadowOf(prompt).getMessage().toString());
        ((EditText) shadowOf(prompt).getView()).setText(table);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The OTP dialog is a DialogFragment tagged fragment_qwdialog; the wait needs both the
        // fragment and its dialog, because the fragment can be found before its dialog exists.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment otp = activity.getSupportFragmentManager().findFragmentByTag("fragment_qwdialog");
                return otp != null && ((DialogFragment) otp).getDialog() != null;
            }
        });
        Dialog otp = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_qwdialog")).getDialog();
        // The message is captured while the dialog is still open, so the caller can match it.
        String message = ((TextView) otp.findViewById(android.R.id.message)).getText().toString();
        // Check-in swaps the buttons, with check-out shown and check-in hidden, while the OTP
        // dialog is still up.
        waitForVisible(activity, R.id.buttonCheckout);
        assertEquals(View.GONE, visibility(activity, R.id.connectBtn));
        // OK closes the OTP dialog.
        otp.findViewById(android.R.id.button1).performClick();
        // Idling runs the pending fragment removal, after which the tag no longer resolves.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_qwdialog"));
        return message;
    }

    @Test
    public void checkInAsksTheTableShowsTheOtpAndCheckOutSwapsBack() throws Exception {
        PlaceInfoNetActivity_ activity = open("11");
        String message = checkInAtTable(activity, "7");
        // The message must be the instruction line, a newline, then "OTP: " and exactly four
        // digits; on a mismatch the message itself is the failure text.
        assertTrue(message, message.matches("Provide this OTP to your attendant\nOTP: \\d{4}"));

        // Check-out restores the check-in button once the service answers.
        activity.findViewById(R.id.buttonCheckout).performClick();
        waitForVisible(activity, R.id.connectBtn);
        assertEquals(View.GONE, visibility(activity, R.id.buttonCheckout));
        // Checking in again on the same screen shows the OTP dialog again.
        assertTrue(checkInAtTable(activity, "8").startsWith("Provide this OTP"));
    }

    @Test
    public void checkInWithoutTableOrWithAFailureLeavesTheButtonUsable() throws Exception {
        // No table payment: checked in at once, with no prompt and no OTP.
        PlaceInfoNetActivity_ direct = open("12");
        // Place 12 takes no table number: after the click the only alert allowed is a progress
        // dialog, and no OTP fragment is added.
        direct.findViewById(R.id.connectBtn).performClick();
        waitForVisible(direct, R.id.buttonCheckout);
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(latest == null || latest instanceof ProgressDialog);
        assertNull(direct.getSupportFragmentManager().findFragmentByTag("fragment_qwdialog"));

        PlaceInfoNetActivity_ table = open("11");
        View connect = table.findViewById(R.id.connectBtn);
        // An empty table number: a toast, and the button works again.
        connect.performClick();
        // Confirming with the field left empty shows a toast and leaves the button clickable.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(toast("Please Enter Your Table Number First"));
        assertTrue(connect.isClickable());
        // A blank table number is refused by the service: the button works again too.
        connect.performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(prompt).getView()).setText("  ");
        // Two spaces get past the empty-field toast, so the wait ends only when the request's
        // refusal has made the button clickable again, and check-out stays hidden.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return connect.isClickable();
            }
        });
        assertEquals(View.GONE, visibility(table, R.id.buttonCheckout));
    }

    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast is compared, by exact text; a caller that expects the same
                // message twice has to reset toasts between waits.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    @Test
    public void payOpensThePaymentFlowForThePlace() throws Exception {
        PlaceInfoNetActivity_ activity = open("11");
        ((EditText) activity.findViewById(R.id.quikpayfield)).setText("250");
        activity.findViewById(R.id.quikPayIconLayout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LibMainActivity_.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(9999, started.requestCode);
        assertEquals("payment_qwnetwork", started.intent.getStringExtra("action"));
        QWParams params = started.intent.getParcelableExtra("qwParams");
        assertEquals("250", params.getAmount());
        assertEquals("11", params.getOutletid());
        PlaceBean place = Parcels.unwrap(started.intent.getParcelableExtra("placebean"));
        assertEquals("11", place.getId());
    }

    @Test
    public void payRefusesAnAmountThatIsNotAWholePositiveNumber() throws Exception {
        PlaceInfoNetActivity_ activity = open("11");
        for (String amount : new String[]{"0", "12.5"}) {
            // Both amounts give the same toast text, so toasts are reset each round; otherwise the
            // first round's toast would satisfy the second wait at once.
            ShadowToast.reset();
            ((EditText) activity.findViewById(R.id.quikpayfield)).setText(amount);
            activity.findViewById(R.id.quikPayIconLayout).performClick();
            TestSupport.waitFor(toast("Enter Valid Amount"));
        }
        // After both refusals, nothing has been started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
