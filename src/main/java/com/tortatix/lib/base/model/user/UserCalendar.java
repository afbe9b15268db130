/*
 * Holds one user's calendar list and a map of events keyed by calendar id as a string, and builds
 * event lists from them. updateGroupList and updateAllEvents replace both references. searchEvent
 * and getAllEvent then walk the calendar list in order, skip calendars whose commonUse is 0 or
 * that have no map entry, set each event's color to the calendar's skin and collect it.
 * getAllEventByDay splits the sorted result of getAllEvent into one entry per covered day. The
 * returned lists hold the stored event objects themselves, so color and allDay changes are written
 * into the shared map.
 */
package com.tortatix.lib.base.model.user;

import android.text.format.Time;

import com.tortatix.lib.base.model.calendar.CalendarListResult;
import com.tortatix.lib.base.model.calendar.EventListResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UserCalendar {

    /**
     * Keys must be String.valueOf(CalendarInfo.id), e.g. id 7 stored under "7", because that is
     * how searchEvent and getAllEvent look events up.
     */
    private Map<String/*calendarId*/, List<EventListResult.EventInfo>> calendarEvents; // key 为日历 id，value 为该日历下的事件
    private List<CalendarListResult.CalendarInfo> calendarGroupList; // 日历组列表

    public UserCalendar(){

    }

    /**
     * Returns an empty list when no events are stored, but null when the map has events and none
     * under groupId.
     */
    public List<EventListResult.EventInfo> getEventListByGroupId(String groupId) {
        if (calendarEvents == null || calendarEvents.isEmpty())
            return new ArrayList<>();

        return calendarEvents.get(groupId);
    }

    /**
     * The raw list and map are stored as given, with no checks, so later changes by the caller
     * show through.
     */
    public void updateGroupList(List groupList){
        this.calendarGroupList = groupList;
    }

    public void updateAllEvents(Map eventMap){
        this.calendarEvents = eventMap;
    }

    public List<CalendarListResult.CalendarInfo> getCalendarGroupList(){
        return calendarGroupList;
    }

    /**
     * Linear scan by numeric id that returns the first match, or null when no list is set or no id
     * matches.
     */
    public CalendarListResult.CalendarInfo getCalendarInfo(long id){
        if (calendarGroupList == null)
            return null;
        for (CalendarListResult.CalendarInfo calendarInfo : calendarGroupList){
            if (id == calendarInfo.id)
                return calendarInfo;
        }
        return null;
    }

    public List<EventListResult.EventInfo> searchEvent(int beginJulianDay, int endJulianDay) {
        List<EventListResult.EventInfo> events = new ArrayList<>();

        if (calendarGroupList == null || calendarGroupList.isEmpty())
            return events;
        if (calendarEvents == null || calendarEvents.isEmpty())
            return events;

        // Time.setJulianDay moves to the start of that day in local time, so the window runs from
        // midnight of beginJulianDay to midnight of endJulianDay. An event that starts on the end
        // day itself is not included, and the result is left unsorted.
        Time time = new Time();
        time.setJulianDay(beginJulianDay);
        long beginMills = time.toMillis(false);
        time.setJulianDay(endJulianDay);
        long endMills = time.toMillis(false);
        for (CalendarListResult.CalendarInfo calendarInfo : calendarGroupList) {
            if (calendarInfo.commonUse == 0 || !calendarEvents.containsKey(String.valueOf(calendarInfo.id)))
                continue;
            List<EventListResult.EventInfo> calendarEventList = calendarEvents.get(String.valueOf(calendarInfo.id));
            if (calendarEventList == null || calendarEventList.isEmpty())
                continue;
            for (EventListResult.EventInfo eventInfo : calendarEventList){
                if (isEventMatched(beginMills, endMills, eventInfo)){
                    eventInfo.color = calendarInfo.skin;
                    events.add(eventInfo);
                }
            }
        }
        return events;
    }

    public List<EventListResult.EventInfo> getAllEvent(){
        List<EventListResult.EventInfo> events = new ArrayList<>();

        if (calendarGroupList == null || calendarGroupList.isEmpty())
            return events;
        if (calendarEvents == null || calendarEvents.isEmpty())
            return events;

        for (CalendarListResult.CalendarInfo calendarInfo : calendarGroupList) {
            if (calendarInfo.commonUse == 0 || !calendarEvents.containsKey(String.valueOf(calendarInfo.id)))
                continue;
            List<EventListResult.EventInfo> calendarEventList = calendarEvents.get(String.valueOf(calendarInfo.id));
            if (calendarEventList == null || calendarEventList.isEmpty())
                continue;
            for (EventListResult.EventInfo eventInfo : calendarEventList){
                eventInfo.color = calendarInfo.skin;
                events.add(eventInfo);
            }
        }

        // The order comes from EventInfo's own comparison, since Collections.sort needs its
        // elements to be Comparable.
        Collections.sort(events);
        return events;
    }

    public List<EventListResult.EventInfo> getAllEventByDay(){
        List<EventListResult.EventInfo> base_events = getAllEvent();
        if (base_events.isEmpty())
            return base_events;

        // 跨多天的事件按天数复制成多条
        List<EventListResult.EventInfo> events = new ArrayList<>();
        for (int i = 0; i < base_events.size(); i++) {
            EventListResult.EventInfo eventInfo = base_events.get(i);
            // Duration in whole seconds; the integer division drops the milliseconds.
            long duration = (eventInfo.dtend - eventInfo.dtstart)/1000;
            if (duration >= 86400L){
                // The day count rounds up. 36 hours is 129600 s, which is 1 full day plus 43200 s,
                // so dayCount becomes 2 and two copies are added; exactly 24 hours gives 1 and the
                // original is kept. Events shorter than 24 hours, or with dtend before dtstart, go
                // to the else branch unchanged.
                long dayCount = duration / 86400L;
                if (duration % 86400L > 0) dayCount++;
                // Set on the original before copying, so every copy also carries allDay 1.
                eventInfo.allDay = 1;


                if (dayCount == 1){
                    events.add(eventInfo);
                }else{
                    for (int j = 0; j < dayCount; j++) {
                        // Copies keep the same dtstart and dtend; only the number of entries tells
                        // the days apart. The recurrence array is copied element by element when
                        // it has entries, so copies don't share it, while an empty array is
                        // shared.
                        EventListResult.EventInfo x = new EventListResult.EventInfo();
                        x.id = eventInfo.id;
                        x.calendarId = eventInfo.calendarId;
                        x.color = eventInfo.color;
                        x.summary = eventInfo.summary;
                        x.description = eventInfo.description;
                        x.replyStatus = eventInfo.replyStatus;
                        x.dtstart = eventInfo.dtstart;
                        x.dtend = eventInfo.dtend;
                        x.updateTime = eventInfo.updateTime;
                        x.allDay = eventInfo.allDay;
                        x.rrule = eventInfo.rrule;
                        x.email = eventInfo.email;
                        x.busy = eventInfo.busy;
                        x.visibility = eventInfo.visibility;
                        x.transp = eventInfo.transp;
                        x.location = eventInfo.location;
                        if (eventInfo.recurStartTimes == null)
                            x.recurStartTimes = null;
                        else if (eventInfo.recurStartTimes.length == 0)
                            x.recurStartTimes = eventInfo.recurStartTimes;
                        else{
                            x.recurStartTimes = new long[eventInfo.recurStartTimes.length];
                            for (int k = 0; k < x.recurStartTimes.length; k++) {
                                x.recurStartTimes[k] = eventInfo.recurStartTimes[k];
                            }
                        }
                        events.add(x);
                    }
                }
            }else{
                events.add(eventInfo);
            }
        }

        return events;
    }

    /**
     * Overlap test that includes touching at the start: an event ending exactly at beginMills
     * matches, but one starting exactly at endMills does not. With recurStartTimes, each start
     * gets the original duration. For example, a one-hour event (delta 3600000) starting 1800000
     * ms before beginMills ends 1800000 ms after it and matches.
     */
    private boolean isEventMatched(long beginMills, long endMills, EventListResult.EventInfo eventInfo){
        if (eventInfo.recurStartTimes == null || eventInfo.recurStartTimes.length <= 0)
            return (eventInfo.dtend >= beginMills && eventInfo.dtstart < endMills);

        long delta = eventInfo.dtend - eventInfo.dtstart;
        for (int i = 0; i < eventInfo.recurStartTimes.length; i++) {
            long mills = eventInfo.recurStartTimes[i];
            if ( ((mills + delta) >= beginMills && mills < endMills) ) return true;
        }
        return false;
    }
}
