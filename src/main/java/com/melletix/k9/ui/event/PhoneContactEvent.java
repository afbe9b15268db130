/*
 * Holds a list of DialogBean selections; the constructor stores the caller's list reference itself
 * rather than a copy.
 */
package com.melletix.k9.ui.event;

import com.melletix.k9.ui.dialog.DialogBean;

import java.util.ArrayList;

public class PhoneContactEvent {

    public ArrayList<DialogBean> selectList;

    public PhoneContactEvent(ArrayList<DialogBean> selectList) {
        this.selectList = selectList;
    }
}
