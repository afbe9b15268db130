/*
 * Drives the account-safety screens end to end against a stub server started once for the class,
 * tapping through each screen and then checking both the app's cached account and what the server
 * reports. The server and its seeded users last for the whole class, and the password change,
 * phone change and mailbox openings alter them, so each such flow runs as its own user. The two
 * tests that share otto leave his phone as it was. Several checks ask the server through a fresh
 * session, so they don't rest on the app's copy.
 */
package com.tortatix.module.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.config.GlobalConfig;
import com.tortatix.lib.base.widget.popemail.PopMailPanel;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.user.Steps;
import com.tortatix.module.user.UserServer;
import com.tortatix.module.user.login.LoginActivity;
import com.tortatix.module.user.modifyphone.ModifyPhoneActivity;
import com.tortatix.module.user.modifyphone.ModifyPhoneInputSmsActivity;
import com.tortatix.module.user.modifyphone.ModifyPhoneNewPhoneAct;
import com.tortatix.module.user.modifyphone.ModifyPhoneResetSmsActivity;
import com.tortatix.module.user.modifypwd.ModifyPasswordActivity;
import com.tortatix.module.user.modifypwd.ModifyPasswordSetNewPwdActivity;
import com.tortatix.module.user.my.MultiAccountActivity;
import com.tortatix.module.user.settings.AccountSafeActivity;
import com.tortatix.module.user.settings.SettingsActivity;
import com.tortatix.module.user.twoaccount.OpenAccountSuccessAct;
import com.tortatix.module.user.twoaccount.OpenLetterAccountAct;
import com.tortatix.module.user.twoaccount.OpenPhoneAccountSmsAct;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * U8: change the password and log in again with the new one; U9: change the bound phone; U10:
 * open the phone-number mailbox, or the custom-name one. Then the wrong-code paths of the phone change.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSafeTest extends Steps {

    @BeforeClass
    public static void startServer() throws Exception {
        // UserServer.start reuses the port an earlier test class recorded in a system property and
        // points the app's API base at the new server, so every class reaches its server at the
        // same address.
        server = UserServer.start();
        // Each email user gets password pass1234 and a bound phone; that phone is where later
        // codes go and what the masked tip shows.
        server.addUser("lena@88.com", "pass1234", "13800000031");
        server.addUser("mark@88.com", "pass1234", "13800000032");
        server.addUser("nora@88.com", "pass1234", "13800000033");
        server.addUser("otto@88.com", "pass1234", "13800000034");
        server.addUser("pia@88.com", "pass1234", "13800000037");
        server.addPhoneUser("13800000035", "88.com", "pass1234");
        server.addPhoneUser("13800000036", "88.com", "pass1234");
    }

    @Test
    public void u8_changePasswordThenLogInWithTheNewOne() {
        Activity settings = Steps.settings(app, "lena@88.com");
        app.click(settings, "ll_account_safe");
        Activity safe = Steps.screen(app, AccountSafeActivity.class);
        app.click(safe, "ll_modify_password");

        Activity verify = Steps.screen(app, ModifyPasswordActivity.class);
        // The verification code goes to lena's bound phone, 13800000031 as seeded above.
        Steps.enterCode(app, verify, "13800000031");

        Activity password = Steps.screen(app, ModifyPasswordSetNewPwdActivity.class);
        Steps.type(app, password, "passwordEditText", "lena9876");
        app.click(password, "next");

        // Saving the new password ends the session: the app lands on login with the account
        // offline, and the server refuses the old password.
        Activity login = Steps.screen(app, LoginActivity.class);
        assertFalse(AccountStore.getAccountByEmail("lena@88.com").isOnline());
        assertFalse(canLogIn("lena@88.com", "pass1234"));
        ((PopMailPanel) app.view(login, "ppMailPanel")).setEmail("lena@88.com");
        Steps.type(app, login, "passwordEditText", "lena9876");
        app.click(login, "btnNext");
        // The login answer needs settling, so this waits; the account coming online shows the
        // server took the new password.
        assertTrue(Steps.until(app, () -> AccountStore.getAccountByEmail("lena@88.com").isOnline()));
    }

    @Test
    public void u9_changeTheBoundPhone() throws IOException {
        Activity settings = Steps.settings(app, "mark@88.com");
        app.click(settings, "ll_modify_phone");
        Activity current = Steps.screen(app, ModifyPhoneActivity.class);
        app.click(current, "btnNext");

        Activity oldPhone = Steps.screen(app, ModifyPhoneInputSmsActivity.class);
        // The first code proves the old phone, 13800000032; the second goes to the new number
        // typed on the next screen.
        Steps.enterCode(app, oldPhone, "13800000032");

        Activity newPhone = Steps.screen(app, ModifyPhoneNewPhoneAct.class);
        Steps.type(app, newPhone, "phoneEditLayout", "13900000032");
        app.click(newPhone, "btnNext");

        Activity newCode = Steps.screen(app, ModifyPhoneResetSmsActivity.class);
        Steps.enterCode(app, newCode, "13900000032");

        assertEquals("修改手机号成功", Steps.toast(app, "修改手机号成功"));
        // After the success toast the flow returns to the settings screen.
        assertEquals(SettingsActivity.class.getName(), Steps.started(app));
        assertEquals("13900000032", AccountStore.getDefaultAccount().getUserInfo().mobile);
        // A new server session is used, so the change is checked on the server and not only in the
        // app's cached user info.
        JsonObject info = TestBackend.api(TestBackend.session("mark@88.com", "pass1234"), "uc:user.getInfo", new JsonObject());
        assertEquals("13900000032", info.getAsJsonObject("var").get("mobile").getAsString());
    }

    @Test
    public void u10_openThePhoneNumberMailbox() {
        Activity settings = Steps.settings(app, "nora@88.com");
        app.click(settings, "ll_account_safe");
        Activity safe = Steps.next(app, AccountSafeActivity.class);
        app.click(safe, "ll_two_account");
        Activity multi = Steps.screen(app, MultiAccountActivity.class);
        // nora has no phone-number mailbox yet, so the label shows the unbound text.
        assertEquals("未绑定手机号邮箱", Steps.filled(app, multi, "tv_phone_account"));

        // Watching starts before the label is tapped, and the code is read afterwards for nora's
        // bound phone 13800000033.
        Steps.watchSms();
        app.click(multi, "tv_phone_account_label");
        Activity sms = Steps.screen(app, OpenPhoneAccountSmsAct.class);
        Steps.type(app, sms, "verifyCodeEditText", Steps.sms(app, "13800000033"));
        app.click(sms, "btnNext");

        Activity success = Steps.screen(app, OpenAccountSuccessAct.class);
        assertEquals("开通帐号: 13800000033@88.com", text(app, success, "tvOpenResult"));
        app.click(success, "btnLogin");
        Activity login = Steps.screen(app, LoginActivity.class);
        assertEquals("13800000033@88.com", ((PopMailPanel) app.view(login, "ppMailPanel")).getCurrentAccountName());
        // The new mailbox accepts the same password as the account it was opened from.
        assertTrue(canLogIn("13800000033@88.com", "pass1234"));
    }

    @Test
    public void u10_loggingInToTheOpenedMailboxRemovesTheOldAccount() {
        Steps.logIn(app, "pia@88.com", "pass1234");
        // The success screen is opened directly with the email extra, skipping the opening flow,
        // so only the effect of the log-in tap on the stored accounts is tested.
        Activity success = app.open(new Intent(RuntimeEnvironment.getApplication(), OpenAccountSuccessAct.class)
                .putExtra("email", "13800000037@88.com"));
        app.click(success, "btnLogin");
        Steps.screen(app, LoginActivity.class);
        // The old account is gone from the store, not merely logged out.
        assertNull(AccountStore.getAccountByEmail("pia@88.com"));
    }

    @Test
    public void u10_openTheLetterMailbox() throws IOException {
        // A phone-number user opens the letter mailbox; its settings are reached through its phone
        // address.
        Activity settings = Steps.settings(app, "13800000035@88.com");
        app.click(settings, "ll_account_safe");
        app.click(Steps.next(app, AccountSafeActivity.class), "ll_two_account");
        Activity multi = Steps.next(app, MultiAccountActivity.class);
        assertEquals("未开通字母邮箱", Steps.filled(app, multi, "tv_account"));

        app.click(multi, "tv_account_label");
        Activity letter = Steps.screen(app, OpenLetterAccountAct.class);
        Steps.type(app, letter, "etLetter", "paula");
        app.click(letter, "btnNext");

        Activity success = Steps.screen(app, OpenAccountSuccessAct.class);
        assertEquals("开通帐号: paula@88.com", text(app, success, "tvOpenResult"));
        JsonObject info = TestBackend.api(TestBackend.session("13800000035@88.com", "pass1234"), "uc:user.getInfo", new JsonObject());
        assertEquals("paula@88.com", info.getAsJsonObject("var").get("email").getAsString());
        assertTrue(canLogIn("paula@88.com", "pass1234"));
    }

    @Test
    public void letterMailboxPageTellsOfTheDomainsSpecialNumbers() {
        // No meta fetched yet: the built-in one, whose 88.com offers special numbers.
        GlobalConfig.setMobileMeta(null);
        Activity settings = Steps.settings(app, "13800000036@88.com");
        app.click(settings, "ll_account_safe");
        app.click(Steps.next(app, AccountSafeActivity.class), "ll_two_account");
        Activity multi = Steps.next(app, MultiAccountActivity.class);
        // The text of tv_account is waited for but not asserted here; the label is tapped only
        // after it has loaded.
        Steps.filled(app, multi, "tv_account");
        app.click(multi, "tv_account_label");

        Activity letter = Steps.screen(app, OpenLetterAccountAct.class);
        assertEquals("该帐号已被注册，可选择www.alpha.example", text(app, letter, "account_tips"));
    }

    @Test
    public void phoneChangeCodePageDoesNotClaimACodeWasSentBeforeOneIs() {
        Activity settings = Steps.settings(app, "otto@88.com");
        app.click(settings, "ll_modify_phone");
        app.click(Steps.next(app, ModifyPhoneActivity.class), "btnNext");
        Activity oldPhone = Steps.next(app, ModifyPhoneInputSmsActivity.class);
        // The tip masks the middle four digits of otto's 13800000034 as 138****0034 and, before
        // any code is requested, tells only where the code will be sent.
        assertEquals("为保证邮箱帐号的安全，请先完成身份验证\n验证码将发送至：138****0034", text(app, oldPhone, "account_tips"));
    }

    @Test
    public void phoneChangeRefusesAWrongCodeForEitherPhone() {
        Activity settings = Steps.settings(app, "otto@88.com");
        app.click(settings, "ll_modify_phone");
        app.click(Steps.next(app, ModifyPhoneActivity.class), "btnNext");
        Activity oldPhone = Steps.next(app, ModifyPhoneInputSmsActivity.class);
        Steps.watchSms();
        // The code is read only after the field's suffix is tapped; the real code is kept for the
        // second half of the test.
        Steps.tapSuffix(app, oldPhone, "verifyCodeEditText");
        String code = Steps.sms(app, "13800000034");
        // Typing 111111 when the real code is 000000, and 000000 otherwise, guarantees a wrong
        // code.
        Steps.type(app, oldPhone, "verifyCodeEditText", code.equals("000000") ? "111111" : "000000");
        app.click(oldPhone, "btnNext");
        assertEquals("验证码错误", Steps.toast(app, "验证码错误"));
        // No next screen was started, so the refusal kept the flow on the old-phone step.
        assertNull(Steps.nextScreen());

        // The reset-code screen is opened directly with the real old-phone code and a new number,
        // as if the first two steps had passed.
        Activity newCode = app.open(new Intent(oldPhone, ModifyPhoneResetSmsActivity.class)
                .putExtra("phone", "13800000034").putExtra("smsCode", code).putExtra("new_phone", "13900000034"));
        Steps.watchSms();
        Steps.tapSuffix(app, newCode, "verifyCodeEditText");
        String sent = Steps.sms(app, "13900000034");
        Steps.type(app, newCode, "verifyCodeEditText", sent.equals("000000") ? "111111" : "000000");
        // Both refusals show the same text, so earlier toasts are dropped first; otherwise the
        // first refusal's toast could satisfy the check below.
        Steps.forgetToasts();
        app.click(newCode, "btnNext");
        assertEquals("验证码错误", Steps.toast(app, "验证码错误"));
        // The refused code leaves the cached phone at otto's original number.
        assertEquals("13800000034", AccountStore.getDefaultAccount().getUserInfo().mobile);
    }
}
