// Stand-in for com.brarotro.qwcore.pojo.request.payment.PaymentUsingNetBankingRequest of the core SDK (not available here):
// a payment made through net banking.
package com.brarotro.qwcore.pojo.request.payment;

import com.brarotro.qwcore.pojo.common.BaseRequest;

public class PaymentUsingNetBankingRequest extends BaseRequest {
    private String amount;
    private String netbankingcode;
    /** The pending payment (a bill) this pays; when given, the amount left to pay on it is charged. */
    private String id;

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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
