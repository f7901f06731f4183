// Stand-in for com.brarotro.qwcore.pojo.response.places.CheckinResponse of the core SDK (not available here):
// reply of checkin/checkout; otp is set where the place takes table orders.
package com.brarotro.qwcore.pojo.response.places;

import com.brarotro.qwcore.pojo.response.common.BaseResponse;

public class CheckinResponse extends BaseResponse {
    private String otp;

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }
}
