/*
 * Shows contact groups as selectable chips in a RecyclerView. Each row comes from layout
 * user_item_select_group and shows the group name, with a background that marks whether the group
 * is selected. The adapter keeps its own ArrayList, filled from the constructor list or replaced
 * by addGroupList and exposed through groupList. Binding, counting and clicks all read that one
 * list. A tap on a row's content area reports the row view, its position and its bean to the
 * listener set through setOnItemClickListener.
 */
package com.tortatix.module.user.contact.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.model.user.GroupResult
import com.tortatix.module.user.R

class AllGroupAdapter(groupList: List<GroupResult.GroupDataBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mContext: Context? = null
    private var ITEM_TYPE_TAG = 0
    private val mGroupList = ArrayList<GroupResult.GroupDataBean>()
    private var onItemClickListener: OnItemClickListener<GroupResult.GroupDataBean>? = null
    fun setOnItemClickListener(listener: OnItemClickListener<GroupResult.GroupDataBean>?) { onItemClickListener = listener }
    var onDeleteListener: OnItemClickListener<GroupResult.GroupDataBean>? = null

    /**
     * Returns the live internal list, not a copy, so changes made through it show on the next bind
     * or count.
     */
    val groupList: MutableList<GroupResult.GroupDataBean>
        get() = this.mGroupList

    /**
     * Copies the constructor's elements into the adapter's own list, so later adds or removals on
     * the caller's list do not change the rows.
     */
    init {
        this.mGroupList.clear()
        for (bean in groupList) {
            this.mGroupList.add(bean)
        }
    }

    /**
     * Starts with no groups and keeps the context; rows come later through addGroupList.
     */
    constructor(context: Context) : this(ArrayList()) {
        this.mContext = context
    }

    /**
     * Replaces all rows but makes no notify call, so the caller must notify the adapter afterwards
     * for the screen to change.
     */
    fun addGroupList(groupList: List<GroupResult.GroupDataBean>) {
        this.mGroupList.clear()
        if (!groupList.isEmpty()) {
            for (bean in groupList) {
                this.mGroupList.add(bean)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.user_item_select_group, parent, false)
        return GroupViewHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = this.mGroupList[holder.adapterPosition]
        val groupViewHolder = holder as GroupViewHolder
        groupViewHolder.mTvGroupName.text = bean.name
        groupViewHolder.mTvGroupName.setTextColor(Color.parseColor("#111112"))
        // A selectType of 1 takes the skin's compose background resource. Any other value falls
        // back to the normal drawable, so a recycled row loses its old highlight.
        if (1 == bean.selectType) {
            val currentSkinThemeMainColor = ChangeSkinManager.getInstance().composeNormalBackgroundColor
            groupViewHolder.mLlContent.setBackgroundResource(currentSkinThemeMainColor)
        } else {
            groupViewHolder.mLlContent.setBackgroundResource(R.drawable.bg_select_group_normal)
        }
    }

    override fun getItemCount(): Int {
        return this.mGroupList.size
    }

    inner class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mLlContent: FlexboxLayout
        var mTvGroupName: TextView


        init {
            this.mLlContent = itemView.findViewById<FlexboxLayout>(R.id.content)
            this.mTvGroupName = itemView.findViewById<TextView>(R.id.tv_group)
            mLlContent.setOnClickListener {
                // The tap is dropped when no listener is set or the row is no longer in the
                // adapter.
                if (this@AllGroupAdapter.onItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    this@AllGroupAdapter.onItemClickListener!!.onItemClick(
                        itemView,
                        adapterPosition,
                        this@AllGroupAdapter.mGroupList[adapterPosition]
                    )
                }
            }

        }
    }
}
