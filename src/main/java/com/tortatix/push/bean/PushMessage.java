/*
 * Models a push payload as Gson reads or writes it: message id, bundle id, title, content,
 * production mode, a free-form extra map and two deprecated fields that are still mapped to JSON.
 * Every field carries Expose, so all of them are kept by a Gson instance that skips unexposed
 * fields. The class is also Java-serializable with a fixed version id.
 */
package com.tortatix.push.bean;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

public class PushMessage implements Serializable {
    /**
     * Lookup keys for callers; KEY_MSG_ID matches the msgId JSON key, and the other three match
     * none of this class's fields.
     */
    public static final String KEY_MSG_ID = "msgId";
      public static final String KEY_PACKAGE_NAME = "pkg_name";
    public static final String KEY_STATE = "state";
    public static final String KEY_EXTRA = "userExtra";

    /**
     * Changing a field's type breaks reading objects serialized before the change, because this id
     * stays the same.
     */
    private static final long serialVersionUID = 1420672609912364060L;

    @Expose
    @SerializedName("msgId")
    private String msgId;
    @Expose
    @SerializedName("appId")
    @Deprecated
    private String appId;
    @Expose
    @SerializedName("bundleId")
    private String bundleId;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("content")
    private String content;
    @Expose
    @SerializedName("offline")
    @Deprecated
    private String offline;
    @Expose
    @SerializedName("productionMode")
    private String productionMode;
    /**
     * Values are whatever Gson decodes into Object: nested maps, lists, strings, booleans, or
     * numbers, which default to Double.
     */
    @Expose
    @SerializedName("extra")
    private Map<String, Object> extra;

    public String getMsgId() {
        return msgId;
    }

    @Deprecated
    public String getAppId() {
        return appId;
    }


    public String getBundleId() {
        return bundleId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getOffline() {
        return offline;
    }

    public String getProductionMode() {
        return productionMode;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, Object> extra) {
        this.extra = extra;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    @Deprecated
    public void setAppId(String appId) {
        this.appId = appId;
    }


    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }

    public void setProductionMode(String productionMode) {
        this.productionMode = productionMode;
    }

    /**
     * Includes the deprecated fields; extra is printed with the map's own toString.
     */
    @Override
    public String toString() {
        return "PushMessage{" +
                "msgId='" + msgId + '\'' +
                ", appId='" + appId + '\'' +
                ", bundleId='" + bundleId + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", offline='" + offline + '\'' +
                ", productionMode='" + productionMode + '\'' +
                ", extra=" + extra +
                '}';
    }
}
