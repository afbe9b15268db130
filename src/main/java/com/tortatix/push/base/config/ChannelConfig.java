/*
 * Holds one notification channel entry, mapped by Gson from the snake_case keys in the assets
 * config or built directly for the default channel. Its helpers test which fields are usable.
 */
package com.tortatix.push.base.config;

import android.app.NotificationManager;

import com.brimemex.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChannelConfig implements Serializable {

    @SerializedName("channel_gid")
    private String gId;

    @SerializedName("channel_gname")
    private String gName;

    @SerializedName("channel_id")
    private String id;

    @SerializedName("channel_name")
    private String name;

    @SerializedName("channel_description")
    private String description;

    /**
     * Stays IMPORTANCE_DEFAULT when the key is absent; createChannel in AbstractPushClient does
     * not read this value.
     */
    @SerializedName("channel_importance")
    private int importance = NotificationManager.IMPORTANCE_DEFAULT;

    /**
     * False for null and for the empty string. Any other object, including a string of spaces,
     * counts as present.
     */
    public boolean checkNotNull(Object o) {
        return (null != o) && !"".equals(o);
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public int getImportance() {
        return importance;
    }

    public String getName() {
        return name;
    }

    public String getgId() {
        return gId;
    }

    public String getgName() {
        return gName;
    }

    /**
     * Only id, name and description are required; the caller checks the optional group id and name
     * separately.
     */
    public boolean isAllParamsValid() {
        return checkNotNull(description) && checkNotNull(name) && checkNotNull(id);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImportance(int importance) {
        this.importance = importance;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setgId(String gId) {
        this.gId = gId;
    }

    public void setgName(String gName) {
        this.gName = gName;
    }

    @Override
    public String toString() {
        return "ChannelConfig{" +
                "gId='" + gId + '\'' +
                ", gName='" + gName + '\'' +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", importance=" + importance +
                '}';
    }

    public ChannelConfig(String gid, String gName, String id, String name, String description, int importance) {
        this.gId = gid;
        this.gName = gName;
        this.id = id;
        this.name = name;
        this.description = description;
        this.importance = importance;
    }

    /**
     * Gson builds objects through this constructor, so field initializers such as the importance
     * default run during parsing.
     */
    public ChannelConfig() {
    }
}
