/*
 * Subclass that wires LoginActivity. Before onCreate it creates the preference store and obtains
 * the LoginHelper_ instance. After the layout is set, it looks up each view by id, attaches the
 * two button click handlers, and then calls init. IntentBuilder_ starts the screen from a Context
 * or a support Fragment, sending results to whichever started it.
 */
package com.brarotro.qwnw.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brarotro.qwnw.R;
import com.brarotro.qwnw.core.Globals_;
import com.brarotro.qwnw.helper.LoginHelper_;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; onViewChanged runs when setContentView fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is made current only while init_ registers this activity and super.onCreate
        // runs, then the previous one is put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers onViewChanged, which binds the views and calls init.
        setContentView(R.layout.activity_login_qwuilib);
    }

    private void init_(Bundle savedInstanceState) {
        mGlobals = new Globals_(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The helper is in place before any click handler can call verifyMobileNumber or
        // callVerifyOTP.
        mLoginHelper = LoginHelper_.getInstance_(this);
    }

    /**
     * Each setContentView overload re-runs view binding, listener setup and init.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static LoginActivity_.IntentBuilder_ intent(Context context) {
        return new LoginActivity_.IntentBuilder_(context);
    }

    public static LoginActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
        return new LoginActivity_.IntentBuilder_(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK versions below 5 the first back-key press is routed to onBackPressed by hand.
        if ((SdkVersionHelper.getSdkInt()< 5)&&(keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * View fields are looked up by id before listeners are attached. A missing button simply gets
     * no handler. init runs last so it can use the bound mobile field.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        mOtpText = ((EditText) hasViews.findViewById(R.id.otp_input_qwuilib));
        mOtpButton = ((Button) hasViews.findViewById(R.id.verify_otp_qwuilib));
        mOtpError = ((TextView) hasViews.findViewById(R.id.error_message_qwuilib));
        mVerifyMobileNumberButton = ((Button) hasViews.findViewById(R.id.verify_mobile_btn_qwuilib));
        mMobileNumberText = ((EditText) hasViews.findViewById(R.id.mobile_input_qwuilib));
        if (mVerifyMobileNumberButton!= null) {
            // Clicking the mobile button runs the first login step.
            mVerifyMobileNumberButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    verifyMobileNumber();
                }

            }
            );
        }
        if (mOtpButton!= null) {
            // Clicking the OTP button runs the second step.
            mOtpButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    callVerifyOTP();
                }

            }
            );
        }
        init();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<LoginActivity_.IntentBuilder_>
    {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, LoginActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity is used as the context for the intent.
            super(fragment.getActivity(), LoginActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * When built from a fragment, the start goes through it, so the login result reaches the
         * fragment's onActivityResult.
         */
        @Override
        public void startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                super.startForResult(requestCode);
            }
        }

    }

}
