package com.tortatix.lib.base.util;

import android.text.TextUtils;

import com.tortatix.lib.base.model.contact.Address;

import java.util.regex.Pattern;

/**
 * String helpers for mail addresses, phone numbers, file names and user input.
 */
public class StringUtil {

    private static final Pattern ALPHA = Pattern.compile("[a-zA-Z]+");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** A tag name starts with a letter, a digit or a CJK character. */
    private static final Pattern VALID_PREFIX = Pattern.compile("^[a-zA-Z0-9\\u4e00-\\u9fa5].*", Pattern.DOTALL);
    private static final String EMAIL_CN = "email.cn";
    private static final String EMAIL_CN_TEST = "email.88dev.cn";

    /**
     * True only when both are non-empty and equal.
     */
    public static boolean equalsAndNotEmpty(String a, String b) {
        return !TextUtils.isEmpty(a) && !TextUtils.isEmpty(b) && a.equals(b);
    }

    /**
     * True when the text holds something other than white space.
     */
    public static boolean isValidBlank(String text) {
        return text != null && text.trim().length() > 0;
    }

    public static boolean isAlpha(String text) {
        return text != null && ALPHA.matcher(text).matches();
    }

    public static int getLength(String text) {
        return text == null ? 0 : text.length();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    public static boolean validPrefix(String text) {
        return text != null && VALID_PREFIX.matcher(text).matches();
    }

    /**
     * The whole domain after '@' ("" when there is none).
     */
    private static String getFullDomain(String email) {
        if (email == null) {
            return "";
        }
        int at = email.lastIndexOf('@');
        return at < 0 ? "" : email.substring(at + 1);
    }

    private static String lastLabels(String domain, int count) {
        int index = domain.length();
        for (int i = 0; i < count; i++) {
            index = domain.lastIndexOf('.', index - 1);
            if (index < 0) {
                return domain;
            }
        }
        return domain.substring(index + 1);
    }

    /**
     * The mail domain without sub-domain: "a@x.email.cn" gives "email.cn", "a@88.com" "88.com".
     */
    public static String getDomainFromEmail(String email) {
        return lastLabels(getFullDomain(email), 2);
    }

    /**
     * The same for the test domains, which have three labels ("yxd.tortatix.net",
     * "email.88dev.cn").
     */
    public static String getTestDomainFromEmail(String email) {
        return lastLabels(getFullDomain(email), 3);
    }

    /**
     * The sub-domain of an email.cn address: "a@team.email.cn" gives "team", "a@email.cn" "".
     */
    public static String getSubDomainForEmailCn(String email) {
        String domain = getFullDomain(email);
        for (String base : new String[]{EMAIL_CN_TEST, EMAIL_CN}) {
            if (domain.endsWith("." + base)) {
                return domain.substring(0, domain.length() - base.length() - 1);
            }
        }
        return "";
    }

    /**
     * The host of a server name without its first label: "imap.qq.com" gives "qq.com".
     */
    public static String getDomainFromHost(String host) {
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        int dot = host.indexOf('.');
        return dot < 0 || dot == host.lastIndexOf('.') ? host : host.substring(dot + 1);
    }

    /**
     * The part before '@' (the whole text when there is none).
     */
    public static String getUserNameFromEmail(String email) {
        if (email == null) {
            return "";
        }
        int at = email.indexOf('@');
        return at < 0 ? email : email.substring(0, at);
    }

    public static String getPrefixFromEmail(String email) {
        return getUserNameFromEmail(email);
    }

    /**
     * The '@' and domain: "a@88.com" gives "@88.com".
     */
    public static String getPostfixFromEmail(String email) {
        if (email == null) {
            return "";
        }
        int at = email.indexOf('@');
        return at < 0 ? "" : email.substring(at);
    }

    /**
     * Name and address of the first entry of a from field; the name falls back to the user
     * name of the address.
     */
    public static String[] getNameAndEmail(String from) {
        Address[] addresses = Address.parseUnencoded(from);
        if (addresses.length == 0) {
            return new String[]{"", ""};
        }
        Address address = addresses[0];
        String name = TextUtils.isEmpty(address.getPersonal()) ? address.getUserName() : address.getPersonal();
        return new String[]{name, address.getAddress()};
    }

    /**
     * "13812345678" gives "138****5678"; numbers shorter than 7 digits stay as they are.
     */
    public static String addMaskToPhoneNo(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * Masks the phone number in front of '@': "13812345678@88.com" gives "138****5678@88.com".
     */
    public static String addMaskToMobileEmail(String mobileEmail) {
        if (mobileEmail == null) {
            return null;
        }
        return addMaskToPhoneNo(getUserNameFromEmail(mobileEmail)) + getPostfixFromEmail(mobileEmail);
    }

    /**
     * Keeps the first and last character of the user name: "alice@88.com" gives "a***e@88.com".
     */
    public static String hideEmail(String email) {
        if (email == null) {
            return "";
        }
        String name = getUserNameFromEmail(email);
        String masked = name.isEmpty() ? "" : name.length() <= 2 ? name.charAt(0) + "***"
                : name.charAt(0) + "***" + name.charAt(name.length() - 1);
        return (name.isEmpty() ? "" : masked) + getPostfixFromEmail(email);
    }

    /**
     * The lower-case extension of a file name ("" when there is none).
     */
    public static String getFormat(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase();
    }

    public static String getStringFromArray(String[] values) {
        return values == null ? "" : TextUtils.join(",", values);
    }

    /**
     * Line breaks (and &lt;br&gt; tags) become spaces.
     */
    public static String replaceBlankBr(String text) {
        if (text == null) {
            return "";
        }
        return text.replaceAll("(?i)<br\\s*/?>", " ").replaceAll("[\\r\\n\\t]+", " ");
    }

    /**
     * The text shown when an upload or send exceeds the quota.
     */
    public static String getOverFlowReason(String overflowReason) {
        return TextUtils.isEmpty(overflowReason) ? "存储空间不足" : overflowReason;
    }
}
