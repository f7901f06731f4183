// Stand-in for com.brarotro.qwcore.pojo.response.common.OffersBean of the core SDK (not available here):
// an offer of an outlet (discount in percent of the bill).
package com.brarotro.qwcore.pojo.response.common;

import org.parceler.Parcel;

@Parcel
public class OffersBean {
    String id;
    String sdesc;
    String ldesc;
    String discount;

    public OffersBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSdesc() {
        return sdesc;
    }

    public void setSdesc(String sdesc) {
        this.sdesc = sdesc;
    }

    public String getLdesc() {
        return ldesc;
    }

    public void setLdesc(String ldesc) {
        this.ldesc = ldesc;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }
}
