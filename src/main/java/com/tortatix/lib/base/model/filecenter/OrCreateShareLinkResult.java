/*
 * Reply carrying a share link in var, with the link, its id, password, file id and type, and the
 * uids of the disk and the sharer. The fields keep their server-side snake_case names so Gson maps
 * them without annotations.
 */
package com.tortatix.lib.base.model.filecenter;

import com.tortatix.lib.base.http.BaseResult;

import java.io.Serializable;

public class OrCreateShareLinkResult extends BaseResult {

    public ShareLinkBean var;

    public class ShareLinkBean implements Serializable {

        public String net_disk_uid = "";
        public String share_from_uid = "";
        public String file_type = "";
        public String file_id = "";
        public String password = "";
        public String share_link = "";
        public String share_link_id = "";
    }
}
