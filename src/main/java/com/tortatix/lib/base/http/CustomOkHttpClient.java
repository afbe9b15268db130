package com.tortatix.lib.base.http;

import com.tortatix.lib.base.model.user.Account;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The OkHttp client behind ApiClient: the account's session id on the query, the signed
 * client headers, the session-expiry check and the account's cookies. All clients share one
 * connection pool and dispatcher.
 */
public class CustomOkHttpClient {

    private static final OkHttpClient BASE = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    /**
     * A null account means the default account at the time of each request.
     */
    public static OkHttpClient getOkHttpClient(Account account) {
        return BASE.newBuilder()
                .addInterceptor(new NetworkInterceptor(account))
                .addInterceptor(new AddCookieInterceptor())
                .addInterceptor(new InvalidSessionInterceptor(account))
                .cookieJar(new WMCookieJar(account))
                .build();
    }
}
