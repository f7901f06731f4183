/*
 * Shows a blocking progress dialog while network requests run, driven by local broadcasts rather
 * than direct calls. While the fragment is resumed, a receiver listens for a start action that
 * shows the dialog and a completion action that dismisses it. onPause unregisters the receiver, so
 * a paused fragment does no dialog work. Subclasses get this behaviour by extending the class.
 */
package com.brarotro.qwnw.ui.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

public abstract class BaseFragment extends Fragment {
    private final String TAG = BaseFragment.class.getName();

    /**
     * Rebuilt in each onResume and null before the first one; the receiver is registered only
     * after this is set.
     */
    ProgressDialog progressDialog;

    @Override
    public void onResume() {
        super.onResume();
        // A new dialog is made on every resume, so the receiver always shows and dismisses the one
        // tied to the current activity. The one before is dismissed first, since the broadcast
        // that would have hidden it may have come while paused.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getActivity());
        // The same receiver is registered under two filters, one per action; the single unregister
        // call in onPause removes both.
        LocalBroadcastManager
                .getInstance(getActivity())
                .registerReceiver(baseFragmentReceiver,
                        new IntentFilter("making_network_request"));
        LocalBroadcastManager
                .getInstance(getActivity())
                .registerReceiver(baseFragmentReceiver,
                        new IntentFilter("network_request_completed"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(baseFragmentReceiver);
    }

    BroadcastReceiver baseFragmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "broadcast received BaseActivity");
            Log.d(TAG, "Action " + intent.getAction());
            // Actions are matched ignoring case; any other action is only logged.
            if ("making_network_request".equalsIgnoreCase(intent.getAction())) {
                Log.d(TAG, "showing progressDialog");
                progressDialog.setMessage("Please Wait ... ");
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else if ("network_request_completed".equalsIgnoreCase(intent.getAction())) {
                Log.d(TAG, "Hiding progressDialog");
                progressDialog.dismiss();
            }
        }
    };
}
