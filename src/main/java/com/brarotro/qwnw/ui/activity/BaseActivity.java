/*
 * Base for activities that show a blocking progress dialog during requests. onCreate builds the
 * dialog and registers with SingletonBus, whose AjaxStartEvent shows it and AjaxEndEvent hides it.
 * onPostResume and onPause toggle the bus's paused flag, and onDestroy unregisters and dismisses
 * the dialog.
 */
package com.brarotro.qwnw.ui.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.brarotro.qwcore.pojo.common.AjaxEndEvent;
import com.brarotro.qwcore.pojo.common.AjaxStartEvent;
import com.brarotro.qwnw.core.SingletonBus;

import org.androidannotations.annotations.EActivity;

@EActivity
public abstract class BaseActivity extends AppCompatActivity {

    ProgressDialog progressDialog;
    private final String TAG = BaseActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        // Registration comes after the dialog is built, so an event handler never sees a null
        // progressDialog.
        SingletonBus.INSTANCE.register(this);
    }

    public void onEventMainThread(AjaxEndEvent ajaxEndEvent)
    {
        Log.d(TAG, "AjaxEndEvent");
        progressDialog.hide();
    }

    public void onEventMainThread(AjaxStartEvent ajaxStartEvent)
    {
        Log.d(TAG, "Network call start event received");
        progressDialog.setMessage("Please Wait ... ");
        // Not cancelable, so the user cannot close it; it stays until an AjaxEndEvent hides it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        SingletonBus.INSTANCE.setPaused(false);
    }

    @Override
    public void onPause() {
        // The bus is marked paused before the superclass pause runs.
        SingletonBus.INSTANCE.setPaused(true);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "unregister");
        SingletonBus.INSTANCE.unregister(this);
        // hide keeps the dialog's window; dismiss releases it with the activity.
        progressDialog.dismiss();
        super.onDestroy();
    }
}
