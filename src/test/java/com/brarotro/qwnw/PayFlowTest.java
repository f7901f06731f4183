/*
 * Runs the payment screens end to end under Robolectric by building each next screen from the
 * intent its predecessor started for a result, then handing results back with TestSupport.relay.
 * payAtPlace returns a three-screen chain: the place screen, LibMainActivity_ and
 * HowToPayActivity_. paymentOptions and options open CardViewActivity_, whose expandable list
 * holds saved cards in group 0, the new-card form in group 1 and net banking in group 2. gateway
 * plays the page a payment reply carries and follows its return link, which finishes the web
 * screen with a result code: 8003 on success, 8002 on failure. resultScreen relays that code up
 * the chain until the place screen opens the result screen.
 */
package com.brarotro.qwnw;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarotro.qwcore.QWSDK;
import com.brarotro.qwcore.pojo.request.payment.BillRequest;
import com.brarotro.qwcore.pojo.response.payment.BillResponse;
import com.brarotro.qwcore.store.QWStore;
import com.brarotro.qwnw.model.QWParams;
import com.brarotro.qwnw.ui.activity.CardViewActivity_;
import com.brarotro.qwnw.ui.activity.HowToPayActivity_;
import com.brarotro.qwnw.ui.activity.LibMainActivity_;
import com.brarotro.qwnw.ui.activity.PaymentResultNetActivity_;
import com.brarotro.qwnw.ui.activity.PlaceInfoNetActivity_;
import com.brarotro.qwnw.ui.activity.WebViewPaymentActivity_;
import com.brarotro.qwnw.ui.adapter.ExpendableCardAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.brarotro.qwnw.TestSupport.relay;
import static com.brarotro.qwnw.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying at a place, the payment details, card and net banking, the gateway, the result. */
@RunWith(RobolectricTestRunner.class)
public class PayFlowTest {

    @Before
    public void setUp() {
        // Payments change stored balances, as the spent credits in the quik payment test show, so
        // every test starts from a reset store.
        TestSupport.resetStore();
    }

