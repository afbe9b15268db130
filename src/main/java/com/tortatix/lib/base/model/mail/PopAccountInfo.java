/*
 * Settings for one POP account as plain public fields: incoming and SMTP servers, ports, SSL
 * switches and both passwords.
 */
package com.tortatix.lib.base.model.mail;

public class PopAccountInfo {
    public int id;
    public String name;
    public String username;
    public String password;
    public String server;
    public int port;
    public boolean leaveOnServer;
    public int limitDays;
    public boolean useSSL;
    public String type;
    public String smtpHost;
    public int smtpPort;
    public boolean smtpUseSSL;
    public String smtpPassword;
    public boolean ignoreAntispam;
}
