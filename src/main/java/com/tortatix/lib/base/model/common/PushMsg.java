/*
 * Serializable push payload: type holds one of the three constants, alongside uid, msgId and two
 * nested payload objects.
 */
package com.tortatix.lib.base.model.common;

import java.io.Serializable;

public class PushMsg implements Serializable {
    public static final int MESSAGE_TYPE_NEW_MAIL = 1;
    public static final int MESSAGE_TYPE_EVENT = 2;
    public static final int MESSAGE_TYPE_PENDING = 3;

    public int type;
    public String uid;
    public String msgId;
    public PendingTaskAndApprove bean;
    public EventMessage event;

    /**
     * Non-static inner class, so creating one in code needs an enclosing PushMsg instance; the
     * same holds for EventMessage.
     */
    public class PendingTaskAndApprove implements Serializable {
        public int approvalUnReadNums;
        public int taskUnReadNums;

        public int status;

        public int tab;	// 详情中选中页面，第一个页面：0， 第二个也面：1
    }

    public class EventMessage implements Serializable {
        public String calendarId;
        public String startDate;
        public String eventId;
    }
}
