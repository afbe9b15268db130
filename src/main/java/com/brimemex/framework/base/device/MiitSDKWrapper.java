/*
 * A process-wide singleton that lazily loads the MSA SDK and a single MiitHelper.
 * ifSupportMiitDevice caches whether the device is supported. initMiitSDK delivers the identifier
 * result to a MiitSDKListener. When the CPU check fails or loading the SDK throws, the listener
 * receives DeviceUtils.getDeviceUUID_v2's value instead.
 */
package com.brimemex.framework.base.device;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;

public class MiitSDKWrapper {
    private static final String TAG = "MiitSDKWrapper";

    private MiitHelper mMiitHelper;
    private boolean mIsSupportDevice = false;
    private boolean hasChecked = false;

    /**
     * 单例模式
     */
    private static volatile MiitSDKWrapper instance;

    /**
     * Double-checked locking: the volatile field makes the instance fully visible to any thread
     * that sees it as non-null.
     */
    public static MiitSDKWrapper getInstance() {
        if (instance == null) {
            synchronized (MiitSDKWrapper.class) {
                if (instance == null) {
                    instance = new MiitSDKWrapper();
                }
            }
        }
        return instance;
    }

    private MiitSDKWrapper(){}

    /**
     * 初始化 联盟 SDK
     */
    private synchronized void loadMiitSDKIfNeed(Context context) {
        // Synchronized, so concurrent callers run JLibrary.InitEntry and create the helper only
        // once.
        if (mMiitHelper == null) {
            JLibrary.InitEntry(context);
            mMiitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {
                @Override
                public void OnIdsAvalid(String ids) {
                    Log.e(TAG, "OnIdsAvalid() ids:" + ids);
                }
            });
        }
    }

    /**
     * Does nothing when no listener is given; otherwise it reports the device UUID in place of SDK
     * ids.
     */
    private void processAsUnsupportDevice(Context context, MiitSDKListener mListener) {
        if (mListener != null) {
            String uuid = DeviceUtils.getDeviceUUID_v2(context);
            Log.e(TAG, "not support processListener() uuid:" + uuid);
            mListener.onMiitSDKFinishValidation(uuid);
        }
    }

    /**
     * 判断是否支持联盟 SDK 设备
     */
    public boolean ifSupportMiitDevice(Context context) {
        // hasChecked is set in finally, so a failed load is cached as false and never retried;
        // OnSupport can also set the flag through setmIsSupportDevice.
        if (!hasChecked) {
            try {
                loadMiitSDKIfNeed(context);
                mIsSupportDevice = mMiitHelper.ifSupportDevice(context);
                return mIsSupportDevice;
            } catch (Exception ex) {
                Log.d(TAG, "exception:" + ex);
            } catch (Error ex) {
                Log.d(TAG, "error:" + ex);
            } finally {
                hasChecked = true;
            }
            return false;
        } else {
            return mIsSupportDevice;
        }
    }

    public void initMiitSDK(Context context, MiitSDKListener listener) {
        boolean ret = DeviceUtils.ifSupportDeviceCPU();
        Log.e(TAG, "initMiitSDK() ifCPUSupportMiitSDK:" + ret);
        if (ret) {
            try {
                MiitSDKWrapper.getInstance().loadMiitSDKIfNeed(context);
                // On success it returns here; any exception falls through to the UUID fallback
                // below.
                MiitSDKWrapper.getInstance().mMiitHelper.getDeviceIds(context, listener);
                return;
            } catch (Exception ex) {
                Log.d(TAG, "exception:" + ex);
            } catch (Error ex) {
                Log.d(TAG, "error:" + ex);
            }
         }

        MiitSDKWrapper.getInstance().processAsUnsupportDevice(context, listener);
    }

    /**
     * Called from MiitHelper.OnSupport; marking the check as done makes ifSupportMiitDevice return
     * this value without initializing the SDK again.
     */
    public void setmIsSupportDevice(boolean isSupportDevice) {
        mIsSupportDevice = isSupportDevice;
        hasChecked = true;
    }
}
