/*
 * Response model for a mobile number check, with status helpers that read the base code and
 * message.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

public class CheckMobileResult extends BaseResult {

    public static class CheckData {
        public boolean isOk;
        public String message;
        public int smsType;
    }

    public boolean isBindPhone() {
        // Decides only from the code "EX" and ignores var.
        return "EX".equals(code);
    }

    // 已完善：该手机号已注册完美通行证，可立即登录
    public boolean isPerfectPhone() {
        return "S_OK".equals(code) && "该手机号已注册完美通行证，可立即登录".equals(message);
    }

    public CheckData var;
}
