/*
 * Lists calendars in a RecyclerView that mixes header rows and calendar rows in one list. Each
 * CalendarInfo's calendarType picks the row kind. TYPE_TAG_VIEW (1) gives a header showing only
 * the title, and any other value gives a row with a title, a colour dot taken from skin and a
 * selection checkbox. setMessageList appends data to mCalendarList. Taps on calendar rows go to
 * the OnMessageItemClickListener with the item and its position, while header rows have no click
 * handler.
 */
package com.tortatix.module.calendar.schedule.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.calendar.CalendarListResult
import com.tortatix.module.calendar.R
import com.tortatix.module.calendar.schedule.widget.PointView

class CalendarListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private lateinit var mContext: Context
    /**
     * Public and also returned by getMessageList, so outside code can edit the rows directly.
     * getItemCount treats null as empty, but onBindViewHolder and getItemViewType require the list
     * to be non-null.
     */
    var mCalendarList: ArrayList<CalendarListResult.CalendarInfo>? = ArrayList()
    private var onMessageItemClickListener: OnMessageItemClickListener? = null
    /**
     * Compared against the calendarType from getItemViewType. TYPE_MAIL_ITEM is never checked,
     * because every value other than 1 falls through to the calendar row.
     */
    val TYPE_TAG_VIEW = 1
    var TYPE_MAIL_ITEM = 0
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mContext = parent.context
        val inflate = LayoutInflater.from(mContext)
        // viewType is the raw calendarType: 1 inflates calendar_list_tag_view, while 0 or 5
        // inflate calendar_list_item_view.
        return if (viewType == TYPE_TAG_VIEW) {
            TagViewHolder(inflate.inflate(R.layout.calendar_list_tag_view, parent, false))
        } else {
            CalendarListViewHolder(inflate.inflate(R.layout.calendar_list_item_view, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val calendarListResult = mCalendarList!![position]
        // Dispatches on the holder's class, which matches the view type because onCreateViewHolder
        // built the holder from that type.
        if (holder is TagViewHolder) {
            doHandleTagView(holder, calendarListResult)
        } else {
            doHandleCalendarListView(holder as CalendarListViewHolder, calendarListResult)
        }
    }

    private fun doHandleCalendarListView(calendarListViewHolder: CalendarListViewHolder, calendarInfo: CalendarListResult.CalendarInfo) {
        // The outer catch stops one bad item from breaking the bind, so an error while setting the
        // title, checkbox or tint is only logged.
        try {
            calendarListViewHolder.tvCalendarName.text = calendarInfo.title
            // skin must be a string Color.parseColor accepts, such as "#RRGGBB". If it is null or
            // malformed, the exception is caught here and the checkbox steps after this line still
            // run.
            try {
                calendarListViewHolder.pvCalendarPointView.setColor(Color.parseColor(calendarInfo.skin))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val selectDrawable: Int
            val selectColor: Int
            // Selected calendars tint the checkbox with the current skin theme's main colour and
            // unselected ones with a fixed grey; the drawable is set first and then tinted.
            if (calendarInfo.isDefaultSelect) {
                selectDrawable = R.drawable.checkbox_selected
                selectColor =  ChangeSkinManager.getInstance().currentSkinThemeMainColor
            } else {
                selectDrawable = R.drawable.checkbox_unselected
                selectColor =  Color.parseColor("#BCBDC3")
            }
            calendarListViewHolder.ivSelectedIcon.setImageResource(selectDrawable)
            ChangeSkinManager.getInstance().changeImageColor(selectColor, calendarListViewHolder.ivSelectedIcon)
        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    private fun doHandleTagView(tagViewHolder: TagViewHolder, calendarInfo: CalendarListResult.CalendarInfo?) {
        // A header row shows only the title.
        tagViewHolder.tagName?.text = calendarInfo?.title
    }

    override fun getItemCount(): Int {
        return mCalendarList?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        // Uses the item's own calendarType as the view type, so the data decides which layout each
        // row gets.
        return mCalendarList!![position].calendarType
    }

    fun setMessageList(messageList: List<CalendarListResult.CalendarInfo>) {
        // Appends to the existing list without notifying, so the caller must notify the adapter.
        mCalendarList!!.addAll(messageList)
    }

    fun getMessageList(): ArrayList<CalendarListResult.CalendarInfo>? {
        return mCalendarList
    }

    fun setOnMessageItemClickListener(listener: OnMessageItemClickListener) {
        this.onMessageItemClickListener = listener
    }

    interface OnMessageItemClickListener {
        fun onMessageItemClick(calendarInfo: CalendarListResult.CalendarInfo, position: Int)
    }

    inner class CalendarListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var tvCalendarName: TextView
        lateinit var pvCalendarPointView: PointView
        lateinit var ivSelectedIcon: ImageView

        init {
            pvCalendarPointView = itemView.findViewById(R.id.iv_color)
            tvCalendarName = itemView.findViewById(R.id.tv_calendar_title)
            ivSelectedIcon = itemView.findViewById(R.id.iv_selected)

            itemView.setOnClickListener {
                val pos = adapterPosition
                // -1 means the holder has no current adapter position, and the click is dropped.
                if (pos != -1) {
                    val calendarInfo = mCalendarList!![pos]
                    onMessageItemClickListener?.onMessageItemClick(calendarInfo, pos)
                }
            }
        }
    }

    inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tagName: TextView? = null

        init {
            tagName = itemView.findViewById(R.id.tv_tag_name)
        }
    }
}
