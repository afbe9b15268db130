package com.tortatix.lib.base.event;

/**
 * 邮件文件中心 事件
 */
public class FileCenterEvent {
}
