/*
 * Picks the server set the app talks to. It derives an environment number from 0 to 7 from the
 * domain of an account, by default the one from AccountStore.getDefaultAccount. Each getter maps
 * that number to one of the constant groups: API domain, API base URL, mobile URL or email suffix.
 * The URL and domain getters first check the JVM property mail.api.base and return it whenever it
 * is set, while getEmailDomainName ignores it. Nothing is cached, so results follow any change of
 * default account.
 */
package com.tortatix.lib.base.config;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.model.user.Account;

public class EnvConfig {

    /**
     * Each environment has four constants: an API domain, an API base URL and a mobile URL that
     * both end in a slash, and an email suffix that starts with @.
     */
    public static final String API_DOMAIN_YXD = "epsilon-dev.example";
    public static final String API_BASE_URL_YXD = "https://api.main.zeta-dev.example/";
    public static final String API_MOBILE_URL_YXD = "https://m.epsilon-dev.example/";
    public static final String EMAIL_DOMAIN_NAME_YXD = "@epsilon-dev.example";

    public static final String API_DOMAIN_111_DEV = ".beta.zeta-dev.example";
    public static final String API_BASE_URL_111_DEV = "https://api.beta.zeta-dev.example/";
    public static final String API_MOBILE_URL_111_DEV = "https://m.beta.zeta-dev.example/";
    public static final String EMAIL_DOMAIN_NAME_111_DEV = "@beta.zeta-dev.example";

    public static final String API_DOMAIN_111 = ".beta-mail.example";
    public static final String API_BASE_URL_111 = "https://api.beta-mail.example/";
    public static final String API_MOBILE_URL_111 = "https://m.beta-mail.example/";
    public static final String EMAIL_DOMAIN_NAME_111 = "@beta-mail.example";

    public static final String API_DOMAIN_HAITUN = ".delta-mail.example";
    public static final String API_BASE_URL_HAITUN = "https://mail.delta-mail.example/";
    public static final String API_MOBILE_URL_HAITUN = "https://m.delta-mail.example/";
    public static final String EMAIL_DOMAIN_NAME_HAITUN = "@delta-mail.example";

    public static final String API_DOMAIN_88 = ".alpha-mail.example";
    public static final String API_BASE_URL_88 = "https://api.alpha-mail.example/";
    public static final String API_MOBILE_URL_88 = "https://m.alpha-mail.example/";
    public static final String EMAIL_DOMAIN_NAME_88 = "@alpha-mail.example";

    public static final String API_DOMAIN_EMAIL_DEV = ".gamma.zeta-dev.example";
    public static final String API_BASE_URL_EMAIL_DEV = "https://api.gamma.zeta-dev.example/";
    public static final String API_MOBILE_URL_EMAIL_DEV = "https://m.gamma.zeta-dev.example/";
    public static final String EMAIL_DOMAIN_NAME_EMAIL_DEV = "@gamma.zeta-dev.example";

    /**
     * The 88_DEV group shares values with the YXD group. API_BASE_URL_88_DEV equals
     * API_BASE_URL_YXD, and EMAIL_DOMAIN_NAME_88_DEV equals EMAIL_DOMAIN_NAME_YXD, so both
     * environments reach the same base URL and suffix.
     */
    public static final String API_DOMAIN_88_DEV = ".main.zeta-dev.example";
    public static final String API_BASE_URL_88_DEV = "https://api.main.zeta-dev.example/";
    public static final String API_MOBILE_URL_88_DEV = "https://m.main.zeta-dev.example/";
    public static final String EMAIL_DOMAIN_NAME_88_DEV = "@epsilon-dev.example";

    public static final String API_DOMAIN_EMAIL = ".gamma-mail.example";
    public static final String API_BASE_URL_EMAIL = "https://api.gamma-mail.example/";
    public static final String API_MOBILE_URL_EMAIL = "https://m.gamma-mail.example/";
    public static final String EMAIL_DOMAIN_NAME_EMAIL = "@gamma-mail.example";

    /**
     * The getters switch on these numbers. Each getter's default branch returns the ENV_88
     * constant, so any number not listed gets that group.
     */
    public static final int ENV_YXD = 0;
    public static final int ENV_HAITUN = 1;
    public static final int ENV_88 = 2;
    public static final int ENV_111 = 3;
    public static final int ENV_EMAIL = 4;
    public static final int ENV_88_DEV = 5;
    public static final int ENV_111_DEV = 6;
    public static final int ENV_EMAIL_DEV = 7;

