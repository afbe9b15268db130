/*
 * Holds a response code, message and one LeaveApprovalStatus record; isOk compares the code with
 * S_OK, so a null code counts as failure.
 */
package com.melletix.k9.mail.store.http;

public class LeaveApprovalStatusResult {
    public class LeaveApprovalStatus {
        public static final int STATUS_NONE = 0; // 未审批过
        public static final int STATUS_APPROVAL = 1; //已同意
        public static final int STATUS_DISAPPROVAL = 2; //已拒绝
        public String businessId;
        public String leaveType;
        public String startTime;
        public String endTime;
        public String subject;
        public String subStartTime;
        public String subEndTime;
        public String leaveReason;
        /**
         * Starts at -1, which matches none of the STATUS constants, so a record whose status was
         * never filled in stays distinguishable from STATUS_NONE.
         */
        public int status = -1;
        public String senderName;
        public int senderUid;
        public String additionalMsg;
        public boolean executor;
    }

    public String code;
    public String message;
    public LeaveApprovalStatus var;

    public boolean isOk() {
        return "S_OK".equals(code);
    }

}
