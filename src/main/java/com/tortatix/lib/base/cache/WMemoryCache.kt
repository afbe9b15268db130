/*
 * Keeps app and device identity values in one process-wide instance so that other code can read
 * them without querying again. initAppData must run first with a Context. Until then, versionCode
 * reads 0 and each string accessor returns an empty string instead of null.
 */
package com.tortatix.lib.base.cache

import android.content.Context
import android.os.Build
import com.tortatix.lib.base.util.AppUtil
import com.tortatix.lib.base.util.DeviceUtil
import com.tortatix.lib.base.util.LogUtil

/**
 * @className: com.tortatix.lib.base.cache.WMemoryCache
 * @packageName: com.tortatix.lib.base.cache
 * @description: 内存缓存
 */
class WMemoryCache private constructor(){
    var versionCode: Long = 0
        private set
    private var versionNameOrNull: String? = null
    private var channelIdOrNull: String? = null
    private var systemOrNull: String? = null
    private var deviceIdOrNull: String? = null
    private var deviceNameOrNull: String? = null

    val versionName: String
        get() = versionNameOrNull?: ""

    fun getChannelId(): String {
        return channelIdOrNull?: ""
    }

    fun getSystem(): String {
        return systemOrNull?: ""
    }

    fun getDeviceId(): String {
        return deviceIdOrNull?: ""
    }

    fun getDeviceName(): String {
        return deviceNameOrNull?: ""
    }

    /**
     * Reads every value in one pass and overwrites any earlier ones, so calling it again refreshes
     * the whole cache from the given Context.
     */
    fun initAppData(context: Context) {
        versionCode = AppUtil.getAppVersionCode(context)
        versionNameOrNull = AppUtil.getAppVersionName(context)
        channelIdOrNull = AppUtil.getChannelId(context)
        systemOrNull = Build.VERSION.RELEASE
        deviceIdOrNull = DeviceUtil.getDeviceId(context)
        // Joins brand and model with '='. For example, brand Foo and model X1 give "Foo=X1".
        deviceNameOrNull = Build.BRAND + "=" + Build.MODEL
    }

    /**
     * Prints the raw nullable fields, so before initAppData the strings show as null. Each call
     * also writes the text to the debug log.
     */
    override fun toString(): String {
        val info = "WMemoryCache{" +
                "versionCode=" + versionCode +
                ", versionName='" + versionNameOrNull + '\'' +
                ", channelId='" + channelIdOrNull + '\'' +
                ", system='" + systemOrNull + '\'' +
                ", deviceId='" + deviceIdOrNull + '\'' +
                ", deviceName='" + deviceNameOrNull + '\'' +
                '}'
        LogUtil.d("memory", "info=$info")
        return info
    }

    companion object {
        /**
         * The instance is built on first access, and the default lazy mode synchronizes that first
         * build.
         */
        @JvmStatic
        val instance: WMemoryCache by lazy { WMemoryCache() }
    }
}
