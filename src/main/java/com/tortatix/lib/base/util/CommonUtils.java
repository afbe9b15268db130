package com.tortatix.lib.base.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tortatix.lib.base.dialog.listener.AttachmentProgressListener;
import com.tortatix.lib.base.dialog.listener.DownloadProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.ResponseBody;

/**
 * Download writing, size texts and small formatting helpers.
 */
public class CommonUtils {

    private interface Progress {
        void onProgress(long written, long total);
    }

    /**
     * Writes the body to the file; a failed write deletes the partial file. The progress and
     * the end are reported to the listener (which may be null) on the main thread.
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, File file, DownloadProgressListener listener) {
        return writeResponseBodyToDisk(body, file, -1, listener);
    }

    /**
     * totalSize is used when the body does not tell its length.
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, File file, long totalSize, DownloadProgressListener listener) {
        boolean ok = write(body, file, totalSize,
                listener == null ? null : (written, total) -> onMain(() -> listener.onProgress(written, total)));
        if (listener != null) {
            if (ok) {
                onMain(listener::onFinish);
            } else {
                onMain(listener::onError);
            }
        }
        return ok;
    }

    /**
     * The attachment form: each callback carries the attachment's position and the caller's
     * flag back.
     */
    public static boolean writeResponseBodyToDisk(ResponseBody body, File file, long totalSize, int position,
                                                  AttachmentProgressListener listener, boolean flag) {
        boolean ok = write(body, file, totalSize,
                listener == null ? null : (written, total) -> onMain(() -> listener.onProgress(position, written, total)));
        if (listener != null) {
            if (ok) {
                onMain(() -> listener.onFinish(position, flag));
            } else {
                onMain(() -> listener.onError(position, flag));
            }
        }
        return ok;
    }

    /**
     * Runs the callback on the main thread: at once when called there, else posted to it.
     */
    private static void onMain(Runnable callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.run();
        } else {
            new Handler(Looper.getMainLooper()).post(callback);
        }
    }

    private static boolean write(ResponseBody body, File file, long totalSize, Progress progress) {
        long total = body.contentLength() > 0 ? body.contentLength() : totalSize;
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long written = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
                if (progress != null) {
                    progress.onProgress(written, total);
                }
            }
            out.flush();
            return true;
        } catch (IOException e) {
            LogUtil.e("CommonUtils", "write " + file + " failed: " + e);
            file.delete();
            return false;
        }
    }

    /**
     * A byte count as text: 512 gives "512B", 1536 "1.5KB", 1572864 "1.5MB".
     */
    public static String getFormatSize(long size) {
        DecimalFormat format = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * True when the size is at most limit units ("B", "K", "M" or "G").
     */
    public static boolean checkFileSizeIsLimit(long size, int limit, String unit) {
        long factor;
        switch (unit == null ? "" : unit.toUpperCase(Locale.ROOT)) {
            case "K":
                factor = 1024L;
                break;
            case "M":
                factor = 1024L * 1024;
                break;
            case "G":
                factor = 1024L * 1024 * 1024;
                break;
            default:
                factor = 1;
        }
        return size <= limit * factor;
    }

    /**
     * The avatar letter of a name: its first character, upper case.
     */
    public static String makeChar(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        return name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase(Locale.ROOT);
    }

    public static boolean isDateOneBigger(Date one, Date two) {
        return one != null && two != null && one.getTime() > two.getTime();
    }

    public static String getTextWithFormat(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
