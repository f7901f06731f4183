// Stand-in for com.brarotro.qwcore.pojo.request.payment.PaymentUsingNewPaymentCardRequest of the core SDK (not available here):
// a payment charged to a card typed in.
package com.brarotro.qwcore.pojo.request.payment;

import com.brarotro.qwcore.pojo.common.BaseRequest;

public class PaymentUsingNewPaymentCardRequest extends BaseRequest {
    private String name;
    private String ccno;
    private String cvv2;
    private String expmm;
    private String expyyyy;
    private String amount;
    /** The pending payment (a bill) this pays; when given, the amount left to pay on it is charged. */
    private String id;
    private String savecard;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCcno() {
        return ccno;
    }

    public void setCcno(String ccno) {
        this.ccno = ccno;
    }

    public String getCvv2() {
        return cvv2;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }

    public String getExpmm() {
        return expmm;
    }

    public void setExpmm(String expmm) {
        this.expmm = expmm;
    }

    public String getExpyyyy() {
        return expyyyy;
    }

    public void setExpyyyy(String expyyyy) {
        this.expyyyy = expyyyy;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSavecard() {
        return savecard;
    }

    public void setSavecard(String savecard) {
        this.savecard = savecard;
    }
}
