/*
 * Holds a code and a list of POPAccount records; isOk is true only when the code equals S_OK, so a
 * null code counts as failure, and var may be null on any response.
 */
package com.melletix.k9.mail.store.http;

import java.util.List;

public class POPAccountResult {

    public class POPAccount {
        public String server;
        public int timeout;
        public int port;
        public String type;
        public String username;
        public boolean leaveOnServer;
        public int id;
        public int fid;
        public int color;
        public String smtpHost;
        public int smtpPort;
        public String stats;
    }

    public String code;
    public List<POPAccount> var;

    public boolean isOk() {
        return "S_OK".equals(code);
    }
}
