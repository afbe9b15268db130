/*
 * Keeps the known mail accounts in a static in-memory list and mirrors that list, as JSON, into
 * WMKV under key_account_list. Readers such as getAccountByEmail, getDefaultAccount and
 * getOnlineAccountList reload from storage when the list is empty. Most mutators find their target
 * by uid, change it in place, then call saveAccountList so that storage follows memory. The
 * default account drives getDefaultEmail, getDefaultSession and the quitAccount variants that take
 * no account. The create methods add to memory only, so their accounts reach storage on the next
 * save.
 */
package com.tortatix.lib.base.cache;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.UserInfoBean;
import com.tortatix.lib.base.model.user.UserSession;
import com.tortatix.lib.base.util.JsonUtil;
import com.tortatix.lib.base.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 描述: 账号存储.
 */

public class AccountStore {

    /**
     * volatile makes a reassigned list, such as one loaded from storage, visible to other threads;
     * it does not guard the list's contents, and until something loads it this is an empty
     * ArrayList.
     */
    private static volatile List<Account> cachedAccountList = new ArrayList<>();

    /**
     * Looks only in the in-memory list, without loading from storage first. Returns the first
     * account whose user info has this exact non-empty uid, or null for an empty uid or no match.
     */
    public static Account getAccountByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        Iterator<Account> iterator = cachedAccountList.iterator();
        while (iterator.hasNext()) {
            Account account = iterator.next();
            final UserInfoBean userInfo = account.getUserInfo();
            if (userInfo != null && !TextUtils.isEmpty(userInfo.uid) && userInfo.uid.equals(uid)) {
                return account;
            }
        }
        return null;
    }
    /**
     * Loads the list from storage when it is empty, then returns the first account whose email or
     * mobileEmail matches; an empty email returns null at once. createAccount and
     * createPreLoginAccount rely on this so they do not add a second entry for the same address.
     */
    public static Account getAccountByEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return null;
        }
        if (cachedAccountList.size() < 1) {
            cachedAccountList = getCachedAccountList();
        }
        Iterator<Account> iterator = cachedAccountList.iterator();
        while (iterator.hasNext()) {
            Account account = iterator.next();
            final UserInfoBean userInfo = account.getUserInfo();
            if (StringUtil.equalsAndNotEmpty(userInfo.email, email) ||
                    StringUtil.equalsAndNotEmpty(userInfo.mobileEmail, email)) {
                return account;
            }
        }
        return null;
    }
    /**
     * 得到默认账号的email
     *
     * @return String 当前登录的用户account，登录过的没有设置主邮箱，返回手机号邮箱
     */
    public static String getDefaultEmail() {
        final Account defaultAccount = getDefaultAccount();
        if (defaultAccount != null && defaultAccount.getUserInfo() != null) {
            if (!TextUtils.isEmpty(defaultAccount.getUserInfo().email))
                return defaultAccount.getUserInfo().email;
            else if (!TextUtils.isEmpty(defaultAccount.getUserInfo().mobileEmail))
                return defaultAccount.getUserInfo().mobileEmail;
        }
        return "";
    }

    /**
     * 获取默认账号，如果账号列表中还没有设置默认账号，则将账号列表的
     * 第1个设为默认账号。
     *
     * @return Account 当前默认的账号对象
     */
    public static Account getDefaultAccount() {
        // When no entry is flagged, the first entry gets the default flag; that change stays in
        // memory until a later call saves the list. A list that is still empty after the reload
        // attempt gives null.
        if (cachedAccountList.size() < 1) {
            cachedAccountList = getCachedAccountList();
        }
        Account account;
        Iterator<Account> iterator = cachedAccountList.iterator();
        while (iterator.hasNext()) {
            account = iterator.next();
            if (account.isDefaultAccount()) {
                return account;
            }
        }
        if (cachedAccountList.size() > 0) {
            // 账号列表中没有默认账号时，列表的第一个为默认账号
            account = cachedAccountList.get(0);
            account.setDefault(true);
            return account;
        }
        return null;
    }

    /**
     * Flags the given object as default, puts it in place of the entry with the same uid, and
     * clears the flag on every other entry. The list is saved only when a uid matched; without a
     * match the other entries are still unflagged in memory.
     */
    public static void setDefaultAccount(Account account) {
        if (account == null) {
            return;
        }
        account.setDefault(true);
        boolean result = false;
        for (Account ac : cachedAccountList) {
            if (StringUtil.equalsAndNotEmpty(ac.getUserInfo().uid, account.getUserInfo().uid)) {
                cachedAccountList.set(cachedAccountList.indexOf(ac), account);
                result = true;
            } else {
                ac.setDefault(false);
            }
        }
        if (result) {
            // 替换成功时，更新最近登录账号列表
            saveAccountList();
        }
    }

    /**
     * Stores both flags on the first entry with the same uid and saves only when one matched. The
     * passed object itself is not changed unless it is that very entry.
     */
    public static void updateAccountSetting(Account userAccount, int addOrderSign, int defaultReplySign) {
        if (userAccount == null) {
            return;
        }
        boolean result = false;
        for (Account ac : cachedAccountList) {
            if (StringUtil.equalsAndNotEmpty(ac.getUserInfo().uid, userAccount.getUserInfo().uid)) {
                ac.isAddo = addOrderSign;
                ac.isReplyf = defaultReplySign;
                result = true;
                break;
            }
        }
        if (result) {
            // 替换成功时，更新最近登录账号列表
            saveAccountList();
        }
    }

    /**
     * Same lookup and save rule as the int overload, but replaces the account's settings string.
     */
    public static void updateAccountSetting(Account account, String accountsetting) {
        if (account == null) {
            return;
        }
        boolean result = false;
        for (Account ac : cachedAccountList) {
            if (StringUtil.equalsAndNotEmpty(ac.getUserInfo().uid, account.getUserInfo().uid)) {
                ac.accountSettings = accountsetting;
                result = true;
                break;
            }
        }
        if (result) {
            // 替换成功时，更新最近登录账号列表
            saveAccountList();
        }
    }

    /**
     * Sets the skin id on the entry with the matching uid; nothing is saved when no entry matches.
     */
    public static void setAccountSkin(Account account, int skinid) {
        if (account == null) {
            return;
        }
        boolean result = false;
        for (Account ac : cachedAccountList) {
            if (StringUtil.equalsAndNotEmpty(ac.getUserInfo().uid, account.getUserInfo().uid)) {
                ac.skinID = skinid;
                result = true;
                break;
            }
        }
        if (result) {
            // 替换成功时，更新最近登录账号列表
            saveAccountList();
        }
    }

    /**
     * Flags the entry with this uid, unflags all others, and saves even when no uid matched. In
     * that case no account stays flagged until getDefaultAccount promotes the first one.
     */
    public static void setDefaultAccount(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        for (Account account : cachedAccountList) {
            if (StringUtil.equalsAndNotEmpty(uid, account.getUserInfo().uid)) {
                account.setDefault(true);
            } else {
                account.setDefault(false);
            }
        }
        saveAccountList();
    }

    /**
     * Attaches the session to the first entry with this uid and saves only on a match;
     * getDefaultSession later reads the session from the default account.
     */
    public static void updateAccountSession(String uid, UserSession session) {
        boolean result = false;
        for (int i = 0; i < cachedAccountList.size(); i++) {
            Account account = cachedAccountList.get(i);
            if (StringUtil.equalsAndNotEmpty(account.getUserInfo().uid, uid)) {
                account.userSession = session;
                result = true;
                break;
            }
        }

        // 替换成功时，更新最近登录账号列表
        if (result) {
            saveAccountList();
        }
    }

    /**
     * 更新用户信息。
     *
     * @param userAccount 账号
     */
    public static void updateUserInfo(Account userAccount, UserInfoBean userInfo) {
        // 是否替换成功，成功时，再保存。
        boolean result = false;
        for (int i = 0; i < cachedAccountList.size(); i++) {
            final Account account = cachedAccountList.get(i);
            // Unlike the other updates, this matches by email or by mobileEmail instead of uid. An
            // entry whose email equals the passed account's email gets the new info even if the
            // uids differ, and the first match wins.
            if (StringUtil.equalsAndNotEmpty(account.getUserInfo().email, userAccount.getUserInfo().email)
                    || StringUtil.equalsAndNotEmpty(account.getUserInfo().mobileEmail, userAccount.getUserInfo().mobileEmail)) {
                account.setUserInfo(userInfo);
                result = true;
                break;
            }
        }

        // 替换成功时，更新最近登录账号列表
        if (result) {
            saveAccountList();
        }
    }

    /**
     * 更新账号的联系人列表。
     */
    public static void updateAccountContacts(Account userAccount, ArrayList<ContactBean> contacts) {
        boolean result = false;
        for (int i = 0; i < cachedAccountList.size(); i++) {
            Account account = cachedAccountList.get(i);
            if (StringUtil.equalsAndNotEmpty(account.getUserInfo().uid, userAccount.getUserInfo().uid)) {
                // The contacts go to the account's own contact holder; the save afterwards makes
                // the change reach storage.
                account.getUserContact().cachedContact(contacts);
                result = true;
                break;
            }
        }

        // 替换成功时，更新最近登录账号列表
        if (result) {
            saveAccountList();
        }
    }

    /**
     * 刷新登录成功的Account对象信息。
     *
     * @param userAccount 登录成功的Account对象。
     */
    public static void refreshLoginAccount(Account userAccount) {
        boolean isExist = false;
        for (int i = 0; i < cachedAccountList.size(); i++) {
            Account account = cachedAccountList.get(i);
            if (StringUtil.equalsAndNotEmpty(account.getUserInfo().uid, userAccount.getUserInfo().uid)) {
                // The passed object replaces the stored one outright, so values held only by the
                // old entry, such as its skin or settings, are not carried over.
                cachedAccountList.set(i, userAccount);
                isExist = true;
                break;
            }
        }
        // 登录成功添加到账号列表中，如果存在则替换。
        if (!isExist) {
            cachedAccountList.add(userAccount); // 添加账号
        }
        // Saved whether the account was replaced or appended.
        saveAccountList();
    }

    /***
     * 描述：保存账号列表
     */
    public static void saveAccountList() {
        // Serializes the whole current list and overwrites the previous value; every mutator that
        // persists goes through here.
        WMKV.setString("key_account_list", JsonUtil.toJson(cachedAccountList));
    }

    /***
     描述：获取缓存的账号数据
     */
    public static List<Account> getCachedAccountList() {
        // When the stored JSON is non-empty, the parsed list replaces the in-memory one and
        // discards anything held only in memory. If parsing throws, the error is logged and the
        // current list is kept; an empty value also keeps it. Callers get the live list, not a
        // copy.
        String content = WMKV.getString("key_account_list", "");
        if (!TextUtils.isEmpty(content)) {
            try {
                cachedAccountList = JsonUtil.fromJson(content, new TypeToken<List<Account>>() {
                }.getType());
            } catch (Exception e) {
                Log.e(AccountStore.class.getSimpleName(), e.getLocalizedMessage());
            }

        }
        return cachedAccountList;
    }
    /***
     描述：获取在线的账号列表
     */
    public static List<Account> getOnlineAccountList() {
        // Builds a new list that holds the same Account objects, keeping only those online and not
        // in pre-login. Accounts made by createPreLoginAccount stay out until both flags change.
        if (cachedAccountList.size() < 1) {
            cachedAccountList = AccountStore.getCachedAccountList();
        }
        List<Account> onlineAccountList = new ArrayList<>();
        for (Account account : cachedAccountList) {
            if (account.isOnline() && !account.isPreLogin()) {
                onlineAccountList.add(account);
            }
        }
        return onlineAccountList;
    }

    /**
     * 获取默认Session。
     *
     * @return 默认Session。
     */
    public static UserSession getDefaultSession() {
        // Never returns null. With no default account or no session, it returns a fresh empty
        // UserSession that is not stored anywhere.
        Account userAccount = getDefaultAccount();
        if (userAccount != null && userAccount.userSession != null) {
            return userAccount.userSession;
        }
        return new UserSession();
    }

    /**
     * 创建预备登录的新账号。
     *
     * @param email 登录邮箱
     * @return 一个Account对象，同时为登录成功的预备。
     */
    public static Account createPreLoginAccount(String email) {
        // An existing account with this email is returned unchanged, keeping its online and
        // pre-login flags.
        Account account = getAccountByEmail(email);
        if (account != null) {
            return account;
        }
        account = new Account();
        UserInfoBean userInfoBean = new UserInfoBean();
        userInfoBean.email = email;
        account.setOnline(false); // 设置账号离线
        account.setPreLogin(true); // 设置账号为预备登录
        account.setUserInfo(userInfoBean); // 设置邮箱地址
        // Added to memory only; it reaches storage when a later call saves the list.
        cachedAccountList.add(account);
        return account;
    }

    /**
     * 创建添加的新账号。
     *
     * @param email 登录邮箱
     * @return 一个Account对象。
     */
    public static Account createAccount(String email) {
        Account account = getAccountByEmail(email);
        if (account != null) {
            return account;
        }
        // Unlike createPreLoginAccount, the online and pre-login flags are left as a new Account
        // has them.
        account = new Account();
        UserInfoBean userInfoBean = new UserInfoBean();
        userInfoBean.email = email;
        account.setUserInfo(userInfoBean); // 设置邮箱地址
        cachedAccountList.add(account);
        return account;
    }

    /**
     * 退出默认登录的账号。
     */
    public static void quitAccount() {
        // Quits the default account, which getDefaultAccount may have just promoted from the first
        // entry, then saves.
        Account userAccount = getDefaultAccount();
        if (userAccount != null) {
            userAccount.quit();
            saveAccountList();
        }
    }

    /**
     * 退出默认登录的账号。
     *
     * @param removeAccount 如果为true将账号删除。
     */
    public static void quitAccount(boolean removeAccount) {
        Account userAccount = getDefaultAccount();
        if (userAccount != null) {
            userAccount.quit();
            // removeAccount already saves, so the save after it writes the list again with the
            // account gone.
            if (removeAccount) {
                removeAccount(userAccount);
            }
            saveAccountList();
        }
    }

    /**
     * 退出登录的账号。
     *
     * @param userAccount 指定的账号对象。
     */
    public static void quitAccount(Account userAccount) {
        if (userAccount == null) {
            return;
        }
        Iterator<Account> iterator = cachedAccountList.iterator();
        Account account;
        while (iterator.hasNext()) {
            account = iterator.next();
            // Only the first entry with a matching uid is quit, and the loop stops after saving.
            if (StringUtil.equalsAndNotEmpty(account.getUserInfo().uid, userAccount.getUserInfo().uid)) {
                account.quit();
                saveAccountList();
                break;
            }
        }
    }

    /**
     * 退出登录的账号。
     *
     * @param userAccount   指定的账号对象。
     * @param removeAccount 是否将用户删除。
     */
    public static void quitAccount(Account userAccount, boolean removeAccount) {
        if (userAccount == null) {
            return;
        }
        Iterator<Account> iterator = cachedAccountList.iterator();
        Account account;
        while (iterator.hasNext()) {
            account = iterator.next();
            if (StringUtil.equalsAndNotEmpty(account.getUserInfo().uid, userAccount.getUserInfo().uid)) {
                account.quit();
                if (removeAccount) {
                    // removeAccount shrinks the list during this iteration. The break right after
                    // is needed, because stepping an ArrayList iterator after such a change throws
                    // ConcurrentModificationException.
                    removeAccount(account);
                }
                saveAccountList();
                break;
            }
        }
    }

    /**
     * 删除指定账号
     *
     * @param userAccount 指定的账号对象。
     */
    public static void removeAccount(Account userAccount) {
        if (userAccount == null) {
            return;
        }
        Iterator<Account> iterator = cachedAccountList.iterator();
        Account account;
        while (iterator.hasNext()) {
            account = iterator.next();
            if (StringUtil.equalsAndNotEmpty(account.getUserInfo().uid, userAccount.getUserInfo().uid)) {
                // The search uses uid, but remove relies on Account equality. Removing through the
                // list rather than the iterator is why the loop breaks at once.
                cachedAccountList.remove(account);
                saveAccountList();
                break;
            }
        }
    }

    /**
     * 清除所有账号信息
     */
    public static void clearAllAccount() {
        // Empties memory and saves the empty list, so a later reload from storage does not bring
        // the accounts back.
        cachedAccountList.clear();
        saveAccountList();
    }


}
