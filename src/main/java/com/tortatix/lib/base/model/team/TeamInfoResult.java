/*
 * Response holding one TeamBean with team identity, the caller's department and role, admin
 * contacts, counts and network disk usage fields.
 */
package com.tortatix.lib.base.model.team;

import com.tortatix.lib.base.http.BaseResult;

import java.io.Serializable;

public class TeamInfoResult extends BaseResult {
    public TeamBean var;

    /**
     * Static nested class, so unlike most beans in this package it can be created without an
     * enclosing TeamInfoResult.
     */
    public static class TeamBean implements Serializable {
        public String teamName = "";
        public int departmentCount = 0;
        /**
         * Defaults: role starts at -1 while status and departmentCount start at 0, so a bean that
         * has not been filled in keeps these values.
         */
        public int role = -1;
        public int status = 0;
        public String teamIdStr = "";

        public String authInfo;
        public int authStatus;
        public String name;
        public String teamLogo;
        public int totalUserCount;
        public String priAdminName;
        public String priAdminEmail;
        public String industryName;
        public int teamId;
        public int departmentId;
        public String departmentName;
        public String netDiskId;
        public int netFileSize;
        public int netFolderSize;
        public int netTeamFolderDilatationStatus;
    }
}
