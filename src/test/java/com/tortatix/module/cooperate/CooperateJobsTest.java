/*
 * End-to-end Robolectric tests of the team mail editors (weekly report, task, approval and leave),
 * driven through AppDriver against the TestBackend server. startWithTeam starts the server once
 * for the class and stopServer stops it afterwards. Most tests log in as ann, open an editor from
 * the inbox "+" popup through openFromPlusMenu, fill views found by resource name and send with
 * the action bar button. They then poll bob's mailbox through inbox and message until the mail
 * appears, and check its tag, its summary or the record the office API holds. Forms kept in
 * MessageFailStore stand for editors left open; each test that creates one either deletes it or
 * expects sending to remove it.
 */
package com.tortatix.module.cooperate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.Gson;
import com.tortatix.lib.base.model.filecenter.AttachmentBean;
import com.tortatix.lib.base.model.mail.MessagePendingBean;
import com.tortatix.lib.base.model.mail.TeamContentBean;
import com.tortatix.lib.base.widget.SelectMailView;
import com.tortatix.lib.localstore.MessageFailStore;
import com.tortatix.lib.localstore.entity.MessageFailEntity;
import com.tortatix.mail.AppDriver;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.mail.MailSteps;
import com.tortatix.module.calendar.OfficeApi;
import com.tortatix.module.user.contact.Fixtures;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/** The team mail jobs (reports, tasks, approvals, leave), from the home page of a team member. */
@RunWith(RobolectricTestRunner.class)
public class CooperateJobsTest {
    /**
     * bob's session, returned by startWithTeam and set once before any test runs. Every test uses
     * it to read bob's mailbox.
     */
    private static String bob;

    @BeforeClass
    public static void startServer() throws Exception {
        bob = OfficeApi.startWithTeam();
    }

    @AfterClass
    public static void stopServer() {
        TestBackend.stopServer();
    }

    /** Opens an editor from the "+" menu of the inbox. */
    static Activity openFromPlusMenu(AppDriver app, String item) {
        // Defaults to ann, the sender in most tests.
        return openFromPlusMenu(app, "ann@88.com", item);
    }

    static Activity openFromPlusMenu(AppDriver app, String email, String item) {
        // Logs in with the shared test password and lands on the home page, whose ivEditAction
        // button opens the compose menu.
        Activity home = TestBackend.loginAndOpenHome(app, email, "pass1234");
        app.click(home, "ivEditAction");
        // The menu is a PopupWindow rather than an activity, so the latest one is taken from the
        // Robolectric application shadow.
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // item is a view id name such as item_compose_task, resolved at run time with
        // getIdentifier so callers pass plain strings.
        View entry = menu.getContentView().findViewById(home.getResources().getIdentifier(item, "id", home.getPackageName()));
        entry.performClick();
        // settle runs the queued work first. When the click starts no activity, teamMailRefusals
        // expects the activity returned here to be the one still current.
        app.settle();
        return app.follow();
    }

    @Test
    public void o1_weeklyReportIsMailedToTheTeam() throws Exception {
        AppDriver app = new AppDriver();
        Activity report = openFromPlusMenu(app, "item_compose_week_report");
        SelectMailView to = (SelectMailView) app.view(report, "svToView");
        to.getEditText().setText("bob@88.com;");
        ((EditText) app.view(report, "current_week_work_content")).setText("Painted the boat");
        app.click(report, "actionbar_second_button");
        // No subject was typed, so the one the editor shows is read back and used to find bob's
        // copy.
        String subject = ((EditText) app.view(report, "subject")).getText().toString();
        OfficeApi.closed(app, report);
        // The mail reaches the server asynchronously, so the inbox is polled with settleUntil
        // rather than read once.
        assertTrue(app.settleUntil(() -> inbox(bob, subject) != null));
        JsonObject mail = inbox(bob, subject);
        // The tag array is compared as JSON text, so its order and quoting must match exactly.
        assertEquals("[\":tr\"]", mail.get("tag").toString());
        assertTrue(mail.get("summary").getAsString().contains("Painted the boat"));
    }

