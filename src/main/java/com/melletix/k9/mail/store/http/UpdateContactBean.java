/*
 * Contact record whose Gson SerializedName annotations map Java fields to the wire keys; for
 * example, email is read and written as EMAIL;PREF, and phone as TEL;CELL;VOICE.
 */
package com.melletix.k9.mail.store.http;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class UpdateContactBean implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("FN")
    public String name;
    @SerializedName("EMAIL;PREF")
    public String email;
    @SerializedName("ZS")
    public String remark;
    @SerializedName("TEL;CELL;VOICE")
    public String phone;
    @SerializedName("groups")
    public ArrayList<String> groups;

    /**
     * Builds a debug string of all six fields, where null values print as the text null.
     */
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
