/*
 * Drives the compose screen end to end under Robolectric against the test backend, checking both
 * what the screen shows and what the server then holds. Each test logs in a fresh account, opens
 * the compose activity by its route, fills the recipient, subject and body fields directly, and
 * then sends, leaves or resends. Sending follows a fixed order: tap send, wait for the screen to
 * finish, destroy finished screens, then run queued services, because the mail is only delivered
 * once those services run. Mailboxes are read with TestBackend.messages and a folder number. In
 * these tests 1 is the recipient's inbox, 2 holds the sender's drafts and 3 the sender's sent
 * copies.
 */
package com.tortatix.module.mail.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tortatix.lib.base.model.filecenter.AttachmentBean;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.widget.SelectMailView;
import com.tortatix.lib.base.service.SendMailService;
import com.tortatix.lib.localstore.MessageFailStore;
import com.tortatix.mail.AppDriver;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.mail.MailSteps;
import com.tortatix.module.mail.R;
import com.tortatix.module.user.contact.Fixtures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Writing mail: compose and send with an attachment (M15), encrypted send (M16), drafts (M17),
 * resending from the outbox (M18), and the refusals the compose screen makes.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest extends MailSteps {
    /** Logs in as a fresh account and opens the compose screen by its route from the home page. */
    private ComposeMessageActivity openCompose(String email) {
        // The login step returns the home screen, and the compose screen is started from there by
        // route, as the app navigates to it.
        ComposeMessageActivity compose = (ComposeMessageActivity) open(login(email), "/mail/composeMessageActivity");
        // The tests treat a non-null composeId as the point where the screen is ready to be filled
        // and sent, so every test waits for it before touching the fields.
        driver.settleUntil(() -> compose.composeId != null);
        return compose;
    }

    /** Taps send and, once the screen has handed the mail on and closed, runs the send service. */
    private void send(ComposeMessageActivity compose) throws Exception {
        // The tap goes through the action bar's second button by its view id, not through
        // sendMailButton, so the screen's own send handling runs.
        driver.click(compose, "actionbar_second_button");
        // Services are run only after the finishing screen has been destroyed, so anything it
        // queues on its way out is already in the queue when runServices drains it.
        MailSteps.until(driver, compose::isFinishing);
        MailSteps.destroyFinished(driver);
        MailSteps.runServices(driver);
    }

    /**
     * Fields are set as if typed; the To text is left as raw input, and only a trailing comma
     * turns it into a recipient tag, as the delete test shows.
     */
    private static void write(ComposeMessageActivity compose, String to, String subject, String html) {
        compose.selectMailPanel.svToView.getEditText().setText(to);
        compose.selectMailPanel.mSubjectView.setText(subject);
        compose.mContentView.setHtml(html);
    }

    /**
     * A down and an up event make one full key press, the same pair a hardware Delete key delivers
     * to the field.
     */
    private static void pressDelete(SelectMailView field) {
        field.getEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        field.getEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Fails on an empty list and on duplicates alike, so a passing call proves exactly one item,
     * for example a single received mail.
     */
    private static JsonObject only(JsonArray list) {
        assertEquals(1, list.size());
        return list.get(0).getAsJsonObject();
    }

    /** M15: a mail with a picked local file arrives with the file in the other account's inbox. */
    @Test
    public void m15_composeAndSendWithAttachment() throws Exception {
        // The recipient account must exist before sending, otherwise the server refuses the mail;
        // the outbox test relies on exactly that refusal.
        TestBackend.server.addUser("ben15@alpha.example", "secret2", "");
        ComposeMessageActivity compose = openCompose("ann15@alpha.example");
        write(compose, "ben15@alpha.example", "Minutes", "<p>See the minutes attached</p>");

        // Camera and storage permissions are granted up front so tapping the attach button goes
        // straight to its choice dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        compose.selectMailPanel.ibAddAttachButton.performClick();
        driver.settle();
        MailSteps.clickInDialog(driver, "本地文件");
        // The screen may start other activities for a result first; the loop skips to the
        // content-picker request so the result is delivered for the right request.
        Intent pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        while (!Intent.ACTION_GET_CONTENT.equals(pick.getAction())) {
            pick = shadowOf(compose).getNextStartedActivityForResult().intent;
        }
        // createTempFile adds a random part to the name, which is why the received attachment is
        // compared with file.getName() and not a fixed string.
        File file = File.createTempFile("minutes", ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("Item 1: budget".getBytes(StandardCharsets.UTF_8));
        }
        shadowOf(compose).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        driver.settle();
        // The attachment summary text begins with the count, so one picked file gives the
        // one-attachment prefix.
        assertTrue(compose.mAttachmentInfo.getText().toString().startsWith("1个附件"));

        assertTrue(compose.sendMailButton.isEnabled());
        send(compose);
        String ben = TestBackend.session("ben15@alpha.example", "secret2");
        MailSteps.until(driver, () -> TestBackend.messages(ben, 1).size() > 0);

        JsonObject mail = only(TestBackend.messages(ben, 1));
        assertEquals("Minutes", mail.get("subject").getAsString());
        assertTrue(compose.isFinishing());
        JsonObject body = new JsonObject();
        body.addProperty("id", mail.get("id").getAsString());
        JsonObject read = TestBackend.api(ben, "mbox:readMessage", body).getAsJsonObject("var");
        assertTrue(read.getAsJsonObject("html").get("content").getAsString().contains("See the minutes attached"));
        assertEquals(file.getName(), only(read.getAsJsonArray("attachments")).get("filename").getAsString());
        // appSid is the logged-in app's session; its folder 3 gains exactly one copy of the sent
        // mail.
        assertEquals(1, TestBackend.messages(TestBackend.appSid(), 3).size());
    }

    /** Error path: with no recipient the send button stays off, and a bad address is refused with a toast. */
    @Test
    public void sendingWithoutRecipientIsRefused() throws Exception {
        ComposeMessageActivity compose = openCompose("ann20@alpha.example");
        write(compose, "", "No one", "<p>Nobody gets this</p>");
        // An empty To field keeps the send button disabled.
        assertFalse(compose.sendMailButton.isEnabled());

        // performClick runs the listener even on a disabled view, so the screen's own address
        // check is what produces the toast.
        compose.sendMailButton.performClick();
        driver.settle();
        assertEquals("收件人邮箱格式错误", AppDriver.toastText());

        // Any non-empty To text enables the button, but an address without a domain such as
        // "nobody" still fails the check with the same toast.
        write(compose, "nobody", "No one", "<p>Nobody gets this</p>");
        assertTrue(compose.sendMailButton.isEnabled());
        driver.click(compose, "actionbar_second_button");
        assertEquals("收件人邮箱格式错误", AppDriver.toastText());
        assertFalse(compose.isFinishing());
        Intent started;
        // Drains every started service; none may be the send service, and the sent folder stays
        // empty.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertNotEquals(SendMailService.class.getName(), started.getComponent().getClassName());
        }
        assertEquals(0, TestBackend.messages(TestBackend.appSid(), 3).size());
    }

    /** M16: the password set on the encrypt screen seals the mail; the recipient opens it with it. */
    @Test
    public void m16_encryptOutgoingMailWithPassword() throws Exception {
        TestBackend.server.addUser("ben16@alpha.example", "secret2", "");
        ComposeMessageActivity compose = openCompose("ann16@alpha.example");
        write(compose, "ben16@alpha.example", "Salary", "<p>The new numbers</p>");

        driver.click(compose, "action_encrypt");
        Activity encrypt = driver.follow();
        assertEquals(MessageEncryptActivity.class, encrypt.getClass());
        // This input is refused in place: the error view becomes visible with text, and the
        // encrypt screen stays open.
        driver.type(encrypt, "et_input_value", "12 456");
        driver.click(encrypt, "right_btn");
        assertEquals(View.VISIBLE, driver.view(encrypt, "input_error").getVisibility());
        assertFalse(((TextView) driver.view(encrypt, "input_error")).getText().toString().isEmpty());
        assertFalse(encrypt.isFinishing());
        driver.type(encrypt, "et_input_value", "246810");
        driver.click(encrypt, "right_btn");
        assertTrue(encrypt.isFinishing());
        // Robolectric does not hand a finished screen's result back by itself, so the password
        // result is delivered to compose explicitly before isEncrypt is checked.
        MailSteps.returnResult(driver, compose, encrypt);
        assertTrue(compose.isEncrypt);

        send(compose);
        String ben = TestBackend.session("ben16@alpha.example", "secret2");
        MailSteps.until(driver, () -> TestBackend.messages(ben, 1).size() > 0);

        JsonObject body = new JsonObject();
        body.addProperty("id", only(TestBackend.messages(ben, 1)).get("id").getAsString());
        JsonObject sealed = TestBackend.api(ben, "mbox:readMessage", body).getAsJsonObject("var");
        // The recipient first sees one sealed attachment with the encrypted content type instead
        // of the plain body.
        assertEquals("application/x-cm-encrypted", only(sealed.getAsJsonArray("attachments")).get("contentType").getAsString());
        // The same request body, now carrying the id and the password, is reused for the decrypt
        // call.
        body.addProperty("password", "246810");
        JsonObject open = TestBackend.api(ben, "mbox:decryptMessage", body).getAsJsonObject("var");
        assertTrue(open.getAsJsonObject("html").get("content").getAsString().contains("The new numbers"));
    }

    /** M17: leaving a written mail saves it as a draft; the draft reopens with its fields, and leaving it again replaces it. */
    @Test
    public void m17_saveAndReopenDraft() throws Exception {
        ComposeMessageActivity compose = openCompose("ann17@alpha.example");
        write(compose, "carl17@alpha.example", "Plan for Monday", "<p>First draft of the plan</p>");

        // Leaving a filled screen with back saves it as a draft, which reaches folder 2 only after
        // the queued services run.
        compose.onBackPressed();
        MailSteps.until(driver, compose::isFinishing);
        MailSteps.runServices(driver);
        MailSteps.until(driver, () -> TestBackend.messages(TestBackend.appSid(), 2).size() > 0);
        JsonObject draft = only(TestBackend.messages(TestBackend.appSid(), 2));
        assertEquals("Plan for Monday", draft.get("subject").getAsString());

        // The draft's JSON is mapped onto MessageInfo and passed in with the draft action, as the
        // app does when a draft is opened.
        MessageInfo info = new Gson().fromJson(draft, MessageInfo.class);
        ARouter.getInstance().build("/mail/composeMessageActivity")
                .withSerializable("msg_info", info)
                .withString("msg_action", "msg_draft")
                .navigation(compose);
        ComposeMessageActivity reopened = (ComposeMessageActivity) driver.follow();
        // Recipients and body are filled in after the screen opens, so the checks wait for both to
        // be present.
        MailSteps.until(driver, () -> !reopened.selectMailPanel.svToView.getMailAddressList().isEmpty()
                && reopened.mContentView.getHtml() != null);

        assertEquals("Plan for Monday", reopened.selectMailPanel.mSubjectView.getText().toString());
        assertEquals("carl17@alpha.example", reopened.selectMailPanel.svToView.getMailAddressList().get(0).getAddress());
        assertTrue(reopened.mContentView.getHtml().contains("First draft of the plan"));
        // The reopened screen keeps the draft's server id; saving again then replaces that draft
        // instead of adding a second one.
        assertEquals(draft.get("id").getAsString(), reopened.draftId);

        reopened.selectMailPanel.mSubjectView.setText("Plan for Tuesday");
        reopened.onBackPressed();
        MailSteps.until(driver, reopened::isFinishing);
        MailSteps.runServices(driver);
        // Polls until the new subject appears; only() then proves the old draft is gone, leaving
        // one draft, not two.
        MailSteps.until(driver, () -> TestBackend.messages(TestBackend.appSid(), 2).toString().contains("Plan for Tuesday"));
        driver.settle();
        assertEquals("Plan for Tuesday", only(TestBackend.messages(TestBackend.appSid(), 2)).get("subject").getAsString());
    }

    /** M15: Delete in the To field erases typed text, not recipients; deleting a picked recipient keeps the others. */
    @Test
    public void deleteKeyRemovesOnlyThePickedRecipient() throws Exception {
        ComposeMessageActivity compose = openCompose("ann41@alpha.example");
        SelectMailView to = compose.selectMailPanel.svToView;
        // Each comma-terminated text becomes a tag, giving three recipients.
        for (String address : new String[]{"amy@88.com,", "bea@88.com,", "cai@88.com,"}) {
            to.getEditText().setText(address);
        }
        // Two Deletes on "xy" erase its two characters and touch no tag, so the count stays at 3.
        to.getEditText().setText("xy");
        pressDelete(to);
        pressDelete(to);
        driver.settle();
        assertEquals(3, to.getMailAddressList().size());

        // Clicking the "bea" tag selects it; a Delete in the now empty field removes only that
        // tag, leaving amy and cai in their order, so the count goes from 3 to 2.
        for (int i = 0; i < to.getChildCount(); i++) {
            View tag = to.getChildAt(i);
            if (tag instanceof TextView && "bea@88.com".equals(((TextView) tag).getText().toString())) {
                tag.performClick();
            }
        }
        to.getEditText().setText("");
        pressDelete(to);
        driver.settle();
        assertEquals(2, to.getMailAddressList().size());
        assertEquals("amy@88.com", to.getMailAddressList().get(0).getAddress());
        assertEquals("cai@88.com", to.getMailAddressList().get(1).getAddress());
    }

    /** M15: a forwarded disc file that downloads while an earlier one is deleted ends on its own row. */
    @Test
    public void attachmentDownloadEndsOnItsRowAfterAnEarlierOneIsDeleted() throws Exception {
        Activity home = login("ann43@alpha.example");
        ArrayList<AttachmentBean> files = new ArrayList<>();
        for (String name : new String[]{"plan41.txt", "route41.txt"}) {
            AttachmentBean bean = new AttachmentBean();
            bean.name = name;
            bean.contentType = "text/plain";
            // Size is the name's length, which matches the stored bytes because the content is the
            // ASCII name itself, for example 10 for "plan41.txt".
            bean.size = name.length();
            bean._mid = Fixtures.diskFile(TestBackend.appSid(), name, name.getBytes(StandardCharsets.UTF_8));
            bean.from = AttachmentBean.FROM_MY_SPACE;
            files.add(bean);
        }
        // The two disk files are forwarded into a new compose screen by route, as attachments from
        // the user's own space.
        ARouter.getInstance().build("/mail/composeMessageActivity").withSerializable("msg_forward_filecenter", files).navigation(home);
        ComposeMessageActivity compose = (ComposeMessageActivity) driver.follow();
        driver.settleUntil(() -> compose.composeId != null);

        // Both rows' sheets are opened before any tap, so the delete on row 0 happens while row
        // 1's download is under way.
        Dialog first = TestBackend.sheet(driver, compose.attachmentsView, 0);
        Dialog second = TestBackend.sheet(driver, compose.attachmentsView, 1);
        TestBackend.tap(second, "下载");
        TestBackend.tap(first, "删除"); // while the second one downloads
        driver.settle();
        // After the delete, the former second file is row 0, and its sheet must show the text
        // checked for, so the finished download lands on that file's current row.
        assertNotNull(TestBackend.findText(TestBackend.sheet(driver, compose.attachmentsView, 0).getWindow().getDecorView(), "预览"));
    }

    /** M18: a mail the server refused waits in the outbox; once the address exists, it is resent from there. */
    @Test
    public void m18_resendFailedMailFromOutbox() throws Exception {
        // The recipient account does not exist yet, so the server refuses the mail with the
        // recipient error code and it stays in the local fail store.
        ComposeMessageActivity compose = openCompose("ann18@alpha.example");
        write(compose, "ben18@alpha.example", "Invoice", "<p>Invoice for March</p>");
        send(compose);
        String email = "ann18@alpha.example";
        MailSteps.until(driver, () -> MessageFailStore.getMessageList(email).size() == 1
                && "FA_MTA_RCPT_ERROR".equals(MessageFailStore.getMessageList(email).get(0).getErrorCode()));

        Activity outbox = open(driver.current(), "/mail/waitSendMessageListActivity");
        RecyclerView list = (RecyclerView) driver.view(outbox, "recyclerView");
        // The row's content view holds the click handler that reopens the failed mail in compose.
        TestBackend.row(driver, list, "Invoice").findViewById(R.id.llContentView).performClick();
        driver.settle();
        ComposeMessageActivity resent = (ComposeMessageActivity) driver.follow();
        driver.settleUntil(() -> resent.composeId != null);
        assertEquals("Invoice", resent.selectMailPanel.mSubjectView.getText().toString());
        assertEquals("ben18@alpha.example", resent.selectMailPanel.svToView.getMailAddressList().get(0).getAddress());

        // Creating the account now lets the same mail go through on resend.
        TestBackend.server.addUser("ben18@alpha.example", "secret2", "");
        send(resent);
        String ben = TestBackend.session("ben18@alpha.example", "secret2");
        MailSteps.until(driver, () -> TestBackend.messages(ben, 1).size() > 0);
        assertEquals("Invoice", only(TestBackend.messages(ben, 1)).get("subject").getAsString());
        // A successful resend clears the mail from the fail store, leaving the outbox empty.
        MailSteps.until(driver, () -> MessageFailStore.getMessageList(email).isEmpty());
    }
}
