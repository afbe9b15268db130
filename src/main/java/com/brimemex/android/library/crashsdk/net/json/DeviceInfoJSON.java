/*
 * Carries nineteen device fields, seventeen strings and two ints, with plain getters and setters
 * and value-based equals, hashCode and toString. Disk, RAM and battery amounts are held as
 * strings, so no unit or number format is checked here. Setters store whatever they are given,
 * null included, and nothing ties one field to another, so for example diskFree is never compared
 * with diskTotal.
 */
package com.brimemex.android.library.crashsdk.net.json;

import java.util.Objects;

// 设备信息
public final class DeviceInfoJSON {

    /**
     * 设备唯一标识
     */
    private String deviceId;

    /**
     * 设备类型
     */
    private String deviceType;

    /**
     * 设备型号
     */
    private String deviceModel;

    /**
     * 设备版本系统
     */
    private String deviceSys;

    /**
     * 设备名称/系统名称
     */
    private String deviceName;

    /**
     * 设备磁盘总容量
     */
    private String diskTotal;

    /**
     * 设备磁盘可用容量
     */
    private String diskFree;

    /**
     * 设备内存总大小
     */
    private String ramTotal;

    /**
     * 设备可用内存
     */
    private String ramFree;

    /**
     * 电池可用容量
     */
    private String batteryFree;

    /**
     * 屏幕方向
     */
    private int orientation;

    /**
     * 屏幕分辨率
     */
    private String screenResolution;

    /**
     * 语言
     */
    private String language;

    /**
     * 国家
     */
    private String country;

    /**
     * 架构
     */
    private String arch;

    /**
     * 系统类型
     */
    private String osType;

    /**
     * Network Type
     */
    private String netType;

    /**
     * ROOT状态
     */
    private int root;

    /**
     * ROM信息
     */
    private String rom;

    /**
     * Exact-class check, then every one of the nineteen fields; strings compare through
     * Objects.equals, so two null values count as equal and a null never throws.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || DeviceInfoJSON.class != o.getClass())
            return false;
        DeviceInfoJSON that = (DeviceInfoJSON) o;
        // orientation and root are ints boxed by Objects.equals, which gives the same result as
        // ==.
        return Objects.equals(orientation, that.orientation) && Objects.equals(root, that.root)
                && Objects.equals(deviceId, that.deviceId) && Objects.equals(deviceType, that.deviceType)
                && Objects.equals(deviceModel, that.deviceModel) && Objects.equals(deviceSys, that.deviceSys)
                && Objects.equals(deviceName, that.deviceName) && Objects.equals(diskTotal, that.diskTotal)
                && Objects.equals(diskFree, that.diskFree) && Objects.equals(ramTotal, that.ramTotal)
                && Objects.equals(ramFree, that.ramFree) && Objects.equals(batteryFree, that.batteryFree)
                && Objects.equals(screenResolution, that.screenResolution)
                && Objects.equals(language, that.language) && Objects.equals(country, that.country)
                && Objects.equals(arch, that.arch) && Objects.equals(osType, that.osType)
                && Objects.equals(netType, that.netType) && Objects.equals(rom, that.rom);
    }

    /**
     * Getters and setters below are listed alphabetically, not in field order; each returns or
     * stores the field directly with no conversion or check.
     */
    public String getArch() {
        return arch;
    }

    public String getBatteryFree() {
        return batteryFree;
    }

    public String getCountry() {
        return country;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceSys() {
        return deviceSys;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDiskFree() {
        return diskFree;
    }

    public String getDiskTotal() {
        return diskTotal;
    }

    public String getLanguage() {
        return language;
    }

    public String getNetType() {
        return netType;
    }

    /**
     * Returns the raw int; this class gives it no meaning and never checks its range.
     */
    public int getOrientation() {
        return orientation;
    }

    public String getOsType() {
        return osType;
    }

    public String getRamFree() {
        return ramFree;
    }

    public String getRamTotal() {
        return ramTotal;
    }

    public String getRom() {
        return rom;
    }

    /**
     * Returns the raw int as set; an object never given a value reports 0.
     */
    public int getRoot() {
        return root;
    }

    public String getScreenResolution() {
        return screenResolution;
    }

    /**
     * Hashes the same nineteen fields that equals compares, so equal objects get equal hashes;
     * calling a setter after the object is put in a HashSet or used as a HashMap key changes its
     * hash and strands that entry.
     */
    @Override
    public int hashCode() {
        return Objects.hash(deviceId, deviceType, deviceModel, deviceSys, deviceName, diskTotal, diskFree, ramTotal,
                ramFree, batteryFree, orientation, screenResolution, language, country, arch, osType, netType, root,
                rom);
    }
    /**
     * Setters accept null and empty strings without complaint; equals, hashCode and toString all
     * handle null fields.
     */
    public void setArch(String arch) {
        this.arch = arch;
    }

    public void setBatteryFree(String batteryFree) {
        this.batteryFree = batteryFree;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceSys(String deviceSys) {
        this.deviceSys = deviceSys;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDiskFree(String diskFree) {
        this.diskFree = diskFree;
    }

    public void setDiskTotal(String diskTotal) {
        this.diskTotal = diskTotal;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    /**
     * No range check; any int, negative included, is stored.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setRamFree(String ramFree) {
        this.ramFree = ramFree;
    }

    public void setRamTotal(String ramTotal) {
        this.ramTotal = ramTotal;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public void setRoot(int root) {
        this.root = root;
    }

    public void setScreenResolution(String screenResolution) {
        this.screenResolution = screenResolution;
    }

    /**
     * Strings are wrapped in single quotes and ints are not, so a null deviceId prints as
     * deviceId='null' and an unset root as root=0. Every field appears, deviceId included.
     */
    @Override
    public String toString() {
        return "DeviceInfoJSON{"
                + "deviceId='" + deviceId + '\'' + ", deviceType='" + deviceType + '\'' + ", deviceModel='"
                + deviceModel + '\'' + ", deviceSys='" + deviceSys + '\'' + ", deviceName='" + deviceName + '\''
                + ", diskTotal='" + diskTotal + '\'' + ", diskFree='" + diskFree + '\'' + ", ramTotal='" + ramTotal
                + '\'' + ", ramFree='" + ramFree + '\'' + ", batteryFree='" + batteryFree + '\'' + ", orientation="
                + orientation + ", screenResolution='" + screenResolution + '\'' + ", language='" + language + '\''
                + ", country='" + country + '\'' + ", arch='" + arch + '\'' + ", osType='" + osType + '\''
                + ", netType='" + netType + '\'' + ", root=" + root + ", rom='" + rom + '\'' + '}';
    }
}
