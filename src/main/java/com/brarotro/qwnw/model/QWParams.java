/*
 * Holds the host's parameters as thirteen nullable strings and moves them through bundles. The
 * Parcel constructor and writeToParcel define the wire form, one string per field in one fixed
 * order. CREATOR ties the two together for Bundle.getParcelable, as UserHelper uses with
 * "qwParams".
 */
package com.brarotro.qwnw.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parameters the host passes to the SDK under the bundle key "qwParams": the partner and user
 * credentials, the environment and the payment details. Every field is a String and may be null.
 * Carried through bundles as a plain Parcelable (not through Parcels.wrap).
 */
public class QWParams implements Parcelable {

    private String amount;
    private String env;
    private String mobile;
    private String outletid;
    private String partnerid;
    private String passphrase;
    private String signature;
    private String userid;
    private String pullpaymentid;
    private String tip;
    private String uuid;
    private String pushid;
    private String transtactionId;

    /**
     * All fields start null; the host fills the ones it needs through the setters.
     */
    public QWParams() {
    }

    /**
     * Reads must mirror writeToParcel field for field: inserting one read after env would put
     * mobile's value into the new field and shift every later field by one.
     */
    protected QWParams(Parcel in) {
        // writeString(null) is read back as null, so unset fields survive the round trip.
        amount = in.readString();
        env = in.readString();
        mobile = in.readString();
        outletid = in.readString();
        partnerid = in.readString();
        passphrase = in.readString();
        signature = in.readString();
        userid = in.readString();
        pullpaymentid = in.readString();
        tip = in.readString();
        uuid = in.readString();
        pushid = in.readString();
        transtactionId = in.readString();
    }

    /**
     * The write order must match the read order of the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means writing it here and reading it in the constructor at the same
        // position.
        dest.writeString(amount);
        dest.writeString(env);
        dest.writeString(mobile);
        dest.writeString(outletid);
        dest.writeString(partnerid);
        dest.writeString(passphrase);
        dest.writeString(signature);
        dest.writeString(userid);
        dest.writeString(pullpaymentid);
        dest.writeString(tip);
        dest.writeString(uuid);
        dest.writeString(pushid);
        dest.writeString(transtactionId);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Bundle.getParcelable and Intent extras use this field to rebuild the object.
     */
    public static final Creator<QWParams> CREATOR = new Creator<QWParams>() {
        @Override
        public QWParams createFromParcel(Parcel in) {
            return new QWParams(in);
        }

        @Override
        public QWParams[] newArray(int size) {
            // The array factory that the Parcelable contract asks for; its elements start null.
            return new QWParams[size];
        }
    };

    /**
     * Amount and tip stay text here; nothing in this class parses them.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * UserHelper.reportIssue sends this as the outlet id when the bundle has no place.
     */
    public String getOutletid() {
        return outletid;
    }

    public void setOutletid(String outletid) {
        this.outletid = outletid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPullpaymentid() {
        return pullpaymentid;
    }

    public void setPullpaymentid(String pullpaymentid) {
        this.pullpaymentid = pullpaymentid;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPushid() {
        return pushid;
    }

    public void setPushid(String pushid) {
        this.pushid = pushid;
    }

    /**
     * Last in the parcel order, so a new field added after it changes no earlier position.
     */
    public String getTranstactionId() {
        return transtactionId;
    }

    public void setTranstactionId(String transtactionId) {
        this.transtactionId = transtactionId;
    }
}
