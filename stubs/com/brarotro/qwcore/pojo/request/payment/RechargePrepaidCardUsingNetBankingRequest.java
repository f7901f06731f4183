// Stand-in for com.brarotro.qwcore.pojo.request.payment.RechargePrepaidCardUsingNetBankingRequest of the core SDK (not available here):
// a prepaid card recharge made through net banking.
package com.brarotro.qwcore.pojo.request.payment;

import com.brarotro.qwcore.pojo.common.BaseRequest;

public class RechargePrepaidCardUsingNetBankingRequest extends BaseRequest {
    private String amount;
    private String netbankingcode;
    private String metacardid;
    private String prepaidid;
    private String paymentmode;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getNetbankingcode() {
        return netbankingcode;
    }

    public void setNetbankingcode(String netbankingcode) {
        this.netbankingcode = netbankingcode;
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

    public String getPaymentmode() {
        return paymentmode;
    }

    public void setPaymentmode(String paymentmode) {
        this.paymentmode = paymentmode;
    }
}
