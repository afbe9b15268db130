/*
 * Tests profile editing, the e-mail settings hub, the mobile signature, the default sender and
 * reply options, skin changes, and the notification and calendar switches, together with how
 * expired sessions and locked skins are handled. One server user is logged in before each test.
 * The checks read the server's state through a fresh session via the private server() helper, and
 * also check the screens and the local account store.
 */
package com.tortatix.module.user.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.google.gson.JsonObject;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.event.ReLoginEvent;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.ui.page.FieldEditActivity;
import com.tortatix.lib.base.widget.SwitchButton;
import com.tortatix.mail.AppDriver;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.user.Steps;
import com.tortatix.module.user.UserServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * U11: edit the profile; U28: the e-mail settings hub; U29: the mobile signature; U30: the
 * default sender and the reply options; U31: change the skin; U32: the notification and calendar
 * switches. Then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MailSettingsTest extends Steps {

    @BeforeClass
    public static void startServer() throws Exception {
        server = UserServer.start();
        server.addUser("pat@88.com", "pass1234", "13800000041");
    }

    /**
     * Runs before each test, so every test starts with the user already logged in.
     */
    @Before
    public void logIn() {
        Steps.logIn(app, "pat@88.com", "pass1234");
    }

    /**
     * Opens settings, taps the e-mail entry, and returns the e-mail settings screen after checking
     * its class.
     */
    private Activity emailSettings() {
        Activity settings = Steps.openSettings(app);
        app.click(settings, "ll_email_setting");
        return Steps.screen(app, EmailSettingActivity.class);
    }

    /**
     * Opens a new session on every call, so these checks still reach the server after a test has
     * expired the app's session.
     */
    private static JsonObject server(String method, String path, String body) throws IOException {
        return Steps.call(method, path, TestBackend.session("pat@88.com", "pass1234"), body);
    }

    /**
     * Reads fullName from the server profile. An IOException gives an empty string, so a polling
     * condition built on it stays false instead of throwing.
     */
    private static String savedName() {
        try {
            return server("POST", "api/uc?func=uc:user.getInfo", "{}").getAsJsonObject("var").get("fullName").getAsString();
        } catch (IOException e) {
            return "";
        }
    }

    @Test
    public void u11_editNameAndGender() throws IOException {
        Activity profile = Steps.route(app, "/user/profileActivity", ProfileActivity.class);
        // The name field starts with the mailbox's local part, because no full name has been set
        // yet.
        assertEquals("pat", Steps.filled(app, profile, "et_profile_name"));

        app.click(profile, "ll_name_layout");
        Activity edit = Steps.screen(app, FieldEditActivity.class);
        Steps.type(app, edit, "et_input_value", "Pat Lee");
        app.click(edit, "right_btn");
        // returnResult passes the edit screen's result back to the profile screen that opened it.
        Steps.returnResult(app, profile, edit);
        app.click(profile, "ll_gender_layout");
        Steps.tapInDialog(app, "女");
        app.click(profile, "right_btn");

        // right_btn saves the profile, and the server is polled until the new name arrives before
        // the fields are compared.
        Steps.until(app, () -> savedName().equals("Pat Lee"));
        JsonObject info = server("POST", "api/uc?func=uc:user.getInfo", "{}").getAsJsonObject("var");
        assertEquals("Pat Lee", info.get("fullName").getAsString());
        // The gender option chosen in the dialog is stored as code 2.
        assertEquals(2, info.get("gender").getAsInt());
        assertEquals("女", text(app, profile, "tv_gender"));
    }

    @Test
    public void aProfileThatFailedToLoadIsNotSavedOverTheServersOne() throws IOException {
        String before = savedName();
        // A one-element array lets the anonymous subscriber set a flag that the polling lambda can
        // read.
        boolean[] failed = {false};
        Object sessionEnded = new Object() {
            @Subscribe
            public void ended(ReLoginEvent event) {
                failed[0] = true;
            }
        };
        RxBus.get().register(sessionEnded);
        // Expiring the server sessions makes the profile fetch fail. The wait ends when a
        // ReLoginEvent is posted, and the subscriber is then unregistered.
        server.expireSessions("pat@88.com");
        Activity profile = Steps.route(app, "/user/profileActivity", ProfileActivity.class);
        Steps.until(app, () -> failed[0]);
        RxBus.get().unregister(sessionEnded);
        // The fetch has failed; the next calls work again.
        AccountStore.getDefaultAccount().userSession.sid = TestBackend.session("pat@88.com", "pass1234");

        // Old toasts are cleared so that the wait below sees only the toast raised by the save.
        Steps.forgetToasts();
        app.click(profile, "right_btn");
        Steps.until(app, () -> AppDriver.toastText() != null);

        assertEquals(before, savedName());
    }

    @Test
    public void u28_emailSettingsShowTheSenderAndTheSignatureState() throws IOException {
        // Disables the mobile signature and sets the default sender on the server before the
        // screen opens, so both values shown come from the server.
        server("POST", "api/x/userConfig", "{\"enableMobileSign\":0}");
        server("POST", "api?func=user:setAttrs", "{\"attrs\":{\"default_sender_address\":\"pat@88.com\"}}");
        Activity email = emailSettings();
        assertEquals("pat@88.com", Steps.filled(app, email, "tv_sender_email"));
        assertEquals("未设置", Steps.filled(app, email, "tv_signature_setting"));

        app.click(email, "ll_signature");
        Steps.screen(app, SignatureSettingActivity.class);
    }

    @Test
    public void u29_setTheMobileSignature() throws IOException {
        Activity email = emailSettings();
        app.click(email, "ll_signature");
        Activity signature = Steps.next(app, SignatureSettingActivity.class);
        app.click(signature, "rl_mobile_signature");
        Activity edit = Steps.screen(app, EditMobileSignatureActivity.class);
        Steps.type(app, edit, "et_signature_name", "Sent by Pat");
        app.click(edit, "tvComplete");
        // Hands the edited signature back to the signature screen, which must then show the new
        // text.
        Steps.returnResult(app, signature, edit);
        assertEquals("Sent by Pat", text(app, signature, "tv_signature_content"));

        // Selects the mobile signature row and then leaves through the back icon. The server must
        // end up with the text stored and enableMobileSign set to 1, and the local user info must
        // carry the signature too.
        app.click(signature, "ll_mobile_signature_root");
        app.click(signature, "iv_left");

        assertTrue(Steps.until(app, signature::isFinishing));
        JsonObject config = server("GET", "api/x/userConfig", null).getAsJsonObject("var");
        assertEquals("Sent by Pat", config.get("mobileSign").getAsString());
        assertEquals(1, config.get("enableMobileSign").getAsInt());
        assertTrue(AccountStore.getDefaultAccount().getUserInfo().signature.contains("Sent by Pat"));
    }

    @Test
    public void u30_chooseTheDefaultSenderAndTheReplyOptions() throws IOException {
        // Adds a proxy account on the server so that it can be picked as the sender.
        server("POST", "api/x/mailProxy/proxyAccount",
                "{\"items\":[{\"username\":\"pat@outside.example\",\"server\":\"pop.outside.example\",\"password\":\"x\",\"name\":\"Pat\"}]}");
        Activity email = emailSettings();
        // Waits for the sender field to be filled before the sender list is opened.
        Steps.filled(app, email, "tv_sender_email");
        app.click(email, "ll_default_sender");
        Activity sender = Steps.screen(app, SelectSenderActivity.class);
        Steps.row(app, sender, "rv_select_sender", "pat@outside.example").performClick();
        Steps.until(app, () -> "pat@outside.example".equals(text(app, email, "tv_sender_email")));
        assertEquals("pat@outside.example", text(app, email, "tv_sender_email"));

        app.click(email, "ll_reply_forward");
        Activity reply = Steps.screen(app, ReplyActivity.class);
        app.click(reply, "rl_reply_cn");
        Steps.until(app, () -> app.view(reply, "iv_icon_cn").getVisibility() == View.VISIBLE);
        app.click(reply, "rl_reply_no_original");
        Steps.until(app, () -> app.view(reply, "iv_icon_no_original").getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, app.view(reply, "iv_icon_cn").getVisibility());
        assertEquals(View.VISIBLE, app.view(reply, "iv_icon_no_original").getVisibility());

        JsonObject attrs = server("POST", "api?func=user:getAttrs", "{}").getAsJsonObject("var");
        String popId = server("GET", "api/x/mailProxy/proxyAccount", null).getAsJsonArray("var").get(0).getAsJsonObject().get("id").getAsString();
        // The default sender is stored as "@" followed by the proxy account's id; for example, id
        // 7 gives "@7".
        assertEquals("@" + popId, attrs.get("default_sender_address").getAsString());
        // After the two reply choices, the attributes must read replyf "3" and addo "1".
        assertEquals("3", attrs.get("replyf").getAsString());
        assertEquals("1", attrs.get("addo").getAsString());
    }

    @Test
    public void u31_changeTheSkin() {
        Activity email = emailSettings();
        app.click(email, "ll_change_skin_layout");
        Activity skin = Steps.screen(app, ChangeSkinActivity.class);

        app.click(skin, "ll_blue_root");

        // The blue skin is index 3, both in the skin manager and in the account's skinID.
        assertEquals(3, ChangeSkinManager.getInstance().getCurrentSkinThemeIndex());
        assertEquals(3, AccountStore.getAccountByEmail("pat@88.com").skinID);
        assertEquals(View.VISIBLE, app.view(skin, "iv_select_blue").getVisibility());
        assertEquals(View.GONE, app.view(skin, "iv_select_white").getVisibility());
    }

    @Test
    public void u32_notificationAndCalendarSwitches() {
        Activity settings = Steps.openSettings(app);
        app.click(settings, "ll_notification_layout");
        Activity switches = Steps.screen(app, NotificationSwitchActivity.class);
        // Without calendar permission the calendar switch starts off. Turning it on offers a
        // dialog that leads to this package's application details settings.
        assertTrue(((SwitchButton) app.view(switches, "switchButton")).isOpened());
        assertFalse(((SwitchButton) app.view(switches, "iv_calendar_switch")).isOpened());

        app.click(switches, "iv_calendar_switch");
        Steps.tapInDialog(app, "前往开启");
        Intent next = Steps.nextIntent();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals(switches.getPackageName(), next.getData().getSchemeSpecificPart());

        // Once both calendar permissions have been granted, a freshly opened switch screen must
        // show the calendar switch on.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        Activity again = app.open(new Intent(settings, NotificationSwitchActivity.class));
        assertTrue(((SwitchButton) app.view(again, "iv_calendar_switch")).isOpened());
    }

    @Test
    public void theMemberSkinStaysLockedForAFreeMailbox() {
        Activity skin = app.open(new Intent(RuntimeEnvironment.getApplication(), ChangeSkinActivity.class));
        app.click(skin, "ll_purple_root");
        app.click(skin, "ll_black_root");

        // Tapping a member-only skin on a free mailbox must show the toast, keep the skin index at
        // 2 and leave the lock visible.
        assertEquals("该皮肤为收费靓号专属", Steps.toast(app, "该皮肤为收费靓号专属"));
        assertEquals(2, ChangeSkinManager.getInstance().getCurrentSkinThemeIndex());
        assertEquals(View.VISIBLE, app.view(skin, "iv_lock").getVisibility());
    }

    @Test
    public void anExpiredSessionKeepsTheSignatureEditorOpen() throws IOException {
        // With the session expired, saving must show the expiry toast, keep the editor open and
        // leave the server config without the typed text.
        server.expireSessions("pat@88.com");
        Activity edit = app.open(new Intent(RuntimeEnvironment.getApplication(), EditMobileSignatureActivity.class));
        Steps.type(app, edit, "et_signature_name", "Never saved");
        app.click(edit, "tvComplete");

        assertEquals("登录已过期", Steps.toast(app, "登录已过期"));
        assertFalse(edit.isFinishing());
        JsonObject config = server("GET", "api/x/userConfig", null).getAsJsonObject("var");
        assertFalse(config.toString().contains("Never saved"));
    }
}
