// Stand-in for com.brarotro.qwcore.pojo.response.register.VerifyOTPResponse of the core SDK (not available here):
// reply of verifyOTP: the user's mobile and id.
package com.brarotro.qwcore.pojo.response.register;

import com.brarotro.qwcore.pojo.response.common.BaseResponse;

public class VerifyOTPResponse extends BaseResponse {
    private String mobile;
    private String id;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
