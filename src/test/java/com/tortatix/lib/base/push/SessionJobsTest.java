/*
 * Runs session flows against TestBackend in method-name order, with the push base property pointed
 * at its server for the whole class. One test raises the invalid-token dialog for accounts created
 * on the spot and checks that cancelling deletes each of them. Another ends the session on the
 * server, so the next request brings up the expired dialog; its relogin action must lead to
 * LoginActivity, remove the account and unbind the push device. The last test pauses and resumes
 * the home activity and waits for a newer heartbeat time.
 */
package com.tortatix.lib.base.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.mail.AppDriver;
import com.tortatix.mail.TestBackend;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The session jobs of the home page: B3 an ended session asks for a new login (and unbinds this
 * device from push), B7 the home page keeps the session alive when it comes back.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionJobsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.startServer();
        System.setProperty("mail.push.base", TestBackend.server.url());
        TestBackend.server.addUser("ann@88.com", "pass1234", "13800000001");
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("mail.push.base");
        TestBackend.stopServer();
    }

    @Test
    public void b3_anotherExpiredAccountGetsItsOwnDialog() {
        AppDriver app = new AppDriver();
        BaseActivity home = TestBackend.loginAndOpenHome(app, "ann@88.com", "pass1234");
        // two further accounts on the phone expire one after the other; each is cancelled
        for (String email : new String[]{"bob@88.com", "carl@88.com"}) {
            // Each account is created locally and never logged in on the server; its email doubles
            // as its uid.
            Account other = AccountStore.createAccount(email);
            other.getUserInfo().uid = email;
            // The dialog is raised directly on the home activity rather than through a server
            // answer.
            home.showInvalidTokenDialog(other);
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            // The dialog's message names the expired account's email.
            assertNotNull(TestBackend.findText(dialog, email + "帐号已过期\n请重新登录"));
            TestBackend.findText(dialog, "取消").performClick();
            // Cancelling removes that account from the store; the second pass checks that a later
            // expiry gets a dialog of its own.
            assertNull(AccountStore.getAccountByEmail(email));
        }
    }

    @Test
    public void b3_endedSessionAsksForANewLogin() throws Exception {
        AppDriver app = new AppDriver();
        Activity home = TestBackend.loginAndOpenHome(app, "ann@88.com", "pass1234");
        // The test first waits for the push binding, so the final check shows that the relogin
        // removed it.
        await(app, () -> TestBackend.server.pushDevice(WMPush.getPushDeviceID()) != null);
        // The session ends on the server (signed out elsewhere); the next request finds it gone.
        TestBackend.api(TestBackend.appSid(), "uc:user.logout", new JsonObject());
        // Opening the mine tab sends a request, which finds the session gone and raises the
        // expired dialog.
        app.click(home, "ll_menu_mine");

        Dialog expired = ShadowDialog.getLatestDialog();
        assertNotNull(TestBackend.findText(expired.getWindow().getDecorView(), "登录过期"));
        View relogin = TestBackend.findText(expired.getWindow().getDecorView(), "重新登录");
        relogin.performClick();
        app.settle();
        // After the relogin click settles, the next screen must be LoginActivity, and the account
        // is gone from the store.
        assertEquals("LoginActivity", app.follow().getClass().getSimpleName());
        assertNull(AccountStore.getAccountByEmail("ann@88.com"));
        // The push binding for this device is gone from the server too.
        assertNull(TestBackend.server.pushDevice(WMPush.getPushDeviceID()));
    }

    @Test
    public void b7_heartbeatWhenTheHomePageComesBack() {
        AppDriver app = new AppDriver();
        Activity home = TestBackend.loginAndOpenHome(app, "ann@88.com", "pass1234");
        // Opening home already sent one heartbeat, so its recorded time is positive and serves as
        // the baseline.
        long first = TestBackend.server.lastHeartbeat(TestBackend.appSid());
        assertTrue(first > 0);

        // Pausing and then resuming makes the home page come back, which must send a later
        // heartbeat.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        await(app, () -> TestBackend.server.lastHeartbeat(TestBackend.appSid()) > first);
        assertTrue(TestBackend.server.lastHeartbeat(TestBackend.appSid()) > first);
    }

    /** Runs the app while the network answers, until done (at most 10 s). */
    private static void await(AppDriver app, BooleanSupplier done) {
        // Unlike the helper in PushJobsTest, this one does not idle the main looper after the
        // wait.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            app.settle();
        }
    }
}
