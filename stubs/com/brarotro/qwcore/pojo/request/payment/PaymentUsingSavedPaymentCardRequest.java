// Stand-in for com.brarotro.qwcore.pojo.request.payment.PaymentUsingSavedPaymentCardRequest of the core SDK (not available here):
// a payment charged to a saved card.
package com.brarotro.qwcore.pojo.request.payment;

import com.brarotro.qwcore.pojo.common.BaseRequest;

public class PaymentUsingSavedPaymentCardRequest extends BaseRequest {
    private String cvv2;
    private String card_id;
    private String amount;
    /** The pending payment (a bill) this pays; when given, the amount left to pay on it is charged. */
    private String id;

    public String getCvv2() {
        return cvv2;
    }

    public void setCvv2(String cvv2) {
        this.cvv2 = cvv2;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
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
}
