/*
 * Event handing over the selected group members as a DialogBean list.
 */
package com.tortatix.lib.base.event;

import com.tortatix.lib.base.model.mail.DialogBean;

import java.util.ArrayList;

/**
 * 群成员 —> 完成事件
 */
public class TeamContactEvent {

    public ArrayList<DialogBean> selectList;

    /**
     * Keeps the caller's list reference as given.
     */
    public TeamContactEvent(ArrayList<DialogBean> list) {
        this.selectList=list;
    }

}
