/*
 * Approval status response; var holds the status, sender details, subject, reason and whether the
 * caller is the executor.
 */
package com.melletix.k9.mail.store.http;

public class CommonApprovalStatusResult {

    public CommonApprovalStatus var;
    public String code;
    public String message;

    public boolean isOk() {
        return "S_OK".equals(code);
    }

    public class CommonApprovalStatus {
        public static final int STATUS_NONE = 0;
        public static final int STATUS_APPROVAL = 1;
        public static final int STATUS_DISAPPROVAL = 2;

        /**
         * When built by its constructor it starts at -1, outside the STATUS_ values 0 to 2, so an
         * unset status can be told apart from STATUS_NONE.
         */
        public int status = -1;
        public String businessId;
        public boolean executor;
        public String additionalMsg;
        public String senderEmail;
        public String reason;
        public String subject;
        public String type;

        public String senderName;
        public int senderUid;
    }
}