    @Test
    public void payAtPlaceCoveredByTheWalletEndsOnThePaidResultScreen() {
        // The chain holds the place screen, LibMainActivity_ and HowToPayActivity_, in that order.
        Activity[] chain = payAtPlace("100");
        Activity howToPay = chain[2];
        // 100 at Cafe Aroma: 10% off, the rest from the Cafe Aroma card.
        assertTrue(texts(howToPay.findViewById(R.id.howtopayLayout_qwuilib)).contains("10% off|₹ 10.00|Cafe Aroma Card|₹ 90.00"));
        assertEquals("Retailer: Cafe Aroma", text(howToPay, R.id.retailer_name));
        // The discount and the prepaid card cover the whole amount, leaving 0.00; the screen puts
        // two spaces after the rupee sign.
        assertEquals("₹  0.00", text(howToPay, R.id.youPayAmtTxtView_qwuilib));
        // With nothing left to pay, Pay completes the payment at once instead of opening payment
        // options, finishing with 8003 and a payment id.
        howToPay.findViewById(R.id.makePayment_qwuilib).performClick();
        TestSupport.waitFor(howToPay::isFinishing);
        assertEquals(8003, shadowOf(howToPay).getResultCode());
        String paymentid = shadowOf(howToPay).getResultIntent().getStringExtra("paymentid");
        assertNotNull(paymentid);

        // howToPay is chain[2] itself, so resultScreen skips the first relay.
        Activity result = resultScreen(chain, howToPay);
        assertEquals("Thank you! Your payment was successful.", text(result, R.id.thnkyoutext));
        assertEquals("Payment completed successfully.\nPayment ID: " + paymentid + "\nRetailer: Cafe Aroma",
                text(result, R.id.infomessage));
        result.findViewById(R.id.done_button).performClick();
        assertTrue(result.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
        assertEquals("DONE button pressed", shadowOf(result).getResultIntent().getStringExtra("ResDesc"));
    }

    @Test
    public void payAtPlaceNotCoveredGoesBySavedCardThroughTheGatewayToTheResultScreen() {
        Activity[] chain = payAtPlace("1000");
        // 1000 - 10% off - 200.00 prepaid - 50.00 credits.
        assertEquals("₹  650.00", text(chain[2], R.id.youPayAmtTxtView_qwuilib));
        // The same 650.00, without the rupee sign, must reach the card screen as its amount extra.
        Activity cards = paymentOptions(chain[2], "payment", "650.00");
        tapGroup(cards, 0);
        // The group has to be expanded by tapGroup first, or no row exists for its first saved
        // card.
        View card = row(cards, 0, 0);
        assertEquals("XXXX 1111", text(card, R.id.card_num_qwuilib));
        View pay = card.findViewById(R.id.button_pay_qwuilib);
        ((EditText) card.findViewById(R.id.ccv_amount_appcompateditext_qwuilib)).setText("12");
        // Pay stays disabled until the CVV has three digits: "12" keeps it off, "123" turns it on.
        assertFalse(pay.isEnabled());
        ((EditText) card.findViewById(R.id.ccv_amount_appcompateditext_qwuilib)).setText("123");
        assertTrue(pay.isEnabled());
        pay.performClick();

        // gateway also checks that the web view loaded exactly the page from the reply.
        Activity web = gateway(cards);
        assertEquals(8003, shadowOf(web).getResultCode());
        Intent data = shadowOf(web).getResultIntent();
        assertEquals("Payment completed successfully", data.getStringExtra("ResDesc"));
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(data.getBooleanExtra("return-control_to_app", true));
        // The card screen takes the web result and finishes with the same code.
        relay(web, cards);
        assertTrue(cards.isFinishing());
        assertEquals(8003, shadowOf(cards).getResultCode());

        // cards is not chain[2], so resultScreen first relays its result into HowToPayActivity.
        Activity result = resultScreen(chain, cards);
        assertEquals("Thank you! Your payment was successful.", text(result, R.id.thnkyoutext));
        assertTrue(text(result, R.id.infomessage).contains("Payment ID: " + data.getStringExtra("paymentid")));
    }

    @Test
    public void declinedSavedCardEndsOnTheFailedResultScreen() {
        Activity[] chain = payAtPlace("1000");
        Activity cards = paymentOptions(chain[2], "payment", "650.00");
        tapGroup(cards, 0);
        // The second saved card, whose payment the gateway page turns into a decline with 8002.
        View card = row(cards, 0, 1);
        ((EditText) card.findViewById(R.id.ccv_amount_appcompateditext_qwuilib)).setText("321");
        card.findViewById(R.id.button_pay_qwuilib).performClick();
        Activity web = gateway(cards);
        assertEquals(8002, shadowOf(web).getResultCode());
        relay(web, cards);

        Activity result = resultScreen(chain, cards);
        assertEquals("Sorry! Your payment has failed.", text(result, R.id.thnkyoutext));
        // startsWith because the failure message is followed by more lines, as the success message
        // is.
        assertTrue(text(result, R.id.infomessage).startsWith("Card declined: the card has expired."));
    }

    @Test
    public void paymentDetailsThroughInitShowDeductionsPayeeAndEndOnLookupFailureOrBack() {
        // Enters through QWSDKLibInit.init instead of the place screen, so the chain is host,
        // LibMainActivity_ (9999), HowToPayActivity_ (9001).
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        QWParams params = TestSupport.userParams();
        params.setAmount("1000");
        params.setOutletid("13");
        QWSDKLibInit.init(host, params, "payment");
        Activity howToPay = start(next(start(next(host, LibMainActivity_.class, 9999)), HowToPayActivity_.class, 9001));
        // Pay becomes clickable only after the payment details load, so waiting on it keeps the
        // asserts from reading an empty layout.
        TestSupport.waitFor(() -> howToPay.findViewById(R.id.makePayment_qwuilib).isClickable());
        // Style Mart: the best offer is 15% above 1000; no prepaid card of its retailer.
        assertEquals("15% off above 1000|₹ 150.00|QWCredits|₹ 50.00", texts(howToPay.findViewById(R.id.howtopayLayout_qwuilib)));
        assertEquals("Retailer: Style Mart", text(howToPay, R.id.retailer_name));
        assertEquals("Outlet: MG Road", text(howToPay, R.id.outlet_name));
        // 1000 - 150 off - 50 credits leaves 800.00.
        assertEquals("₹  800.00", text(howToPay, R.id.youPayAmtTxtView_qwuilib));
        // Only checks that Pay starts the options with 800.00; the card screen is built but not
        // used.
        paymentOptions(howToPay, "payment", "800.00");
        howToPay.onBackPressed();
        // Back finishes HowToPay with result code 0 and a cancel description.
        assertEquals(0, shadowOf(howToPay).getResultCode());
        assertEquals("Request cancelled. Back button pressed", shadowOf(howToPay).getResultIntent().getStringExtra("ResDesc"));

        // No place exists for outlet 99, so the screen built below finishes on its own with 8002
        // and no tap.
        params.setOutletid("99");
        Intent intent = new Intent().putExtra("qwParams", params).putExtra("action", "payment");
        Activity unknown = Robolectric.buildActivity(HowToPayActivity_.class, intent).setup().get();
        TestSupport.waitFor(unknown::isFinishing);
        assertEquals(8002, shadowOf(unknown).getResultCode());
        assertEquals("Payment failed. Place not found.", shadowOf(unknown).getResultIntent().getStringExtra("ResDesc"));
    }

    @Test
    public void newCardIsGroupedByDashesValidatedAndPaidThroughTheGateway() {
        // The card screen is built directly with an amount extra, skipping the place and HowToPay
        // screens.
        Activity cards = options("payment", TestSupport.userParams(), "amount", "75.00");
        tapGroup(cards, 1);
        View form = row(cards, 1, 0);
        EditText number = form.findViewById(R.id.card_number_qwuilib);
        // Typed one character at a time, so the formatting runs after each key as it would on a
        // keyboard.
        type(number, "5555555555554444");
        // A dash goes after every four digits: 16 digits become four groups of four.
        assertEquals("5555-5555-5555-4444", number.getText().toString());
        // The logo follows the number typed and is compared by the resource id its drawable was
        // made from.
        assertEquals(R.drawable.mastercard, logo(form));
        // Deleting back to a trailing dash drops the dash too.
        number.getText().delete(5, number.length());
        // delete(5, length) leaves "5555-", and the dangling dash goes with it.
        assertEquals("5555", number.getText().toString());
        number.setText("");
        // A 15-digit number must switch the logo to another brand.
        type(number, "378282246310005");
        assertEquals(R.drawable.americanexpress, logo(form));
        number.setText("");
        type(number, "4012888888881881");
        assertEquals(R.drawable.visa, logo(form));

        ((EditText) form.findViewById(R.id.name_on_card_qwuilib)).setText("Asha Rao");
        ((EditText) form.findViewById(R.id.cvv2_qwuilib)).setText("123");
        form.findViewById(R.id.button_pay_newCard_qwuilib).performClick();
        // With no expiry picked, Pay is refused with a toast and no gateway screen starts.
        assertEquals("Please pass correct details", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cards).getNextStartedActivityForResult());
        // Picker indexes are zero-based: month index 11 shows "12".
        pick(form, R.id.month_qwuilib, 11);
        pick(form, R.id.year_qwuilib, 5);
        assertEquals("12", text(form, R.id.month_qwuilib));
        assertEquals("2031", text(form, R.id.year_qwuilib));
        form.findViewById(R.id.button_pay_newCard_qwuilib).performClick();
        Activity web = gateway(cards);
        assertEquals(8003, shadowOf(web).getResultCode());
    }

