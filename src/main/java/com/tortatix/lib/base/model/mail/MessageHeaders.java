/*
 * Gson model for a few resent and sender header values; only resentFrom is mapped from a
 * differently named key, Resent-From.
 */
package com.tortatix.lib.base.model.mail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MessageHeaders implements Serializable {
    public String resentDate;
    @SerializedName("Resent-From")
    public String[] resentFrom;

    public String[] Sender;
}