    /**
     * Both flags start false and are public static fields. isDebug reads EC_DEBUG, while setDevEnv
     * and isDevEnv write and read EC_DEV.
     */
    public static boolean EC_DEBUG;
    public static boolean EC_DEV;

    /**
     * The JVM property mail.api.base (e.g. "http://127.0.0.1:8080/") points every API host below
     * at one server, such as the stand-in backend; absent, nothing changes. hostOnly gives its host.
     */
    private static String apiBaseOverride(boolean hostOnly) {
        // With the property unset this returns null, and callers use their normal mapping. With
        // hostOnly, URI.create parses the value and throws IllegalArgumentException if it is not a
        // valid URI. getHost then drops scheme, port and path. A value with no host part gives
        // null, so callers again fall back to the mapping.
        String base = System.getProperty("mail.api.base");
        return base == null || !hostOnly ? base : java.net.URI.create(base).getHost();
    }

    public static boolean isDebug() {
        return EC_DEBUG;
    }

    public static void setDevEnv(boolean on) {
        EC_DEV = on;
    }

    public static boolean isDevEnv() {
        return EC_DEV;
    }

    public static void setServerEnv(int env) {
        WMKV.setInt("current_env", env);
    }

    /**
     * With no default account the result is ENV_YXD when EC_DEBUG is true and ENV_88 otherwise.
     * The string switch compares with equals, so matching is exact and case-sensitive. Any domain
     * outside the five cases, a capitalised one included, gets ENV_88. For example, a default
     * account whose domain is EMAIL_DOMAIN_NAME_EMAIL without its @ yields ENV_EMAIL (4).
     */
    public static int getServerEnv(){
        Account account = AccountStore.getDefaultAccount();
        if(account == null){
            return isDebug() ? ENV_YXD : ENV_88;
        }
        String domain = account.getDomain();
        switch (domain) {
            case "epsilon-dev.example":
                return ENV_88_DEV;
            case "beta-mail.example":
                return ENV_111;
            case "beta.zeta-dev.example":
                return ENV_111_DEV;
            case "gamma-mail.example":
                return ENV_EMAIL;
            case "gamma.zeta-dev.example":
                return ENV_EMAIL_DEV;
            default:
                return ENV_88;
        }
    }

    /**
     * A null account is replaced with the default account before the lookup. The domain table is
     * the same as in the no-argument form.
     */
    public static int getServerEnv(Account account){
        String domain = null;
        if(account == null){
            account = AccountStore.getDefaultAccount();
        }
        domain = account.getDomain();
        switch (domain) {
            case "epsilon-dev.example":
                return ENV_88_DEV;
            case "beta-mail.example":
                return ENV_111;
            case "beta.zeta-dev.example":
                return ENV_111_DEV;
            case "gamma-mail.example":
                return ENV_EMAIL;
            case "gamma.zeta-dev.example":
                return ENV_EMAIL_DEV;
            default:
                return ENV_88;
        }
    }

    /**
     * Goes through the no-argument getServerEnv, so the suffix always follows the default account.
     * The mail.api.base override has no effect here.
     */
    public static String getEmailDomainName() {
        int env = getServerEnv();
        switch (env) {
            case ENV_111:
                return EMAIL_DOMAIN_NAME_111;
            case ENV_111_DEV:
                return EMAIL_DOMAIN_NAME_111_DEV;
            case ENV_HAITUN:
                return EMAIL_DOMAIN_NAME_HAITUN;
            case ENV_88_DEV:
                return EMAIL_DOMAIN_NAME_88_DEV;
            case ENV_EMAIL:
                return EMAIL_DOMAIN_NAME_EMAIL;
            case ENV_EMAIL_DEV:
                return EMAIL_DOMAIN_NAME_EMAIL_DEV;
            case ENV_YXD:
                return EMAIL_DOMAIN_NAME_YXD;
            case ENV_88:
            default:
                return EMAIL_DOMAIN_NAME_88;
        }
    }

    /**
     * The override is returned as written, with no slash added, while every mapped base URL ends
     * in one. Code that appends a path should expect either form.
     */
    public static String getAPIBaseURL() {
        if (apiBaseOverride(false) != null) return apiBaseOverride(false);
        int env = getServerEnv();
        switch (env) {
            case ENV_111:
                return API_BASE_URL_111;
            case ENV_111_DEV:
                return API_BASE_URL_111_DEV;
            case ENV_HAITUN:
                return API_BASE_URL_HAITUN;
            case ENV_88_DEV:
                return API_BASE_URL_88_DEV;
            case ENV_EMAIL:
                return API_BASE_URL_EMAIL;
            case ENV_EMAIL_DEV:
                return API_BASE_URL_EMAIL_DEV;
            case ENV_YXD:
                return API_BASE_URL_YXD;
            case ENV_88:
            default:
                return API_BASE_URL_88;
        }
    }

