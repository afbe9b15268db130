package com.brimemex.framework.base.device;

/**
 * One pending getDeviceIds call: its listener, its index (the timeout message's what) and the
 * MSA SDK's init code.
 */
class MiitSDKListenerBean {
    final MiitSDKListener listener;
    final int listenerIndex;
    final int errorCode;

    MiitSDKListenerBean(MiitSDKListener listener, int listenerIndex, int errorCode) {
        this.listener = listener;
        this.listenerIndex = listenerIndex;
        this.errorCode = errorCode;
    }
}
