/*
 * Event carrying a success flag for the contact detail refresh, false by default.
 */
package com.tortatix.lib.base.event;

/**
 * 邮箱-联系人详情页面更新事件
 */
public class RefreshContactDetailEvent {

    public boolean isSuccess = false;


}
