/*
 * Registration response model: its var holds success, whether a mobile can be bound, and the user
 * profile.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

public class RegisterResult extends BaseResult {

    public static class RegisterData {
        public boolean isOk;
        public boolean canBindMobile;
        public UserInfoBean userInfo;
    }

    public RegisterData var;
}
