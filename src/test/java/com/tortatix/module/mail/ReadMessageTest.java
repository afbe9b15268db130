package com.tortatix.module.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.tortatix.mail.AppDriver;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.mail.main.MainActivity;
import com.tortatix.module.mail.read.ReadThreadActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The reader: a mail opened from the inbox, and what can be done in it (M6-M14).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ReadMessageTest {
    private final AppDriver driver = new AppDriver();

    @BeforeClass
    public static void start() throws Exception {
        TestBackend.startServer();
    }

    @AfterClass
    public static void stop() {
        TestBackend.stopServer();
    }

    /** Logs in as user, opens the inbox and taps the row of the mail with the subject. */
    private ReadThreadActivity openFromInbox(String user, String subject) {
        MainActivity home = TestBackend.loginAndOpenHome(driver, user, "secret1");
        RecyclerView list = (RecyclerView) driver.view(home, "recyclerView");
        TestBackend.row(driver, list, subject).performClick();
        driver.settle();
        Activity reader = driver.follow();
        driver.settle();
        return (ReadThreadActivity) reader;
    }

    private String text(Activity activity, String id) {
        return ((TextView) driver.view(activity, id)).getText().toString();
    }

    /** M6: a mail opened from the inbox shows its subject, sender and body, and is read on the server. */
    @Test
    public void m6_readMessage() throws Exception {
        TestBackend.server.addUser("ann6@alpha.example", "secret1", "");
        TestBackend.server.addUser("bob6@alpha.example", "secret2", "");
        TestBackend.send(TestBackend.session("bob6@alpha.example", "secret2"), "ann6@alpha.example",
                "Lunch on Friday", "<p>Shall we meet at noon?</p>");
        ReadThreadActivity reader = openFromInbox("ann6@alpha.example", "Lunch on Friday");
        assertEquals("Lunch on Friday", text(reader, "subject"));
        assertEquals("bob6@alpha.example", text(reader, "contact_from"));
        WebView web = (WebView) driver.view(reader, "webView");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Shall we meet at noon?</p>"));
        JsonObject flags = TestBackend.messages(TestBackend.appSid(), 1).get(0).getAsJsonObject().getAsJsonObject("flags");
        assertTrue(flags.get("read").getAsBoolean());
    }
}
