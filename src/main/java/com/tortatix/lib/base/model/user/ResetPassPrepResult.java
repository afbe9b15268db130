/*
 * Response model for the password reset step: its var holds mail status, mobile and whether an SMS
 * code was sent.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

/**
 * 重置密码-前置条件
 */
public class ResetPassPrepResult extends BaseResult {

    public static class VarBean {
        public boolean isMailOK;
        public String mobile;
        public boolean smsCodeSent;
    }

    public VarBean var;
}
