package com.tortatix.mail;

import android.app.Application;

import com.tortatix.lib.base.app.ApplicationConfig;
import com.tortatix.lib.base.app.BaseApplication;

/**
 * The host application: sets up what the screens expect before the first one opens, then hands the
 * module applications that ApplicationConfig names their turn.
 */
public class MailApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        initModuleApp(this);
        initModuleData(this);
    }

    @Override
    public void initModuleApp(Application application) {
        for (BaseApplication moduleApp : moduleApps()) {
            moduleApp.initModuleApp(application);
        }
    }

    @Override
    public void initModuleData(Application application) {
        for (BaseApplication moduleApp : moduleApps()) {
            moduleApp.initModuleData(application);
        }
    }

    private static BaseApplication[] moduleApps() {
        BaseApplication[] apps = new BaseApplication[ApplicationConfig.moduleApps.length];
        for (int i = 0; i < apps.length; i++) {
            try {
                apps[i] = (BaseApplication) Class.forName(ApplicationConfig.moduleApps[i]).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("module application " + ApplicationConfig.moduleApps[i], e);
            }
        }
        return apps;
    }
}
