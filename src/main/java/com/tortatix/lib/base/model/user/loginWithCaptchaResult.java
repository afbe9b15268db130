/*
 * Login response model; var holds the user info, a token and session ids.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

import java.io.Serializable;

public class loginWithCaptchaResult extends BaseResult {
    public LoginVarBean var;

    /**
     * Returns "" instead of null when var or its sid is missing.
     */
    public String getSid() {
        return this.var != null && this.var.sid != null ? this.var.sid : "";
    }

    public static class LoginVarBean implements Serializable {
        public UserInfoBean userInfo;
        public String token;
        public String sid;
        public String ssid;
    }
}
