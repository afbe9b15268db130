/*
 * Holds three in-memory sources of people and searches them by email, name or pinyin: personal
 * contacts, departments with their members, and loose team members. The cached* methods replace a
 * source wholesale and pass it to indexBarDataHelper.convert. Searches merge the sources in that
 * order and copy team members into new ContactBean or UserBean objects, skipping any copy the
 * result already contains by equals. The display-name helpers try personal contacts first, then
 * department members, then text derived from the email.
 */
package com.tortatix.lib.base.cache;

import android.text.TextUtils;

import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.model.user.TeamAddressResult.DepartmentBean;
import com.tortatix.lib.base.model.user.TeamAddressResult.UserBean;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.widget.indexbarview.IndexBar.helper.IndexBarDataHelperImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 联系人存储与搜索。
 */

public class ContactStore {

    /**
     * None of the three lists is reassigned: the cached* methods clear and refill them, and the
     * getters hand out these same objects, so a caller's changes show up in every later search.
     */
    private static List<ContactBean> cachedContacts = new ArrayList<>();  // 联系人.
    private static List<DepartmentBean> cachedDepartmentList = new ArrayList<>(); // 部门列表.
    private static List<UserBean> cachedUserList = new ArrayList<>(); // 团队成员.

    /**
     * A single shared helper receives every list stored here.
     */
    private static IndexBarDataHelperImpl indexBarDataHelper = new IndexBarDataHelperImpl();

    /**
     * 搜索联系人，返回邮箱地址以关键字开头的联系人列表。
     *
     * @param key 搜索关键字。
     * @return 搜索到的联系人列表。
     */
    public static List<ContactBean> searchContact(String key) {
        List<ContactBean> contactBeanList = new ArrayList<>();
        for (ContactBean contact : ContactStore.getCachedContacts()) {
            // The empty-key check sits inside each loop, so an empty key still scans all sources
            // and returns an empty list.
            if (!TextUtils.isEmpty(key) && contact.email.startsWith(key)) {
                contactBeanList.add(contact);
            }
        }
        ContactBean contactBean;
        for (DepartmentBean departmentBean : ContactStore.getCachedDepartmentList()) {
            for (UserBean userBean : departmentBean.userList) {
                if (!TextUtils.isEmpty(key) && userBean.userEmail.startsWith(key)) {
                    contactBean = new ContactBean();
                    contactBean.email = userBean.userEmail;
                    contactBean.name = userBean.userName;
                    contactBean.phone = userBean.mobile;
                    // contains relies on ContactBean.equals, so whether a member who is also a
                    // personal contact appears twice depends on that method.
                    if (!contactBeanList.contains(contactBean)) {
                        contactBeanList.add(contactBean);
                    }
                }
            }
        }
        for (UserBean userBean : ContactStore.getCachedUserList()) {
            if (!TextUtils.isEmpty(key) && userBean.userEmail.startsWith(key)) {
                contactBean = new ContactBean();
                contactBean.email = userBean.userEmail;
                contactBean.name = userBean.userName;
                contactBean.phone = userBean.mobile;
                if (!contactBeanList.contains(contactBean)) {
                    contactBeanList.add(contactBean);
                }
            }
        }

        return contactBeanList;
    }

    public static ContactBean searchContactExact(String email) {
        for (ContactBean contact : ContactStore.getCachedContacts()) {
            // An exact, case-sensitive match on personal contacts only; returns the first hit, or
            // null.
            if (contact.email.equals(email)) {
                return contact;
            }
        }
        return null;
    }

