/*
 * Checks every JSON response for session-related status codes and announces them on the RxBus.
 * After the request runs, a body whose Content-Type mentions json is read in full, parsed, and its
 * code is checked. An invalid-session or unauthorized code posts a log event and a re-login event;
 * a security code posts only the log event. Reading consumes the body, so the interceptor returns
 * a rebuilt response holding the same text, and non-JSON responses pass through unchanged.
 */
package com.tortatix.lib.base.http;

import android.text.TextUtils;

import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.event.ReLoginEvent;
import com.tortatix.lib.base.event.RecordLogEvent;
import com.tortatix.lib.base.model.user.Account;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class InvalidSessionInterceptor implements Interceptor {

    public static final String TAG = "SessionInteceptor";
    private Account account;
    public static int retryTimes = 0;
    public static final int MAX_RETRY_TIMES = 2;

    public InvalidSessionInterceptor(Account account) {
        this.account = account;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        String content = null;
        try {
            String contentType = response.header("Content-Type");
            if (!TextUtils.isEmpty(contentType) && contentType.toLowerCase().contains("json")) {
                // string() consumes the body, which is why both return paths below rebuild it from
                // content.
                content = response.body().string();
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.has("code")) {
                    String code = jsonObject.getString("code");
                    if (HttpConstants.HTTP_CODE_FA_INVALID_SESSION.equals(code) || HttpConstants.HTTP_CODE_FA_UNAUTHORIZED.equals(code)) {
                        // A missing account is filled from the default account and kept in the
                        // field, so later responses on this instance reuse it.
                        if(account == null){
                            account = AccountStore.getDefaultAccount();
                        }
                        RxBus.get().post(new RecordLogEvent(code, account, request.url().toString()));
                        if (account != null && account.getUserInfo() != null) {
                            RxBus.get().post(new ReLoginEvent(account));
                        }else{
                            // Without user info, the re-login event carries null instead of the
                            // account.
                            RxBus.get().post(new ReLoginEvent(null));
                        }
                    }
                    if(HttpConstants.HTTP_CODE_FA_SECURITY.equals(code)){
                        if(account == null){
                            account = AccountStore.getDefaultAccount();
                        }
                        RxBus.get().post(new RecordLogEvent(code, account, request.url().toString()));
                    }
                }
                return response.newBuilder()
                        .body(ResponseBody.create(response.body().contentType(), content))
                        .build();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The original body is already consumed, so the text that failed to parse is wrapped
            // again and returned.
            if (content != null) {
                return response.newBuilder()
                        .body(ResponseBody.create(response.body().contentType(), content))
                        .build();
            }
        }

        return response;
    }

}
