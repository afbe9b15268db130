package com.tortatix.lib.base.event;

/**
 * 当例如添加一个邮件联系人这样的流程时，需要在用户点击返回按钮时直接关闭相应的流程页面，而不只是关闭当前的页面，此时可使用该事件。
 */
public class ClosePageEvent {
}
