/*
 * Appends a sid query parameter holding the stored session to each URL, except URLs containing
 * "app/checkVersion" such as checkVersionV2. An empty session still adds "sid=", and since
 * addQueryParameter appends, an existing sid is kept alongside the new one.
 */
package com.melletix.k9.http;

import com.melletix.k9.DI;
import com.melletix.k9.Preferences;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        String session = DI.get(Preferences.class).getPreference("session", "");

        Request request = chain.request();
        if (!request.url().toString().contains("app/checkVersion")) {
            return chain.proceed(request.newBuilder()
                    .url(request.url().newBuilder().addQueryParameter("sid", session).build().url())
                    .build());
        }
        return chain.proceed(request);
    }
}
