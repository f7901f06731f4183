/*
 * Unpacks the response from the extras, loads its HTML into a JavaScript-enabled WebView, and
 * watches each navigation through GatewayWebViewClient. handleUrl recognises the return address
 * and reads status, payment id and message from its query; finishWithResult then turns them into a
 * result code and extras that depend on isRecharge. A response without HTML ends the screen at
 * once through the same method, as a failure. The back key and the toolbar arrow take a separate
 * cancel path.
 */
package com.brarotro.qwnw.ui.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brarotro.qwcore.QWSDK;
import com.brarotro.qwcore.pojo.response.common.BaseResponse;
import com.brarotro.qwcore.pojo.response.payment.GatewayResponse;
import com.brarotro.qwcore.pojo.response.payment.RechargePrepaidCardUsingNetBankingResponse;
import com.brarotro.qwcore.pojo.response.payment.RechargePrepaidCardUsingNewPaymentCardResponse;
import com.brarotro.qwcore.pojo.response.payment.RechargePrepaidCardUsingSavedPaymentCardResponse;
import com.brarotro.qwnw.core.QWConstants;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.parceler.Parcels;

/**
 * Shows the gateway page of a payment or recharge reply ("newpaymentCardResponse", from
 * CardViewActivity.callWebView). The page ends at QWSDK.GATEWAY_RETURN_URL
 * ("qwgateway://return?status=...&paymentid=...&message=..."), caught by the WebViewClient; the
 * screen then finishes with 8003/8002 (payment) or 8007/8006 (recharge) and the extras
 * CardViewActivity.onActivityResult reads: "paymentid", "ResDesc", "return-control_to_app" (as
 * passed in, false by default) and "show_cards" = false, so the CardViewActivity that started
 * this screen hands the result up (a recharge's up to the saved cards, which reload).
 */
@EActivity(resName = "activity_webview_payment")
public class WebViewPaymentActivity extends BaseActivity {

    public static final String TAG = WebViewPaymentActivity.class.getName();

    @ViewById
    Toolbar toolbar_qwac;
    @ViewById
    WebView webview_payment;

    /**
     * The unwrapped reply; null when the extras lack it.
     */
    BaseResponse mResponse;
    /**
     * Fixed in setupUI from the response type; chooses between the recharge and the payment codes
     * and messages.
     */
    boolean isRecharge;
    /**
     * Copied into every result from finishWithResult; false when the extra is absent.
     */
    boolean isReturnControlToApp;
    /**
     * Set once the return address was seen, so a second navigation to it finishes nothing twice.
     */
    boolean isGatewayReturned;

    @AfterViews
    void setupUI() {
        setSupportActionBar(toolbar_qwac);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>Payment </font>"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mResponse = Parcels.unwrap(bundle.getParcelable(QWConstants.RESPONSEBEAN));
            isReturnControlToApp = bundle.getBoolean(QWConstants.RETURN_CONTROL_TO_APP, false);
        }
        // A null response is not a recharge, since instanceof is false for null.
        isRecharge = isRechargeResponse(mResponse);

        String html = getHtml(mResponse);
        // Missing or blank HTML fails at once, with the payment id taken from the response when it
        // has one.
        if (html == null || html.trim().isEmpty()) {
            Log.e(TAG, QWConstants.NULL_RESPONSE_MSG);
            finishWithResult(false, getPaymentid(mResponse), QWConstants.NULL_RESPONSE_MSG);
            return;
        }

