// Stand-in for com.brarotro.qwcore.pojo.response.payment.RechargePrepaidCardUsingNewPaymentCardResponse of the core SDK (not available here):
// a GatewayResponse, the payment id and the gateway page that leads to QWSDK.GATEWAY_RETURN_URL.
package com.brarotro.qwcore.pojo.response.payment;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class RechargePrepaidCardUsingNewPaymentCardResponse extends GatewayResponse {
}
