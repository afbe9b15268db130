/*
 * Builds the JSON payloads for crash reporting. generateHeadJSON gathers app and device details
 * into a HeaderJSON. The init and upload builders stamp their request with time and time zone,
 * then sign it from the header plus the request's own fields. The *2String methods serialize with
 * Moshi. All of this reads static state from CrashCore, sUserStrategy and sContext, which must be
 * set first, and a header must be built before either request because signing needs it.
 */
package com.brimemex.android.library.crashsdk.net;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.brimemex.android.framework.utilssdk.device.DeviceUtils;
import com.brimemex.android.library.crashsdk.logger.Logger;
import com.brimemex.android.library.crashsdk.net.json.DeviceInfoJSON;
import com.brimemex.android.library.crashsdk.net.json.HeaderJSON;
import com.brimemex.android.library.crashsdk.net.json.PostInitJSON;
import com.brimemex.android.library.crashsdk.net.json.PostUploadJSON;
import com.brimemex.android.library.crashsdk.sys.CrashCore;
import com.brimemex.android.library.crashsdk.utils.SignUtils;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

public final class JSONAPI {

    private static Logger LOG = Logger.forObject(JSONAPI.class);

    public static HeaderJSON generateHeadJSON(Context context) {

        HeaderJSON headJson = new HeaderJSON();
        try {

            // If this lookup fails, the rest of the try block is skipped and an empty HeaderJSON
            // is returned.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            headJson.setProcessName(DeviceUtils.getProcessName(context));
            headJson.setSdkVersion("1.3.1");
            headJson.setPackageName(pi.packageName);
            headJson.setAppId(CrashCore.sUserStrategy.getAppID());
            // Gives for example "2.3(15)".
            headJson.setAppVersion(pi.versionName + "(" + pi.versionCode + ")");
            headJson.setChannel(CrashCore.sUserStrategy.getAppChannel());
            headJson.setSubChannel(CrashCore.sUserStrategy.getAppSubChannel());

            DeviceInfoJSON deviceInfoJSON = new DeviceInfoJSON();
            deviceInfoJSON.setDeviceId(DeviceUtils.getUniqueDeviceUUID(context));
            deviceInfoJSON.setDeviceType(Build.BRAND);
            deviceInfoJSON.setDeviceModel(Build.MODEL);
            deviceInfoJSON.setDeviceSys(Build.VERSION.RELEASE);
            deviceInfoJSON.setDeviceName(Build.MODEL);

            // disk
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {//判断SDcard是否存在
                File sdcardDir = Environment.getExternalStorageDirectory();//取得sdcard文件路径
                StatFs statFs = new StatFs(sdcardDir.getPath());
                long blockSize = statFs.getBlockSizeLong();
                long blockCount = statFs.getBlockCountLong();
                long availCount = statFs.getAvailableBlocksLong();
                // Integer division truncates to whole GiB, so 64,000,000,000 bytes gives 64e9 /
                // 1073741824 = 59.6, written as "59G".
                deviceInfoJSON.setDiskTotal(blockSize * blockCount / (1024 * 1024 * 1024) + "G");
                deviceInfoJSON.setDiskFree(blockSize * availCount / (1024 * 1024 * 1024) + "G");
            }

            // ram
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.getMemoryInfo(mi);
            // Same truncation, so less than 1 GiB reads "0G".
            deviceInfoJSON.setRamTotal(mi.totalMem / (1024 * 1024 * 1024) + "G");
            deviceInfoJSON.setRamFree(mi.availMem / (1024 * 1024 * 1024) + "G");

            // battery
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                deviceInfoJSON.setBatteryFree(
                        batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) + "%");
            } else {
                ContextWrapper contextWrapper = new ContextWrapper(context.getApplicationContext());
                Intent registerReceiver = contextWrapper.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                deviceInfoJSON.setBatteryFree(
                        registerReceiver.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / registerReceiver.getIntExtra(BatteryManager.EXTRA_SCALE, -1) + "%");
            }

            // orientation and resolution
            deviceInfoJSON.setOrientation(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // Gives for example "1080*1920".
            deviceInfoJSON.setScreenResolution(metrics.widthPixels + "*" + metrics.heightPixels);

            deviceInfoJSON.setLanguage(Locale.getDefault().getLanguage());
            deviceInfoJSON.setCountry(Locale.getDefault().getCountry());

            deviceInfoJSON.setOsType("android");

            deviceInfoJSON.setArch(Build.CPU_ABI);

            deviceInfoJSON.setNetType(DeviceUtils.getNetworkState(context));

            deviceInfoJSON.setRoot(DeviceUtils.isRoot() ? 1 : 0);

            deviceInfoJSON.setRom(DeviceUtils.getRom());

            headJson.setDeviceInfo(deviceInfoJSON);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return headJson;
    }

    public static String generateHeadJSON2String(Context context) {
        HeaderJSON headerJSON = generateHeadJSON(context);

        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<HeaderJSON> jsonAdapter = moshi.adapter(HeaderJSON.class);
        LOG.debug("HeaderJSON："+ jsonAdapter.toJson(headerJSON));
        // Serializes a second time for the return value; it is the same string that was logged.
        return jsonAdapter.toJson(headerJSON);
    }

