/*
 * Response model whose var is a list of email address strings.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

import java.util.ArrayList;

public class FindAccountResult extends BaseResult {
    // 返回邮箱集合
    public ArrayList<String> var;
}
