package com.tortatix.lib.base.util;

import com.tortatix.lib.base.dialog.listener.DownloadProgressListener;

import java.io.File;

import okhttp3.ResponseBody;

/**
 * The size text and download writing of CommonUtils, under the name the update dialog and some
 * attachment screens use.
 */
public class CommonUtil {

    public static String getFormatSize(long size) {
        return CommonUtils.getFormatSize(size);
    }

    public static boolean writeResponseBodyToDisk(ResponseBody body, File file, DownloadProgressListener listener) {
        return CommonUtils.writeResponseBodyToDisk(body, file, listener);
    }
}
