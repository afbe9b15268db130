/*
 * Response whose only payload is the string var, added to the common BaseResult fields.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

public class TaskFinishResult extends BaseResult {

    public String var;

}
