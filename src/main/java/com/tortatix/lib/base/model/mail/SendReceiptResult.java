/*
 * Response to sending a receipt. It carries a sent-info string and details of the saved sent copy.
 * SavedSentBean is a non-static inner class, so each instance belongs to an enclosing
 * SendReceiptResult.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

public class SendReceiptResult extends BaseResult {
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
