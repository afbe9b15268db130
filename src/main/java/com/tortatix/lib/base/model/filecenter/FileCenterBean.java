/*
 * One file-center entry, either a file or a folder. It can nest further entries in children and
 * carries per-child statistics in Stats and storage details in MiscInfo. equals ties identity to
 * the server ids, so list lookups match entries by id rather than by object.
 */
package com.tortatix.lib.base.model.filecenter;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 文件中心返回结果
 */

public class FileCenterBean implements Serializable {
    public String name;                  //name
    public boolean folderFlag;           //是否为文件夹
    public String id;                    //ID
    public String creationDate;          //日期
    public boolean modifiable;           //是否可修改
    public boolean deletable;            //是否可删除
    public MiscInfo misc;                //其他信息
    public String partId;                //当前所属目录id
    public long size;                    //附件大小
    public String contentType;           //附件类型
    public long attsize;                 //文件总大小
    public String attt;                  //文件夹类型
    public Stats stats;                  //子文件统计信息
    public int fid;                      //fid
    public String accessibility;         //文件夹权限
    public String accessRole;            //共享角色
    public boolean checked;              //是否选中（自己添加）
    public boolean showCheckbox;         //是否显示复选框（自己添加）
    /**
     * Each child is another FileCenterBean, so a folder tree nests to any depth.
     */
    public ArrayList<FileCenterBean> children; //子文件列表
    public String attn;                  //附件分类信息

    public String sentDate;
    public String uploader;
    public String from;
    public String autiVirusStatus;       //反病毒状态

    public String adminType;
    public String mode = "";

    /**
     * These are inner, not static nested, classes, so each instance is bound to an enclosing
     * FileCenterBean.
     */
    public class Stats implements Serializable {
        public int fileCount;            //子文件个数
        public long fileSize;            //子文件总大小
    }

    public class MiscInfo implements Serializable {
        public boolean hasKey;
        public String location;//当前文件存储位置
        public long dlTotal;//文件下载总大小
        public long remainsize;//文件剩余大小
        public long remaintime;//文件中转剩余时间
        public String crc;//附件校验码
    }

    @Override
    public boolean equals(Object obj) {
        // For another FileCenterBean, id plus partId is compared when this entry has both. Only id
        // is compared when partId is empty, so id "7" with partId "" matches id "7" with partId
        // "3". With an empty id, or for any other type, it falls back to reference equality.
        if (obj instanceof FileCenterBean) {
            FileCenterBean bean = (FileCenterBean) obj;
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(partId)) { //id+partId唯一
                return id.equals(bean.id) && partId.equals(bean.partId);
            } else if (!TextUtils.isEmpty(id)) {//只比较id
                return id.equals(bean.id);
            }
        }
        return super.equals(obj);
    }
}
