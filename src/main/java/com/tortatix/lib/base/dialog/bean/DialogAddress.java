/*
 * Serializable name and address for dialogs, with an item type, an optional hint and two string
 * arrays that Gson reads.
 */
package com.tortatix.lib.base.dialog.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DialogAddress implements Serializable {
    public String name;//姓名
    public String address;//地址
    public int itemType;
    public String hint = "";
    /**
     * Gson maps the JSON key "Resent-From" onto this field, since a hyphen cannot appear in a Java
     * name.
     */
    @SerializedName(value = "Resent-From")
    public String[] resentFrom;
    public String[] sender;

    public DialogAddress(String name, String address, int itemType) {
        this.name = name;
        this.address = address;
        this.itemType = itemType;
    }

    /**
     * Never returns null: a missing address becomes "".
     */
    public String getAddress() {
        if (address == null) {
            return "";
        } else {
            return address;
        }
    }
}
