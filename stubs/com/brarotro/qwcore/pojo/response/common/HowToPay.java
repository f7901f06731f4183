// Stand-in for com.brarotro.qwcore.pojo.response.common.HowToPay of the core SDK (not available here):
// one group of deductions (method credit, offer or prepaid) and its entries.
package com.brarotro.qwcore.pojo.response.common;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HowToPay implements Serializable {
    private static final long serialVersionUID = 1L;

    private String method;
    private ArrayList<HowToPayPayload> payload = new ArrayList<>();

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public List<HowToPayPayload> getPayload() {
        return payload;
    }

    public void setPayload(ArrayList<HowToPayPayload> payload) {
        this.payload = payload;
    }
}
