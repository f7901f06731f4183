// Stand-in part of the core SDK (not available here): what the six payment and recharge replies
// share, the payment id and the gateway page that leads to QWSDK.GATEWAY_RETURN_URL.
package com.brarotro.qwcore.pojo.response.payment;

import com.brarotro.qwcore.pojo.response.common.BaseResponse;

public class GatewayResponse extends BaseResponse {
    private String paymentid;
    private String html;

    public String getPaymentid() {
        return paymentid;
    }

    public void setPaymentid(String paymentid) {
        this.paymentid = paymentid;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }
}
