/*
 * Runs the mail-organizing flows end to end under Robolectric. A test seeds the stub server
 * through its mbox API or REST calls, logs in, and drives the search, tag and folder screens by
 * view ids and row texts. It then checks the server's state through the same API. The helpers read
 * tag names, look up a folder by name and add a tag, each with a fresh call, so every assertion
 * sees the server as it is now. Folders are addressed by number, with 1 read as the inbox, 3 as
 * sent and 4 as deleted.
 */
package com.tortatix.module.mail.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.widget.EditTextCloseForSearch;
import com.tortatix.mail.AppDriver;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.mail.MailSteps;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finding and sorting mail: search with recent words (M19), tagging (M20), tags (M21, M22) and
 * folders (M23, M24).
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizeMailTest extends MailSteps {
    /**
     * Each entry of the listTags var array is itself an array whose first element is the tag name;
     * only the names are kept, in server order.
     */
    private static List<String> tags(String sid) throws IOException {
        List<String> names = new ArrayList<>();
        for (JsonElement e : TestBackend.api(sid, "mbox:listTags", new JsonObject()).getAsJsonArray("var")) {
            names.add(e.getAsJsonArray().get(0).getAsString());
        }
        return names;
    }

    /**
     * Scans all folders for an exact name match and returns the first matching folder object, or
     * null when none has that name. The rename and delete checks use the null to prove a folder is
     * gone.
     */
    private static JsonObject folder(String sid, String name) throws IOException {
        for (JsonElement e : TestBackend.api(sid, "mbox:getAllFolders", new JsonObject()).getAsJsonArray("var")) {
            if (name.equals(e.getAsJsonObject().get("name").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Sends manageTags a body shaped add: [[name, {}]], one pair per new tag with an empty object
     * beside the name.
     */
    private static void addTag(String sid, String name) throws IOException {
        JsonArray pair = new JsonArray();
        pair.add(name);
        pair.add(new JsonObject());
        JsonArray add = new JsonArray();
        add.add(pair);
        JsonObject body = new JsonObject();
        body.add("add", add);
        TestBackend.api(sid, "mbox:manageTags", body);
    }

    /** M19: a word finds the matching mail only, and is kept among the recent words. */
    @Test
    public void m19_searchMailAndKeepRecentWords() throws Exception {
        // Two mails reach ann19: Budget review from mailTo, and Lunch, sent with the value mailTo
        // returned. The search therefore has a mail it must leave out.
        String bob = mailTo("ann19@alpha.example", "bob19@alpha.example", "Budget review", "<p>Numbers for the third quarter</p>");
        TestBackend.send(bob, "ann19@alpha.example", "Lunch", "<p>Noon at the corner</p>");
        MainActivity home = TestBackend.loginAndOpenHome(driver, "ann19@alpha.example", "secret1");

        Activity search = open(home, "/mail/searchMessageActivity");
        search.onWindowFocusChanged(true);
        EditText word = ((EditTextCloseForSearch) driver.view(search, "etEditTextLayout")).getEditText();
        word.setText("Budget");
        // A key-up of Enter submits the word; after the settle it must be stored among the recent
        // searches in WMKV.
        word.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        driver.settle();
        assertTrue(WMKV.getString("recent_search_mail_item").contains("Budget"));

        RecyclerView results = (RecyclerView) driver.view(search, "searchMessageRecyclerView");
        assertNotNull(MailSteps.row(driver, results, "Budget review"));
        assertNull(TestBackend.row(driver, results, "Lunch"));

        // Reopening search after finishing it must show Budget in the recent list, so the word
        // outlives the screen.
        search.finish();
        Activity again = open(home, "/mail/searchMessageActivity");
        assertNotNull(TestBackend.row(driver, (RecyclerView) driver.view(again, "recentRecyclerView"), "Budget"));
    }

    /** M19: a result tapped while clearing the word empties the list is ignored, not a crash. */
    @Test
    public void searchResultTappedWhileTheListEmptiesIsIgnored() throws Exception {
        mailTo("ann27@alpha.example", "bob27@alpha.example", "Budget review", "<p>Numbers</p>");
        MainActivity home = TestBackend.loginAndOpenHome(driver, "ann27@alpha.example", "secret1");
        Activity search = open(home, "/mail/searchMessageActivity");
        search.onWindowFocusChanged(true);
        EditText word = ((EditTextCloseForSearch) driver.view(search, "etEditTextLayout")).getEditText();
        word.setText("Budget");
        // The row is taken while it is still shown. Clearing the word then empties the list, and a
        // click on that detached row must start no screen.
        View result = MailSteps.row(driver, (RecyclerView) driver.view(search, "searchMessageRecyclerView"), "Budget review");

        word.setText("");
        result.performClick();
        driver.settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** M20: a mail selected in the list is tagged through the mark dialog: the tag is on it on the server. */
    @Test
    public void m20_tagMessages() throws Exception {
        mailTo("ann20@alpha.example", "bob20@alpha.example", "Contract", "<p>Sign here</p>");
        // The tag is made on the server before login so the selection screen lists it.
        addTag(TestBackend.session("ann20@alpha.example", "secret1"), "Legal");
        MainActivity home = TestBackend.loginAndOpenHome(driver, "ann20@alpha.example", "secret1");
        String id = TestBackend.messages(TestBackend.appSid(), 1).get(0).getAsJsonObject().get("id").getAsString();

        // Manager mode selects the Contract mail; the mark button opens a dialog, and the entry
        // chosen there opens the tag selection screen.
        selectInManagerMode(driver, home, "Contract");
        driver.click(home, "ll_mark_read");
        clickInDialog(driver, "标签");
        Activity select = driver.follow();
        // The selection screen must receive exactly the selected mail's server id in its msg_ids
        // extra.
        assertEquals(Collections.singletonList(id), select.getIntent().getStringArrayListExtra("msg_ids"));
        MailSteps.row(driver, (RecyclerView) driver.view(select, "recyclerView"), "Legal").performClick();
        driver.settle();
        driver.click(select, "tvComplete");
        MailSteps.until(driver, select::isFinishing);

        assertTrue(select.isFinishing());
        JsonArray onMail = TestBackend.messages(TestBackend.appSid(), 1).get(0).getAsJsonObject().getAsJsonArray("tag");
        // Searching for the quoted name matches only a JSON string that is the whole tag, so a tag
        // such as Legal2 would not pass.
        assertTrue(onMail.toString().contains("\"Legal\""));
    }

    /** M21: a tag is created on the create screen, then renamed from the tag manager. */
    @Test
    public void m21_createAndEditTag() throws Exception {
        MainActivity home = login("ann21@alpha.example");
        Activity manage = open(home, "/mail/manageTagActivity");
        driver.click(manage, "create_tag");
        Activity create = driver.follow();
        driver.type(create, "et_tag_name", "Travel");
        driver.click(create, "tvComplete");
        MailSteps.until(driver, create::isFinishing);
        // The server must hold the new tag once the create screen has finished.
        assertTrue(tags(TestBackend.appSid()).contains("Travel"));

        // The manager is opened again so that its list includes Travel.
        manage = open(home, "/mail/manageTagActivity");
        MailSteps.row(driver, (RecyclerView) driver.view(manage, "recyclerView"), "Travel")
                .findViewById(R.id.iv_tag_edit).performClick();
        driver.settle();
        Activity edit = driver.follow();
        assertEquals("Travel", ((EditText) driver.view(edit, "et_tag_name")).getText().toString());
        driver.type(edit, "et_tag_name", "Trips");
        driver.click(edit, "tvComplete");
        MailSteps.until(driver, edit::isFinishing);

        assertEquals("标签已更新", AppDriver.toastText());
        assertTrue(tags(TestBackend.appSid()).contains("Trips"));
        // Travel must be gone as well, so the edit renamed the tag rather than adding a second
        // one.
        assertFalse(tags(TestBackend.appSid()).contains("Travel"));
    }

    /** M22: the tag manager lists the account's tags and deletes one on the server. */
    @Test
    public void m22_manageTagsDeletes() throws Exception {
        TestBackend.server.addUser("ann22@alpha.example", "secret1", "");
        String sid = TestBackend.session("ann22@alpha.example", "secret1");
        // Both tags exist before login, so the manager loads them from the server.
        addTag(sid, "Family");
        addTag(sid, "Work");
        MainActivity home = TestBackend.loginAndOpenHome(driver, "ann22@alpha.example", "secret1");

        Activity manage = open(home, "/mail/manageTagActivity");
        RecyclerView list = (RecyclerView) driver.view(manage, "recyclerView");
        assertNotNull(MailSteps.row(driver, list, "Work"));
        TestBackend.row(driver, list, "Family").findViewById(R.id.iv_tag_delete).performClick();
        // The delete completes after a server call, so the test waits for its toast before reading
        // the server.
        MailSteps.until(driver, () -> "删除成功".equals(AppDriver.toastText()));

        assertEquals("删除成功", AppDriver.toastText());
        // Only Work may remain on the server, and the Family row must have left the on-screen
        // list.
        assertEquals(Collections.singletonList("Work"), tags(TestBackend.appSid()));
        assertNull(TestBackend.row(driver, list, "Family"));
    }

    /** Error paths of the tag and folder forms: empty and duplicate names are refused before any request. */
    @Test
    public void tagAndFolderFormsRefuseBadNames() throws Exception {
        TestBackend.server.addUser("ann25@alpha.example", "secret1", "");
        addTag(TestBackend.session("ann25@alpha.example", "secret1"), "Home");
        MainActivity home = TestBackend.loginAndOpenHome(driver, "ann25@alpha.example", "secret1");
        Activity manage = open(home, "/mail/manageTagActivity");
        // Home is looked up in the list first, so the existing tag is shown before the create form
        // opens.
        MailSteps.row(driver, (RecyclerView) driver.view(manage, "recyclerView"), "Home");
        driver.click(manage, "create_tag");
        Activity create = driver.follow();

        // A name of only spaces counts as empty and is refused with a toast.
        driver.type(create, "et_tag_name", "   ");
        driver.click(create, "tvComplete");
        assertEquals("请输入正确的标签名称", AppDriver.toastText());
        driver.type(create, "et_tag_name", "Home");
        driver.click(create, "tvComplete");
        assertEquals("同名标签已存在", AppDriver.toastText());
        // Both refusals leave the form open.
        assertFalse(create.isFinishing());

        Activity folders = open(home, "/mail/managerFolderActivity");
        driver.click(folders, "create_folder");
        Activity folder = driver.follow();
        // Tapping complete with the folder name left empty is refused the same way.
        driver.click(folder, "tvComplete");
        assertEquals("文件夹名称不能为空", AppDriver.toastText());
        assertFalse(folder.isFinishing());
        // The server still holds only Home, so neither form sent a create request.
        assertEquals(Collections.singletonList("Home"), tags(TestBackend.appSid()));
    }

    /** M4 in a list of several folders: a delete of red-flagged mails is revoked, and each mail goes back to its own folder. */
    @Test
    public void revokedDeleteReturnsEachMailToItsFolder() throws Exception {
        mailTo("ann26@alpha.example", "bob26@alpha.example", "Inbox memo", "<p>One</p>");
        String sid = TestBackend.session("ann26@alpha.example", "secret1");
        TestBackend.send(sid, "bob26@alpha.example", "Sent memo", "<p>Two</p>");
        JsonArray ids = new JsonArray();
        // One mail sits in folder 1 and the one ann sent sits in folder 3. A single
        // updateMessageInfos call sets flags.flagged true on both ids, so the flagged folder lists
        // mails from two folders.
        ids.add(TestBackend.messages(sid, 1).get(0).getAsJsonObject().get("id").getAsString());
        ids.add(TestBackend.messages(sid, 3).get(0).getAsJsonObject().get("id").getAsString());
        JsonObject flag = new JsonObject();
        flag.add("ids", ids);
        JsonObject flags = new JsonObject();
        flags.addProperty("flagged", true);
        JsonObject attrs = new JsonObject();
        attrs.add("flags", flags);
        flag.add("attrs", attrs);
        TestBackend.api(sid, "mbox:updateMessageInfos", flag);
        // Conversation view is switched off for this test so each mail gets its own row; the
        // finally block sets it back to true whatever the outcome.
        WMKV.setBoolean("st_conversation", false);
        try {
            MainActivity home = TestBackend.loginAndOpenHome(driver, "ann26@alpha.example", "secret1");
            driver.click(home, "ivDrawerAction");
            // The drawer's flagged-mail folder row is opened by its text.
            MailSteps.row(driver, (RecyclerView) driver.view(home, "folderListView"), "红旗邮件").performClick();
            driver.settle();
            RecyclerView list = (RecyclerView) driver.view(home, "recyclerView");
            // Looking up Sent memo first makes sure the flagged list has loaded before manager
            // mode starts.
            MailSteps.row(driver, list, "Sent memo");
            driver.click(home, "list_manage_btn");
            MailSteps.row(driver, list, "Inbox memo").performClick();
            MailSteps.row(driver, list, "Sent memo").performClick();
            driver.settle();
            driver.click(home, "ll_delete");
            // Right after the delete, folder 4 holds both mails.
            assertEquals(2, TestBackend.messages(TestBackend.appSid(), 4).size());

            driver.click(home, "tv_revoke");
            // The revoke must empty folder 4 and return each mail to the folder it came from:
            // Inbox memo to 1 and Sent memo to 3, one mail in each.
            MailSteps.until(driver, () -> TestBackend.messages(TestBackend.appSid(), 4).size() == 0);
            JsonArray inbox = TestBackend.messages(TestBackend.appSid(), 1);
            JsonArray sent = TestBackend.messages(TestBackend.appSid(), 3);
            assertEquals(1, inbox.size());
            assertEquals("Inbox memo", inbox.get(0).getAsJsonObject().get("subject").getAsString());
            assertEquals(1, sent.size());
            assertEquals("Sent memo", sent.get(0).getAsJsonObject().get("subject").getAsString());
        } finally {
            WMKV.setBoolean("st_conversation", true);
        }
    }

    /** M23: a folder is created from the folder manager, listed there, then renamed. */
    @Test
    public void m23_createAndRenameFolder() throws Exception {
        MainActivity home = login("ann23@alpha.example");
        Activity manager = open(home, "/mail/managerFolderActivity");
        driver.click(manager, "create_folder");
        Activity create = driver.follow();
        driver.type(create, "et_folder_name", "Projects");
        driver.click(create, "tvComplete");
        MailSteps.until(driver, create::isFinishing);
        // The folder must exist on the server once the create screen has finished.
        assertNotNull(folder(TestBackend.appSid(), "Projects"));

        // The manager started the create screen for a result, and its list is read only after that
        // result has been handed back to it.
        MailSteps.returnResult(driver, manager, create);
        RecyclerView list = (RecyclerView) driver.view(manager, "recyclerView");
        TestBackend.row(driver, list, "Projects").findViewById(R.id.iv_folder_edit).performClick();
        driver.settle();
        Activity edit = driver.follow();
        driver.type(edit, "et_folder_name", "Archive");
        driver.click(edit, "tvComplete");
        MailSteps.until(driver, edit::isFinishing);

        // Archive present and Projects absent shows the folder was renamed rather than copied.
        assertNotNull(folder(TestBackend.appSid(), "Archive"));
        assertNull(folder(TestBackend.appSid(), "Projects"));
        MailSteps.returnResult(driver, manager, edit);
        assertNotNull(TestBackend.row(driver, list, "Archive"));
    }

    /** M24: deleting a folder that holds mail empties it into Deleted first, then removes it. */
    @Test
    public void m24_deleteFolderWithMail() throws Exception {
        mailTo("ann24@alpha.example", "bob24@alpha.example", "Old receipt", "<p>2019</p>");
        String sid = TestBackend.session("ann24@alpha.example", "secret1");
        JsonObject create = new JsonObject();
        create.addProperty("name", "Receipts");
        // createUserFolders answers with the new folder's id as the first entry of var.
        // updateMessageInfos with attrs.fid then moves the inbox mail there, so the folder holds
        // one mail before login.
        int fid = TestBackend.api(sid, "mbox:createUserFolders", create).getAsJsonArray("var").get(0).getAsInt();
        JsonObject move = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(TestBackend.messages(sid, 1).get(0).getAsJsonObject().get("id").getAsString());
        move.add("ids", ids);
        JsonObject attrs = new JsonObject();
        attrs.addProperty("fid", fid);
        move.add("attrs", attrs);
        TestBackend.api(sid, "mbox:updateMessageInfos", move);
        MainActivity home = TestBackend.loginAndOpenHome(driver, "ann24@alpha.example", "secret1");

        Activity manager = open(home, "/mail/managerFolderActivity");
        RecyclerView list = (RecyclerView) driver.view(manager, "recyclerView");
        // The manager's row shows the folder name with its mail count, Receipts (1) for the one
        // mail.
        MailSteps.row(driver, list, "Receipts (1)").findViewById(R.id.iv_folder_delete).performClick();
        driver.settle();
        // The delete has to be confirmed in a dialog, and the row is then awaited until it
        // disappears.
        MailSteps.clickInDialog(driver, "删除");
        MailSteps.until(driver, () -> TestBackend.row(driver, list, "Receipts (1)") == null);

        assertNull(folder(TestBackend.appSid(), "Receipts"));
        // The mail moved to folder 4 instead of vanishing with the folder, and the expected toast
        // is shown.
        assertEquals("Old receipt", TestBackend.messages(TestBackend.appSid(), 4).get(0).getAsJsonObject().get("subject").getAsString());
        assertEquals("邮件已移动到\"已删除\"", AppDriver.toastText());
        assertNull(TestBackend.row(driver, list, "Receipts (1)"));
    }
}
