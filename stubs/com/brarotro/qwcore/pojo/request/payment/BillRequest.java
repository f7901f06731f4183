// Stand-in for com.brarotro.qwcore.pojo.request.payment.BillRequest of the core SDK (not available here):
// the bill waiting at a QR terminal.
package com.brarotro.qwcore.pojo.request.payment;

import com.brarotro.qwcore.pojo.common.BaseRequest;

public class BillRequest extends BaseRequest {
    private String terminalkey;

    public String getTerminalkey() {
        return terminalkey;
    }

    public void setTerminalkey(String terminalkey) {
        this.terminalkey = terminalkey;
    }
}
