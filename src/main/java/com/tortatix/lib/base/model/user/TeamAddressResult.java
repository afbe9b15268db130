/*
 * Serializable response model for a team address book. A team holds departments and users, and
 * each department holds its own users. UserBean extends the pinyin index base class so the index
 * bar can group users.
 */
package com.tortatix.lib.base.model.user;

import android.text.TextUtils;

import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.widget.indexbarview.IndexBar.bean.BaseIndexPinyinBean;

import java.io.Serializable;
import java.util.List;

public class TeamAddressResult extends BaseResult implements Serializable {

    public static class UserBean extends BaseIndexPinyinBean implements Serializable {
        public int userId;
        public int uid;
        public String departmentName;
        public String userName;
        public String userEmail;
        public String mobile;
        public int role;
        public boolean checked;

        @Override
        public String getTarget() {
            // Picks the index key as userName, then userEmail, then "#" when both are empty: an
            // empty name with email "a@b" yields "a@b".
            if (!TextUtils.isEmpty(userName)) return userName;
            else if (!TextUtils.isEmpty(userEmail)) return userEmail;
            else return "#";
        }

        @Override
        public boolean isNeedToPinyin() {
            // Returns true for every user, whatever the target text is.
            return true;
        }
    }

    /**
     * DepartmentBean and TeamAddressBean are inner classes, unlike the static UserBean, so each
     * needs an enclosing TeamAddressResult.
     */
    public class DepartmentBean implements Serializable {
        public int departmentId;
        public String departmentName;
        public List<UserBean> userList;
    }

    public class TeamAddressBean implements Serializable {
        public int teamId;
        public String teamName;
        public List<DepartmentBean> departmentList;
        public List<UserBean> userList;
    }

    public TeamAddressBean var;
}
