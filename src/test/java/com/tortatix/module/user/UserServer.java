package com.tortatix.module.user;

import android.app.Activity;
import android.content.Intent;

import com.tortatix.lib.base.widget.EditTextLayout;
import com.tortatix.lib.base.widget.popemail.PopMailPanel;
import com.tortatix.mail.AppDriver;
import com.tortatix.module.user.login.LoginActivity;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * The stand-in server for the user module's tests, and the steps they share. The app keeps one API
 * client built on the first base URL it saw, so every test class starts its server on the port the
 * first one got.
 */
public final class UserServer {
    private static final String PORT = "user.tests.port";
    private static PrintStream realOut;
    private static ByteArrayOutputStream smsLog;

    private UserServer() {
    }

    public static StubServer start() throws IOException {
        StubServer server = StubServer.start(Integer.parseInt(System.getProperty(PORT, "0")));
        String url = server.url();
        System.setProperty(PORT, url.substring(url.lastIndexOf(':') + 1, url.length() - 1));
        System.setProperty("mail.api.base", url);
        return server;
    }

    /** Opens the login form, types the address and password, taps log in and lets the answer arrive. */
    public static Activity login(AppDriver app, String email, String password) {
        Activity login = app.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((PopMailPanel) app.view(login, "ppMailPanel")).setEmail(email);
        ((EditTextLayout) app.view(login, "passwordEditText")).getEditTextView().setText(password);
        app.click(login, "btnNext");
        app.settleUntil(() -> login.isFinishing() || AppDriver.toastText() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return login;
    }



    /** Starts reading the server's SMS gateway (its log). */
    public static void watchSms() {
        realOut = System.out;
        smsLog = new ByteArrayOutputStream();
        System.setOut(new PrintStream(smsLog, true, StandardCharsets.UTF_8));
    }

    /** The last code the server texted to the phone since watchSms(). */
    public static String smsCode(String mobile) {
        System.setOut(realOut);
        String log = smsLog.toString(StandardCharsets.UTF_8);
        realOut.print(log);
        Matcher m = Pattern.compile("to " + Pattern.quote(mobile) + " .*code (\\d{6})").matcher(log);
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }
}
