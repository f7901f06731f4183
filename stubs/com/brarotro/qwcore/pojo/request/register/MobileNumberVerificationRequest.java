// Stand-in for com.brarotro.qwcore.pojo.request.register.MobileNumberVerificationRequest of the core SDK (not available here):
// phone-number login, step 1: asks for an OTP.
package com.brarotro.qwcore.pojo.request.register;

public class MobileNumberVerificationRequest {
    private String mobile;
    private String uuid;
    private String pushid;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPushid() {
        return pushid;
    }

    public void setPushid(String pushid) {
        this.pushid = pushid;
    }
}
