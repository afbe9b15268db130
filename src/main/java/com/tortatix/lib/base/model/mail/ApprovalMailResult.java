/*
 * Response wrapper whose var payload is a plain string.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

public class ApprovalMailResult extends BaseResult {

    public String var;
}
