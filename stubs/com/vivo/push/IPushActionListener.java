// Stand-in for the vivo push SDK (not served by any registry here): the outcome of a PushClient call
// (0 = success).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
