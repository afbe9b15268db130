package com.tortatix.lib.base.event;

/**
 * 邮箱-“我发送的”邮件 进行撤回成功后发出
 */
public class RevokeEvent {
}
