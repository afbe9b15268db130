/*
 * Wraps one weekly work report under var: sender details, receivers, subject, the report sections
 * and timestamps.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

public class WeekMailResult extends BaseResult {

    public WeekMailContent var;

    /**
     * This is a non-static inner class, so constructing it in code needs an enclosing
     * WeekMailResult; its times and receiverUids are plain strings.
     */
    public class WeekMailContent {
        public int id;
        public String senderEmail;
        public String senderDepartment;
        public int senderUid;
        public String receiverUids;
        public String subject;
        public String dateTime;
        public String workContent;          // 本周工作
        public String plan;                 // 下周计划
        public String summary;              // 工作总结
        public String businessId;
        public String specialInstruction;   // 留言
        public String createTime;
        public String updateTime;
        public int teamId;
    }
}
