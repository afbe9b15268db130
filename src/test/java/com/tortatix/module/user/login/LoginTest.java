/*
 * Drives the login screen in a Robolectric-run app against a user server that is started once for
 * the class and holds two registered users. The first test logs in through a helper and checks
 * that the screen finishes, that the logged-in e-mail is written to the key-value cache and that
 * the account is online. The second test picks another domain from the form's list, checks which
 * mail fields are shown, and then logs in with only the local part typed.
 */
package com.tortatix.module.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.widget.EditTextLayout;
import com.tortatix.module.user.Steps;
import com.tortatix.module.user.UserServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * U1: log in with e-mail and password.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Steps {

    /**
     * Runs once before any test in the class; the server field is inherited from Steps. Both users
     * share one password so every test can log in with it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = UserServer.start();
        server.addUser("alice@88.com", "pass1234", "13800000001");
        server.addUser("bella@111.com", "pass1234", "13800000002");
    }

    @Test
    public void rightPasswordStoresTheAccountAndOpensTheMailbox() {
        Activity login = UserServer.login(app, "alice@88.com", "pass1234");
        // The cache reads below are only meaningful once the login screen is finishing, so the
        // test asserts that first.
        assertTrue(app.settleUntil(login::isFinishing));

        assertEquals("alice@88.com", WMKV.getString("kv_user_email"));
        assertTrue(AccountStore.getAccountByEmail("alice@88.com").isOnline());
    }

    /** The domain picked from the form's list shows its one mail field, with the domain beside it; the login uses it. */
    @Test
    public void domainChosenFromTheListShowsItsOwnMailField() {
        Activity login = app.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        // Opening the domain list and tapping the second domain's item switches the form over to
        // that domain.
        app.click(login, "ll_88_arrow_container");
        app.click(login, "rl_111_com_item");

        // Only the chosen domain's name field and its label may be shown, while the first domain's
        // field and the prefix field stay hidden.
        assertTrue(app.view(login, "et_111_name").isShown());
        assertTrue(app.view(login, "tv_111_label").isShown());
        assertFalse(app.view(login, "et_88_name").isShown());
        assertFalse(app.view(login, "et_email_cn_prefix").isShown());
        // Only the local part is typed here. The stored e-mail checked below must join it with the
        // chosen domain, so a login that ignored the choice would store another address.
        app.type(login, "et_111_name", "bella");
        ((EditTextLayout) app.view(login, "passwordEditText")).getEditTextView().setText("pass1234");
        app.click(login, "btnNext");
        assertTrue(app.settleUntil(login::isFinishing));
        assertEquals("bella@111.com", WMKV.getString("kv_user_email"));
    }
}
