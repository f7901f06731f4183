// Stand-in for com.brarotro.qwcore.pojo.response.payment.RechargePrepaidCardUsingSavedPaymentCardResponse of the core SDK (not available here):
// the payment id and the gateway page that leads to QWSDK.GATEWAY_RETURN_URL.
package com.brarotro.qwcore.pojo.response.payment;

import com.brarotro.qwcore.pojo.response.common.BaseResponse;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class RechargePrepaidCardUsingSavedPaymentCardResponse extends BaseResponse {
    private String paymentid;
    private String html;

    public RechargePrepaidCardUsingSavedPaymentCardResponse() {
    }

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
