/*
 * Login response model with session ids and the user profile in var.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

/**
 * 登录返回结果
 */

public class LoginResult extends BaseResult {

    public static class LoginVarBean {
        public String sid;
        public String ssid;
        public UserInfoBean userInfo;
    }

    /**
     * Never returns null: a missing var or a null sid yields an empty string.
     */
    public String getSid() {
        if (var != null && var.sid != null) {
            return var.sid;
        }
        return "";
    }

    public LoginVarBean var;
}
