package com.tortatix.lib.base.event;

/**
 * 举报页面展示信息事件
 */
public class ReportShowMessageEvent {
    /**
     * 展示的信息
     */
    public String message;
}
