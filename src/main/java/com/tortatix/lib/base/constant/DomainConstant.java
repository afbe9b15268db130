/*
 * Holds string constants for three mail domains, each paired with a _DEV counterpart. It also
 * holds hex colour strings and drawable resource ids whose names follow the same three domain
 * labels. Nothing here runs; callers read the fields directly.
 */
package com.tortatix.lib.base.constant;

import com.tortatix.lib.base.R;

public class DomainConstant {

    public final static String DOMAIN_EMAIL_CN = "gamma.example";
    public final static String DOMAIN_EMAIL_CN_DEV = "gamma.sandbox-a.example";
    public final static String DOMAIN_111_COM = "beta.example";
    public final static String DOMAIN_111_COM_DEV = "beta.sandbox-a.example";
    public final static String DOMAIN_88_COM = "alpha.example";
    /**
     * Unlike the other two _DEV values, this one is not formed from its production domain.
     */
    public final static String DOMAIN_88_COM_DEV = "internal.corp.example";

    //灰色
    public static final String colorGray = "#E6E6E6";
    /**
     * These are strings in #RRGGBB form, not ints, unlike the Trans fields below.
     */
    public static final String colorEmail = "#1e9c6c";
    public static final String color88 = "#5124e8";
    public static final String color111 = "#f7d748";
    public static final String colorError = "#F56262";

    /**
     * Despite the Trans names, these hold drawable resource ids, not colour values.
     */
    public static final int colorEmailTrans = R.drawable.register_tip_label_bg_email_cn;
    public static final int color88Trans = R.drawable.register_tip_label_bg_88;
    public static final int color111Trans = R.drawable.register_tip_label_bg_111;
}
