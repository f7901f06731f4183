// Stand-in for com.brarotro.qwcore.pojo.response.register.MobileNumberVerificationResponse of the core SDK (not available here):
// reply of verifyMobileNumber: the token the OTP belongs to.
package com.brarotro.qwcore.pojo.response.register;

import com.brarotro.qwcore.pojo.response.common.BaseResponse;

public class MobileNumberVerificationResponse extends BaseResponse {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
