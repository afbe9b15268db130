/*
 * Holds module application class names in a public static array with one entry.
 */
package com.tortatix.lib.base.app;

public class ApplicationConfig {
    private static final String USER_APP = "com.tortatix.module.user.login.UserApp";
    public static String moduleApps[] = {
            USER_APP
    };
}
