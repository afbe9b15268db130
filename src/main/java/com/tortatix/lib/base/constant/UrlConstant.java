/*
 * Holds two help-page address strings in static fields that are not final.
 */
package com.tortatix.lib.base.constant;

public class UrlConstant {

    /**
     * 帐号帮助中心
     */
    public static String ACCOUNT_HELP_URL = "https://m.alpha.example/help/?t=121";

    /**
     * 帐号规则帮助
     */
    public static String ACCOUNT_HELP_RULE_URL = "https://m.alpha.example/help/time";

}
