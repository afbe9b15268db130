package com.tortatix.module.user;

import android.app.Activity;
import android.content.Intent;

import com.tortatix.lib.base.widget.EditTextLayout;
import com.tortatix.lib.base.widget.popemail.PopMailPanel;
import com.tortatix.mail.AppDriver;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.user.login.LoginActivity;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import stubserver.StubServer;

/**
 * The stand-in server for the user module's tests, and the steps they share. The app keeps one API
 * client built on the first base URL it saw, so every test class starts its server on the port the
 * first one got.
 */
public final class UserServer {
    private static final String PORT = "user.tests.port";

    private UserServer() {
    }

    public static StubServer start() throws IOException {
        StubServer server = StubServer.start(Integer.parseInt(System.getProperty(PORT, "0")));
        String url = server.url();
        System.setProperty(PORT, url.substring(url.lastIndexOf(':') + 1, url.length() - 1));
        System.setProperty("mail.api.base", url);
        TestBackend.server = server;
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

}
