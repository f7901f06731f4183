package com.brarotro.qwnw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brarotro.qwcore.pojo.response.common.PlaceBean;
import com.brarotro.qwnw.core.QWConstants;
import com.brarotro.qwnw.core.QWUIConstants;
import com.brarotro.qwnw.model.QWParams;
import com.brarotro.qwnw.ui.activity.LibMainActivity_;

import org.parceler.Parcels;

/**
 * Static entry point of the SDK. Each call packs its arguments into a Bundle and starts
 * LibMainActivity_ for a result from the caller's Activity.
 */
public class QWSDKLibInit {
    private static final String TAG = QWSDKLibInit.class.getName();

    /**
     * Main API you should call to launch the QWSDK library
     *
     * @param context
     * @param qwParams
     * @param action
     */
    public static void init(Context context, QWParams qwParams, String action) {
        Log.d(TAG, "init");

        Bundle bundle = new Bundle();
        bundle.putParcelable(QWConstants.QWPARAMS, qwParams);
        bundle.putString(QWConstants.ACTION, action);
        // Only a carrier for launchLibMainActivity. It holds no fields, so a fresh instance per
        // call keeps no state between launches.
        new QWSDKLibInit().launchLibMainActivity(context, bundle);
    }

    public static void initForNetwork(Context context, QWParams qwParams, String action, Bundle nfcbundle) {
        Log.d(TAG, "initForNetwork");
        // qwParams is dereferenced here before any check, so it must not be null. init has no
        // such requirement.
        Log.d(TAG, "PULL ID " + qwParams.getPullpaymentid());

        Bundle bundle = new Bundle();
        bundle.putParcelable(QWConstants.QWPARAMS, qwParams);
        bundle.putString(QWConstants.ACTION, action);
        // Same string as QWConstants.SOURCE_NETWORK. Keep the two identical, or lookups by the
        // constant will miss this flag.
        bundle.putBoolean("source_netwoek", true);
        if (nfcbundle != null) {

            // Only these two actions copy an extra out of nfcbundle. Any other action ignores it,
            // and a null nfcbundle skips the copy entirely.
            if ("qrcode_qwnetwork".equals(action)) {
                bundle.putParcelable("Barcode", nfcbundle.getParcelable("Barcode"));

            } else if ("payment_qwnetwork".equals(action)) {
                // The extra must be a Parcels wrapper around a PlaceBean, or the cast throws. It
                // is re-wrapped before going into the new bundle.
                bundle.putParcelable("placebean", Parcels.wrap((PlaceBean) Parcels.unwrap(nfcbundle.getParcelable("placebean"))));
            }
        }
        new QWSDKLibInit().launchLibMainActivity(context, bundle);
    }

    /**
     * launching LibMainActivity.
     *
     * @param context
     * @param bundle
     */

    private void launchLibMainActivity(Context context, Bundle bundle) {
        Log.d(TAG, "launching libmain activity");
        if (context != null) {
            Intent launchIntent = new Intent(context, LibMainActivity_.class);
            launchIntent.putExtras(bundle);
            // The cast throws if context is not an Activity. It is caught and logged, so the
            // caller gets neither an exception nor a result.
            try {
                ((Activity) context).startActivityForResult(launchIntent, QWConstants.QWSDKID);
            } catch (Exception e) {
                Log.e(TAG, e + " Details: " + QWUIConstants.ACTIVITY_BASE_ERROR);
            }
        } else {
            Log.e(TAG, "Context passed is null. Unable to process your request. ");
        }
    }

}