    @Test
    public void netBankingSendsTheCodeOfTheShortcutOrTheListedBank() {
        Activity cards = options("payment", TestSupport.userParams(), "amount", "60.00");
        tapGroup(cards, 2);
        View form = row(cards, 2, 0);
        // With no bank chosen, tapping pay starts nothing.
        form.findViewById(R.id.netbanking_qwuilib).performClick();
        assertNull(shadowOf(cards).getNextStartedActivityForResult());
        int[] shortcuts = {R.id.bankAxis_qwuilib, R.id.bankHdfc_qwuilib, R.id.bankIcici_qwuilib, R.id.bankKotak_qwuilib};
        // Each shortcut fills the selected-bank text, and that name must appear in the page of the
        // reply the next pay starts; the page is read from the intent, not played.
        for (int shortcut : shortcuts) {
            form.findViewById(shortcut).performClick();
            String bank = text(form, R.id.selectedBankTxtView_qwuilib);
            form.findViewById(R.id.netbanking_qwuilib).performClick();
            // next takes the started intent off the shadow, so each loop pass sees only the start
            // its own click made.
            assertTrue(bank, html(next(cards, WebViewPaymentActivity_.class, 9001).intent).contains("through " + bank + " successful"));
        }
        // Chooses index 18 of the full bank list dialog; the field then shows the picked name.
        pick(form, R.id.selectedBankTxtView_qwuilib, 18);
        assertEquals("State Bank of India", text(form, R.id.selectedBankTxtView_qwuilib));
        form.findViewById(R.id.netbanking_qwuilib).performClick();
        assertTrue(html(next(cards, WebViewPaymentActivity_.class, 9001).intent).contains("through State Bank of India"));

        // The reply for this bank fails with 8002 and asks for another bank.
        form.findViewById(R.id.bankYes_qwuilib).performClick();
        form.findViewById(R.id.netbanking_qwuilib).performClick();
        Activity web = gateway(cards);
        assertEquals(8002, shadowOf(web).getResultCode());
        assertEquals("Yes Bank is not available right now. Please try another bank.",
                shadowOf(web).getResultIntent().getStringExtra("ResDesc"));
    }

