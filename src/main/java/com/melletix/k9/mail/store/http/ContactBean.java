/*
 * Address book entry whose fields are filled from response keys through SerializedName, for
 * example FN into name and EMAIL;PREF into email. It extends an index-bar base class: getTarget
 * gives the text to sort and group by, and the two overrides ask for pinyin conversion and a
 * suspension header.
 */
package com.melletix.k9.mail.store.http;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 通讯录数据
 */

public class ContactBean extends BaseIndexPinyinBean implements Serializable {
    @SerializedName(value = "id")
    public String id;
    @SerializedName(value = "FN")
    public String name;
    @SerializedName(value = "EMAIL;PREF")
    public String email;
    @SerializedName(value = "ZS")
    public String remark;
    @SerializedName(value = "TEL;CELL;VOICE")
    public String phone;
    @SerializedName(value = "groups")
    public ArrayList<String> groups;

    // 是否选择
    public boolean checked;

    public ContactBean() {
    }

    public ContactBean(String name) {
        this.name = name;
    }

    @Override
    public String getTarget() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else if (!TextUtils.isEmpty(email)) {
            return email;
        } else {
            return "#";
        }
    }

    /**
     * Compares only email, ignoring id, name and the other fields; TextUtils.equals also counts
     * two null emails as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContactBean)) {
            return false;
        }
        ContactBean contactBean = (ContactBean) o;
        return TextUtils.equals(email, contactBean.email);
    }

    @Override
    public String toString() {
        return "ContactBean{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", remark='" + remark + '\'' +
                ", phone='" + phone + '\'' +
                ", groups=" + groups +
                '}';
    }

    /**
     * Both flags are always true for every contact.
     */
    @Override
    public boolean isNeedToPinyin() {
        return true;
    }

    @Override
    public boolean isShowSuspension() {
        return true;
    }
}
