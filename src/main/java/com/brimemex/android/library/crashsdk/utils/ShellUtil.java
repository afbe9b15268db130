/*
 * Runs single commands through Runtime.exec and returns their standard output as text, one line
 * per newline. If the command cannot start, is interrupted or exits with a nonzero code, the
 * result is "unknown".
 */
package com.brimemex.android.library.crashsdk.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 获取shell输出信息的工具类
 */

public class ShellUtil {

    public static String getLogcat() {
        //注意，该命令只返回当前已经缓存的log中的内容，无限等待log更新的命令为logcat
        return exec("logcat -d -v threadtime");
    }

    public static String getAnrInfo() {
        // -t 100 prints only the last 100 buffered log lines and then exits.
        return exec("logcat -t 100");
    }

    static String isRoot() {
        return "";
    }

    public static String getLogcat(int lines) {
        // For lines = 50, the command becomes "logcat -t 50".
        return exec(String.format("logcat -t %d", lines));
    }

    public static void getAliveProcess() {
        exec("ps | grep logcat");
    }

    static String getKernelVersion() {
        return exec("uname -a");
    }

    /**
     * Reads stdout while the command runs (so a full pipe cannot block it), then waits for it to exit.
     */
    private static String exec(String commands) {
        // exitCode starts at -1, so any exception before waitFor returns yields "unknown".
        int exitCode = -1;
        BufferedReader reader = null;
        StringBuilder stringBuilder = new StringBuilder();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(commands);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
            exitCode = process.waitFor();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null){
                // The process is destroyed in finally whether or not reading succeeded.
                process.destroy();
            }
        }
        // 退出码为 0 时返回已读取的输出，否则返回 "unknown"
        return exitCode == 0 ? stringBuilder.toString() : "unknown";
    }

}
