/*
 * Contact record that Gson fills from JSON and that also feeds an alphabetical index bar through
 * the BaseIndexPinyinBean overrides. getTarget picks the text to index by, both flags turn on
 * pinyin conversion and section headers for every contact, and equals treats two contacts as the
 * same when their emails match.
 */
package com.tortatix.lib.base.model.contact;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.tortatix.lib.base.widget.indexbarview.IndexBar.bean.BaseIndexPinyinBean;

import java.io.Serializable;
import java.util.ArrayList;

public class ContactBean extends BaseIndexPinyinBean implements Serializable {
    /**
     * Gson reads and writes these fields under the quoted JSON keys, not under the Java field
     * names.
     */
    @SerializedName("id")              //ID
    public String id;
    @SerializedName("FN")              //姓名
    public String name;
    @SerializedName("EMAIL;PREF")         //邮件显示
    public String email;
    @SerializedName("ZS")               //备注
    public String remark;
    @SerializedName("TEL;CELL;VOICE") //电话号码
    public String phone;
    @SerializedName("groups")  //组别
    public ArrayList<String> groups;

    /**
     * With no annotation, Gson maps this flag under its own field name, "checked".
     */
    public boolean checked;

    public ContactBean() {
    }

    public ContactBean(String name) {
        this.name = name;
    }

    public ContactBean(String name, String email) {
        this.name = name;
        this.email = email;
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

    @Override
    public boolean isNeedToPinyin() {
        return true;
    }

    @Override
    public boolean isShowSuspension() {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        ContactBean bean = (ContactBean) obj;
        return TextUtils.equals(email, bean.email);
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
}
