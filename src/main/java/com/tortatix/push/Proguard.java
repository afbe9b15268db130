package com.tortatix.push;

/**
 * Marks the SDK's public types (entry points, callbacks, constants) whose names must stay as they
 * are when the host app is shrunk.
 */
public interface Proguard {
}
