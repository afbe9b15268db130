/*
 * Response wrapper whose var is a boxed Long, so it can be null.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

public class CreateScheduleResult extends BaseResult {
    public Long var;
}
