/*
 * Reply whose var carries only the id of a file, as fileId.
 */
package com.tortatix.lib.base.model.filecenter;

import com.tortatix.lib.base.http.BaseResult;

public class NetFolderResult extends BaseResult {

    public NetFolderBean var;

    public class NetFolderBean {
        public String fileId;
    }
}
