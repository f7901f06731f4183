/*
 * Two-step login screen. The entered mobile number goes to LoginHelper with this activity as
 * LoginListener. On success the OTP field and button appear. The OTP is then sent, together with
 * the token from the first response, and VerifyOTPListener reports back. A verified OTP finishes
 * the screen with RESULT_OK and "ResCode"/"ResDesc" extras; failures only show a toast and keep
 * the screen open. mBundle carries the inputs to the helper across both steps.
 */
package com.brarotro.qwnw.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brarotro.qwcore.pojo.response.register.MobileNumberVerificationResponse;
import com.brarotro.qwcore.pojo.response.register.VerifyOTPResponse;
import com.brarotro.qwnw.callbacks.LoginListener;
import com.brarotro.qwnw.callbacks.VerifyOTPListener;
import com.brarotro.qwnw.core.Globals_;
import com.brarotro.qwnw.helper.LoginHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(resName = "activity_login_qwuilib")
public class LoginActivity extends BaseActivity implements LoginListener,VerifyOTPListener {

    private static final String TAG = LoginActivity.class.getName();
    @ViewById(resName = "otp_input_qwuilib")
    EditText mOtpText;

    @ViewById(resName = "verify_otp_qwuilib")
    Button mOtpButton;

    @ViewById(resName = "error_message_qwuilib")
    TextView mOtpError;

    @ViewById(resName ="verify_mobile_btn_qwuilib")
    Button mVerifyMobileNumberButton;

    @ViewById(resName ="mobile_input_qwuilib")
    EditText mMobileNumberText;

    /**
     * The caller's extras, reused as the carrier for "mobile_number", "otp" and "token".
     */
    Bundle mBundle;

    @Bean
    LoginHelper mLoginHelper;

    /**
     * Kept from the mobile step so its token can be sent with the OTP.
     */
    MobileNumberVerificationResponse mNumberVerificationResponse;

    @Pref
    Globals_ mGlobals;

    /**
     * mGlobals is assigned in LoginActivity_.init_ before this runs. A non-empty stored mobile
     * pre-fills the input.
     */
    @AfterViews
    void init(){
        getSupportActionBar().setTitle("Login");
        mBundle = getIntent().getExtras();
        if(mGlobals!=null && !"".equals(mGlobals.mobile().get()))
        mMobileNumberText.setText(mGlobals.mobile().get());
    }

    @Click(resName = "verify_mobile_btn_qwuilib")
    void verifyMobileNumber(){
        // The raw field text is passed on unchanged; there is no local format check.
        final String mobileNumber = mMobileNumberText.getText().toString();
        mBundle.putString("mobile_number",mobileNumber);
        mLoginHelper.verifyMobileNumber(this,mBundle,getApplicationContext());
    }

    /**
     * Hides any previous error first. The token is added only after a successful mobile step;
     * until then the bundle carries no token from this screen.
     */
    @Click(resName = "verify_otp_qwuilib")
    void callVerifyOTP(){
        mOtpError.setVisibility(View.GONE);
        final String otp = mOtpText.getText().toString();
        mBundle.putString("otp",otp);
        if(mNumberVerificationResponse!=null)
            mBundle.putString("token",mNumberVerificationResponse.getToken());

        mLoginHelper.verifyOtp(this, mBundle, getApplicationContext());
    }

    /**
     * A null response is shown as "Incorrect" in the error label. Otherwise the screen switches to
     * the OTP step: OTP input enabled, mobile button hidden, OTP button shown.
     */
    @Override
    public void onSuccessLogin(LoginActivity loginActivity, MobileNumberVerificationResponse mobileNumberVerificationResponse) {
        if(mobileNumberVerificationResponse!=null) {
            Log.d(TAG, mobileNumberVerificationResponse.getMessage() + "" + mobileNumberVerificationResponse.getToken());
            mNumberVerificationResponse = mobileNumberVerificationResponse;
            mOtpText.setEnabled(true);
            mVerifyMobileNumberButton.setVisibility(View.GONE);
            mOtpButton.setVisibility(View.VISIBLE);
        }else{
            mOtpError.setText("Incorrect");
            mOtpError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFailureLogin(LoginActivity loginActivity, MobileNumberVerificationResponse mobileNumberVerificationResponse) {
        Log.e(TAG, "Login error");
        Toast.makeText(this, "Status : " + mobileNumberVerificationResponse.getStatus() + " Message :" +
                mobileNumberVerificationResponse.getMessage()+"", Toast.LENGTH_SHORT).show();
    }

    /**
     * Any successful OTP verification closes the screen with code "1003".
     */
    @Override
    public void onSuccessVerifyOTP(LoginActivity loginActivity, VerifyOTPResponse verifyOTPResponse) {
        Log.d(TAG, "onSuccessVerifyOTP " + verifyOTPResponse);
        sendAbort("1003","Login sucess");
    }

    @Override
    public void onFailureVerifyOTP(LoginActivity loginActivity, VerifyOTPResponse verifyOTPResponse) {
        Log.e(TAG, "verifyotp failed");
        Toast.makeText(this, "Status : " + verifyOTPResponse.getStatus() + " Message :" +
                verifyOTPResponse.getMessage()+"", Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike LibMainNetActivity, the status code travels as the "ResCode" extra, and the Android
     * result is always RESULT_OK.
     */
    private void sendAbort( String resCode, String resDesc) {
        Intent intent = new Intent();
        intent.putExtra("ResCode", resCode);
        intent.putExtra("ResDesc", resDesc);
        setResult(RESULT_OK, intent);
        if (!isFinishing()) {
            finish();
        }
    }
}
