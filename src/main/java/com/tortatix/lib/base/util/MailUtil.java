/*
 * Builds display strings for mail addresses and classifies accounts by email domain. Names come
 * from a fixed lookup order: the user's own address, personal contacts, team contacts, then the
 * address's personal name and user name. Domain helpers compare the email's suffix with the
 * domains in GlobalConfig's mobile metadata in the order w88com, w111com, wEmailcn. Null or empty
 * input yields an empty string, an empty list or false, except in getDisplayNameByAddress, which
 * returns null.
 */
package com.tortatix.lib.base.util;

import android.text.TextUtils;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.config.GlobalConfig;
import com.tortatix.lib.base.model.common.MailAddress;
import com.tortatix.lib.base.model.contact.Address;
import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.TeamAddressResult;

import java.util.ArrayList;
import java.util.List;

public class MailUtil {

    private static String _emailKeFuEmail = "support@mail-three.example";
    private static String _111KeFuEmail = "support@mail-two.example";
    private static String _88KeFuEmail = "support@mail-one.example";

    /**
     * With exactly one address, its name is returned as is, which may be null. With several, null
     * or empty names are dropped and the rest are joined with "、": A, (none), B gives "A、B", and
     * all-empty gives "".
     */
    public static String getDisplayNames(Address[] addressList) {
        if (addressList == null || addressList.length == 0) {
            return "";
        }
        if (addressList.length == 1) {
            Address address = addressList[0];
            return getDisplayNameByAddress(address);
        }

        List<String> strList = new ArrayList<>();
        for (Address address : addressList) {
            String str = getDisplayNameByAddress(address);
            if (!TextUtils.isEmpty(str)) {
                strList.add(str);
            }
        }
        if (strList.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strList.size(); i++) {
            String s = strList.get(i);
            if (i != strList.size() - 1) {
                sb.append(s).append("、");
            } else {
                sb.append(s);
            }
        }
        return sb.toString();
    }


    /**
     * Uses the default account from AccountStore. Returns the fixed label "我" when the address
     * equals the user's own email, and null when the address is null or every source is empty.
     */
    public static String getDisplayNameByAddress(Address address) {
        if (address != null && address.getAddress() != null) {
            String userEmail = AccountStore.getDefaultAccount().getUserInfo().getEmail();
            if (!TextUtils.isEmpty(userEmail) && userEmail.equals(address.getAddress())) {
                return "我";
            } else {
                // Personal contacts are checked before team contacts, so a personal contact's name
                // wins over a team entry for the same address.
                ContactBean contactBean = AccountStore.getDefaultAccount().getUserContact().searchContactExact(address.getAddress());
                if (contactBean != null && !TextUtils.isEmpty(contactBean.name)) {
                    return contactBean.name;
                }
                TeamAddressResult.UserBean userBean = AccountStore.getDefaultAccount().getUserContact().searchTeamContactExact(address.getAddress());
                if (userBean != null && !TextUtils.isEmpty(userBean.userName)) {
                    return userBean.userName;
                } else if (!TextUtils.isEmpty(address.getPersonal())) {
                    return address.getPersonal();
                } else if (!TextUtils.isEmpty(address.getUserName())) {
                    return address.getUserName();
                }
            }
        }
        return null;
    }

    /**
     * Same lookup order and results as the one-argument version, but the caller supplies the
     * account, so the result does not depend on which account AccountStore treats as default.
     */
    public static String getDisplayNameByAddress(Address address, Account account) {
        if (address != null && address.getAddress() != null) {
            String userEmail = account.getUserInfo().getEmail();
            if (!TextUtils.isEmpty(userEmail) && userEmail.equals(address.getAddress())) {
                return "我";
            } else {
                ContactBean contactBean = account.getUserContact().searchContactExact(address.getAddress());
                if (contactBean != null && !TextUtils.isEmpty(contactBean.name)) {
                    return contactBean.name;
                }
                TeamAddressResult.UserBean userBean = account.getUserContact().searchTeamContactExact(address.getAddress());
                if (userBean != null && !TextUtils.isEmpty(userBean.userName)) {
                    return userBean.userName;
                } else if (!TextUtils.isEmpty(address.getPersonal())) {
                    return address.getPersonal();
                } else if (!TextUtils.isEmpty(address.getUserName())) {
                    return address.getUserName();
                }
            }
        }
        return null;
    }


