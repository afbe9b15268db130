/*
 * Response wrapper for one approval item's status, sender, subject, reason and executor flag.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

public class CommonApprovalStatusResult extends BaseResult {

	public CommonApprovalStatus var;

	public class CommonApprovalStatus {
		/**
		 * The status field starts at -1, outside these three constants, so a status that was never
		 * assigned matches none of them.
		 */
		public static final int STATUS_NONE = 0;
		public static final int STATUS_APPROVAL = 1;
		public static final int STATUS_DISAPPROVAL = 2;

		public String type;
		public String senderEmail;
		public String reason;
		public String senderName;
		public int senderUid;
		public String additionalMsg;

		// -1 为异常数据, 0 为审核中, 1 为已审核, 2未通过
		public int status = -1;

		public boolean executor;

		public String businessId;

		public String subject;
	}


}
