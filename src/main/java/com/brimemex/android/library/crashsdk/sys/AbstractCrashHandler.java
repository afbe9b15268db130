/*
 * Base for crash handlers that upload and prune crash files, one directory per crash type, which
 * each subclass picks through getCrashType. Loading the class takes the shared context from
 * CrashCore and sends one app-init request through NetCoreAPI. init first frees disk space by
 * deleting crash files while usable space is under 200 MB, then lists the remaining crash files,
 * sorts them by numeric name in descending order and uploads each one. A file is deleted after
 * upload only when the server answers with code 0. Both listing passes accept only names made of
 * 14 numeric characters followed by the type's suffix.
 */
package com.brimemex.android.library.crashsdk.sys;

import android.content.Context;
import android.text.format.Formatter;

import com.brimemex.android.library.crashsdk.log.Log;
import com.brimemex.android.library.crashsdk.net.INetCallBack;
import com.brimemex.android.library.crashsdk.net.NetCoreAPI;
import com.brimemex.android.library.crashsdk.net.json.ResponseJSON;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;

public abstract class AbstractCrashHandler implements ICrash {

  /**
   * Copied once when this class is initialized, so CrashCore.sContext must already be set by then;
   * later changes to that field are not seen here.
   */
  protected static Context sContext = CrashCore.sContext;
  protected Log LOG = Log.getLog("AbstractCrashHandler");

  static {
    // 最初始的时候只调用一次统计
    Log LOG = Log.getLog("AbstractCrashHandler");
    LOG.d("AbstractCrashHandler.init()");
    // The static block runs once per class load, before any handler instance exists. It declares
    // its own LOG because the instance field cannot be reached from static code.
    NetCoreAPI.INSTANCE.initApp(sContext, new INetCallBack() {
      @Override public void onSuccess(ResponseJSON responseJSON) {
        LOG.d("init.onSuccess：" + responseJSON.toString());
      }

      @Override public void onFailure(String code) {
        LOG.d("init.onFailure：" + code);
      }
    });
  }

  @Override public void init() {
    LOG.d(this + "：init()");
    // The space check runs before the upload, so on a nearly full disk some crash files can be
    // deleted without ever being sent.
    ensureFileDirSpace();
    report();
  }

  /**
   * 发送 crashFile 文件
   */
  public void report() {
    LOG.d(this + "：" + "report()");

    // 只处理文件名为 14 位数字加后缀的 crash 文件

    ArrayList<File> crashFile = new ArrayList<>();
    File[] filesArray;
    // The directory comes from the subclass's crash type, so each handler reads only its own
    // folder.
    File dir = new File(getCrashType().getCrashPath(sContext));
    if (dir.exists() && dir.isDirectory()) {

      // With suffix ".crash", "12345678901234.crash" passes: the 14 characters before the first
      // occurrence of the suffix match the numeric regex. "123.crash" fails the length test, and
      // "1234567890123a.crash" fails the regex.
      filesArray = dir.listFiles(pathname -> {
        String regex = "^-?\\d+(\\.\\d+)?$";
        Pattern pattern = Pattern.compile(regex);
        return pathname.getName().contains(getCrashType().getCrashSuffix()) && pathname.getName()
            .substring(0, pathname.getName().indexOf(getCrashType().getCrashSuffix()))
            .length() == 14 && pattern.matcher(pathname.getName()
            .substring(0, pathname.getName().indexOf(getCrashType().getCrashSuffix())))
            .matches() && pathname.getName()
            .endsWith(getCrashType().getCrashSuffix());
      });

      for (File currentCrashFile : filesArray) {
        crashFile.add(currentCrashFile);
      }
    }
    LOG.d(this + "：" + "report.crashFile.getCrashSuffix：" + getCrashType().getCrashSuffix());
    LOG.d(this + "：" + "report.crashFile.size：" + crashFile.size());
    // Prefixes are compared as long values, largest first. For example, 20000000000000 is uploaded
    // before 10000000000000.
    Collections.sort(crashFile, (file1, file2) -> {
      //降序排序
      String file1Name = file1.getName()
          .substring(0, file1.getName().indexOf(getCrashType().getCrashSuffix()));
      String file2Name = file2.getName()
          .substring(0, file2.getName().indexOf(getCrashType().getCrashSuffix()));
      if (Long.parseLong(file1Name) == Long.parseLong(file2Name)) {
        return 0;
      } else if (Long.parseLong(file1Name) > Long.parseLong(file2Name)) {
        return -1;
      } else {
        return 1;
      }
    });

    for (File currentCrashFile : crashFile) {
      LOG.d(this + "：" + "report.currentCrashFile：" + currentCrashFile.getName());
      // Each callback captures its own file, so a response deletes or keeps exactly the file it
      // belongs to.
      NetCoreAPI.INSTANCE.reportCrash(sContext, getCrashType().getCrashType(), currentCrashFile,
          new INetCallBack() {
            @Override public void onSuccess(ResponseJSON responseJSON) {
              // 满足成功的条件，就删除文件
              LOG.d("report.onSuccess：" + responseJSON.toString()
                  + "\treportCrash.File：" + currentCrashFile.getAbsolutePath());

              // Only code 0 counts as success. Any other code, like onFailure, leaves the file on
              // disk, so the next report() sends it again.
              if (responseJSON.getCode() == 0) {
                // 上传成功后删除
                if (!currentCrashFile.delete()) {
                  LOG.w("report.onSuccess not delete success：" + currentCrashFile.getAbsolutePath());
                } else {
                  LOG.w("report.onSuccess delete success：" + currentCrashFile.getAbsolutePath());
                }
              }
            }

            @Override public void onFailure(String code) {
              LOG.d("report.onFailure：" + code + "\treportCrash.File：" + currentCrashFile
                  .getAbsolutePath());
            }
          });
    }
  }

