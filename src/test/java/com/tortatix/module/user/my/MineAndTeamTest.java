/*
 * Tests the Mine tab, creating a team and inviting to it by link, picking recipients from the
 * contacts, and opening a team member's card from a mail header. A user server started once holds
 * six users. Each test seeds what it needs directly through backend sessions, then drives the
 * app's screens and checks both the UI and the server's state. Every test works with its own
 * users, so the profiles, teams and contacts seeded for one test do not appear in another test's
 * checks.
 */
package com.tortatix.module.user.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.mail.MailSteps;
import com.tortatix.module.mail.compose.ComposeMessageActivity;
import com.tortatix.module.user.Steps;
import com.tortatix.module.user.UserServer;
import com.tortatix.module.user.contact.ChooseContactsActivity;
import com.tortatix.module.user.contact.InviteActivity;
import com.tortatix.module.user.contact.team.TeamContactDetailActivity;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.module.user.settings.SettingsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

/**
 * U12: the Mine tab; U14: create a team and invite to it; U20: pick recipients from the
 * contacts; U21: a team member's card from a mail header.
 */
@RunWith(RobolectricTestRunner.class)
public class MineAndTeamTest extends Steps {
    /**
     * Holds the id that addUser returned for the last user. u21 needs it to approve that user's
     * request to join a team.
     */
    private static int xiaUid;

    @BeforeClass
    public static void startServer() throws Exception {
        server = UserServer.start();
        server.addUser("rosa@88.com", "pass1234", "13800000051");
        server.addUser("sven@88.com", "pass1234", "13800000052");
        server.addUser("tara@88.com", "pass1234", "13800000053");
        server.addUser("uma@88.com", "pass1234", "13800000054");
        server.addUser("wes@88.com", "pass1234", "13800000055");
        // addUser returns the new user's id, and only this one is kept.
        xiaUid = server.addUser("xia@88.com", "pass1234", "13800000056");
    }

    /**
     * Opens a backend session for a test user with the shared password, for direct API calls that
     * bypass the screens.
     */
    private static String sid(String email) throws IOException {
        return TestBackend.session(email, "pass1234");
    }

