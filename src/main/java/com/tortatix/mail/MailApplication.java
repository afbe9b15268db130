package com.tortatix.mail;

import android.app.Application;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.utils.Consts;
import com.alibaba.android.arouter.utils.PackageUtils;
import com.tencent.mmkv.MMKV;

import com.tortatix.lib.base.app.ApplicationConfig;
import com.tortatix.lib.base.app.BaseApplication;
import com.tortatix.lib.localstore.LocalDBStore;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The host application: sets up what the screens expect before the first one opens, then hands the
 * module applications that ApplicationConfig names their turn.
 */
public class MailApplication extends BaseApplication {

    /** ARouter's own tables and the app's (com.alibaba.android.arouter.routes). */
    private static final String[] ROUTE_TABLES = {
            "com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Providers$$arouterapi",
            "com.alibaba.android.arouter.routes.ARouter$$Root$$app",
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The key-value store and the local databases are read by the first screen already.
        MMKV.initialize(this);
        LocalDBStore.init(this);
        initRouter();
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

    /**
     * ARouter finds its route tables by scanning the APK's dex files after an install and keeps their class
     * names in its cache. Where no dex can be scanned (a JVM host such as Robolectric) it would find none, so the
     * names are handed to it through that cache.
     */
    private void initRouter() {
        if (PackageUtils.isNewVersion(this)) {
            getSharedPreferences(Consts.AROUTER_SP_CACHE_KEY, Context.MODE_PRIVATE).edit()
                    .putStringSet(Consts.AROUTER_SP_KEY_MAP, new HashSet<>(Arrays.asList(ROUTE_TABLES)))
                    .apply();
            PackageUtils.updateVersion(this);
        }
        ARouter.init(this);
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
