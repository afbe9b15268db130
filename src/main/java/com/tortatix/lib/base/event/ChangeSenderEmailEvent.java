/*
 * Event holding a sender email string that starts empty rather than null.
 */
package com.tortatix.lib.base.event;

/**
 * 撰写邮件-修改发件人账号事件
 */
public class ChangeSenderEmailEvent {

    public String email = "";

}
