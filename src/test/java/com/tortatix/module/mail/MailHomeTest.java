package com.tortatix.module.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortatix.lib.base.widget.adview.AdBannerView;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.mail.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home page after a login: the inbox, the folder drawer and the batch actions (M1, M2, M4, M5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MailHomeTest extends MailSteps {
    /** The screens of a test close after it: a home left open would still answer the next test's batch actions. */
    @After
    public void closeScreens() {
        for (Activity screen = driver.current(); screen != null && !screen.isFinishing(); screen = driver.current()) {
            screen.finish();
        }
        destroyFinished(driver);
    }

    /** M1: the home page opens on the inbox; the drawer lists the account and its folders; the Mine tab shows the account. */
    @Test
    public void m1_homeTabsAndFolderDrawer() {
        MainActivity home = login("home1@alpha.example");

        assertEquals("收件箱", ((TextView) driver.view(home, "tvFolderName")).getText().toString());
        driver.click(home, "ivDrawerAction");
        RecyclerView drawer = (RecyclerView) driver.view(home, "folderListView");
        assertNotNull(TestBackend.row(driver, drawer, "home1@alpha.example"));
        assertNotNull(TestBackend.row(driver, drawer, "草稿箱"));
        assertNotNull(TestBackend.row(driver, drawer, "已发送"));

        driver.click(home, "ll_menu_mine");
        assertEquals("home1@alpha.example", ((TextView) driver.view(home, "tv_mail")).getText().toString());
    }

    /** M2: a mail sent to the account is listed in the inbox with its subject and summary. */
    @Test
    public void m2_inboxListsArrivedMail() throws Exception {
        mailTo("home2@alpha.example", "bob2@alpha.example", "Lunch on Friday", "<p>Shall we meet at noon?</p>");
        MainActivity home = TestBackend.loginAndOpenHome(driver, "home2@alpha.example", "secret1");

        RecyclerView list = (RecyclerView) driver.view(home, "recyclerView");
        assertNotNull(TestBackend.row(driver, list, "Lunch on Friday"));
        assertNotNull(TestBackend.row(driver, list, "Shall we meet at noon?"));
        assertNotNull(TestBackend.row(driver, list, "1封未读"));
    }

    /** M4: in manager mode a selected mail is deleted: the server moves it to the deleted folder. */
    @Test
    public void m4_managerModeDeletesSelectedMail() throws Exception {
        mailTo("home4@alpha.example", "bob4@alpha.example", "Old newsletter", "<p>Read me later</p>");
        MainActivity home = TestBackend.loginAndOpenHome(driver, "home4@alpha.example", "secret1");

        selectInManagerMode(driver, home, "Old newsletter");
        driver.click(home, "ll_delete");

        JsonArray deleted = TestBackend.messages(TestBackend.appSid(), 4);
        assertEquals(1, deleted.size());
        assertEquals("Old newsletter", deleted.get(0).getAsJsonObject().get("subject").getAsString());
        assertEquals(0, TestBackend.messages(TestBackend.appSid(), 1).size());
    }

    /** M4: "mark read" in manager mode opens the mark dialog (with tags) and marks the selected mail alone read on the server. */
    @Test
    public void m4_managerModeMarksSelectedMailRead() throws Exception {
        String bob = mailTo("home6@alpha.example", "bob6@alpha.example", "Team lunch", "<p>Friday</p>");
        TestBackend.send(bob, "home6@alpha.example", "Budget draft", "<p>Numbers</p>");
        MainActivity home = TestBackend.loginAndOpenHome(driver, "home6@alpha.example", "secret1");

        selectInManagerMode(driver, home, "Team lunch");
        driver.click(home, "ll_mark_read");
        assertNotNull(TestBackend.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "标签"));
        clickInDialog(driver, "标记为已读");

        JsonArray inbox = TestBackend.messages(TestBackend.appSid(), 1);
        assertEquals(2, inbox.size());
        for (JsonElement m : inbox) {
            JsonObject mail = m.getAsJsonObject();
            assertEquals(mail.get("subject").getAsString().equals("Team lunch"),
                    mail.getAsJsonObject("flags").get("read").getAsBoolean());
        }
    }

    /** M5: choosing the sent folder in the drawer shows the mails the account sent. */
    @Test
    public void m5_drawerSwitchesToSentFolder() throws Exception {
        TestBackend.server.addUser("home5@alpha.example", "secret1", "");
        TestBackend.send(TestBackend.session("home5@alpha.example", "secret1"), "carol5@outside.example",
                "Quarterly figures", "<p>Attached below</p>");
        MainActivity home = TestBackend.loginAndOpenHome(driver, "home5@alpha.example", "secret1");

        driver.click(home, "ivDrawerAction");
        TestBackend.row(driver, (RecyclerView) driver.view(home, "folderListView"), "已发送").performClick();
        driver.settle();

        assertEquals("已发送", ((TextView) driver.view(home, "tvFolderName")).getText().toString());
        assertTrue(TestBackend.row(driver, (RecyclerView) driver.view(home, "recyclerView"), "Quarterly figures") != null);
    }

    /** B5: the drawer shows the ad the server places in the sidebar. */
    @Test
    public void b5_drawerShowsTheSidebarAd() {
        TestBackend.server.publishAdvertisement(AdBannerView.BANNER_LOCATION_SLIDE_BAR, "抽卡活动",
                TestBackend.server.url() + "banner.png", "https://m.mail.example/card");
        MainActivity home = login("home7@alpha.example");

        driver.click(home, "ivDrawerAction");
        ViewPager ads = driver.view(home, "sidebar_adview").findViewById(R.id.view_pager);
        assertTrue(ads.getAdapter().getCount() > 0);
    }
}
