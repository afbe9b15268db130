/*
 * Response model whose var describes an app version offered for update.
 */
package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

import java.io.Serializable;

public class VersionResult extends BaseResult {

    public VersionBean var;

    /**
     * Not static, so a VersionBean can only be created with an enclosing VersionResult instance.
     */
    public class VersionBean implements Serializable {
        public String versionName;
        public int versionCode;
        public int updateType;
        public String updateContent;
        public String downloadUrl;
    }
}
