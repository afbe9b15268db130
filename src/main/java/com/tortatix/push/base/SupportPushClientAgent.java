/*
 * Process-wide singleton that checks a push client through a chain of init handlers and then
 * installs it behind a reflection proxy. The constructor and reset build the default chain of
 * input check, config check and SDK check, linking each handler to the next through
 * setNextHandler. start calls only the first handler's init and reports the outcome to the
 * callback. setClient wraps the client in a proxy, starts it and keeps the proxy for getClient.
 */
package com.tortatix.push.base;

import android.content.Context;

import com.tortatix.push.Proguard;
import com.tortatix.push.base.exception.PushClientInitException;
import com.tortatix.push.base.init.InitHandler;
import com.tortatix.push.base.init.InputCheckerHandler;
import com.tortatix.push.base.init.OnePushConfigHandler;
import com.tortatix.push.base.init.SDKCheckHandler;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SupportPushClientAgent {

    private PushClient clientProxy;
    /**
     * List order is the chain order. A handler already present, by equals, is neither added again
     * nor relinked.
     */
    private List<InitHandler> agents = new ArrayList<>(10);

    public static SupportPushClientAgent getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The holder class defers creating the singleton until getInstance is first called, relying on
     * class initialization to make one instance.
     */
    private static class Holder {
        private static final SupportPushClientAgent INSTANCE = new SupportPushClientAgent();
    }

    private InitHandler getLastAgent() {
        if (agents.size() > 0) {
            return agents.get(agents.size() - 1);
        }
        return null;
    }

    public PushClient getClient() throws PushClientInitException{
        if (null == clientProxy) {
            throw new PushClientInitException("Support Client Proxy not be initialized");
        }
        return clientProxy;
    }

    public void setClient(PushClient client) throws PushClientInitException {
        try{
            // start() goes through the proxy, so an exception from the client's start arrives
            // wrapped by the reflection layer. The rethrown exception carries that wrapper's
            // message and cause.
            clientProxy = createClientProxy(client);
            clientProxy.start();
        }catch (Exception e) {
            throw  new PushClientInitException(e.getMessage(), e.getCause());
        }

    }

    public void reset() {
        if (null != agents) {
            // Clearing first drops any custom handlers added through addAgent, leaving only a
            // fresh default chain.
            agents.clear();
        }
        addAgents(Arrays.asList(new InputCheckerHandler(), new OnePushConfigHandler(), new SDKCheckHandler()));
    }

    private SupportPushClientAgent() {
        addAgents(Arrays.asList(new InputCheckerHandler(), new OnePushConfigHandler(), new SDKCheckHandler()));
    }


    private PushClient createClientProxy(PushClient client) {
        return (PushClient) Proxy.newProxyInstance(SupportPushClientAgent.class.getClassLoader(),
                new Class[]{PushClient.class},
                new ClientInvocationHandler(client));
    }

    public void start(Context context, PushClient client, ResultCallback callback) {
        InitHandler agent = getFirstAgent();
        if (null != agent) {
            try{
                // A PushClientInitException from the chain reports its code and message to the
                // callback and ends the call, so onSuccess is not called.
                agent.init(context, client);
            } catch (PushClientInitException e) {
                e.printStackTrace();
                if (null != callback) {
                    callback.onFailed(e.getErrorCode(), e.getMessage());
                }
                return;
            }
        }
        if (null != callback)
             callback.onSuccess(client);
    }

    private InitHandler getFirstAgent() {
        if (agents.size() > 0) {
            return agents.get(0);
        }
        return null;
    }

    public void addAgent(InitHandler agent) {
        if (null == agent) {
            return;
        }

        // The tail is read before adding. For example, with [A, B] present, adding C makes C the
        // next handler of B.
        InitHandler lastAgent = getLastAgent();
        if (!agents.contains(agent)) {
            agents.add(agent);
            if (lastAgent != null) {
                lastAgent.setNextHandler(agent);
            }
        }
    }

    public void addAgents(List<InitHandler> list) {
        if (null == list || list.size() == 0) return;
        int len = list.size();
        for (int i = 0; i < len; i++) {
            addAgent(list.get(i));
        }
    }

    public interface  ResultCallback extends Proguard{

        void onSuccess(PushClient client);

        void onFailed(int errorCode, String errorMsg);
    }

}