    @Test
    public void o1_weeklyReportKeepsItsDateAndPastedText() throws Exception {
        AppDriver app = new AppDriver();
        Activity report = openFromPlusMenu(app, "item_compose_week_report");
        ((SelectMailView) app.view(report, "svToView")).getEditText().setText("bob@88.com;");
        EditText work = (EditText) app.view(report, "current_week_work_content");
        work.setText("1");
        // Appending to the Editable after setText changes the text a second time. The summary must
        // still keep the ".5 days" part.
        work.getText().append(".5 days on the boat"); // pasted after the number
        EditText subject = (EditText) app.view(report, "subject");
        // The default subject ends with full-width parentheses around the report date. The greedy
        // regex keeps only the text inside the last pair, e.g. "Report（d）" gives "d". The date
        // must still appear in the summary after the subject is replaced.
        String date = subject.getText().toString().replaceAll(".*（(.*)）", "$1");
        subject.setText("Boat week");
        app.click(report, "actionbar_second_button");
        OfficeApi.closed(app, report);
        assertTrue(app.settleUntil(() -> inbox(bob, "Boat week") != null));
        String summary = inbox(bob, "Boat week").get("summary").getAsString();
        // The summary is passed as the failure message, so a mismatch shows what was actually
        // sent.
        assertTrue(summary, summary.contains(date) && summary.contains("5 days on the boat"));
    }

    @Test
    public void o2_taskIsMailed() throws Exception {
        AppDriver app = new AppDriver();
        Activity task = openFromPlusMenu(app, "item_compose_task");
        ((SelectMailView) app.view(task, "svToView")).getEditText().setText("bob@88.com;");
        ((EditText) app.view(task, "task_content")).setText("Varnish the oars");
        app.click(task, "actionbar_second_button");
        OfficeApi.closed(app, task);

        // No subject is typed, so the expected subject is the editor's default, built from the
        // sender's name.
        assertTrue(app.settleUntil(() -> inbox(bob, "ann的任务") != null));
        JsonObject mail = inbox(bob, "ann的任务");
        assertEquals("[\":tt\"]", mail.get("tag").toString());
        assertTrue(mail.get("summary").getAsString().contains("Varnish the oars"));
        // ctrls.wmi links the mail to its task record. The record is fetched as bob to check that
        // he is the executor and the first receiver.
        JsonObject record = OfficeApi.x("GET", "taskMail/" + mail.getAsJsonObject("ctrls").get("wmi").getAsString(), bob, null)
                .getAsJsonObject();
        assertTrue(record.getAsJsonObject("viewer").get("executor").getAsBoolean());
        assertEquals("bob@88.com", record.getAsJsonArray("receiverStatusList").get(0).getAsJsonObject().get("email").getAsString());
    }

    @Test
    public void o2_taskTextKeepsItsLinesAndAmpersand() throws Exception {
        AppDriver app = new AppDriver();
        Activity task = openFromPlusMenu(app, "item_compose_task");
        ((SelectMailView) app.view(task, "svToView")).getEditText().setText("bob@88.com;");
        ((EditText) app.view(task, "subject")).setText("Oars and sails");
        ((EditText) app.view(task, "task_content")).setText("Sand oars & sails\nthen varnish");
        app.click(task, "actionbar_second_button");
        OfficeApi.closed(app, task);

        assertTrue(app.settleUntil(() -> inbox(bob, "Oars and sails") != null));
        JsonObject body = new JsonObject();
        body.addProperty("id", inbox(bob, "Oars and sails").get("id").getAsString());
        String html = TestBackend.api(bob, "mbox:readMessage", body).getAsJsonObject("var")
                .getAsJsonObject("html").get("content").getAsString();
        // Html.fromHtml turns the stored HTML back into text, so the check passes only if the
        // newline and the ampersand came through escaping intact.
        String shown = android.text.Html.fromHtml(html).toString();
        assertTrue(shown, shown.contains("Sand oars & sails\nthen varnish"));
    }

