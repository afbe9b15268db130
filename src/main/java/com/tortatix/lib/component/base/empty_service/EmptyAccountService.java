/*
 * Account service with no members, matching IAccountService, which declares none.
 */
package com.tortatix.lib.component.base.empty_service;

import com.tortatix.lib.component.base.service.IAccountService;

public class EmptyAccountService implements IAccountService {}
