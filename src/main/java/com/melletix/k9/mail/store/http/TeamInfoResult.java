/*
 * Serializable result carrying one team record with ids, names, admin contact, counts, department
 * fields and role; isOk is true only for S_OK.
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;

public class TeamInfoResult implements Serializable{

    public String code;
    public TeamBean var;
    public String message;

    public boolean isOk(){return "S_OK".equals(code);}

    /**
     * Inner, non-static class, so creating one outside parsing needs an enclosing TeamInfoResult
     * instance.
     */
    public class TeamBean implements Serializable{

        public String netDiskId;
        public int teamId;
        public String teamName;
        public String teamLogo;
        public String industryName;
        public String priAdminName;
        public String priAdminEmail;
        /**
         * Int fields without an initializer read 0 when never assigned.
         */
        public int totalUserCount;
        public int authStatus;

        /**
         * 部门数量
         */
        public int departmentCount=0;

        /**
         * 角色
         * 默认：-1
         */
        public int role=-1;

        /**
         * 当前状态
         * 默认：0
         */
        public int status=0;

        /**
         * 部门ID
         */
        public int departmentId;

        /**
         * 部门名称
         */
        public String departmentName;

        /**
         * 名称
         */
        public String name;
    }
}
