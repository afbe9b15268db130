/*
 * Detail model for a single schedule entry: it holds flags, organizer data and timing fields, plus
 * three nested serializable lists for attendees, alarms and attachments. Times such as dtstart,
 * dtend and updateTime are 13-digit millisecond timestamps, as in the samples. The nested beans
 * only hold data and have no behavior of their own.
 */
package com.tortatix.lib.base.model.calendar;

import com.tortatix.lib.base.http.BaseResult;

import java.io.Serializable;
import java.util.ArrayList;

public class ScheduleResult extends BaseResult {

    public boolean showButton;


    /**
     * String fields here and in the nested beans start as empty strings, so a payload that omits
     * one leaves "" when the object is built through the no-arg constructor. The list fields have
     * no default and stay null when absent.
     */
    public String organizerEmail = "";
    /**
     * authList : [1,2,3]的长整型
     */

    public ArrayList<Long> authList;

    public boolean modify;

    /**
     * rruleText : EVERY WORKDAY,UNTIL 2021-03-19 11:02
     */

    public String rruleText = "";
    /**
     * type : 1,2,3 日程，任务单邮件，会议
     */

    public int type;

    public String icalUid = "";
    /**
     * status : 颜色状态
     */

    public String status = "";
    /**
     * createTime : 创建时间
     */

    public String createTime = "";
    /**
     * method : cancel
     */

    public String method = "";
    /**
     * replyStatus : 成员状态
     */

    public int replyStatus;
    /**
     * organizerUid : 创建人uid
     */

    public long organizerUid;

    public long sequence;
    /**
     * isOrganizer : true
     */

    public boolean isOrganizer;

    /**
     * cancelShare : true 是否能取消共享
     */

    public boolean cancelShare;

    /**
     * isAttendee : true
     */

    public boolean isAttendee;

    /**
     * id : 220423
     */
    public long id;
    /**
     * updateTime : 1861590764619
     */

    public long updateTime;
    /**
     * summary :
     */

    public String summary = "";
    /**
     * description :
     */

    public String description = "";
    /**
     * allDay : 0
     */

    public int allDay;
    /**
     * dtstart : 1870113900000
     */

    public long dtstart;
    /**
     * dtend : 1870113900000
     */

    public long dtend;
    /**
     * rrule :
     */

    public String rrule = "";
    /**
     * location :
     */

    public String location = "";
    /**
     * transp : OPAQUE
     */

    public String transp = "";
    /**
     * visibility : 1
     */

    public int visibility;
    /**
     * timezone : Asia/Shanghai
     */

    public String timezone = "";
    /**
     * role : 3
     */

    public int role;
    /**
     * calendarId : 13412
     */

    public long calendarId;
    /**
     * share : true
     */

    public boolean share;
    /**
     * attendees : [{"uid":"usr_77b08","role":"3","partStat":"ACCEPTED"}]
     */

    public ArrayList<AttendeesBean> attendees;
    /**
     * alarms : [{"triggerParse":-300000,"action":"DISPLAY","triggerTag":";TYPE=EMAIL:","trigger":"-PT5M"}]
     */

    public ArrayList<AlarmsBean> alarms;
    /**
     * attachInfo : [{"mid":"87mdZawPVTVrqMJacsioDSmV:1","name":"3.jpg","type":"jpg","size":116412}]
     */

    public ArrayList<AttachInfoBean> attachInfo;

    public String feiShuMeetingUrl = "";

    /**
     * role is a String defaulting to "0" here, unlike the outer int role; partStat carries the
     * reply as text, such as ACCEPTED, next to the numeric replyStatus.
     */
    public static class AttendeesBean implements Serializable {
        /**
         * uid : usr_77b08
         * role : 3
         * partStat : ACCEPTED
         */

        public String uid = "";
        public String cn = "";
        public String email = "";
        public String partStat = "";
        public int replyStatus;
        public String role = "0";
    }

    /**
     * triggerParse is the trigger in milliseconds: the sample -PT5M means five minutes before, and
     * -5 × 60 × 1000 = -300000 matches the sample triggerParse.
     */
    public static class AlarmsBean implements Serializable {
        /**
         * triggerParse : -300000
         * action : DISPLAY
         * triggerTag : ;TYPE=EMAIL:
         * trigger : -PT5M
         */

        public long triggerParse;
        public String action = "";
        public String triggerTag = "";
        public String trigger = "";
    }

    /**
     * Attachment entry whose type repeats the extension found in name, as in the sample 3.jpg and
     * jpg; url defaults to empty like the other strings.
     */
    public static class AttachInfoBean implements Serializable {
        /**
         * mid : 87mdZawPVTVrqMJacsioDSmV:1
         * name : 3.jpg
         * type : jpg
         * size : 116412
         */

        public String url = "";
        public String name = "";
        public String type = "";
        public long size;
        public String mid = "";
    }
}
