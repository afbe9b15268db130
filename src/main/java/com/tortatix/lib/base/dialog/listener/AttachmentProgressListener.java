/*
 * Callbacks for an attachment download, keyed by attachment id: progress as total and current
 * amounts, then error, cancel or finish.
 */
package com.tortatix.lib.base.dialog.listener;

/**
 * 下载附件进度的监听
 */
public interface AttachmentProgressListener {

    /**
     * 下载进度的回调
     *
     * @param attachId 附件ID
     */
    void onProgress(int attachId, long total, long current);

    void onError(int attachId, boolean isCancelListener);

    void onCancel(int attachId, boolean isCancelListener);

    void onFinish(int attachId, boolean isCancelListener);

}
