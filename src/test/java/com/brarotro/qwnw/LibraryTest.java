/*
 * Exercises the parts that work without a full payment flow: the NFC no-credentials screen, the
 * progress dialogs driven by the event bus and by local broadcasts, and the NFC intent readers of
 * both packages. It also covers the Validator rules, the custom dialog fragment, the expandable
 * list click listener and CommonHelper.initRequest. Each test builds its own activity or object.
 * The bus and broadcast tests step the lifecycle through ActivityController, to show how pause and
 * resume gate the dialogs.
 */
package com.brarotro.qwnw;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.brarotro.qwcore.pojo.common.AjaxEndEvent;
import com.brarotro.qwcore.pojo.common.AjaxStartEvent;
import com.brarotro.qwcore.pojo.request.user.ReportIssueRequest;
import com.brarotro.qwnw.core.SingletonBus;
import com.brarotro.qwnw.helper.CommonHelper;
import com.brarotro.qwnw.helper.Validator;
import com.brarotro.qwnw.model.QWParams;
import com.brarotro.qwnw.ui.activity.ActivityNFCNoCreds_;
import com.brarotro.qwnw.ui.activity.LoginActivity_;
import com.brarotro.qwnw.ui.fragment.BaseFragment;
import com.brarotro.qwnw.ui.fragment.QWCustomDialogFragment;
import com.brarotro.qwnw.ui.listners.ExpendableCardViewClickListener;
import com.brarotro.qwnw.ui.others.BroadcastListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The NFC screen, the progress indicators, and the library classes with no screen of their own. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * The Intent the host started is read back and built into the screen, and its done button
     * finishes it.
     */
    @Test
    public void nfcNoCredsClosesOnDone() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNFCNoCreds_.intent(host).start();
        Intent started = shadowOf(host).getNextStartedActivity();
        Activity nfc = Robolectric.buildActivity(ActivityNFCNoCreds_.class, started).setup().get();
        assertFalse(nfc.isFinishing());
        nfc.findViewById(R.id.done_button).performClick();
        assertTrue(nfc.isFinishing());
    }

    /**
     * LoginActivity_ shows its progressDialog while the mobile verification call runs and
     * dismisses it afterwards, so the dialog is among the shown dialogs but no longer showing. An
     * AjaxStartEvent posted while the activity is paused does not show the dialog at once. The
     * dialog shows on resume, and an AjaxEndEvent hides it.
     */
    @Test
    public void progressDialogAroundACallAndBusHeldWhilePaused() {
        TestSupport.resetStore();
        Intent intent = LoginActivity_.intent(Robolectric.buildActivity(Activity.class).get())
                .extra("qwParams", TestSupport.userParams()).get();
        ActivityController<LoginActivity_> controller = Robolectric.buildActivity(LoginActivity_.class, intent).setup();
        Activity login = controller.get();
        // The dialog is a private field, read by reflection so that its state can be checked
        // directly.
        ProgressDialog dialog = ReflectionHelpers.getField(login, "progressDialog");

        // A call of the core SDK is bracketed by AjaxStartEvent and AjaxEndEvent.
        ((TextView) login.findViewById(R.id.mobile_input_qwuilib)).setText("9123456780");
        login.findViewById(R.id.verify_mobile_btn_qwuilib).performClick();
        // The OTP view becoming visible marks that the verification call has ended.
        TestSupport.waitFor(() -> login.findViewById(R.id.verify_otp_qwuilib).getVisibility() == View.VISIBLE);
        assertTrue(ShadowDialog.getShownDialogs().contains(dialog));
        assertEquals("Please Wait ... ", shadowOf(dialog).getMessage());
        assertFalse(dialog.isShowing());

        // The start event posted during the pause is acted on at resume rather than dropped, as
        // the next two checks show.
        controller.pause();
        SingletonBus.INSTANCE.post(new AjaxStartEvent());
        assertFalse(dialog.isShowing());
        controller.resume();
        assertTrue(dialog.isShowing());
        SingletonBus.INSTANCE.post(new AjaxEndEvent());
        assertFalse(dialog.isShowing());
        controller.pause().stop().destroy();
    }

    /**
     * An empty BaseFragment subclass, so BaseFragment's response to the network broadcasts is
     * tested on its own. It is public and static so that the fragment manager can instantiate it.
     */
    public static class ProgressFragment extends BaseFragment {
    }

    /**
     * Both the fragment's progressDialog and a BroadcastListener holding a ProgressBar follow
     * making_network_request and network_request_completed. The dialog shows and the bar turns
     * VISIBLE on the first broadcast; the dialog is dismissed and the bar set to GONE on the
     * second. A paused fragment ignores the start broadcast.
     */
    @Test
    public void fragmentAndBroadcastListenerFollowTheNetworkBroadcasts() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        ProgressFragment fragment = new ProgressFragment();
        // commitNow attaches the fragment at once, so it is resumed with the activity before any
        // broadcast is sent.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "progress").commitNow();
        ProgressBar bar = new ProgressBar(activity);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(activity);
        BroadcastListener listener = new BroadcastListener(bar);
        lbm.registerReceiver(listener, new IntentFilter("making_network_request"));
        lbm.registerReceiver(listener, new IntentFilter("network_request_completed"));

        // sendBroadcastSync delivers to every receiver before it returns, so the checks right
        // after it see the effect.
        lbm.sendBroadcastSync(new Intent("making_network_request"));
        // The dialog is read only after the broadcast that shows it.
        Dialog dialog = ReflectionHelpers.getField(fragment, "progressDialog");
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, bar.getVisibility());
        lbm.sendBroadcastSync(new Intent("network_request_completed"));
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, bar.getVisibility());

        controller.pause();
        lbm.sendBroadcastSync(new Intent("making_network_request"));
        assertFalse(dialog.isShowing());

        // A dialog up when the fragment pauses does not outlast the resume: its end came while paused.
        controller.resume();
        lbm.sendBroadcastSync(new Intent("making_network_request"));
        // The field is read again so that the check below is on the dialog shown by this
        // broadcast.
        Dialog shown = ReflectionHelpers.getField(fragment, "progressDialog");
        controller.pause();
        lbm.sendBroadcastSync(new Intent("network_request_completed"));
        controller.resume();
        assertFalse(shown.isShowing());
        controller.pause();
    }

    /**
     * Both NFC helpers, from qwnw and qwsdkui, read an NDEF intent into a map of action, MIME type
     * and first record's payload, and they give equal maps. An intent with no NDEF messages gives
     * a map without a payload, and a null intent gives null.
     */
    @Test
    public void nfcHelpersReadTheFirstRecord() {
        // One MIME record whose bytes are the payload the helpers are expected to return as text.
        NdefMessage message = new NdefMessage(NdefRecord.createMime("text/plain", "TK-AROMA-01".getBytes()));
        Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType("text/plain")
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[]{message});
        Intent empty = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);

        Map<String, String> read = com.brarotro.qwnw.helper.NFCHelper.getInstance().handleIntent(tag);
        assertEquals(NfcAdapter.ACTION_NDEF_DISCOVERED + " text/plain TK-AROMA-01",
                read.get("nfcaction") + " " + read.get("nfctype") + " " + read.get("payload"));
        assertEquals(read, com.brarotro.qwsdkui.helper.NFCHelper.getInstance().handleIntent(tag));

        assertNull(com.brarotro.qwnw.helper.NFCHelper.getInstance().handleIntent(empty).get("payload"));
        assertNull(com.brarotro.qwsdkui.helper.NFCHelper.getInstance().handleIntent(empty).get("payload"));
        assertNull(com.brarotro.qwnw.helper.NFCHelper.getInstance().handleIntent(null));
        assertNull(com.brarotro.qwsdkui.helper.NFCHelper.getInstance().handleIntent(null));
    }

    /**
     * Validator accepts full user payment params and a valid card, then fails each rule in turn.
     * The failing cases are an empty Bundle, user params checked as partner credentials, a comma
     * as decimal separator, a mobile starting with 0, a 14-digit card number, a blank name, a
     * padded CVV and a blank year.
     */
    @Test
    public void validatorRules() {
        Validator validator = new Validator();
        QWParams params = TestSupport.userParams();
        params.setAmount("12.50");
        params.setOutletid("11");
        Bundle bundle = new Bundle();
        bundle.putParcelable("qwParams", params);
        // All four checks must hold together for a user with amount and outlet set.
        assertTrue(validator.validatePaymentParms(bundle) && validator.credsPassed(bundle) && validator.verifyAmount(bundle) && validator.verifyMobile(bundle));
        assertTrue(validator.cardValidation("A B", "378282246310005", "123", "12", "2031"));

        assertFalse(validator.validatePaymentParms(new Bundle()));
        assertFalse(validator.isPartnerCredsPassed(params));
        // Partner params pass credsPassed, while user params fail isPartnerCredsPassed on the line
        // above.
        assertTrue(validator.credsPassed(bundleOf(TestSupport.partnerParams())));
        params.setAmount("12,50");
        assertFalse(validator.verifyAmount(bundle));
        params.setMobile("0987654321");
        assertFalse(validator.verifyMobile(bundle));
        assertFalse(validator.cardValidation("A B", "37828224631000", "123", "12", "2031"));
        assertFalse(validator.cardValidation(" ", "4111111111111111", "123", "12", "2031"));
        assertFalse(validator.cardValidation("A B", "4111111111111111", " 12 ", "12", "2031"));
        assertFalse(validator.cardValidation("A B", "4111111111111111", "123", "12", " "));
    }

    /**
     * QWCustomDialogFragment shows the title argument, lets the listener fill its container, and
     * dismisses itself on the set button. Without arguments the title view is INVISIBLE. The set
     * button, the cancel button and cancelling the dialog directly each reach the listener, giving
     * set, cancel, cancel.
     */
    @Test
    public void customDialogFragmentHandsItsButtonsToTheListener() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        QWCustomDialogFragment.QWCustomDialogListener listener = new QWCustomDialogFragment.QWCustomDialogListener() {
            public void onSet() { calls.add("set"); }
            public void onCancel() { calls.add("cancel"); }
            public void setChild(LayoutInflater inflater, RelativeLayout container) {
                container.addView(new TextView(container.getContext()));
            }
        };
        Bundle args = new Bundle();
        args.putString("title", "Check in");
        Dialog dialog = show(activity, listener, args);
        assertEquals("Check in", ((TextView) dialog.findViewById(R.id.custDialogTitleTxtVw)).getText().toString());
        assertEquals(1, ((RelativeLayout) dialog.findViewById(R.id.containerLayout)).getChildCount());
        dialog.findViewById(R.id.setBtn).performClick();
        assertFalse(dialog.isShowing());

        dialog = show(activity, listener, null);
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.custDialogTitleTxtVw).getVisibility());
        dialog.findViewById(R.id.cancelBtn).performClick();
        dialog = show(activity, listener, null);
        dialog.cancel();
        // A dialog's cancel callback is delivered through the main looper, so the looper is idled
        // before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("set", "cancel", "cancel"), calls);
    }

    /**
     * ExpendableCardViewClickListener keeps at most one group expanded: expanding group 1
     * collapses group 0, and clicking the open group leaves none expanded.
     */
    @Test
    public void expandableListKeepsOneGroupOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExpandableListView list = new ExpandableListView(activity);
        List<Map<String, String>> groups = Collections.nCopies(3, Collections.singletonMap("n", "group"));
        list.setAdapter(new SimpleExpandableListAdapter(activity, groups, android.R.layout.simple_list_item_1,
                new String[]{"n"}, new int[]{android.R.id.text1}, Collections.nCopies(3, groups),
                android.R.layout.simple_list_item_1, new String[]{"n"}, new int[]{android.R.id.text1}));
        ExpendableCardViewClickListener clicks = new ExpendableCardViewClickListener(list, activity);
        list.setOnGroupClickListener(clicks);
        list.setOnGroupExpandListener(clicks);

        // The first click returns false, leaving the list to handle the click itself.
        assertFalse(clicks.onGroupClick(list, list, 0, 0));
        list.expandGroup(0);
        assertTrue(clicks.isAnyListExpanded());
        list.expandGroup(1);
        assertFalse(list.isGroupExpanded(0));
        assertTrue(list.isGroupExpanded(1));
        // A click on group 1 while it is the expanded one.
        clicks.onGroupClick(list, list, 1, 1);
        assertFalse(clicks.isAnyListExpanded());
    }

    /**
     * initRequest returns the same request it was given. It copies partner id, signature and
     * mobile from params, keeps the request's user id when the given one is blank, and leaves the
     * passphrase null when none is given. Null params still return the same request.
     */
    @Test
    public void commonHelperCopiesOnlyGivenCredentials() {
        CommonHelper helper = new CommonHelper();
        ReportIssueRequest request = new ReportIssueRequest();
        request.setUserid("kept");
        QWParams params = TestSupport.partnerParams();
        params.setUserid(" ");
        assertSame(request, helper.initRequest(params, request));
        assertEquals("kept null qwpartner01 b7c1e9f0a2d4 9876543210", request.getUserid() + " " + request.getPassphrase()
                + " " + request.getPartnerid() + " " + request.getSignature() + " " + request.getMobile());
        assertSame(request, helper.initRequest(null, request));
    }

    private static Bundle bundleOf(QWParams params) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("qwParams", params);
        return bundle;
    }

    /**
     * executePendingTransactions runs the show at once, so getDialog returns the created dialog
     * rather than null.
     */
    private static Dialog show(FragmentActivity activity, QWCustomDialogFragment.QWCustomDialogListener listener, Bundle args) {
        QWCustomDialogFragment fragment = new QWCustomDialogFragment();
        fragment.setArguments(args);
        fragment.setDialogListener(listener);
        fragment.show(activity.getSupportFragmentManager(), QWCustomDialogFragment.TAG);
        activity.getSupportFragmentManager().executePendingTransactions();
        return fragment.getDialog();
    }
}
