/*
 * Serializable entry for choosing a sender: an id, an address, a default flag and an extra int.
 * The string fields start as "" so unset ones are not null.
 */
package com.tortatix.lib.base.model.mail;

import java.io.Serializable;

public class SenderSelectDialogBean implements Serializable{

    public int id;
    public String mail = "";
    public boolean isDefault;
    public String username = "";
    public String defaultPopSenderAddress = "";
    public int extra;

    public SenderSelectDialogBean(){

    }

    /**
     * Leaves username and defaultPopSenderAddress at "". Passing a null email replaces the ""
     * default with null.
     */
    public SenderSelectDialogBean(int id, String email, boolean isDefault, int extra) {
        this.id = id;
        this.mail = email;
        this.isDefault = isDefault;
        this.extra = extra;
    }
}
