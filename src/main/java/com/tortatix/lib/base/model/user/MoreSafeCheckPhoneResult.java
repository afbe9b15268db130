/*
 * Response model for the phone check, exposing the smsType through var or getVar.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

/**
 * 校验手机号返回数据
 */

public class MoreSafeCheckPhoneResult extends BaseResult {

    public static class MoreSafeVar {
        public int smsType;
    }

    public MoreSafeVar getVar() {
        return var;
    }

    public MoreSafeVar var;
}
