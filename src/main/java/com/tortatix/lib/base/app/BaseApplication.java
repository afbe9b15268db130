/*
 * Requires subclasses to implement two setup hooks that take the Application, and gives
 * reInitPrivacySDK an empty default.
 */
package com.tortatix.lib.base.app;

import android.app.Application;

public abstract class BaseApplication extends Application {
    public abstract void initModuleApp(Application application);

    public abstract void initModuleData(Application application);

    public void reInitPrivacySDK() {
    }
}
