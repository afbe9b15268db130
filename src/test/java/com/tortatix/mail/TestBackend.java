package com.tortatix.mail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.LoginResult;
import com.tortatix.lib.base.util.encrypt.EncryptConstant;
import com.tortatix.lib.base.util.encrypt.RsaUtil;
import com.tortatix.module.mail.main.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

/**
 * What the job tests share: the stand-in server, a login as the app makes it, and mail that
 * other accounts send (straight to the server, as fixtures).
 */
public final class TestBackend {
    public static StubServer server;

    public static void startServer() throws IOException {
        server = StubServer.start(0);
        System.setProperty("mail.api.base", server.url());
    }

    public static void stopServer() {
        server.stop();
    }

    /**
     * Logs in through the app's login request and keeps the account as LoginActivity does after
     * a successful login, then opens the home page the way the login screen does.
     */
    public static MainActivity loginAndOpenHome(AppDriver driver, String email, String password) {
        Account account = AccountStore.createPreLoginAccount(email);
        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        body.put("password", RsaUtil.encryptByPrivateKey(password.getBytes(), EncryptConstant.getPrivateKey(account).getBytes()));
        body.put("isEncrypt", true);
        LoginResult result = ApiClient.INSTANCE.createApiService(account).login(RequestBodyUtil.getBody(body), null).blockingFirst();
        result.var.userInfo.sid = result.getSid();
        account.setOnline(true);
        account.setPreLogin(false);
        account.setUserInfo(result.var.userInfo);
        AccountStore.setDefaultAccount(account);
        WMKV.setBoolean("key_user_online", true);
        WMKV.setString("kv_user_name", result.var.userInfo.fullName);
        WMKV.setString("kv_user_email", result.var.userInfo.email);
        WMKV.setString("kv_user_uid", String.valueOf(result.var.userInfo.uid));
        Activity home = driver.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        return (MainActivity) home;
    }

    /** A session of another account on the server (its sid). */
    public static String session(String email, String password) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("password", password);
        body.addProperty("isEncrypt", false);
        return post("api/x/api/user/loginV3", body).getAsJsonObject("var").get("sid").getAsString();
    }

    /** Sends a mail from another account; returns the server's answer. */
    public static JsonObject send(String sid, String to, String subject, String html) throws IOException {
        JsonObject attrs = new JsonObject();
        JsonArray toList = new JsonArray();
        toList.add(to);
        attrs.add("to", toList);
        attrs.addProperty("subject", subject);
        attrs.addProperty("content", html);
        attrs.addProperty("isHtml", true);
        JsonObject body = new JsonObject();
        body.add("attrs", attrs);
        String id = api(sid, "mbox:compose", body).getAsJsonObject("var").get("id").getAsString();
        body.addProperty("id", id);
        body.addProperty("action", "deliver");
        return api(sid, "mbox:compose", body);
    }

    /** The session the app holds for its default account. */
    public static String appSid() {
        return AccountStore.getDefaultAccount().userSession.sid;
    }

    /** The messages of a folder as the server holds them. */
    public static JsonArray messages(String sid, int fid) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("fid", fid);
        body.addProperty("start", 0);
        body.addProperty("limit", 100);
        return api(sid, "mbox:listMessages", body).getAsJsonArray("var");
    }

    /** The first view under root showing text (a TextView's text or a content description). */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())
                || root.getContentDescription() != null && text.contentEquals(root.getContentDescription())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls to an attachment row (some lists show one at a time), taps it and returns the sheet it opens. */
    public static Dialog sheet(AppDriver driver, RecyclerView list, int row) {
        list.scrollToPosition(row);
        driver.settle();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        driver.settle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the entry showing the text in the dialog, letting nothing else run. */
    public static void tap(Dialog dialog, String text) {
        View view = findText(dialog.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Scrolls the list until a row shows text and returns that row (null when none does). */
    public static View row(AppDriver driver, RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            driver.settle();
            for (int c = 0; c < list.getChildCount(); c++) {
                if (findText(list.getChildAt(c), text) != null) {
                    return list.getChildAt(c);
                }
            }
        }
        return null;
    }

    public static JsonObject api(String sid, String func, JsonObject body) throws IOException {
        return post("api?func=" + func + "&sid=" + sid, body);
    }

    private static JsonObject post(String path, JsonObject body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!"S_OK".equals(answer.get("code").getAsString())) {
                throw new IOException(path + ": " + answer);
            }
            return answer;
        }
    }
}
