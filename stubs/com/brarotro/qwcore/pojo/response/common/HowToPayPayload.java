// Stand-in for com.brarotro.qwcore.pojo.response.common.HowToPayPayload of the core SDK (not available here):
// one deduction of a HowToPay group.
package com.brarotro.qwcore.pojo.response.common;

import java.io.Serializable;

public class HowToPayPayload implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String metacardname;
    private String sdesc;
    private String amount;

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

    public String getMetacardname() {
        return metacardname;
    }

    public void setMetacardname(String metacardname) {
        this.metacardname = metacardname;
    }

    public String getSdesc() {
        return sdesc;
    }

    public void setSdesc(String sdesc) {
        this.sdesc = sdesc;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
