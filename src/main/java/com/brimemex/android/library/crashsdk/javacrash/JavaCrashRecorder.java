/*
 * Writes each uncaught Java error to a timestamped .crash file before handing it to
 * CrashHandler.record. init creates the crash directory and registers a listener with
 * JavaErrorHandler that routes every JavaError into record, so init must run before any error is
 * recorded.
 */
package com.brimemex.android.library.crashsdk.javacrash;

import com.brimemex.android.library.crashsdk.sys.CrashHandler;
import com.brimemex.android.library.crashsdk.sys.CrashType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class JavaCrashRecorder extends CrashHandler {

    private File cacheDir;
    private File crashFile;

    private JavaCrashRecorder() {
    }

    @Override
    public CrashType getCrashType() {
        return CrashType.JAVACRASH;
    }

    @Override
    public void init() {
        super.init();

        cacheDir = new File(getCrashType().getCrashPath(sContext));
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        // Replaces JavaErrorHandler's rethrowing default listener; getInstance installs that
        // handler as the process default on its first call.
        JavaErrorHandler.getInstance().setListener(new JavaErrorHandler.ErrorListener() {
            @Override
            public void onError(JavaError error) {
                LOG.error("Java Error");
                record(null, null, error);
            }
        });
    }

    @Override
    public void record(String crashPath, Thread thread, Throwable error) {
        try {
            // Names have second resolution, so two errors in the same second share one file, and
            // the second write truncates the first.
            String strftime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            crashFile = new File(cacheDir + File.separator + strftime + ".crash");
            if (!crashFile.exists()) {
                crashFile.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(crashFile);
            PrintWriter pw = new PrintWriter(fos);
            // For a JavaError this also prints each chained thread snapshot as a "Caused by"
            // section.
            error.printStackTrace(pw);
            pw.flush();
            pw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Runs even if writing failed, since both IO exceptions are caught above.
        super.record(crashPath, thread, error);
    }


}
