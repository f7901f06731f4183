// Stand-in for com.brarotro.qwcore.pojo.request.payment.FindModesOfPaymentRequest of the core SDK (not available here):
// what the wallet deducts from a payment and what is left to pay.
package com.brarotro.qwcore.pojo.request.payment;

import com.brarotro.qwcore.pojo.common.BaseRequest;

public class FindModesOfPaymentRequest extends BaseRequest {
    private String amount;
    private String tip;
    private String id;
    private String outletid;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOutletid() {
        return outletid;
    }

    public void setOutletid(String outletid) {
        this.outletid = outletid;
    }
}