    /**
     * 模糊搜索我的联系人以及，全公司联系人
     *
     * @param content 搜索内容
     * @return 匹配的联系人列表
     */
    public static List<ContactBean> searchMyContact(String content) {
        List<ContactBean> contactBeanList = new ArrayList<>();
        // 如果只有一个字母不查询
        if (StringUtil.getLength(content) <= 1 && StringUtil.isAlpha(content)) {
            return contactBeanList;
        }
        // 是否是英文
        boolean isAlpha = StringUtil.isAlpha(content);
        ContactBean contactBean;
        // 搜索我的联系人名字,拼音,邮箱,备注
        for (ContactBean contact : ContactStore.getCachedContacts()) {
            // A contact already in the result is skipped, so repeated entries in cachedContacts
            // appear once.
            if (contactBeanList.contains(contact)) {
                continue;
            }
            // Pinyin is computed only for alphabetic input and must start with the upper-cased
            // input, so typing "zh" tests the prefix "ZH". The name, email and remark checks are
            // plain case-sensitive substring tests.
            String pinyin = isAlpha ? contact.getBaseIndexPinyin() : "";
            if ((!TextUtils.isEmpty(pinyin) && pinyin.startsWith(content.toUpperCase()))
                    || (!TextUtils.isEmpty(contact.name) && contact.name.contains(content))
                    || (!TextUtils.isEmpty(contact.email) && contact.email.contains(content))
                    || (!TextUtils.isEmpty(contact.remark) && contact.remark.contains(content))) {
                contactBeanList.add(contact);
            }
        }
        // 搜索全公司联系人名字,拼音,邮箱
        for (DepartmentBean departmentBean : ContactStore.getCachedDepartmentList()) {
            for (UserBean userBean : departmentBean.userList) {
                String pinyin = isAlpha ? userBean.getBaseIndexPinyin() : "";
                // Department members get the same pinyin, name and email tests as contacts, but
                // have no remark to check.
                if ((!TextUtils.isEmpty(pinyin) && pinyin.startsWith(content.toUpperCase()))
                        || (!TextUtils.isEmpty(userBean.userName) && userBean.userName.contains(content))
                        || (!TextUtils.isEmpty(userBean.userEmail) && userBean.userEmail.contains(content))) {
                    contactBean = new ContactBean();
                    contactBean.email = userBean.userEmail;
                    contactBean.name = userBean.userName;
                    contactBean.phone = userBean.mobile;
                    if (!contactBeanList.contains(contactBean)) {
                        contactBeanList.add(contactBean);
                    }
                }
            }
        }
        // 搜索团队成员名字,拼音，用户邮箱
        for (UserBean userBean : ContactStore.getCachedUserList()) {
            String pinyin = isAlpha ? userBean.getBaseIndexPinyin() : "";
            if ((!TextUtils.isEmpty(pinyin) && pinyin.startsWith(content.toUpperCase()))
                    || (!TextUtils.isEmpty(userBean.userName) && userBean.userName.contains(content))
                    || (!TextUtils.isEmpty(userBean.userEmail) && userBean.userEmail.contains(content))) {
                contactBean = new ContactBean();
                contactBean.email = userBean.userEmail;
                contactBean.name = userBean.userName;
                contactBean.phone = userBean.mobile;
                if (!contactBeanList.contains(contactBean)) {
                    contactBeanList.add(contactBean);
                }
            }
        }

        return contactBeanList;
    }

