package com.tortatix.module.calendar;

import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tortatix.lib.base.model.calendar.EventListResult;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Carries out what the calendar views ask for, one controller per screen (context): opening an
 * event shows its agenda detail.
 */
public class CalendarController {

    private static final Map<Context, CalendarController> sInstances = new WeakHashMap<>();

    /** Weak, so that the map (weak in its keys) can still let the screen go. */
    private final WeakReference<Context> mContext;

    private CalendarController(Context context) {
        mContext = new WeakReference<>(context);
    }

    public static CalendarController getInstance(Context context) {
        synchronized (sInstances) {
            CalendarController controller = sInstances.get(context);
            if (controller == null) {
                controller = new CalendarController(context);
                sInstances.put(context, controller);
            }
            return controller;
        }
    }

    /** Opens the agenda detail of the event, the way the schedule list does. */
    public void viewEvent(EventListResult.EventInfo event) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        ARouter.getInstance().build("/calendar/AgendaDetailActivity")
                .withLong("event_id", event.id)
                .withLong("calendar_id", event.calendarId)
                .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                .navigation(context);
    }
}
