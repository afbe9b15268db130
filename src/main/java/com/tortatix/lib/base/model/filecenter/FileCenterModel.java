/*
 * Reply listing file-center entries in var; each entry may be a folder holding children.
 */
package com.tortatix.lib.base.model.filecenter;

import com.tortatix.lib.base.http.BaseResult;

import java.util.ArrayList;

/**
 * 文件中心返回结果
 */

public class FileCenterModel extends BaseResult {
    public ArrayList<FileCenterBean> var;//结果
}
