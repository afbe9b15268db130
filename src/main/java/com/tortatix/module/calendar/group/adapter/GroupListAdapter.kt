/*
 * Shows a list of CalendarInfo items in which each item's calendarType picks a header row or a
 * calendar row. getItemViewType returns calendarType. onCreateViewHolder inflates a TagViewHolder
 * for TYPE_TAG_VIEW and a CalendarListViewHolder for any other value, and onBindViewHolder
 * dispatches on the holder's class. A calendar row shows its title, a point colored from skin, and
 * either a selection checkbox or edit and delete icons, depending on the edit-mode flag. Row, edit
 * and delete taps look up the item in mCalendarList at tap time and go to three separate
 * listeners.
 */
package com.tortatix.module.calendar.group.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.calendar.CalendarListResult
import com.tortatix.module.calendar.R
import com.tortatix.module.calendar.schedule.widget.PointView

class GroupListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private lateinit var mContext: Context


    /**
     * Header rows are items whose calendarType equals this value. For example, calendarType 1
     * gives a calendar_list_tag_view row, while 0 or 2 both give a group_list_item_view row.
     */
    val TYPE_TAG_VIEW = 1
    var TYPE_MAIL_ITEM = 0
        private set
    private var onMessageItemClickListener: OnMessageItemClickListener? = null
    private var onDeleteListener: OnItemClickListener<CalendarListResult.CalendarInfo>? = null
    private var onEditListener: OnItemClickListener<CalendarListResult.CalendarInfo>? = null
    /**
     * Public and nullable. getItemCount treats null as zero items, but onBindViewHolder,
     * getItemViewType, setMessageList and the click handlers use !! and throw if it is null.
     */
    var mCalendarList: ArrayList<CalendarListResult.CalendarInfo>? = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        val inflater: LayoutInflater
        mContext = parent.context
        inflater = LayoutInflater.from(mContext)
        viewHolder = if (viewType == TYPE_TAG_VIEW) {
            val rootView = inflater.inflate(R.layout.calendar_list_tag_view, parent, false)
            TagViewHolder(rootView)
        } else {
            val rootView = inflater.inflate(R.layout.group_list_item_view, parent, false)
            CalendarListViewHolder(rootView)
        }

        return viewHolder
    }

    /**
     * Read only while binding. setEditMode does not notify, so rows already on screen keep their
     * old icons until the caller notifies.
     */
    private var isEditMode: Boolean = false
    fun setEditMode(editMode: Boolean) {
        isEditMode = editMode
    }

    /**
     * The holder's class, not the item, picks the branch. The two agree because both come from the
     * same calendarType through getItemViewType.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val calendarInfo: CalendarListResult.CalendarInfo = mCalendarList!![position]
        if (holder is TagViewHolder) {
            doHandleTagView(holder, calendarInfo)
        } else {
            doHandleCalendarListView(holder as CalendarListViewHolder, calendarInfo)
        }
    }

    private fun doHandleCalendarListView(
        calendarListViewHolder: CalendarListViewHolder,
        calendarInfo: CalendarListResult.CalendarInfo
    ) {
        // If Color.parseColor rejects skin, it throws. The catch logs the error, clears the point
        // color, and the remaining steps of this bind still run.
        try {
            calendarListViewHolder.tvCalendarName.text = calendarInfo.title
            try {
                calendarListViewHolder.pvCalendarPointView.setColor(Color.parseColor(calendarInfo.skin))
            } catch (e: Exception) {
                e.printStackTrace()
                calendarListViewHolder.pvCalendarPointView.setColor(Color.TRANSPARENT)
            }

            // These are the defaults for an unselected calendar: the unchecked box with a fixed
            // color. isDefaultSelect swaps in the checked box, tinted with the current skin main
            // color.
            var selectState = R.drawable.checkbox_unselected
            var color = Color.parseColor("#BCBDC3")
            if (calendarInfo.isDefaultSelect) {
                selectState = R.drawable.checkbox_selected
                color = ChangeSkinManager.getInstance().currentSkinThemeMainColor
            }
            calendarListViewHolder.ivSelectedIcon.setImageResource(selectState)
            ChangeSkinManager.getInstance().changeImageColor(color, calendarListViewHolder.ivSelectedIcon)
            // In edit mode the checkbox is hidden, and the edit and delete icons show only where
            // canEdit and canDelete allow. An item with canEdit true and canDelete false shows
            // only the edit icon.
            if (isEditMode) {
                calendarListViewHolder.ivSelectedIcon.visibility = View.GONE
                if (calendarInfo.canEdit) {
                    calendarListViewHolder.ivEditIcon.visibility = View.VISIBLE
                } else {
                    calendarListViewHolder.ivEditIcon.visibility = View.GONE
                }
                if (calendarInfo.canDelete) {
                    calendarListViewHolder.ivDeleteIcon.visibility = View.VISIBLE
                } else {
                    calendarListViewHolder.ivDeleteIcon.visibility = View.GONE
                }
            } else {
                calendarListViewHolder.ivEditIcon.visibility = View.GONE
                calendarListViewHolder.ivDeleteIcon.visibility = View.GONE
                calendarListViewHolder.ivSelectedIcon.visibility = View.VISIBLE
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    private fun doHandleTagView(
        tagViewHolder: TagViewHolder,
        calendarInfo: CalendarListResult.CalendarInfo?
    ) {
        //分类 头
        tagViewHolder.tagName?.text = calendarInfo?.title
    }

    override fun getItemCount(): Int {
        return if (mCalendarList != null) mCalendarList!!.size else 0
    }

    /**
     * The raw calendarType is used as the view type, so no mapping is needed. Only the value 1
     * gets special handling in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return mCalendarList!![position].calendarType
    }

    /**
     * Appends to the existing items instead of replacing them, so calling it twice with the same
     * list duplicates every entry. No notify call is made here.
     */
    fun setMessageList(messageList: List<CalendarListResult.CalendarInfo>) {
        mCalendarList!!.addAll(messageList)
    }

    /**
     * Returns the internal list, not a copy.
     */
    fun getMessageList(): ArrayList<CalendarListResult.CalendarInfo>? {
        return mCalendarList
    }

    fun setOnMessageItemClickListener(onMessageItemClickListener: OnMessageItemClickListener) {
        this.onMessageItemClickListener = onMessageItemClickListener
    }

    fun setOnItemEditClickListener(onEditListener: OnItemClickListener<CalendarListResult.CalendarInfo>) {
        this.onEditListener = onEditListener
    }

    fun setOnItemDeleteClickListener(onDeleteListener: OnItemClickListener<CalendarListResult.CalendarInfo>) {
        this.onDeleteListener = onDeleteListener
    }

    inner class CalendarListViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var ivSelectedIcon: ImageView
        var ivEditIcon: ImageView
        var ivDeleteIcon: ImageView
        var tvCalendarName: TextView
        var pvCalendarPointView: PointView

        init {
            pvCalendarPointView = itemView.findViewById<PointView>(R.id.iv_color)
            tvCalendarName = itemView.findViewById<TextView>(R.id.tv_calendar_title)
            ivSelectedIcon = itemView.findViewById<ImageView>(R.id.iv_selected)
            ivDeleteIcon = itemView.findViewById<ImageView>(R.id.iv_delete)
            ivEditIcon = itemView.findViewById<ImageView>(R.id.iv_edit)
            itemView.setOnClickListener {
                // A holder that is being removed has NO_POSITION (-1), and returning early keeps
                // that value from being used as a list index.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val calendarInfo: CalendarListResult.CalendarInfo =
                    mCalendarList?.get(adapterPosition)!!
                // If no listener is registered, the row tap is ignored.
                if (onMessageItemClickListener != null) {
                    onMessageItemClickListener?.onMessageItemClick(
                        calendarInfo,
                        adapterPosition
                    )
                }
            }
            // Delete and edit taps pass the whole row's itemView to the listener, not the icon
            // that was tapped.
            ivDeleteIcon.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if (onDeleteListener != null) {
                    val calendarInfo: CalendarListResult.CalendarInfo =
                        mCalendarList?.get(adapterPosition)!!
                    onDeleteListener!!.onItemClick(itemView, adapterPosition, calendarInfo)
                }

            }
            ivEditIcon.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                if (onEditListener != null) {
                    val calendarInfo: CalendarListResult.CalendarInfo =
                        mCalendarList?.get(adapterPosition)!!
                    onEditListener!!.onItemClick(itemView, adapterPosition, calendarInfo)
                }
            }
        }
    }

    inner class TagViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tagName: TextView? = null

        init {
            tagName = itemView.findViewById<TextView>(R.id.tv_tag_name)
        }
    }


    /**
     * Declared as a fun interface, so a Kotlin lambda can be passed to
     * setOnMessageItemClickListener.
     */
    fun interface OnMessageItemClickListener {
        fun onMessageItemClick(calendarInfo: CalendarListResult.CalendarInfo, position: Int)
    }
}
