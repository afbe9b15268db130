/*
 * OkHttp interceptor that logs each request and response and resends the same request while the
 * reply is not successful, up to mRetryMax extra attempts.
 */
package com.brimemex.android.library.crashsdk.net;

import com.brimemex.android.library.crashsdk.log.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

final class RetryIntercepter implements Interceptor {

  private static Log LOG = Log.getLog("NetCoreAPI");

  public int mRetryMax;
  /**
   * Not used; retries are counted per call in intercept.
   */
  private int mRetryNum = 0;

  public RetryIntercepter(int retryMax) {
    this.mRetryMax = retryMax;
  }

  @Override public Response intercept(Chain chain) throws IOException {

    Request request = chain.request();
    LOG.d("APP-REQUEST：" + request);

    // Only unsuccessful responses are retried; an IOException thrown by proceed leaves this method
    // at once and is not retried.
    Response response = chain.proceed(request);

    int retryNum = 0;
    // isSuccessful means an HTTP status in the 200–299 range. With mRetryMax 2 and every reply
    // failing, proceed runs three times and the third response is returned.
    while (response != null && !response.isSuccessful() && retryNum < mRetryMax) {
      LOG.d("APP-RETRY：" + request + "#" + response);
      retryNum++;
      // The failed response is closed before the next attempt so its body and connection are
      // released.
      response.close();
      response = chain.proceed(request);
    }

    LOG.d("APP-RESPONSE：" + response);

    return response;
  }
}
