package com.tortatix.lib.base.model.filecenter;

import com.tortatix.lib.base.http.BaseResult;

/**
 * 修改文件结果
 */
public class ProcessResult extends BaseResult {
}
