/*
 * Tests registering a mailbox, finding the mailboxes bound to a phone and resetting a forgotten
 * password. It also tests the refusals: a taken name, a wrong code, an unknown mailbox, a phone
 * that does not match, and a resend countdown that must survive leaving the screen. The server
 * starts with three users, two of whom share one phone, so the phone lookup has more than one
 * mailbox to list. Success paths walk screen by screen, checking each next screen by class, and
 * end by logging in with the new credentials. Error paths open a mid-flow screen directly, with
 * the extras it would normally receive.
 */
package com.tortatix.module.user.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.widget.EditTextLayout;
import com.tortatix.lib.base.widget.popemail.PopMailPanel;
import com.tortatix.module.mail.main.MainActivity;
import com.tortatix.module.user.Steps;
import com.tortatix.module.user.UserServer;
import com.tortatix.module.user.account.FindAccountInputPhoneActivity;
import com.tortatix.module.user.account.QueryAccountListAct;
import com.tortatix.module.user.login.LoginActivity;
import com.tortatix.module.user.password.ForgetPasswordActivity;
import com.tortatix.module.user.password.ForgetPasswordInputPhoneActivity;
import com.tortatix.module.user.password.ForgetPasswordModifyPasswordCompleteActivity;
import com.tortatix.module.user.password.ForgetPasswordSetNewPasswordActivity;
import com.tortatix.module.user.password.ForgetPasswordVerifyCodeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

