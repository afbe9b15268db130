/*
 * Paged response for mail groups: var pairs PageInfo, with its total, page size, page number and
 * page count, with the list of MailGroupItem entries for the page.
 */
package com.tortatix.lib.base.model.team;

import com.tortatix.lib.base.http.BaseResult;

import java.util.List;

public class MailGroupInfoResult extends BaseResult {

    public MailGroupBean var;

    public class MailGroupBean {
        public PageInfo pageInfo;
        public List<MailGroupItem> list;

    }

    public class PageInfo {
        public int total;
        public int pageSize;
        public int pageNum;
        public int pages;

    }

    public class MailGroupItem {
        /**
         * Text fields start as empty strings. createTime and updateTime are kept as strings here,
         * not as numbers.
         */
        public String groupName = "";
        public String groupMember = "";
        public String groupAddress = "";
        public String createTime = "";
        public String updateTime = "";
        public int id;
        public int teamId;
        public int createBy;
        /**
         * Not set by anything in this class; it stays false until some caller assigns it.
         */
        public boolean checked;

    }
}
