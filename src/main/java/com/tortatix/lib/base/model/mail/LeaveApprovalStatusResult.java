/*
 * Response wrapper for a leave request's approval state, with sender, leave type, reason, start
 * and end times, subStartTime, subEndTime and an executor flag.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

public class LeaveApprovalStatusResult extends BaseResult {

	public LeaveApprovalStatus var;

	public class LeaveApprovalStatus {
		/**
		 * The status field starts at -1, matching none of these constants until it is assigned.
		 */
		public static final int STATUS_NONE = 0;
		public static final int STATUS_APPROVAL = 1;
		public static final int STATUS_DISAPPROVAL = 2;

		public String endTime;
		public String businessId;
		public String subject;
		public String leaveType;
		public String leaveReason;
		public String senderName;
		public String subEndTime;
		public int senderUid;
		public String startTime;
		public String subStartTime;
		public String additionalMsg;
		// -1 为异常数据, 0 为申请中, 1 为已申请, 2未通过
		public int status = -1;

		public boolean executor;
	}
}
