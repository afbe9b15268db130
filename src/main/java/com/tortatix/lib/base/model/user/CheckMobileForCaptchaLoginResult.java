/*
 * Response model whose var gives the smsType for a captcha login.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

public class CheckMobileForCaptchaLoginResult extends BaseResult {

    public static class CaptchaLoginBean {
        public int smsType;
    }

    public CaptchaLoginBean var;
}
