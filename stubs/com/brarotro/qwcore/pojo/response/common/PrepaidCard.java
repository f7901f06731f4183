// Stand-in for com.brarotro.qwcore.pojo.response.common.PrepaidCard of the core SDK (not available here):
// a retailer's prepaid card held by the user.
package com.brarotro.qwcore.pojo.response.common;

public class PrepaidCard {
    private String id;
    private String prepaidid;
    private String metacardid;
    private String retailer;
    private String name;
    private String balance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrepaidid() {
        return prepaidid;
    }

    public void setPrepaidid(String prepaidid) {
        this.prepaidid = prepaidid;
    }

    public String getMetacardid() {
        return metacardid;
    }

    public void setMetacardid(String metacardid) {
        this.metacardid = metacardid;
    }

    public String getRetailer() {
        return retailer;
    }

    public void setRetailer(String retailer) {
        this.retailer = retailer;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    @Override
    public String toString() {
        return "PrepaidCard{prepaidid=" + prepaidid + ", metacardid=" + metacardid + ", name=" + name
                + ", balance=" + balance + "}";
    }
}
