/*
 * Drives the place screen's action buttons under Robolectric and checks what each one shows or
 * starts. Every test opens a place through PlaceInfoTest.open, clicks a button, and then reads the
 * resulting dialog, toast or started intent from Robolectric's shadows. Where a flow leaves the
 * screen, the captured intent is used to build the next activity, so that screen is checked with
 * exactly the extras the place screen sent. Dialog and toast lookups read the latest-shown
 * records, so each step reads them right after its own click.
 */
package com.brarotro.qwnw;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.brarotro.qwcore.pojo.response.common.OffersBean;
import com.brarotro.qwcore.pojo.response.common.PlaceBean;
import com.brarotro.qwnw.ui.activity.FullScreenActivity_;
import com.brarotro.qwnw.ui.activity.OfferDetailsNetActivity_;
import com.brarotro.qwnw.ui.activity.PlaceInfoNetActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.brarotro.qwnw.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The place screen's actions: call, address, offers, menu, report an issue. */
@RunWith(RobolectricTestRunner.class)
public class PlaceActionsTest {

    @Before
    public void setUp() {
        // Runs before each test because these tests send reports through the service, and later
        // assertions expect the store as resetStore leaves it.
        TestSupport.resetStore();
    }

    @Test
    public void callDialsTheChosenNumberAndAddressOpensTheMap() throws Exception {
        PlaceInfoNetActivity_ activity = PlaceInfoTest.open("11");
        activity.findViewById(R.id.button_call).performClick();
        // The number chooser only appears after queued main-thread work has run, so 100 ms of fake
        // looper time is advanced before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AlertDialog numbers = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select Phone Number", shadowOf(numbers).getTitle().toString());
        assertEquals(2, shadowOf(numbers).getItems().length);
        // Index 1 is the second of the two numbers, so the dial intent must carry that number and
        // not the first.
        shadowOf(numbers).clickOnItem(1);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876500011", dial.getDataString());

        activity.findViewById(R.id.button_address).performClick();
        AlertDialog address = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(address).getView();
        assertEquals("100 Feet Road, Indiranagar, Bengaluru", text(view, R.id.textview_address));
        assertEquals("Time: 08:00 AM - 11:00 PM", text(view, R.id.textview_time));
        assertEquals(View.GONE, view.findViewById(R.id.textview_onlyhomedelivery).getVisibility());
        // The geo URI places latitude 12.9719 and longitude 77.6412 both as the point and in the
        // query, followed by the escaped outlet name and zoom 16; idling lets the click's posted
        // work start the intent.
        address.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:12.9719,77.6412?q=12.9719%2C77.6412(Cafe%20Aroma%2C%20Indiranagar)&z=16", map.getDataString());

        // A place without a latitude has no directions to give.
        ((PlaceBean) ReflectionHelpers.getField(activity, "mPlaceBean")).setLatitude(null);
        // The latitude is cleared on the activity's own bean, and the button reads that bean when
        // clicked, so the click starts nothing and only shows a toast.
        activity.findViewById(R.id.button_address).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Directions are not available for this place", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAddressOfADeliveryOnlyPlaceSaysSo() throws Exception {
        // Place 12 is delivery-only, so the notice that place 11 hides is visible here.
        PlaceInfoNetActivity_ delivery = PlaceInfoTest.open("12");
        delivery.findViewById(R.id.button_address).performClick();
        View view = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.textview_onlyhomedelivery).getVisibility());
    }

    @Test
    public void anOfferOpensItsDetailsAndBackClosesThem() throws Exception {
        PlaceInfoNetActivity_ activity = PlaceInfoTest.open("13");
        // Place 13 has two offers, and the list shows each one's long description; row 1 is the
        // offer with id 33.
        activity.findViewById(R.id.button_offer).performClick();
        AlertDialog offers = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, offers.getListView().getAdapter().getCount());
        assertEquals("15% off on bills of 1000.00 or more.", offers.getListView().getAdapter().getItem(1));
        shadowOf(offers).clickOnItem(1);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(OfferDetailsNetActivity_.class.getName(), started.intent.getComponent().getClassName());
        OffersBean offer = Parcels.unwrap(started.intent.getParcelableExtra("offerbean"));
        assertEquals("33", offer.getId());

        // The details screen is built only from the captured intent, so its short and long texts
        // must come from the parcelled offer.
        Activity details = Robolectric.buildActivity(OfferDetailsNetActivity_.class, started.intent).setup().get();
        assertEquals("15% off above 1000", text(details.getWindow().getDecorView(), R.id.offer_sdesc));
        assertEquals("15% off on bills of 1000.00 or more.", text(details.getWindow().getDecorView(), R.id.offer_ldesc));
        details.onBackPressed();
        assertTrue(details.isFinishing());
    }

    @Test
    public void menuPagesTheMenuImages() throws Exception {
        PlaceInfoNetActivity_ activity = PlaceInfoTest.open("11");
        activity.findViewById(R.id.button_menu).performClick();
        // Menu passes only the place id and the page count, 3 for place 11.
        Intent menu = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenActivity_.class.getName(), menu.getComponent().getClassName());
        assertEquals("11", menu.getStringExtra("placeId"));
        assertEquals(3, menu.getIntExtra("menuCount", 0));

        Activity pages = Robolectric.buildActivity(FullScreenActivity_.class, menu).setup().get();
        ViewPager pager = pages.findViewById(R.id.pager);
        // The adapter holds one page per menu image; a child count above zero shows that at least
        // one page was actually created.
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(pager.getChildCount() > 0);
    }

    /**
     * The form must close as soon as it is sent, before any reply arrives, so the outcome shows up
     * later as a popup or a toast.
     */
    private static void reportIssue(PlaceInfoNetActivity_ activity, String message) {
        activity.findViewById(R.id.report_issue).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.messageEditText)).setText(message);
        form.findViewById(R.id.sendbutton).performClick();
        assertFalse(form.isShowing());
    }

    /** The shown dialog holding the confirmation popup; earlier screens' progress dialogs may come later. */
    private static Dialog popup() {
        // Checks dialogs in the order they were shown and returns the first one still showing with
        // a visible popup panel; it returns null until then, which is what the test's wait polls
        // for.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.popupRelativeLayout) != null
                    && dialog.findViewById(R.id.popupRelativeLayout).getVisibility() == View.VISIBLE) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void aReportedIssueIsConfirmedInAPopup() throws Exception {
        PlaceInfoNetActivity_ activity = PlaceInfoTest.open("11");
        reportIssue(activity, "The card machine is down");
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return popup() != null;
            }
        });
        Dialog popup = popup();
        // The confirmation shows the popup panel with the message panel hidden, and OK must
        // dismiss the dialog.
        assertEquals(View.GONE, popup.findViewById(R.id.messageRelativeLayout).getVisibility());
        popup.findViewById(R.id.okbutton).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void aRefusedReportIsToasted() throws Exception {
        PlaceInfoNetActivity_ activity = PlaceInfoTest.open("11");
        // A message of only spaces still closes the form; the refusal arrives afterwards as a
        // toast, matched by exact text.
        reportIssue(activity, "   ");
        TestSupport.waitFor(PlaceInfoTest.toast("Please describe the issue."));
    }
}
