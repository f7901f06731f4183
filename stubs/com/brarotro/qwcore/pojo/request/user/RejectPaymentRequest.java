// Stand-in for com.brarotro.qwcore.pojo.request.user.RejectPaymentRequest of the core SDK (not available here):
// rejects a payment requested from the user.
package com.brarotro.qwcore.pojo.request.user;

import com.brarotro.qwcore.pojo.common.BaseRequest;

public class RejectPaymentRequest extends BaseRequest {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
