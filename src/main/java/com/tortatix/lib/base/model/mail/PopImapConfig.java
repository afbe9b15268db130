/*
 * Holds a list of per-domain mail server settings and finds the entry for a given domain. Each
 * MailBean carries an optional POP3 block and an optional IMAP block. Its getters read from the
 * POP3 block when defaultType is exactly "pop3" and from the IMAP block in every other case. When
 * the chosen block is null, each getter returns a fixed fallback. getMainBeanByDomain scans the
 * list for an exact domain match.
 */
package com.tortatix.lib.base.model.mail;

import android.text.TextUtils;

import com.tortatix.lib.base.http.BaseResult;

import java.util.List;

public class PopImapConfig extends BaseResult{
    public List<MailBean> var;

    public static class MailBean {
        public String domain;
        public String largeIconUrl;
        public String iconUrl;
        public String defaultType;
        public boolean displayable;
        public int viewType;
        public Pop3Bean pop3;
        public ImapBean imap;

        /**
         * Returns "" when the chosen block is null. Any defaultType other than "pop3", including
         * null or "none", reads the IMAP block.
         */
        public String getServer() {
            String server = "";
            if("pop3".equals(defaultType)){
                server = pop3 != null ? pop3.server : server;
            }else {
                server = imap != null ? imap.server : server;
            }
            return server;
        }

        public String getSmtpHost() {
            String host = "";
            if("pop3".equals(defaultType)){
                host = pop3 != null ? pop3.smtpHost : host;
            }else {
                host = imap != null ? imap.smtpHost : host;
            }
            return host;
        }

        /**
         * Normalises defaultType to "pop3", "imap" or "none". Unknown or null values map to "none"
         * here, while the other getters still read the IMAP block for them.
         */
        public String getType() {
            if("pop3".equals(defaultType)){
                return "pop3";
            }else if("imap".equals(defaultType)){
                return "imap";
            }else {
                return "none";
            }
        }

        /**
         * The fallback of 465 applies only when the chosen block is null. A block that exists but
         * has no value set returns its own field's value, which is 0 for an int.
         */
        public int getSmtpSSLPort() {
            int smtpSSLPort = 465;
            if("pop3".equals(defaultType)){
                smtpSSLPort = pop3 != null ? pop3.smtpSSLPort : smtpSSLPort;
            }else {
                smtpSSLPort = imap != null ? imap.smtpSSLPort : smtpSSLPort;
            }
            return smtpSSLPort;
        }

        public int getSmtpPort() {
            int smtpPort = 0;
            if("pop3".equals(defaultType)){
                smtpPort = pop3 != null ? pop3.smtpPort : smtpPort;
            }else {
                smtpPort = imap != null ? imap.smtpPort : smtpPort;
            }
            return smtpPort;
        }

        public boolean isSmtpUseSSL() {
            boolean smtpUseSSL = true;
            if("pop3".equals(defaultType)){
                smtpUseSSL = pop3 != null ? pop3.smtpUseSSL : smtpUseSSL;
            }else {
                smtpUseSSL = imap != null ? imap.smtpUseSSL : smtpUseSSL;
            }
            return smtpUseSSL;
        }

        /**
         * Picks sslPort when the block's useSSL is true and its plain port otherwise. For example,
         * useSSL false, port 143 and sslPort 993 return 143. The 110 fallback is used only when
         * the block is null.
         */
        public int getSslPort() {
            int sslPort = 110;
            if("pop3".equals(defaultType)){
                sslPort = pop3 != null ? ( pop3.useSSL ? pop3.sslPort: pop3.port ): sslPort;
            }else {
                sslPort = imap != null ? ( imap.useSSL ? imap.sslPort: imap.port ): sslPort;
            }
            return sslPort;
        }

        public int getPort() {
            int port = 0;
            if("pop3".equals(defaultType)){
                port = pop3 != null ? pop3.port : port;
            }else {
                port = imap != null ? imap.port : port;
            }
            return port;
        }

        /**
         * Reports true when the chosen block is null. Otherwise it returns the block's own useSSL
         * flag, which defaults to false for a boolean.
         */
        public boolean isUseSSL() {
            boolean useSSL = true;
            if("pop3".equals(defaultType)){
                useSSL = pop3 != null ? pop3.useSSL : useSSL;
            }else {
                useSSL = imap != null ? imap.useSSL : useSSL;
            }
            return useSSL;
        }
    }

    /**
     * Pop3Bean and ImapBean declare the same fields, so MailBean reads them the same way.
     */
    public static class Pop3Bean {
        public String server;
        public boolean useSSL;
        public String type;
        public int port;
        public int sslPort;
        public String smtpHost;
        public boolean smtpUseSSL;
        public int smtpSSLPort;
        public int smtpPort;
    }

    public static class ImapBean {
        public String server;
        public boolean useSSL;
        public String type;
        public int port;
        public int sslPort;
        public String smtpHost;
        public boolean smtpUseSSL;
        public int smtpSSLPort;
        public int smtpPort;
    }

    /**
     * Returns null for a null or empty domain, a null or empty list, or no match. Null entries are
     * skipped, the comparison is case-sensitive, and the first match wins among duplicates.
     */
    public MailBean getMainBeanByDomain(String domain){
        if(!TextUtils.isEmpty(domain)) {
            List<MailBean> beans = var;
            if(beans == null || beans.isEmpty()){
                return null;
            }
            for(MailBean bean : var){
                if(bean != null && domain.equals(bean.domain)){
                    return bean;
                }
            }
        }
        return null;
    }
}
