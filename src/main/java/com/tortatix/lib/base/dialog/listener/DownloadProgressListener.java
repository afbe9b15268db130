/*
 * Single-download callbacks: progress as total and current, then error, cancel or finish.
 */
package com.tortatix.lib.base.dialog.listener;

/**
 * 下载进度的监听
 */
public interface DownloadProgressListener {

    /**
     * 下载进度的回调
     */
    void onProgress(long total, long current);

    void onError();

    void onCancel();

    void onFinish();


}
