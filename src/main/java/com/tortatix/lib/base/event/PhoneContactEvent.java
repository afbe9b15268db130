/*
 * Event handing over the contacts picked from the address book as a DialogBean list.
 */
package com.tortatix.lib.base.event;

import com.tortatix.lib.base.model.mail.DialogBean;

import java.util.ArrayList;

/**
 * 通讯录 —> 完成事件
 */
public class PhoneContactEvent {

    public ArrayList<DialogBean> selectList;

    /**
     * Stores the caller's list reference as given.
     */
    public PhoneContactEvent(ArrayList<DialogBean> list) {
        this.selectList=list;
    }

}
