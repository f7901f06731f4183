// Stand-in for com.brarotro.qwcore.pojo.response.payment.BillResponse of the core SDK (not available here):
// reply of requestBill: the waiting bill and its deductions, or only the terminal's place.
package com.brarotro.qwcore.pojo.response.payment;

import com.brarotro.qwcore.pojo.response.common.BaseResponse;
import com.brarotro.qwcore.pojo.response.common.HowToPay;
import com.brarotro.qwcore.pojo.response.common.PaymentBean;
import com.brarotro.qwcore.pojo.response.common.PlaceBean;

import java.util.ArrayList;

public class BillResponse extends BaseResponse {
    private PaymentBean payment;
    private PlaceBean place;
    private ArrayList<HowToPay> howtopay;
    private String fulfilled;
    private String topay;
    private String payee;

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
