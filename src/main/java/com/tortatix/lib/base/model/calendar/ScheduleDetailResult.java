/*
 * Response wrapper whose var holds one schedule's full detail.
 */
package com.tortatix.lib.base.model.calendar;

import com.tortatix.lib.base.http.BaseResult;

/**
 * Describe: 日程详情
 *
 */
public class ScheduleDetailResult extends BaseResult {

    public ScheduleResult var;

}
