/*
 * Creates an ICrash handler from a handler class.
 */
package com.brimemex.android.library.crashsdk.sys;

// CHECKSTYLE:OFF

/** Internal implementation. */
interface IHandlerFactory {

  ICrash createHandler(Class clazz);
}
