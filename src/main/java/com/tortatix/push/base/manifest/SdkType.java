package com.tortatix.push.base.manifest;

import android.os.Build;

import java.util.Locale;

/**
 * The vendor push channel of this device, by its maker: the type codes OpenPushAssist builds a
 * client for (3 OPPO, 4 vivo, 7 Huawei); every other maker uses MiPush.
 */
public class SdkType {
    public static final int XIAOMI = 1;
    public static final int OPPO = 3;
    public static final int VIVO = 4;
    public static final int HUAWEI = 7;

    public static int getSdkType() {
        String maker = (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.ROOT);
        if (maker.contains("huawei") || maker.contains("honor")) {
            return HUAWEI;
        } else if (maker.contains("oppo") || maker.contains("realme") || maker.contains("oneplus")) {
            return OPPO;
        } else if (maker.contains("vivo")) {
            return VIVO;
        }
        return XIAOMI;
    }
}
