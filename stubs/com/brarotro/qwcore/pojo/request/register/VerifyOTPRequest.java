// Stand-in for com.brarotro.qwcore.pojo.request.register.VerifyOTPRequest of the core SDK (not available here):
// phone-number login, step 2: the OTP for a token.
package com.brarotro.qwcore.pojo.request.register;

public class VerifyOTPRequest {
    private String otp;
    private String token;
    private String uuid;

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "VerifyOTPRequest{token=" + token + ", uuid=" + uuid + "}";
    }
}
