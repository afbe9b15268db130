/*
 * Integer page-mode values that select the registration or the password-reset flow.
 */
package com.melletix.k9.activity.setup;

public class AccountConstants {

    public static final int PAGE_MODE_REGIST = 0;
    public static final int PAGE_MODE_RESET = 1;


}
