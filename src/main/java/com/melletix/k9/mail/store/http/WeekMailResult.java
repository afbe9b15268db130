/*
 * Holds one record of sender, team, dates and text sections; isOk is true only for S_OK.
 */
package com.melletix.k9.mail.store.http;

public class WeekMailResult {

    public String code;

    public WeekMailContent var;
    public String message;

    public boolean isOk(){return "S_OK".equals(code);}

    public class WeekMailContent {
        public int id;
        public int senderUid;
        /**
         * A single string rather than a list, which this class does not split.
         */
        public String receiverUids;
        public int teamId;
        public String senderDepartment;
        /**
         * Times stay as strings and are not parsed here.
         */
        public String createTime;
        public String updateTime;
        public String businessId;
        public String senderEmail;
        public String subject;
        public String summary;
        public String dateTime;
        public String workContent;
        public String plan;
        public String specialInstruction;
    }
}
