/*
 * Response to sending a reply. It carries a sent-info string and details of the saved sent copy:
 * ids, IMAP folder, mail size and capacity figures. SavedSentBean is a non-static inner class, so
 * each instance belongs to an enclosing ReplyMessageResult.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

public class ReplyMessageResult extends BaseResult {
    public String sentTInfo;
    public SavedSentBean savedSent;

    public class SavedSentBean{
        public int msid;
        public String mid;
        public String imapFolder;
        public long imapID;
        public long mailSize;
        public long totalCapacity;
        public long usedCapacityKB;
    }
}
