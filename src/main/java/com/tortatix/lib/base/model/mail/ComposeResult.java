/*
 * Compose response with the saved draft's fields and an overflowReason text.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

public class ComposeResult extends BaseResult {

    public String overflowReason;

    public ComposeData var;


    /**
     * Checks the inherited code for exactly "FA_OVERFLOW"; a null code yields false.
     */
    public boolean isOverFlow(){
        return "FA_OVERFLOW".equals(code);
    }


    public class ComposeData {
        public int deliveryMsgType;
        public boolean isHtml;
        public String subject;
        public String content;
        public String id;
        public boolean saveSentCopy;
        public String modifiedDate;
        public String account;
    }
}
