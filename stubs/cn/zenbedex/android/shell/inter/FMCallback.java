// Stand-in for the device-fingerprint risk SDK (not served by any registry): a plain stand-in that lets the code run.
package cn.zenbedex.android.shell.inter;

public interface FMCallback {
    /** Receives the device's black box, the token the risk service knows the device by. */
    void onEvent(String blackbox);
}
