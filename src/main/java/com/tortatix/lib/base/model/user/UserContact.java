/*
 * Keeps three in-memory contact sources (personal contacts, departments of team users and a flat
 * team user list) and answers searches and display-name lookups over them. cachedContact,
 * cachedTeamDepartmentList and cachedTeamUser each clear a list and refill it, passing the
 * incoming beans through the shared IndexBarDataHelperImpl; searchMyContact later reads
 * getBaseIndexPinyin from those same objects. Searches visit personal contacts, then department
 * members, then team users. They turn team users into new beans and drop any the result already
 * contains by equals. The name methods chain the exact lookups with fallbacks.
 */
package com.tortatix.lib.base.model.user;

import android.text.TextUtils;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.widget.indexbarview.IndexBar.helper.IndexBarDataHelperImpl;

import java.util.ArrayList;
import java.util.List;

public class UserContact {

    /**
     * Created in the constructor and only ever cleared and refilled, so these lists are never
     * null. The getters hand out the live lists, which change on the next cache call.
     */
    private List<ContactBean> cachedContacts;
    private List<TeamAddressResult.DepartmentBean> cachedDepartmentList;
    private List<TeamAddressResult.UserBean> cachedUserList;
    /**
     * Static, so one helper serves every instance.
     */
    private static IndexBarDataHelperImpl indexBarDataHelper;

    static {
        indexBarDataHelper = new IndexBarDataHelperImpl();
    }

    /**
     * 只考虑email前缀
     */
    public List<ContactBean> searchContact(String key) {
        // A null or empty key matches nothing: each loop skips every entry, so the result stays
        // empty. Matching is a case-sensitive prefix test on the email.
        List<ContactBean> result = new ArrayList<>();

        for (ContactBean contactBean : cachedContacts) {
            if (TextUtils.isEmpty(key))
                continue;
            if (contactBean.email.startsWith(key))
                result.add(contactBean);
        }
        for (TeamAddressResult.DepartmentBean departmentBean : cachedDepartmentList) {
            for (TeamAddressResult.UserBean userBean : departmentBean.userList) {
                if (TextUtils.isEmpty(key))
                    continue;
                if (userBean.userEmail.startsWith(key)) {
                    ContactBean contactBean = new ContactBean();
                    contactBean.email = userBean.userEmail;
                    contactBean.name = userBean.userName;
                    contactBean.phone = userBean.mobile;
                    // Dedupe relies on ContactBean.equals, since each team match is a freshly
                    // built object.
                    if (!result.contains(contactBean))
                        result.add(contactBean);
                }
            }
        }

        for (TeamAddressResult.UserBean userBean : cachedUserList) {
            if (TextUtils.isEmpty(key))
                continue;
            if (userBean.userEmail.startsWith(key)) {
                ContactBean contactBean = new ContactBean();
                contactBean.email = userBean.userEmail;
                contactBean.name = userBean.userName;
                contactBean.phone = userBean.mobile;
                if (!result.contains(contactBean))
                    result.add(contactBean);
            }
        }
        return result;
    }

    /**
     * Checks personal contacts only; the first exact email match wins, and null is returned when
     * there is none.
     */
    public ContactBean searchContactExact(String key) {
        for (ContactBean contactBean : cachedContacts) {
            if (contactBean.email.equals(key))
                return contactBean;
        }
        return null;
    }

