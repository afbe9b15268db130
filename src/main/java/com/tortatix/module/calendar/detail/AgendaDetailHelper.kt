/*
 * Builds the rows that AgendaDetailAdapter shows for one schedule. For each row it picks a view
 * type and fills only the fields that type uses. transformList is the single entry point. The
 * private helpers make icon-text and spacer rows, format the time line, check the calendar colour
 * and resolve attachment MIME types. The calendar is found among the default account's calendar
 * groups by the schedule's calendarId, so its colour and title depend on AccountStore state at
 * call time.
 */
package com.tortatix.module.calendar.detail

import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.model.calendar.AgendaDetailItem
import com.tortatix.lib.base.model.calendar.ScheduleResult
import com.tortatix.module.calendar.R
import com.tortatix.module.calendar.adapter.AgendaDetailAdapter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Turns a schedule into the rows of the agenda detail list: the title in its calendar's colour,
 * time, repeat, place and calendar, the description, the attachments, then the organizer and the
 * other participants with their replies.
 */
class AgendaDetailHelper {

    fun transformList(schedule: ScheduleResult?): List<AgendaDetailItem> {
        val list = ArrayList<AgendaDetailItem>()
        // A null schedule yields an empty list, without even the trailing spacer row.
        if (schedule == null) {
            return list
        }
        // Null when there is no default account, no user calendar or no group with this id. In
        // that case the title gets the default colour and the calendar row is left out.
        val calendar = AccountStore.getDefaultAccount()?.userCalendar?.calendarGroupList
            ?.firstOrNull { it.id == schedule.calendarId }

        list.add(AgendaDetailItem().apply {
            viewType = AgendaDetailAdapter.ViewType_TITLE
            text = if (TextUtils.isEmpty(schedule.summary)) "无标题" else schedule.summary
            color = colorOf(calendar?.skin)
        })
        // For a non-null schedule the time row is always added; the repeat, place and calendar
        // rows follow only when their text is non-empty.
        list.add(iconText(timeText(schedule)))
        if (!TextUtils.isEmpty(schedule.rruleText)) {
            list.add(iconText(schedule.rruleText))
        }
        if (!TextUtils.isEmpty(schedule.location)) {
            list.add(iconText(schedule.location))
        }
        if (calendar != null && !TextUtils.isEmpty(calendar.title)) {
            list.add(iconText(calendar.title))
        }
        if (!TextUtils.isEmpty(schedule.description)) {
            list.add(AgendaDetailItem().apply {
                viewType = AgendaDetailAdapter.ViewType_TEXT
                text = schedule.description
            })
        }

        val attachments = schedule.attachInfo
        if (!attachments.isNullOrEmpty()) {
            // Spacer rows open the attachment block and the participant block, and one closes the
            // list.
            list.add(empty())
            for (attachment in attachments) {
                list.add(AgendaDetailItem().apply {
                    viewType = AgendaDetailAdapter.ViewType_ATTACHMENT
                    imageName = attachment.name
                    imageSize = attachment.size
                    imageType = mimeType(attachment.type, attachment.name)
                    imageMid = attachment.mid
                    downloadUrl = attachment.url
                })
            }
        }

        // The list is copied so that moving the organizer to the front leaves schedule.attendees
        // in its own order.
        val attendees = ArrayList(schedule.attendees ?: emptyList<ScheduleResult.AttendeesBean>())
        val organizer = attendees.firstOrNull { it.email.equals(schedule.organizerEmail, ignoreCase = true) }
        if (organizer != null) {
            attendees.remove(organizer)
            attendees.add(0, organizer)
        } else if (!TextUtils.isEmpty(schedule.organizerEmail)) {
            attendees.add(0, ScheduleResult.AttendeesBean().apply { email = schedule.organizerEmail })
        }
        if (attendees.isNotEmpty()) {
            list.add(empty())
            // The count in this header includes the organizer, whether it was found in the list or
            // added.
            list.add(iconText("${attendees.size}位参与人"))
            for (attendee in attendees) {
                list.add(AgendaDetailItem().apply {
                    viewType = AgendaDetailAdapter.ViewType_PARTICIPANT
                    // The email stands in as the name when the attendee has no display name.
                    nicker = if (TextUtils.isEmpty(attendee.cn)) attendee.email else attendee.cn
                    email = attendee.email
                    avatarUrl = attendee.uid
                    role = attendee.role
                    replyStatus = attendee.replyStatus
                    creator = attendee.email.equals(schedule.organizerEmail, ignoreCase = true)
                })
            }
        }
        list.add(empty())
        return list
    }

    private fun iconText(value: String) = AgendaDetailItem().apply {
        viewType = AgendaDetailAdapter.ViewType_ICON_TEXT
        icon = R.drawable.calendar_icon_action
        text = value
    }

    private fun empty() = AgendaDetailItem().apply { viewType = AgendaDetailAdapter.ViewType_EMPTY }

    /**
     * An all-day schedule shows its dates ("3月5日 全天", or a range); a timed one its start and end,
     * the end without a date when it ends the same day.
     */
    private fun timeText(schedule: ScheduleResult): String {
        val day = SimpleDateFormat("M月d日", Locale.getDefault())
        val time = SimpleDateFormat("HH:mm", Locale.getDefault())
        val start = Date(schedule.dtstart)
        val end = Date(schedule.dtend)
        // Start and end are compared by their formatted month and day. For example, a timed
        // schedule from 09:00 to 10:30 on 5 March gives "3月5日 09:00 - 10:30". If it ends the next
        // day, the date is repeated after the dash.
        val sameDay = day.format(start) == day.format(end)
        return if (schedule.allDay == 1) {
            if (sameDay) "${day.format(start)} 全天" else "${day.format(start)} - ${day.format(end)} 全天"
        } else if (sameDay) {
            "${day.format(start)} ${time.format(start)} - ${time.format(end)}"
        } else {
            "${day.format(start)} ${time.format(start)} - ${day.format(end)} ${time.format(end)}"
        }
    }

    /** The calendar's colour when the app can read it, else the default calendar colour. */
    private fun colorOf(skin: String?): String {
        // For example, "#3A7BD5" or the eight-digit "#FF3A7BD5" is kept, while "#FFF", a colour
        // name or null gives the default.
        return if (skin != null && skin.matches(Regex("#([0-9a-fA-F]{6}|[0-9a-fA-F]{8})"))) skin else "#5124E8"
    }

    /** Attachments carry a MIME type or, from the server, a file extension ("jpg"). */
    private fun mimeType(type: String?, name: String?): String {
        if (type != null && type.contains("/")) {
            return type
        }
        // A non-empty type without a slash is taken as the extension. Otherwise the text after the
        // name's last dot is used, or an empty string when there is no dot. For example, type
        // "JPG" is lowercased to "jpg" before lookup, and an extension MimeTypeMap does not know
        // yields an empty string.
        val extension = if (!TextUtils.isEmpty(type)) type!! else name?.substringAfterLast('.', "") ?: ""
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase(Locale.getDefault())) ?: ""
    }
}