    public static PostInitJSON generatePostInitJSON(HeaderJSON headerJSON) {
        PostInitJSON postInitJSON = new PostInitJSON();
        postInitJSON.setAppId(headerJSON.getAppId());
        // Whole seconds since the epoch.
        postInitJSON.setTimestamp(System.currentTimeMillis() / 1000);
        // Offset in whole hours, truncated toward zero: +5:30 is 19800000 / 3600000 = 5, and -3:30
        // gives -3.
        postInitJSON.setTimeZone(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000));
        // Must come after the other fields are set, because sign reads them reflectively; fields
        // set later are not covered.
        postInitJSON.setSign(sign(headerJSON, postInitJSON));

        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<PostInitJSON> jsonAdapter = moshi.adapter(PostInitJSON.class);
        // Serialized only for the log; the object itself is returned.
        LOG.debug("PostInitJSON："+ jsonAdapter.toJson(postInitJSON));

        return postInitJSON;
    }

    public static String generatePostInitJSON2String(PostInitJSON postInitJSON) {
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<PostInitJSON> jsonAdapter = moshi.adapter(PostInitJSON.class);
        return jsonAdapter.toJson(postInitJSON);
    }

    public static PostUploadJSON generatePostUploadJSON(HeaderJSON headerJSON, int crashType, String strCrashTime) {
        PostUploadJSON postUploadJSON = new PostUploadJSON();

        postUploadJSON.setAppId(headerJSON.getAppId());
        postUploadJSON.setTimestamp(System.currentTimeMillis() / 1000);
        postUploadJSON.setCrashType(crashType);
        try {
            // Expects the yyyyMMddHHmmss form used in the recorders' file names and rewrites it as
            // yyyy-MM-dd HH:mm:ss; on a parse error crashTime stays unset.
            Date crashTime = new SimpleDateFormat("yyyyMMddHHmmss").parse(strCrashTime);
            postUploadJSON.setCrashTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(crashTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        postUploadJSON.setTimeZone(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (60 * 60 * 1000));
        postUploadJSON.setProcessUpTime(0L);
        // Falls back to the literal text "NULL" when no extra info was stored.
        postUploadJSON.setExtraInfo(CrashCore.sContext.getSharedPreferences("CRASHCORE", 0).getString("EXTRAINFO", "NULL"));
        postUploadJSON.setSign(sign(headerJSON, postUploadJSON));

        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<PostUploadJSON> jsonAdapter = moshi.adapter(PostUploadJSON.class);
        LOG.debug("PostUploadJSON："+ jsonAdapter.toJson(postUploadJSON));

        return postUploadJSON;
    }

    public static String generatePostUploadJSON2String(PostUploadJSON postUploadJSON) {
        Moshi moshi = new Moshi.Builder().build();
        JsonAdapter<PostUploadJSON> jsonAdapter = moshi.adapter(PostUploadJSON.class);
        return jsonAdapter.toJson(postUploadJSON);
    }

    /**
     * 排序，方式：字典序
     * 组装接口请求参数字符串
     * 生成签名
     */
    private static synchronized String sign(HeaderJSON headerJSON, Object data) {
        // Stays null if reflective access fails.
        String sign = null;
        try {
            // Sorted keys make the concatenation order depend on field names, not on the order
            // getDeclaredFields returns.
            TreeMap<String, String> treeMap = new TreeMap<String, String>();
            for (Field f : headerJSON.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                if (f.getName().equals("deviceInfo")) {
                    // deviceInfo's fields are flattened into the same key space, so a name shared
                    // with a header field overwrites that field's value; the null check tests the
                    // deviceInfo object, so null inner values enter as the text "null".
                    for (Field ff : f.get(headerJSON).getClass().getDeclaredFields()) {
                        ff.setAccessible(true);
                        if (f.get(headerJSON) != null) {
                            treeMap.put(ff.getName(), String.valueOf(ff.get(f.get(headerJSON))));
                        }
                    }
                } else {
                    if (f.get(headerJSON) != null) {
                        treeMap.put(f.getName(), String.valueOf(f.get(headerJSON)));
                    }
                }
            }

            // Drops entries getDeclaredFields can return that are not data, such as the static
            // serialVersionUID.
            treeMap.remove("$change");
            treeMap.remove("serialVersionUID");

            // Header values are joined in key order with no separator.
            StringBuilder headSb = new StringBuilder();
            for (String value : treeMap.values()) {
                headSb.append(value);
            }

            treeMap.clear();
            // The whole header collapses into one "headerInfo" entry, which then sorts among the
            // request's field names; String order goes by char code, so for example "timeZone"
            // precedes "timestamp".
            treeMap.put("headerInfo", headSb.toString());

            for (Field f : data.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                if (f.get(data) != null) {
                    treeMap.put(f.getName(), String.valueOf(f.get(data)));
                }
            }

            treeMap.remove("$change");
            treeMap.remove("serialVersionUID");
            // Excludes the sign field so that a value already set cannot feed into its own digest.
            treeMap.remove("sign");
            StringBuilder dataSb = new StringBuilder();
            for (String value : treeMap.values()) {
                dataSb.append(value);
                LOG.debug("TreeMap.value = "+ value);
            }
            LOG.debug("start sign = "+ dataSb.toString());
            // The app key is appended after all field values before digesting.
            sign = SignUtils.digest(dataSb.toString() + CrashCore.sUserStrategy.getAppKEY());
            LOG.debug("end sign = "+ sign);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return sign;
    }

}
