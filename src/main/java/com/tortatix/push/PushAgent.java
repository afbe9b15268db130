/*
 * Exposes the push API as a process-wide singleton whose calls pass through a dynamic proxy. Each
 * PushService method on PushAgent forwards to iPush, a Proxy whose handler is this same PushAgent,
 * and invoke then calls the matching method on the single PushImpl by reflection. getInstance or
 * getIPush must run first, because the forwarding methods read iPush without a null check.
 */
package com.tortatix.push;

import android.app.Activity;
import android.content.Context;

import com.tortatix.push.bean.GameInfo;
import com.tortatix.push.util.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

/**
 * 提供对推送的初始化，启动与停止的动作
 */
public class PushAgent implements InvocationHandler, PushService, Proguard {
    private static final String TAG = "---PushAgent---";
    private static PushAgent pushAgent;
    private static PushImpl iPushImpl;
    private static PushService iPush;

    /**
     * 获取推送的实例
     */
    public static synchronized PushService getIPush(Activity activity) {
        // The proxy is built only once; later calls return it and ignore their Activity, so the
        // first Activity creates the PushImpl. The proxy implements the interfaces PushImpl's
        // class declares directly, and the cast to PushService depends on that list.
        if (iPush == null) {
            if (pushAgent == null) {
                pushAgent = new PushAgent();
            }
            iPushImpl = new PushImpl(activity);
            iPush = (PushService) Proxy.newProxyInstance(iPushImpl.getClass().getClassLoader(),
                    iPushImpl.getClass().getInterfaces(), pushAgent);
        }
        return iPush;
    }

    public static PushAgent getInstance(Activity activity) {
        // Objects are created only when all three statics are null. A PushImpl whose context is
        // null is given the application context.
        if (pushAgent == null && iPushImpl == null && iPush == null) {
            pushAgent = new PushAgent();
            getIPush(activity);
        }
        if (iPushImpl!=null&&iPushImpl.getContext()==null){
            iPushImpl.setContext(activity.getApplicationContext());
        }
        return pushAgent;
    }

    @Override
    public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
        try {
            Logger.debug(TAG+"invoke: "+method.getName());
            // The proxy argument o is ignored and every call targets iPushImpl. An exception
            // thrown inside the implementation arrives wrapped in InvocationTargetException, so
            // its cause is rethrown and callers see the original exception.
            return method.invoke(iPushImpl, objects);
        } catch (InvocationTargetException e) {
            Logger.error(e.getMessage() + "   " + e.getLocalizedMessage());
            throw e.getCause();
        }
    }

    /**
     * 回调接口
     * 使用的Push的CallBack需要实现的接口
     */
    public interface OnPushOpenCallBack extends Proguard {
        /**
         * 成功
         */
        public void openSuccess();

        /**
         * 失败
         */
        public void openFail(final int errorCode);
    }

    public interface OnPushCloseCallBack extends Proguard {
        /**
         * 成功
         */
        public void closeSuccess();

        /**
         * 失败
         */
        public void closeFail(final int errorCode);
    }

    @Override
    public void openPush(Activity context, OnPushOpenCallBack callBack) {
        iPush.openPush(context, callBack);
    }

    @Override
    public void closePush(Context context, OnPushCloseCallBack onPushCloseCallBack) {
        iPush.closePush(context, onPushCloseCallBack);
    }

    @Override
    public void setDebugMode(boolean showLog) {
        iPush.setDebugMode(showLog);
    }

    @Override
    public String getPushAppId(final Context context) {
        return iPush.getPushAppId(context);
    }

    @Override
    public String getDeviceId() {
        return iPush.getDeviceId();
    }

    @Override
    public void initAppInfo(String appId, String appKey) {
        iPush.initAppInfo(appId, appKey);
    }

    @Override
    public void initGameInfo(GameInfo.Builder builder) {
        iPush.initGameInfo(builder);
    }

    /**
     * setShowLog sits outside the PushService interface and behaves exactly like setDebugMode.
     */
    public void setShowLog(boolean showLog) {
        iPush.setDebugMode(showLog);
    }

    @Override
    public void setPushSDKNotificationClickListener(PushSDKNotificationClickListener pushSDKNotificationClickListener) {
        iPush.setPushSDKNotificationClickListener(pushSDKNotificationClickListener);
    }

    public interface PushSDKNotificationClickListener extends Proguard {
        void dealWithCustomAction(final Context context,
                                  final Map<String, Object> extra);
    }

    @Override
    public void destroy() {
        iPush.destroy();
    }
}
