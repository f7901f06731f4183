/*
 * OTP verification result callback for LoginActivity. Success and failure both deliver a
 * VerifyOTPResponse, so failure details come from that object.
 */
package com.brarotro.qwnw.callbacks;

import com.brarotro.qwcore.pojo.response.register.VerifyOTPResponse;
import com.brarotro.qwnw.ui.activity.LoginActivity;

public interface VerifyOTPListener {
    void onSuccessVerifyOTP(LoginActivity caller, VerifyOTPResponse result);

    void onFailureVerifyOTP(LoginActivity caller, VerifyOTPResponse error);
}
