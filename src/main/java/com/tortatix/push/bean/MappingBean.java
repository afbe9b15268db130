/*
 * Maps an SDK app id to a push app id and key; each field is bound by SerializedName to a JSON key
 * of the same name and marked Expose so it is kept when Gson serializes only exposed fields.
 */
package com.tortatix.push.bean;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;

public class MappingBean {
    @Expose
    @SerializedName("sdkAppId")
    private String sdkAppId;

    @Expose
    @SerializedName("pushAppId")
    private String pushAppId;

    @Expose
    @SerializedName("pushAppKey")
    private String pushAppKey;

    public String getPushAppId() {
        return pushAppId;
    }

    public String getPushAppKey() {
        return pushAppKey;
    }

    public String getSdkAppId() {
        return sdkAppId;
    }

    public void setPushAppId(String pushAppId) {
        this.pushAppId = pushAppId;
    }

    public void setPushAppKey(String pushAppKey) {
        this.pushAppKey = pushAppKey;
    }

    public void setSdkAppId(String sdkAppId) {
        this.sdkAppId = sdkAppId;
    }
}