    @Test
    public void o1_weeklySummaryIsKeptWhileTheReportIsOpen() throws Exception {
        AppDriver app = new AppDriver();
        Activity report = openFromPlusMenu(app, "item_compose_week_report");
        ((EditText) app.view(report, "current_week_summary_content")).setText("Calm water all week");
        // pendingId is the key under which the open editor keeps its form in MessageFailStore.
        String pendingId = ((CooperateBaseActivity) report).pendingId;
        assertTrue(app.settleUntil(() -> {
            MessageFailEntity kept = MessageFailStore.getMessageById(pendingId);
            if (kept == null) {
                return false;
            }
            // The kept entry nests JSON twice: the stored content is a MessagePendingBean whose
            // content field is itself a TeamContentBean in JSON.
            MessagePendingBean form = new Gson().fromJson(kept.getContent(), MessagePendingBean.class);
            TeamContentBean content = new Gson().fromJson(form.content, TeamContentBean.class);
            return content.etSummary != null && content.etSummary.contains("Calm water all week");
        }));
        ((CooperateBaseActivity) report).pendingTask.dispose();
        MessageFailStore.deleteMessage(pendingId);
    }

    @Test
    public void o3_approvalIsStarted() throws Exception {
        AppDriver app = new AppDriver();
        Activity approval = openFromPlusMenu(app, "item_compose_workflow");
        app.click(approval, "rl_work_flow_container");
        // Picks the approval type by its shown label. The record checked below must then have the
        // type ask_overtime_work.
        MailSteps.clickInDialog(app, "加班");
        // Each approval type has its own panel, so the reason field is looked up inside the panel
        // of the chosen type.
        View panel = app.view(approval, "ask_overtime_work_container");
        ((EditText) panel.findViewById(R.id.reason_content)).setText("Regatta on Saturday");
        ((SelectMailView) app.view(approval, "svToView")).getEditText().setText("bob@88.com;");
        app.click(approval, "actionbar_second_button");
        OfficeApi.closed(app, approval);

        assertTrue(app.settleUntil(() -> inbox(bob, "ann的审批") != null));
        JsonObject mail = inbox(bob, "ann的审批");
        assertEquals("[\":ta\"]", mail.get("tag").toString());
        assertTrue(mail.get("summary").getAsString().contains("加班"));
        JsonObject record = OfficeApi.x("GET", "approvalMail/commonApproval/" + mail.getAsJsonObject("ctrls").get("wmi").getAsString(),
                bob, null).getAsJsonObject();
        assertEquals("ask_overtime_work", record.get("type").getAsString());
        assertTrue(record.get("executor").getAsBoolean());
        assertTrue(record.get("reason").getAsString().contains("Regatta on Saturday"));
    }

    @Test
    public void o4_leaveRequestLeftOpenIsSent() throws Exception {
        // the leave form the app kept while it was open (CooperatePresenter.savePending) when it was closed
        TeamContentBean content = new TeamContentBean();
        // These values must reappear in the reopened editor's views, which shows the form was
        // restored from the store.
        content.leaveTypeValue = "年假";
        content.askLeaveReason = "Regatta week";
        // Stored before logging in, so the app finds the form when the home page opens.
        keepLeaveForm("leave1", "ann的请假", content);

        AppDriver app = new AppDriver();
        TestBackend.loginAndOpenHome(app, "ann@88.com", "pass1234");
        // No menu is used here: after login the kept form makes the app open the leave editor by
        // itself.
        Activity leave = app.follow();
        assertEquals("年假", ((TextView) app.view(leave, "leave_type_value")).getText().toString());
        assertEquals("Regatta week", ((TextView) app.view(leave, "ask_leave_reason")).getText().toString());
        app.click(leave, "actionbar_second_button");
        OfficeApi.closed(app, leave);

        assertTrue(app.settleUntil(() -> inbox(bob, "请假申请") != null));
        JsonObject mail = inbox(bob, "请假申请");
        assertEquals("[\":tl\"]", mail.get("tag").toString());
        JsonObject record = OfficeApi.x("GET", "approvalMail/leaveApproval/" + mail.getAsJsonObject("ctrls").get("wmi").getAsString(),
                bob, null).getAsJsonObject();
        assertEquals("年假", record.get("leaveType").getAsString());
        assertTrue(record.get("leaveReason").getAsString().contains("Regatta week"));
        // sent: the kept form is gone
        assertNull(MessageFailStore.getMessageById("leave1"));
    }

