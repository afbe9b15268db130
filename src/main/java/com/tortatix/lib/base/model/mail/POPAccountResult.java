/*
 * Reply listing POP mail accounts in var. Each POPAccount carries its incoming server, SMTP and
 * fetch settings, plus a Stats record with start and end times, a code and a failure message.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

import java.io.Serializable;
import java.util.List;

public class POPAccountResult extends BaseResult {
    public List<POPAccount> var;

    /**
     * Serializable so an account can be passed along whole; unlike PopAccountInfo, it has no
     * password fields.
     */
    public static class POPAccount implements Serializable {
        public int id;
        public int fid;
        public int color;
        public String name;
        public String username;
        public int port;
        public boolean leaveOnServer;//代表是否保留副本
        public int senderType;
        public String server;
        public String smtpHost;
        public int smtpPort;
        public boolean verification;
        public int timeout;
        public String uid;
        public int limitDays;// 限制收取天数
        public boolean useSSL;
        public boolean ignoreAntispam;
        public Stats stats;
        public String type;
        public int viewType;
    }

    public static class Stats implements Serializable {
        public String startTime;
        public String endTime;
        public String code;
        public String failedMessage;
    }
}
