/*
 * Switches the progress bar passed to the constructor between visible and gone according to the
 * action of each received broadcast, so it shows while a network request runs; any other action is
 * only logged.
 */
package com.brarotro.qwnw.ui.others;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

public class BroadcastListener extends BroadcastReceiver {

	private static final String TAG=BroadcastListener.class.getName();

	ProgressBar progressBar;

	public BroadcastListener(ProgressBar progressBar){
		this.progressBar=progressBar;
	}

	public void showProgressBar(){
		Log.d(TAG,"Show Progress barbroadcast");
		progressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar(){
		Log.d(TAG, "Hide Progress bar");
		// GONE, unlike INVISIBLE, also frees the space the bar takes in the layout.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive :"+intent.toString());
		// Matches the action against exact string literals, so the senders must use these same
		// strings.
		switch (intent.getAction()){
			case "making_network_request":
				showProgressBar();
				break;
			case "network_request_completed":
				hideProgressBar();
				break;
			default:
				Log.d(TAG,"Other");
		}
	}
}
