// Stand-in for com.brarotro.qwcore.pojo.response.common.PlaceBean of the core SDK (not available here):
// an outlet of a retailer, as the places calls answer it.
package com.brarotro.qwcore.pojo.response.common;

import org.parceler.Parcel;

import java.util.List;

@Parcel
public class PlaceBean {
    String id;
    String name;
    String address;
    String phone;
    String timings;
    String retailerid;
    String retailername;
    String categoryid;
    String menucount;
    String delivery;
    String tablepay;
    String latitude;
    String longitude;
    String retailermetacardid;
    String companymetacardid;
    String[] offers;
    List<OffersBean> offerdetails;
    boolean checkedIn;
    float distance;

    public PlaceBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTimings() {
        return timings;
    }

    public void setTimings(String timings) {
        this.timings = timings;
    }

    public String getRetailerid() {
        return retailerid;
    }

    public void setRetailerid(String retailerid) {
        this.retailerid = retailerid;
    }

    public String getRetailername() {
        return retailername;
    }

    public void setRetailername(String retailername) {
        this.retailername = retailername;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public String getMenucount() {
        return menucount;
    }

    public void setMenucount(String menucount) {
        this.menucount = menucount;
    }

    public String getDelivery() {
        return delivery;
    }

    public void setDelivery(String delivery) {
        this.delivery = delivery;
    }

    public String getTablepay() {
        return tablepay;
    }

    public void setTablepay(String tablepay) {
        this.tablepay = tablepay;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getRetailermetacardid() {
        return retailermetacardid;
    }

    public void setRetailermetacardid(String retailermetacardid) {
        this.retailermetacardid = retailermetacardid;
    }

    public String getCompanymetacardid() {
        return companymetacardid;
    }

    public void setCompanymetacardid(String companymetacardid) {
        this.companymetacardid = companymetacardid;
    }

    public String[] getOffers() {
        return offers;
    }

    public void setOffers(String[] offers) {
        this.offers = offers;
    }

    public List<OffersBean> getOfferdetails() {
        return offerdetails;
    }

    public void setOfferdetails(List<OffersBean> offerdetails) {
        this.offerdetails = offerdetails;
    }

    public boolean isCheckedIn() {
        return checkedIn;
    }

    public void setCheckedIn(boolean checkedIn) {
        this.checkedIn = checkedIn;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}