    @Test
    public void quikPaymentChargesTheBillOfItsPaymentId() throws Exception {
        QWParams params = TestSupport.userParams();
        BillRequest request = new BillRequest();
        request.setUserid(params.getUserid());
        request.setPassphrase(params.getPassphrase());
        request.setTerminalkey("TK-AROMA-01");
        // The bill is asked of QWSDK directly by terminal key; its fields become the extras below.
        BillResponse bill = new QWSDK().requestBill(request);
        // The extras QuikIdNetActivity.showPaymentOptions gives.
        Intent intent = new Intent().putExtra("qwParams", params).putExtra("action", "quikpayment")
                .putExtra("paymentid", bill.getPayment().getId()).putExtra("FindMOdeOFPaymentResponse", bill.getHowtopay())
                .putExtra("fullfilled", bill.getFulfilled()).putExtra("rba", bill.getPayment().getOriginalamount())
                .putExtra("tpa", bill.getTopay()).putExtra("payee", bill.getPayee()).putExtra("source_netwoek", true);
        Activity howToPay = Robolectric.buildActivity(HowToPayActivity_.class, intent).setup().get();
        // 450 - 45 off - 200 prepaid - 50 credits.
        assertEquals("₹  155.00", text(howToPay, R.id.youPayAmtTxtView_qwuilib));
        // The 155.00 left to pay is the amount the options screen must receive.
        Activity cards = paymentOptions(howToPay, "quikpayment", "155.00");
        tapGroup(cards, 0);
        View card = row(cards, 0, 0);
        ((EditText) card.findViewById(R.id.ccv_amount_appcompateditext_qwuilib)).setText("123");
        card.findViewById(R.id.button_pay_qwuilib).performClick();
        Intent web = next(cards, WebViewPaymentActivity_.class, 9001).intent;
        // The page is read from the reply without being played; it names the bill's payment id and
        // the amount 155.00.
        assertTrue(html(web).contains("Payment id " + bill.getPayment().getId() + ", amount 155.00"));

        // The seeded pending payment 900001 (300.00 at MG Road) by a new card: 300 - 5% off (the credits are spent).
        Activity other = options("quikpayment", params, "paymentid", "900001");
        tapGroup(other, 1);
        View form = row(other, 1, 0);
        type((EditText) form.findViewById(R.id.card_number_qwuilib), "4111111111111111");
        ((EditText) form.findViewById(R.id.name_on_card_qwuilib)).setText("Asha Rao");
        ((EditText) form.findViewById(R.id.cvv2_qwuilib)).setText("123");
        pick(form, R.id.month_qwuilib, 0);
        pick(form, R.id.year_qwuilib, 9);
        form.findViewById(R.id.button_pay_newCard_qwuilib).performClick();
        // 300 less 5% (15.00) leaves 285.00.
        assertTrue(html(next(other, WebViewPaymentActivity_.class, 9001).intent).contains("Payment id 900001, amount 285.00"));
    }

