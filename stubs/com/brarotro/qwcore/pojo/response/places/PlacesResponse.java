// Stand-in for com.brarotro.qwcore.pojo.response.places.PlacesResponse of the core SDK (not available here):
// the places nearest first, the details of their offers and the outlet ids the user is checked in at.
package com.brarotro.qwcore.pojo.response.places;

import com.brarotro.qwcore.pojo.response.common.BaseResponse;
import com.brarotro.qwcore.pojo.response.common.OffersBean;
import com.brarotro.qwcore.pojo.response.common.PlaceBean;

import java.util.ArrayList;
import java.util.List;

public class PlacesResponse extends BaseResponse {
    private List<PlaceBean> places = new ArrayList<>();
    private List<OffersBean> offerdetails = new ArrayList<>();
    private List<Integer> checkins = new ArrayList<>();

    public List<PlaceBean> getPlaces() {
        return places;
    }

    public void setPlaces(List<PlaceBean> places) {
        this.places = places;
    }

    public List<OffersBean> getOfferdetails() {
        return offerdetails;
    }

    public void setOfferdetails(List<OffersBean> offerdetails) {
        this.offerdetails = offerdetails;
    }

    public List<Integer> getCheckins() {
        return checkins;
    }

    public void setCheckins(List<Integer> checkins) {
        this.checkins = checkins;
    }
}
