package com.brimemex.android.library.crashsdk.net;

import com.brimemex.android.library.crashsdk.logger.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Network-level log of each attempt: what went on the wire and how long the answer took.
 */
final class NetworkInterceptor implements Interceptor {

    private static Logger logger = Logger.forTag("NetCoreAPI");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.nanoTime();
        Response response = chain.proceed(request);
        logger.debug("APP-NETWORK：" + request.method() + " " + request.url() + " -> " + response.code()
                + " in " + (System.nanoTime() - start) / 1000000 + " ms");
        return response;
    }
}