    @Test
    public void o4_leaveRequestLeftOpenIsSentWithItsDates() throws Exception {
        // a kept leave form with dates picked before it was closed
        TeamContentBean content = new TeamContentBean();
        content.leaveTypeValue = "年假";
        // The stored times use the display pattern of a date plus an AM/PM marker, and the server
        // record is checked for the date part. GregorianCalendar months count from zero, so month
        // index 2 matches the -03- in the expected values.
        java.text.SimpleDateFormat shown = new java.text.SimpleDateFormat("yyyy-MM-dd a");
        content.startTimeValue = shown.format(new java.util.GregorianCalendar(2026, 2, 2, 9, 0).getTime());
        content.endTimeValue = shown.format(new java.util.GregorianCalendar(2026, 2, 6, 15, 0).getTime());
        // A null subject lets the test type its own, so the sent mail can be found by that
        // subject.
        keepLeaveForm("leave2", null, content);

        AppDriver app = new AppDriver();
        TestBackend.loginAndOpenHome(app, "ann@88.com", "pass1234");
        Activity leave = app.follow();
        ((EditText) app.view(leave, "subject")).setText("Leave in March");
        app.click(leave, "actionbar_second_button");
        OfficeApi.closed(app, leave);

        assertTrue(app.settleUntil(() -> inbox(bob, "Leave in March") != null));
        JsonObject record = OfficeApi.x("GET", "approvalMail/leaveApproval/"
                + inbox(bob, "Leave in March").getAsJsonObject("ctrls").get("wmi").getAsString(), bob, null).getAsJsonObject();
        assertEquals("2026-03-02", record.get("startTime").getAsString());
        assertEquals("2026-03-06", record.get("endTime").getAsString());
    }

    /** Keeps ann's leave form to bob as one that was left open, which the app reopens at its next start. */
    private static void keepLeaveForm(String id, String subject, TeamContentBean content) {
        // Builds a pending mail: one recipient, empty cc and bcc lists, an empty attachment JSON,
        // and content holding the form as JSON.
        MessagePendingBean form = new MessagePendingBean();
        form.to = java.util.Collections.singletonList("bob@88.com");
        form.cc = new java.util.ArrayList<>();
        form.bcc = new java.util.ArrayList<>();
        form.attachmentJson = "";
        form.subject = subject;
        form.content = new Gson().toJson(content);
        MessageFailEntity pending = new MessageFailEntity(id, new Gson().toJson(form));
        pending.setOnlineEmail("ann@88.com");
        // The type and the LOCAL_ERROR code mark the entry as a locally kept form for ann's
        // account. DiscoveryJobsTest.d5 lists entries by the same code and account.
        pending.setType(500);
        pending.setErrorCode("LOCAL_ERROR");
        MessageFailStore.insertMessage(pending);
    }

    @Test
    public void attachmentDownloadEndsOnItsRowAfterAnEarlierOneIsDeleted() throws Exception {
        // The files are uploaded to ann's disk first, so each picked bean points at a real file
        // through _mid.
        String ann = TestBackend.session("ann@88.com", "pass1234");
        java.util.List<AttachmentBean> picked = new java.util.ArrayList<>();
        for (String name : new String[]{"plan37.txt", "route37.txt"}) {
            AttachmentBean bean = new AttachmentBean();
            bean.name = name;
            bean.contentType = "text/plain";
            // The content is the name's own UTF-8 bytes, so for these ASCII names the size equals
            // the name length.
            bean.size = name.length();
            bean._mid = Fixtures.diskFile(ann, name, name.getBytes(StandardCharsets.UTF_8));
            bean.from = AttachmentBean.FROM_MY_SPACE;
            picked.add(bean);
        }
        AppDriver app = new AppDriver();
        CooperateBaseActivity task = (CooperateBaseActivity) openFromPlusMenu(app, "item_compose_task");
        // Calls onActivityResult directly with the JSON list a picker would return, instead of
        // opening a picker.
        task.onActivityResult(CooperateBaseActivity.ADD_ATTACHMENT, Activity.RESULT_OK,
                new Intent().putExtra("attachment_list", new Gson().toJson(picked)));
        app.settle();

        // sheet opens the action sheet of one row of the attachments view: index 1 is the second
        // file and index 0 the first.
        Dialog second = TestBackend.sheet(app, task.attachmentsView, 1);
        Dialog first = TestBackend.sheet(app, task.attachmentsView, 0);
        TestBackend.tap(second, "下载");
        // Deleting row 0 while row 1 downloads moves the downloading file up to row 0. The check
        // below expects its finished state, offering 预览, to show on that new row.
        TestBackend.tap(first, "删除"); // while the second one downloads
        app.settle();
        assertNotNull(TestBackend.findText(TestBackend.sheet(app, task.attachmentsView, 0).getWindow().getDecorView(), "预览"));
    }

