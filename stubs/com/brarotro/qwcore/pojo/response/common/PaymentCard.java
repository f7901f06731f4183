// Stand-in for com.brarotro.qwcore.pojo.response.common.PaymentCard of the core SDK (not available here):
// a saved payment card (only its tail leaves the service).
package com.brarotro.qwcore.pojo.response.common;

public class PaymentCard {
    private String cardid;
    private String tail;
    private String type;
    private String network;

    public String getCardid() {
        return cardid;
    }

    public void setCardid(String cardid) {
        this.cardid = cardid;
    }

    public String getTail() {
        return tail;
    }

    public void setTail(String tail) {
        this.tail = tail;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }
}
