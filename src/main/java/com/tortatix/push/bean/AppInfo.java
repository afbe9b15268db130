package com.tortatix.push.bean;

/**
 * The push credentials of the host app (mapped from its own appId/appKey) and its package.
 */
public class AppInfo {
    private String appClientId = "";
    private String appClientSecret = "";
    private String packageName = "";

    public String getAppClientId() {
        return appClientId;
    }

    public void setAppClientId(String appClientId) {
        this.appClientId = appClientId;
    }

    public String getAppClientSecret() {
        return appClientSecret;
    }

    public void setAppClientSecret(String appClientSecret) {
        this.appClientSecret = appClientSecret;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
