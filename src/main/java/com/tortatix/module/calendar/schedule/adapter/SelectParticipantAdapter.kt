/*
 * Renders a list of chosen contacts as rows of avatar, name and email, with a divider under every
 * row but the last. The adapter owns an ArrayList that callers fill through
 * setSelectParticipantList and empty through clearSelectParticipantList. Neither method calls a
 * notify method, so the caller must refresh the RecyclerView afterwards. A click on a row looks up
 * the contact at the row's current adapter position and hands it to the registered listener, if
 * there is one.
 */
package com.tortatix.module.calendar.schedule.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortatix.lib.base.model.contact.ContactBean
import com.tortatix.lib.base.util.AvatarViewHelper
import com.tortatix.lib.base.widget.AvatarView
import com.tortatix.module.calendar.R

class SelectParticipantAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set from the parent view in onCreateViewHolder, which RecyclerView runs before binding a
     * holder, so onBindViewHolder can pass it to the avatar loader.
     */
    private lateinit var mContext: Context
    private val mSelectParticipantList = ArrayList<ContactBean>()
    private var onMessageItemClickListener: OnMessageItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mContext = parent.context
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.schedule_select_contact_item,
            parent, false)
        return SelectParticipantListViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val contact: ContactBean? = mSelectParticipantList?.get(position)
        (holder as SelectParticipantListViewHolder).name.text = contact?.name
        holder.email.text = contact?.email
        //最后一行的分割线去掉
        if (position == mSelectParticipantList?.size!! - 1) {
            holder.view.visibility = View.GONE
        } else {
            holder.view.visibility = View.VISIBLE
        }

        AvatarViewHelper.with(mContext).nameAndEmail(contact?.name, contact?.email)
            .networkIconFromEmail(contact?.email)
            .level(3)
            .defaultIcon(R.drawable.ic_default_avatar).into(holder.avatar)
    }

    override fun getItemCount(): Int = mSelectParticipantList?.size ?: 0

    /**
     * Appends rather than replaces, so to show a new selection call clearSelectParticipantList
     * first.
     */
    fun setSelectParticipantList(participantList: List<ContactBean>) {
        mSelectParticipantList?.addAll(participantList)
    }

    /**
     * Returns the backing list itself, so changes made through it alter what the adapter shows.
     */
    fun getSelectParticipantList() = mSelectParticipantList

    fun clearSelectParticipantList() {
        mSelectParticipantList?.clear()
    }

    fun setOnMessageItemClickListener(listener: OnMessageItemClickListener) {
        onMessageItemClickListener = listener
    }

    inner class SelectParticipantListViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        lateinit var avatar: AvatarView
        lateinit var name: TextView
        lateinit var email: TextView
        lateinit var view: View

        init {
            avatar = itemView.findViewById(R.id.avatar_layout)
            name = itemView.findViewById(R.id.tv_name)
            email = itemView.findViewById(R.id.tv_mail)
            view = itemView.findViewById(R.id.view_line)

            itemView.setOnClickListener {
                val position = adapterPosition
                // Skips clicks that arrive while the row is detached or its position is pending
                // after a data change.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val contactBean: ContactBean = mSelectParticipantList?.get(position)!!
                if (onMessageItemClickListener != null) {
                    onMessageItemClickListener?.onMessageItemClick(contactBean, position)
                }
            }
        }
    }

    interface OnMessageItemClickListener {
        fun onMessageItemClick(contactBean: ContactBean, position: Int)
    }
}
