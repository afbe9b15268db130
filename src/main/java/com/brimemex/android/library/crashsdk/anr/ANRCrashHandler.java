/*
 * Records application-not-responding events as files. init creates the ANR directory, then
 * configures and starts the shared ANRWatchDog with a 5000 ms timeout and a zero delay policy.
 * When the watchdog reports, its listener calls record. record writes the error's stack trace to a
 * timestamped ".anr" file and then passes the same arguments to CrashHandler.record. init must run
 * at most once, because the watchdog is a single Thread and a Thread can be started only once.
 */
package com.brimemex.android.library.crashsdk.anr;

import com.brimemex.android.library.crashsdk.sys.CrashHandler;
import com.brimemex.android.library.crashsdk.sys.CrashType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class ANRCrashHandler extends CrashHandler {
  

  private File anrFile;

  private File anrDirectory;

  private ANRCrashHandler() {}

  @Override
  public CrashType getCrashType() {
    return CrashType.ANRCRASH;
  }

  @Override
  public void init() {
    super.init();
    // The directory comes from the crash type's path, so record relies on init having run first.
    anrDirectory = new File(getCrashType().getCrashPath(sContext));
    if (!anrDirectory.exists()) {
      anrDirectory.mkdirs();
    }
    ANRWatchDog
        .getInstance()
        .setTimeoutMillis(5000)
        .setANRListener(new ANRWatchDog.ANRListener() {

          @Override
          public void onAnr(ANRError error) {
            LOG.error("ANR Error");
            // Only the ANRError reaches record; there is no crash text or thread here.
            ANRCrashHandler.this.record(null, null, error);
          }
        })
        .setDelayPolicy(new ANRWatchDog.DelayPolicy() {

          @Override
          public long getDelay(long timeSinceBaseEvent) {
            // Zero means the watchdog reports as soon as one full timeout passes without the main
            // thread responding.
            return 0;
          }
        })
        .setInterruptionListener(new ANRWatchDog.InterruptionListener() {

          @Override
          public void onInterrupted(InterruptedException exception) {
            LOG.debug(ANRCrashHandler.this+"\uff1a"+"Interrupted\uff1a"+exception.getMessage());
          }
        })
        .start();
  }

  @Override
  protected void record(String crashinfo, Thread thread, Throwable throwable) {
    try {
      String timestamp = new SimpleDateFormat("yyyyMMddHHmmss")
          .format(new Date());
      // The name has one-second resolution: 14 digits plus ".anr". A second ANR in the same second
      // reuses the name, and the stream below overwrites the file.
      anrFile = new File(anrDirectory + File.separator + timestamp + ".anr");

      if (!anrFile.exists()) {
        anrFile.createNewFile();
      }
      FileOutputStream fos = new FileOutputStream(anrFile);
      PrintWriter pw = new PrintWriter(fos);
      throwable.printStackTrace(pw);
      pw.flush();
      pw.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // Runs even when writing the file failed, because both IOExceptions are only printed.
    super.record(crashinfo, thread, throwable);
  }
}
