/*
 * Puts mail calendar invites into the device calendar through the Calendar Provider.
 * addCalendarEvent first picks a calendar with getOrCreateCalendarId: the first row of the
 * device's calendar list, or a new local calendar when the query gives none. It then inserts the
 * event, and after that one reminder row per alarm, keyed by the event id taken from the returned
 * URI. deleteCalendarEvent removes events by title alone. A failed insert of the event or of the
 * calendar throws IllegalStateException.
 */
package com.tortatix.lib.base.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.tortatix.lib.base.model.user.MailEventInfoResult;

import java.util.List;
import java.util.TimeZone;

/**
 * Writes mail calendar invites into the device calendar. The event goes into the first calendar
 * of the device; a device without one gets a local calendar first. Needs the calendar
 * permissions; without them the provider throws and the caller handles it.
 */
public class CalendarReminderUtils {

    /**
     * Name, display name and owner of the local calendar made when the device has none.
     */
    private static final String CALENDAR_NAME = "mail";
    private static final String CALENDAR_ACCOUNT_NAME = "mail@local";

    /**
     * start and end are epoch milliseconds. Each alarm's triggerParse is its offset in
     * milliseconds before (negative) the start and becomes a reminder in whole minutes.
     *
     * @return the new event's id
     */
    public static long addCalendarEvent(Context context, String title, String description, long start, long end,
                                        String timezone, String rrule, String location,
                                        List<MailEventInfoResult.MailEventInfo.Alarm> alarms) {
        ContentResolver resolver = context.getContentResolver();
        // This call can insert a calendar before the event exists.
        long calendarId = getOrCreateCalendarId(context);
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        event.put(CalendarContract.Events.EVENT_LOCATION, location);
        event.put(CalendarContract.Events.DTSTART, start);
        // Without a time zone from the invite, the device's default zone is used.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TextUtils.isEmpty(timezone) ? TimeZone.getDefault().getID() : timezone);
        if (TextUtils.isEmpty(rrule)) {
            event.put(CalendarContract.Events.DTEND, end);
        } else {
            // A repeating event is stored with its rule and length instead of an end.
            event.put(CalendarContract.Events.RRULE, rrule.startsWith("RRULE:") ? rrule.substring(6) : rrule);
            // The length is given in whole seconds: start 0 and end 5400000 give "P5400S". An end
            // before the start is clamped to "P0S".
            event.put(CalendarContract.Events.DURATION, "P" + Math.max(0, (end - start) / 1000) + "S");
        }
        // 1 only when at least one alarm is given; a null or empty list gives 0.
        event.put(CalendarContract.Events.HAS_ALARM, alarms != null && !alarms.isEmpty() ? 1 : 0);
        Uri eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
        // No event URI means there is no id to attach reminders to, so the method stops here.
        if (eventUri == null) {
            throw new IllegalStateException("calendar event not inserted");
        }
        // The provider returns the row URI, and its last path segment is the new event id.
        long eventId = Long.parseLong(eventUri.getLastPathSegment());
        if (alarms != null) {
            for (MailEventInfoResult.MailEventInfo.Alarm alarm : alarms) {
                ContentValues reminder = new ContentValues();
                reminder.put(CalendarContract.Reminders.EVENT_ID, eventId);
                // The offset is made positive and cut to whole minutes: -900000 gives 15, and
                // -90000 (1.5 minutes) gives 1.
                reminder.put(CalendarContract.Reminders.MINUTES, Math.abs(alarm.triggerParse) / 60000);
                reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                // The returned URI is not checked, so a reminder insert that returns null adds no
                // reminder and raises no error.
                resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder);
            }
        }
        return eventId;
    }

    /**
     * Deletes every device event with this title.
     *
     * @return the number of events deleted
     */
    public static int deleteCalendarEvent(Context context, String title) {
        // A null or empty title deletes nothing and makes no provider call.
        if (TextUtils.isEmpty(title)) {
            return 0;
        }
        // Matches titles in every calendar, not only the one addCalendarEvent chose.
        return context.getContentResolver().delete(CalendarContract.Events.CONTENT_URI,
                CalendarContract.Events.TITLE + " = ?", new String[]{title});
    }

    private static long getOrCreateCalendarId(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // The query has no sort order, so the provider decides which calendar comes first. The
        // cursor is closed on every path, and a null cursor goes on to creating a calendar.
        try (Cursor cursor = resolver.query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is _ID, the only column in the projection.
                return cursor.getLong(0);
            }
        }
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.NAME, CALENDAR_NAME);
        calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_NAME);
        calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME);
        // A local account type, tied to no sync account on the device.
        calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        calendar.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDAR_ACCOUNT_NAME);
        calendar.put(CalendarContract.Calendars.VISIBLE, 1);
        calendar.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendar.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // The Calendar Provider only lets a sync adapter create a calendar, so the URI names the
        // caller as one and carries the same account name and type as the row.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
        Uri created = resolver.insert(uri, calendar);
        if (created == null) {
            throw new IllegalStateException("no calendar on this device");
        }
        // The new calendar's id is the last path segment of the returned URI.
        return Long.parseLong(created.getLastPathSegment());
    }
}
