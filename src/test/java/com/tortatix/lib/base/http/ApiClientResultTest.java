/*
 * Calls the ApiService that ApiClient builds against an in-process HttpServer on a free local
 * port, and checks how each answer becomes a result or a CustomException. Each test queues
 * response bodies in answers. For every request the handler removes the first queued body, records
 * the URI and Cookie header in requests, and always sets an ssid cookie. Outcome turns the
 * asynchronous callback into a latch, so a test blocks until its single onSuccess or onFailure has
 * run.
 */
package com.tortatix.lib.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * ApiService calls through the client ApiClient builds, against a local server that answers
 * each request with the next queued body.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientResultTest {

    /**
     * Created and started in setUp and stopped in tearDown, so no state carries over between
     * tests.
     */
    private HttpServer server;
    /**
     * Consumed first in, first out by the handler; a request that arrives with nothing queued
     * makes remove(0) throw inside the handler.
     */
    private final List<String> answers = new ArrayList<>();
    /**
     * Each entry is the request URI followed by the Cookie header, which reads "null" when the
     * request sent none.
     */
    private final List<String> requests = new ArrayList<>();
    private ApiService api;

    @Before
    public void setUp() throws IOException {
        // Clears stored accounts so that no earlier account's session leaks into these requests.
        AccountStore.clearAllAccount();
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI() + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie"));
            byte[] body = answers.remove(0).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json;charset=utf-8");
            exchange.getResponseHeaders().add("Set-Cookie", "ssid=ss-1; Path=/");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The base URL uses the port the server actually bound, read back from getAddress.
        api = ApiClient.createApiServiceWithHost(null, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Calls run on OkHttp's threads; await() waits for the one callback.
     */
    private static class Outcome<T> extends ResultCallback<T> {
        /**
         * Counted down once, by whichever callback comes first.
         */
        final CountDownLatch done = new CountDownLatch(1);
        T result;
        CustomException error;

        @Override
        protected void onSuccess(T t) {
            result = t;
            done.countDown();
        }

        @Override
        protected void onFailure(CustomException e) {
            error = e;
            done.countDown();
        }

        /**
         * Fails the test if no callback arrives within 20 s, and returns this so a call can be
         * chained on the result.
         */
        Outcome<T> await() throws InterruptedException {
            assertTrue(done.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * Queues one answer, then calls getMetaInfo with a fixed body; the map only casts the result
     * to BaseResult so one Outcome type serves every call.
     */
    private Outcome<BaseResult> meta(String answer) throws InterruptedException {
        answers.add(answer);
        Outcome<BaseResult> outcome = new Outcome<>();
        RequestBody body = RequestBodyUtil.getBodyFromJson("{\"regInfo\":true}");
        api.getMetaInfo(body).map(r -> (BaseResult) r).subscribe(outcome);
        return outcome.await();
    }

    @Test
    public void answersBecomeResultsOrCustomExceptions() throws InterruptedException {
        Outcome<BaseResult> ok = meta("{\"code\":\"S_OK\",\"var\":{\"isLogin\":false}}");
        assertTrue(ok.result.isOk());
        // The session cookie of an answer is kept for later requests.
        assertEquals("ss-1", WMKV.getString("ssid"));
        // Checked on the first recorded request: the path carries the function name in its query,
        // and the sid parameter follows it.
        assertTrue(requests.get(0).startsWith("/api/uc?func=uc:getMeta&sid"));

        // A code the app knows fails with its own text.
        Outcome<BaseResult> expired = meta("{\"code\":\"FA_INVALID_SESSION\",\"message\":\"session gone\"}");
        assertEquals("FA_INVALID_SESSION", expired.error.status);
        assertEquals("登录已过期", expired.error.msg);

        // An unknown code with a plain var fails with the server's text and carries the envelope.
        Outcome<BaseResult> risk = meta("{\"code\":\"Reject\",\"message\":\"need captcha\",\"var\":\"trans-1\"}");
        // An unknown code leaves status empty; the server's message becomes msg, and the code and
        // string var are kept in tempResult.
        assertEquals("", risk.error.status);
        assertEquals("need captcha", risk.error.msg);
        assertEquals("Reject", risk.error.tempResult.code);
        assertEquals("trans-1", risk.error.tempResult.var);

        // The same unknown-code path without a var still uses the server's message but attaches no
        // envelope.
        Outcome<BaseResult> bare = meta("{\"code\":\"FA_UNKNOWN\",\"message\":\"no such thing\"}");
        assertEquals("no such thing", bare.error.msg);
        assertNull(bare.error.tempResult);
    }

    @Test
    public void aJsonBodyThatIsNotAnObjectArrivesWhole() throws Exception {
        // e.g. an attachment list.json, downloaded as it is
        answers.add("[1,2]");
        Outcome<ResponseBody> file = new Outcome<>();
        api.getMessageData("1", "2", "download").subscribe(file);
        // The body must come back unparsed as a ResponseBody, so the raw array text survives.
        assertEquals("[1,2]", file.await().result.string());
    }

    @Test
    public void aServerThatCannotBeReachedIsANetworkError() throws InterruptedException {
        // The server is stopped before the call, so the connection fails and the error carries
        // HTTP_NETWORK_ERROR instead of a server code.
        server.stop(0);
        Outcome<BaseResult> outcome = new Outcome<>();
        api.getMetaInfo(RequestBodyUtil.getBodyFromJson("{}")).map(r -> (BaseResult) r).subscribe(outcome);
        outcome.await();
        assertEquals(HttpConstants.HTTP_NETWORK_ERROR, outcome.error.status);
    }
}
