// Stand-in for com.brarotro.qwcore.pojo.response.payment.DropPaymentResponse of the core SDK (not available here):
// reply of dropPayment.
package com.brarotro.qwcore.pojo.response.payment;

import com.brarotro.qwcore.pojo.response.common.BaseResponse;

public class DropPaymentResponse extends BaseResponse {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
