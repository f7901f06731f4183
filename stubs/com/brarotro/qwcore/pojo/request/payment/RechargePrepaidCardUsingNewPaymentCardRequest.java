// Stand-in for com.brarotro.qwcore.pojo.request.payment.RechargePrepaidCardUsingNewPaymentCardRequest of the core SDK (not available here):
// a prepaid card recharge charged to a card typed in.
package com.brarotro.qwcore.pojo.request.payment;

import com.brarotro.qwcore.pojo.common.BaseRequest;

public class RechargePrepaidCardUsingNewPaymentCardRequest extends BaseRequest {
    private String amount;
    private String paymentmode;
    private String ccno;
    private String cvv;
    private String expmm;
    private String expyyyy;
    private String name;
    private String metacardid;
    private String prepaidid;
    private String savecard;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPaymentmode() {
        return paymentmode;
    }

    public void setPaymentmode(String paymentmode) {
        this.paymentmode = paymentmode;
    }

    public String getCcno() {
        return ccno;
    }

    public void setCcno(String ccno) {
        this.ccno = ccno;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMetacardid() {
        return metacardid;
    }

    public void setMetacardid(String metacardid) {
        this.metacardid = metacardid;
    }

    public String getPrepaidid() {
        return prepaidid;
    }

    public void setPrepaidid(String prepaidid) {
        this.prepaidid = prepaidid;
    }

    public String getSavecard() {
        return savecard;
    }

    public void setSavecard(String savecard) {
        this.savecard = savecard;
    }
}
