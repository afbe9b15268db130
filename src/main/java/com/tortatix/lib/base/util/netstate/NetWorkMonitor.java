package com.tortatix.lib.base.util.netstate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method taking one NetWorkState of an object registered with
 * NetWorkMonitorManager; it is called on the main thread when the network changes to
 * monitorFilter.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NetWorkMonitor {
    NetWorkState monitorFilter();
}
