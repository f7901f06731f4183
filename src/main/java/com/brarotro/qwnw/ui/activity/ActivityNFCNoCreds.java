/*
 * Shows a screen whose single done button closes the activity.
 */
package com.brarotro.qwnw.ui.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Initial NFC screen if the user is not logged in
 */
@EActivity(resName = "activity_nfc_no_creds")
public class ActivityNFCNoCreds extends AppCompatActivity {

    @ViewById(resName = "done_button")
    Button button;

    @AfterViews
    void main(){
        // Runs after views are bound, so button is already set; finish ends this activity without
        // setting a result.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
