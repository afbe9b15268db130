/*
 * Reply to a net-folder direct upload, with the message and attachment ids, the stored size and a
 * CRC flag in var.
 */
package com.tortatix.lib.base.model.filecenter;

import com.tortatix.lib.base.http.BaseResult;

public class DirectDataNFResult extends BaseResult {

    public DirectDataNF var;

    /**
     * A missing var counts as failure, so this is true only when var is present and crcOK is set.
     */
    public boolean isUploadSuccess() {
        return var != null && var.crcOK;
    }

    public class DirectDataNF {

        public String mid;
        public String attachmentId;
        public boolean crcOK;
        public long actualSize;
    }
}
