/*
 * Starts a thread that runs a printing Runnable wrapped by WeakProxy.wrap, with a new
 * WeakProxyTest as the host whose list collects referred objects.
 */
package com.brimemex.android.library.crashsdk;

import java.util.ArrayList;
import java.util.List;

public class WeakProxyTest implements WeakProxy.IWeakHost {
    private List<Object> referList = new ArrayList<>();

    public static void main(String[] args) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Inside the anonymous class, this is the Runnable, so the printed name is that
                // nested class's name.
                System.out.println("result = " + this.getClass().getName());
            }
        };

        Thread thread = new Thread(WeakProxy.wrap(new WeakProxyTest(), runnable));
        thread.start();
    }

    @Override
    public void referObject(Object obj) {
        // The list holds a strong reference to each object passed in, keeping it reachable while
        // this host is.
        referList.add(obj);
    }
}
