/*
 * Paging uses start and limit, sorting uses order and desc, fids holds integer ids and FilterBean
 * holds the defer value; primitive fields default to 0 or false.
 */
package com.tortatix.lib.base.model.mail;

import java.util.List;

/**
 * @description: 获取要延迟发送的邮件列表的请求参数bean
 */
public class ListMessageForDeferBean {

    public boolean desc;
    public FilterBean filter;
    public int start;
    public int limit;
    public int summaryWindowSize;
    public String order;
    public boolean returnTag;
    public boolean returnTotal;
    public List<Integer> fids;

    public static class FilterBean {
        public String defer;
    }
}
