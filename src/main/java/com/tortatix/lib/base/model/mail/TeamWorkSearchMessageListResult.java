/*
 * Carries search hits directly as a MessageInfo list under var.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

import java.util.List;

public class TeamWorkSearchMessageListResult extends BaseResult {
    public List<MessageInfo> var;
}
