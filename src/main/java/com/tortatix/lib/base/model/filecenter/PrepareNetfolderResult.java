/*
 * Reply to preparing a net-folder upload. It pairs an overflow check on code with a CRC check on
 * var that tells whether the content is already stored.
 */
package com.tortatix.lib.base.model.filecenter;

import com.tortatix.lib.base.http.BaseResult;

public class PrepareNetfolderResult extends BaseResult {

    public PrepareBean var;
    public String overflowReason;

    public boolean isOverFlow() {
        return "FA_OVERFLOW".equals(code);
    }

    /**
     * Null var counts as not uploaded.
     */
    public boolean isUploaded() {
        return var != null && var.crcOK;
    }

    public class PrepareBean {
        public long actualSize;
        public String mid;
        public long size;
        public boolean isNew;
        public boolean crcOK;
        public String attachmentId;
    }
}
