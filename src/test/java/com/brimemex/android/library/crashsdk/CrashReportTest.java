/*
 * Robolectric tests of the crash SDK against local HTTP servers. The first test arms the Java
 * crash recorder, lets a thread die, and checks that exactly one crash file is written. It then
 * inits the recorder again and polls until the stub server holds the report and the file is gone.
 * The second points the SDK at a server that answers 500 with a JSON body without a code, and
 * checks that both init and crash upload end in onFailure. Each test puts the server address in
 * the mail.crash.base system property before calling initNet.
 */
package com.brimemex.android.library.crashsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.brimemex.android.library.crashsdk.javacrash.JavaCrashRecorder;
import com.brimemex.android.library.crashsdk.net.INetCallBack;
import com.brimemex.android.library.crashsdk.net.NetCoreAPI;
import com.brimemex.android.library.crashsdk.net.json.ResponseJSON;
import com.brimemex.android.library.crashsdk.sys.CrashCore;
import com.brimemex.android.library.crashsdk.sys.CrashType;
import com.brimemex.android.library.crashsdk.sys.HandlerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import stubserver.CrashSdk;
import stubserver.StubServer;

/**
 * The README's crash SDK example: a crash on a thread is recorded, and the next start reports it to
 * the crash server.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port.
        server = StubServer.start(0);
        System.setProperty("mail.crash.base", server.url());
    }

    @After
    public void stopServer() {
        // Cleared so that later tests do not reach a stopped server.
        System.clearProperty("mail.crash.base");
        server.stop();
    }

    @Test
    public void crashIsRecordedAndReportedOnNextStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What the platform would do with the crash after the SDK (end the process) is left out here.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> { });
        // Static fields are set directly in place of the SDK's usual setup; "crash-app" is the app
        // id the report must carry.
        CrashCore.sContext = app;
        CrashCore.sUserStrategy = new CrashCore.UserStrategy("crash-app", "crash-key", "main", "");
        // Called after startServer has set mail.crash.base.
        NetCoreAPI.INSTANCE.initNet(NetCoreAPI.Net.NET_MAINLAND);
        // The first init arms the recorder before the worker throws.
        new HandlerFactory().createHandler(JavaCrashRecorder.class).init();

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("disk full");
        });
        worker.start();
        // The uncaught-exception handler runs on the dying thread, so once join returns the crash
        // has been handled and the file check can run.
        worker.join();
        File dir = new File(CrashType.JAVACRASH.getCrashPath(app));
        // Exactly one file means this crash was recorded and nothing is left over.
        assertEquals(1, dir.listFiles().length);

        // This second init plays the next start of the app.
        new HandlerFactory().createHandler(JavaCrashRecorder.class).init();
        // Upload and deletion happen in the background, so the loop checks every 50 ms for up to
        // 10 s until a report has arrived and the directory is empty.
        long end = System.currentTimeMillis() + 10_000;
        while ((server.crashSdk.reports.isEmpty() || dir.listFiles().length > 0) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(1, server.crashSdk.reports.size());
        CrashSdk.Report report = server.crashSdk.reports.get(0);
        assertEquals("crash-app", report.appId);
        assertEquals(CrashType.JAVACRASH.getCrashType(), report.crashType);
        // The report text is the assertion message, so a failure shows what was sent.
        assertTrue(report.text, report.text.contains("IllegalStateException: disk full"));
        assertEquals(0, dir.listFiles().length);
        // Only one init call reached the server, although the recorder was initialised twice.
        assertEquals(1, server.crashSdk.inits);
    }

    @Test
    public void serverErrorIsReportedAsFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CrashCore.sContext = app;
        CrashCore.sUserStrategy = new CrashCore.UserStrategy("crash-app", "crash-key", "main", "");
        // A crash server that answers every call with an error status and a JSON body without a code.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            // A 500 status with a body that has no code; both calls must treat this as failure.
            byte[] body = "{\"status\":500,\"error\":\"Internal Server Error\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        down.start();
        try {
            System.setProperty("mail.crash.base", "http://127.0.0.1:" + down.getAddress().getPort() + "/");
            NetCoreAPI.INSTANCE.initNet(NetCoreAPI.Net.NET_MAINLAND);
            // Written in filesDir and not in the crash directory; it goes to reportCrash directly.
            File crash = new File(app.getFilesDir(), "20240101120000.crash");
            try (FileWriter writer = new FileWriter(crash)) {
                writer.write("java.lang.IllegalStateException: disk full");
            }

            CompletableFuture<String> init = new CompletableFuture<>();
            NetCoreAPI.INSTANCE.initApp(app, answer(init));
            // The 10 s timeout makes a callback that never arrives fail the test with a
            // TimeoutException instead of hanging.
            assertEquals("failure", init.get(10, TimeUnit.SECONDS));

            CompletableFuture<String> upload = new CompletableFuture<>();
            NetCoreAPI.INSTANCE.reportCrash(app, CrashType.JAVACRASH.getCrashType(), crash, answer(upload));
            assertEquals("failure", upload.get(10, TimeUnit.SECONDS));
        } finally {
            // In finally, so the server stops even when an assertion fails.
            down.stop(0);
        }
    }

    /**
     * Adapts INetCallBack to a future that completes with "success" or "failure"; only the first
     * completion counts.
     */
    private static INetCallBack answer(CompletableFuture<String> result) {
        return new INetCallBack() {
            @Override
            public void onSuccess(ResponseJSON responseJSON) {
                result.complete("success");
            }

            @Override
            public void onFailure(String code) {
                result.complete("failure");
            }
        };
    }
}
