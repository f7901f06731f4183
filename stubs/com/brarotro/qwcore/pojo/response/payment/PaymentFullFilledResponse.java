// Stand-in for com.brarotro.qwcore.pojo.response.payment.PaymentFullFilledResponse of the core SDK (not available here):
// reply of paymentFullFilled.
package com.brarotro.qwcore.pojo.response.payment;

import com.brarotro.qwcore.pojo.response.common.BaseResponse;

public class PaymentFullFilledResponse extends BaseResponse {
    private String paymentid;
    private String retailername;

    public String getPaymentid() {
        return paymentid;
    }

    public void setPaymentid(String paymentid) {
        this.paymentid = paymentid;
    }

    public String getRetailername() {
        return retailername;
    }

    public void setRetailername(String retailername) {
        this.retailername = retailername;
    }
}
