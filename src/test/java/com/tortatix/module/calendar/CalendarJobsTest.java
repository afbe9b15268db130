/*
 * Exercises the calendar screens end to end. Each test logs in as the first account, opens the
 * calendar from the home page, and acts through AppDriver. It then checks what the server holds,
 * read back with OfficeApi or TestBackend under one of the two accounts' sessions. Fixtures such
 * as events, invitations, calendars, and disk files with share links are posted straight to the
 * server before the app opens. The helpers at the end open the new-schedule form, add a person
 * through the people screen, find the single event with a given summary, and locate a day's cell
 * in the month grid.
 */
package com.tortatix.module.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tortatix.lib.base.config.EnvConfig;
import com.tortatix.lib.base.ui.page.AttachmentPreviewActivity;
import com.tortatix.lib.base.ui.page.ImagePreviewAct;
import com.tortatix.mail.AppDriver;
import com.tortatix.mail.TestBackend;
import com.tortatix.module.mail.MailSteps;
import com.tortatix.module.user.contact.Fixtures;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The calendar jobs, from the discovery tab of the home page after a login. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {
    /**
     * One hour in milliseconds (60 × 60 × 1000); every event these tests post lasts exactly this
     * long.
     */
    private static final long HOUR = 3_600_000L;

    @BeforeClass
    public static void startServer() throws Exception {
        TestBackend.startServer();
        // Both accounts exist for the whole class, and each test opens sessions with them as it
        // needs.
        TestBackend.server.addUser("ann@88.com", "pass1234", "13800000001");
        TestBackend.server.addUser("bob@88.com", "pass1234", "13800000002");
    }

    @AfterClass
    public static void stopServer() {
        TestBackend.stopServer();
    }

    /** Opens the calendar as the app does: home, discovery tab, the calendar entry. */
    static Activity openCalendar(AppDriver app) {
        // The framework's clock (android.text.format.Time) runs on Robolectric's; set it to today.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Activity home = TestBackend.loginAndOpenHome(app, "ann@88.com", "pass1234");
        app.click(home, "ll_menu_contact");
        app.click(home, "ll_calendar_layout");
        return app.follow();
    }

    @Test
    public void c1_monthViewShowsTheDaysEvents() throws Exception {
        String ann = TestBackend.session("ann@88.com", "pass1234");
        java.util.Calendar today = java.util.Calendar.getInstance();
        java.util.Calendar other = (java.util.Calendar) today.clone();
        // The other day is yesterday, or tomorrow when today is the 1st, so it stays in the same
        // month and shows in the same grid. For example, on the 1st the other day is the 2nd, at
        // 10:00.
        other.add(java.util.Calendar.DAY_OF_MONTH, today.get(java.util.Calendar.DAY_OF_MONTH) > 1 ? -1 : 1);
        other.set(java.util.Calendar.HOUR_OF_DAY, 10);
        // The first event starts now, so it lies on today.
        long now = today.getTimeInMillis();
        OfficeApi.x("POST", "mailEvent", ann, MailSteps.o("summary", "Rowing practice", "dtstart", now, "dtend", now + HOUR));
        OfficeApi.x("POST", "mailEvent", ann, MailSteps.o("summary", "Regatta", "dtstart", other.getTimeInMillis(),
                "dtend", other.getTimeInMillis() + HOUR));
        AppDriver app = new AppDriver();
        Activity calendar = openCalendar(app);

        assertEquals(CalendarActivity.class, calendar.getClass());
        // At first the day view (switcher) shows only today's events.
        View dayView = app.view(calendar, "switcher");
        assertNotNull(TestBackend.findText(dayView, "Rowing practice"));
        assertNull(TestBackend.findText(dayView, "Regatta"));
        // a click on the other day in the month grid shows that day's events instead
        dayCell(app.view(calendar, "calendarView"), other.get(java.util.Calendar.DAY_OF_MONTH)).performClick();
        // After the tap on the other day's cell, the day view holds only that day's event.
        app.settle();
        assertNotNull(TestBackend.findText(dayView, "Regatta"));
        assertNull(TestBackend.findText(dayView, "Rowing practice"));
        // the list mode lists them all
        app.click(calendar, "iv_list_mode");
        // List mode holds the events of both days, and row scrolls the list until it finds each
        // one.
        RecyclerView list = (RecyclerView) app.view(calendar, "schedule_list");
        assertNotNull(TestBackend.row(app, list, "Rowing practice"));
        assertNotNull(TestBackend.row(app, list, "Regatta"));
    }

    @Test
    public void c2_createAndEditASchedule() throws Exception {
        AppDriver app = new AppDriver();
        Activity calendar = openCalendar(app);
        Activity create = newSchedule(app, calendar, "Boat repair");
        // A new schedule goes into the default calendar, whose name shows as the hint inside the
        // group row.
        assertEquals("我的日历", ((TextView) app.view(create, "ll_calendar_group_layout")
                .findViewById(R.id.tv_add_participant_hint)).getText().toString());
        app.click(create, "right_btn");

        assertTrue(create.isFinishing());
        // onlyEvent also asserts that the summary occurs once, so the save created exactly one
        // event.
        JsonObject saved = onlyEvent(TestBackend.appSid(), "Boat repair");
        // With no time chosen, the form saves an event exactly one hour long.
        assertEquals(HOUR, saved.get("dtend").getAsLong() - saved.get("dtstart").getAsLong());
        OfficeApi.returnTo(app, calendar);
        View shown = TestBackend.findText(app.view(calendar, "switcher"), "Boat repair");

        // edit: the event on the day view, its detail, the edit button
        shown.performClick();
        app.settle();
        // The tap on the event in the day view opened its detail page.
        Activity detail = app.follow();
        app.click(detail, "ivEdit");
        Activity edit = app.follow();
        app.type(edit, "et_schedule_name", "Boat repair and paint");
        app.click(edit, "right_btn");
        // Saving an edit asks whether to notify attendees; the test takes the no-send choice.
        MailSteps.clickInDialog(app, "不发送");
        assertTrue(edit.isFinishing());
        // The id is the same before and after, so the edit updated the event instead of creating a
        // new one.
        assertEquals(saved.get("id").getAsLong(), onlyEvent(TestBackend.appSid(), "Boat repair and paint").get("id").getAsLong());
    }

    @Test
    public void c3_answerAnInvitation() throws Exception {
        String bob = TestBackend.session("bob@88.com", "pass1234");
        long start = System.currentTimeMillis() + HOUR;
        JsonObject invite = MailSteps.o("summary", "Crew meeting", "dtstart", start, "dtend", start + HOUR, "isSendEmail", true);
        // The organizer's account is listed first and the app's account second, which is why the
        // check below reads attendee index 1.
        invite.add("attendees", new com.google.gson.Gson().toJsonTree(new Object[]{
                MailSteps.o("email", "bob@88.com"), MailSteps.o("email", "ann@88.com")}));
        // The server answers the create with the new event's id.
        long id = OfficeApi.x("POST", "mailEvent", bob, invite).getAsLong();
        AppDriver app = new AppDriver();
        Activity calendar = openCalendar(app);
        TestBackend.findText(app.view(calendar, "switcher"), "Crew meeting").performClick();
        app.settle();
        Activity detail = app.follow();
        // only the organizer may edit it
        assertEquals(View.GONE, app.view(detail, "ivEdit").getVisibility());
        assertEquals("接受", ((TextView) app.view(detail, "tvAcceptText")).getText().toString());

        app.click(detail, "llAcceptRoot");
        // Accepting changes the label, sets the second attendee's partStat on the server, and puts
        // a reply in the organizer's folder 1 whose subject is the summary with a prefix.
        assertEquals("已接受", ((TextView) app.view(detail, "tvAcceptText")).getText().toString());
        JsonObject event = OfficeApi.x("GET", "mailEvent/" + id, bob, null).getAsJsonObject();
        assertEquals("ACCEPTED", event.getAsJsonArray("attendees").get(1).getAsJsonObject().get("partStat").getAsString());
        assertEquals("接受: Crew meeting", TestBackend.messages(bob, 1).get(0).getAsJsonObject().get("subject").getAsString());
    }

    @Test
    public void c4_hideAndDeleteACalendar() throws Exception {
        String ann = TestBackend.session("ann@88.com", "pass1234");
        // A second calendar of type 0, owned by the app's account.
        OfficeApi.x("POST", "calendars", ann, MailSteps.o("title", "Rowing club", "type", 0, "skin", "#53A0B8"));
        // OfficeApi.calendar looks the calendar up by title; its id ties the event below to it.
        long club = OfficeApi.calendar(ann, "Rowing club").get("id").getAsLong();
        long now = System.currentTimeMillis();
        OfficeApi.x("POST", "mailEvent", ann, MailSteps.o("summary", "Erg test", "dtstart", now, "dtend", now + HOUR, "calendarId", club));
        AppDriver app = new AppDriver();
        Activity calendar = openCalendar(app);
        assertNotNull(TestBackend.findText(app.view(calendar, "switcher"), "Erg test"));

        // hide: untick the calendar and leave the list
        app.click(calendar, "iv_my_calendar");
        Activity groups = app.follow();
        RecyclerView list = (RecyclerView) app.view(groups, "rv_list");
        // A tap on the row unticks the calendar; the server's commonUse is checked only after
        // leaving the list.
        TestBackend.row(app, list, "Rowing club").performClick();
        app.settle();
        OfficeApi.back(app, groups);
        assertEquals(0, OfficeApi.calendar(ann, "Rowing club").get("commonUse").getAsInt());
        OfficeApi.returnTo(app, calendar);
        // The hidden calendar's event is gone from the day view.
        assertNull(TestBackend.findText(app.view(calendar, "switcher"), "Erg test"));

        // delete it, keeping its events
        app.click(calendar, "iv_my_calendar");
        groups = app.follow();
        // right_btn switches the list into edit mode, where the rows show their delete icons.
        app.click(groups, "right_btn");
        list = (RecyclerView) app.view(groups, "rv_list");
        TestBackend.row(app, list, "Rowing club").findViewById(R.id.iv_delete).performClick();
        app.settle();
        // This choice deletes only the calendar, so the event survives and onlyEvent still finds
        // it.
        MailSteps.clickInDialog(app, "仅删除日历");
        assertNull(OfficeApi.calendar(ann, "Rowing club"));
        assertNull(TestBackend.row(app, list, "Rowing club"));
        assertNotNull(onlyEvent(ann, "Erg test"));
    }

    @Test
    public void c5_createAndShareACalendar() throws Exception {
        AppDriver app = new AppDriver();
        Activity calendar = openCalendar(app);
        app.click(calendar, "iv_my_calendar");
        Activity groups = app.follow();
        app.click(groups, "ll_create_group");
        Activity edit = app.follow();
        app.type(edit, "calendar_name", "Coaches");
        // The other account is added as a member through the same people screen that participants
        // use.
        addPerson(app, edit, "ll_add_member", "bob@88.com");
        // their role
        app.click(edit, "ll_member_private");
        Activity role = app.follow();
        // The role screen's list also has the id rv_tag_color; the row with the editor label is
        // picked.
        TestBackend.row(app, (RecyclerView) app.view(role, "rv_tag_color"), "编辑者").performClick();
        app.click(role, "tvComplete");
        // returnResult hands the role screen's result back to the edit form, as it does for the
        // colour screen below.
        MailSteps.returnResult(app, edit, role);
        assertEquals("成员为编辑者", ((TextView) app.view(edit, "tv_member_private")).getText().toString());
        // the colour: the second of the palette
        app.click(edit, "ll_group_color");
        Activity colour = app.follow();
        ((RecyclerView) app.view(colour, "rv_tag_color")).getChildAt(1).performClick();
        app.click(colour, "tvComplete");
        MailSteps.returnResult(app, edit, colour);
        app.click(edit, "right_btn");

        assertTrue(edit.isFinishing());
        JsonObject saved = OfficeApi.calendar(TestBackend.appSid(), "Coaches");
        assertEquals("#C25827", saved.get("skin").getAsString());
        // The added member is the second entry of memberList, with role 2 from the editor choice
        // above.
        JsonObject member = saved.getAsJsonArray("memberList").get(1).getAsJsonObject();
        assertEquals("bob@88.com", member.get("email").getAsString());
        assertEquals(2, member.get("role").getAsInt());
        // shared: bob sees it among the calendars shared with him
        assertEquals(3, OfficeApi.calendar(TestBackend.session("bob@88.com", "pass1234"), "Coaches").get("type").getAsInt());
        OfficeApi.returnTo(app, groups);
        assertNotNull(TestBackend.row(app, (RecyclerView) app.view(groups, "rv_list"), "Coaches"));
    }

    /** B8: an event's image and file, on another attendee's disk behind share links, preview from its detail. */
    @Test
    public void b8_previewTheAttachmentsOfAnEvent() throws Exception {
        String bob = TestBackend.session("bob@88.com", "pass1234");
        long start = System.currentTimeMillis() + HOUR;
        JsonObject event = MailSteps.o("summary", "Race photos", "dtstart", start, "dtend", start + HOUR);
        event.add("attendees", new com.google.gson.Gson().toJsonTree(new Object[]{
                MailSteps.o("email", "bob@88.com"), MailSteps.o("email", "ann@88.com")}));
        // Two attachments on the organizer's disk, one given the image/png type and one given
        // application/pdf; sharedFile gives each a share link.
        event.add("attachInfo", new com.google.gson.Gson().toJsonTree(new Object[]{
                sharedFile(bob, "finish.png", "image/png", Base64.getDecoder().decode(
                        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==")),
                sharedFile(bob, "results.pdf", "application/pdf", "Race results".getBytes())}));
        OfficeApi.x("POST", "mailEvent", bob, event);
        // what the io threads throw (a view touched off the main thread) ends here, not in the test
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // Errors that the io threads pass to RxJava's global handler are collected here and must
        // be none at the end; the finally block clears the handler so that later tests get the
        // default.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            AppDriver app = new AppDriver();
            Activity calendar = openCalendar(app);
            TestBackend.findText(app.view(calendar, "switcher"), "Race photos").performClick();
            app.settle();
            Activity detail = app.follow();
            RecyclerView list = (RecyclerView) app.view(detail, "recyclerView");
            // the image downloads for its thumbnail; a tap shows the downloaded file
            File image = new File(detail.getExternalCacheDir(), "finish.png");
            assertTrue(app.settleUntil(image::exists));
            app.settle();
            TestBackend.row(app, list, "finish.png").performClick();
            app.settle();
            Activity preview = app.follow();
            assertEquals(ImagePreviewAct.class, preview.getClass());
            // The preview gets the downloaded file's path, not the share URL.
            assertEquals(image.getAbsolutePath(), preview.getIntent().getStringExtra("k_file_path"));
            // the file downloads on its preview page, which then offers to open it
            TestBackend.row(app, list, "results.pdf").performClick();
            app.settle();
            Activity file = app.follow();
            assertEquals(AttachmentPreviewActivity.class, file.getClass());
            // The wait ends when the download button's label changes to the offer to open the file
            // in a system app.
            assertTrue(app.settleUntil(() -> "使用系统应用打开".contentEquals(((TextView) app.view(file, "tv_download_text")).getText())));
            // errors.toString() as the message shows whatever was collected.
            assertTrue(errors.toString(), errors.isEmpty());
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void attachmentDownloadEndsOnItsRowAfterAnEarlierOneIsDeleted() throws Exception {
        String ann = TestBackend.session("ann@88.com", "pass1234");
        long start = System.currentTimeMillis() + HOUR;
        JsonObject event = MailSteps.o("summary", "Mooring plan", "dtstart", start, "dtend", start + HOUR);
        // Both files are on the app account's own event, so it may edit and delete them.
        event.add("attachInfo", new com.google.gson.Gson().toJsonTree(new Object[]{
                sharedFile(ann, "moorings.txt", "text/plain", "Moorings".getBytes()),
                sharedFile(ann, "tides.txt", "text/plain", "Tides".getBytes())}));
        OfficeApi.x("POST", "mailEvent", ann, event);
        AppDriver app = new AppDriver();
        Activity calendar = openCalendar(app);
        TestBackend.findText(app.view(calendar, "switcher"), "Mooring plan").performClick();
        app.settle();
        // The detail page opens first, then its edit page, which holds the attachments list.
        app.click(app.follow(), "ivEdit");
        RecyclerView list = (RecyclerView) app.view(app.follow(), "attachments");

        // The sheets for rows 1 and 0 are opened in turn and both are kept; tap then acts on them
        // without settling, so the download and the delete start back to back.
        Dialog second = TestBackend.sheet(app, list, 1);
        Dialog first = TestBackend.sheet(app, list, 0);
        TestBackend.tap(second, "下载");
        // Deleting row 0 moves the downloading attachment to position 0 while its download is
        // still running.
        TestBackend.tap(first, "删除"); // while the second one downloads
        app.settle();
        // The row now at 0 is the downloaded one, so its sheet must offer the preview entry; this
        // shows the finished download landed on the moved row.
        assertNotNull(TestBackend.findText(TestBackend.sheet(app, list, 0).getWindow().getDecorView(), "预览"));
    }

    /** A file on the account's disk with its share link, as an event's attachment that ScheduleLocalUploadUtils made. */
    private static JsonObject sharedFile(String sid, String name, String type, byte[] data) throws IOException {
        // Fixtures.diskFile puts the bytes on the account's disk and returns the file's id.
        String id = Fixtures.diskFile(sid, name, data);
        JsonObject link = TestBackend.api(sid, "nf:getOrCreateShareLink", MailSteps.o("mid", id)).getAsJsonObject("var");
        // The link is built on the app's API base, with share_link, the sharer's uid and the
        // password taken from the server's answer.
        String url = EnvConfig.getAPIBaseURL() + "s/nf?share_link=" + link.get("share_link").getAsString() + "&uid="
                + link.get("share_from_uid").getAsString() + "&password=" + link.get("password").getAsString();
        // The keys match an attachInfo entry: mid, name, type, size in bytes, and url.
        return MailSteps.o("mid", id, "name", name, "type", type, "size", data.length, "url", url);
    }

    @Test
    public void participantsGetTheInvitation() throws Exception {
        AppDriver app = new AppDriver();
        Activity calendar = openCalendar(app);
        Activity create = newSchedule(app, calendar, "Sail training");
        // The other account is added as participant; saving then asks whether to send the
        // invitation, and the test takes the send choice.
        addPerson(app, create, "ll_add_participant_layout", "bob@88.com");
        app.click(create, "right_btn");
        MailSteps.clickInDialog(app, "发送");

        assertTrue(create.isFinishing());
        String bob = TestBackend.session("bob@88.com", "pass1234");
        JsonObject invited = onlyEvent(bob, "Sail training");
        // The invited account holds its own copy with replyStatus 0, and the invitation mail is
        // message 0 of its folder 1.
        assertEquals(0, invited.get("replyStatus").getAsInt());
        JsonObject mail = TestBackend.messages(bob, 1).get(0).getAsJsonObject();
        assertEquals("日程邀请: Sail training", mail.get("subject").getAsString());
    }

    @Test
    public void deleteARepeatingScheduleWithoutNotice() throws Exception {
        String bob = TestBackend.session("bob@88.com", "pass1234");
        long start = System.currentTimeMillis();
        // The rule makes three daily occurrences; the app's account organizes, with the other
        // account invited.
        JsonObject event = MailSteps.o("summary", "Daily outing", "dtstart", start, "dtend", start + HOUR, "rrule", "FREQ=DAILY;COUNT=3");
        event.add("attendees", new com.google.gson.Gson().toJsonTree(new Object[]{
                MailSteps.o("email", "ann@88.com"), MailSteps.o("email", "bob@88.com")}));
        OfficeApi.x("POST", "mailEvent", TestBackend.session("ann@88.com", "pass1234"), event);
        // The mail count before, so the final check shows that no notice went out.
        int mails = TestBackend.messages(bob, 1).size();
        AppDriver app = new AppDriver();
        Activity calendar = openCalendar(app);
        TestBackend.findText(app.view(calendar, "switcher"), "Daily outing").performClick();
        app.settle();
        Activity detail = app.follow();
        app.click(detail, "ivMore");
        // Delete, then the choice covering all occurrences, then no notice.
        MailSteps.clickInDialog(app, "删除日程");
        MailSteps.clickInDialog(app, "删除所有重复日程");
        MailSteps.clickInDialog(app, "不发送");

        assertTrue(detail.isFinishing());
        assertEquals(mails, TestBackend.messages(bob, 1).size());
    }

    @Test
    public void allDayScheduleSitsAboveTheHours() throws Exception {
        AppDriver app = new AppDriver();
        Activity calendar = openCalendar(app);
        Activity create = newSchedule(app, calendar, "Boat show");
        // switchButton turns on all-day.
        app.click(create, "switchButton");
        app.click(create, "right_btn");

        JsonObject saved = onlyEvent(TestBackend.appSid(), "Boat show");
        assertEquals(1, saved.get("allDay").getAsInt());
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.setTimeInMillis(saved.get("dtstart").getAsLong());
        // Hour plus minute is 0 only at 00:00, so the all-day event starts at local midnight.
        assertEquals(0, start.get(java.util.Calendar.HOUR_OF_DAY) + start.get(java.util.Calendar.MINUTE));
        OfficeApi.returnTo(app, calendar);
        View chip = TestBackend.findText(app.view(calendar, "switcher"), "Boat show");
        // in the all-day row, not on the timeline of hours
        assertEquals(LinearLayout.class, chip.getParent().getClass());
    }

    @Test
    public void calendarRefusals() throws Exception {
        AppDriver app = new AppDriver();
        Activity calendar = openCalendar(app);
        app.click(calendar, "iv_my_calendar");
        Activity groups = app.follow();
        // The number of calendars on the server before, compared at the end to show that the
        // refused actions created nothing.
        int calendars = OfficeApi.x("POST", "calendars/retrieveAllInit", TestBackend.appSid(), new JsonObject()).getAsJsonArray().size();
        // the default calendar offers editing but no deleting
        app.click(groups, "right_btn");
        RecyclerView list = (RecyclerView) app.view(groups, "rv_list");
        View mine = null;
        // Only the rows currently laid out are searched; the default calendar must be among them,
        // or mine stays null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_calendar_title);
            if (title != null && "我的日历".contentEquals(title.getText())) {
                mine = list.getChildAt(i);
            }
        }
        assertEquals(View.GONE, mine.findViewById(R.id.iv_delete).getVisibility());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.iv_edit).getVisibility());
        // A second tap on right_btn leaves edit mode.
        app.click(groups, "right_btn");

        // a calendar needs a name
        app.click(groups, "ll_create_group");
        Activity edit = app.follow();
        app.click(edit, "right_btn");
        // Saving with an empty name shows a toast and keeps the form open.
        assertTrue(OfficeApi.toastShows("请输入日历名称"));
        assertFalse(edit.isFinishing());
        // a member needs a mail address
        app.click(edit, "ll_add_member");
        Activity members = app.follow();
        // A member entry that is not an e-mail address is refused for its format.
        app.type(members, "et_add_participant", "bob");
        app.click(members, "right_btn");
        assertTrue(OfficeApi.toastShows("电子邮件地址格式不正确"));
        assertFalse(members.isFinishing());
        assertEquals(calendars, OfficeApi.x("POST", "calendars/retrieveAllInit", TestBackend.appSid(), new JsonObject()).getAsJsonArray().size());
    }

    /** Opens the new schedule screen from the calendar and names the schedule. */
    static Activity newSchedule(AppDriver app, Activity calendar, String name) {
        app.click(calendar, "iv_add_schedule");
        Activity create = app.follow();
        app.type(create, "et_schedule_name", name);
        return create;
    }

    /** Adds a person to the form through its people screen: typed, added, confirmed. */
    static void addPerson(AppDriver app, Activity form, String entry, String email) {
        app.click(form, entry);
        Activity people = app.follow();
        app.type(people, "et_add_participant", email);
        app.click(people, "right_btn");
        // The first tap adds the typed address and the second confirms the list.
        app.click(people, "right_btn");
        // This hands the people screen's result back to the form.
        MailSteps.returnResult(app, form, people);
    }

    /** The one event with this summary the account sees on the server. */
    static JsonObject onlyEvent(String sid, String summary) throws Exception {
        JsonObject found = null;
        for (java.util.Map.Entry<String, JsonElement> calendar
                : OfficeApi.x("POST", "mailEvent/range", sid, MailSteps.o()).getAsJsonObject().entrySet()) {
            for (JsonElement event : calendar.getValue().getAsJsonArray()) {
                if (summary.equals(event.getAsJsonObject().get("summary").getAsString())) {
                    // A second match fails here, so the summary must be unique across all of the
                    // account's calendars.
                    assertNull(found);
                    found = event.getAsJsonObject();
                }
            }
        }
        // No match fails, with the summary as the message.
        assertNotNull(summary, found);
        return found;
    }

    /** The cell of a day of the month the grid shows. */
    static View dayCell(View calendarView, int day) {
        ViewPager pager = findPager(calendarView);
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup month = (ViewGroup) pager.getChildAt(i);
            // The pager also keeps neighbouring months as children; the month shown is the one
            // whose left edge equals the pager's scroll offset.
            if (month.getLeft() == pager.getScrollX()) {
                int first = 0;
                // Cells before the 1st belong to the previous month; the first cell whose text
                // starts with "1" and a newline is the 1st. For example, if that cell is child 3,
                // then day 15 is child 3 + 15 − 1 = 17.
                while (!((TextView) month.getChildAt(first)).getText().toString().startsWith("1\n")) {
                    first++;
                }
                return month.getChildAt(first + day - 1);
            }
        }
        // Reached when no child's left edge matches the scroll offset.
        throw new AssertionError("no month shown");
    }

    /**
     * Depth-first search for the first ViewPager, the view itself included; null when there is
     * none.
     */
    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
