/*
 * Starts the stub backend once for the class with one user. It then drives the real
 * MailApplication through AppDriver in three ways: from the launcher to the splash screen; from
 * splash to login to home, first with a wrong password and then the right one; and through a
 * splash with a cached ad that is closed during its countdown. The login test reads its outcomes
 * from the toast, the account store and the activity that follow() opens. The ad test builds the
 * splash itself and idles the looper directly. There is no per-test setup, so tests share the
 * server and whatever the account store holds.
 */
package com.tortatix.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.AppGlobalStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.model.common.AdvertisementResult;
import com.tortatix.lib.base.widget.EditTextLayout;
import com.tortatix.lib.base.widget.popemail.PopMailPanel;
import com.tortatix.module.mail.main.MainActivity;
import com.tortatix.module.user.login.ADFragment;
import com.tortatix.module.user.login.LoginActivity;
import com.tortatix.module.user.login.SplashActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.startServer();
        // This is the account and password the login test types in.
        TestBackend.server.addUser("ann@88.com", "secret1", "13800000009");
    }

    @AfterClass
    public static void stopServer() {
        TestBackend.stopServer();
    }

    /** The launcher intent opens the splash screen, which offers login and registration. */
    @Test
    public void launcherOpensSplashWithLoginAndRegister() {
        // Robolectric created the app's own Application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MailApplication);
        AppDriver driver = new AppDriver();
        // A null intent makes open use the package's launcher intent.
        Activity splash = driver.open(null);
        assertTrue(splash instanceof SplashActivity);
        Button login = (Button) driver.view(splash, "btn_login");
        Button register = (Button) driver.view(splash, "btn_register");
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.VISIBLE, register.getVisibility());
        assertEquals("登录", login.getText().toString());
        assertEquals("注册", register.getText().toString());
    }

    /** Splash to login to home: a wrong password keeps the form, the right one opens the mailbox. */
    @Test
    public void splashLoginHome() {
        AppDriver driver = new AppDriver();
        Activity splash = driver.open(null);
        // The splash shows a dialog first, and the test presses its positive button before tapping
        // login.
        ShadowDialog.getLatestDialog().findViewById(com.tortatix.lib.base.R.id.positive).performClick();
        driver.click(splash, "btn_login");
        // follow() opens the activity that the login tap started.
        Activity login = driver.follow();
        assertTrue(login instanceof LoginActivity);

        ((PopMailPanel) driver.view(login, "ppMailPanel")).setEmail("ann@88.com");
        ((EditTextLayout) driver.view(login, "passwordEditText")).getEditTextView().setText("wrong99");
        driver.click(login, "btnNext");
        // The login request goes to the stub server, so the toast can come later than a quiet
        // looper; settleUntil waits for up to ten seconds.
        assertTrue(driver.settleUntil(() -> ShadowToast.getLatestToast() != null));
        // The app's toasts carry their own view, so the error text is searched for in a dump of
        // that view.
        assertTrue(AppDriver.dump(ShadowToast.getLatestToast().getView()).contains("帐号或密码不正确"));
        assertFalse(login.isFinishing());
        // The test passes whether the account is absent or present but offline.
        assertFalse(AccountStore.getAccountByEmail("ann@88.com") != null
                && AccountStore.getAccountByEmail("ann@88.com").isOnline());

        ((EditTextLayout) driver.view(login, "passwordEditText")).getEditTextView().setText("secret1");
        driver.click(login, "btnNext");
        // A successful login finishes the login activity.
        assertTrue(driver.settleUntil(login::isFinishing));
        assertTrue(AccountStore.getAccountByEmail("ann@88.com").isOnline());
        assertTrue(driver.follow() instanceof MainActivity);
    }

    /** The splash closed while its ad counts down: the countdown ends with it and moves nowhere. */
    @Test
    public void adCountdownEndsWithTheSplash() {
        // No account, privacy accepted and the guid flag set are the stored state in which this
        // test expects the ad fragment to show.
        AccountStore.clearAllAccount();
        WMKV.setBoolean("key_privacy_agree", true);
        AppGlobalStore.setGuid(true);
        AdvertisementResult.Advertisement ad = new AdvertisementResult.Advertisement();
        ad.bannerPic = "http://127.0.0.1:1/ad.png";
        ad.range = 1;
        // The ad's time window spans the present, from one minute ago to one hour ahead.
        ad.beginTime = System.currentTimeMillis() - 60_000;
        ad.endTime = System.currentTimeMillis() + 3_600_000;
        AdvertisementResult ads = new AdvertisementResult();
        ads.setVar(Collections.singletonList(ad));
        WMKV.setString("key_ad_data", new Gson().toJson(ads));

        // Built directly rather than through AppDriver, so nothing the splash starts is opened.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.get().getSupportFragmentManager()
                .findFragmentById(com.tortatix.module.user.R.id.fragment_container) instanceof ADFragment);

        // The activity is destroyed while its ad countdown is still running.
        splash.pause().stop().destroy();
        // Advancing the looper clock four seconds lets any countdown step still posted run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // peek reads the queue without consuming it, and null means the splash started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
