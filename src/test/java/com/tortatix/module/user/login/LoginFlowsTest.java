package com.tortatix.module.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.dialog.LoadingDialog;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.widget.EditTextLayout;
import com.tortatix.mail.AppDriver;
import com.tortatix.module.mail.main.MainActivity;
import com.tortatix.module.user.R;
import com.tortatix.module.user.Steps;
import com.tortatix.module.user.UserServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * U2: second-factor login (code sent down or texted up); U3: phone and SMS code (or texted up) login, choosing among the bound mailboxes;
 * U4: fast login from the recent accounts, and trimming that list. Then their error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowsTest extends Steps {

    @BeforeClass
    public static void startServer() throws Exception {
        server = UserServer.start();
        server.addUser("dora@88.com", "pass1234", "13800000011");
        server.requireSecondaryVerification("dora@88.com");
        server.addUser("emil@88.com", "pass1234", "13800000012");
        server.addUser("emil.work@88.com", "pass1234", "13800000012");
        server.addUser("fay@88.com", "pass1234", "13800000013");
        server.addUser("gus@88.com", "pass1234", "13800000014");
        server.addUser("hana@88.com", "pass1234", "13800000015");
        server.requireSecondaryVerification("hana@88.com");
        server.requireUpSms("13800000015");
        server.addUser("ivan@88.com", "pass1234", "13800000016");
        server.addUser("ivan.home@88.com", "pass1234", "13800000016");
        server.requireUpSms("13800000016");
        server.addUser("jack@88.com", "pass1234", "13800000017");
        server.requireUpSms("13800000017");
    }

    private Activity open(Class<? extends Activity> screen) {
        return app.open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    @Test
    public void u2_secondFactorLoginBySms() {
        UserServer.login(app, "dora@88.com", "pass1234");
        Activity check = Steps.screen(app, MoreSafeLoginAct.class);
        Activity verify = Steps.phoneThenCode(app, check, "13800000011", "btnNext", MoreSafeSmsVertifyAct.class);
        app.click(verify, "btnNext");

        assertEquals(MainActivity.class.getName(), Steps.started(app));
        assertTrue(AccountStore.getAccountByEmail("dora@88.com").isOnline());
        assertEquals("dora@88.com", WMKV.getString("kv_user_email"));
    }

    @Test
    public void u2_secondFactorLoginByTextingUp() throws Exception {
        UserServer.login(app, "hana@88.com", "pass1234");
        Activity check = Steps.next(app, MoreSafeLoginAct.class);
        Steps.type(app, check, "phoneNoEditLayout", "13800000015");
        app.click(check, "btnNext");
        Activity upload = Steps.screen(app, MoreSafeUploadSmsAct.class);

        Steps.textFromPhone("13800000015", Steps.filled(app, upload, "tvUserCode"));
        app.click(upload, "btnCompleteRegister");

        assertEquals(MainActivity.class.getName(), Steps.started(app));
        assertTrue(AccountStore.getAccountByEmail("hana@88.com").isOnline());
    }

    @Test
    public void u3_phoneThatTextsUpLogsInAndChoosesAMailbox() throws Exception {
        Activity phone = open(PhoneLoginAct.class);
        Steps.type(app, phone, "phoneEditLayout", "13800000016");
        Steps.tapSuffix(app, phone, "verifyCodeEditText");
        Activity verify = Steps.screen(app, LoginSmsVerifyAct.class);

        Steps.textFromPhone("13800000016", Steps.filled(app, verify, "tvUserCode"));
        app.click(verify, "btnCompleteRegister");
        Activity choose = Steps.screen(app, PhoneBindAccountAct.class);
        app.click(choose, "btnNext");

        assertEquals(MainActivity.class.getName(), Steps.started(app));
        assertEquals("ivan@88.com", AccountStore.getDefaultAccount().getUserInfo().email);
    }

    @Test
    public void u3_phoneOfOneMailboxThatTextsUpLogsIn() throws Exception {
        Activity phone = open(PhoneLoginAct.class);
        Steps.type(app, phone, "phoneEditLayout", "13800000017");
        Steps.tapSuffix(app, phone, "verifyCodeEditText");
        Activity verify = Steps.screen(app, LoginSmsVerifyAct.class);

        Steps.textFromPhone("13800000017", Steps.filled(app, verify, "tvUserCode"));
        app.click(verify, "btnCompleteRegister");

        assertEquals(MainActivity.class.getName(), Steps.started(app));
        assertTrue(AccountStore.getAccountByEmail("jack@88.com").isOnline());
    }

    @Test
    public void u3_phoneLoginChoosesAMailbox() {
        Activity login = open(LoginActivity.class);
        app.click(login, "tvPhoneLogin");
        Activity phone = Steps.screen(app, PhoneLoginAct.class);

        Steps.type(app, phone, "phoneEditLayout", "13800000012");
        Steps.enterCode(app, phone, "13800000012");
        Activity choose = Steps.screen(app, PhoneBindAccountAct.class);

        Steps.row(app, choose, "recyclerView", "emil@88.com").performClick();
        app.click(choose, "btnNext");

        assertEquals(MainActivity.class.getName(), Steps.started(app));
        assertTrue(AccountStore.getAccountByEmail("emil.work@88.com").isOnline());
        assertEquals("emil.work@88.com", AccountStore.getDefaultAccount().getUserInfo().email);
    }

    @Test
    public void u4_fastLoginFromRecentAccountsAndTrimTheList() {
        Steps.logIn(app, "fay@88.com", "pass1234");
        Steps.logIn(app, "gus@88.com", "pass1234");
        AccountStore.clearAllAccount();

        Steps.dropStarted();
        Activity splash = app.open(null);
        WMKV.setBoolean("key_privacy_agree", true);
        app.click(splash, "btn_login");
        Activity fast = Steps.screen(app, FastLoginAct.class);

        Steps.row(app, fast, "recyclerView", "fay@88.com").performClick();
        Activity login = Steps.screen(app, LoginActivity.class);
        assertEquals("fay@88.com", ((com.tortatix.lib.base.widget.popemail.PopMailPanel) app.view(login, "ppMailPanel")).getCurrentAccountName());

        login.finish();
        app.click(fast, "tvLoginManager");
        Activity manage = Steps.screen(app, RecentLoginManageAct.class);
        Steps.row(app, manage, "recyclerView", "gus@88.com").findViewById(R.id.tvClear).performClick();
        Steps.tapInDialog(app, "确定");

        assertNull(Steps.rowOrNull(app, manage, "recyclerView", "gus@88.com"));
        app.click(splash, "btn_login");
        Activity again = Steps.next(app, FastLoginAct.class);
        assertNull(Steps.rowOrNull(app, again, "recyclerView", "gus@88.com"));
        assertNotNull(Steps.rowOrNull(app, again, "recyclerView", "fay@88.com"));
    }

    @Test
    public void phoneLoginRefusesAnUnboundPhoneAndAWrongCode() {
        Activity phone = open(PhoneLoginAct.class);
        Steps.type(app, phone, "phoneEditLayout", "13900000099");
        Steps.tapSuffix(app, phone, "verifyCodeEditText");
        assertEquals("该手机号未绑定邮箱", Steps.toast(app, "该手机号未绑定邮箱"));

        Steps.type(app, phone, "phoneEditLayout", "13800000013");
        Steps.watchSms();
        Steps.tapSuffix(app, phone, "verifyCodeEditText");
        String code = Steps.sms(app, "13800000013");
        Steps.type(app, phone, "verifyCodeEditText", code.equals("000000") ? "111111" : "000000");
        app.click(phone, "btnNext");

        assertEquals("验证码错误", Steps.toast(app, "验证码错误"));
        assertNull(Steps.nextScreen());
        assertNull(AccountStore.getDefaultAccount());
    }

    @Test
    public void secondFactorRefusesAnotherUsersPhone() {
        UserServer.login(app, "dora@88.com", "pass1234");
        Activity check = Steps.next(app, MoreSafeLoginAct.class);
        Steps.type(app, check, "phoneNoEditLayout", "13800000013");
        app.click(check, "btnNext");
        Activity verify = Steps.next(app, MoreSafeSmsVertifyAct.class);

        assertEquals("手机号与帐号不匹配", Steps.toast(app, "手机号与帐号不匹配"));
        Steps.type(app, verify, "verifyCodeEditText", "123456");
        Steps.forgetToasts();
        app.click(verify, "btnNext");
        assertTrue(Steps.until(app, () -> AppDriver.toastText() != null));
        assertNull(Steps.nextScreen());
        assertFalse(AccountStore.getAccountByEmail("dora@88.com").isOnline());
    }

    @Test
    public void secondFactorLeavesNoSpinnerOverTheLoginForm() {
        UserServer.login(app, "dora@88.com", "pass1234");
        assertEquals(MoreSafeLoginAct.class.getName(), Steps.started(app));

        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof LoadingDialog && dialog.isShowing());
        }
    }

    @Test
    public void refusedSecondFactorCodeCanBeAskedForAgain() {
        UserServer.login(app, "dora@88.com", "pass1234");
        Activity check = Steps.next(app, MoreSafeLoginAct.class);
        Steps.type(app, check, "phoneNoEditLayout", "13800000013");
        app.click(check, "btnNext");
        Activity verify = Steps.next(app, MoreSafeSmsVertifyAct.class);
        assertEquals("手机号与帐号不匹配", Steps.toast(app, "手机号与帐号不匹配"));

        TextView resend = ((EditTextLayout) app.view(verify, "verifyCodeEditText")).getSuffixTextView();
        assertTrue(resend.isEnabled());
        assertEquals("重新获取", resend.getText().toString());
    }

    @Test
    public void phoneLoginIntoTwoMailboxesKeepsOneDefault() {
        Activity phone = open(PhoneLoginAct.class);
        Steps.type(app, phone, "phoneEditLayout", "13800000012");
        Steps.enterCode(app, phone, "13800000012");
        Activity choose = Steps.screen(app, PhoneBindAccountAct.class);
        app.click(choose, "btnNext");
        assertEquals(MainActivity.class.getName(), Steps.started(app));

        int defaults = 0;
        for (Account account : AccountStore.getCachedAccountList()) {
            defaults += account.isDefaultAccount() ? 1 : 0;
        }
        assertEquals(1, defaults);
        assertTrue(AccountStore.getAccountByEmail("emil.work@88.com").isOnline());
    }
}
