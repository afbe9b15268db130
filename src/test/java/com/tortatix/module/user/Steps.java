package com.tortatix.module.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.dialog.ToastManager;
import com.tortatix.lib.base.widget.EditTextLayout;
import com.tortatix.mail.AppDriver;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.user.settings.SettingsActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * Steps the user module's flow tests share: typing into the app's field layouts, tapping list rows
 * and dialog buttons by their text, and reading which screen was started next. A test class extends
 * it for its driver and its server (which its own @BeforeClass starts with UserServer.start()).
 */
public class Steps {
    protected static StubServer server;
    protected final AppDriver app = new AppDriver();

    protected Steps() {
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * A fresh device for each test: no account stored, and the app's toast helper bound to this
     * test's Application (it keeps the first one it saw for the process).
     */
    @Before
    public void freshDevice() {
        AccountStore.clearAllAccount();
        try {
            Field instance = ToastManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app work until the condition holds (the server's answers may come after the main
     * looper fell quiet), for at most 20 s.
     */
    public static boolean until(AppDriver app, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            app.settle();
        }
        return true;
    }

    /** Waits for the screen of that class to be started and opens it (and any started before it). */
    public static Activity next(AppDriver app, Class<? extends Activity> screen) {
        until(app, () -> {
            Activity current = app.follow();
            return current != null && current.getClass() == screen;
        });
        return app.current();
    }

    /** Waits for the screen of that class to be started, opens it and checks it is the one shown. */
    public static Activity screen(AppDriver app, Class<? extends Activity> screen) {
        Activity activity = next(app, screen);
        assertEquals(screen, activity.getClass());
        return activity;
    }

    /** Opens the screen of the route as the app's ARouter navigation does and checks it is that screen. */
    public static Activity route(AppDriver app, String path, Class<? extends Activity> screen) {
        ARouter.getInstance().build(path).navigation(RuntimeEnvironment.getApplication());
        return screen(app, screen);
    }

    /** Logs in with the mailbox and opens the settings hub. */
    public static Activity settings(AppDriver app, String email) {
        logIn(app, email, "pass1234");
        return openSettings(app);
    }

    /** Opens the settings hub as the Mine tab does. */
    public static Activity openSettings(AppDriver app) {
        return app.open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
    }

    /** Has the screen send a code (its send-code text), types the code the server texts to the phone and taps next. */
    public static void enterCode(AppDriver app, Activity screen, String mobile) {
        watchSms();
        tapSuffix(app, screen, "verifyCodeEditText");
        type(app, screen, "verifyCodeEditText", sms(app, mobile));
        app.click(screen, "btnNext");
    }

    /** Types the phone, taps the button that texts it a code and types that code on the code screen it opens. */
    public static Activity phoneThenCode(AppDriver app, Activity phone, String mobile, String button,
            Class<? extends Activity> codeScreen) {
        type(app, phone, "phoneNoEditLayout", mobile);
        watchSms();
        app.click(phone, button);
        Activity code = screen(app, codeScreen);
        type(app, code, "verifyCodeEditText", sms(app, mobile));
        return code;
    }

    /** Types the new password twice and taps next. */
    public static void newPassword(AppDriver app, Activity screen, String password) {
        type(app, screen, "passwordEditText", password);
        type(app, screen, "passwordConfirmEditText", password);
        app.click(screen, "next");
    }

    /** Whether the server takes the password for the mailbox. */
    public static boolean canLogIn(String email, String password) {
        try {
            return TestBackend.session(email, password) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /** Waits for a toast with that text; returns the newest toast's text. */
    public static String toast(AppDriver app, String expected) {
        until(app, () -> expected.equals(AppDriver.toastText()));
        return AppDriver.toastText();
    }

    private static PrintStream realOut;
    private static ByteArrayOutputStream smsLog;

    /** Starts reading the server's SMS gateway (its log). */
    public static void watchSms() {
        if (realOut == null) {
            realOut = System.out;
        }
        smsLog = new ByteArrayOutputStream();
        System.setOut(new PrintStream(smsLog, true, StandardCharsets.UTF_8));
    }

    /** Waits for the code the server texts to the phone (since watchSms()) and returns it. */
    public static String sms(AppDriver app, String mobile) {
        Pattern code = Pattern.compile("to " + Pattern.quote(mobile) + " .*code (\\d{6})");
        until(app, () -> code.matcher(smsLog.toString(StandardCharsets.UTF_8)).find());
        System.setOut(realOut);
        Matcher m = code.matcher(smsLog.toString(StandardCharsets.UTF_8));
        String last = null;
        while (m.find()) {
            last = m.group(1);
        }
        return last;
    }

    /** The text of a TextView, once the app has filled it in. */
    public static String filled(AppDriver app, Activity activity, String id) {
        TextView view = (TextView) app.view(activity, id);
        until(app, () -> view.getText().length() > 0);
        return view.getText().toString();
    }

    /** The text a TextView shows now. */
    public static String text(AppDriver app, Activity activity, String id) {
        return ((TextView) app.view(activity, id)).getText().toString();
    }

    /** Forgets the toasts shown so far (before an action whose toast repeats an earlier text). */
    public static void forgetToasts() {
        ShadowToast.reset();
    }

    /** Waits until a screen has been started (left queued); returns its class name or null. */
    public static String started(AppDriver app) {
        until(app, () -> nextScreen() != null);
        return nextScreen();
    }

    /** Logs in through the login form and waits for the answer; the screens it starts are dropped. */
    public static void logIn(AppDriver app, String email, String password) {
        UserServer.login(app, email, password);
        started(app);
        dropStarted();
    }

    /** Types into a plain EditText or into the field of an EditTextLayout. */
    public static void type(AppDriver app, Activity activity, String id, String text) {
        View view = app.view(activity, id);
        EditText field = view instanceof EditTextLayout ? ((EditTextLayout) view).getEditTextView() : (EditText) view;
        field.setText(text);
        app.settle();
    }

    /** Taps the send-code text at the end of an EditTextLayout. */
    public static void tapSuffix(AppDriver app, Activity activity, String id) {
        ((EditTextLayout) app.view(activity, id)).getSuffixTextView().performClick();
        app.settle();
    }

    /** The view showing exactly the text, or null. */
    public static View withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of a list that shows the text (laid out first), or null. */
    public static View rowOrNull(AppDriver app, Activity activity, String listId, String text) {
        RecyclerView list = (RecyclerView) app.view(activity, listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The row of a list that shows the text (laid out first). */
    public static View row(AppDriver app, Activity activity, String listId, String text) {
        View row = rowOrNull(app, activity, listId, text);
        if (row == null) {
            throw new AssertionError("no row \"" + text + "\" in " + listId);
        }
        return row;
    }

    /** Taps the view showing the text in the newest dialog. */
    public static void tapInDialog(AppDriver app, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog == null ? null : withText(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no dialog button \"" + text + "\"");
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        app.settle();
    }

    /** Calls the server as another client of the account would (method, path with query, JSON body or null); null for a page. */
    public static JsonObject call(String method, String path, String sid, String body) throws IOException {
        String base = System.getProperty("mail.api.base");
        HttpURLConnection c = (HttpURLConnection) new URL(base + path + (path.contains("?") ? "&" : "?") + "sid=" + sid).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (!text.startsWith("{")) {
                return null;
            }
            JsonObject answer = JsonParser.parseString(text).getAsJsonObject();
            if (!"S_OK".equals(answer.get("code").getAsString())) {
                throw new IOException(path + ": " + answer);
            }
            return answer;
        }
    }

    /** Hands the result the callee set back to the activity that started it for a result. */
    public static void returnResult(AppDriver app, Activity caller, Activity callee) {
        ShadowActivity started = shadowOf(caller);
        Intent request = started.getNextStartedActivityForResult().intent;
        started.receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        app.settle();
    }

    /** The SMS gateway reports a text the phone sent to the server's up-link number. */
    public static void textFromPhone(String mobile, String content) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("mail.api.base") + "api/x/upSms/receive").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"mobile\":\"" + mobile + "\",\"content\":\"" + content + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            String answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            if (!answer.contains("S_OK")) {
                throw new IOException(answer);
            }
        }
    }

    /** Forgets the screens started so far without opening them. */
    public static void dropStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // dropped
        }
    }

    /** Picks the row showing the text in the list of the newest dialog (a ListView). */
    public static void pickInDialogList(AppDriver app, String text) {
        ListView list = firstList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                app.settle();
                return;
            }
        }
        throw new AssertionError("no list row \"" + text + "\"");
    }

    private static ListView firstList(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = firstList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The next started activity's intent (left queued), or null. */
    public static Intent nextIntent() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    /** The class name of the next started activity (left queued for AppDriver.follow()), or null. */
    public static String nextScreen() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }
}
