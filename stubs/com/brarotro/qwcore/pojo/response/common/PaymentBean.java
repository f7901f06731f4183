// Stand-in for com.brarotro.qwcore.pojo.response.common.PaymentBean of the core SDK (not available here):
// a payment as the service keeps it (bill, pull payment, card or wallet payment).
package com.brarotro.qwcore.pojo.response.common;

import java.io.Serializable;

public class PaymentBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String originalamount;
    private String status;
    private String outletid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOriginalamount() {
        return originalamount;
    }

    public void setOriginalamount(String originalamount) {
        this.originalamount = originalamount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOutletid() {
        return outletid;
    }

    public void setOutletid(String outletid) {
        this.outletid = outletid;
    }
}
