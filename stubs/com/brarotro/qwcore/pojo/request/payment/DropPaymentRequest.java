// Stand-in for com.brarotro.qwcore.pojo.request.payment.DropPaymentRequest of the core SDK (not available here):
// drops a pending payment.
package com.brarotro.qwcore.pojo.request.payment;

import com.brarotro.qwcore.pojo.common.BaseRequest;

public class DropPaymentRequest extends BaseRequest {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
