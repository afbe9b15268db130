/*
 * Event carrying the Account that needs to log in again, set by the constructor.
 */
package com.tortatix.lib.base.event;

import com.tortatix.lib.base.model.user.Account;

/**
 * 重新登录事件
 */
public class ReLoginEvent {

    public Account account;

    public ReLoginEvent(Account account) {
        this.account = account;
    }

}
