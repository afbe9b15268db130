/*
 * Serializable result holding a team record with a flat user list and departments that each hold
 * their own user list; isOk is true only for S_OK.
 */
package com.melletix.k9.mail.store.http;

import java.io.Serializable;
import java.util.List;

public class TeamAddressResult implements Serializable{
    public String code;

    /**
     * 企业通讯录信息
     */
    public TeamAddressBean var;
    public String message;

    public boolean isOk(){return "S_OK".equals(code);}

    public class TeamAddressBean implements Serializable {
        public int teamId;
        public String teamName;

        public List<UserBean> userList;

        public List<DepartmentBean> departmentList;
    }

    public class DepartmentBean implements Serializable {
        public int departmentId;
        public String departmentName;

        public List<UserBean> userList;
    }

    /**
     * Static, unlike the other nested types, so a UserBean can be created without an enclosing
     * result.
     */
    public static class UserBean implements Serializable {
        public int uid;
        public int userId;
        public String userName;
        public String userEmail;
        public String mobile;
        public String departmentName;
        public boolean checked;
        public int role;
    }
}
