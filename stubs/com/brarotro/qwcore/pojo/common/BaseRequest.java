// Stand-in for com.brarotro.qwcore.pojo.common.BaseRequest of the core SDK (not available here): the
// credentials every request carries, userid + passphrase or partnerid + signature + mobile.
package com.brarotro.qwcore.pojo.common;

public class BaseRequest {
    private String userid;
    private String passphrase;
    private String partnerid;
    private String signature;
    private String mobile;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
