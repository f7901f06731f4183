/*
 * Login result callback for LoginActivity, where failure also carries a
 * MobileNumberVerificationResponse instead of a message string.
 */
package com.brarotro.qwnw.callbacks;

import com.brarotro.qwcore.pojo.response.register.MobileNumberVerificationResponse;
import com.brarotro.qwnw.ui.activity.LoginActivity;

public interface LoginListener {
    void onSuccessLogin(LoginActivity caller, MobileNumberVerificationResponse result);

    void onFailureLogin(LoginActivity caller, MobileNumberVerificationResponse error);
}
