/*
 * Empty module Application: both module initialisation hooks are overridden but do nothing.
 */
package com.tortatix.module.user.login;

import android.app.Application;

import com.tortatix.lib.base.app.BaseApplication;

public class UserApp extends BaseApplication {

    @Override
    public void initModuleApp(Application application) {

    }

    @Override
    public void initModuleData(Application application) {

    }
}
