package com.tortatix.lib.component.base.service;

/**
 * 用户账号服务
 */
public interface IAccountService {
}
