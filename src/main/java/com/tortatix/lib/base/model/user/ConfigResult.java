/*
 * Response model whose var holds a provider mobile, a user code and content text.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

public class ConfigResult extends BaseResult {

    public static class ConfigVarBean {
        public String providerMobile;
        public String userCode;
        public String content;
    }

    public ConfigVarBean var;
}
