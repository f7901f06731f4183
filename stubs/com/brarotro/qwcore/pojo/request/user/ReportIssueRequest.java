// Stand-in for com.brarotro.qwcore.pojo.request.user.ReportIssueRequest of the core SDK (not available here):
// an issue reported about an outlet.
package com.brarotro.qwcore.pojo.request.user;

import com.brarotro.qwcore.pojo.common.BaseRequest;

public class ReportIssueRequest extends BaseRequest {
    private String outletid;
    private String message;

    public String getOutletid() {
        return outletid;
    }

    public void setOutletid(String outletid) {
        this.outletid = outletid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
