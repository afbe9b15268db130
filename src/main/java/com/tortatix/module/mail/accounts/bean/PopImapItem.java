package com.tortatix.module.mail.accounts.bean;

/**
 * One POP/IMAP mailbox to create, as sent in the "items" of the create request.
 */
public class PopImapItem {
    public String name;
    public String username;
    public String password;
    public String server;
    public int port;
    public String folderName;
    public boolean ignoreAntispam;
    public boolean autoSync;
    public boolean leaveOnServer;
    public int limitDays;
    public boolean useSSL;
    public String smtpHost;
    public int smtpPort;
    public boolean smtpUseSSL;
}
