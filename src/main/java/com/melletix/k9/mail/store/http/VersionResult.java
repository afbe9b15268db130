/*
 * Serializable result with one version record holding a code, a name, text, an update type and a
 * download URL; isOk is true only for S_OK.
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;

public class VersionResult implements Serializable{

    public String code;

    public VersionBean var;
    public String message;

    public boolean isOk(){return "S_OK".equals(code);}

    public class VersionBean implements Serializable {
        public int versionCode;
        public String versionName;
        public String updateContent;
        public int updateType;
        public String downloadUrl;
    }
}
