/*
 * Lets an Android application split its startup and lifecycle handling across module objects.
 * onCreate first runs the subclass's own setup, then creates each registered module class in
 * registration order and calls its onCreate. Every later lifecycle callback, and every register or
 * unregister call for component, activity-lifecycle and assist-data callbacks, goes to the
 * framework first and then to each module instance that was created. Module classes must be
 * registered before or during initAppAppliction, because module instances are created only once,
 * inside onCreate.
 */
package com.brimemex.android.framework.utilssdk.application;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseApplication extends Application {
    /**
     * Classes queued by registerModuleApplication and read once in onCreate; a class may stay here
     * without ever getting an instance if construction fails.
     */
    private List<Class<? extends BaseApplicationModuleClass>> mBaseApplicationModuleClazzList = new ArrayList<>();
    /**
     * Live module instances in creation order; the forwarding methods below iterate only this
     * list, so a class that failed to instantiate receives no callbacks.
     */
    private List<BaseApplicationModuleClass> mBaseApplicationModuleClassList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before modules are created, so the subclass can call registerModuleApplication from
        // here.
        initAppAppliction();

        initModuleApplication();
    }

    /**
     * Duplicates are not filtered: registering the same class twice creates two instances, and
     * both receive every callback.
     */
    public void registerModuleApplication(Class<? extends BaseApplicationModuleClass> clazz) {
        mBaseApplicationModuleClazzList.add(clazz);
    }

    public abstract void initAppAppliction();

    private void initModuleApplication() {
        for (Class<? extends BaseApplicationModuleClass> clazz : mBaseApplicationModuleClazzList) {
            try {
                // newInstance needs an accessible no-argument constructor; on
                // IllegalAccessException or InstantiationException the class is skipped with a
                // stack trace and the loop moves on, while other exceptions, including those from
                // a module's onCreate, propagate out of onCreate.
                BaseApplicationModuleClass baseApplicationModuleClass = clazz.newInstance();
                mBaseApplicationModuleClassList.add(baseApplicationModuleClass);
                baseApplicationModuleClass.onCreate();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // Modules are notified after the framework's own onTerminate, in creation order.
        for (BaseApplicationModuleClass moduleClass : mBaseApplicationModuleClassList) {
            moduleClass.onTerminate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        for (BaseApplicationModuleClass moduleClass : mBaseApplicationModuleClassList) {
            moduleClass.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (BaseApplicationModuleClass moduleClass : mBaseApplicationModuleClassList) {
            moduleClass.onLowMemory();
        }
    }

    @Override
    public void onTrimMemory(int status) {
        super.onTrimMemory(status);
        for (BaseApplicationModuleClass moduleClass : mBaseApplicationModuleClassList) {
            // The trim level is passed to each module unchanged.
            moduleClass.onTrimMemory(status);
        }
    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        // The callback is registered with the framework once and is also handed to every module,
        // so the matching unregister method below must be used to reach all of them.
        super.registerComponentCallbacks(callback);
        for (BaseApplicationModuleClass moduleClass : mBaseApplicationModuleClassList) {
            moduleClass.registerComponentCallbacks(callback);
        }
    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        super.unregisterComponentCallbacks(callback);
        for (BaseApplicationModuleClass moduleClass : mBaseApplicationModuleClassList) {
            moduleClass.unregisterComponentCallbacks(callback);
        }
    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        super.registerActivityLifecycleCallbacks(callback);
        for (BaseApplicationModuleClass moduleClass : mBaseApplicationModuleClassList) {
            moduleClass.registerActivityLifecycleCallbacks(callback);
        }
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        super.unregisterActivityLifecycleCallbacks(callback);
        for (BaseApplicationModuleClass moduleClass : mBaseApplicationModuleClassList) {
            moduleClass.unregisterActivityLifecycleCallbacks(callback);
        }
    }



    @Override
    public void registerOnProvideAssistDataListener(OnProvideAssistDataListener callback) {
        super.registerOnProvideAssistDataListener(callback);
        for (BaseApplicationModuleClass moduleClass : mBaseApplicationModuleClassList) {
            moduleClass.registerOnProvideAssistDataListener(callback);
        }
    }

    @Override
    public void unregisterOnProvideAssistDataListener(OnProvideAssistDataListener callback) {
        super.unregisterOnProvideAssistDataListener(callback);
        for (BaseApplicationModuleClass moduleClass : mBaseApplicationModuleClassList) {
            moduleClass.unregisterOnProvideAssistDataListener(callback);
        }
    }

}
