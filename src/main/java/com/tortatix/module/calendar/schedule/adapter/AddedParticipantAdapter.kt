/*
 * Shows a schedule's attendees as rows, each with an avatar, name, email, reply-status icon,
 * organizer label and clear icon. setParticipantList appends to the list and clearParticipantList
 * empties it. Neither one notifies the RecyclerView, so the caller has to trigger the redraw. A
 * tap on a row's clear icon passes that attendee and its position to the OnClearItemClickListener,
 * which decides what removal means. The context captured in onCreateViewHolder is reused for
 * avatar loading in onBindViewHolder; this works because RecyclerView always creates a holder
 * before binding it.
 */
package com.tortatix.module.calendar.schedule.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortatix.lib.base.model.calendar.ScheduleResult
import com.tortatix.lib.base.util.AvatarViewHelper
import com.tortatix.lib.base.widget.AvatarView
import com.tortatix.module.calendar.R

class AddedParticipantAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private lateinit var mContext: Context
    /**
     * Declared nullable but starts as an empty list, and nothing in this class reassigns it, so
     * the ?. calls only satisfy the type.
     */
    private var mAddedParticipantList: ArrayList<ScheduleResult.AttendeesBean>? = ArrayList()
    private var onClearItemClickListener: OnClearItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Kept here because the adapter has no constructor that takes a context, and
        // onBindViewHolder needs one for AvatarViewHelper.
        mContext = parent.context
        val inflater = LayoutInflater.from(mContext)
        val viewHolder: RecyclerView.ViewHolder?

        val view = inflater.inflate(R.layout.schedule_item_added_participant, parent, false)
        viewHolder = ParticipantListViewHolder(view)
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val attendeesBean = mAddedParticipantList?.get(position)

        holder as ParticipantListViewHolder
        // An attendee with role "1" is treated as the organizer and shows the accept icon whatever
        // its replyStatus is.
        if ("1" == attendeesBean?.role) {
            holder.status.visibility = View.VISIBLE
            holder.status.setImageResource(R.drawable.ic_participant_accept)
        } else {
            // replyStatus 1, 2 and 3 pick the accept, refuse and ic_participant_determined icons;
            // any other value, null included, hides the icon.
            when (attendeesBean?.replyStatus) {
                1 -> {
                    holder.status.visibility = View.VISIBLE
                    holder.status.setImageResource(R.drawable.ic_participant_accept)
                }
                2 -> {
                    holder.status.visibility = View.VISIBLE
                    holder.status.setImageResource(R.drawable.ic_participant_refuse)
                }
                3 -> {
                    holder.status.visibility = View.VISIBLE
                    holder.status.setImageResource(R.drawable.ic_participant_determined)
                }
                else -> holder.status.visibility = View.GONE
            }
        }
        holder.name.text = attendeesBean?.cn
        holder.email.text = attendeesBean?.email
        if ("1" == attendeesBean?.role) {
            holder.organize.visibility = View.VISIBLE
            // INVISIBLE hides the organizer's clear icon but keeps its space in the layout, so
            // that row cannot be cleared.
            holder.clear.visibility = View.INVISIBLE
        } else {
            holder.organize.visibility = View.GONE
            holder.clear.visibility = View.VISIBLE
        }
        //最后一条不显示分割线
        if (position == mAddedParticipantList?.size!! - 1) {
            holder.view.visibility = View.GONE
        } else {
            holder.view.visibility = View.VISIBLE
        }
        // The avatar is built from the attendee's name and email, with ic_default_avatar as the
        // fallback.
        AvatarViewHelper.with(mContext)
                .nameAndEmail(attendeesBean?.cn, attendeesBean?.email)
                .networkIconFromEmail(attendeesBean?.email)
                .level(3)
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(holder.avatar)
    }

    override fun getItemCount(): Int {
        return mAddedParticipantList?.size ?: 0
    }

    fun setOnClearItemClickListener(listener: OnClearItemClickListener){
        this.onClearItemClickListener = listener
    }

    interface OnClearItemClickListener{
        fun onClearItemClick(bean: ScheduleResult.AttendeesBean, position: Int)
    }

    inner class ParticipantListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var avatar: AvatarView
        lateinit var name: TextView
        lateinit var organize: TextView
        lateinit var email: TextView
        lateinit var clear: ImageView
        lateinit var status: ImageView
        lateinit var view: View

        init {
            avatar = itemView.findViewById(R.id.avatar)
            status = itemView.findViewById(R.id.iv_status)
            email = itemView.findViewById(R.id.tv_email)
            name = itemView.findViewById(R.id.tv_name)
            organize = itemView.findViewById(R.id.tv_organize)
            clear = itemView.findViewById(R.id.iv_clear)
            view = itemView.findViewById(R.id.view_line)

            clear.setOnClickListener {
                // adapterPosition is -1 while the holder has no current position, for example
                // during a removal, and such taps are ignored.
                val pos = adapterPosition
                if (pos > -1) {
                    val attendeesBean = mAddedParticipantList!![pos]
                    onClearItemClickListener?.onClearItemClick(attendeesBean, pos)
                }
            }
        }
    }

    fun setParticipantList(participantList: List<ScheduleResult.AttendeesBean>) {
        // Appends rather than replaces, so call clearParticipantList first to load a fresh list.
        mAddedParticipantList?.addAll(participantList)
    }

    fun getParticipantList(): ArrayList<ScheduleResult.AttendeesBean>? {
        // Returns the adapter's own list, so a caller's edits show in the rows after the next
        // notify.
        return mAddedParticipantList
    }

    fun clearParticipantList() {
        mAddedParticipantList?.clear()
    }
}
