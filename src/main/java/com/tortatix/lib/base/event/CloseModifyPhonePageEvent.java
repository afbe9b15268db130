package com.tortatix.lib.base.event;

/**
 * 关闭修改手机页面事件
 */
public class CloseModifyPhonePageEvent {
}
