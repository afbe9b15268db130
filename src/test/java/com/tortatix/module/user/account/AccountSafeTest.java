package com.tortatix.module.user.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.widget.popemail.PopMailPanel;
import com.tortatix.mail.AppDriver;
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

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import stubserver.StubServer;

/**
 * U8: change the password and log in again with the new one; U9: change the bound phone; U10:
 * open the phone-number mailbox, or the custom-name one. Then the wrong-code paths of the phone change.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSafeTest {
    private static StubServer server;
    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void startServer() throws Exception {
        server = UserServer.start();
        TestBackend.server = server;
        server.addUser("lena@88.com", "pass1234", "13800000031");
        server.addUser("mark@88.com", "pass1234", "13800000032");
        server.addUser("nora@88.com", "pass1234", "13800000033");
        server.addUser("otto@88.com", "pass1234", "13800000034");
        server.addPhoneUser("13800000035", "88.com", "pass1234");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void freshDevice() {
        Steps.freshDevice();
    }

    private Activity settings(String email) {
        Steps.logIn(app, email, "pass1234");
        return app.open(new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class));
    }

    private static boolean canLogIn(String email, String password) {
        try {
            return TestBackend.session(email, password) != null;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void u8_changePasswordThenLogInWithTheNewOne() {
        Activity settings = settings("lena@88.com");
        app.click(settings, "ll_account_safe");
        Activity safe = Steps.next(app, AccountSafeActivity.class);
        assertEquals(AccountSafeActivity.class, safe.getClass());
        app.click(safe, "ll_modify_password");

        Activity verify = Steps.next(app, ModifyPasswordActivity.class);
        assertEquals(ModifyPasswordActivity.class, verify.getClass());
        Steps.watchSms();
        Steps.tapSuffix(app, verify, "verifyCodeEditText");
        Steps.type(app, verify, "verifyCodeEditText", Steps.sms(app, "13800000031"));
        app.click(verify, "btnNext");

        Activity password = Steps.next(app, ModifyPasswordSetNewPwdActivity.class);
        assertEquals(ModifyPasswordSetNewPwdActivity.class, password.getClass());
        Steps.type(app, password, "passwordEditText", "lena9876");
        app.click(password, "next");

        Activity login = Steps.next(app, LoginActivity.class);
        assertEquals(LoginActivity.class, login.getClass());
        assertFalse(AccountStore.getAccountByEmail("lena@88.com").isOnline());
        assertFalse(canLogIn("lena@88.com", "pass1234"));
        ((PopMailPanel) app.view(login, "ppMailPanel")).setEmail("lena@88.com");
        Steps.type(app, login, "passwordEditText", "lena9876");
        app.click(login, "btnNext");
        assertTrue(Steps.until(app, () -> AccountStore.getAccountByEmail("lena@88.com").isOnline()));
    }

    @Test
    public void u9_changeTheBoundPhone() throws IOException {
        Activity settings = settings("mark@88.com");
        app.click(settings, "ll_modify_phone");
        Activity current = Steps.next(app, ModifyPhoneActivity.class);
        assertEquals(ModifyPhoneActivity.class, current.getClass());
        app.click(current, "btnNext");

        Activity oldPhone = Steps.next(app, ModifyPhoneInputSmsActivity.class);
        assertEquals(ModifyPhoneInputSmsActivity.class, oldPhone.getClass());
        Steps.watchSms();
        Steps.tapSuffix(app, oldPhone, "verifyCodeEditText");
        Steps.type(app, oldPhone, "verifyCodeEditText", Steps.sms(app, "13800000032"));
        app.click(oldPhone, "btnNext");

        Activity newPhone = Steps.next(app, ModifyPhoneNewPhoneAct.class);
        assertEquals(ModifyPhoneNewPhoneAct.class, newPhone.getClass());
        Steps.type(app, newPhone, "phoneEditLayout", "13900000032");
        app.click(newPhone, "btnNext");

        Activity newCode = Steps.next(app, ModifyPhoneResetSmsActivity.class);
        assertEquals(ModifyPhoneResetSmsActivity.class, newCode.getClass());
        Steps.watchSms();
        Steps.tapSuffix(app, newCode, "verifyCodeEditText");
        Steps.type(app, newCode, "verifyCodeEditText", Steps.sms(app, "13900000032"));
        app.click(newCode, "btnNext");

        assertEquals("修改手机号成功", Steps.toast(app, "修改手机号成功"));
        assertEquals(SettingsActivity.class.getName(), Steps.started(app));
        assertEquals("13900000032", AccountStore.getDefaultAccount().getUserInfo().mobile);
        JsonObject info = TestBackend.api(TestBackend.session("mark@88.com", "pass1234"), "uc:user.getInfo", new JsonObject());
        assertEquals("13900000032", info.getAsJsonObject("var").get("mobile").getAsString());
    }

    @Test
    public void u10_openThePhoneNumberMailbox() {
        Activity settings = settings("nora@88.com");
        app.click(settings, "ll_account_safe");
        Activity safe = Steps.next(app, AccountSafeActivity.class);
        app.click(safe, "ll_two_account");
        Activity multi = Steps.next(app, MultiAccountActivity.class);
        assertEquals(MultiAccountActivity.class, multi.getClass());
        assertEquals("未绑定手机号邮箱", Steps.filled(app, multi, "tv_phone_account"));

        Steps.watchSms();
        app.click(multi, "tv_phone_account_label");
        Activity sms = Steps.next(app, OpenPhoneAccountSmsAct.class);
        assertEquals(OpenPhoneAccountSmsAct.class, sms.getClass());
        Steps.type(app, sms, "verifyCodeEditText", Steps.sms(app, "13800000033"));
        app.click(sms, "btnNext");

        Activity success = Steps.next(app, OpenAccountSuccessAct.class);
        assertEquals(OpenAccountSuccessAct.class, success.getClass());
        assertEquals("开通帐号: 13800000033@88.com", ((TextView) app.view(success, "tvOpenResult")).getText().toString());
        app.click(success, "btnLogin");
        Activity login = Steps.next(app, LoginActivity.class);
        assertEquals(LoginActivity.class, login.getClass());
        assertEquals("13800000033@88.com", ((PopMailPanel) app.view(login, "ppMailPanel")).getCurrentAccountName());
        assertTrue(canLogIn("13800000033@88.com", "pass1234"));
    }

    @Test
    public void u10_openTheLetterMailbox() throws IOException {
        Activity settings = settings("13800000035@88.com");
        app.click(settings, "ll_account_safe");
        app.click(Steps.next(app, AccountSafeActivity.class), "ll_two_account");
        Activity multi = Steps.next(app, MultiAccountActivity.class);
        assertEquals("未开通字母邮箱", Steps.filled(app, multi, "tv_account"));

        app.click(multi, "tv_account_label");
        Activity letter = Steps.next(app, OpenLetterAccountAct.class);
        assertEquals(OpenLetterAccountAct.class, letter.getClass());
        Steps.type(app, letter, "etLetter", "paula");
        app.click(letter, "btnNext");

        Activity success = Steps.next(app, OpenAccountSuccessAct.class);
        assertEquals(OpenAccountSuccessAct.class, success.getClass());
        assertEquals("开通帐号: paula@88.com", ((TextView) app.view(success, "tvOpenResult")).getText().toString());
        JsonObject info = TestBackend.api(TestBackend.session("13800000035@88.com", "pass1234"), "uc:user.getInfo", new JsonObject());
        assertEquals("paula@88.com", info.getAsJsonObject("var").get("email").getAsString());
        assertTrue(canLogIn("paula@88.com", "pass1234"));
    }

    @Test
    public void phoneChangeRefusesAWrongCodeForEitherPhone() {
        Activity settings = settings("otto@88.com");
        app.click(settings, "ll_modify_phone");
        app.click(Steps.next(app, ModifyPhoneActivity.class), "btnNext");
        Activity oldPhone = Steps.next(app, ModifyPhoneInputSmsActivity.class);
        Steps.watchSms();
        Steps.tapSuffix(app, oldPhone, "verifyCodeEditText");
        String code = Steps.sms(app, "13800000034");
        Steps.type(app, oldPhone, "verifyCodeEditText", code.equals("000000") ? "111111" : "000000");
        app.click(oldPhone, "btnNext");
        assertEquals("验证码错误", Steps.toast(app, "验证码错误"));
        assertNull(Steps.nextScreen());

        Activity newCode = app.open(new Intent(oldPhone, ModifyPhoneResetSmsActivity.class)
                .putExtra("phone", "13800000034").putExtra("smsCode", code).putExtra("new_phone", "13900000034"));
        Steps.watchSms();
        Steps.tapSuffix(app, newCode, "verifyCodeEditText");
        String sent = Steps.sms(app, "13900000034");
        Steps.type(app, newCode, "verifyCodeEditText", sent.equals("000000") ? "111111" : "000000");
        Steps.forgetToasts();
        app.click(newCode, "btnNext");
        assertEquals("验证码错误", Steps.toast(app, "验证码错误"));
        assertEquals("13800000034", AccountStore.getDefaultAccount().getUserInfo().mobile);
    }
}
