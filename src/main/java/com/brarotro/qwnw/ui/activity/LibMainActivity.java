/*
 * Validates the launch extras, fills in a blank environment, checks connectivity and then
 * dispatches on the action string to one child screen, whose result it passes back unchanged
 * before finishing. The received extras bundle is kept in mBundle and forwarded whole to the
 * child, so the child sees the same qwParams (with the environment adjusted) and the same action.
 * Every exit sets a result and finishes: validation, network and unknown-action failures go
 * through sendAbort, and the child's answer goes through onActivityResult.
 */
package com.brarotro.qwnw.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.brarotro.qwcore.helper.ConnectivityHelper;
import com.brarotro.qwnw.core.QWConstants;
import com.brarotro.qwnw.core.QWUIConstants;
import com.brarotro.qwnw.model.QWParams;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

/**
 * Started by QWSDKLibInit.init/initForNetwork for request 9999 with "qwParams" and "action". It
 * routes the payment actions to HowToPayActivity_ and "show_cards" to CardViewActivity_, passing
 * on the extras it received, and hands the result it gets back to the caller.
 */
@EActivity(resName = "activity_lib_main")
public class LibMainActivity extends BaseActivity {

    public static final String TAG = LibMainActivity.class.getName();
    /**
     * Read from the extras in main(); non-null once main() gets past validation.
     */
    QWParams qwParams;
    /**
     * The launch extras, forwarded as they are to the child screen; after a blank env is replaced
     * they carry the updated qwParams.
     */
    Bundle mBundle;
    String mAction;

    @AfterViews
    void main() {
        mBundle = getIntent().getExtras();
        if (mBundle == null) {
            sendAbort(QWConstants.MISSING_PARAMETER_CODE, QWConstants.MISSING_PARAMETER_MSG);
            return;
        }
        qwParams = mBundle.getParcelable(QWConstants.QWPARAMS);
        mAction = mBundle.getString(QWConstants.ACTION);
        // A whitespace-only action counts as missing: "  " trims to empty and aborts with the
        // missing-parameter code.
        if (qwParams == null || mAction == null || mAction.trim().isEmpty()) {
            Log.e(TAG, QWUIConstants.MISSING_PARTNER_CREDS);
            sendAbort(QWConstants.MISSING_PARAMETER_CODE, QWConstants.MISSING_PARAMETER_MSG);
            return;
        }

        if (qwParams.getEnv() == null || qwParams.getEnv().trim().isEmpty()) {
            Log.w(TAG, "Environment passed is null, using production as default");
            // The object read from the bundle is written back so the forwarded extras carry the
            // replaced env, not the null or blank one.
            qwParams.setEnv("");
            mBundle.putParcelable(QWConstants.QWPARAMS, qwParams);
        }

        // Connectivity is checked only after the parameters pass, so a bad call reports missing
        // parameters even when offline.
        if (checkInternet()) {
            flowControl();
        } else {
            sendAbort(QWConstants.NO_NETWORK_AVAILABLE, "Your device seems to have problem connecting to the network. Please check your " +
                    "internet connection.");
        }
    }

    boolean checkInternet() {
        return ConnectivityHelper.checkConnectivity(getApplicationContext());
    }

    private void flowControl() {
        // Three payment actions share one screen; a String switch matches with equals, so case and
        // surrounding spaces must match exactly or the default branch aborts.
        switch (mAction) {
            case QWConstants.FROM_PLACEINFO_PAYMENT_QWNETWORK:
            case QWConstants.QUIKID_MANUAL_PAYMENT_NETWORK:
            case QWConstants.PAYMENT:
                showHowToPay();
                break;
            case QWConstants.SHOW_CARDS:
                showCards();
                break;
            default:
                Toast.makeText(this, QWUIConstants.MISSING_ACTION, Toast.LENGTH_SHORT).show();
                sendAbort(QWConstants.NO_ACTION_PROVIDED_CODE, QWConstants.NO_ACTION_PROVIDED_MSG);
                break;
        }
    }

    void showHowToPay() {
        Intent intent = new Intent(this, HowToPayActivity_.class);
        intent.putExtras(mBundle);
        startActivityForResult(intent, QWConstants.PAYMENT_REQUEST_CODE);
    }

    void showCards() {
        Intent intent = new Intent(this, CardViewActivity_.class);
        intent.putExtras(mBundle);
        startActivityForResult(intent, QWConstants.SHOW_CARD_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
        // Every request code and result code, and a null data intent, are passed through alike;
        // the caller gets exactly what the child returned.
        setResult(resultCode, data);
        finish();
    }

    private void sendAbort(int resultCode, String resDesc) {
        Intent intent = new Intent();
        intent.putExtra(QWConstants.RESPONSE_DESC, resDesc);
        setResult(resultCode, intent);
        // The guard avoids calling finish() again when the activity is already finishing.
        if (!isFinishing()) {
            Log.d(TAG, "finish");
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // 0 equals RESULT_CANCELED.
        sendAbort(0, QWConstants.BACK_BUTTON_PRESSED_MSG);
    }
}