    @Test
    public void resultsPassUpOrKeepTheScreenOpenForAnotherOption() {
        Activity[] chain = payAtPlace("1000");
        Activity howToPay = chain[2];
        Activity cards = paymentOptions(howToPay, "payment", "650.00");
        tapGroup(cards, 2);
        View form = row(cards, 2, 0);
        form.findViewById(R.id.bankHdfc_qwuilib).performClick();
        form.findViewById(R.id.netbanking_qwuilib).performClick();
        // Kept because its intent is reused below to build a blank gateway screen and to fake a
        // result.
        IntentForResult started = next(cards, WebViewPaymentActivity_.class, 9001);
        Activity web = start(started);
        // Back on the gateway returns a result that leaves the card screen open for another
        // option; back on the card screen likewise leaves HowToPay open.
        web.onBackPressed();
        relay(web, cards);
        assertFalse(cards.isFinishing());
        cards.onBackPressed();
        relay(cards, howToPay);
        assertFalse(howToPay.isFinishing());

        // A gateway reply without a page fails the payment at once.
        Intent empty = new Intent(started.intent).putExtra("newpaymentCardResponse",
                Parcels.wrap(new com.brarotro.qwcore.pojo.response.payment.PaymentUsingNetBankingResponse()));
        // A reply with no page makes the screen finish with 8002 during setup.
        Activity blank = Robolectric.buildActivity(WebViewPaymentActivity_.class, empty).setup().get();
        assertEquals(8002, shadowOf(blank).getResultCode());
        // Delivers that failure to the card screen directly, which passes it up by finishing with
        // 8002.
        shadowOf(cards).receiveResult(started.intent, 8002, null);
        assertTrue(cards.isFinishing());
        assertEquals(8002, shadowOf(cards).getResultCode());
    }

    /** Place 11's screen, the amount typed and Pay: LibMainActivity (9999), then HowToPayActivity (9001) loaded. */
    static Activity[] payAtPlace(String amount) {
        // Place "11" is fetched from QWStore and wrapped with Parceler, the form the place screen
        // reads its placebean extra in.
        Intent intent = new Intent().putExtra("qwParams", TestSupport.userParams())
                .putExtra("placebean", Parcels.wrap(QWStore.getPlace("11").getPlace()));
        Activity place = Robolectric.buildActivity(PlaceInfoNetActivity_.class, intent).setup().get();
        ((EditText) place.findViewById(R.id.quikpayfield)).setText("0");
        place.findViewById(R.id.quikPayIconLayout).performClick();
        TestSupport.waitFor(() -> "Enter Valid Amount".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(place).getNextStartedActivityForResult());
        ((EditText) place.findViewById(R.id.quikpayfield)).setText(amount);
        place.findViewById(R.id.quikPayIconLayout).performClick();
        IntentForResult lib = next(place, LibMainActivity_.class, 9999);
        assertEquals("payment_qwnetwork", lib.intent.getStringExtra("action"));
        Activity libMain = start(lib);
        Activity howToPay = start(next(libMain, HowToPayActivity_.class, 9001));
        // Waits for the payment details to load, as the Pay button is clickable only then.
        TestSupport.waitFor(() -> howToPay.findViewById(R.id.makePayment_qwuilib).isClickable());
        assertEquals("Outlet: Indiranagar", text(howToPay, R.id.outlet_name));
        // resultScreen relies on this order.
        return new Activity[]{place, libMain, howToPay};
    }

    /** Hands the result of the finished screen up the chain to the place, which opens the result screen (1446). */
    static Activity resultScreen(Activity[] chain, Activity from) {
        // The finished screen is either HowToPay itself (chain[2]) or a screen it started; only
        // the latter needs the extra hop.
        if (from != chain[2]) {
            relay(from, chain[2]);
        }
        relay(chain[2], chain[1]);
        relay(chain[1], chain[0]);
        // The place screen opens the result screen with request code 1446 once the result reaches
        // it.
        return start(next(chain[0], PaymentResultNetActivity_.class, 1446));
    }

    /** Pay on HowToPayActivity opens the payment options (9001) for the action and amount; they are started. */
    static Activity paymentOptions(Activity howToPay, String action, String amount) {
        howToPay.findViewById(R.id.makePayment_qwuilib).performClick();
        IntentForResult started = next(howToPay, CardViewActivity_.class, 9001);
        assertEquals(action, started.intent.getStringExtra("action"));
        assertEquals(amount, started.intent.getStringExtra("amount"));
        return cardsLoaded(start(started));
    }

    /** CardViewActivity started as HowToPayActivity starts it, with one more extra. */
    static Activity options(String action, QWParams params, String key, String value) {
        Intent intent = new Intent().putExtra("action", action).putExtra("qwParams", params)
                .putExtra("show_netbanking", true).putExtra(key, value);
        return cardsLoaded(Robolectric.buildActivity(CardViewActivity_.class, intent).setup().get());
    }

