// Stand-in for a class of the obfuscated behaviour-probe SDK that Probe.java calls (not served by any
// registry here; its code is not in the tree). The risk service is not rebuilt: the activity
// callbacks that would watch touches record nothing.
package cn.zenbedex.mobprobe.a;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class a implements Application.ActivityLifecycleCallbacks {
    public static Application.ActivityLifecycleCallbacks a() {
        return new a();
    }

    @Override public void onActivityCreated(Activity activity, Bundle bundle) { }
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityResumed(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }
    @Override public void onActivityDestroyed(Activity activity) { }
}
