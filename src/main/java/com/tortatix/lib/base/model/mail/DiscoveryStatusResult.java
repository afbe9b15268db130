/*
 * Response wrapper with two tip texts and approval and task counts; both counts start at 0.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

import java.io.Serializable;

public class DiscoveryStatusResult extends BaseResult {

    public StatusResult var;

    public class StatusResult implements Serializable{
        public String teamCooperationTips;
        public  String calendarTips;
        public int approvalCount = 0;
        public int taskCount = 0;
    }
}
