/*
 * Event bundling an error code, the Account involved and the request URL, all supplied together by
 * one constructor.
 */
package com.tortatix.lib.base.event;

import com.tortatix.lib.base.model.user.Account;

public class RecordLogEvent {

    public String errorCode;//code

    public Account account;

    public String requestUrl;

    public RecordLogEvent(String errorCode, Account account, String requestUrl) {
        this.account = account;
        this.requestUrl = requestUrl;
        this.errorCode = errorCode;
    }
}
