// Stand-in for com.brarotro.qwcore.pojo.response.places.PlaceResponse of the core SDK (not available here):
// reply of getPlace.
package com.brarotro.qwcore.pojo.response.places;

import com.brarotro.qwcore.pojo.response.common.BaseResponse;
import com.brarotro.qwcore.pojo.response.common.PlaceBean;

public class PlaceResponse extends BaseResponse {
    private PlaceBean place;

    public PlaceBean getPlace() {
        return place;
    }

    public void setPlace(PlaceBean place) {
        this.place = place;
    }
}
