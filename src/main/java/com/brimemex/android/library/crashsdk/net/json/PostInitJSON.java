/*
 * Request body for the initialisation call: app id, a timestamp in seconds, a whole-hour time zone
 * and a signature. All are set through setters, and none can be read back.
 */
package com.brimemex.android.library.crashsdk.net.json;

/**
 * POST-扫地机-初始化
 */
public final class PostInitJSON {

    /**
     * 扫地机ID
     */
    private String appId;

    /**
     * 时间戳（秒）
     */
    private long timestamp;

    /**
     * 时区（整小时）
     */
    private int timeZone;

    /**
     * 签名
     */
    private String sign;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
