// Stand-in for com.brarotro.qwcore.pojo.request.places.PlacesRequest of the core SDK (not available here):
// the places around a point.
package com.brarotro.qwcore.pojo.request.places;

import com.brarotro.qwcore.pojo.common.BaseRequest;

public class PlacesRequest extends BaseRequest {
    private String latitude;
    private String longitude;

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
}
