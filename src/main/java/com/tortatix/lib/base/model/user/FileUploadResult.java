/*
 * Upload response whose var is a single string returned by the server.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

/**
 * 上传文件返回结果
 */
public class FileUploadResult extends BaseResult {
    public String var;
}
