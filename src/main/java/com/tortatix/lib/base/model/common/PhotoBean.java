/*
 * Serializable model for one picked image: its uri, checked state, a camera flag and a display
 * folder name produced by setFolderName.
 */
package com.tortatix.lib.base.model.common;

import android.text.TextUtils;

import java.io.Serializable;

public class PhotoBean implements Serializable {
    public String folderName;
    public boolean isChecked;
    public String uri;
    public boolean cameraFlag;

    public PhotoBean(String uri) {
        this.uri = uri;
    }

    public PhotoBean(String uri, boolean isChecked) {
        this.uri = uri;
        this.isChecked = isChecked;
    }

    /**
     * Maps a few fixed raw folder names to display labels using exact, case-sensitive matches,
     * e.g. "0" becomes "sdcard"; null or empty becomes "根目录", and any other name is kept as is.
     * Direct writes to the public field skip this mapping.
     */
    public void setFolderName(String folderName) {
        if (!TextUtils.isEmpty(folderName)) {
            if (folderName.equals("0")) {
                this.folderName = "sdcard";
            } else if (folderName.equals("WeiXin")) {
                this.folderName = "微信";
            } else if (folderName.equals("Camera")) {
                this.folderName = "相机";
            } else if (folderName.equals("Screenshots")) {
                this.folderName = "截屏";
            } else {
                this.folderName = folderName;
            }
        } else {
            this.folderName = "根目录";
        }
    }
}
