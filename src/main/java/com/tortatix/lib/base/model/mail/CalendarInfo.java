/*
 * Calendar invitation data attached to a message: the request method, a MeetingRequest with time,
 * organizer, attendees and body, an attendee flag and a part id.
 */
package com.tortatix.lib.base.model.mail;

import java.io.Serializable;
import java.util.List;

/**
 * @description: 日历信息
 */

public class CalendarInfo implements Serializable {

	/**
	 * 邀请方法类型 ：发起日程邀请-REQUEST 取消邀请-CANCEL
	 */
	public String meetingRequestMethod;

	public MeetingRequest meetingRequest;

	public boolean isAttendee;

	public int meetingRequestPartId;

	/**
	 * MeetingRequest and Attendees are inner, not static, classes, so creating one with new in
	 * Java needs a CalendarInfo instance.
	 */
	public class MeetingRequest implements Serializable {
		public String start;

		public long duration;

		public String UID;

		public String URL;

		public int sensitivity;

		public String organizer;

		public List<Attendees> attendees;

		public String name;

		public boolean allDayEvent;

		public String location;

		public String body;

		public int bodyType;

		public long reminderAS;
	}

	public class Attendees implements Serializable {
		/**
		 * 受邀状态
		 */
		public int status;
		public String email;
		public int type;
	}


}
