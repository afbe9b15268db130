package com.tortatix.module.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.mail.AppDriver;
import com.tortatix.module.user.UserServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * U1: log in with e-mail and password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = UserServer.start();
        server.addUser("alice@88.com", "pass1234", "13800000001");
        server.addUser("bob@88.com", "pass1234", "13800000002");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void rightPasswordStoresTheAccountAndOpensTheMailbox() {
        AppDriver app = new AppDriver();
        Activity login = UserServer.login(app, "alice@88.com", "pass1234");

        assertEquals("alice@88.com", WMKV.getString("kv_user_email"));
        assertTrue(AccountStore.getAccountByEmail("alice@88.com").isOnline());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServerMessageAndStaysOnTheForm() {
        AppDriver app = new AppDriver();
        Activity login = UserServer.login(app, "bob@88.com", "wrong999");

        assertEquals("帐号或密码不正确，请重新设置", UserServer.toastText());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(AccountStore.getAccountByEmail("bob@88.com") != null
                && AccountStore.getAccountByEmail("bob@88.com").isOnline());
    }
}