    static Activity cardsLoaded(Activity cards) {
        // Waits until the adapter counts at least one payment card, so the groups exist before
        // rows are looked up.
        TestSupport.waitFor(() -> ((ExpendableCardAdapter) list(cards).getExpandableListAdapter()).getPaymentCardCount() > 0);
        return cards;
    }

    /** Opens the gateway screen the card screen started and follows the page to its return address. */
    static Activity gateway(Activity cards) {
        IntentForResult started = next(cards, WebViewPaymentActivity_.class, 9001);
        Activity web = start(started);
        WebView view = web.findViewById(R.id.webview_payment);
        String html = html(started.intent);
        // The web view must have loaded exactly the reply's html through loadDataWithBaseURL.
        assertEquals(html, shadowOf(view).getLastLoadDataWithBaseURL().data);
        // Takes the first link that starts with the gateway return URL; [^\"]+ keeps the rest of
        // the address up to the closing quote.
        Matcher link = Pattern.compile("href=\"(" + QWSDK.GATEWAY_RETURN_URL + "[^\"]+)\"").matcher(html);
        assertTrue(link.find());
        // The client must take over the link (true) and finish the screen with its result.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1)));
        assertTrue(web.isFinishing());
        return web;
    }

    static String html(Intent gatewayIntent) {
        // getHtml is called by name, so one helper serves any reply type the extra holds, as long
        // as it has that method.
        Object reply = Parcels.unwrap(gatewayIntent.getParcelableExtra("newpaymentCardResponse"));
        return ReflectionHelpers.callInstanceMethod(reply, "getHtml");
    }

    static IntentForResult next(Activity activity, Class<?> screen, int requestCode) {
        IntentForResult[] started = new IntentForResult[1];
        // The one-element array lets the lambda keep the polled intent; each poll takes the next
        // start off the shadow.
        TestSupport.waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertEquals(screen.getName(), started[0].intent.getComponent().getClassName());
        assertEquals(requestCode, started[0].requestCode);
        return started[0];
    }

    @SuppressWarnings("unchecked")
    static Activity start(IntentForResult started) {
        // Loads the class named in the intent's component, so any screen the flow starts can be
        // built from that intent.
        Class<? extends Activity> screen = (Class<? extends Activity>) ReflectionHelpers.loadClass(PayFlowTest.class.getClassLoader(),
                started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    static ExpandableListView list(Activity cards) {
        return cards.findViewById(R.id.expandableListView_card_qwuilib);
    }

    /** The row of a child (or of the group header for child -1), after laying the list out on a tall screen. */
    static View row(Activity cards, int group, int child) {
        View decor = cards.getWindow().getDecorView();
        // A tall 720x8000 layout makes the list create views for every group and child, so
        // getChildAt below finds the row and does not return null.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 8000);
        ExpandableListView list = list(cards);
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        // The flat position minus the first visible one gives the row's index among the views the
        // list has created.
        return list.getChildAt(list.getFlatListPosition(packed) - list.getFirstVisiblePosition());
    }

    static void tapGroup(Activity cards, int group) {
        View header = row(cards, group, -1);
        ExpandableListView list = list(cards);
        // Clicking the header with its flat position and group id expands the group, which the
        // assertion checks.
        list.performItemClick(header, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        assertTrue(list.isGroupExpanded(group));
    }

    static void type(EditText field, String keys) {
        for (char key : keys.toCharArray()) {
            // append per character, so text watchers run once for each key.
            field.append(String.valueOf(key));
        }
    }

    /** Taps a picker field and chooses the item at the index in its list dialog. */
    static void pick(View form, int field, int index) {
        form.findViewById(field).performClick();
        // The latest alert dialog is the list the tap just opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
    }

    static int logo(View form) {
        return shadowOf(((ImageView) form.findViewById(R.id.cardtypelogo)).getDrawable()).getCreatedFromResId();
    }

    /** The texts of the text views under a view, in order, joined by "|". */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder all = new StringBuilder();
        // Depth first: a layout with a TextView "a" and a nested group holding "b" and "c" gives
        // "a|b|c"; views that are neither text nor groups add an empty part.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(all.length() > 0 ? "|" : "").append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