  /**
   * 记录日志文件
   */
  protected void record(final String msg, final Thread thread, final Throwable throwable) {
    ensureFileDirSpace();
  }

  /**
   * 检测自己的目录空间是否够用
   *
   * @return false and delete file if space not enough
   */
  private boolean ensureFileDirSpace() {
    LOG.d(this + "：" + "ensureFileDirSpace()");

    File dir = new File(getCrashType().getCrashPath(sContext));
    // If the directory does not exist, getUsableSpace returns 0. Pruning then starts, finds no
    // files and returns false.
    long usableSpace = dir.getUsableSpace();
    long totalSpace = dir.getTotalSpace();

    String usableSpace_str = Formatter.formatFileSize(sContext, usableSpace);
    String totalSpace_str = Formatter.formatFileSize(sContext, totalSpace);
    LOG.d("AbstractCrashHandler.usableSpace_str：" + usableSpace_str);
    LOG.d("AbstractCrashHandler.totalSpace_str：" + totalSpace_str);

    // The threshold is 1024 * 1024 * 200 = 209,715,200 bytes, which fits in an int. With 150 MB
    // usable, files are pruned; with 250 MB usable, the method returns true at once.
    if (usableSpace < 1024 * 1024 * 200) {

      LOG.w(this + "：" + "First check the usableSpace < 200M");

      ArrayList<File> crashFile = new ArrayList<>();
      File[] filesArray;
      File dir1 = new File(getCrashType().getCrashPath(sContext));
      if (dir1.exists() && dir1.isDirectory()) {

        filesArray = dir1.listFiles(pathname -> {
          String regex = "^-?\\d+(\\.\\d+)?$";
          Pattern pattern = Pattern.compile(regex);
          return pathname.getName().contains(getCrashType().getCrashSuffix()) && pathname.getName()
              .substring(0, pathname.getName().indexOf(getCrashType().getCrashSuffix()))
              .length() == 14 && pattern.matcher(pathname.getName()
              .substring(0, pathname.getName().indexOf(getCrashType().getCrashSuffix())))
              .matches() && pathname.getName()
              .endsWith(getCrashType().getCrashSuffix());
        });

        for (File currentCrashFile : filesArray) {
          crashFile.add(currentCrashFile);
        }
      }
      // Same descending order as in report(), so files with the largest numeric names are deleted
      // first.
      Collections.sort(crashFile, (file1, file2) -> {
        //降序排序
        String file1Name = file1.getName()
            .substring(0, file1.getName().indexOf(getCrashType().getCrashSuffix()));
        String file2Name = file2.getName()
            .substring(0, file2.getName().indexOf(getCrashType().getCrashSuffix()));
        if (Long.parseLong(file1Name) == Long.parseLong(file2Name)) {
          return 0;
        } else if (Long.parseLong(file1Name) > Long.parseLong(file2Name)) {
          return -1;
        } else {
          return 1;
        }
      });

      for (File currentCrashFile : crashFile) {
        // A failed deletion is only skipped in the log, and the loop moves on to the next file.
        boolean deleteSuc = currentCrashFile.delete();
        if (deleteSuc) {
          LOG.w(this + "：" + "the usableSpace < 200M, delete currentCrashFile：" + currentCrashFile
              .getAbsolutePath());
        }
        // Usable space is read again after every deletion, and pruning stops as soon as it is
        // strictly above the threshold. If every listed file is gone and space is still not above
        // it, the method returns false.
        if (dir.getUsableSpace() > 1024 * 1024 * 200) {
          LOG.w(this + "：" + "After delete currentCrashFile, check the usableSpace > 200M");
          return true;
        }
        LOG.w(this + "：" + "Last check the usableSpace < 200M");
      }
      return false;
    }
    return true;
  }
}
