// Stand-in for the MSA OAID SDK (not served by any registry here). No device-id service runs on
// this machine: every device is answered as not supported (code DEVICE_NOSUPPORT), and the listener
// is not called, as the SDK does for that code.
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {
    public static final int DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        return DEVICE_NOSUPPORT;
    }
}
