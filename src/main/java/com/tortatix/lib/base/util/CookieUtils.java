package com.tortatix.lib.base.util;

import android.text.TextUtils;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.UserSession;

/**
 * The session cookies of an account as one Cookie header value, for requests made outside
 * OkHttp's cookie jar (Glide image loads).
 */
public class CookieUtils {

    /**
     * A null account means the default one; without a session the value is "".
     */
    public static String getCookieSet(Account account) {
        if (account == null) {
            account = AccountStore.getDefaultAccount();
        }
        if (account == null || account.userSession == null) {
            return "";
        }
        UserSession session = account.userSession;
        StringBuilder sb = new StringBuilder();
        sb.append("Coremail=").append(session.coremail)
                .append("; Coremail.sid=").append(session.getSid())
                .append("; ssid=").append(session.getSsid());
        if (!TextUtils.isEmpty(session.trsDLKey)) {
            sb.append("; ").append(session.trsDLKey).append('=').append(WMKV.getString(session.trsDLKey, ""));
        }
        return sb.toString();
    }
}
