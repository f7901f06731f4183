// Stand-in for com.brarotro.qwcore.pojo.request.cards.DeleteCardRequest of the core SDK (not available here):
// removes one saved payment card.
package com.brarotro.qwcore.pojo.request.cards;

import com.brarotro.qwcore.pojo.common.BaseRequest;

public class DeleteCardRequest extends BaseRequest {
    private String card_id;

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }
}
