// Stand-in for the analytics platform SDK (not served by any registry): a plain stand-in that lets the code run;
// events are logged, not uploaded.
package com.wpsdk.dfga.sdk;

import android.util.Log;

import java.util.Map;

public class DfgaPlatform {
    private static final String TAG = "DfgaPlatform";
    private static final DfgaPlatform INSTANCE = new DfgaPlatform();
    private String uid;

    public static DfgaPlatform getInstance() {
        return INSTANCE;
    }

    public void uploadEvent(String eventName, Map<String, ?> params, int level) {
        Log.d(TAG, "event " + eventName + " " + params + " level " + level + " uid " + uid);
    }

    public void login(String uid) {
        this.uid = uid;
    }

    public void logout(String uid) {
        this.uid = null;
    }
}
