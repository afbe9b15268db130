/*
 * Supplies and records the session cookies for one account's OkHttp client. loadForRequest builds
 * cookies fresh for each request from the account's UserSession fields rather than replaying
 * stored server cookies, and adds a sid cookie made at construction. saveFromResponse writes every
 * received cookie into WMKV by name and copies recognised session values into the account's
 * UserSession, saving them through AccountStore. Both paths share the account field, which falls
 * back to the default account when none is given.
 */
package com.tortatix.lib.base.http;

import android.text.TextUtils;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class WMCookieJar implements CookieJar {

    private Map<String, List<Cookie>> cookieMap = new HashMap<>();
    /**
     * Filled once in the constructor with at most one sid cookie; nothing else adds to it.
     */
    private List<Cookie> commonCookieList = new ArrayList<>();
    private Account account;


    public WMCookieJar(Account account) {
        if (account == null) {
            this.account = AccountStore.getDefaultAccount();
        } else {
            this.account = account;
        }
        if (this.account != null && this.account.userSession != null
                && this.account.userSession.getSid() != null && this.account.userSession.getDomain() != null) {
            UserSession userSession = this.account.userSession;
            commonCookieList.add(new Cookie.Builder().name("sid").value(userSession.getSid()).domain(userSession.getDomain()).build());
        }

    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Cookies from this login endpoint are neither written to WMKV nor copied into the
        // session.
        if (!url.toString().contains("user/loginWithCaptcha")) {
            updateSession(url, cookies);
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> currentRequestCookie = new ArrayList<>();
        WMKV.getString("ssid");
        // For getFileData and getMessageData the current default account is used for that
        // request only.
        if (account == null) {
            account = AccountStore.getDefaultAccount();
        }
        Account requestAccount = useCurrentUserCookie(url) ? AccountStore.getDefaultAccount() : account;
        if (requestAccount != null && requestAccount.userSession != null) {
            UserSession chaosSession = requestAccount.userSession;
            Cookie cookie = null;

            // Cookie.parse is given the request URL, so each built cookie is scoped to that
            // request's host.
            cookie = Cookie.parse(url, "Coremail=" + chaosSession.coremail);
            currentRequestCookie.add(cookie);

            cookie = Cookie.parse(url, "Coremail.sid=" + chaosSession.sid);
            currentRequestCookie.add(cookie);

            cookie = Cookie.parse(url, "ssid=" + chaosSession.getSsid());
            currentRequestCookie.add(cookie);

            // trsDLKey holds a cookie name recorded by updateSession; its value is read back from
            // WMKV under that name, or is empty if none is stored.
            String trsDLKey = chaosSession.trsDLKey;
            if (!TextUtils.isEmpty(trsDLKey)) {
                cookie = Cookie.parse(url, trsDLKey + "=" + WMKV.getString(trsDLKey, ""));
                currentRequestCookie.add(cookie);
            }
        }

        for (Cookie cookie : commonCookieList) {
            // contains relies on Cookie equality, so the sid cookie is not added twice; for
            // downloadTrsFile URLs it is left out entirely.
            if (!currentRequestCookie.contains(cookie)) {
                if (url.toString().contains("downloadTrsFile")) {
                    if (!"sid".equals(cookie.name())) {
                        currentRequestCookie.add(cookie);
                    }
                } else {
                    currentRequestCookie.add(cookie);
                }
            }
        }
        return currentRequestCookie;
    }


    private boolean useCurrentUserCookie(HttpUrl url) {
        String urlStr = url.toString();
        if (!TextUtils.isEmpty(urlStr) && (urlStr.contains("getFileData") || urlStr.contains("getMessageData"))) {
            return true;
        }
        return false;
    }

    public void updateSession(HttpUrl httpUrl, List<Cookie> cookies) {
        // A null or empty list changes nothing.
        if (cookies == null || cookies.size() < 1) {
            return;
        }
        String domain = httpUrl.host();
        if (account != null) {
            boolean modifiedSession = false;
            // A session created here takes the responding host as its domain.
            if (account.userSession == null) {
                account.userSession = new UserSession();
                account.userSession.setDomain(domain);
            }
            for (Cookie cookie : cookies) {
                // Every cookie is written to WMKV before the branches below, so an empty ssid is
                // still stored in WMKV but never reaches the session.
                WMKV.setString(cookie.name(), cookie.value());
                // This branch matches by contains, so any cookie name that includes this text is
                // recorded as the trsDLKey name.
                if (cookie.name().contains("Coremail.TrsDLKey")) {
                    account.userSession.trsDLKey = cookie.name();
                    modifiedSession = true;
                } else if ("ssid".equals(cookie.name())) {
                    if (TextUtils.isEmpty(cookie.value())) {
                        continue;
                    }
                    account.userSession.setSsid(cookie.value());
                    modifiedSession = true;
                } else if ("Coremail.sid".equals(cookie.name())) {
                    account.userSession.sid = cookie.value();
                    modifiedSession = true;
                } else if ("Coremail".equals(cookie.name())) {
                    account.userSession.coremail = cookie.value();
                    modifiedSession = true;
                }
            }
            // Persists only when a recognised session cookie arrived and the account has user
            // info.
            if (modifiedSession && account.getUserInfo() != null) {
                AccountStore.updateAccountSession(account.getUserInfo().uid, account.userSession);
            }
        } else {
            // Without an account, cookies are only written to WMKV.
            for (Cookie cookie : cookies) {
                WMKV.setString(cookie.name(), cookie.value());
            }
        }
    }
}
