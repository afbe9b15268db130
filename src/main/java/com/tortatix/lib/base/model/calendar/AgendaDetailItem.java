/*
 * Serializable row model for agenda detail views, mixing text, attendee and attachment fields in
 * one class, with a viewType field on each row.
 */
package com.tortatix.lib.base.model.calendar;

import java.io.Serializable;

public class AgendaDetailItem implements Serializable {
    public String text; //文本日程
    public String color; //文本颜色
    public int viewType;
    public int icon; //会议成员显示的view
    public String nicker; //会议成员显示的view
    public boolean creator; //是否是创建者
    public int number; //会议成员剩余数量
    public String email;

    public String avatarUrl;

    public String role; //会议成员身份
    public int replyStatus; //会议成员回复状态

    public long progress;
    public String imageName; // 文件名
    public boolean loading;

    public String imageMid;          //附件mid，用于预览后缀
    public String imageType;         //附件类型，用于获取所占大小
    public String imageUrl;          //附件下载链接
    public String downloadUrl;       //路由器下载链接

    /**
     * Integer division truncates: an imageSize of 116412 gives 113 + "kb" = "113kb", and any size
     * under 1024 gives "0kb".
     */
    public String getSize() {
        return imageSize / 1024 + "kb";
    }

    public long imageSize;
}
