package com.tortatix.module.mail.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.config.EmailConfig;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.widget.EditTextLayout;
import com.tortatix.mail.AppDriver;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.mail.MailSteps;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;


/** Outside POP/IMAP mailboxes (M25) and the account manager (M26). */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends MailSteps {
    /** Each test starts with no account on the device (the account store outlives a test). */
    @Before
    public void noAccounts() {
        for (Account account : new ArrayList<>(AccountStore.getOnlineAccountList())) {
            AccountStore.quitAccount(account, true);
        }
    }

    private static void type(AppDriver driver, Activity activity, String layout, String text) {
        ((EditTextLayout) driver.view(activity, layout)).getEditTextView().setText(text);
        driver.settle();
    }

    /** M25: an outside mailbox picked from the provider list is kept by the server as a proxy account. */
    @Test
    public void m25_addOutsideMailbox() throws Exception {
        MainActivity home = login("ann25@alpha.example");
        MailSteps.until(driver, () -> EmailConfig.getInstance().getPopImapConfig() != null);
        Activity providers = open(home, "/mail/selectAccountListAct");
        RecyclerView list = (RecyclerView) driver.view(providers, "recyclerView");
        list.scrollToPosition(4);
        driver.settle();
        list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.ivLogo).performClick();
        driver.settle();
        Activity add = driver.follow();

        type(driver, add, "addressEditLayout", "ann.home@beta.example");
        type(driver, add, "passwordEditLayout", "popsecret");
        driver.click(add, "btnAdd");
        MailSteps.until(driver, add::isFinishing);

        JsonObject pop = TestBackend.api(TestBackend.appSid(), "user:getPOPAccounts", new JsonObject())
                .getAsJsonArray("var").get(0).getAsJsonObject();
        assertEquals("ann.home@beta.example", pop.get("username").getAsString());
        assertEquals("imap.beta.example", pop.get("server").getAsString());
        assertTrue(add.isFinishing());
        assertEquals(AddAccountSuccessAct.class, driver.follow().getClass());
    }

    /** M25: manual setup opens the server form on the typed address, and the server keeps the mailbox under it. */
    @Test
    public void m25_manualSetupKeepsTypedAddress() throws Exception {
        Activity add = open(login("ann28@alpha.example"), "/mail/addAccountAct");
        MailSteps.until(driver, () -> EmailConfig.getInstance().getPopImapConfig() != null);
        type(driver, add, "addressEditLayout", "ann.work@beta.example");
        type(driver, add, "passwordEditLayout", "popsecret");
        driver.click(add, "tvManualConfig");
        Activity manual = driver.follow();

        assertEquals("ann.work@beta.example", ((EditText) driver.view(manual, "etEmailAddress")).getText().toString());
        driver.click(manual, "btnNext");
        MailSteps.until(driver, () -> "设置成功".equals(AppDriver.toastText()));
        JsonObject pop = TestBackend.api(TestBackend.appSid(), "user:getPOPAccounts", new JsonObject())
                .getAsJsonArray("var").get(0).getAsJsonObject();
        assertEquals("ann.work@beta.example", pop.get("username").getAsString());
    }

    /** M25: after manual setup the new mailbox is synced on the server and the server form closes. */
    @Test
    public void m25_manualSetupSyncsNewMailboxAndCloses() throws Exception {
        Activity add = open(login("ann31@alpha.example"), "/mail/addAccountAct");
        MailSteps.until(driver, () -> EmailConfig.getInstance().getPopImapConfig() != null);
        type(driver, add, "addressEditLayout", "ann.sync@beta.example");
        type(driver, add, "passwordEditLayout", "popsecret");
        driver.click(add, "tvManualConfig");
        Activity manual = driver.follow();

        driver.click(manual, "btnNext");
        MailSteps.until(driver, manual::isFinishing);
        JsonObject pop = TestBackend.api(TestBackend.appSid(), "user:getPOPAccounts", new JsonObject())
                .getAsJsonArray("var").get(0).getAsJsonObject();
        assertFalse(pop.getAsJsonObject("stats").get("startTime").getAsString().isEmpty());
    }

    /** M25: manual setup on the IMAP tab keeps the mailbox as an IMAP account with the domain's IMAP server. */
    @Test
    public void m25_manualImapSetupKeepsImap() throws Exception {
        Activity add = open(login("ann30@alpha.example"), "/mail/addAccountAct");
        MailSteps.until(driver, () -> EmailConfig.getInstance().getPopImapConfig() != null);
        type(driver, add, "addressEditLayout", "ann.imap@beta.example");
        type(driver, add, "passwordEditLayout", "popsecret");
        driver.click(add, "tvManualConfig");
        Activity manual = driver.follow();
        driver.click(manual, "tvImap");

        driver.click(manual, "btnNext");
        MailSteps.until(driver, () -> "设置成功".equals(AppDriver.toastText()));
        JsonObject pop = TestBackend.api(TestBackend.appSid(), "user:getPOPAccounts", new JsonObject())
                .getAsJsonArray("var").get(0).getAsJsonObject();
        assertEquals("imap.beta.example", pop.get("server").getAsString());
        assertEquals("imap", pop.get("type").getAsString());
    }

    /** Error path: an empty address is refused on the screen and nothing reaches the server. */
    @Test
    public void addingMailboxWithoutAddressIsRefused() throws Exception {
        Activity add = open(login("ann27@alpha.example"), "/mail/addAccountAct");
        type(driver, add, "passwordEditLayout", "popsecret");
        driver.click(add, "btnAdd");

        View error = TestBackend.findText(driver.view(add, "addressEditLayout"), "邮箱地址不能为空");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertTrue(!add.isFinishing());
        assertEquals(0, TestBackend.api(TestBackend.appSid(), "user:getPOPAccounts", new JsonObject()).getAsJsonArray("var").size());
    }

    /** M26: the account manager switches the default account; its delete list logs an account out on the server and drops it. */
    @Test
    public void m26_switchDefaultAndLogOut() throws Exception {
        TestBackend.server.addUser("ann26@alpha.example", "secret1", "");
        TestBackend.server.addUser("ben26@alpha.example", "secret2", "");
        TestBackend.loginAndOpenHome(driver, "ann26@alpha.example", "secret1");
        MainActivity home = TestBackend.loginAndOpenHome(driver, "ben26@alpha.example", "secret2");
        assertEquals("ben26@alpha.example", AccountStore.getDefaultAccount().getUserInfo().getEmail());

        Activity manage = open(home, "/mail/AccountManageAct");
        MailSteps.row(driver, (RecyclerView) driver.view(manage, "recyclerView"), "ann26@alpha.example").performClick();
        driver.settle();
        assertEquals("帐号切换成功", AppDriver.toastText());
        assertEquals("ann26@alpha.example", AccountStore.getDefaultAccount().getUserInfo().getEmail());
        String annUid = AccountStore.getDefaultAccount().getUserInfo().uid;
        String annSid = TestBackend.appSid();

        driver.click(manage, "tvManage");
        Activity delete = driver.follow();
        TestBackend.row(driver, (RecyclerView) driver.view(delete, "recyclerView"), "ann26@alpha.example")
                .findViewById(R.id.ivDelete).performClick();
        driver.settle();
        MailSteps.clickInDialog(driver, "删除");
        MailSteps.until(driver, () -> "帐号成功删除".equals(AppDriver.toastText()));

        assertFalse(AccountStore.getAccountByUid(annUid).isOnline());
        assertEquals("ben26@alpha.example", AccountStore.getDefaultAccount().getUserInfo().getEmail());
        try {
            TestBackend.api(annSid, "mbox:getAllFolders", new JsonObject());
            fail("the logged-out session still works");
        } catch (IOException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("FA_INVALID_SESSION"));
        }
        assertNotNull(TestBackend.api(TestBackend.appSid(), "mbox:getAllFolders", new JsonObject()).getAsJsonArray("var"));
    }

    /** M26: saving the server settings with a new host and port keeps the loaded receive range (收取所有). */
    @Test
    public void m26_serverSettingsKeepReceiveRange() throws Exception {
        MainActivity home = login("ann29@alpha.example");
        JsonArray items = new JsonArray();
        items.add(o("username", "ann.old@beta.example", "password", "popsecret", "server", "pop.beta.example", "port", 110,
                "type", "pop3", "smtpHost", "smtp.beta.example", "smtpPort", 25, "limitDays", 0));
        rest(TestBackend.appSid(), "POST", "api/x/mailProxy/proxyAccount", o("items", items));
        Activity manage = open(home, "/mail/AccountManageAct");
        MailSteps.row(driver, (RecyclerView) driver.view(manage, "recyclerView"), "ann.old@beta.example").performClick();
        driver.settle();
        Activity detail = driver.follow();
        driver.click(detail, "llServerLayout");
        Activity settings = driver.follow();

        driver.type(settings, "etReceiveServer", "mail.beta.example");
        driver.type(settings, "etReceivePort", "995");
        driver.click(settings, "btnNext");
        MailSteps.until(driver, settings::isFinishing);
        JsonObject pop = TestBackend.api(TestBackend.appSid(), "user:getPOPAccounts", new JsonObject())
                .getAsJsonArray("var").get(0).getAsJsonObject();
        assertEquals("mail.beta.example", pop.get("server").getAsString());
        assertEquals(0, pop.get("limitDays").getAsInt());
    }

    /** M26: "delete current mailbox" ends the account's session on the server too. */
    @Test
    public void m26_deleteCurrentMailboxEndsItsSession() throws Exception {
        TestBackend.server.addUser("cat26@alpha.example", "secret3", "");
        MainActivity home = TestBackend.loginAndOpenHome(driver, "cat26@alpha.example", "secret3");
        String sid = TestBackend.appSid();
        Activity manage = open(home, "/mail/AccountManageAct");
        MailSteps.row(driver, (RecyclerView) driver.view(manage, "recyclerView"), "删除当前邮箱")
                .findViewById(R.id.rlLogoutContainer).performClick();
        driver.settle();
        MailSteps.clickInDialog(driver, "确定");

        MailSteps.until(driver, () -> {
            try {
                TestBackend.api(sid, "mbox:getAllFolders", new JsonObject());
                return false;
            } catch (IOException e) {
                return e.getMessage().contains("FA_INVALID_SESSION");
            }
        });
        assertEquals("帐号删除成功", AppDriver.toastText());
    }
}
