package com.tortatix.lib.base.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.tortatix.lib.base.app.CommonPresenter;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.config.PushConfig;
import com.tortatix.lib.base.model.common.PushMsg;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.push.PushAgent;
import com.tortatix.push.ResponseCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import stubserver.StubServer;

/**
 * The push jobs: P1 registers this device for mail push (WMPush opens the push SDK, then the home
 * screen's callback binds the device to the account); P2 a clicked notification opens the app with
 * the pushed message pending for the home screen. Push does not open for an app the push server does
 * not know.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        System.setProperty("mail.api.base", server.url());
        System.setProperty("mail.push.base", server.url());
    }

    @After
    public void stopServer() {
        PushConfig.clearPushMessage();
        System.clearProperty("mail.api.base");
        System.clearProperty("mail.push.base");
        server.stop();
    }

    @Test
    public void registersThisDeviceForMailPush() {
        Account account = AccountStore.createAccount("ann@88.example");
        account.getUserInfo().uid = "7";
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        CommonPresenter presenter = new CommonPresenter(new CompositeDisposable());

        // As MainActivity.startPushService does.
        WMPush.init(home, () -> {
            presenter.pushDevice(account, 2);
            presenter.pushDevice(account, 1);
        });
        await(() -> server.pushDevice(WMPush.getPushDeviceID()) != null);

        String deviceId = WMPush.getPushDeviceID();
        JsonObject bound = server.pushDevice(deviceId);
        assertNotNull(bound);
        assertEquals("7", bound.get("uid").getAsString());
        assertEquals("ann@88.example", bound.get("email").getAsString());
        assertEquals(MiPushClient.getRegId(home), server.pushSdk.device(deviceId).token);
    }

    @Test
    public void pushDoesNotOpenForAnAppThePushServerDoesNotKnow() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        int[] failed = {0};
        PushAgent agent = PushAgent.getInstance(home);
        agent.initAppInfo("not-registered", "some-key");
        agent.openPush(home, new PushAgent.OnPushOpenCallBack() {
            @Override
            public void openSuccess() {
            }

            @Override
            public void openFail(int errorCode) {
                failed[0] = errorCode;
            }
        });
        await(() -> failed[0] != 0);

        assertEquals(ResponseCode.PUSH_OPEN_FAIL_APPID_INVALID, failed[0]);
        assertNull(server.pushSdk.device(agent.getDeviceId()));
    }

    @Test
    public void aClickedNotificationOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        WMPush.init(Robolectric.buildActivity(Activity.class).setup().get(), () -> { });

        MiPushMessage message = new MiPushMessage();
        message.setMessageId("mi-1");
        message.setTitle("New mail");
        Map<String, String> extra = new HashMap<>();
        extra.put("msgId", "m-1");
        extra.put("data", "{\"type\":1,\"uid\":\"7\",\"msgId\":\"m-1\"}");
        message.setExtra(extra);
        // As the vendor's push service hands a click to the app.
        Intent click = new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_CLICKED)
                .putExtra(PushMessageReceiver.EXTRA_PAYLOAD, message);
        app.sendBroadcast(click);
        await(() -> !server.pushSdk.clicked.isEmpty());

        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                launched.getComponent());
        PushMsg pending = PushConfig.getPushMessage();
        assertEquals(PushMsg.MESSAGE_TYPE_NEW_MAIL, pending.type);
        assertEquals("m-1", pending.msgId);
        assertEquals(Collections.singletonList("m-1"), server.pushSdk.clicked);
    }

    /** Runs the main looper while the network answers, until done (at most 10 s). */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
