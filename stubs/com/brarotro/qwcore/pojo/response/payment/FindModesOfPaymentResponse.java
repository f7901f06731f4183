// Stand-in for com.brarotro.qwcore.pojo.response.payment.FindModesOfPaymentResponse of the core SDK (not available here):
// deductions, what is left to pay, fulfilled and payee "retailer|||outlet".
package com.brarotro.qwcore.pojo.response.payment;

import com.brarotro.qwcore.pojo.response.common.BaseResponse;
import com.brarotro.qwcore.pojo.response.common.HowToPay;

import java.util.ArrayList;

public class FindModesOfPaymentResponse extends BaseResponse {
    private ArrayList<HowToPay> howtopay;
    private String fulfilled;
    private String topay;
    private String payee;

    public ArrayList<HowToPay> getHowtopay() {
        return howtopay;
    }

    public void setHowtopay(ArrayList<HowToPay> howtopay) {
        this.howtopay = howtopay;
    }

    public String getFulfilled() {
        return fulfilled;
    }

    public void setFulfilled(String fulfilled) {
        this.fulfilled = fulfilled;
    }

    public String getTopay() {
        return topay;
    }

    public void setTopay(String topay) {
        this.topay = topay;
    }

    public String getPayee() {
        return payee;
    }

    public void setPayee(String payee) {
        this.payee = payee;
    }
}
