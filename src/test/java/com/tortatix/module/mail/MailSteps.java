package com.tortatix.module.mail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tortatix.mail.AppDriver;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.mail.main.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Steps the mail tests share on top of AppDriver and TestBackend. A test class extends it for its driver and
 * for the stand-in server, which runs while the class runs.
 */
public class MailSteps {
    protected final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.startServer();
    }

    @AfterClass
    public static void stopServer() {
        TestBackend.stopServer();
    }

    /** Adds the account (password "secret1") to the server, logs in with it and opens the home page. */
    protected MainActivity login(String email) {
        TestBackend.server.addUser(email, "secret1", "");
        return TestBackend.loginAndOpenHome(driver, email, "secret1");
    }

    /** Adds the accounts ann (password "secret1") and bob ("secret2"); bob sends ann a mail. Returns bob's session. */
    public static String mailTo(String ann, String bob, String subject, String html) throws IOException {
        TestBackend.server.addUser(ann, "secret1", "");
        TestBackend.server.addUser(bob, "secret2", "");
        String sid = TestBackend.session(bob, "secret2");
        TestBackend.send(sid, ann, subject, html);
        return sid;
    }

    /** Opens the screen of the route from a screen, as the app's ARouter navigation does. */
    protected Activity open(Activity from, String path) {
        ARouter.getInstance().build(path).navigation(from);
        return driver.follow();
    }

    /** Runs each service that has been started since the last call, as the host would. */
    @SuppressWarnings("unchecked")
    public static void runServices(AppDriver driver) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                Robolectric.buildService(cls, next).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            driver.settle();
        }
    }

    /** Destroys the screens that finished, as the host does once they are gone. */
    public static void destroyFinished(AppDriver driver) {
        try {
            Field field = AppDriver.class.getDeclaredField("opened");
            field.setAccessible(true);
            for (Object o : (List<?>) field.get(driver)) {
                ActivityController<?> controller = (ActivityController<?>) o;
                if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        driver.settle();
    }

    /** Settles until the condition holds (delayed work such as the send service's one second wait). */
    public static void until(AppDriver driver, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            driver.settle();
        }
    }

    /** Waits for the list to show a row with the text (its data may still be on the way) and returns it. */
    public static View row(AppDriver driver, RecyclerView list, String text) throws Exception {
        until(driver, () -> list.getAdapter() != null && TestBackend.row(driver, list, text) != null);
        return TestBackend.row(driver, list, text);
    }

    /** Hands the result the finished screen set back to the screen that started it for a result. */
    public static void returnResult(AppDriver driver, Activity caller, Activity callee) {
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        driver.settle();
    }

    /** Opens manager mode on the home list and selects the mail with this subject. */
    public static void selectInManagerMode(AppDriver driver, MainActivity home, String subject) {
        RecyclerView list = (RecyclerView) driver.view(home, "recyclerView");
        TestBackend.row(driver, list, "管理");
        driver.click(home, "list_manage_btn");
        TestBackend.row(driver, list, subject).findViewById(R.id.ivSelected).performClick();
        driver.settle();
    }

    /** Clicks the view showing the text inside the latest dialog. */
    public static void clickInDialog(AppDriver driver, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = TestBackend.findText(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" in " + AppDriver.dump(dialog.getWindow().getDecorView()));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        driver.settle();
    }

    /** A REST call of the app's own kind ("POST api/x/note") as the given session; returns the answer's var. */
    public static JsonElement rest(String sid, String method, String path, JsonObject body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(TestBackend.server.url() + path
                + (path.contains("?") ? "&" : "?") + "sid=" + sid).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Cookie", "Coremail.sid=" + sid);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject answer = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            if (!"S_OK".equals(answer.get("code").getAsString())) {
                throw new IOException(path + ": " + answer);
            }
            return answer.get("var");
        }
    }

    /** A team founded by the admin that the members (sid, uid pairs) join through its invite link. */
    public static void team(String name, String adminSid, Object... memberSidsAndUids) throws IOException {
        rest(adminSid, "POST", "api/x/team", o("name", name));
        String invite = rest(adminSid, "POST", "api/x/team/invite/url", new JsonObject()).getAsString();
        long teamId = rest(adminSid, "GET", "api/x/user/teaminfo", null).getAsJsonObject().get("teamId").getAsLong();
        for (int i = 0; i < memberSidsAndUids.length; i += 2) {
            // the link answers with a web page
            new URL(invite + "?sid=" + memberSidsAndUids[i]).openStream().close();
            rest(adminSid, "POST", "api/x/user/approve", o("userId", memberSidsAndUids[i + 1], "teamId", teamId, "status", 1));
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
}