    /**
     * Unlike the other getters, this one switches on the domain itself rather than on
     * getServerEnv. With no account at all it checks EC_DEV through isDevEnv, where getServerEnv
     * checks EC_DEBUG. A domain equal to EMAIL_DOMAIN_NAME_YXD without its @ gives
     * API_BASE_URL_YXD here and ENV_88_DEV through getServerEnv, but both constants hold the same
     * URL.
     */
    public static String getAPIBaseURL(Account account) {
        if (apiBaseOverride(false) != null) return apiBaseOverride(false);
        if (account == null) {
            account = AccountStore.getDefaultAccount();
        }
        if(account == null){
            return isDevEnv() ? API_BASE_URL_YXD : API_BASE_URL_88;
        }
        switch (account.getDomain()) {
            case "beta-mail.example":
                return API_BASE_URL_111;
            case "beta.zeta-dev.example":
                return API_BASE_URL_111_DEV;
            case "epsilon-dev.example":
                return API_BASE_URL_YXD;
            case "gamma-mail.example":
                return API_BASE_URL_EMAIL;
            case "gamma.zeta-dev.example":
                return API_BASE_URL_EMAIL_DEV;
            default:
                return API_BASE_URL_88;
        }
    }

    /**
     * With the override set, this returns only its host, which has no leading dot. All mapped
     * constants except API_DOMAIN_YXD begin with a dot.
     */
    public static String getAPIDomain() {
        if (apiBaseOverride(true) != null) return apiBaseOverride(true);
        int env = getServerEnv();
        switch (env) {
            case ENV_111:
                return API_DOMAIN_111;
            case ENV_111_DEV:
                return API_DOMAIN_111_DEV;
            case ENV_HAITUN:
                return API_DOMAIN_HAITUN;
            case ENV_88_DEV:
                return API_DOMAIN_88_DEV;
            case ENV_EMAIL:
                return API_DOMAIN_EMAIL;
            case ENV_EMAIL_DEV:
                return API_DOMAIN_EMAIL_DEV;
            case ENV_YXD:
                return API_DOMAIN_YXD;
            case ENV_88:
            default:
                return API_DOMAIN_88;
        }
    }

    /**
     * Uses the same mapping as getAPIDomain, but the environment comes from the given account, or
     * from the default account when that is null.
     */
    public static String getAPIDomain(Account account) {
        if (apiBaseOverride(true) != null) return apiBaseOverride(true);
        int env = getServerEnv(account);
        switch (env) {
            case ENV_111:
                return API_DOMAIN_111;
            case ENV_111_DEV:
                return API_DOMAIN_111_DEV;
            case ENV_HAITUN:
                return API_DOMAIN_HAITUN;
            case ENV_88_DEV:
                return API_DOMAIN_88_DEV;
            case ENV_EMAIL:
                return API_DOMAIN_EMAIL;
            case ENV_EMAIL_DEV:
                return API_DOMAIN_EMAIL_DEV;
            case ENV_YXD:
                return API_DOMAIN_YXD;
            case ENV_88:
            default:
                return API_DOMAIN_88;
        }
    }

    /**
     * With the override set, the mobile URL equals the API base URL, so both kinds of request
     * reach one server. Otherwise the environment comes from the given account, as in
     * getAPIDomain(Account).
     */
    public static String getMobileURL(Account account) {
        if (apiBaseOverride(false) != null) return apiBaseOverride(false);
        int env = getServerEnv(account);
        switch (env) {
            case ENV_111:
                return API_MOBILE_URL_111;
            case ENV_111_DEV:
                return API_MOBILE_URL_111_DEV;
            case ENV_HAITUN:
                return API_MOBILE_URL_HAITUN;
            case ENV_88_DEV:
                return API_MOBILE_URL_88_DEV;
            case ENV_EMAIL:
                return API_MOBILE_URL_EMAIL;
            case ENV_EMAIL_DEV:
                return API_MOBILE_URL_EMAIL_DEV;
            case ENV_YXD:
                return API_MOBILE_URL_YXD;
            case ENV_88:
            default:
                return API_MOBILE_URL_88;
        }
    }
}
