/*
 * Keeps one shared registry that maps each registered object to its public methods annotated with
 * NetWorkMonitor that take a single NetWorkState. Registering a Context also has the singleton
 * install a default-network callback on the ConnectivityManager, at most once. That callback turns
 * system events into WIFI, GPRS or NONE, and post queues a main-looper task that invokes each
 * method whose filter matches. The map is a ConcurrentHashMap, so register and unregister can
 * change it from other threads while the main thread iterates it.
 */
package com.tortatix.lib.base.util.netstate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tells registered objects about network changes through their @NetWorkMonitor methods. It
 * starts listening to the system when the first Context registers.
 */
public class NetWorkMonitorManager {

    private static final NetWorkMonitorManager INSTANCE = new NetWorkMonitorManager();

    private final Map<Object, List<Method>> monitors = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean listening;

    public static NetWorkMonitorManager getInstance() {
        return INSTANCE;
    }

    public void register(Object object) {
        if (object == null) {
            return;
        }
        List<Method> methods = new ArrayList<>();
        // getMethods returns only public methods, inherited ones included, so annotated methods
        // that are not public are never found.
        for (Method method : object.getClass().getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (method.isAnnotationPresent(NetWorkMonitor.class) && params.length == 1
                    && params[0] == NetWorkState.class) {
                methods.add(method);
            }
        }
        // Registering the same object again replaces its method list rather than adding a second
        // entry; an object with no matching methods is still stored, with an empty list.
        monitors.put(object, methods);
        if (object instanceof Context) {
            listen(((Context) object).getApplicationContext());
        }
    }

    public void unregister(Object object) {
        if (object != null) {
            monitors.remove(object);
        }
    }

    private synchronized void listen(Context context) {
        // Together with synchronized, the flag keeps the system callback from being installed more
        // than once. If no ConnectivityManager is returned, the flag stays false and a later
        // Context registration tries again.
        if (listening || context == null) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return;
        }
        listening = true;
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                // Any network without a Wi-Fi transport, whether cellular or anything else, is
                // reported as GPRS.
                post(capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? NetWorkState.WIFI : NetWorkState.GPRS);
            }

            @Override
            public void onLost(Network network) {
                post(NetWorkState.NONE);
            }
        });
    }

    /**
     * Calls, on the main thread, every registered method whose filter is the new state.
     */
    void post(final NetWorkState state) {
        mainHandler.post(() -> {
            for (Map.Entry<Object, List<Method>> entry : monitors.entrySet()) {
                for (Method method : entry.getValue()) {
                    if (method.getAnnotation(NetWorkMonitor.class).monitorFilter() == state) {
                        try {
                            method.invoke(entry.getKey(), state);
                        } catch (ReflectiveOperationException e) {
                            throw new IllegalStateException("network monitor " + method, e);
                        }
                    }
                }
            }
        });
    }
}
