package com.brimemex.framework.base.device;

/**
 * Told once when getting the device ids ends: a message with the outcome and the ids stored (or
 * the fallback UUID on a device the MSA SDK does not support).
 */
public interface MiitSDKListener {
    void onMiitSDKFinishValidation(String msg);
}
