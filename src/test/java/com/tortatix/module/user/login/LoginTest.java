package com.tortatix.module.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.module.user.Steps;
import com.tortatix.module.user.UserServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * U1: log in with e-mail and password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Steps {

    @BeforeClass
    public static void startServer() throws Exception {
        server = UserServer.start();
        server.addUser("alice@88.com", "pass1234", "13800000001");
    }

    @Test
    public void rightPasswordStoresTheAccountAndOpensTheMailbox() {
        Activity login = UserServer.login(app, "alice@88.com", "pass1234");
        assertTrue(app.settleUntil(login::isFinishing));

        assertEquals("alice@88.com", WMKV.getString("kv_user_email"));
        assertTrue(AccountStore.getAccountByEmail("alice@88.com").isOnline());
    }
}
