/*
 * Plain holder of options for sending a team mail. It has no logic, so every value passes through
 * exactly as set, and the long and boolean fields stay 0 or false unless assigned.
 */
package com.tortatix.lib.base.model.mail;

public class TeamMailBody {
    public String id;
    public String action;
    public String partId;
    public String decryptPassword;
    public String encryptPassword;
    public long saveSentLimit;
    public long saveSentTimeout;
    public boolean returnInfo;
    public boolean autosaveHitCounter;
    public long saveTextThreshold;
    public boolean notifyEML;
    public boolean autoMarkRead;
    public String autosaveRcptsMode;
    public long delayTime;
    public String verifyCode;
    public String xMailerExt;
    public String attrs;
    public boolean savePassword;
}
