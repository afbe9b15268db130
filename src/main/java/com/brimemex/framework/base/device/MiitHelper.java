/*
 * Gets the device's advertising identifiers (OAID, VAID, AAID) from the MSA SDK through
 * MdidSdkHelper and reports a result once to each caller's MiitSDKListener. getDeviceIds starts
 * the SDK with this object as its IIdentifierListener and queues the caller in a list guarded by
 * lock. When InitSdk returns 1008614, the caller waits: either the OnSupport callback finishes it
 * through processListener, or timeoutHandler finishes it two seconds later, and whichever runs
 * first removes it from the list. The context field must be set by getDeviceIds or ifSupportDevice
 * before OnSupport can store ids or notify anyone.
 */
package com.brimemex.framework.base.device;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdk;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MiitHelper implements IIdentifierListener {
    private static final String TAG = "MiitHelper";
    /**
     * Receives the formatted id summary after a successful OnSupport; may be null.
     */
    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    /**
     * SDK callback. It also pushes the support flag to the wrapper singleton, which marks the
     * support check as done there, then finishes every pending listener with the reason text.
     */
    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        Log.e(TAG, "OnSupport() isSupport: " + isSupport + ", _supplier:" + _supplier);
        MiitSDKWrapper.getInstance().setmIsSupportDevice(isSupport);
        String reason = "isSupport == false || null supplier";

        if (isSupport && _supplier != null) {
            // Without a context no ids can be stored, so this returns before supportReason is set
            // and pending listeners are left to their timeout.
            if (context == null) {
                return;
            }
            // getDeviceIds writes the InitSdk return code after InitSdk returns, so if this
            // callback runs during InitSdk, that code replaces "NULL".
            DeviceUtils.setCoreMiitErrorCode(context, "NULL");
            reason = "normal case";

            String oaid = _supplier.getOAID();
            String vaid = _supplier.getVAID();
            String aaid = _supplier.getAAID();

            if (context != null) {
                DeviceUtils.setMiitOAID(context, oaid);
                DeviceUtils.setMiitVAID(context, vaid);
                DeviceUtils.setMiitAAID(context, aaid);
            }

            StringBuilder builder = new StringBuilder();
            builder.append("support: ").append(isSupport ? "true" : "false").append("\n");
            builder.append("OAID: ").append(oaid).append("\n");
            builder.append("VAID: ").append(vaid).append("\n");
            builder.append("AAID: ").append(aaid).append("\n");

            String idBuilder = builder.toString();
            // The supplier is shut down only after all three ids have been read from it.
            _supplier.shutDown();
            if (_listener != null) {
                _listener.OnIdsAvalid(idBuilder);
            }
        }
        // Kept so that getDeviceIds can see a callback that ran before its caller was registered,
        // and finish that caller itself.
        supportReason = reason;
        processListener(reason);
    }

    private static final int TIME_OUT = 2000;
    /**
     * Guards miitSDKListeners, which is touched from OnSupport, the timeout handler and
     * getDeviceIds.
     */
    private Object lock = new Object();
    private volatile String supportReason;
    private Context context;
    private boolean ifSuppportDevice;
    /**
     * Incremented on each getDeviceIds call and used as that caller's message `what`, so
     * removeMessages cancels only that caller's timeout: the first call gets 0, the second 1.
     */
    private int listenerIndex = 0;
    private List<MiitSDKListenerBean> miitSDKListeners = new ArrayList<>(3);
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so a MiitHelper built on
     * a thread without one throws.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (context == null) {
                return;
            }
            synchronized (lock) {
                MiitSDKListenerBean listenerBean = (MiitSDKListenerBean) msg.obj;
                // If processListener already finished this bean, it is no longer in the list and a
                // late timeout does nothing.
                if (listenerBean != null && miitSDKListeners.contains(listenerBean)) {
                    DeviceUtils.getDeviceUUID_v2(context);
                    if (listenerBean.listener != null) {
                        listenerBean.listener.onMiitSDKFinishValidation(makeMiitSDKMsg("time out", listenerBean));
                    }
                    miitSDKListeners.remove(listenerBean);
                }
            }
        }
    };

    /**
     * Ids are read back from DeviceUtils, not from the supplier, so the message shows whatever was
     * last stored; for example "listerType: time out, errorCode: 1008614, listenerIndex: 0, oaid:
     * …".
     */
    private String makeMiitSDKMsg(String listerType, MiitSDKListenerBean listenerBean) {
        StringBuffer sb = new StringBuffer();
        sb.append("listerType: ").append(listerType).append(", ")
                .append("errorCode: ").append(listenerBean.errorCode).append(", ")
                .append("listenerIndex: ").append(listenerBean.listenerIndex).append(", ")
                .append("oaid: ").append(DeviceUtils.getMiitOAID(context)).append(", ")
                .append("vaid: ").append(DeviceUtils.getMiitVAID(context)).append(", ")
                .append("aaid: ").append(DeviceUtils.getMiitAAID(context));
        return sb.toString();
    }

    /**
     * Notifies and removes every queued listener in order, cancelling each one's pending timeout
     * first so the handler cannot report it a second time. An empty list does nothing.
     */
    private void processListener(String type) {
        synchronized (lock) {
            Iterator<MiitSDKListenerBean> it = miitSDKListeners.iterator();
            while (it.hasNext()) {
                DeviceUtils.getDeviceUUID_v2(context);

                MiitSDKListenerBean listenerBean = it.next();
                if (timeoutHandler.hasMessages(listenerBean.listenerIndex)) {
                    timeoutHandler.removeMessages(listenerBean.listenerIndex);
                }
                if (listenerBean.listener != null) {
                    listenerBean.listener.onMiitSDKFinishValidation(makeMiitSDKMsg(type, listenerBean));
                }
                // Removing through the iterator avoids a ConcurrentModificationException while
                // looping.
                it.remove();
            }
        }
    }

    private void registListener(MiitSDKListenerBean listenerBean) {
        synchronized (lock) {
            miitSDKListeners.add(listenerBean);
        }
    }

    /**
     * Posts the bean itself as the payload, with its index as `what`, delayed by TIME_OUT
     * milliseconds.
     */
    private void setListenerTimeout(MiitSDKListenerBean listenerBean) {
        Message msg = Message.obtain();
        msg.what = listenerBean.listenerIndex;
        msg.obj = listenerBean;
        timeoutHandler.sendMessageDelayed(msg, TIME_OUT);
    }

    public void getDeviceIds(Context cxt, MiitSDKListener listener) {
        this.context = cxt;

        long beginTime, endTime;
        int nres;

        beginTime = System.currentTimeMillis();
        // Cleared before InitSdk so that a reason left over from an earlier call is not taken as
        // this call's answer.
        supportReason = null;
        nres = CallFromReflect(cxt);

        // The bean is created after InitSdk so that it carries the return code shown in
        // makeMiitSDKMsg.
        MiitSDKListenerBean listenerBean = new MiitSDKListenerBean(listener, listenerIndex, nres);
        listenerIndex++;
        registListener(listenerBean);

        endTime = System.currentTimeMillis();
        // 1008614: the ids arrive later through OnSupport, so wait with a timeout
        if (nres == 1008614) {
            setListenerTimeout(listenerBean);
            // OnSupport already ran before this bean was registered, so it is finished here, and
            // processListener also cancels the timeout just armed.
            if (supportReason != null) {
                processListener(supportReason);
            }
        } else {
            // Every other code, 0 included, finishes the caller at once without waiting for ids.
            processListener("0 or non support device");
        }

        DeviceUtils.setCoreMiitErrorCode(cxt, String.valueOf(nres));
        Log.e(TAG, "return value: " + nres);
    }

    private int DirectCall(Context cxt) {
        return new MdidSdk().InitSdk(cxt, this);
    }

    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    /**
     * Passes no IIdentifierListener and judges support by the return code alone. Once the flag is
     * true it stays true for this instance.
     */
    public boolean ifSupportDevice(Context cxt) {
        this.context = cxt;
        long beginTime, endTime;
        int nres;

        beginTime = System.currentTimeMillis();
        nres = MdidSdkHelper.InitSdk(cxt, true, null);
        endTime = System.currentTimeMillis();

        // 0: initialized; 1008614: result delivered asynchronously. Other codes leave the flag unchanged.
        if (nres == 0 || nres == 1008614) {
            ifSuppportDevice = true;
        }
        DeviceUtils.setCoreMiitErrorCode(cxt, String.valueOf(nres));
        Log.e(TAG, "return ifSuppportDevice: " + ifSuppportDevice + ", nres:" + nres);
        return ifSuppportDevice;
    }

    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }
}
