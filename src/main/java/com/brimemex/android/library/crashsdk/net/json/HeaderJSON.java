/*
 * Holds the app, SDK, process and device fields for a request header. It is filled through
 * setters, and only appId can be read back through a getter.
 */
package com.brimemex.android.library.crashsdk.net.json;

/**
 * HEAD-扫地机：应用与设备信息（X-Client-Data 请求头，也参与签名）
 */
public final class HeaderJSON {

    private String processName;

    private String sdkVersion;

    private String packageName;

    /**
     * 扫地机ID
     */
    private String appId;

    private String appVersion;

    private String channel;

    private String subChannel;

    /**
     * Nested device details, which stay null until setDeviceInfo is called.
     */
    private DeviceInfoJSON deviceInfo;

    public String getAppId() {
        return appId;
    }

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public void setDeviceInfo(DeviceInfoJSON deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