    /**
     * 该方法考虑到邮箱和姓名各个部分
     */
    public List<ContactBean> searchMyContact(String key) {
        List<ContactBean> result = new ArrayList<>();

        // When StringUtil.getLength(key) is at most 1 and StringUtil.isAlpha(key) holds, the empty
        // list is returned before any scan.
        if (StringUtil.getLength(key) <= 1 && StringUtil.isAlpha(key)) {
            return result;
        }

        // Pinyin is consulted only for keys isAlpha accepts. For other keys indexPinyin stays
        // empty, and only substring matches on name, email and, for personal contacts, remark
        // count.
        boolean isAlpha = StringUtil.isAlpha(key);


        for (ContactBean contactBean : cachedContacts) {
            if (result.contains(contactBean))
                continue;
            String indexPinyin = "";
            if (isAlpha) {
                indexPinyin = contactBean.getBaseIndexPinyin();
            }
            // Pinyin matches by prefix against the upper-cased key, so key "zh" checks whether the
            // pinyin starts with "ZH". The other fields match by substring with the key as typed.
            if ((!TextUtils.isEmpty(indexPinyin) && indexPinyin.startsWith(key.toUpperCase()))
                    || (!TextUtils.isEmpty(contactBean.name) && contactBean.name.contains(key))
                    || (!TextUtils.isEmpty(contactBean.email) && contactBean.email.contains(key))
                    || (!TextUtils.isEmpty(contactBean.remark) && contactBean.remark.contains(key))) {
                result.add(contactBean);
            }
        }
        for (TeamAddressResult.DepartmentBean departmentBean : cachedDepartmentList) {
            for (TeamAddressResult.UserBean userBean : departmentBean.userList) {
                String indexPinyin = "";
                if (isAlpha) {
                    indexPinyin = userBean.getBaseIndexPinyin();
                }
                // Department members compare pinyin against the upper-cased key, as contacts and team
                // users do.
                if ((!TextUtils.isEmpty(indexPinyin) && indexPinyin.startsWith(key.toUpperCase()))
                        || (!TextUtils.isEmpty(userBean.userName) && userBean.userName.contains(key))
                        || (!TextUtils.isEmpty(userBean.userEmail) && userBean.userEmail.contains(key))) {
                    // Department members become new ContactBean objects holding only email, name
                    // and phone.
                    ContactBean contactBean = new ContactBean();
                    contactBean.email = userBean.userEmail;
                    contactBean.name = userBean.userName;
                    contactBean.phone = userBean.mobile;
                    if (!result.contains(contactBean))
                        result.add(contactBean);
                }
            }
        }

        // Flat team users go through the same pinyin, name and email test as department members.
        for (TeamAddressResult.UserBean userBean : cachedUserList) {
            String indexPinyin = "";
            if (isAlpha) {
                indexPinyin = userBean.getBaseIndexPinyin();
            }
            if ((!TextUtils.isEmpty(indexPinyin) && indexPinyin.startsWith(key.toUpperCase()))
                    || (!TextUtils.isEmpty(userBean.userName) && userBean.userName.contains(key))
                    || (!TextUtils.isEmpty(userBean.userEmail) && userBean.userEmail.contains(key))) {
                ContactBean contactBean = new ContactBean();
                contactBean.email = userBean.userEmail;
                contactBean.name = userBean.userName;
                contactBean.phone = userBean.mobile;
                if (!result.contains(contactBean))
                    result.add(contactBean);
            }
        }
        return result;
    }

    /**
     * Looks only in department member lists, not cachedUserList; key.equals tolerates a null
     * userEmail. Returns null for an empty key or when no departments are cached.
     */
    public TeamAddressResult.UserBean searchTeamContactExact(String key) {
        if (TextUtils.isEmpty(key))
            return null;
        if (cachedDepartmentList.isEmpty())
            return null;
        for (TeamAddressResult.DepartmentBean departmentBean : cachedDepartmentList) {
            for (TeamAddressResult.UserBean userBean : departmentBean.userList) {
                if (key.equals(userBean.userEmail))
                    return userBean;
            }
        }
        return null;
    }

    /**
     * Returns copies holding email, name, mobile and department name, deduplicated by
     * UserBean.equals; personal contacts are not searched.
     */
    public List<TeamAddressResult.UserBean> searchTeamContact(String key) {
        List<TeamAddressResult.UserBean> result = new ArrayList<>();
        for (TeamAddressResult.DepartmentBean departmentBean : cachedDepartmentList) {
            for (TeamAddressResult.UserBean userBean : departmentBean.userList) {
                if (TextUtils.isEmpty(key))
                    continue;
                if (userBean.userEmail.startsWith(key)) {
                    TeamAddressResult.UserBean teamUser = new TeamAddressResult.UserBean();
                    teamUser.userEmail = userBean.userEmail;
                    teamUser.userName = userBean.userName;
                    teamUser.mobile = userBean.mobile;
                    teamUser.departmentName = userBean.departmentName;
                    if (!result.contains(teamUser))
                        result.add(teamUser);
                }
            }
        }
        for (TeamAddressResult.UserBean userBean : cachedUserList) {
            if (TextUtils.isEmpty(key))
                continue;
            if (userBean.userEmail.startsWith(key)) {
                TeamAddressResult.UserBean teamUser = new TeamAddressResult.UserBean();
                teamUser.userEmail = userBean.userEmail;
                teamUser.userName = userBean.userName;
                teamUser.mobile = userBean.mobile;
                teamUser.departmentName = userBean.departmentName;
                if (!result.contains(teamUser))
                    result.add(teamUser);
            }
        }
        return result;
    }

    /**
     * Clears first, so passing null empties the cache.
     */
    public void cachedContact(ArrayList<ContactBean> loginContactBeans) {
        cachedContacts.clear();
        if (loginContactBeans != null) {
            cachedContacts.addAll(loginContactBeans);
            indexBarDataHelper.convert(loginContactBeans);
        }
    }

    public List<ContactBean> getCachedContacts() {
        return cachedContacts;
    }

