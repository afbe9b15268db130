/*
 * Holds session identifiers and a domain for the current user; every string field starts empty.
 */
package com.tortatix.lib.base.model.user;

import android.net.Uri;
import android.text.TextUtils;

import com.tortatix.lib.base.config.EnvConfig;

public class UserSession {
    private String ssid = "";
    public String trsDLKey = "";
    public String sid = "";
    public String coremail = "";
    private String domain = "";

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getSid() {
        return TextUtils.isEmpty(sid) ? "" : sid;
    }

    /**
     * Lazily takes the host of EnvConfig.getAPIBaseURL() and caches it; setting an empty domain
     * makes the next call work it out again.
     */
    public String getDomain() {
        if (TextUtils.isEmpty(domain)) {
            domain = Uri.parse(EnvConfig.getAPIBaseURL()).getHost();
        }
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }


}
