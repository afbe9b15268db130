/*
 * Response model for calendar data parsed from a mail. The event holds organizer, time range,
 * timezone, status, recurrence rule, and visibility and sequence ints. It also holds lists of
 * alarms, attendees, recurrence edit parameters and attachments, plus reply and button flags.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

import java.util.List;

/**
 * 邮件日历解析信息返回值
 */

public class MailEventInfoResult extends BaseResult {
    public MailEventInfo var;

    /**
     * Declared as a non-static inner class, as are the nested types below, so creating one in code
     * needs an enclosing instance.
     */
    public class MailEventInfo {
        public long id;
        public String organizerUid;
        public String organizerEmail;
        public long calendarId;
        public String icalUid;
        public String method;
        public String summary;
        public String location;
        public String description;
        public long dtstart;
        public long dtend;
        public String timezone;
        public String status;
        public String transp;
        public String rrule;
        public boolean isSendEmail;
        /**
         * An int here, not a boolean.
         */
        public int allDay;
        public int visibility;
        public int sequence;
        public List<Alarm> alarms;
        public List<Member> attendees;
        public List<RecurEditParam> recurEditParam;
        public List<AttachInfo> attachInfo;
        /**
         * Event-level reply status; each attendee carries its own replyStatus as well.
         */
        public int replyStatus;
        public boolean isOrganizer;
        // 展示按钮
        public boolean showButton;

        public class Alarm {
            public String action;
            public String trigger;
            /**
             * Kept next to the raw trigger string as a long.
             */
            public long triggerParse;
        }

        public class Member {
            public long uid;
            public String email;
            public String cn;
            public int replyStatus;
            public String partStat;
            public String role;
        }

        public class AttachInfo {
            public String type;
            public String url;
            public String name;
            public String mid;
            public long size;
        }

        public class RecurEditParam {
            public long mode;
            public int id;
            public String operateStartTime;
        }
    }
}
