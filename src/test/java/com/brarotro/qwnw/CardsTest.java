/*
 * Robolectric tests of CardViewActivity_ as LibMainActivity_ opens it, covering saved cards,
 * deletion, recharge and which list group a load expands. setUp resets the shared store before
 * each test, and the tests then drive the UI with helpers from PayFlowTest and TestSupport. Where
 * the screen changes later, they wait for a condition rather than asserting at once. After
 * relay(from, to), the result code and ResDesc are checked on the second activity.
 */
package com.brarotro.qwnw;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.brarotro.qwnw.model.QWParams;
import com.brarotro.qwnw.ui.activity.CardViewActivity_;
import com.brarotro.qwnw.ui.activity.LibMainActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import static com.brarotro.qwnw.PayFlowTest.cardsLoaded;
import static com.brarotro.qwnw.PayFlowTest.gateway;
import static com.brarotro.qwnw.PayFlowTest.list;
import static com.brarotro.qwnw.PayFlowTest.next;
import static com.brarotro.qwnw.PayFlowTest.row;
import static com.brarotro.qwnw.PayFlowTest.start;
import static com.brarotro.qwnw.PayFlowTest.tapGroup;
import static com.brarotro.qwnw.TestSupport.relay;
import static com.brarotro.qwnw.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saved cards, recharging a prepaid card, and the groups a card load opens. */
@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    @Before
    public void setUp() {
        // Deleting and recharging change the stored data, so every test starts from the same
        // state.
        TestSupport.resetStore();
    }

    @Test
    public void savedCardsShowPrepaidBalanceAndDeleteAPaymentCardOnlyWhenConfirmed() {
        Activity cards = cardsLoaded(showCards(TestSupport.userParams()));
        // Group 0 holds prepaid cards and is expanded on load; group 1 holds payment cards.
        assertTrue(list(cards).isGroupExpanded(0));
        View prepaid = row(cards, 0, 0);
        assertEquals("Cafe Aroma Card", text(prepaid, R.id.prepaidcard_num_qwuilib));
        assertEquals("Balance ₹ 200.00", text(prepaid, R.id.prepaid_balance_qwuilib));
        assertEquals("Recharge", text(prepaid, R.id.button_pay_qwuilib));

        tapGroup(cards, 1);
        // Opening group 1 collapses group 0, so only one group is open at a time.
        assertFalse(list(cards).isGroupExpanded(0));
        assertEquals("xxxx 1111", text(row(cards, 1, 0), R.id.card_num_qwuilib));
        row(cards, 1, 1).findViewById(R.id.delete_card_qwuilib).performClick();
        // The negative button leaves the card in place, so the same row is tapped again and this
        // time confirmed.
        confirm(cards, "Are you sure you want to delete this card ?", DialogInterface.BUTTON_NEGATIVE);
        row(cards, 1, 1).findViewById(R.id.delete_card_qwuilib).performClick();
        confirm(cards, "Are you sure you want to delete this card ?", DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> "Card ending 4444 deleted.".equals(ShadowToast.getTextOfLatestToast()));
        // Reloaded, with the payment cards opened once.
        TestSupport.waitFor(() -> list(cards).getExpandableListAdapter().getChildrenCount(1) == 1);
        assertTrue(list(cards).isGroupExpanded(1));
        assertEquals("xxxx 1111", text(row(cards, 1, 0), R.id.card_num_qwuilib));
    }

    @Test
    public void noCardsAtAllEndsWith8004UpToTheCaller() {
        // User 1003 has no cards, so CardViewActivity_ finishes on its own after showing a toast.
        Intent intent = new Intent().putExtra("qwParams", params("1003", "9988776655")).putExtra("action", "show_cards");
        Activity lib = Robolectric.buildActivity(LibMainActivity_.class, intent).setup().get();
        Activity cards = start(next(lib, CardViewActivity_.class, 102));
        TestSupport.waitFor(cards::isFinishing);
        assertEquals("No saved card found.", ShadowToast.getTextOfLatestToast());
        relay(cards, lib);
        // Code 8004 reaches LibMainActivity_, with the toast's text in ResDesc.
        assertEquals(8004, shadowOf(lib).getResultCode());
        assertEquals("No saved card found.", shadowOf(lib).getResultIntent().getStringExtra("ResDesc"));
    }

    @Test
    public void rechargeByCardComesBackToTheSavedCardsReloadedWithTheNewBalance() {
        Activity cards = cardsLoaded(showCards(TestSupport.userParams()));
        View prepaid = row(cards, 0, 0);
        EditText amount = prepaid.findViewById(R.id.ccv_amount_appcompateditext_qwuilib);
        // An amount of 0 is rejected with a toast and no activity is started. The amount of 100
        // entered next is accepted.
        amount.setText("0");
        prepaid.findViewById(R.id.button_pay_qwuilib).performClick();
        assertEquals("Please check the amount passed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cards).getNextStartedActivityForResult());
        amount.setText("100");
        prepaid.findViewById(R.id.button_pay_qwuilib).performClick();
        // The recharge opens a second CardViewActivity_ for request 9002, carrying the prepaid
        // card's ids as extras.
        IntentForResult started = next(cards, CardViewActivity_.class, 9002);
        assertEquals("recharge", started.intent.getStringExtra("action"));
        assertEquals("PP7001", started.intent.getStringExtra("prepaidid"));
        assertEquals("41", started.intent.getStringExtra("metacardid"));

        Activity recharge = cardsLoaded(start(started));
        // Group 0 is tapped here to open the saved card row used to pay for the recharge.
        tapGroup(recharge, 0);
        View card = row(recharge, 0, 0);
        ((EditText) card.findViewById(R.id.ccv_amount_appcompateditext_qwuilib)).setText("123");
        card.findViewById(R.id.button_pay_qwuilib).performClick();
        // The card payment goes to the web gateway, which finishes with 8007 and "Recharge
        // success".
        Activity web = gateway(recharge);
        assertEquals(8007, shadowOf(web).getResultCode());
        assertEquals("Recharge success", shadowOf(web).getResultIntent().getStringExtra("ResDesc"));
        // Relaying 8007 finishes the recharge screen with the same code. Relaying it again leaves
        // the saved cards screen open and shows a toast.
        relay(web, recharge);
        assertTrue(recharge.isFinishing());
        assertEquals(8007, shadowOf(recharge).getResultCode());

        relay(recharge, cards);
        assertFalse(cards.isFinishing());
        assertEquals("Recharge success", ShadowToast.getTextOfLatestToast());
        // The expected 300.00 is the 200.00 balance plus the 100 typed on the prepaid row. The 123
        // typed in the recharge screen does not appear in it.
        TestSupport.waitFor(() -> "Balance ₹ 300.00".equals(text(row(cards, 0, 0), R.id.prepaid_balance_qwuilib)));
    }

    @Test
    public void aCardLoadOpensTheNewCardFormOrTheSavedCardGroupByTheCounts() {
        // No cards: a payment opens the new card form.
        Activity cards = Robolectric.buildActivity(CardViewActivity_.class, new Intent().putExtra("action", "payment")
                .putExtra("amount", "10").putExtra("qwParams", params("1003", "9988776655"))).setup().get();
        // With no cards, a payment expands group 1 (the new card form) and the activity stays
        // open.
        TestSupport.waitFor(() -> list(cards).isGroupExpanded(1));
        assertFalse(cards.isFinishing());

        // Prepaid cards only: a payment and the saved cards both open group 0.
        QWParams prepaidOnly = params("1002", "9123456780");
        // With only prepaid cards, both actions expand group 0 and leave group 1 collapsed. The
        // action string is the assertion message.
        for (String action : new String[]{"payment", "show_cards"}) {
            Activity other = Robolectric.buildActivity(CardViewActivity_.class, new Intent()
                    .putExtra("action", action).putExtra("amount", "10").putExtra("qwParams", prepaidOnly)).setup().get();
            TestSupport.waitFor(() -> list(other).isGroupExpanded(0));
            assertFalse(action, list(other).isGroupExpanded(1));
        }
    }

    /** CardViewActivity as LibMainActivity starts it for "show_cards" (102). */
    static Activity showCards(QWParams params) {
        Intent intent = new Intent().putExtra("qwParams", params).putExtra("action", "show_cards");
        Activity lib = Robolectric.buildActivity(LibMainActivity_.class, intent).setup().get();
        // Returns the started CardViewActivity_, not the LibMainActivity_ that opened it.
        return start(next(lib, CardViewActivity_.class, 102));
    }

    static QWParams params(String userid, String mobile) {
        QWParams params = new QWParams();
        params.setUserid(userid);
        // The passphrase is derived from the user id, so each test user gets its own.
        params.setPassphrase("pass-" + userid);
        params.setMobile(mobile);
        params.setEnv("test");
        return params;
    }

    /** Presses a button of the confirmation QWAlertDialogFragment shows. */
    static void confirm(Activity activity, String message, int button) {
        // A one-element array carries the dialog out of the lambda, because captured locals must
        // be effectively final.
        Dialog[] shown = new Dialog[1];
        TestSupport.waitFor(() -> {
            // The dialog is looked up by the fragment tag fragment_qwdialog on every poll until it
            // is showing.
            DialogFragment fragment = (DialogFragment) ((AppCompatActivity) activity).getSupportFragmentManager()
                    .findFragmentByTag("fragment_qwdialog");
            shown[0] = fragment != null ? fragment.getDialog() : null;
            return shown[0] != null && shown[0].isShowing();
        });
        Dialog dialog = shown[0];
        assertEquals(message, ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(button).performClick();
        // Waiting for dismissal stops the next step from acting while the dialog is still up.
        TestSupport.waitFor(() -> !dialog.isShowing());
    }
}
