/*
 * Robolectric tests of the discovery tab, logged in as ann. They cover the pending count, the team
 * work pages for tasks and approvals, search with paging, composing a team mail, and the resume
 * list, preview and rename screens. startServer seeds shared server state once: a team with bob,
 * three resumes for ann, and one task and one approval from bob to ann. NAME_ASCENDING fixes the
 * run order that later counts rely on: d1 expects two pending items and d3 a single deleted one
 * before d3b adds approvals. Likewise d4 expects one "boat" result before d4b adds 26 tasks. The
 * helpers at the end walk TeamWorkActivity's fragments down to one status list.
 */
package com.tortatix.module.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.model.filecenter.AttachmentBean;
import com.tortatix.lib.base.widget.EditTextCloseForSearch;
import com.tortatix.lib.localstore.MessageFailStore;
import com.tortatix.mail.AppDriver;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.calendar.OfficeApi;
import com.tortatix.module.mail.MailSteps;
import com.tortatix.module.cooperate.taskmail.CooperateTaskActivity;
import com.tortatix.module.discovery.teamwork.TeamWorkActivity;
import com.tortatix.module.discovery.teamwork.fragment.ApproveFragment;
import com.tortatix.module.discovery.teamwork.fragment.TaskFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The discovery jobs from the home page after a login: the discovery tab (D1), team work (D2-D5)
 * and resumes (D6-D8).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DiscoveryJobsTest {
    /**
     * bob's session, used to send the team mails ann receives.
     */
    private static String bob;
    /**
     * ann's own server session, used to seed and read her resumes and folders directly rather than
     * through the app.
     */
    private static String ann;

    @BeforeClass
    public static void startServer() throws Exception {
        bob = OfficeApi.startWithTeam();
        ann = TestBackend.session("ann@88.com", "pass1234");
        // The web resume editor saves the resumes the app lists.
        for (String name : new String[]{"CV one", "CV two", "CV three"}) {
            // Resumes are posted through the office API, so the app finds them on its first open.
            JsonObject resume = MailSteps.o("name", name);
            resume.add("baseInfo", MailSteps.o("fullName", "Ann"));
            OfficeApi.x("POST", "resume/save", ann, resume);
        }
        // Seeds one task and one common approval. d1's count of two and d3's single deleted
        // message depend on these two mails alone.
        Team.send(bob, "taskMail", "ann@88.com", "Paint the boat");
        Team.send(bob, "approvalMail/commonApproval", "ann@88.com", "Buy new oars");
    }

    @AfterClass
    public static void stopServer() {
        TestBackend.stopServer();
    }

    @Test
    public void d1_discoveryTabCountsAndEntries() {
        AppDriver app = new AppDriver();
        Activity home = TestBackend.loginAndOpenHome(app, "ann@88.com", "pass1234");
        app.click(home, "ll_menu_contact");

        // The count is a label, so its exact text is compared.
        assertEquals("2项待处理", ((TextView) app.view(home, "tv_pending")).getText().toString());
        app.click(home, "ll_teamwork_layout");
        Activity teamWork = app.follow();
        // The task count opens the task page on its "待我完成" tab.
        assertEquals(TeamWorkActivity.class, teamWork.getClass());
        // Page index 1 is the tasks page, as page documents; the entry opens directly on it.
        assertEquals(1, ((ViewPager) app.view(teamWork, "root_view_pager")).getCurrentItem());
        // list with page 1 and status 1 is the 待我完成 tab of the tasks page.
        assertNotNull(TestBackend.row(app, list(teamWork, 1, 1), "Paint the boat"));
    }

    @Test
    public void d2_teamWorkTasksByStatus() throws Exception {
        AppDriver app = new AppDriver();
        Activity teamWork = openTeamWork(app);
        RecyclerView waiting = list(teamWork, 1, 1);
        assertNotNull(TestBackend.row(app, waiting, "Paint the boat"));
        // Status tab 2 of the same page must not list the waiting task, so each tab filters by
        // status.
        assertNull(TestBackend.row(app, list(teamWork, 1, 2), "Paint the boat"));

        // Manage, nothing selected: "全标已读" marks the whole tab read.
        TestBackend.findText(page(teamWork, 1).getView(), "管理").performClick();
        app.settle();
        app.click(teamWork, "tv_read");
        // The read flag is checked on the server through the app's own session, not only in the
        // list.
        assertTrue(inbox("Paint the boat").getAsJsonObject("flags").get("read").getAsBoolean());
    }

    @Test
    public void d3_teamWorkApprovals() throws Exception {
        AppDriver app = new AppDriver();
        Activity teamWork = openTeamWork(app);
        ((View) TestBackend.findText(app.view(teamWork, "root_tab_layout"), "审批").getParent()).performClick();
        app.settle();
        View row = TestBackend.row(app, list(teamWork, 2, 1), "Buy new oars");

        // Long press selects the approval, the bottom bar deletes it (moved to the deleted folder).
        row.performLongClick();
        app.settle();
        app.click(teamWork, "tv_delete");
        assertNull(TestBackend.row(app, list(teamWork, 2, 1), "Buy new oars"));
        // Folder 4 of the app account must hold exactly one message, the approval just deleted.
        assertEquals(1, TestBackend.messages(TestBackend.appSid(), 4).size());
    }

    @Test
    public void d3b_undoOfADeleteReturnsEachApprovalToItsOwnFolder() throws Exception {
        Team.send(bob, "approvalMail/commonApproval", "ann@88.com", "Fix the sail");
        Team.send(bob, "approvalMail/commonApproval", "ann@88.com", "Order new rope");
        // One of the two approvals was filed in the spam folder.
        JsonObject move = MailSteps.o("attrs", MailSteps.o("fid", 5));
        JsonArray ids = new JsonArray();
        // Only folder 1 is scanned, since both new approvals arrive there.
        for (JsonElement m : TestBackend.messages(ann, 1)) {
            if ("Order new rope".equals(m.getAsJsonObject().get("subject").getAsString())) {
                ids.add(m.getAsJsonObject().get("id"));
            }
        }
        move.add("ids", ids);
        TestBackend.api(ann, "mbox:updateMessageInfos", move);

        AppDriver app = new AppDriver();
        Activity teamWork = openTeamWork(app);
        ((View) TestBackend.findText(app.view(teamWork, "root_tab_layout"), "审批").getParent()).performClick();
        app.settle();
        // The long press selects the first approval, and the plain click below adds the second to
        // the selection.
        TestBackend.row(app, list(teamWork, 2, 1), "Fix the sail").performLongClick();
        app.settle();
        TestBackend.row(app, list(teamWork, 2, 1), "Order new rope").performClick();
        app.settle();
        app.click(teamWork, "tv_delete");
        ((ApproveFragment) page(teamWork, 2)).getFragmentList().get(1).getView().findViewById(R.id.tv_revoke).performClick();
        app.settle();

        // After undo each approval must be back where it came from: one in folder 1, the other in
        // folder 5.
        assertTrue(subjects(1).contains("Fix the sail"));
        assertTrue(subjects(5).contains("Order new rope"));
    }

    @Test
    public void d4_teamWorkSearch() {
        AppDriver app = new AppDriver();
        Activity teamWork = openTeamWork(app);
        // The search entry is found by its hint text on the tasks page and opens its own activity.
        TestBackend.findText(page(teamWork, 1).getView(), "搜索任务邮件").performClick();
        app.settle();
        Activity search = app.follow();
        ((EditTextCloseForSearch) app.view(search, "etEditTextLayout")).getEditText().setText("boat");
        app.settle();

        RecyclerView results = (RecyclerView) app.view(search, "searchMessageRecyclerView");
        assertNotNull(TestBackend.row(app, results, "Paint the boat"));
        // Exactly one row matches "boat", because only one task subject contains it at this point
        // of the ordered run.
        assertEquals(1, results.getAdapter().getItemCount());
    }

    @Test
    public void d4b_searchLoadsTheNextPageBelowTheFirst() throws Exception {
        // 26 tasks are one more than the 25 rows the first page shows, so loading the next page
        // must add exactly one.
        for (int i = 1; i <= 26; i++) {
            Team.send(bob, "taskMail", "ann@88.com", "Varnish plank " + i);
        }
        AppDriver app = new AppDriver();
        Activity teamWork = openTeamWork(app);
        TestBackend.findText(page(teamWork, 1).getView(), "搜索任务邮件").performClick();
        app.settle();
        Activity search = app.follow();
        ((EditTextCloseForSearch) app.view(search, "etEditTextLayout")).getEditText().setText("plank");
        app.settle();
        RecyclerView results = (RecyclerView) app.view(search, "searchMessageRecyclerView");
        assertEquals(25, results.getAdapter().getItemCount());

        SmartRefreshLayout more = (SmartRefreshLayout) app.view(search, "refreshLayout");
        ((OnLoadMoreListener) ReflectionHelpers.getField(more, "mLoadMoreListener")).onLoadMore(more);
        app.settle();
        // The first page keeps its 25 rows and the next page appends one below them.
        assertEquals(26, results.getAdapter().getItemCount());
    }

    @Test
    public void d5_writeTeamMailFromTeamWork() {
        AppDriver app = new AppDriver();
        Activity teamWork = openTeamWork(app);
        app.click(teamWork, "iv_select");
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.item_compose_task).performClick();
        app.settle();

        // Robolectric records the started intent instead of launching it, so the editor is built
        // from that intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<?> editor = Robolectric.buildActivity(CooperateTaskActivity.class, started).setup();
        // The editor is opened for the default account, whose uid the intent carries.
        assertEquals(AccountStore.getDefaultAccount().getUserInfo().uid, started.getStringExtra("uid"));
        // Back with nothing typed closes the editor and keeps no pending mail.
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        assertTrue(editor.get().isFinishing());
        assertTrue(MessageFailStore.getMessageListByErrorCode("LOCAL_ERROR", "ann@88.com").isEmpty());
    }

    @Test
    public void d6_resumeListDelete() throws Exception {
        AppDriver app = new AppDriver();
        Activity resumes = openResumes(app);
        RecyclerView list = (RecyclerView) app.view(resumes, "recyclerView");
        // The click goes to the row's ll_root to open its menu; d7 clicks the row itself, which
        // opens the preview.
        TestBackend.row(app, list, "CV one").findViewById(R.id.ll_root).performClick();
        app.settle();
        // The same label is clicked in two dialogs in turn before the row is gone.
        MailSteps.clickInDialog(app, "删除");
        MailSteps.clickInDialog(app, "删除");

        assertNull(TestBackend.row(app, list, "CV one"));
        // The server's list is checked as well as the screen.
        assertFalse(resumeNames().contains("CV one"));
    }

    @Test
    public void d7_previewAndRenameAResume() throws Exception {
        AppDriver app = new AppDriver();
        Activity resumes = openResumes(app);
        // The permission is granted up front, so the permission screen answers at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestBackend.row(app, (RecyclerView) app.view(resumes, "recyclerView"), "CV two").performClick();
        app.settle();
        // The storage permission is asked through the permission screen, which answers at once.
        ShadowActivity.IntentForResult asked = shadowOf(resumes).getNextStartedActivityForResult();
        ShadowActivity dialog = shadowOf(app.open(asked.intent));
        shadowOf(resumes).receiveResult(asked.intent, dialog.getResultCode(), dialog.getResultIntent());
        app.settle();
        Activity preview = app.follow();
        // The PDF the server made is on disk and shown.
        assertNotNull(TestBackend.findText(preview.getWindow().getDecorView(), "CV two"));
        assertEquals(View.VISIBLE, app.view(preview, "pdfView").getVisibility());

        app.click(preview, "action_bar_more");
        MailSteps.clickInDialog(app, "修改简历名称");
        Activity rename = app.follow();
        // The spaces around the name are typed on purpose, and the saved name must be the trimmed
        // text.
        app.type(rename, "et_resume_name", "  Ann 2027  ");
        app.click(rename, "tvComplete");

        assertTrue(rename.isFinishing());
        assertTrue(resumeNames().contains("Ann 2027"));
        // The renamed PDF is sent under its new name.
        MailSteps.returnResult(app, preview, rename);
        app.click(preview, "action_bar_send");
        Intent compose = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("msg_resume_preview", compose.getStringExtra("msg_action"));
        // The attachment is named after the resume plus .pdf.
        assertEquals("Ann 2027.pdf", ((List<AttachmentBean>) compose.getSerializableExtra("msg_forward_filecenter")).get(0).name);
    }

    @Test
    public void d8_createResumeOpensItsPage() {
        AppDriver app = new AppDriver();
        Activity resumes = openResumes(app);
        app.click(resumes, "right_image");

        Activity create = app.follow();
        assertEquals("CreateResumeActivity", create.getClass().getSimpleName());
        assertNotNull(TestBackend.findText(create.getWindow().getDecorView(), "创建简历"));
    }

    @Test
    public void teamWorkWithoutATeamOffersToCreateOne() {
        AppDriver app = new AppDriver();
        Activity home = TestBackend.loginAndOpenHome(app, "carl@88.com", "pass1234");
        app.click(home, "ll_menu_contact");
        // carl has no team, so the pending label is empty.
        assertEquals("", ((TextView) app.view(home, "tv_pending")).getText().toString());
        app.click(home, "ll_teamwork_layout");
        Activity teamWork = app.follow();

        // A team mail asks before its editor opens.
        app.click(teamWork, "iv_select");
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.item_compose_task).performClick();
        app.settle();
        assertNotNull(TestBackend.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "该邮件为团队邮件，你未创建或加入任何团队，是否继续编辑？"));
        // Because the editor asks first, no editor intent has been recorded yet.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();
        // The empty list offers to create a team.
        TestBackend.row(app, list(teamWork, 1, 1), "创建团队").findViewById(R.id.tv_create_team).performClick();
        app.settle();
        assertEquals("CreateTeamActivity", app.follow().getClass().getSimpleName());
    }

    @Test
    public void resumeNameMustHaveOneToThirtyCharacters() throws Exception {
        AppDriver app = new AppDriver();
        Activity resumes = openResumes(app);
        TestBackend.row(app, (RecyclerView) app.view(resumes, "recyclerView"), "CV three").findViewById(R.id.ll_root).performClick();
        app.settle();
        MailSteps.clickInDialog(app, "修改简历名称");
        Activity rename = app.follow();
        List<String> before = resumeNames();

        // Three spaces get the empty-name toast, so blanks alone do not make a name.
        app.type(rename, "et_resume_name", "   ");
        app.click(rename, "tvComplete");
        assertEquals("简历名称不能为空", AppDriver.toastText());
        // 26 letters plus 5 digits make 31 characters, one over the limit named in the toast.
        app.type(rename, "et_resume_name", "abcdefghijklmnopqrstuvwxyz12345");
        app.click(rename, "tvComplete");
        assertEquals("当前简历名称超过30个字符", AppDriver.toastText());
        // Neither refused rename changed the names on the server.
        assertEquals(before, resumeNames());
    }

    private static Activity openResumes(AppDriver app) {
        Activity home = TestBackend.loginAndOpenHome(app, "ann@88.com", "pass1234");
        app.click(home, "ll_menu_contact");
        app.click(home, "ll_resume_layout");
        return app.follow();
    }



    /** The names of the resumes the server holds. */
    private static List<String> resumeNames() throws IOException {
        List<String> names = new ArrayList<>();
        // Read with ann's seeded session, independently of the app.
        for (JsonElement r : OfficeApi.x("GET", "resume/list", ann, null).getAsJsonArray()) {
            names.add(r.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    /** The subjects of the mails in a folder, as the server holds them. */
    private static List<String> subjects(int fid) throws IOException {
        List<String> subjects = new ArrayList<>();
        for (JsonElement m : TestBackend.messages(ann, fid)) {
            subjects.add(m.getAsJsonObject().get("subject").getAsString());
        }
        return subjects;
    }

    /** The message of the inbox with this subject, as the server holds it. */
    private static JsonObject inbox(String subject) throws IOException {
        // Reads folder 1 through the app's logged-in session.
        for (JsonElement m : TestBackend.messages(TestBackend.appSid(), 1)) {
            if (subject.equals(m.getAsJsonObject().get("subject").getAsString())) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    /** Home page, discovery tab, team work entry. */
    private static Activity openTeamWork(AppDriver app) {
        Activity home = TestBackend.loginAndOpenHome(app, "ann@88.com", "pass1234");
        app.click(home, "ll_menu_contact");
        app.click(home, "ll_teamwork_layout");
        return app.follow();
    }

    /** The page of team work (0 weekly, 1 tasks, 2 approvals). */
    private static Fragment page(Activity teamWork, int index) {
        return ((TeamWorkActivity) teamWork).getFragmentList().get(index);
    }

    /** The list of one status tab of a team work page. */
    private static RecyclerView list(Activity teamWork, int index, int status) {
        Fragment page = page(teamWork, index);
        // index must be 1 or 2: the cast expects a task page or an approval page, and both expose
        // getFragmentList.
        List<Fragment> tabs = page instanceof TaskFragment ? ((TaskFragment) page).getFragmentList()
                : ((ApproveFragment) page).getFragmentList();
        // status picks the tab fragment; its recyclerView holds the rows that TestBackend.row
        // searches.
        return tabs.get(status).getView().findViewById(R.id.recyclerView);
    }
}
