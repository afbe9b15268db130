/*
 * Search reply, where var holds the result as a plain list of strings.
 */
package com.tortatix.lib.base.model.filecenter;

import com.tortatix.lib.base.http.BaseResult;

import java.util.ArrayList;

/**
 * 搜索文件
 */

public class SearchFileResult extends BaseResult {

    public ArrayList<String> var;//结果
}
