/*
 * Holds an app id plus a vendor app id and key, bound to the JSON keys appId, vendorAppId and
 * vendorAppKey by the Gson annotations.
 */
package com.tortatix.push.bean;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;

public class CertificateInfo {

    @Expose
    @SerializedName("appId")
    private String appId;

    /**
     * The Java name differs from its JSON key; both vendor fields start as empty strings, not
     * null, when created with new.
     */
    @Expose
    @SerializedName("vendorAppId")
    private String xmAppId = "";

    @Expose
    @SerializedName("vendorAppKey")
    private String xmAppKey = "";

    public String getAppId() {
        return appId;
    }

    public String getXmAppId() {
        return xmAppId;
    }

    public String getXmAppKey() {
        return xmAppKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setXmAppId(String xmAppId) {
        this.xmAppId = xmAppId;
    }

    public void setXmAppKey(String xmAppKey) {
        this.xmAppKey = xmAppKey;
    }
}
