/*
 * Subclass of LoginHelper that performs its thread switching. verifyMobileNumber and verifyOtp are
 * queued on the AndroidAnnotations BackgroundExecutor, and the four LoginActivity callbacks are
 * posted to a Handler on the main Looper, each delegating to the superclass. Unlike the card
 * helper, init_ also creates the Globals_ preference accessor that the login steps depend on.
 */
package com.brarotro.qwnw.helper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.brarotro.qwcore.pojo.response.register.MobileNumberVerificationResponse;
import com.brarotro.qwcore.pojo.response.register.VerifyOTPResponse;
import com.brarotro.qwnw.core.Globals_;
import com.brarotro.qwnw.ui.activity.LoginActivity;

import org.androidannotations.api.BackgroundExecutor;

public final class LoginHelper_
    extends LoginHelper {

    private Context context_;
    /**
     * Built with the main Looper so posted callbacks reach the activity on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private LoginHelper_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Makes a new helper, with its own Globals_, on every call.
     */
    public static LoginHelper_ getInstance_(Context context) {
        return new LoginHelper_(context);
    }

    private void init_() {
        // Sets the mGlobals field read by both login steps, bound to the current Context.
        mGlobals = new Globals_(context_);
    }

    public void rebind(Context context) {
        // Rebinding also rebuilds mGlobals against the new Context.
        context_ = context;
        init_();
    }

    @Override
    public void onFailureVerifyOTP(final LoginActivity loginActivity, final VerifyOTPResponse verifyOTPResponse) {
        // Posting returns at once, and the activity callback runs later on the main thread.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoginHelper_.super.onFailureVerifyOTP(loginActivity, verifyOTPResponse);
            }
        });
    }

    @Override
    public void onSuccessLogin(final LoginActivity loginActivity, final MobileNumberVerificationResponse numberVerificationResponse) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoginHelper_.super.onSuccessLogin(loginActivity, numberVerificationResponse);
            }
        });
    }

    @Override
    public void onSuccessVerifyOTP(final LoginActivity loginActivity, final VerifyOTPResponse verifyOTPResponse) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoginHelper_.super.onSuccessVerifyOTP(loginActivity, verifyOTPResponse);
            }
        });
    }

    @Override
    public void onFailureLogin(final LoginActivity loginActivity, final MobileNumberVerificationResponse verificationResponse) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                LoginHelper_.super.onFailureLogin(loginActivity, verificationResponse);
            }
        });
    }

    @Override
    public void verifyMobileNumber(final LoginActivity loginActivity, final Bundle bundle, final Context context) {
        // Returns immediately. The superclass request runs on an executor thread and reports back
        // through the posted callbacks.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginHelper_.super.verifyMobileNumber(loginActivity, bundle, context);
                } catch (Throwable e) {
                    // Throwables other than the QWException handled in the superclass go to the
                    // default uncaught-exception handler rather than being caught here.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void verifyOtp(final LoginActivity loginActivity, final Bundle bundle, final Context context) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    LoginHelper_.super.verifyOtp(loginActivity, bundle, context);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
