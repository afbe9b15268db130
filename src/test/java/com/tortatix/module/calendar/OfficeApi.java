package com.tortatix.module.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortatix.mail.AppDriver;
import com.tortatix.mail.TestBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * What the calendar and cooperate tests read from the server, or set up there as another account
 * would: calls of the api/x family with a session.
 */
public final class OfficeApi {
    private OfficeApi() {
    }

    /** Calls "METHOD api/x/path" with the session; returns the answer's var (fails on an error code). */
    public static JsonElement x(String method, String path, String sid, JsonObject body) throws IOException {
        JsonObject answer = call(method, path, sid, body);
        if (!"S_OK".equals(answer.get("code").getAsString())) {
            throw new IOException(path + ": " + answer);
        }
        return answer.get("var");
    }

    /** The whole answer, errors included. */
    public static JsonObject call(String method, String path, String sid, JsonObject body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(TestBackend.server.url() + "api/x/" + path
                + (path.contains("?") ? "&" : "?") + "sid=" + sid).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A JSON object of key/value pairs. */
    public static JsonObject o(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], new Gson().toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    /** Comes back to a screen that another one covered: it pauses and resumes, as under the host. */
    public static void returnTo(AppDriver app, Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        app.settle();
    }

    /** Clicks the row of the dialog on top that shows text (or the nearest clickable view around it). */
    public static void clickInDialog(AppDriver app, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog == null ? null : TestBackend.findText(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no dialog shows " + text);
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        app.settle();
    }

    /** Presses back on a screen; when it closes, it pauses as under the host (and sends what it sends then). */
    public static void back(AppDriver app, Activity activity) {
        activity.onBackPressed();
        if (activity.isFinishing()) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        }
        app.settle();
    }

    /** The calendar of this title the account sees (retrieveAllInit), or null. */
    public static JsonObject calendar(String sid, String title) throws IOException {
        for (JsonElement c : x("POST", "calendars/retrieveAllInit", sid, new JsonObject()).getAsJsonArray()) {
            if (title.equals(c.getAsJsonObject().get("title").getAsString())) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    /** Hands the result of a screen that closed to the one that started it for a result, as the host does. */
    public static void deliverResult(AppDriver app, Activity parent, Activity child) {
        ShadowActivity closed = Shadows.shadowOf(child);
        Shadows.shadowOf(parent).receiveResult(child.getIntent(), closed.getResultCode(), closed.getResultIntent());
        app.settle();
    }

    /** A team founded by the admin that the members (sid, uid pairs) join through its invite link. */
    public static void team(String name, String adminSid, Object... memberSidsAndUids) throws IOException {
        x("POST", "team", adminSid, o("name", name));
        String invite = x("POST", "team/invite/url", adminSid, new JsonObject()).getAsString();
        long teamId = x("GET", "user/teaminfo", adminSid, null).getAsJsonObject().get("teamId").getAsLong();
        for (int i = 0; i < memberSidsAndUids.length; i += 2) {
            // the link answers with a web page
            new URL(invite + "?sid=" + memberSidsAndUids[i]).openStream().close();
            x("POST", "user/approve", adminSid, o("userId", memberSidsAndUids[i + 1], "teamId", teamId, "status", 1));
        }
    }

    /**
     * What the host does after a screen closed: destroys it (ending what it keeps doing while
     * open), then runs the services started since the last call (the mail sender).
     */
    @SuppressWarnings("unchecked")
    public static void closed(AppDriver app, Activity activity) throws ClassNotFoundException {
        if (!activity.isFinishing()) {
            throw new AssertionError(activity.getClass().getSimpleName() + " did not close");
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        app.settle();
        Intent started;
        while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService((Class<? extends Service>) Class.forName(started.getComponent().getClassName()), started)
                    .create().startCommand(0, 1);
            app.settle();
        }
    }

    /** Whether the latest toast shows this text (the app's toasts carry their own view). */
    public static boolean toastShows(String text) {
        Toast toast = ShadowToast.getLatestToast();
        return toast != null && (text.equals(ShadowToast.getTextOfLatestToast())
                || toast.getView() != null && TestBackend.findText(toast.getView(), text) != null);
    }
}
