// Stand-in for com.brarotro.qwcore.pojo.response.cards.AllCardsResponse of the core SDK (not available here):
// the user's prepaid and saved payment cards.
package com.brarotro.qwcore.pojo.response.cards;

import com.brarotro.qwcore.pojo.response.common.BaseResponse;
import com.brarotro.qwcore.pojo.response.common.PaymentCard;
import com.brarotro.qwcore.pojo.response.common.PrepaidCard;

import java.util.ArrayList;
import java.util.List;

public class AllCardsResponse extends BaseResponse {
    private List<PrepaidCard> prepaidcards = new ArrayList<>();
    private List<PaymentCard> paymentcards = new ArrayList<>();

    public List<PrepaidCard> getPrepaidcards() {
        return prepaidcards;
    }

    public void setPrepaidcards(List<PrepaidCard> prepaidcards) {
        this.prepaidcards = prepaidcards;
    }

    public List<PaymentCard> getPaymentcards() {
        return paymentcards;
    }

    public void setPaymentcards(List<PaymentCard> paymentcards) {
        this.paymentcards = paymentcards;
    }
}
