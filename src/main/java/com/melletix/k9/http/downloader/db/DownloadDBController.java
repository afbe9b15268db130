/*
 * Declares storage operations for download records and their per-thread records: finished and
 * in-progress lists, lookup by id, create-or-update, delete, and a bulk pause of in-progress
 * entries.
 */
package com.melletix.k9.http.downloader.db;

import com.melletix.k9.http.downloader.domain.DownloadInfo;
import com.melletix.k9.http.downloader.domain.DownloadThreadInfo;

import java.util.List;

public interface DownloadDBController {
    List<DownloadInfo> findAllDownloaded();

    List<DownloadInfo> findAllDownloading();

    void pauseAllDownloading();

    DownloadInfo findDownloadedInfoById(String id);

    void createOrUpdate(DownloadInfo downloadInfo);

    void delete(DownloadInfo downloadInfo);

    void delete(DownloadThreadInfo downloadThreadInfo);

    void createOrUpdate(DownloadThreadInfo downloadThreadInfo);
}
