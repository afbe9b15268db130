/*
 * Upload reply with its fields directly on the result rather than under var. It combines
 * share-link fields, a CRC flag, an int id and a string fileId, and reuses FileCenterBean's
 * MiscInfo for storage details.
 */
package com.tortatix.lib.base.model.filecenter;

import com.tortatix.lib.base.http.BaseResult;

/**
 * 上传结果
 */

public class UploadResult extends BaseResult {

    public String net_disk_uid = "";
    public String share_from_uid = "";
    public String file_type = "";
    public String file_id = "";
    public String password = "";
    public String share_link = "";
    public String share_link_id = "";
    public boolean crcOK;//check crc success or fail
    public int id;
    public String fileId;
    public FileCenterBean.MiscInfo misc;
    public String url = "";
}
