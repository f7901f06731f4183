// Stand-in for com.brarotro.qwcore.pojo.request.places.CheckinRequest of the core SDK (not available here):
// a check-in at (or, for checkout, out of) an outlet.
package com.brarotro.qwcore.pojo.request.places;

import com.brarotro.qwcore.pojo.common.BaseRequest;

public class CheckinRequest extends BaseRequest {
    private int outletid;
    private String type;
    private String tablenumber;

    public int getOutletid() {
        return outletid;
    }

    public void setOutletid(int outletid) {
        this.outletid = outletid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTablenumber() {
        return tablenumber;
    }

    public void setTablenumber(String tablenumber) {
        this.tablenumber = tablenumber;
    }
}
