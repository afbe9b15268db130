/*
 * Plain holder of form values for several team templates, grouped by the comments below.
 * noEndTimeSwitch is the only field that is not a string.
 */
package com.tortatix.lib.base.model.mail;

public class TeamContentBean {

    //工作周报
    public String etWeek;
    public String etSummary;
    public String etInstructions;
    public String etNext;

    //审批管理
    public String approvalMetaData;

    //工作周报、审批管理
    public String endTime;
    public boolean noEndTimeSwitch;
    public String alarmTime;

    //任务管理
    public String taskContent;

    //请假、调休、销假
    public String reason;
    public String approvalTypeValue;
    public String leaveTypeValue;
    public String startTimeValue;
    public String endTimeValue;
    public String askLeaveReason;
}
