/*
 * Repeats a request whose response is not 2xx, up to maxRetries extra times with no pause, and
 * returns the last response. With maxRetries 3, a server that keeps answering 500 is asked four
 * times and the fourth 500 is returned. Exceptions from proceed are not caught, so an I/O failure
 * ends the loop at once.
 */
package com.brimemex.android.library.crashsdk.net;

import java.io.IOException;

import com.brimemex.android.library.crashsdk.logger.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

final class RetryInterceptor implements Interceptor {

    private static Logger logger = Logger.forTag("NetCoreAPI");

    public int maxRetries;

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        logger.debug("APP-REQUEST：" + request);

        // 每个请求单独计数重试次数
        int retryCount = 0;

        Response response = chain.proceed(request);

        while (response != null && !response.isSuccessful() && retryCount < maxRetries) {
            logger.debug("APP-RETRY：" + request + "#" + response);
            retryCount++;

            // Closed first so its body and connection are released before the next attempt.
            response.close();

            response = chain.proceed(request);
        }


        logger.debug("APP-RESPONSE：" + response);
        return response;
    }
}
