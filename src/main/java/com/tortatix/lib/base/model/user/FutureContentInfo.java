package com.tortatix.lib.base.model.user;

/**
 * 未来内容数据
 */
public class FutureContentInfo {

    /**
     * 未来内容-标题
     */
    public String title = "";

    /**
     * 未来内容-内容
     */
    public String content = "";
}
