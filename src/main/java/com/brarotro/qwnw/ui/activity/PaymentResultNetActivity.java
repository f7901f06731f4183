/*
 * Shows whether a payment succeeded, with any message, payment id and retailer passed in the
 * extras, and closes with a result when Done or back is pressed. setupUI fills the texts once the
 * views exist; both exits go through sendResult.
 */
package com.brarotro.qwnw.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import com.brarotro.qwnw.core.QWConstants;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Result screen opened by PlaceInfoNetActivity and QuikIdNetActivity (request 1446) after a
 * payment returned 8003 or 8002. It never returns 8003/8002 itself, so the callers do not open
 * it again; Done and back leave "ResDesc" set, so neither caller unwinds.
 */
@EActivity(resName = "activity_pay_success_failure")
public class PaymentResultNetActivity extends BaseActivity {

    public static final String TAG = PaymentResultNetActivity.class.getName();

    @ViewById
    Toolbar toolbar_qwac;
    @ViewById
    TextView infomessage;
    @ViewById
    TextView thnkyoutext;

    @AfterViews
    void setupUI() {
        setSupportActionBar(toolbar_qwac);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>Payment Status</font>"));
        }

        String message = null;
        String paymentId = null;
        String retailerName = null;
        // Defaults to failure: without extras, or without the status flag, the failure text is
        // shown.
        boolean success = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            message = bundle.getString("message_from_howtopay");
            paymentId = bundle.getString("payment_id_from_howtopay");
            success = bundle.getBoolean("payment_status_from_howtopay", false);
            retailerName = bundle.getString("retailername_from_howtopay");
        }
        Log.d(TAG, "status " + success + " paymentid " + paymentId + " msg " + message);

        if (success) {
            thnkyoutext.setText("Thank you! Your payment was successful.");
        } else {
            thnkyoutext.setText("Sorry! Your payment has failed.");
        }

        // Each non-blank part goes on its own line: message "Paid", id "P1" and a blank retailer
        // give "Paid", a line break, then "Payment ID: P1"; when all are blank the text is empty.
        StringBuilder info = new StringBuilder();
        if (message != null && !message.trim().isEmpty()) {
            info.append(message);
        }
        if (paymentId != null && !paymentId.trim().isEmpty()) {
            if (info.length() > 0) info.append("\n");
            info.append("Payment ID: ").append(paymentId);
        }
        if (retailerName != null && !retailerName.trim().isEmpty()) {
            if (info.length() > 0) info.append("\n");
            info.append("Retailer: ").append(retailerName);
        }
        infomessage.setText(info.toString());
    }

    /**
     * Done returns RESULT_OK and back returns RESULT_CANCELED; the description extra also differs
     * between the two.
     */
    @Click(resName = "done_button")
    void doneClick() {
        sendResult(RESULT_OK, QWConstants.DONE_BUTTON_PRESSED_MSG);
    }

    @Override
    public void onBackPressed() {
        sendResult(RESULT_CANCELED, QWConstants.BACK_BUTTON_PRESSED_MSG);
    }

    private void sendResult(int resultCode, String resDesc) {
        Intent intent = new Intent();
        intent.putExtra("ResDesc", resDesc);
        setResult(resultCode, intent);
        // Avoids a second finish() when the activity is already closing.
        if (!isFinishing()) {
            finish();
        }
    }
}
