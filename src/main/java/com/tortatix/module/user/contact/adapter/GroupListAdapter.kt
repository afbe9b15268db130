/*
 * Lists contact groups in a RecyclerView as "name (count)" rows, each with an edit icon and a
 * delete icon. The adapter works directly on the MutableList passed to its constructor, which
 * groupList exposes and addGroupList refills, so the caller and the adapter share one list. Each
 * icon tap is checked against the current position and list size. It is then handed to the edit or
 * delete listener with the row view, the position and the bean.
 */
package com.tortatix.module.user.contact.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.model.user.GroupResult
import com.tortatix.module.user.R

class GroupListAdapter(private val mGroupList: MutableList<GroupResult.GroupDataBean>) :
    RecyclerView.Adapter<GroupListAdapter.VH>() {
    private var onDeleteListener: OnItemClickListener<GroupResult.GroupDataBean>? = null
    fun setOnDeleteListener(listener: OnItemClickListener<GroupResult.GroupDataBean>?) { onDeleteListener = listener }
    private var onEditListener: OnItemClickListener<GroupResult.GroupDataBean>? = null
    fun setOnEditListener(listener: OnItemClickListener<GroupResult.GroupDataBean>?) { onEditListener = listener }
    val groupList: MutableList<GroupResult.GroupDataBean>
        get() = mGroupList

    /**
     * Clears the list before copying, so passing this adapter's own groupList empties it. No
     * notify call is made, so the caller must notify afterwards.
     */
    fun addGroupList(groupList: List<GroupResult.GroupDataBean>) {
        mGroupList.clear()
        for (bean in groupList) {
            mGroupList.add(bean)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.user_group_list_item_layout, parent, false)
        )
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val bean = mGroupList[position]
        // For name "Work" and contactCount 5, the row reads "Work (5)".
        holder.mTvName.text = bean.name + " (" + bean.contactCount + ")"
    }

    override fun getItemCount(): Int {
        return mGroupList.size
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mTvName: TextView
        private val mIvEdit: ImageView
        private val mIvDelete: ImageView

        init {
            this.mTvName = itemView.findViewById(R.id.tv_group_name)
            this.mIvEdit = itemView.findViewById(R.id.iv_group_edit)
            this.mIvDelete = itemView.findViewById(R.id.iv_group_delete)
            mIvDelete.setOnClickListener { v: View? ->
                val pos = this.adapterPosition
                // Skips the tap if the row is detached, or if its position is past the end of a
                // list that shrank before the layout caught up.
                if (pos == RecyclerView.NO_POSITION || pos >= this@GroupListAdapter.mGroupList.size) return@setOnClickListener
                if (this@GroupListAdapter.onDeleteListener != null) {
                    this@GroupListAdapter.onDeleteListener!!.onItemClick(
                        itemView, pos,
                        this@GroupListAdapter.mGroupList[pos]
                    )
                }
            }
            // Uses the same guards as delete; the edit listener gets the bean at the checked
            // position.
            mIvEdit.setOnClickListener { v: View? ->
                val pos = this.adapterPosition
                if (pos == RecyclerView.NO_POSITION || pos >= this@GroupListAdapter.mGroupList.size) return@setOnClickListener
                if (this@GroupListAdapter.onEditListener != null) {
                    this@GroupListAdapter.onEditListener!!.onItemClick(
                        itemView, pos,
                        this@GroupListAdapter.mGroupList[pos]
                    )
                }
            }
        }
    }
}
