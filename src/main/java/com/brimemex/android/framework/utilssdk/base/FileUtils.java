/*
 * Builds directory and file paths for the app and creates them. External storage is used when it
 * is mounted, and the app's internal data directory otherwise. getFileDir stores its result in a
 * shared static field before returning it, and both creation helpers make missing parent
 * directories first.
 */
package com.brimemex.android.framework.utilssdk.base;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 主要功能: 文件处理
 */
public final class FileUtils {

    private static String mFileDir;

    public static String getFileDir(Context context, String dirName) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // 判断是否插入SD卡
        {
            // Example: package com.example and dirName "logs" give <external
            // root>/com.example/logs/, always ending with a slash.
            mFileDir = Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + "/" + dirName + "/";
        } else {
            // Uses the parent of the files directory, which is the app data directory itself
            // rather than files/.
            mFileDir = context.getFilesDir().getParent() + File.separator + dirName + File.separator;
        }
        createNewDir(mFileDir);
        return mFileDir;
    }

    public static void createNewFile(String filePath) {
        if (filePath == null) {
            throw new IllegalArgumentException("createNewFile filePath is Null");
        }
        File file = new File(filePath);
        // getParent() is null for a bare file name, and createNewDir then throws
        // IllegalArgumentException.
        createNewDir(file.getParent());

        if (!file.exists()) {
            try {
                file.createNewFile();

            } catch (IOException e) {
                // The IOException is printed and not rethrown, so the caller gets no signal that
                // creation failed.
                e.printStackTrace();
            }
        }

    }

    public static void createNewDir(String dirPath) {
        if (dirPath == null) {
            throw new IllegalArgumentException("createNewDir dirPath is Null");
        }
        File file = new File(dirPath);
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // mkdirs on the parent, then mkdir on the leaf, creates the whole chain; neither
                // result is checked.
                parent.mkdirs();
            }
            file.mkdir();
        }
    }

}
