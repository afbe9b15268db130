/*
 * Forwards each call made on a PushClient proxy to the wrapped client by reflection, so any
 * exception the client throws reaches the caller wrapped.
 */
package com.tortatix.push.base;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class ClientInvocationHandler implements InvocationHandler {

    private PushClient client;

    public ClientInvocationHandler(PushClient client) {
        this.client = client;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        return method.invoke(client, args);
    }

}
