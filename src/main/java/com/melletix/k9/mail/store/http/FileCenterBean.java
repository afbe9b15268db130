/*
 * Describes one file-center entry, either a file or a folder. children nests further entries,
 * stats holds folder totals, and showCheckbox and checked carry list selection state. equals
 * matches entries by id, or by id plus partId when both are set on this bean.
 */
package com.melletix.k9.mail.store.http;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class FileCenterBean implements Serializable {
    public String id;
    public String name;
    public int fid;
    public String uploader;
    public String accessibility;
    public String creationDate;
    public String contentType;
    public boolean modifiable;
    public long attsize;
    public long size;        // 目录文件夹的大小
    public boolean showCheckbox;          // 是否显示checkbox
    public boolean checked;
    public boolean deletable;
    public String accessRole;
    public String autiVirusStatus; // 文件是否经过安全校验
    public Stats stats;                  // 文件夹的属性
    public String adminType;
    public String from;
    public String sentDate;
    public ArrayList<FileCenterBean> children;
    public String attn;
    public String attt;
    public String partId;

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof FileCenterBean) {
            FileCenterBean fb = (FileCenterBean) obj;
            // For example, with id "7" and partId "2" here, a bean with id "7" and partId "3" is
            // unequal. If partId is empty here, only ids are compared. If id is empty, or the
            // argument is not a FileCenterBean, control falls to super.equals, so only the same
            // instance is equal.
            if (!TextUtils.isEmpty(this.id) && !TextUtils.isEmpty(this.partId)) {
                return this.id.equals(fb.id) && this.partId.equals(fb.partId);
            } else if (!TextUtils.isEmpty(this.id)) {
                return this.id.equals(fb.id);
            }
        }
        return super.equals(obj);
    }

    public class Stats implements Serializable {
        public int fileCount;
        public long fileSize;
    }
}
