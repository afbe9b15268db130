/*
 * Carries the same contact fields under the same JSON keys as ContactBean, but without the
 * index-bar behaviour, the checked flag or email-based equality. That makes it a bare payload for
 * sending contact changes.
 */
package com.tortatix.lib.base.model.contact;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdateContactBean implements Serializable {
    @SerializedName("id")              //ID
    public String id;
    @SerializedName("FN")              //姓名
    public String name;
    @SerializedName("EMAIL;PREF") //邮件显示
    public String email;
    @SerializedName("ZS")            //备注
    public String remark;
    @SerializedName("TEL;CELL;VOICE") //电话号码
    public String phone;
    @SerializedName("groups")        //组别
    public ArrayList<String> groups;

    public UpdateContactBean() {
    }

    @Override
    public String toString() {
        // The text starts with "ContactBean{", so its output reads the same as ContactBean's.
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
