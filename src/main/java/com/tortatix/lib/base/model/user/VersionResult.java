package com.tortatix.lib.base.model.user;

import com.tortatix.lib.base.http.BaseResult;

public class VersionResult extends BaseResult {

    public VersionBean var;

    /**
     * Non-static inner class, so each instance holds its enclosing VersionResult.
     */
    public class VersionBean {
        public String versionName;
        public int versionCode;
        public int updateType;
        public String updateContent;
        public String downloadUrl;
    }
}
