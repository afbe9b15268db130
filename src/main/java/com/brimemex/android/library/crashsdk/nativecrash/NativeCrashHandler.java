/*
 * Sets up native crash capture: the static block loads three native libraries when the class
 * initializes. init then creates the native crash directory and passes its absolute path to the
 * native init. record moves the file the native side wrote at crashPath into that directory under
 * a timestamp plus the CrashType suffix, then defers to CrashHandler.record.
 */
package com.brimemex.android.library.crashsdk.nativecrash;

import com.brimemex.android.library.crashsdk.sys.CrashHandler;
import com.brimemex.android.library.crashsdk.sys.CrashType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class NativeCrashHandler extends CrashHandler {

    private File mNativeCrashFile;

    private File mNativeCrashDir;

    static {
        System.loadLibrary("Breakpad");
        System.loadLibrary("Crash-lib");
        System.loadLibrary("CrashCore-lib");
    }

    private NativeCrashHandler() {
    }

    @Override
    public CrashType getCrashType() {
        return CrashType.NATIVECRASH;
    }

    @Override
    public void init() {
        super.init();

        mNativeCrashDir = new File(getCrashType().getCrashPath(sContext));
        if (!mNativeCrashDir.exists()) {
            mNativeCrashDir.mkdirs();
        }

        // Calls the private native overload, not super.init again; the directory has to exist
        // before the native side is given its path.
        this.init(mNativeCrashDir.getAbsolutePath());
    }

    @Override
    public void record(String crashPath, Thread thread, Throwable error) {

        LOG.debug("Native Error");

        mNativeCrashFile = new File(crashPath);
        if (mNativeCrashFile.exists()) {
            // If the rename fails, the file stays at crashPath and only an error is logged.
            String strftime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            boolean ret = mNativeCrashFile.renameTo(new File(mNativeCrashDir.getAbsolutePath() + File.separator + strftime + getCrashType().getCrashSuffix()));
            if (!ret)
                LOG.error(this + "：rename fail");
        }

        // Runs whether or not the file existed or was renamed.
        super.record(crashPath, thread, error);
    }

    private native void init(String crashPath);

    public static native void crash();

    public void release() {
    }

}
