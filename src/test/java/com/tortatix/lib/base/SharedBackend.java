package com.tortatix.lib.base;

import java.io.IOException;

import stubserver.StubServer;

/**
 * One stand-in server for the lib-base tests that reach the backend. The app builds its shared API
 * client once per JVM with the address it is pointed at first, so these tests keep pointing it at
 * the same server instead of starting one each.
 */
public final class SharedBackend {
    private static StubServer server;

    private SharedBackend() {
    }

    public static synchronized StubServer get() throws IOException {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("mail.api.base", server.url());
        return server;
    }
}
