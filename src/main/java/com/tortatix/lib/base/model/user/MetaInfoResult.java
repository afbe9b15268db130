/*
 * Deprecated response model for account metadata, including the domain list, login state,
 * registration info and user profile.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

import java.util.List;

@Deprecated
public class MetaInfoResult extends BaseResult {

    public static class RegInfo {
        public boolean canBindMobile;
        public String mobile;
        public String email;
    }

    /**
     * Unlike the static RegInfo, MetaData is an inner class and needs an enclosing MetaInfoResult
     * instance.
     */
    public class MetaData {
        public String domain;
        public List<String> domains;
        public boolean isLogin;
        public RegInfo regInfo;
        public List<String> virtualSeg;
        public boolean hasCustomed;
        public String supportTel;
        public UserInfoBean userInfo;
    }


    public MetaData var;
}
