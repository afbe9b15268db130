/*
 * Exercises the contact, team and group screens against a stub server that lives for the whole
 * class. Data is seeded through the server API; each test then checks what a screen shows, what
 * the server stored, or the toast raised by refused input. The class setup creates one user with a
 * team and one contact. Before each test the app logs in as that user and keeps its session id,
 * which the fixtures and REST calls use, so seeding and checks act as the same user the screens
 * show. Changes persist between tests, so tests read the team name from the server and add their
 * own contacts and users rather than altering the shared ones.
 */
package com.tortatix.module.user.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tortatix.module.user.R;
import com.tortatix.module.user.Steps;
import com.tortatix.module.user.UserServer;
import com.tortatix.lib.base.widget.EditTextCloseForSearch;
import com.tortatix.mail.AppDriver;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.mail.MailSteps;
import com.tortatix.module.user.my.CreateTeamNameActivity;
import com.tortatix.module.user.my.MyTeamActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * U13 my team, U15 browse contacts, U16 search them, U17 view and delete one, U18 add one, U19 groups.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactTest extends Steps {
    private static final String ME = "alice@alpha.example";
    /**
     * Session id of the app's own login, taken again before every test.
     */
    private String sid;

    @BeforeClass
    public static void startServer() throws Exception {
        server = UserServer.start();
        server.addUser(ME, "pass1234", "13800000011");
        // A separate server session seeds the team and the Ming Wang contact before any app login
        // exists.
        String sid = TestBackend.session(ME, "pass1234");
        Fixtures.team(sid, "Alpha Team");
        Fixtures.contact(sid, "Ming Wang", "ming@beta.example");
    }

    @Before
    public void logIn() {
        TestBackend.loginAndOpenHome(app, ME, "pass1234");
        sid = TestBackend.appSid();
    }

    private Activity contacts() {
        // Screens are opened by router path; the next line returns the screen that this navigation
        // started.
        ARouter.getInstance().build("/user/contactActivity").navigation();
        return app.follow();
    }

    private String teamName() throws Exception {
        // The name is fetched each time because u13 renames the team to Beta Team, and the server
        // keeps that rename for any test that runs later.
        return MailSteps.rest(sid, "GET", "api/x/user/teaminfo", null).getAsJsonObject().get("teamName").getAsString();
    }

    /** Types each case's text, taps the button and expects its toast with the screen still open. */
    private void refused(Activity screen, String field, String button, String[][] cases) {
        // Each case is a pair: the text to type, then the toast it must raise; the toast text also
        // serves as the failure message.
        for (String[] c : cases) {
            ((TextView) app.view(screen, field)).setText(c[0]);
            app.click(screen, button);
            // The wait succeeds only on a toast equal to the expected text, so a different refusal
            // message fails the case.
            assertTrue(c[1], app.settleUntil(() -> c[1].equals(AppDriver.toastText())));
            // A refusal must leave the screen open, so the next case types into the same field.
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void u15_browsePersonalAndTeamContacts() throws Exception {
        String teamName = teamName();
        Activity contacts = contacts();
        assertTrue(contacts instanceof ContactActivity);
        // The personal list in rv holds the seeded Ming Wang.
        assertNotNull(TestBackend.row(app, (RecyclerView) app.view(contacts, "rv"), "Ming Wang"));

        ((ViewPager) app.view(contacts, "view_pager")).setCurrentItem(1);
        // Page 1 of the pager is the team tab; settling lets it load before its rv_list is
        // searched for the team name.
        app.settle();
        assertNotNull(TestBackend.row(app, (RecyclerView) app.view(contacts, "rv_list"), teamName));
    }

    /** U15: a team mail group checked on the picker stays checked when the screen comes back, so unchecking it empties the pick. */
    @Test
    public void u15_mailGroupPickKeepsItsCheckWhenTheScreenReturns() throws Exception {
        // The team id comes from the server, so the picker opens on this user's team.
        int teamId = MailSteps.rest(sid, "GET", "api/x/user/teaminfo", null).getAsJsonObject().get("teamId").getAsInt();
        ARouter.getInstance().build("/user/mailGroupContactActivity").withInt("team_id", teamId).navigation();
        Activity pick = app.follow();
        // The group row is named after the team with 全体成员 appended, so it follows any rename made
        // by u13.
        String group = teamName() + "全体成员";
        RecyclerView rv = (RecyclerView) app.view(pick, "rv_list");
        assertTrue(app.settleUntil(() -> TestBackend.row(app, rv, group) != null));
        TestBackend.row(app, rv, group).performClick();
        app.settle();
        assertEquals("已选择：1人", text(app, pick, "tv_select_person"));

        // Pausing and resuming the picker stand for leaving and coming back; if the check were
        // lost, the tap below would select the group again and show 1 instead of 0.
        new Instrumentation().callActivityOnPause(pick);
        new Instrumentation().callActivityOnResume(pick);
        app.settle();
        TestBackend.row(app, rv, group).performClick();
        app.settle();
        assertEquals("已选择：0人", text(app, pick, "tv_select_person"));
    }

    @Test
    public void u16_searchFindsAContactAndOpensIt() {
        Activity contacts = contacts();
        app.click(contacts, "ll_search_layout");
        Activity search = app.follow();
        ((EditTextCloseForSearch) app.view(search, "edit_text_close")).getEditText().setText("ming");
        app.settle();

        // The search list is filtered by ming; tapping the match opens the detail card with the
        // seeded address.
        TestBackend.row(app, (RecyclerView) app.view(search, "rv_list"), "Ming Wang").performClick();
        Activity detail = app.follow();
        assertTrue(detail instanceof ContactDetailActivity);
        assertEquals("ming@beta.example", text(app, detail, "tv_mail"));
    }

    /** U16: a contact with a Chinese name is found by its pinyin, typed in lower case. */
    @Test
    public void u16_searchFindsAContactByThePinyinOfItsName() throws Exception {
        Fixtures.contact(sid, "张伟", "wei@beta.example");
        Activity contacts = contacts();
        app.click(contacts, "ll_search_layout");
        Activity search = app.follow();
        ((EditTextCloseForSearch) app.view(search, "edit_text_close")).getEditText().setText("zhang");
        app.settle();

        assertNotNull(TestBackend.row(app, (RecyclerView) app.view(search, "rv_list"), "张伟"));
    }
    @Test
    public void u13_myTeamShowsTheTeamAndRenamesIt() throws Exception {
        ARouter.getInstance().build("/user/myTeamActivity").navigation();
        Activity team = app.follow();
        assertTrue(team instanceof MyTeamActivity);
        assertEquals("Alpha Team", text(app, team, "tv_team_name"));

        // Tapping the name row opens the rename screen; completing it saves Beta Team on the
        // server and finishes that screen.
        app.click(team, "rl_team_name");
        Activity rename = app.follow();
        assertTrue(rename instanceof CreateTeamNameActivity);
        app.type(rename, "et_team_name", "Beta Team");
        app.click(rename, "tvComplete");

        assertTrue(rename.isFinishing());
        assertEquals("Beta Team", teamName());
        // The rename screen's result code and intent are handed to the team screen for the request
        // it started, so the refreshed name shown there can be checked.
        shadowOf(team).receiveResult(shadowOf(team).getNextStartedActivityForResult().intent,
                shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("Beta Team", text(app, team, "tv_team_name"));
    }

    @Test
    public void u17_contactCardShowsTheContactAndDeletesIt() throws Exception {
        // A contact made for this test is the one deleted, leaving Ming Wang for the browse and
        // search tests.
        String id = Fixtures.contact(sid, "Hong Li", "hong@beta.example");
        Activity contacts = contacts();
        TestBackend.row(app, (RecyclerView) app.view(contacts, "rv"), "Hong Li").performClick();
        Activity detail = app.follow();
        assertTrue(detail instanceof ContactDetailActivity);
        assertEquals("Hong Li", text(app, detail, "tv_name"));
        assertEquals("hong@beta.example", text(app, detail, "tv_mail"));

        // Deleting takes three taps: the right_image menu, the delete action, then 删除 to confirm;
        // settling after each lets the next dialog appear.
        app.view(detail, "right_image").performClick();
        app.settle();
        Fixtures.tapInDialog(detail.getString(R.string.action_delete_contact));
        app.settle();
        Fixtures.tapInDialog("删除");
        app.settle();

        assertTrue(detail.isFinishing());
        assertEquals(detail.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // The deleted id must be absent from every contact the server now returns.
        for (int i = 0; i < Fixtures.contacts(sid).size(); i++) {
            assertTrue(!id.equals(Fixtures.contacts(sid).get(i).getAsJsonObject().get("id").getAsString()));
        }
    }

    @Test
    public void u17_contactCardLoadsMoreOfTheMailHistory() throws Exception {
        // A recipient added only here keeps this card's history to exactly the 31 mails sent
        // below.
        server.addUser("pat@beta.example", "pass1234", "13800000019");
        for (int i = 0; i < 31; i++) {
            JsonObject attrs = Fixtures.json("subject", "Note " + i, "content", "<p>note</p>");
            JsonArray to = new JsonArray();
            to.add("pat@beta.example");
            attrs.add("to", to);
            JsonObject body = new JsonObject();
            body.add("attrs", attrs);
            // Each mail takes two compose calls: the first returns a draft id, the second sends
            // that draft with action deliver.
            body.addProperty("id", TestBackend.api(sid, "mbox:compose", body).getAsJsonObject("var").get("id").getAsString());
            body.addProperty("action", "deliver");
            TestBackend.api(sid, "mbox:compose", body);
        }
        ContactDetailActivity.launch(app.current(), "Pat Zhao", "pat@beta.example");
        Activity card = app.follow();
        HistoryMailFragment history = null;
        // The card's fragments are scanned for the history list, whose adapter is then read
        // directly.
        for (Fragment f : ((FragmentActivity) card).getSupportFragmentManager().getFragments()) {
            if (f instanceof HistoryMailFragment) {
                history = (HistoryMailFragment) f;
            }
        }
        BaseQuickAdapter<?, ?> list = (BaseQuickAdapter<?, ?>) ((RecyclerView) history.requireView().findViewById(R.id.rv_list)).getAdapter();
        // The first page holds 30 of the 31 mails, leaving exactly one for load-more.
        assertTrue(app.settleUntil(() -> list.getData().size() == 30));

        assertFalse(list.hasFooterLayout());
        // onLoadMore is called on the fragment with its own refresh layout instead of by
        // scrolling; the one remaining mail brings the list to 31.
        history.onLoadMore((SmartRefreshLayout) history.requireView().findViewById(R.id.refreshLayout));
        assertTrue(app.settleUntil(() -> list.getData().size() == 31));
    }

    /** U17: a mail the user sent shows on the card's history under its recipient, not under the user. */
    @Test
    public void u17_contactCardHistoryShowsSentMailUnderItsRecipient() throws Exception {
        // A recipient added only here, so the history holds just the one mail sent below.
        server.addUser("lan@beta.example", "pass1234", "13800000021");
        TestBackend.send(sid, "lan@beta.example", "Hello Lan", "<p>hi</p>");
        ContactDetailActivity.launch(app.current(), "Lan Chen", "lan@beta.example");
        Activity card = app.follow();
        HistoryMailFragment history = null;
        for (Fragment f : ((FragmentActivity) card).getSupportFragmentManager().getFragments()) {
            if (f instanceof HistoryMailFragment) {
                history = (HistoryMailFragment) f;
            }
        }
        RecyclerView rv = history.requireView().findViewById(R.id.rv_list);
        assertTrue(app.settleUntil(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 1));
        View row = TestBackend.row(app, rv, "Hello Lan");
        // The row found by the subject Hello Lan shows lan, the local part of the recipient's
        // address, in tvSubject.
        assertEquals("lan", ((TextView) row.findViewById(R.id.tvSubject)).getText().toString());
    }

    @Test
    public void u18_addingAContactFromItsCardSavesIt() throws Exception {
        // The card is for an address not yet among the contacts; its add button opens the edit
        // screen with that address filled in.
        ContactDetailActivity.launch(app.current(), "Gang Zhao", "gang@beta.example");
        Activity card = app.follow();
        app.click(card, "tv_add_contact");
        Activity edit = app.follow();
        assertTrue(edit instanceof NewContactEditActivity);
        assertEquals("gang@beta.example", text(app, edit, "et_mail"));
        ((TextView) app.view(edit, "et_name")).setText("Gang Zhao");
        app.click(edit, "tv_confirm");

        assertTrue(edit.isFinishing());
        assertEquals(edit.getString(R.string.add_contact_success), ShadowToast.getTextOfLatestToast());
        // The server's contact list now holds the address, so the save reached the server and did
        // not stay on the screen alone.
        assertTrue(Fixtures.contacts(sid).toString().contains("gang@beta.example"));
    }

    @Test
    public void u19_creatingAGroupSavesItAndListsIt() throws Exception {
        Activity contacts = contacts();
        app.click(contacts, "ll_my_group");
        Activity groups = app.follow();
        assertTrue(groups instanceof GroupActivity);
        app.click(groups, "tv_create_group");
        Activity create = app.follow();
        app.type(create, "et_group_name", "Friends");
        app.click(create, "tvComplete");

        assertTrue(create.isFinishing());
        // The group is checked on the server, then in a group list opened afresh by path.
        assertTrue(TestBackend.api(sid, "pab:getAllGroups", new JsonObject()).toString().contains("Friends"));
        ARouter.getInstance().build("/user/groupActivity").navigation();
        Activity again = app.follow();
        assertNotNull(TestBackend.row(app, (RecyclerView) app.view(again, "rv_list"), "Friends"));
    }

    /** U13 error paths: an empty or too long team name is refused on the screen; the server keeps the name. */
    @Test
    public void u13_teamRenameRefusesEmptyAndLongNames() throws Exception {
        // The name is read first so it can be compared after the refusals.
        String name = teamName();
        ARouter.getInstance().build("/user/myTeamActivity").navigation();
        app.click(app.follow(), "rl_team_name");
        refused(app.follow(), "et_team_name", "tvComplete",
                new String[][] {{"  ", "团队名称不能为空"}, {"Twenty-one characters", "最多可输入20个字符"}});
        assertEquals(name, teamName());
    }

    /** U18 error paths: an empty or malformed address is refused on the screen, a known one by the server. */
    @Test
    public void u18_newContactRefusesBadAndKnownAddresses() throws Exception {
        // The contact count is taken first, so the refusals can be shown to have saved nothing.
        int held = Fixtures.contacts(sid).size();
        NewContactEditActivity.go(app.current(), NewContactEditActivity.ACTION_CREATE, null, "", "");
        Activity edit = app.follow();
        ((TextView) app.view(edit, "et_name")).setText("Ming Two");
        refused(edit, "et_mail", "tv_confirm",
                new String[][] {{"", "邮箱不能为空"}, {"ming@", "邮箱格式不正确"}, {"ming@beta.example", "邮箱已存在"}});
        assertEquals(held, Fixtures.contacts(sid).size());
    }

    /** U19 error paths: an empty, too long or taken name is refused on the screen, a rename to a taken one by the server. */
    @Test
    public void u19_groupNamesRefusedOnScreenAndByServer() throws Exception {
        JsonArray names = new JsonArray();
        names.add(Fixtures.json("name", "Family"));
        names.add(Fixtures.json("name", "Work"));
        JsonObject body = new JsonObject();
        body.add("groups", names);
        // The groups are replaced with Family and Work, and the server's returned list is kept to
        // compare at the end.
        String held = TestBackend.api(sid, "pab:updateAllGroups", body).get("var").toString();
        ARouter.getInstance().build("/user/groupActivity").navigation();
        app.click(app.follow(), "tv_manager");
        Activity manager = app.follow();
        app.click(manager, "create_group");
        Activity create = app.follow();
        // One space counts as empty; Eleven char has 11 characters against the limit of 10; Work
        // repeats an existing group.
        refused(create, "et_group_name", "tvComplete",
                new String[][] {{" ", "分组名称不能为空"}, {"Eleven char", "分组名称长度不能超过10个字符"}, {"Work", "分组名称不能重复"}});
        // Going back returns to the manager screen, whose list is used next.
        app.click(create, "tvBackLeft");

        // The row label is the group name with its member count, here 0; its edit icon opens the
        // rename screen.
        TestBackend.row(app, (RecyclerView) app.view(manager, "recyclerView"), "Family (0)").findViewById(R.id.iv_group_edit).performClick();
        // Renaming Family to Work is refused with a message different from the create screen's
        // duplicate check.
        refused(app.follow(), "et_group_name", "tvComplete", new String[][] {{"Work", "名称已存在"}});
        // The group list still equals the one saved at the start, so neither screen changed it.
        assertEquals(held, TestBackend.api(sid, "pab:getAllGroups", new JsonObject()).get("var").toString());
    }
}
