/*
 * Reply carrying a single file-center entry, such as one folder, in var.
 */
package com.tortatix.lib.base.model.filecenter;

import com.tortatix.lib.base.http.BaseResult;

public class FolderResult extends BaseResult {

    public FileCenterBean var;

}
