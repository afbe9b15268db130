/*
 * Reply to preparing a direct upload, with the attachment slot in var, the connection count, the
 * accepted encoding and any overflow reason.
 */
package com.tortatix.lib.base.model.filecenter;

import com.tortatix.lib.base.http.BaseResult;

public class PrepareResult extends BaseResult {
    /**
     * One of the overflowReason values that FileUploadResult also maps to a message.
     */
    public final static String PREF_MAX_FILE_COUNT = "pref_trs_max_file_count";

    public PrepareBean var;
    public int currentConnectionCount;
    public String acceptEncoding;
    public String overflowReason;

    public boolean isOverFlow() {
        return "FA_OVERFLOW".equals(code);
    }

    public class PrepareBean {
        public int size;
        public String fileName;
        public String contentType;
        public int attachmentId;
    }
}
