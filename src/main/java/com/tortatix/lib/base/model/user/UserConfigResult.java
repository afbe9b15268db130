/*
 * Response model whose var carries per-user settings for recall, mobile signature, flags and
 * delayed sending, read as public fields.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

public class UserConfigResult extends BaseResult {


    public ConfigBean var;

    public static class ConfigBean {
        public boolean enableRecall;
        public int enableMobileSign;
        public String mobileSign;
        public int flags;
        public boolean enableDelay;
        public int delaySec;
    }
}