    /**
     * Returns a new list even for null input; entries with an empty display name are skipped, so
     * the result can be shorter than the input.
     */
    public static List<String> mailAddressListToStringList(List<MailAddress> mailAddressList) {
        if (mailAddressList == null || mailAddressList.isEmpty()) {
            return new ArrayList<>();
        }

        List<String> emailStrList = new ArrayList<>();

        for (MailAddress address : mailAddressList) {
            String name = address.getDisplayName();
            if (!TextUtils.isEmpty(name)) {
                emailStrList.add(name);
            }
        }
        return emailStrList;
    }

    /**
     * Returns the matched domain's supportTel value. The first matching suffix wins: an email
     * ending with the w111com domain gets w111com.supportTel, and any unmatched domain gets
     * w88com's.
     */
    public static String getCustomerServiceEmailByEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return "";
        }
        if (email.endsWith(GlobalConfig.getMobileMeta().w88com.domain)) {
            return GlobalConfig.getMobileMeta().w88com.supportTel;
        } else if (email.endsWith(GlobalConfig.getMobileMeta().w111com.domain)) {
            return GlobalConfig.getMobileMeta().w111com.supportTel;
        } else if (email.endsWith(GlobalConfig.getMobileMeta().wEmailcn.domain)) {
            return GlobalConfig.getMobileMeta().wEmailcn.supportTel;
        } else {
            return GlobalConfig.getMobileMeta().w88com.supportTel;
        }
    }

    /**
     * Maps the domain to a short label, "88", "111" or "Email", with the same check order and the
     * same fallback to "88" as the helper above.
     */
    public static String getCurrentEmailDomainPrefix(String email) {
        if (TextUtils.isEmpty(email)) {
            return "";
        }
        if (email.endsWith(GlobalConfig.getMobileMeta().w88com.domain)) {
            return "88";
        } else if (email.endsWith(GlobalConfig.getMobileMeta().w111com.domain)) {
            return "111";
        } else if (email.endsWith(GlobalConfig.getMobileMeta().wEmailcn.domain)) {
            return "Email";
        } else {
            return "88";
        }
    }

    public static boolean is111Email(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        // Besides the configured w111com domain, one fixed extra suffix also counts; endsWith is a
        // plain suffix test, so any string ending in those characters matches.
        if (email.endsWith(GlobalConfig.getMobileMeta().w111com.domain) || email.endsWith("mail-dev.example")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean is88Email(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        // Same test as is111Email, against w88com's domain and its own fixed extra suffix. Unlike
        // the prefix helpers, an unmatched domain gives false rather than falling back to w88com.
        if (email.endsWith(GlobalConfig.getMobileMeta().w88com.domain) || email.endsWith("mail-test.example")) {
            return true;
        } else {
            return false;
        }
    }

    public static String getCurrentEmailDomainUrl(String email) {
        if (TextUtils.isEmpty(email)) {
            return "";
        }
        if (email.endsWith(GlobalConfig.getMobileMeta().w88com.domain)) {
            return "www." + GlobalConfig.getMobileMeta().w88com.domain;
        } else if (email.endsWith(GlobalConfig.getMobileMeta().w111com.domain)) {
            return "www." + GlobalConfig.getMobileMeta().w111com.domain;
        } else if (email.endsWith(GlobalConfig.getMobileMeta().wEmailcn.domain)) {
            return "www." + GlobalConfig.getMobileMeta().wEmailcn.domain;
        } else {
            return "www." + GlobalConfig.getMobileMeta().w88com.domain;
        }
    }

    /**
     * 获取帐号名(去掉前面的@之后的字符)
     */
    public static String getAccountName(String userEmail) {
        // Cuts at the first "@", so "a@b@c" gives "a". A string without "@" gives "" rather than
        // itself, and one starting with "@" also gives "".
        if (TextUtils.isEmpty(userEmail) || !userEmail.contains("@")) {
            return "";
        }
        return userEmail.substring(0, userEmail.indexOf("@"));
    }
}
