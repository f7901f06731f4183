// Stand-in for com.brarotro.qwcore.pojo.request.payment.PaymentFullFilledRequest of the core SDK (not available here):
// a payment the wallet covers in full.
package com.brarotro.qwcore.pojo.request.payment;

import com.brarotro.qwcore.pojo.common.BaseRequest;

public class PaymentFullFilledRequest extends BaseRequest {
    private String amount;
    private String id;
    private String outletid;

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

    public String getOutletid() {
        return outletid;
    }

    public void setOutletid(String outletid) {
        this.outletid = outletid;
    }
}
