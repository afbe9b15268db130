/*
 * Holds four mutable device strings with value-based equality and hashing. Every field starts null
 * and may stay null, and the setters change the object in place.
 */
package com.tortatix.push.bean;

import java.util.Objects;

/**
 * The device facts uploaded to the push server. Two infos are equal when all four values are, so
 * an unchanged device is not uploaded again.
 */
public class DeviceInfo {
    private String deviceId;
    private String deviceName;
    private String sysVersion;
    private String resolution;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceInfo)) return false;
        DeviceInfo that = (DeviceInfo) o;
        // Objects.equals treats two nulls as equal. So two infos that both lack, say, a resolution
        // still compare equal when the other three values match.
        return Objects.equals(deviceId, that.deviceId) && Objects.equals(deviceName, that.deviceName)
                && Objects.equals(sysVersion, that.sysVersion) && Objects.equals(resolution, that.resolution);
    }

    @Override
    public int hashCode() {
        // The hash uses the same four fields as equals, so equal infos hash alike. Because the
        // setters mutate these fields, an info used as a hash key must not be changed afterwards.
        return Objects.hash(deviceId, deviceName, sysVersion, resolution);
    }
}