    @Test
    public void reportLeftWithChangesIsKeptAsDraft() throws Exception {
        AppDriver app = new AppDriver();
        Activity report = openFromPlusMenu(app, "item_compose_week_report");
        ((EditText) app.view(report, "subject")).setText("Half-written report");
        ((EditText) app.view(report, "current_week_work_content")).setText("Sanded the hull");
        // Leaving by the home button after typing keeps the report instead of sending it. It must
        // turn up in folder 2 of the app account and not in bob's inbox.
        app.click(report, "actionbar_home_button");
        OfficeApi.closed(app, report);

        assertTrue(app.settleUntil(() -> message(TestBackend.appSid(), 2, "Half-written report") != null));
        assertNull(inbox(bob, "Half-written report"));
    }

    @Test
    public void teamMailRefusals() throws Exception {
        AppDriver app = new AppDriver();
        // without a team a team mail asks first; declining opens no editor
        Activity home = openFromPlusMenu(app, "carl@88.com", "item_compose_task");
        assertEquals(home, app.current());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(TestBackend.findText(ask.getWindow().getDecorView(), "该邮件为团队邮件，你未创建或加入任何团队，是否继续编辑？") != null);
        // Declining the question must start nothing, which the shadow reports as no next started
        // intent.
        ask.findViewById(R.id.negtive).performClick();
        app.settle();
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a task needs someone to do it
        Activity task = openFromPlusMenu(app, "item_compose_task");
        ((EditText) app.view(task, "subject")).setText("Ropes");
        ((EditText) app.view(task, "task_content")).setText("Coil the ropes");
        // Sending with no recipient stops with a toast and leaves the editor open.
        app.click(task, "actionbar_second_button");
        assertTrue(OfficeApi.toastShows("收件人邮箱格式错误"));
        assertFalse(task.isFinishing());
        // a recipient the server refuses: nothing is sent and the mail stays among the pending ones
        ((SelectMailView) app.view(task, "svToView")).getEditText().setText("nobody@88.com;");
        String pendingId = ((CooperateBaseActivity) task).pendingId;
        app.click(task, "actionbar_second_button");
        OfficeApi.closed(app, task);
        // The wait is real time: the background sender begins about a second after the editor
        // closes, so settle alone would run too early.
        Thread.sleep(1500); // the sender starts a second later
        app.settle();
        // The failed send keeps its pending entry and puts nothing in folder 3. The entry is
        // deleted afterwards so that later logins start without it.
        assertNotNull(MessageFailStore.getMessageById(pendingId));
        assertNull(message(TestBackend.appSid(), 3, "Ropes"));
        MessageFailStore.deleteMessage(pendingId);
    }

    /** The message of this subject in the account's inbox, or null. */
    static JsonObject inbox(String sid, String subject) {
        // Folder 1 is the inbox.
        return message(sid, 1, subject);
    }

    /** The message of this subject in a folder of the account, or null. */
    static JsonObject message(String sid, int fid, String subject) {
        try {
            // Returns the first message whose subject matches exactly; later messages with the
            // same subject are ignored.
            for (com.google.gson.JsonElement m : TestBackend.messages(sid, fid)) {
                if (subject.equals(m.getAsJsonObject().get("subject").getAsString())) {
                    return m.getAsJsonObject();
                }
            }
            return null;
        } catch (java.io.IOException e) {
            // An IOException becomes an AssertionError, so callers, including the lambdas passed
            // to settleUntil, handle no checked exception.
            throw new AssertionError(e);
        }
    }
}
