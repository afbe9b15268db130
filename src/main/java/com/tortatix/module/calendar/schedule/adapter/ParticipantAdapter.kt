/*
 * Shows a list of strings as rows, each placing one string in tv_group of the
 * schedule_item_add_participant layout. Every row uses the same holder, whatever the viewType. The
 * strings live in mGroupList. The list constructor copies them in, addGroupList replaces them, and
 * the Context constructor starts with an empty list.
 */
package com.tortatix.module.calendar.schedule.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.tortatix.module.calendar.R

class ParticipantAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private var ITEM_TYPE_TAG = 0
    private val ITEM_TYPE_CREATE = 1
    private val mGroupList: MutableList<String>
    private lateinit var mContext: Context

    /**
     * Delegates to the list constructor with an empty list, then stores the context.
     */
    constructor(context: Context) : this(java.util.ArrayList<String>()) {
        mContext = context
    }

    constructor(participantList: List<String>) {
        mGroupList = ArrayList()
        mGroupList.clear()

        for (participant in participantList) {
            mGroupList.add(participant)
        }
    }

    fun addGroupList(groupList: List<String>) {
        // Replaces the contents rather than appending, so an empty input leaves the adapter empty;
        // the RecyclerView is not notified.
        mGroupList.clear()
        if (!groupList.isEmpty()) {
            for (group in groupList) {
                mGroupList.add(group)
            }
        }
    }

    /**
     * Exposes the backing list itself, so edits made through it change the rows the adapter shows.
     */
    val groupList: MutableList<String>
        get() = mGroupList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder: RecyclerView.ViewHolder?

        val view: View

        view = inflater.inflate(R.layout.schedule_item_add_participant, parent, false)
        holder = GroupViewHolder(view)
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Looks the string up by the holder's adapterPosition rather than the position argument.
        val group = mGroupList[holder.adapterPosition]

        holder as GroupViewHolder

        holder.mTvGroupName.text = group
    }

    override fun getItemCount(): Int {
        return mGroupList.size
    }

    inner class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var mLlContent: FlexboxLayout
        lateinit var mTvGroupName: TextView
        lateinit var mIvDelete: ImageView

        init {
            mLlContent = itemView.findViewById(R.id.content)
            mTvGroupName = itemView.findViewById(R.id.tv_group)
            mIvDelete = itemView.findViewById(R.id.iv_delete)
        }
    }
}
