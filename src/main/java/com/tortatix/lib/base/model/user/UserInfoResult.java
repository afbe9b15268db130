/*
 * Response wrapper whose var field holds the returned UserInfoBean.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

public class UserInfoResult extends BaseResult {
    public UserInfoBean var;
}
