/*
 * Response holding a task mail draft: subject, content, notify type, business id, deadline and
 * notify times, and the send body.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

public class TaskMailDraftResult extends BaseResult {

    public TaskMailDraft var;

    public class TaskMailDraft{

        /**
         * Starts as true, so a draft is treated as having a deadline unless this is set to false.
         */
        public boolean hasDeadlineTime = true;
        public TeamMailBody sendEmailBody;

        public String subject;
        public String content;
        public int notifyType;
        public String businessId;

        public long deadlineTime;
        public long notifyTime;

    }

}
