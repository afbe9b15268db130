/*
 * Shows a list of contacts as rows with a name, an email, a bottom divider and an avatar, and
 * reports row taps. The caller fills the list through setSelectParticipantList. RecyclerView then
 * pulls rows through getItemCount and onBindViewHolder. The inner view holder reads the same list
 * and the optional click listener when a row is tapped.
 */
package com.tortatix.module.calendar.group.adapter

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

class GroupSearchMemberAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder?>() {

    /**
     * Set in onCreateViewHolder and read in onBindViewHolder by the avatar loader, which works
     * because RecyclerView always creates a holder before binding it.
     */
    private lateinit var mContext: Context

    private var mSelectParticipantList: ArrayList<ContactBean> = arrayListOf()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mContext = parent.context
        val view = LayoutInflater.from(mContext).inflate(
            R.layout.schedule_select_contact_item, parent,
            false
        )
        return SelectMemberListViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val participant = mSelectParticipantList[position]

        (holder as SelectMemberListViewHolder).apply {
            name.text = participant?.name
            email.text = participant?.email
            // The divider line is hidden below the last item
            view.visibility = if(position < mSelectParticipantList.size -1){
                View.VISIBLE
            }else{
                View.GONE
            }

            AvatarViewHelper.with(mContext)
                .nameAndEmail(participant?.name, participant?.email)
                .networkIconFromEmail(participant?.email)
                .level(3)
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(avatar)
        }
    }

    override fun getItemCount(): Int {
        return mSelectParticipantList.size
    }

    /**
     * Appends to the current contents instead of replacing them, so call
     * clearSelectParticipantList first to show a fresh set; neither method notifies the adapter,
     * so the caller must trigger the redraw.
     */
    fun setSelectParticipantList(participantList: List<ContactBean>) {
        mSelectParticipantList.addAll(participantList)
    }
    /**
     * Returns the backing list itself, so changes the caller makes to it change what the adapter
     * shows.
     */
    fun getSelectParticipantList(): ArrayList<ContactBean> {
        return mSelectParticipantList
    }


    fun clearSelectParticipantList(){
        mSelectParticipantList.clear()
    }

    inner class SelectMemberListViewHolder(itemView: View) :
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
                // adapterPosition is NO_POSITION when the row has been removed or a layout is
                // pending, so such taps are ignored instead of indexing the list.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val currentItem: ContactBean = mSelectParticipantList[position]!!
                onMessageItemClickListener?.onMessageItemClick(currentItem, position)
            }
        }

    }

    interface OnMessageItemClickListener {
        fun onMessageItemClick(selectMember: ContactBean?, position: Int)
    }

    /**
     * Null until setOnMessageItemClickListener is called, and until then taps are dropped.
     */
    private var onMessageItemClickListener: OnMessageItemClickListener? = null

    fun setOnMessageItemClickListener(listener: OnMessageItemClickListener) {
        onMessageItemClickListener = listener
    }
}