    public void cachedTeamDepartmentList(
            List<TeamAddressResult.DepartmentBean> departmentBeanList) {
        // Convert runs on each department's userList before the departments are stored.
        cachedDepartmentList.clear();
        if (departmentBeanList != null) {
            for (TeamAddressResult.DepartmentBean departmentBean : departmentBeanList) {
                indexBarDataHelper.convert(departmentBean.userList);
            }
            cachedDepartmentList.addAll(departmentBeanList);
        }
    }

    public List<TeamAddressResult.DepartmentBean> getCachedDepartmentList() {
        return cachedDepartmentList;
    }

    public void cachedTeamUser(List<TeamAddressResult.UserBean> userList) {
        cachedUserList.clear();
        if (userList != null) {
            indexBarDataHelper.convert(userList);
            cachedUserList.addAll(userList);
        }
    }

    public List<TeamAddressResult.UserBean> getCachedUserList() {
        return cachedUserList;
    }

    public UserContact() {
        cachedContacts = new ArrayList<>();
        cachedDepartmentList = new ArrayList<>();
        cachedUserList = new ArrayList<>();
    }

    /**
     * Takes the login email from AccountStore's default account. It returns "我" for that account;
     * otherwise it tries the contact name, then the department member name, then
     * StringUtil.getUserNameFromEmail, then "".
     */
    public String getDisplayName2(String email) {
        String loginEmail = AccountStore.getDefaultAccount().getUserInfo().getEmail();
        if (!TextUtils.isEmpty(loginEmail) && loginEmail.equals(email)) {
            return "我";
        }
        ContactBean contactBean = searchContactExact(email);
        if (contactBean != null && !TextUtils.isEmpty(contactBean.name))
            return contactBean.name;
        TeamAddressResult.UserBean teamUserBean = searchTeamContactExact(email);
        if (teamUserBean != null && !TextUtils.isEmpty(teamUserBean.userName))
            return teamUserBean.userName;
        String userName = StringUtil.getUserNameFromEmail(email);
        return !TextUtils.isEmpty(userName) ? userName : "";
    }


    /**
     * Fallback order: "我" when userAccount equals loginEmail, then the personal contact name, then
     * the department member name, then alias, then the text before the first '@' (the whole
     * account when it has no '@').
     */
    public String getDisplayName(String userAccount, String loginEmail, String alias) {
        if (!TextUtils.isEmpty(loginEmail) && loginEmail.equals(userAccount)) {
            return "我";
        }
        ContactBean contactBean = searchContactExact(userAccount);
        if (contactBean != null && !TextUtils.isEmpty(contactBean.name))
            return contactBean.name;
        TeamAddressResult.UserBean teamUserBean = searchTeamContactExact(userAccount);
        if (teamUserBean != null && !TextUtils.isEmpty(teamUserBean.userName))
            return teamUserBean.userName;
        if (!TextUtils.isEmpty(alias))
            return alias;
        if (!TextUtils.isEmpty(userAccount)) {
            int index = userAccount.indexOf("@");
            return index == -1 ? userAccount : userAccount.substring(0, index);
        }

        // Reached only when userAccount is null or empty.
        if (contactBean != null && !TextUtils.isEmpty(contactBean.phone))
            return contactBean.phone;
        if (teamUserBean != null && !TextUtils.isEmpty(teamUserBean.mobile))
            return teamUserBean.mobile;
        return "";
    }

    /**
     * Same chain as getDisplayName without the self check and alias: contact name, department
     * member name, then the part before '@', or "".
     */
    public String getContactDetailName(String userAccount) {

        ContactBean contactBean = searchContactExact(userAccount);
        if (contactBean != null && !TextUtils.isEmpty(contactBean.name))
            return contactBean.name;
        TeamAddressResult.UserBean teamUserBean = searchTeamContactExact(userAccount);
        if (teamUserBean != null && !TextUtils.isEmpty(teamUserBean.userName))
            return teamUserBean.userName;
        if (!TextUtils.isEmpty(userAccount)) {
            int index = userAccount.indexOf("@");
            return index == -1 ? userAccount : userAccount.substring(0, index);
        }
        return "";
    }

    /**
     * Checks all three sources by exact email. An empty account is skipped in both team loops but
     * is still compared against personal contacts.
     */
    public boolean isExistInContacts(String userAccount) {
        for (ContactBean contactBean : cachedContacts) {
            if (contactBean.email.equals(userAccount))
                return true;
        }
        for (TeamAddressResult.DepartmentBean departmentBean : cachedDepartmentList) {
            for (TeamAddressResult.UserBean userBean : departmentBean.userList) {
                if (TextUtils.isEmpty(userAccount))
                    continue;
                if (userBean.userEmail.equals(userAccount))
                    return true;
            }
        }

        for (TeamAddressResult.UserBean userBean : cachedUserList) {
            if (TextUtils.isEmpty(userAccount))
                continue;
            if (userBean.userEmail.equals(userAccount))
                return true;
        }
        return false;
    }
}
