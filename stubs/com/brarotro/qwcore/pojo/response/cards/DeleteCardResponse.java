// Stand-in for com.brarotro.qwcore.pojo.response.cards.DeleteCardResponse of the core SDK (not available here):
// reply of deleteCard.
package com.brarotro.qwcore.pojo.response.cards;

import com.brarotro.qwcore.pojo.response.common.BaseResponse;

public class DeleteCardResponse extends BaseResponse {
    private String cardid;

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }
}
