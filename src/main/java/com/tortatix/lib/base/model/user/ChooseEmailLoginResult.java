/*
 * Standalone response model that declares its own code and message instead of extending
 * BaseResult. Its var is a list, and each entry holds a token, session ids and a user profile.
 */
package com.tortatix.lib.base.model.user;

import java.util.List;

public class ChooseEmailLoginResult {

    public String code;
    public String message;
    /**
     * This nested type shadows the package's UserInfoBean inside this file, which is why the fully
     * qualified name is used below.
     */
    public static class UserInfoBean {
        public String mobileEmail;
        public String email;
        public String avatar;
        public String sid;
        public int uid;
        public int gender;
        public String mobile;
        public int mobileProtect;
        public String fullName;
        public String hideMobileEmail;
        public String hideMobile;
        public String calendarShow;
        public String address;
        public int lastLoginTime;
        public String loginEmail;
        public int type;
    }

    public static class VarBean {
        public String token;
        public ChooseEmailLoginResult.UserInfoBean userInfo;
        public String sid;
        public String ssid;
    }

    public List<ChooseEmailLoginResult.VarBean> var;

}
