// Stand-in for com.brarotro.qwcore.pojo.response.payment.PendingPaymentsResponse of the core SDK (not available here):
// the payments waiting for the user.
package com.brarotro.qwcore.pojo.response.payment;

import com.brarotro.qwcore.pojo.response.common.BaseResponse;
import com.brarotro.qwcore.pojo.response.common.PaymentBean;

import java.util.ArrayList;
import java.util.List;

public class PendingPaymentsResponse extends BaseResponse {
    private List<PaymentBean> payments = new ArrayList<>();

    public List<PaymentBean> getPayments() {
        return payments;
    }

    public void setPayments(List<PaymentBean> payments) {
        this.payments = payments;
    }
}