        webview_payment.getSettings().setJavaScriptEnabled(true);
        webview_payment.setWebViewClient(new GatewayWebViewClient());
        // A null base URL makes the page load as about:blank.
        webview_payment.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    class GatewayWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Older WebView path; both overloads reduce to the URL string and share handleUrl.
            return handleUrl(url);
        }

        /**
         * API 24 and later call this overload with a request; a request without a URL is treated
         * as a normal load.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl() != null ? request.getUrl().toString() : null);
        }
    }

    /**
     * True (the WebView must not load it) when the url is the gateway's return address.
     */
    boolean handleUrl(String url) {
        Log.d(TAG, "url " + url);
        // Matching is by prefix, so any query after the return address still matches; every other
        // URL loads normally.
        if (url == null || !url.startsWith(QWSDK.GATEWAY_RETURN_URL)) {
            return false;
        }
        // The first match already set the result; later ones are swallowed without another finish.
        if (isGatewayReturned) {
            return true;
        }
        isGatewayReturned = true;

        Uri uri = Uri.parse(url);
        String status = null;
        String paymentid = null;
        String message = null;
        // Opaque URIs do not support query parameter lookup, so only hierarchical ones are read;
        // otherwise all three values stay null.
        if (uri.isHierarchical()) {
            status = uri.getQueryParameter("status");
            paymentid = uri.getQueryParameter("paymentid");
            message = uri.getQueryParameter("message");
        }
        // A blank payment id in the URL falls back to the one in the response.
        if (paymentid == null || paymentid.trim().isEmpty()) {
            paymentid = getPaymentid(mResponse);
        }
        // Status is compared case-insensitively; a missing status gives false and so a failure.
        finishWithResult(QWConstants.SUCCESS.equalsIgnoreCase(status), paymentid, message);
        return true;
    }

    void finishWithResult(boolean success, String paymentid, String message) {
        // A recharge with success false and a blank message gives RECHARGE_FAILED_CODE,
        // RECHARGE_FAILED_MSG and a long toast; a success always uses the fixed success message
        // and ignores the URL's message.
        boolean hasMessage = message != null && !message.trim().isEmpty();
        int resultCode;
        String resDesc;
        if (isRecharge) {
            resultCode = success ? QWConstants.RECHARGE_SUCCESS_CODE : QWConstants.RECHARGE_FAILED_CODE;
            resDesc = success ? QWConstants.RECHARGE_SUCCESS_MSG : (hasMessage ? message : QWConstants.RECHARGE_FAILED_MSG);
            if (!success) {
                // The saved cards only toast a recharge success, so a failure is told here.
                Toast.makeText(this, resDesc, Toast.LENGTH_LONG).show();
            }
        } else {
            resultCode = success ? QWConstants.PAYMENT_SUCCESS_CODE : QWConstants.PAYMENT_FAILED_CODE;
            resDesc = success ? QWConstants.PAYMENT_SUCCESS_MSG : (hasMessage ? message : QWConstants.PAYMENT_FAILED_MSG);
        }
        Log.d(TAG, "result " + resultCode + " paymentid " + paymentid + " " + resDesc);

        Intent intent = new Intent();
        intent.putExtra(QWConstants.PAYMENTID, paymentid);
        intent.putExtra(QWConstants.RESPONSE_DESC, resDesc);
        intent.putExtra(QWConstants.RETURN_CONTROL_TO_APP, isReturnControlToApp);
        intent.putExtra(QWConstants.SHOW_CARDS, false);
        setResult(resultCode, intent);
        // The guard keeps finish() from being called on an activity that is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    static boolean isRechargeResponse(BaseResponse response) {
        return response instanceof RechargePrepaidCardUsingSavedPaymentCardResponse
                || response instanceof RechargePrepaidCardUsingNewPaymentCardResponse
                || response instanceof RechargePrepaidCardUsingNetBankingResponse;
    }

    /**
     * HTML comes only from a GatewayResponse; any other type, or null, gives null, and setupUI
     * then fails at once.
     */
    static String getHtml(BaseResponse response) {
        return response instanceof GatewayResponse ? ((GatewayResponse) response).getHtml() : null;
    }

    /**
     * Same rule as getHtml: null unless the response is a GatewayResponse.
     */
    static String getPaymentid(BaseResponse response) {
        return response instanceof GatewayResponse ? ((GatewayResponse) response).getPaymentid() : null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow and the back key share the cancel path below.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving the gateway page cancels with "return-control_to_app" = true: CardViewActivity then
     * stays open, so another payment option (or its own back) can be chosen. Without data it would
     * finish too, and on a recharge that would also close the saved cards above it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra(QWConstants.RESPONSE_DESC, QWConstants.BACK_BUTTON_PRESSED_MSG);
        intent.putExtra(QWConstants.RETURN_CONTROL_TO_APP, true);
        // The code is RESULT_CANCELED, not one of the codes finishWithResult sets, and it does not
        // depend on isRecharge.
        setResult(RESULT_CANCELED, intent);
        if (!isFinishing()) {
            finish();
        }
    }
}
