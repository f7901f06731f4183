// Stand-in for com.brarotro.qwcore.pojo.response.payment.PaymentByHashResponse of the core SDK (not available here):
// reply of getPaymentByHash.
package com.brarotro.qwcore.pojo.response.payment;

import com.brarotro.qwcore.pojo.response.common.BaseResponse;
import com.brarotro.qwcore.pojo.response.common.PaymentBean;
import com.brarotro.qwcore.pojo.response.common.PlaceBean;

public class PaymentByHashResponse extends BaseResponse {
    private PaymentBean payment;
    private PlaceBean place;

    public PaymentBean getPayment() {
        return payment;
    }

    public void setPayment(PaymentBean payment) {
        this.payment = payment;
    }

    public PlaceBean getPlace() {
        return place;
    }

    public void setPlace(PlaceBean place) {
        this.place = place;
    }
}
