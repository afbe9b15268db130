package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

import java.io.Serializable;

/**
 * Serializable response model whose var is a single string.
 */
public class InviteUrlResult extends BaseResult implements Serializable {
    public String var;
}
