/*
 * Drives the letter-to-the-future tab of the home page against the shared test backend. A second
 * account, held as the static bob session, posts public letters through OfficeApi and reads the
 * public list back. Tests run in name order because they share the server's state: letters posted
 * in setup, s4 and s5 stay, and s1 takes the setup letter off the public list. Each test logs in
 * again with its own AppDriver, then checks the result on the server, in a toast, or in the
 * activity that follow() returns.
 */
package com.tortatix.mail.module.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.mail.AppDriver;
import com.tortatix.mail.module.sns.R;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.calendar.OfficeApi;
import com.tortatix.module.mail.MailSteps;
import com.tortatix.mail.module.sns.future.FutureMessageFragment;
import com.tortatix.mail.module.sns.future.FutureSettingActivity;
import com.tortatix.mail.module.sns.future.FutureSuccessActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Calendar;

/**
 * Letters to the future from the home page's future tab: browse and report public letters (S1),
 * write one (S2), choose its stamp and date and send it (S3).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FutureMailTest {
    /**
     * Session of the second account, used to post letters and to read the public list as someone
     * other than the app's user.
     */
    private static String bob;

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.startServer();
        TestBackend.server.addUser("ann@88.com", "pass1234", "13800000001");
        TestBackend.server.addUser("bob@88.com", "pass1234", "13800000002");
        // This logs in directly on the server, not through the app.
        bob = TestBackend.session("bob@88.com", "pass1234");
        JsonObject letter = new JsonObject();
        letter.addProperty("subject", "Dear me in 2030");
        letter.addProperty("content", "Keep rowing.");
        // The send time is one year ahead: 86,400,000 ms per day × 365 = 31,536,000,000 ms.
        letter.addProperty("sendTime", System.currentTimeMillis() + 86_400_000L * 365);
        // Published, so that s1 finds it on the public tab.
        letter.addProperty("isPublish", true);
        OfficeApi.x("POST", "mailFuture", bob, letter);
    }

    @AfterClass
    public static void stopServer() {
        TestBackend.stopServer();
    }

    @Test
    public void s1_browsePublicLettersAndReport() throws Exception {
        AppDriver app = new AppDriver();
        Activity home = TestBackend.loginAndOpenHome(app, "ann@88.com", "pass1234");
        app.click(home, "ll_menu_future");
        // row scrolls the list one position at a time until a child shows the subject; it returns
        // null if no child ever does.
        View row = TestBackend.row(app, (RecyclerView) app.view(home, "rv_list"), "Dear me in 2030");
        assertNotNull(row);

        // Two readers reported it before; the third report takes it off the public list.
        JsonObject report = new JsonObject();
        // At this point the setup letter is the only published one, so index 0 is that letter.
        report.addProperty("id", publicLetters().get(0).getAsJsonObject().get("id").getAsInt());
        report.addProperty("content", "spam");
        // Two reports from the other account go straight to the server, which makes the app's
        // report below the third.
        OfficeApi.x("POST", "mailFuture/feedback", bob, report);
        OfficeApi.x("POST", "mailFuture/feedback", bob, report);
        row.findViewById(R.id.iv_future_more).performClick();
        app.settle();
        // This opens the row's menu and picks the report entry by its text.
        MailSteps.clickInDialog(app, "举报");
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.et_report_content)).setText("spam");
        // The reason text must be in place before the positive button sends the report.
        reason.findViewById(R.id.positive).performClick();
        app.settle();

        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        // After the third report the public list is empty, because the setup letter was its only
        // entry.
        assertEquals(0, publicLetters().size());
    }

    @Test
    public void s2_writeALetterToTheFuture() {
        AppDriver app = new AppDriver();
        Activity compose = openCompose(app);
        // Only the prefix of the compose page's tip is checked.
        assertTrue(((TextView) app.view(compose, "tvFutureTips")).getText().toString().startsWith("已有"));
        app.type(compose, "et_title", "To me, later");
        app.type(compose, "et_content", "Remember this winter.");
        // right_text_btn moves on to the settings page; nothing is sent yet.
        app.click(compose, "right_text_btn");

        // The draft stays with the account while the settings page opens.
        assertEquals(FutureSettingActivity.class, app.follow().getClass());
        // The draft is read back from the default account, not from the settings page.
        assertEquals("To me, later", AccountStore.getDefaultAccount().getFutureContentInfo().title);
        assertEquals("Remember this winter.", AccountStore.getDefaultAccount().getFutureContentInfo().content);
    }

    @Test
    public void s3_chooseStampAndDateThenSend() throws Exception {
        AppDriver app = new AppDriver();
        Activity compose = openCompose(app);
        app.type(compose, "et_title", "Open in a year");
        app.type(compose, "et_content", "Did the boat float?");
        app.click(compose, "right_text_btn");
        Activity settings = app.follow();

        // Stamp: the picker returns the chosen stamp.
        app.click(settings, "ll_stamp_layout");
        // The stamp picker is started for a result, and the request is read from the settings
        // activity's shadow. The matching start on the application's queue is taken off as well,
        // so that a later follow() does not see it.
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The test opens the picker itself from the recorded intent, and further down hands its
        // result back by hand.
        Activity picker = app.open(asked.intent);
        ViewPager cards = (ViewPager) app.view(picker, "viewPager");
        // This picks the first stamp card in the pager.
        cards.getChildAt(0).findViewById(R.id.rl_postage_root).performClick();
        app.click(picker, "tv_future_confirm");
        ShadowActivity chosen = shadowOf(picker);
        // receiveResult delivers the picker's result code and intent to the settings page, as
        // onActivityResult would.
        shadowOf(settings).receiveResult(asked.intent, chosen.getResultCode(), chosen.getResultIntent());
        // Date: one year from now.
        app.click(settings, "rl_receive_root");
        Dialog dates = ShadowDialog.getLatestDialog();
        // The one-year option in the date dialog, confirmed with its OK button.
        MailSteps.clickInDialog(app, "一年");
        dates.findViewById(R.id.tv_ok).performClick();
        app.settle();
        app.click(settings, "tv_future_send");

        JsonObject sent = null;
        // The sent letter is found by subject and the last match wins; with no match, sent stays
        // null and the next line throws.
        for (JsonElement letter : publicLetters()) {
            if ("Open in a year".equals(letter.getAsJsonObject().get("subject").getAsString())) {
                sent = letter.getAsJsonObject();
            }
        }
        assertEquals("Did the boat float?", sent.get("content").getAsString());
        // The chosen stamp is stored on the letter as a URL ending in .png.
        assertTrue(sent.get("postageUrl").getAsString().endsWith(".png"));
        Calendar when = Calendar.getInstance();
        when.setTimeInMillis(sent.get("expireTime").getAsLong());
        // expireTime must fall in next year, counted in the default time zone.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) + 1, when.get(Calendar.YEAR));
        // After sending, the next activity is the success page.
        assertEquals(FutureSuccessActivity.class, app.follow().getClass());
    }

    @Test
    public void s4_aLetterTappedWhileTheListRefreshes() throws Exception {
        // This test posts its own letter because s1, which runs earlier by name, has taken the
        // setup letter off the public list.
        JsonObject letter = new JsonObject();
        letter.addProperty("subject", "Still afloat");
        letter.addProperty("content", "Yes.");
        letter.addProperty("sendTime", System.currentTimeMillis() + 86_400_000L * 365);
        letter.addProperty("isPublish", true);
        OfficeApi.x("POST", "mailFuture", bob, letter);
        AppDriver app = new AppDriver();
        Activity home = TestBackend.loginAndOpenHome(app, "ann@88.com", "pass1234");
        app.click(home, "ll_menu_future");
        RecyclerView list = (RecyclerView) app.view(home, "rv_list");
        View row = TestBackend.row(app, list, "Still afloat");

        // Pull to refresh, then tap the letter's share button before the new page has come.
        FutureMessageFragment future = null;
        // The tab's fragment is looked up among the home activity's fragments; the last
        // FutureMessageFragment wins, and if there is none it stays null.
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof FutureMessageFragment) {
                future = (FutureMessageFragment) f;
            }
        }
        // onRefresh is called directly and nothing settles before the tap, so the share tap lands
        // while the reload is still pending.
        future.onRefresh((SmartRefreshLayout) future.requireView().findViewById(R.id.refreshLayout));
        row.findViewById(R.id.iv_future_share).performClick();
        app.settle();

        // The letter must still be found once the refresh and the tap have settled.
        assertNotNull(TestBackend.row(app, list, "Still afloat"));
    }

    @Test
    public void s5_loadMoreDuringARefreshShowsEachLetterOnce() throws Exception {
        JsonObject letter = new JsonObject();
        letter.addProperty("subject", "Calm seas ahead");
        letter.addProperty("content", "Hope so.");
        letter.addProperty("sendTime", System.currentTimeMillis() + 86_400_000L * 365);
        letter.addProperty("isPublish", true);
        // A letter of its own, for the same reason as in s4.
        OfficeApi.x("POST", "mailFuture", bob, letter);
        AppDriver app = new AppDriver();
        Activity home = TestBackend.loginAndOpenHome(app, "ann@88.com", "pass1234");
        app.click(home, "ll_menu_future");
        RecyclerView list = (RecyclerView) app.view(home, "rv_list");
        assertNotNull(TestBackend.row(app, list, "Calm seas ahead"));
        // The item count once the letter is shown; the list must come back to this count after the
        // refresh.
        int shown = list.getAdapter().getItemCount();

        // Pull to refresh, then reach the end of the list before the first page has come.
        FutureMessageFragment future = null;
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof FutureMessageFragment) {
                future = (FutureMessageFragment) f;
            }
        }
        SmartRefreshLayout refresh = future.requireView().findViewById(R.id.refreshLayout);
        future.onRefresh(refresh);
        // onLoadMore comes right after onRefresh with no settle between them, so a next-page
        // request races the refresh's first page.
        future.onLoadMore(refresh);
        // The wait ends once the list again holds at least the earlier number of items.
        app.settleUntil(() -> list.getAdapter().getItemCount() >= shown);
        Thread.sleep(500); // a second page, if one was asked for, comes in as well
        app.settle();

        // The count must be equal, not greater, so a second page that arrived during the refresh
        // must have added no duplicate letters.
        assertEquals(shown, list.getAdapter().getItemCount());
    }

    @Test
    public void aLetterNeedsATitleAndADate() throws Exception {
        AppDriver app = new AppDriver();
        Activity compose = openCompose(app);
        // The count before, so that the end of the test can show that nothing was published.
        int letters = publicLetters().size();
        app.type(compose, "et_content", "No title yet.");
        app.click(compose, "right_text_btn");
        // With content filled in but no title, the next button only shows a toast, and the compose
        // page stays current.
        assertEquals("标题不能为空", AppDriver.toastText());
        assertEquals(compose, app.follow());

        app.type(compose, "et_title", "Undated");
        app.click(compose, "right_text_btn");
        Activity settings = app.follow();
        // Sending before a receive date is chosen is refused with a toast.
        app.click(settings, "tv_future_send");
        assertEquals("请选择收信时间", AppDriver.toastText());
        assertEquals(letters, publicLetters().size());
    }

    /** Home page, future tab, the write button. */
    private static Activity openCompose(AppDriver app) {
        Activity home = TestBackend.loginAndOpenHome(app, "ann@88.com", "pass1234");
        app.click(home, "ll_menu_future");
        app.click(home, "future_button");
        // follow returns the activity the write button started, which is the compose page.
        return app.follow();
    }

    private static JsonArray publicLetters() throws IOException {
        // The list is read with the other account's session; its data array holds the published
        // letters.
        return OfficeApi.x("GET", "mailFuture/list", bob, null).getAsJsonObject().getAsJsonArray("data");
    }
}
