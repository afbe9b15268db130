package com.tortatix.module.calendar;

import android.app.Activity;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortatix.mail.AppDriver;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.mail.MailSteps;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * What the calendar, cooperate, discovery and future mail tests read from the server, or set up there as
 * another account would (calls of the api/x family with a session), and the host's steps around their screens.
 */
public final class OfficeApi {
    private OfficeApi() {
    }

    /** Calls "METHOD api/x/path" with the session; returns the answer's var (fails on an error code). */
    public static JsonElement x(String method, String path, String sid, JsonObject body) throws IOException {
        return MailSteps.rest(sid, method, "api/x/" + path, body);
    }

    /**
     * Starts the server with the accounts ann, bob and carl (password "pass1234"); bob founds the team
     * "Rowing club" and ann joins it. Returns bob's session.
     */
    public static String startWithTeam() throws IOException {
        TestBackend.startServer();
        int ann = TestBackend.server.addUser("ann@88.com", "pass1234", "13800000001");
        TestBackend.server.addUser("bob@88.com", "pass1234", "13800000002");
        TestBackend.server.addUser("carl@88.com", "pass1234", "13800000003");
        String bob = TestBackend.session("bob@88.com", "pass1234");
        MailSteps.team("Rowing club", bob, TestBackend.session("ann@88.com", "pass1234"), ann);
        return bob;
    }

    /** Comes back to a screen that another one covered: it pauses and resumes, as under the host. */
    public static void returnTo(AppDriver app, Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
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

    /**
     * What the host does after a screen closed: destroys it (ending what it keeps doing while
     * open), then runs the services started since the last call (the mail sender).
     */
    public static void closed(AppDriver app, Activity activity) {
        if (!activity.isFinishing()) {
            throw new AssertionError(activity.getClass().getSimpleName() + " did not close");
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        app.settle();
        MailSteps.runServices(app);
    }

    /** Whether the latest toast shows this text (the app's toasts carry their own view). */
    public static boolean toastShows(String text) {
        Toast toast = ShadowToast.getLatestToast();
        return toast != null && (text.equals(ShadowToast.getTextOfLatestToast())
                || toast.getView() != null && TestBackend.findText(toast.getView(), text) != null);
    }
}
