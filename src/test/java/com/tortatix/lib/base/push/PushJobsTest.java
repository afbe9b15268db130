/*
 * Runs push flows against TestBackend, whose server also stands in for the push service. The
 * mail.push.base system property is set to that server's URL for the whole class and cleared
 * afterwards. Methods run in name order, so p1 registers a device in a fresh process before p2
 * relies on push being open. The third test builds its own PushAgent with an app id the server
 * does not know. The await helper settles the app until a condition holds or 10 s pass, then idles
 * the main looper so posted work finishes.
 */
package com.tortatix.lib.base.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.model.common.PushMsg;
import com.tortatix.mail.AppDriver;
import com.tortatix.mail.TestBackend;
import com.tortatix.push.PushAgent;
import com.tortatix.push.ResponseCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The push jobs of the home page: P1 the home page registers this device for mail push, P2 a
 * clicked notification opens the app where the home page routes the message. Push does not open
 * for an app the push server does not know. The push SDK keeps its state for the process, so P1
 * runs first, as at an app's first start.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PushJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts TestBackend's server, which the property below points push requests at for this
        // class.
        TestBackend.startServer();
        System.setProperty("mail.push.base", TestBackend.server.url());
        // Two users: p2 sends its mail from the second account to the first, which is logged in on
        // the device.
        TestBackend.server.addUser("ann@88.com", "pass1234", "13800000001");
        TestBackend.server.addUser("bob@88.com", "pass1234", "13800000002");
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("mail.push.base");
        TestBackend.stopServer();
    }

    @Test
    public void p1_homePageRegistersThisDevice() {
        AppDriver app = new AppDriver();
        Activity home = TestBackend.loginAndOpenHome(app, "ann@88.com", "pass1234");
        // Registration finishes only after network calls made once the home page opens, so the
        // test waits until the server knows this device id.
        await(app, () -> TestBackend.server.pushDevice(WMPush.getPushDeviceID()) != null);

        String deviceId = WMPush.getPushDeviceID();
        JsonObject bound = TestBackend.server.pushDevice(deviceId);
        // The server binds the device to the logged-in account's uid and email, and stores as its
        // token the regId that the client SDK holds.
        assertEquals(AccountStore.getDefaultAccount().getUserInfo().uid, bound.get("uid").getAsString());
        assertEquals("ann@88.com", bound.get("email").getAsString());
        assertEquals(MiPushClient.getRegId(home), TestBackend.server.pushSdk.device(deviceId).token);
    }

    @Test
    public void p2_clickedNotificationOpensTheMail() throws Exception {
        // The mail is sent from the second user's session, and the id read from var.id of the
        // answer is what the push payload must route to.
        String mid = TestBackend.send(TestBackend.session("bob@88.com", "pass1234"), "ann@88.com", "Boat is ready", "<p>Come</p>")
                .getAsJsonObject("var").get("id").getAsString();
        AppDriver app = new AppDriver();
        TestBackend.loginAndOpenHome(app, "ann@88.com", "pass1234");
        // Here the test waits only until a device id exists, not until the server has bound it.
        await(app, () -> !WMPush.getPushDeviceID().isEmpty());
        String uid = AccountStore.getDefaultAccount().getUserInfo().uid;

        MiPushMessage message = new MiPushMessage();
        message.setMessageId("mi-1");
        message.setTitle("Boat is ready");
        Map<String, String> extra = new HashMap<>();
        extra.put("msgId", "push-1");
        // The data extra is a JSON string nested inside the extras, carrying type, uid and msgId;
        // the uid is the logged-in account's uid, so the message matches the account on the
        // device.
        extra.put("data", "{\"type\":1,\"uid\":\"" + uid + "\",\"msgId\":\"" + mid + "\"}");
        message.setExtra(extra);
        // As the vendor's push service hands a click to the app.
        Application context = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to this app's own receivers; the message rides along as
        // the payload, marked as a click.
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_CLICKED)
                .putExtra(PushMessageReceiver.EXTRA_PAYLOAD, message));
        // Handling the click reports it to the push server, so waiting for that report means the
        // receiver has run.
        await(app, () -> !TestBackend.server.pushSdk.clicked.isEmpty());
        Intent opened = null;
        // Each started activity is opened in turn, since opening one may start the next; the last
        // one that carries push_msg is kept as the one that routes the message.
        for (Intent next; (next = shadowOf(context).getNextStartedActivity()) != null; ) {
            app.open(next);
            opened = next.hasExtra("push_msg") ? next : opened;
        }

        // Everything up to the last dot is removed, leaving the bare class name of the opened
        // activity.
        assertEquals("ReadThreadActivity", opened.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals(mid, ((PushMsg) opened.getSerializableExtra("push_msg")).msgId);
        assertTrue(TestBackend.server.pushSdk.clicked.contains("push-1"));
    }

    @Test
    public void pushDoesNotOpenForAnAppThePushServerDoesNotKnow() {
        // A bare Activity is enough context for PushAgent, with no app screens involved.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        int[] failed = {0};
        PushAgent agent = PushAgent.getInstance(home);
        // The app id is one the push server does not know, so opening push must fail.
        agent.initAppInfo("not-registered", "some-key");
        agent.openPush(home, new PushAgent.OnPushOpenCallBack() {
            @Override
            public void openSuccess() {
            }

            @Override
            public void openFail(int errorCode) {
                // Records the error code; await stops once it is nonzero, so a code of 0 would
                // only end the wait at the timeout.
                failed[0] = errorCode;
            }
        });
        await(new AppDriver(), () -> failed[0] != 0);

        assertEquals(ResponseCode.PUSH_OPEN_FAIL_APPID_INVALID, failed[0]);
        // A failed open leaves no device record on the server.
        assertNull(TestBackend.server.pushSdk.device(agent.getDeviceId()));
    }

    /** Runs the app while the network answers, until done (at most 10 s). */
    private static void await(AppDriver app, BooleanSupplier done) {
        // The deadline is wall-clock time, because the network answers on real threads.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            app.settle();
        }
        // Runs even after a timeout, so the assertions that follow see any posted work done.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
