/*
 * Response wrapper for a download code check, whose payload gives the file name and size, expiry
 * time, security level, user name and a drct value.
 */
package com.tortatix.lib.base.model.mail;

import com.tortatix.lib.base.http.BaseResult;

public class CheckTrsDownloadCodeResult extends BaseResult{

    public DownloadCodeResult var;

    public DownloadCodeResult getVar() {
        return var;
    }

    public void setVar(DownloadCodeResult var) {
        this.var = var;
    }

    public class DownloadCodeResult {
        public String userName;
        public String expirytime;
        public long filesize;
        public String securityLevel;
        public String filename;
        public long drct;
    }
}
