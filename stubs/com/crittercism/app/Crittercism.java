/*
 * Stand-in for com.crittercism.app.Crittercism, the Crittercism (Apteligent) crash-reporting SDK, which
 * no registry serves. It records and sends nothing; the calls are only logged.
 */
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public final class Crittercism {
    private static final String TAG = Crittercism.class.getName();

    private Crittercism() {
    }

    public static void initialize(Context context, String appId) {
        Log.d(TAG, "crash reporting is not included; initialize ignored");
    }

    public static void setMetadata(JSONObject metadata) {
        Log.d(TAG, "crash reporting is not included; metadata ignored");
    }
}