/**
 * U5: register a mailbox; U6: find the mailboxes bound to a phone; U7: reset a forgotten
 * password. Then their error paths (name taken, wrong code, unknown mailbox).
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends Steps {

    /**
     * The first two users are bound to the same phone, which u6 relies on to list two mailboxes.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = UserServer.start();
        server.addUser("hana@88.com", "pass1234", "13800000021");
        server.addUser("hana.shop@88.com", "pass1234", "13800000021");
        server.addUser("ivan@88.com", "pass1234", "13800000022");
    }

    /**
     * Opens the launcher, sets the privacy-agreed flag before tapping the given button, and
     * expects the name-entry screen next.
     */
    private Activity fromSplash(String button) {
        Activity splash = app.open(null);
        WMKV.setBoolean("key_privacy_agree", true);
        app.click(splash, button);
        return Steps.next(app, RegisterInputNameActivity.class);
    }

    @Test
    public void u5_registerNamePasswordPhoneSmsComplete() throws IOException {
        Activity name = fromSplash("btn_register");
        assertEquals(RegisterInputNameActivity.class, name.getClass());
        ((PopMailPanel) app.view(name, "popMailPanel")).setEmail("june@88.com");
        app.click(name, "btn_next_btn");

        Activity password = Steps.screen(app, RegisterInputPasswordActivity.class);
        Steps.newPassword(app, password, "pass5678");

        Activity phone = Steps.screen(app, RegisterInputPhoneActivity.class);
        // phoneThenCode enters the phone, taps "next" and returns the code screen once it has been
        // checked against the given class.
        Activity code = Steps.phoneThenCode(app, phone, "13800000023", "next", RegisterInputVerifyCodeActivity.class);
        ((CheckBox) app.view(code, "ck_box")).setChecked(true);
        app.click(code, "next");

        Activity complete = Steps.screen(app, RegisterCompleteActivity.class);
        // The completion screen shows either the join button or "next", and visibleNext taps
        // whichever one is visible.
        app.click(complete, visibleNext(complete));

        // Success means three things: the main screen starts, the new account is online, and the
        // chosen password logs in.
        assertEquals(MainActivity.class.getName(), Steps.started(app));
        assertTrue(AccountStore.getAccountByEmail("june@88.com").isOnline());
        assertTrue(canLogIn("june@88.com", "pass5678"));
    }

    /**
     * Returns "join_email" when that view is visible and "next" otherwise.
     */
    private String visibleNext(Activity complete) {
        return app.view(complete, "join_email").getVisibility() == android.view.View.VISIBLE ? "join_email" : "next";
    }

    @Test
    public void u6_findTheMailboxesOfAPhone() throws IOException {
        Activity forget = app.open(new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class));
        app.click(forget, "tvForgetAccount");
        Activity input = Steps.screen(app, FindAccountInputPhoneActivity.class);
        Steps.type(app, input, "phoneNoEditLayout", "13800000021");
        app.click(input, "btnNext");

        Activity verify = Steps.screen(app, RegisterSmsVerifyActivity.class);
        // The code shown on the screen is sent from the bound phone, as the user would send it by
        // SMS.
        String userCode = Steps.filled(app, verify, "tvUserCode");
        Steps.textFromPhone("13800000021", userCode);
        ((CheckBox) app.view(verify, "ck_box")).setChecked(true);
        app.click(verify, "btnCompleteRegister");

        Activity list = Steps.screen(app, QueryAccountListAct.class);
        // Both mailboxes on the phone must be listed. Tapping the second one must open the login
        // screen with that mailbox filled in.
        assertNotNull(Steps.row(app, list, "recyclerView", "hana@88.com"));
        Steps.row(app, list, "recyclerView", "hana.shop@88.com").performClick();
        Activity login = Steps.screen(app, LoginActivity.class);
        assertEquals("hana.shop@88.com", ((PopMailPanel) app.view(login, "ppMailPanel")).getCurrentAccountName());
    }

    @Test
    public void u7_resetAForgottenPassword() throws IOException {
        Activity login = app.open(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        app.click(login, "btnForgetPassword");
        Activity forget = Steps.screen(app, ForgetPasswordActivity.class);
        ((PopMailPanel) app.view(forget, "popMailPanel")).setEmail("ivan@88.com");
        app.click(forget, "btn_next_btn");

        Activity phone = Steps.screen(app, ForgetPasswordInputPhoneActivity.class);
        Activity code = Steps.phoneThenCode(app, phone, "13800000022", "next", ForgetPasswordVerifyCodeActivity.class);
        app.click(code, "next");

        Activity password = Steps.screen(app, ForgetPasswordSetNewPasswordActivity.class);
        Steps.newPassword(app, password, "newpass99");

        Activity done = Steps.screen(app, ForgetPasswordModifyPasswordCompleteActivity.class);
        app.click(done, "next");
        Steps.screen(app, LoginActivity.class);
        assertTrue(canLogIn("ivan@88.com", "newpass99"));
        // After the reset, the old password must be refused as well as the new one accepted.
        assertFalse(canLogIn("ivan@88.com", "pass1234"));
    }

    @Test
    public void registerRefusesATakenNameAndAWrongCode() {
        Activity name = app.open(new Intent(RuntimeEnvironment.getApplication(), RegisterInputNameActivity.class));
        ((PopMailPanel) app.view(name, "popMailPanel")).setEmail("hana@88.com");
        app.click(name, "btn_next_btn");
        assertEquals("该邮箱已被注册", Steps.toast(app, "该邮箱已被注册"));
        // A taken name must show the toast and must not start any next screen.
        assertNull(Steps.nextScreen());

        Steps.watchSms();
        // The code screen is opened directly with the email, password and phone extras that the
        // earlier steps would pass to it.
        Activity code = app.open(new Intent(name, RegisterInputVerifyCodeActivity.class)
                .putExtra("email", "kim@88.com").putExtra("password", "pass5678").putExtra("phone", "13800000024"));
        String sent = Steps.sms(app, "13800000024");
        // Reads the code that was actually sent and types a different one: "000000", or "111111"
        // when "000000" was the code sent. This makes the typed code wrong whatever was sent.
        Steps.type(app, code, "verifyCodeEditText", sent.equals("000000") ? "111111" : "000000");
        ((CheckBox) app.view(code, "ck_box")).setChecked(true);
        app.click(code, "next");

        assertEquals("验证码错误", Steps.toast(app, "验证码错误"));
        assertNull(Steps.nextScreen());
        // A refused code must not create the account.
        assertFalse(canLogIn("kim@88.com", "pass5678"));
    }

    @Test
    public void resetCodeCountdownGoesOnAfterLeavingForTheSmsApp() {
        ActivityController<ForgetPasswordVerifyCodeActivity> code = Robolectric.buildActivity(ForgetPasswordVerifyCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordVerifyCodeActivity.class)
                        .putExtra("email", "ivan@88.com").putExtra("phone", "13800000022")).setup();
        app.settle();
        // Pausing, stopping, restarting, starting and resuming the screen mimics leaving for the
        // SMS app and coming back. After this the resend suffix must still be disabled and must
        // still show the countdown text.
        code.pause().stop().restart().start().resume();
        app.settle();

        TextView resend = ((EditTextLayout) app.view(code.get(), "verifyCodeEditText")).getSuffixTextView();
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().startsWith("重新获取"));
    }

    @Test
    public void passwordResetRefusesAnUnknownMailboxAndAnotherPhone() {
        Activity forget = app.open(new Intent(RuntimeEnvironment.getApplication(), ForgetPasswordActivity.class));
        ((PopMailPanel) app.view(forget, "popMailPanel")).setEmail("nobody@88.com");
        app.click(forget, "btn_next_btn");
        assertEquals("帐号不正确，请重新设置", Steps.toast(app, "帐号不正确，请重新设置"));

        Activity phone = app.open(new Intent(forget, ForgetPasswordInputPhoneActivity.class)
                .putExtra("email", "ivan@88.com").putExtra("phone", "138****0022"));
        Steps.type(app, phone, "phoneNoEditLayout", "13800000021");
        app.click(phone, "next");
        assertEquals("手机号与帐号不匹配", Steps.toast(app, "手机号与帐号不匹配"));
        assertNull(Steps.nextScreen());
    }
}
