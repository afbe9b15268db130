/*
 * Response model carrying a ticket and the email accounts linked to it, each flagged for last
 * login and selection.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

import java.util.List;

public class listEmailsByTicketResult extends BaseResult {

    public VarBean var;

    public static class VarBean {
        public String ticket;
        public List<EmailBean> emails;
    }

    public static class EmailBean {
        public boolean lastLogin;
        public String email;
        public String avatar;
        public boolean selected;
    }
}
