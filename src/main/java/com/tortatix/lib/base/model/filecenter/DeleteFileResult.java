package com.tortatix.lib.base.model.filecenter;

import com.tortatix.lib.base.http.BaseResult;

/**
 * 删除文件返回结果
 */

public class DeleteFileResult extends BaseResult {
}
