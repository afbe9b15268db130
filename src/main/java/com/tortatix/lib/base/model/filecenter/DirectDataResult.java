/*
 * Reply to a direct upload, where var holds size, file name, content type and an int attachment
 * id, next to a connection count and compose id.
 */
package com.tortatix.lib.base.model.filecenter;

import com.tortatix.lib.base.http.BaseResult;

/**
 * 直接上传文件的结果
 */

public class DirectDataResult extends BaseResult {

    public DirectDataBean var;
    public String currentConnectionCount;
    public String composeId;

    public class DirectDataBean {

        public int size;
        public String fileName;
        public String contentType;
        public int attachmentId;
    }
}
