/*
 * Robolectric tests of the mail reader, run against the test server that MailSteps starts once for
 * the whole class. Each test first seeds the server through TestBackend, MailSteps and ReadSteps
 * with accounts of its own, so that mailboxes left by earlier tests in the class stay apart. It
 * then logs into the app and opens the mail in ReadThreadActivity, acts on it there, and checks
 * both the screen and the server's answer. openFromInbox and openFromFolder drive the path from
 * login to the reader. The driver.settle calls after taps let posted work and replies run before
 * the next view lookup.
 */
package com.tortatix.module.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.mail.compose.ComposeMessageActivity;
import com.tortatix.module.mail.main.MainActivity;
import com.tortatix.module.mail.read.ReadThreadActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The reader: a mail opened from the inbox, and what can be done in it (M6-M14).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ReadMessageTest extends MailSteps {
    /** Logs in as user, opens the inbox and taps the row of the mail with the subject. */
    private ReadThreadActivity openFromInbox(String user, String subject) {
        // A null folder keeps the home page on the inbox it opens with.
        return openFromFolder(user, null, subject);
    }

    /** Logs in as user, picks the folder in the drawer (unless null) and taps the row of the mail with the subject. */
    private ReadThreadActivity openFromFolder(String user, String folder, String subject) {
        // Every reading account in these tests is added with "secret1", so the login password is
        // fixed here.
        MainActivity home = TestBackend.loginAndOpenHome(driver, user, "secret1");
        if (folder != null) {
            // The drawer must be open before its folder list holds rows that can be clicked.
            driver.click(home, "ivDrawerAction");
            TestBackend.row(driver, (RecyclerView) driver.view(home, "folderListView"), folder).performClick();
            driver.settle();
        }
        RecyclerView list = (RecyclerView) driver.view(home, "recyclerView");
        // The row is found by its subject text, so each test's subjects must be unique within the
        // shown folder.
        TestBackend.row(driver, list, subject).performClick();
        driver.settle();
        // follow returns the screen started by the tap; the settle after it lets the reader load
        // the mail before the caller inspects it.
        Activity reader = driver.follow();
        driver.settle();
        return (ReadThreadActivity) reader;
    }

    /**
     * Reads the text of the TextView whose resource id name is given, e.g. "subject" or
     * "recall_tips".
     */
    private String text(Activity activity, String id) {
        return ((TextView) driver.view(activity, id)).getText().toString();
    }

    /** M6: a mail opened from the inbox shows its subject, sender and body, and is read on the server. */
    @Test
    public void m6_readMessage() throws Exception {
        mailTo("ann6@alpha.example", "bob6@alpha.example", "Lunch on Friday", "<p>Shall we meet at noon?</p>");
        ReadThreadActivity reader = openFromInbox("ann6@alpha.example", "Lunch on Friday");
        assertEquals("Lunch on Friday", text(reader, "subject"));
        assertEquals("bob6@alpha.example", text(reader, "contact_from"));
        WebView web = (WebView) driver.view(reader, "webView");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>Shall we meet at noon?</p>"));
        // Folder 1 is the inbox listing, and it holds only this one mail, so entry 0 is the one
        // just opened.
        JsonObject flags = TestBackend.messages(TestBackend.appSid(), 1).get(0).getAsJsonObject().getAsJsonObject("flags");
        assertTrue(flags.get("read").getAsBoolean());
    }

    /** M6: a forwarded mail's image from another mail server loads without this account's session. */
    @Test
    public void m6_imageOfAnotherServerGetsNoSession() throws Exception {
        mailTo("ann6b@alpha.example", "bob6b@alpha.example", "Fwd: Photos",
                "<img src=\"https://mail.other.example/api?func=mbox:getMessageData&mid=7&part=2\">");
        ReadThreadActivity reader = openFromInbox("ann6b@alpha.example", "Fwd: Photos");
        WebView web = (WebView) driver.view(reader, "webView");
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The reader's page escapes & as &amp;. The closing quote right after part=2 shows that
        // nothing, such as a session parameter, was appended to the other server's URL.
        assertTrue(page.contains("https://mail.other.example/api?func=mbox:getMessageData&amp;mid=7&amp;part=2\""));
    }

    /** M6: a second reader opened (from a notification) while the first still loads leaves the first on its own mail. */
    @Test
    public void m6_secondReaderLeavesFirstOnItsMail() throws Exception {
        String bob = mailTo("ann6c@alpha.example", "bob6c@alpha.example", "First", "<p>One</p>");
        TestBackend.send(bob, "ann6c@alpha.example", "Second", "<p>Two</p>");
        MainActivity home = TestBackend.loginAndOpenHome(driver, "ann6c@alpha.example", "secret1");
        // The first entry of the inbox listing is taken as the id of the mail sent second.
        String second = TestBackend.messages(TestBackend.appSid(), 1).get(0).getAsJsonObject().get("id").getAsString();
        TestBackend.row(driver, (RecyclerView) driver.view(home, "recyclerView"), "First").performClick();
        // The reader is built by hand from the started intent rather than through follow, so the
        // test controls its lifecycle step by step.
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Paused after resume, as when another screen comes on top while this one may still be
        // loading.
        ActivityController<ReadThreadActivity> reader = Robolectric.buildActivity(ReadThreadActivity.class, first)
                .create().start().resume().pause();
        // A second reader for the other mail, started directly by id the way a notification would,
        // and set up in full.
        ActivityController<ReadThreadActivity> notified = Robolectric.buildActivity(ReadThreadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReadThreadActivity.class).putExtra("id", second)).setup();
        driver.settle();
        // The second reader is gone before the first resumes, so the first must still hold "One"
        // and not "Second".
        notified.pause().stop().destroy();
        reader.resume().visible();
        driver.settle();

        WebView web = (WebView) driver.view(reader.get(), "webView");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>One</p>"));
    }

    /** M3: "handle later" in the reader gives the mail a time; the server lists it among the deferred. */
    @Test
    public void m3_handleLater() throws Exception {
        mailTo("ann3@alpha.example", "bob3@alpha.example", "Invoice", "<p>Pay it later</p>");
        ReadThreadActivity reader = openFromInbox("ann3@alpha.example", "Invoice");
        driver.click(reader, "action_bar_wait_handle");
        ShadowDialog.getLatestDialog().findViewById(com.tortatix.lib.base.R.id.tv_finish).performClick();
        // Polled with settleUntil instead of read once after one settle. The IOException is
        // wrapped because the condition's type does not let it escape.
        assertTrue(driver.settleUntil(() -> {
            try {
                return TestBackend.messages(TestBackend.appSid(), 99).size() == 1;
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }));
    }

    /** M7: in the reader a mail is flagged, replied to (the editor opens on it) and deleted. */
    @Test
    public void m7_actOnMessage() throws Exception {
        mailTo("ann7@alpha.example", "bob7@alpha.example", "Budget", "<p>Numbers inside</p>");
        ReadThreadActivity reader = openFromInbox("ann7@alpha.example", "Budget");
        // Keeps the server id so that every later step can be checked against that same mail.
        String id = reader.messageInfo.id;

        driver.click(reader, "action_bar_more");
        ReadSteps.clickInDialog(driver, "ll_as_red_flag");
        // The flag is read back from the server, so the check covers the request and not only the
        // screen.
        assertTrue(ReadSteps.message(TestBackend.appSid(), id).getAsJsonObject("flags").get("flagged").getAsBoolean());

        driver.click(reader, "action_bar_replay_all");
        // The compose screen is not followed: the started intent alone shows the action and the
        // mail it replies to.
        Intent compose = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ComposeMessageActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals("msg_reply", compose.getStringExtra("msg_action"));
        assertEquals(id, ((MessageInfo) compose.getSerializableExtra("msg_info")).id);

        driver.click(reader, "action_bar_more");
        ReadSteps.clickInDialog(driver, "ll_delete");
        // Delete asks for confirmation; without the second click the mail stays in place.
        ReadSteps.clickInDialog(driver, "positive");
        // After the delete the mail sits in folder 4, the folder the home tests read deleted mail
        // from. The reader is expected to close after it.
        assertEquals(4, ReadSteps.message(TestBackend.appSid(), id).get("fid").getAsInt());
        assertTrue(reader.isFinishing());
    }

    /** M8: a sent mail is recalled from the reader; the banner and the status list tell each recipient's result. */
    @Test
    public void m8_recallStatus() throws Exception {
        TestBackend.server.addUser("ann8@alpha.example", "secret1", "");
        TestBackend.server.addUser("bob8@alpha.example", "secret2", "");
        TestBackend.send(TestBackend.session("ann8@alpha.example", "secret1"), "bob8@alpha.example",
                "Wrong figures", "<p>Please ignore</p>");
        // The mail was sent by ann, so it is found in her sent folder and not in the inbox.
        ReadThreadActivity reader = openFromFolder("ann8@alpha.example", "已发送", "Wrong figures");

        driver.click(reader, "action_bar_more");
        ReadSteps.clickInDialog(driver, "ll_recall");
        ReadSteps.clickInDialog(driver, "positive");
        assertEquals("撤回成功", text(reader, "recall_tips"));
        // The recall is checked on bob's side with a fresh session: his inbox must be empty.
        assertEquals(0, TestBackend.messages(TestBackend.session("bob8@alpha.example", "secret2"), 1).size());

        driver.click(reader, "show_more");
        Activity list = driver.follow();
        assertEquals("撤回成功", text(list, "recall_message"));
        // The status list has one row per recipient; bob is the only one here.
        View row = TestBackend.row(driver, (RecyclerView) driver.view(list, "recycler_view"), "bob8@alpha.example");
        assertEquals("成功撤回", ((TextView) row.findViewById(R.id.tv_complete_status)).getText().toString());
    }

    /** M9: the sender of a task mail sees who has not finished it, and the list of both groups. */
    @Test
    public void m9_taskRecipients() throws Exception {
        TestBackend.server.addUser("ann9@alpha.example", "secret1", "");
        // addUser returns the user id that team needs to approve each member.
        int bob = TestBackend.server.addUser("bob9@alpha.example", "secret2", "");
        int carol = TestBackend.server.addUser("carol9@alpha.example", "secret3", "");
        String annSid = TestBackend.session("ann9@alpha.example", "secret1");
        String bobSid = TestBackend.session("bob9@alpha.example", "secret2");
        String carolSid = TestBackend.session("carol9@alpha.example", "secret3");
        // team takes sid and uid pairs: bob and carol join ann's team, which lets ann send them a
        // task.
        MailSteps.team("Team9", annSid, bobSid, bob, carolSid, carol);
        String task = ReadSteps.taskMail(annSid, "Write the report", "bob9@alpha.example", "carol9@alpha.example");
        // Only carol finishes, so of the two recipients 1 is done and 1 is not, which gives the
        // "1人未完成" and "1人已完成" texts checked below.
        MailSteps.rest(carolSid, "PUT", "api/x/taskMail/status", MailSteps.o("taskId", task, "status", 1));

        ReadThreadActivity reader = openFromFolder("ann9@alpha.example", "已发送", "Write the report");
        View header = driver.view(reader, "header_layout");
        assertNotNull(TestBackend.findText(header, "1人未完成"));
        header.performClick();
        driver.settle();
        Activity list = driver.follow();
        assertNotNull(TestBackend.findText(driver.view(list, "magic_indicator"), "1人已完成"));
        assertNotNull(TestBackend.findText(driver.view(list, "magic_indicator"), "1人未完成"));
    }

    /** M10: a member finishes a task from the reader; the server records it and the panel goes. */
    @Test
    public void m10_finishTaskInReader() throws Exception {
        int ann = TestBackend.server.addUser("ann10@alpha.example", "secret1", "");
        TestBackend.server.addUser("bob10@alpha.example", "secret2", "");
        String bobSid = TestBackend.session("bob10@alpha.example", "secret2");
        // Here bob is the admin and ann the one member, so the task goes from bob to ann.
        MailSteps.team("Team10", bobSid, TestBackend.session("ann10@alpha.example", "secret1"), ann);
        String task = ReadSteps.taskMail(bobSid, "Book the room", "ann10@alpha.example");

        ReadThreadActivity reader = openFromInbox("ann10@alpha.example", "Book the room");
        // The task panel shows while the task is still open; after the finish it is expected to be
        // gone.
        assertEquals(View.VISIBLE, driver.view(reader, "task_control_panel").getVisibility());
        driver.click(reader, "finish_task_btn");

        assertEquals(View.GONE, driver.view(reader, "task_control_panel").getVisibility());
        // The status is read as the sender, bob; the value 1 is the same that carol's PUT sets in
        // the test above.
        JsonObject status = MailSteps.rest(bobSid, "GET", "api/x/taskMail/" + task, null).getAsJsonObject();
        assertEquals(1, status.get("status").getAsInt());
    }

    /** M11: an invitation mail shows the event; accepting it answers the organizer's event on the server. */
    @Test
    public void m11_calendarInviteInMail() throws Exception {
        TestBackend.server.addUser("ann11@alpha.example", "secret1", "");
        TestBackend.server.addUser("bob11@alpha.example", "secret2", "");
        String bobSid = TestBackend.session("bob11@alpha.example", "secret2");
        // The event starts one day ahead (24 × 3600 × 1000 = 86,400,000 ms) and ends an hour later
        // (3,600,000 ms more).
        long start = System.currentTimeMillis() + 24L * 3600 * 1000;
        JsonArray attendees = new JsonArray();
        attendees.add(MailSteps.o("email", "ann11@alpha.example"));
        JsonObject event = MailSteps.o("summary", "Planning", "dtstart", start, "dtend", start + 3600 * 1000L, "allDay", 0,
                "location", "Room 4", "calendarId", 0, "isSendEmail", true, "attendees", attendees);
        // The server answers with the new event's id, which is used later to read ann's answer
        // back.
        long id = MailSteps.rest(bobSid, "POST", "api/x/mailEvent", event).getAsLong();
        // Calendar read and write permissions are granted before the reader opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);

        // The invitation is expected under the event's summary with the "日程邀请: " prefix in front.
        ReadThreadActivity reader = openFromInbox("ann11@alpha.example", "日程邀请: Planning");
        assertEquals("Room 4", text(reader, "tv_calendar_position"));
        driver.click(reader, "ll_receive_root");

        assertEquals("已接受", text(reader, "tv_receive"));
        // ann is the event's only attendee, so she is entry 0.
        JsonObject ann = MailSteps.rest(bobSid, "GET", "api/x/mailEvent/" + id, null).getAsJsonObject()
                .getAsJsonArray("attendees").get(0).getAsJsonObject();
        assertEquals("ACCEPTED", ann.get("partStat").getAsString());
    }

    /** M12: an encrypted mail opens with its password; the body then shows. */
    @Test
    public void m12_encryptedMail() throws Exception {
        TestBackend.server.addUser("ann12@alpha.example", "secret1", "");
        TestBackend.server.addUser("bob12@alpha.example", "secret2", "");
        // The first object carries the send options, here the password, and the second stays
        // empty.
        ReadSteps.deliver(TestBackend.session("bob12@alpha.example", "secret2"), "ann12@alpha.example", "Salaries",
                "<p>The new salaries</p>", MailSteps.o("encryptPassword", "k3y", "savePassword", false), new JsonObject());
        ReadThreadActivity reader = openFromInbox("ann12@alpha.example", "Salaries");
        assertEquals(View.VISIBLE, driver.view(reader, "message_decript_view").getVisibility());

        // The typed text must match the encryptPassword given at delivery for the body to show.
        driver.type(reader, "input_password", "k3y");
        driver.click(reader, "confirm_btn");

        assertEquals(View.GONE, driver.view(reader, "message_decript_view").getVisibility());
        WebView web = (WebView) driver.view(reader, "webView");
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<p>The new salaries</p>"));
    }

    /** M13: the reader sends the read receipt the sender asked for; it arrives in the sender's inbox. */
    @Test
    public void m13_readReceipt() throws Exception {
        TestBackend.server.addUser("ann13@alpha.example", "secret1", "");
        TestBackend.server.addUser("bob13@alpha.example", "secret2", "");
        String bobSid = TestBackend.session("bob13@alpha.example", "secret2");
        // Here the second object carries the receipt request, and the send options stay empty.
        ReadSteps.deliver(bobSid, "ann13@alpha.example", "Contract", "<p>Please confirm</p>", new JsonObject(),
                MailSteps.o("requestReadReceipt", true));
        ReadThreadActivity reader = openFromInbox("ann13@alpha.example", "Contract");
        assertEquals(View.VISIBLE, driver.view(reader, "message_receipt_view").getVisibility());

        driver.click(reader, "yes_btn");

        assertEquals(View.GONE, driver.view(reader, "message_receipt_view").getVisibility());
        // bob has been sent nothing else, so the receipt is the only mail in his inbox and sits at
        // entry 0.
        assertEquals("已读: Contract", TestBackend.messages(bobSid, 1).get(0).getAsJsonObject().get("subject").getAsString());
    }

    /** M14: an attachment of a mail opens its download page, which saves the file. */
    @Test
    public void m14_attachmentDownload() throws Exception {
        TestBackend.server.addUser("ann14@alpha.example", "secret1", "");
        TestBackend.server.addUser("bob14@alpha.example", "secret2", "");
        // The two trailing arguments give the attachment's file name and its bytes.
        ReadSteps.deliver(TestBackend.session("bob14@alpha.example", "secret2"), "ann14@alpha.example", "Minutes",
                "<p>See the file</p>", new JsonObject(), new JsonObject(), "minutes.txt", "Item 1: budget".getBytes());
        ReadThreadActivity reader = openFromInbox("ann14@alpha.example", "Minutes");
        RecyclerView attachments = (RecyclerView) driver.view(reader, "attachments");
        TestBackend.row(driver, attachments, "minutes.txt").performClick();
        driver.settle();
        // Tapping the attachment starts the download screen, and the settle lets the download
        // finish.
        Activity download = driver.follow();
        driver.settle();

        assertEquals("用其他应用程序打开", text(download, "tv_download_text"));
        // The file is saved under its own name in the external cache directory. Its contents are
        // compared with the bytes that were delivered.
        File saved = new File(download.getExternalCacheDir(), "minutes.txt");
        assertEquals("Item 1: budget", new String(java.nio.file.Files.readAllBytes(saved.toPath())));
    }
}
