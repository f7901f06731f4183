/*
 * A sample host screen whose public methods each launch the SDK one way and whose onActivityResult
 * prints what comes back. payAtOutlet and payByQuikId go through QWSDKLibInit with user params
 * that carry an amount and an outlet. saveCredentials and listPlaces start LibMainNetActivity_
 * directly with partner params and an action string, under NET_REQUEST. These methods only start a
 * screen; a driver such as ExampleHostRun must open the started screen and hand its result back.
 */
package com.brarotro.qwnw.example;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.brarotro.qwnw.QWSDKLibInit;
import com.brarotro.qwnw.model.QWParams;
import com.brarotro.qwnw.ui.activity.LibMainNetActivity_;

/**
 * A host app's screen: it starts the SDK the ways a host does and prints what comes back. The
 * users, partner and outlets are those of the wallet stand-in's seed (stubs/.../qwcore-data.json).
 */
public class ExampleHostActivity extends Activity {

    private static final String TAG = ExampleHostActivity.class.getName();
    /**
     * The request code for the direct LibMainNetActivity_ starts only; the starts through
     * QWSDKLibInit choose their own.
     */
    static final int NET_REQUEST = 1;

    /** User 1001 pays 100.00 at outlet 11 (Cafe Aroma, Indiranagar). */
    public void payAtOutlet() {
        QWSDKLibInit.init(this, user("100", "11"), "payment");
    }

    /** A QuikID payment of 40.00 at outlet 13 (Style Mart, MG Road), started as the network screens do. */
    public void payByQuikId() {
        QWSDKLibInit.initForNetwork(this, user("40", "13"), "quikid_manual_payment_qwnetwork", null);
    }

    /** Saves the partner's credentials for later starts without params. */
    public void saveCredentials() {
        startNet(partner(), "scnfc");
    }

    /** Lists the places near the device. */
    public void listPlaces() {
        QWParams params = partner();
        // place_listing is the only start here that also sets a transaction id.
        params.setTranstactionId("host-0001");
        startNet(params, "place_listing");
    }

    private void startNet(QWParams params, String action) {
        LibMainNetActivity_.intent(this).extra("qwParams", params).extra("action", action).startForResult(NET_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the started screen finishes without a result intent, and then desc
        // prints as null.
        String desc = data != null ? data.getStringExtra("ResDesc") : null;
        Log.d(TAG, "request " + requestCode + " result " + resultCode + " " + desc);
        System.out.println("  came back: result " + resultCode + ", ResDesc \"" + desc + "\"");
    }

    /**
     * Unlike the params from TestSupport, neither builder here sets an env.
     */
    private static QWParams user(String amount, String outletid) {
        QWParams params = new QWParams();
        params.setUserid("1001");
        params.setPassphrase("pass-1001");
        params.setMobile("9876543210");
        params.setAmount(amount);
        params.setOutletid(outletid);
        return params;
    }

    private static QWParams partner() {
        QWParams params = new QWParams();
        params.setPartnerid("qwpartner01");
        params.setSignature("b7c1e9f0a2d4");
        params.setMobile("9876543210");
        return params;
    }
}
