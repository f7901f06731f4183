/*
 * Drives a two-step phone login against QWSDK and reports each step to a LoginActivity.
 * verifyMobileNumber sends the mobile number with the uuid and push id and stores the returned
 * token in the preference-backed Globals_. verifyOtp then sends the entered OTP with that stored
 * token, so it depends on an earlier successful first step. A successful OTP check saves the
 * mobile number, user id and a logged-in flag. Both requests run on a worker thread, and their
 * callbacks are marked for the UI thread, with LoginHelper_ doing the switching.
 */
package com.brarotro.qwnw.helper;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.brarotro.qwcore.QWSDK;
import com.brarotro.qwcore.pojo.QWException;
import com.brarotro.qwcore.pojo.request.register.MobileNumberVerificationRequest;
import com.brarotro.qwcore.pojo.request.register.VerifyOTPRequest;
import com.brarotro.qwcore.pojo.response.register.MobileNumberVerificationResponse;
import com.brarotro.qwcore.pojo.response.register.VerifyOTPResponse;
import com.brarotro.qwnw.callbacks.LoginListener;
import com.brarotro.qwnw.callbacks.VerifyOTPListener;
import com.brarotro.qwnw.core.Globals_;
import com.brarotro.qwnw.model.QWParams;
import com.brarotro.qwnw.ui.activity.LoginActivity;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class LoginHelper implements LoginListener,VerifyOTPListener{
    /**
     * Preference accessor shared by both steps. It is assigned in LoginHelper_.init_, not in this
     * class.
     */
    @Pref
    Globals_ mGlobals;
    private static final String TAG = LoginHelper.class.getName();



    @Background
    public void verifyMobileNumber(final LoginActivity activity, Bundle loginBundle, Context context){

        CommonHelper commonHelper = new CommonHelper();
        // The environment comes from the stored preferences rather than from QWParams, and the
        // activity serves as the SDK context.
        QWSDK qwsdk = commonHelper.qwsdkInit(mGlobals.env().get(),activity);
        MobileNumberVerificationResponse mobileNumberVerificationResponse = null;

        QWParams qwParams = loginBundle.getParcelable("qwParams");
        MobileNumberVerificationRequest mobileNumberVerificationRequest = new MobileNumberVerificationRequest();
        // Use the number from the bundle only when no mobile number is stored yet.
        if((mGlobals.mobile() != null) && "".equals(mGlobals.mobile().get())){
            mobileNumberVerificationRequest.setMobile(loginBundle.getString("mobile_number"));
        }else {
            // Once verifyOtp has stored a mobile number, later calls reuse it and ignore the
            // number in the Bundle.
            mobileNumberVerificationRequest.setMobile(mGlobals.mobile().get());
        }
        // The Bundle must hold a QWParams under "qwParams"; its uuid and push id go into the
        // request.
        mobileNumberVerificationRequest.setUuid(qwParams.getUuid());
        mobileNumberVerificationRequest.setPushid(qwParams.getPushid());
        try {
            mobileNumberVerificationResponse = qwsdk.verifyMobileNumber(mobileNumberVerificationRequest);
            Log.d(TAG,mobileNumberVerificationResponse.toString()+"");
        } catch (QWException e) {
            Log.e(TAG, "Unable to verifyMobileNumber" + e);
            // An exception is turned into a failure response carrying its message, so the single
            // status check below covers both outcomes.
            mobileNumberVerificationResponse = new MobileNumberVerificationResponse();
            mobileNumberVerificationResponse.setStatus("failure");
            mobileNumberVerificationResponse.setMessage(e.getMessage());
        }
        if(CommonHelper.successOrFailure(mobileNumberVerificationResponse)){
            // The token is saved before the success callback, so a verifyOtp started from that
            // callback can already read it.
            mGlobals.token().put(mobileNumberVerificationResponse.getToken());
            onSuccessLogin(activity, mobileNumberVerificationResponse);
        }else {
            onFailureLogin(activity,mobileNumberVerificationResponse);
        }
    }

    @UiThread
    @Override
    public void onSuccessLogin(LoginActivity activity,MobileNumberVerificationResponse response) {
        if(activity != null) {
            activity.onSuccessLogin(activity, response);
        }else {
            Log.e(TAG,"unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }
    }

    @UiThread
    @Override
    public void onFailureLogin(LoginActivity activity,MobileNumberVerificationResponse response) {
        Log.e(TAG,"Login failed");
        activity.onFailureLogin(activity,response);
    }

    /**
     * Reads the OTP under "otp" and QWParams under "qwParams" from the Bundle.
     */
    @Background
    public void verifyOtp(final LoginActivity activity, Bundle otpBundle, Context context){
        VerifyOTPResponse verifyOTPResponse = null;
        QWParams qwParams = otpBundle.getParcelable("qwParams");
        CommonHelper commonHelper = new CommonHelper();
        QWSDK qwsdk = commonHelper.qwsdkInit(mGlobals.env().get(),activity.getApplicationContext());

        VerifyOTPRequest verifyOTPRequest = new VerifyOTPRequest();
        verifyOTPRequest.setOtp(otpBundle.getString("otp"));
        // Uses the token stored by the last successful verifyMobileNumber.
        verifyOTPRequest.setToken(mGlobals.token().get());
        verifyOTPRequest.setUuid(qwParams.getUuid());
        Log.d(TAG,verifyOTPRequest.toString()+"");
        try {
            verifyOTPResponse = qwsdk.verifyOTP(verifyOTPRequest);

        } catch (QWException e) {
            Log.d(TAG,"OTP entered is incorrect" + e);
            verifyOTPResponse = new VerifyOTPResponse();
            verifyOTPResponse.setStatus("failure");
            verifyOTPResponse.setMessage(e.getMessage());
        }
        if(CommonHelper.successOrFailure(verifyOTPResponse)){
            // Preferences are written before the callback, so the activity already sees the
            // logged-in state when it is notified.
            mGlobals.mobile().put(verifyOTPResponse.getMobile());
            mGlobals.userid().put(verifyOTPResponse.getId());
            mGlobals.isLoggedIn().put(true);
            onSuccessVerifyOTP(activity,verifyOTPResponse);
        }else {
            onFailureVerifyOTP(activity,verifyOTPResponse);
        }
    }

    @UiThread
    @Override
    public void onSuccessVerifyOTP(LoginActivity activity,VerifyOTPResponse response) {
        if(activity != null) {
            activity.onSuccessVerifyOTP(activity, response);
        }else {
            Log.e(TAG,"unable to call onSuccessLoadCard method of caller. Possible cause : context passed is null or inccorrect");
        }
    }

    @UiThread
    @Override
    public void onFailureVerifyOTP(LoginActivity activity,VerifyOTPResponse response) {
        Log.e(TAG,"otp error");
        activity.onFailureVerifyOTP(activity,response);
    }
}
