// Stand-in for com.brarotro.qwcore.helper.ConnectivityHelper of the core SDK (not available here):
// tells whether the device has a connected network, from the ConnectivityManager's active network.
package com.brarotro.qwcore.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectivityHelper {
    private static final String TAG = ConnectivityHelper.class.getName();

    /**
     * True when the active network is connected. A null context, or no ConnectivityManager, counts
     * as no connectivity.
     */
    public static boolean checkConnectivity(Context context) {
        if (context == null) {
            Log.e(TAG, "checkConnectivity: context is null");
            return false;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
