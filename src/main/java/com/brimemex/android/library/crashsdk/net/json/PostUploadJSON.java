/*
 * Holds the eight values reportCrash sends as multipart form parts: app ID, timestamp, sign, crash
 * type, crash time, time zone, process up time and extra info. Four are strings (appId, sign,
 * crashTime, extraInfo) and the rest are numbers. equals, hashCode and toString all cover the same
 * eight fields.
 */
package com.brimemex.android.library.crashsdk.net.json;

import java.util.Objects;

/**
 * POST-扫地机-文件上传
 */
public final class PostUploadJSON {

    /**
     * 扫地机ID
     */
    private String appId;

    /**
     * 时间戳
     */
    private long timestamp;

    /**
     * 签名
     */
    private String sign;

    /**
     * 崩溃类型
     */
    private int crashType;

    /**
     * 崩溃时间
     */
    private String crashTime;


    /**
     * 时区
     */
    private int timeZone;

    /**
     * 当前进程上线时间
     */
    private long processUpTime;

    /**
     * 额外信息
     */
    private String extraInfo;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || PostUploadJSON.class != o.getClass())
            return false;
        PostUploadJSON that = (PostUploadJSON) o;
        // timestamp compares with ==; the other primitives box through Objects.equals with the
        // same result, and a null string equals only another null.
        return timestamp == that.timestamp && Objects.equals(crashType, that.crashType)
                && Objects.equals(timeZone, that.timeZone) && Objects.equals(processUpTime, that.processUpTime)
                && Objects.equals(appId, that.appId) && Objects.equals(sign, that.sign)
                && Objects.equals(crashTime, that.crashTime)
                && Objects.equals(extraInfo, that.extraInfo);
    }

    public String getAppId() {
        return appId;
    }
    /**
     * A string, while timestamp and processUpTime are longs; reportCrash passes it through
     * String.valueOf, so null goes out as the text null.
     */
    public String getCrashTime() {
        return crashTime;
    }

    public int getCrashType() {
        return crashType;
    }

    /**
     * May be null; reportCrash sends an empty string in that case.
     */
    public String getExtraInfo() {
        return extraInfo;
    }

    public long getProcessUpTime() {
        return processUpTime;
    }

    public String getSign() {

        return sign;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int hashCode() {
        // Covers the same eight fields as equals, so equal objects hash alike.
        return Objects.hash(appId, timestamp, sign, crashType, crashTime, timeZone, processUpTime, extraInfo);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCrashTime(String crashTime) {
        this.crashTime = crashTime;
    }

    public void setCrashType(int crashType) {
        this.crashType = crashType;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setProcessUpTime(long processUpTime) {
        this.processUpTime = processUpTime;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Prints sign and extraInfo in full, so any log of this object carries them.
        return "PostUploadJSON{"
                + "appId='" + appId + '\'' + ", timestamp=" + timestamp + ", sign='" + sign + '\''
                + ", crashType=" + crashType + ", crashTime='" + crashTime + '\'' + ", timeZone=" + timeZone
                + ", processUpTime=" + processUpTime + ", extraInfo='" + extraInfo + '\'' + '}';
    }



}