    @Test
    public void u12_mineTabShowsTheProfileAndOpensSettingsAndFeedback() throws Exception {
        // Sets a full name on the server before login, so that the Mine tab has a name that
        // differs from the mailbox's local part.
        TestBackend.api(sid("rosa@88.com"), "uc:user.setInfo", json("{\"fullName\":\"Rosa Diaz\"}"));
        // The launcher reads the mobile meta, which names each domain's service mailbox.
        app.open(null);
        // Called before each check of what the app starts, so that the check is not answered by an
        // earlier start.
        Steps.dropStarted();
        Activity home = TestBackend.loginAndOpenHome(app, "rosa@88.com", "pass1234");
        app.click(home, "ll_menu_mine");

        assertEquals("Rosa Diaz", Steps.filled(app, home, "tv_name"));
        assertEquals("rosa@88.com", Steps.filled(app, home, "tv_mail"));
        app.click(home, "ll_my_settings_layout");
        assertEquals(SettingsActivity.class.getName(), Steps.started(app));
        Steps.dropStarted();
        app.click(home, "ll_my_feedback_layout");
        // Feedback must open the compose screen with the feedback action. The next line follows
        // that intent into the real screen.
        Intent compose = Steps.nextIntent();
        assertEquals(ComposeMessageActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals("msg_feedback", compose.getStringExtra("msg_action"));
        ComposeMessageActivity feedback = (ComposeMessageActivity) app.follow();
        // The first recipient must be the domain's service mailbox, which is taken from the mobile
        // meta that the launcher loaded.
        assertEquals("helpdesk@alpha.example", feedback.selectMailPanel.svToView.getMailAddressList().get(0).getAddress());
        // The send button is tapped only after composeId is set, that is, once a draft exists.
        app.settleUntil(() -> feedback.composeId != null);
        app.click(feedback, "actionbar_second_button");
        MailSteps.until(app, feedback::isFinishing);
        // Finished screens are destroyed and queued services are run, so that the send is carried
        // out before the service inbox is polled.
        MailSteps.destroyFinished(app);
        MailSteps.runServices(app);
        assertTrue(Steps.until(app, () -> server.inbox("helpdesk@alpha.example").contains("88意见反馈")));
    }

    @Test
    public void u14_createATeamAndInviteByLink() throws IOException {
        Steps.logIn(app, "sven@88.com", "pass1234");
        // route opens the creation screen by its router path and checks the class of the screen
        // that results.
        Activity create = Steps.route(app, "/user/createTeamActivity", CreateTeamActivity.class);

        Steps.type(app, create, "et_team_name", "Sven Labs");
        // The trade type needs two picks, a category and then a sub-category. Scope and team type
        // each need one tap in a dialog.
        app.click(create, "et_team_trade_type");
        Steps.pickInDialogList(app, "互联网/信息技术");
        Steps.pickInDialogList(app, "软件开发");
        app.click(create, "et_team_scope");
        Steps.tapInDialog(app, "1-20人");
        app.click(create, "et_team_type");
        Steps.tapInDialog(app, "企业");
        app.click(create, "tv_create");

        Activity success = Steps.screen(app, CreateTeamSuccessActivity.class);
        assertTrue(text(app, success, "tv_success_label").contains("Sven Labs"));
        app.click(success, "tv_invite");
        Activity invite = Steps.screen(app, InviteActivity.class);
        assertEquals("Sven Labs", Steps.filled(app, invite, "tv_team_name"));
        // The share row is clicked only after the QR code image has been set on the invite screen.
        Steps.until(app, () -> ((android.widget.ImageView) app.view(invite, "iv_qr_code")).getDrawable() != null);
        Steps.row(app, invite, "rv_share_list", "复制链接邀请").performClick();

        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The clipboard holds a message followed by the link. Cutting at the first "http" keeps
        // only the link and drops the text before it.
        String link = text.substring(text.indexOf("http"));
        // Stripping the mail.api.base prefix leaves the relative path that call() expects. For
        // example, a 20-character base and a 45-character link leave the last 25 characters. The
        // GET with a third user's session acts as that user opening the link.
        Steps.call("GET", link.substring(System.getProperty("mail.api.base").length()), sid("tara@88.com"), null);
        // The team owner's first page of messages must then hold the join request that names the
        // team.
        JsonArray inbox = TestBackend.messages(sid("sven@88.com"), 1);
        assertTrue(inbox.toString().contains("申请加入团队 Sven Labs"));
    }

    @Test
    public void u20_pickRecipientsFromTheContacts() throws IOException {
        // Two contacts are created on the server before login, so the picker has one contact that
        // the search keeps and one that it hides.
        TestBackend.api(sid("uma@88.com"), "pab:createContacts", json(
                "{\"items\":[{\"FN\":\"Wendy\",\"EMAIL;PREF\":\"wendy@example.com\"},{\"FN\":\"Xander\",\"EMAIL;PREF\":\"xander@example.com\"}]}"));
        Steps.logIn(app, "uma@88.com", "pass1234");
        Activity choose = Steps.route(app, "/user/chooseContactActivity", ChooseContactsActivity.class);

        // Waits until the list shows a contact before filtering, so that the absence checked after
        // the search comes from the filter and not from a list that has not loaded yet.
        Steps.until(app, () -> Steps.rowOrNull(app, choose, "rv", "Xander") != null);
        Steps.type(app, choose, "et_search_view", "wen");
        assertTrue(Steps.rowOrNull(app, choose, "rv", "Xander") == null);
        Steps.row(app, choose, "rv", "Wendy").performClick();
        // Lets the selection count update before its label is read.
        app.settle();
        assertEquals("已选择：1人", text(app, choose, "tv_select_person"));
        app.click(choose, "tv_confirm");

        assertTrue(choose.isFinishing());
        // The result intent carries the chosen contacts as one string. It must hold the picked
        // address and not the other one, and the string itself is used as the assertion message.
        String picked = shadowOf(choose).getResultIntent().getStringExtra("contact_list");
        assertTrue(picked, picked.contains("wendy@example.com") && !picked.contains("xander"));
    }

    @Test
    public void u21_teamMemberCardFromAMailHeader() throws IOException {
        String wes = sid("wes@88.com");
        // Builds the team entirely through the API: the owner creates the team and gets an invite
        // link from "var", the member opens the link, the owner approves the member by user id,
        // and then the member mails the owner.
        Steps.call("POST", "api/x/team", wes, "{\"name\":\"Wes Works\",\"industryCode\":101,\"typeCode\":1,\"personnelScaleCode\":1}");
        String link = Steps.call("POST", "api/x/team/invite/url", wes, "{}").get("var").getAsString();
        Steps.call("GET", link.substring(System.getProperty("mail.api.base").length()), sid("xia@88.com"), null);
        Steps.call("POST", "api/x/user/approve", wes, "{\"userId\":" + xiaUid + ",\"status\":1}");
        TestBackend.send(sid("xia@88.com"), "wes@88.com", "Quarterly plan", "<p>Draft attached.</p>");

        Activity home = TestBackend.loginAndOpenHome(app, "wes@88.com", "pass1234");
        // Waits until the account's team contacts include the sender before the mail is opened.
        Steps.until(app, () -> AccountStore.getDefaultAccount().getUserContact().searchTeamContactExact("xia@88.com") != null);
        Steps.until(app, () -> Steps.rowOrNull(app, home, "recyclerView", "Quarterly plan") != null);
        Steps.row(app, home, "recyclerView", "Quarterly plan").performClick();
        Activity read = Steps.screen(app, com.tortatix.module.mail.read.ReadThreadActivity.class);
        // Waits for the sender's name to render in the header before the from field is tapped.
        Steps.until(app, () -> Steps.withText(read.getWindow().getDecorView(), "xia") != null);
        app.click(read, "from");

        Activity card = Steps.screen(app, TeamContactDetailActivity.class);
        assertEquals("xia@88.com", text(app, card, "tv_mail"));
        assertEquals("xia", text(app, card, "tv_name"));
        app.click(card, "tv_write_mail");
        // Writing mail from the card must start the compose screen with the member's address in
        // msg_email.
        Intent compose = Steps.nextIntent();
        assertEquals(ComposeMessageActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals("xia@88.com", compose.getStringExtra("msg_email"));
    }

    /**
     * Parses a JSON object literal with Gson. Malformed text, or text that is not an object, makes
     * it throw instead of returning.
     */
    private static JsonObject json(String text) {
        return com.google.gson.JsonParser.parseString(text).getAsJsonObject();
    }
}