    public static UserBean searchTeamContactExact(String email) {
        // Searches department members only, not cachedUserList, and returns the original bean, not
        // a copy; null for an empty email or no match.
        if (!TextUtils.isEmpty(email)) {
            if (!ContactStore.getCachedDepartmentList().isEmpty()) {
                for (DepartmentBean departmentBean : ContactStore.getCachedDepartmentList()) {
                    for (UserBean contact : departmentBean.userList) {
                        if (email.equals(contact.userEmail)) {
                            return contact;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 搜索团队联系人，返回邮箱地址以关键字开头的联系人列表。
     *
     * @param key 搜索关键字。
     * @return 搜索到的联系人列表。
     */
    public static List<UserBean> searchTeamContact(String key) {
        List<UserBean> userBeanList = new ArrayList<>();
        UserBean userBean;
        for (DepartmentBean departmentBean : ContactStore.getCachedDepartmentList()) {
            for (UserBean userBean1 : departmentBean.userList) {
                if (!TextUtils.isEmpty(key) && userBean1.userEmail.startsWith(key)) {
                    // Results are fresh UserBean copies with only email, name, mobile and
                    // department name filled. Their other fields are left as a new UserBean has
                    // them.
                    userBean = new UserBean();
                    userBean.userEmail = userBean1.userEmail;
                    userBean.userName = userBean1.userName;
                    userBean.mobile = userBean1.mobile;
                    userBean.departmentName = userBean1.departmentName;
                    if (!userBeanList.contains(userBean)) {
                        userBeanList.add(userBean);
                    }
                }
            }
        }
        for (UserBean userBean1 : ContactStore.getCachedUserList()) {
            if (!TextUtils.isEmpty(key) && userBean1.userEmail.startsWith(key)) {
                userBean = new UserBean();
                userBean.userEmail = userBean1.userEmail;
                userBean.userName = userBean1.userName;
                userBean.mobile = userBean1.mobile;
                userBean.departmentName = userBean1.departmentName;
                if (!userBeanList.contains(userBean)) {
                    userBeanList.add(userBean);
                }
            }
        }

        return userBeanList;
    }

    /**
     * 缓存联系人信息，初始化联系人信息。
     *
     * @param contacts 联系人对象。
     */
    public static void cachedContact(ArrayList<ContactBean> contacts) {
        // Clears first, so a null argument leaves no contacts at all; the list keeps the caller's
        // ContactBean objects, not copies.
        ContactStore.cachedContacts.clear();
        if (contacts != null) {
            ContactStore.cachedContacts.addAll(contacts);
            indexBarDataHelper.convert(contacts);
        }
    }

    /***
     描述：获取缓存的数据
     */
    public static List<ContactBean> getCachedContacts() {
        // Returns the live list, so any change by the caller alters what every search sees.
        return cachedContacts;
    }

    public static void cachedTeamDepartmentList(List<DepartmentBean> departmentList) {
        ContactStore.cachedDepartmentList.clear();
        if (departmentList != null) {

            for (DepartmentBean bean : departmentList) {
                // Each department's own member list is passed to convert, while the department
                // objects themselves are stored as given.
                indexBarDataHelper.convert(bean.userList);
            }
            ContactStore.cachedDepartmentList.addAll(departmentList);

        }
    }

    /***
     描述：获取缓存的数据
     */
    public static List<DepartmentBean> getCachedDepartmentList() {

        return cachedDepartmentList;
    }

    public static void cachedTeamUser(List<UserBean> userList) {
        ContactStore.cachedUserList.clear();
        if (userList != null) {
            indexBarDataHelper.convert(userList);
            ContactStore.cachedUserList.addAll(userList);

        }
    }

    /***
     描述：获取缓存的数据
     */
    public static List<UserBean> getCachedUserList() {

        return cachedUserList;
    }

    public static String getDisplayName2(String email) {
        // Reads the signed-in email from WMKV key kv_user_email, then uses the same lookup order
        // as getDisplayName. At the end it uses StringUtil.getUserNameFromEmail instead of cutting
        // at "@", and it has no group name or phone fallback.
        String loginEmail = WMKV.getString("kv_user_email");
        if (!TextUtils.isEmpty(loginEmail) && loginEmail.equals(email)) {
            return "我";
        }
        ContactBean contact = ContactStore.searchContactExact(email);
        if (contact != null && !TextUtils.isEmpty(contact.name)) {
            return contact.name;
        } else {
            UserBean userBean = ContactStore.searchTeamContactExact(email);
            if (userBean != null && !TextUtils.isEmpty(userBean.userName)) {
                return userBean.userName;
            } else {
                String userNameStr = StringUtil.getUserNameFromEmail(email);
                if (!TextUtils.isEmpty(userNameStr)) {
                    return userNameStr;
                }
                return "";
            }
        }
    }

    public static String getDisplayName(String email, String loginEmail, String groupName) {
        if (!TextUtils.isEmpty(loginEmail) && loginEmail.equals(email)) {
            return "我";
        }
        ContactBean contact = ContactStore.searchContactExact(email);
        if (contact != null && !TextUtils.isEmpty(contact.name)) {
            return contact.name;
        } else {
            UserBean userBean = ContactStore.searchTeamContactExact(email);
            if (userBean != null && !TextUtils.isEmpty(userBean.userName)) {
                return userBean.userName;
            } else {
                if (!TextUtils.isEmpty(groupName)) {
                    return groupName;
                } else if (!TextUtils.isEmpty(email)) {
                    int index = email.indexOf("@");
                    if (index == -1) {
                        return email;
                    }
                    return email.substring(0, index);
                } else {
                    // Reached only when email is empty, so both lookups above were made with that
                    // empty value.
                    if (contact != null && !TextUtils.isEmpty(contact.phone)) {
                        return contact.phone;
                    } else if (userBean != null && !TextUtils.isEmpty(userBean.mobile)) {
                        return userBean.mobile;
                    } else {
                        return "";
                    }
                }
            }
        }
    }

    public static String getContactDetailName(String emails) {
        // Same chain as getDisplayName but without the signed-in check, group name or phone
        // fallback.
        ContactBean contact = ContactStore.searchContactExact(emails);
        if (contact != null && !TextUtils.isEmpty(contact.name)) {
            return contact.name;
        } else {
            UserBean userBean = ContactStore.searchTeamContactExact(emails);
            if (userBean != null && !TextUtils.isEmpty(userBean.userName)) {
                return userBean.userName;
            } else {
                if (!TextUtils.isEmpty(emails)) {
                    int index = emails.indexOf("@");
                    if (index == -1) {
                        return emails;
                    }
                    return emails.substring(0, index);
                } else {
                    return "";
                }
            }
        }
    }
}
