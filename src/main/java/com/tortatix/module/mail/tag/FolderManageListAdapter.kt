/*
 * Shows mail folders in a RecyclerView, one row per folder with its name and, when positive, its
 * message count. The adapter keeps its own list, filled from the constructor argument or from
 * addFolderList. It exposes that list through folderList, so callers can remove entries and then
 * notify the adapter. Each row's edit and delete icons pass the tapped folder to onEditListener or
 * onDeleteListener, and the owner of the adapter carries out the action.
 */
package com.tortatix.module.mail.tag

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.model.mail.MailFolderResult
import com.tortatix.module.mail.R

/**
 * 文件夹管理列表适配器
 */
class FolderManageListAdapter @JvmOverloads constructor(folderList: List<MailFolderResult.FolderBean> = ArrayList()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // 管理的文件夹列表
    private val mFolderList : MutableList<MailFolderResult.FolderBean> = ArrayList()
    // 编辑监听
    var onEditListener : OnItemClickListener<MailFolderResult.FolderBean>? = null
    // 删除监听
    var onDeleteListener : OnItemClickListener<MailFolderResult.FolderBean>? = null

    /**
     * Copies the items one by one, so later changes to the passed list don't reach the adapter.
     */
    init {
        mFolderList.clear()
        for (folder in folderList) {
            mFolderList.add(folder)
        }
    }

    /**
     * The backing list itself, so it reflects later addFolderList calls and removals reach it.
     */
    val folderList: MutableList<MailFolderResult.FolderBean>
        get() = mFolderList

    /**
     * Replaces every item with the given ones in place; no notify call is made here, so rows
     * change only after the owner notifies the adapter or sets it on a view.
     */
    fun addFolderList(folderList: List<MailFolderResult.FolderBean>) {
        mFolderList.clear()
        for (folder in folderList) {
            mFolderList.add(folder)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.mail_folder_manage_list_item_layout, parent, false)
        return FolderViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val folderBean = mFolderList[holder.adapterPosition]
        val folderViewHolder = holder as FolderViewHolder
        // A folder without stats counts as 0 messages; a folder named Inbox with a count of 3
        // shows "Inbox (3)", while a count of 0 shows just "Inbox".
        val messageCount =
                if (folderBean.stats != null) folderBean.stats.messageCount
                else 0L
        if (messageCount > 0) {
            folderViewHolder.mTvName.text = folderBean.name + " " + "(" + messageCount + ")"
        } else {
            folderViewHolder.mTvName.text = folderBean.name
        }
    }

    override fun getItemCount() : Int {
        return mFolderList.size
    }

    inner class FolderViewHolder (itemView : View) : RecyclerView.ViewHolder(itemView) {
        // 文件夹名和邮件量
        lateinit var mTvName : TextView
        private lateinit var mIvEdit : ImageView
        private lateinit var mIvDelete : ImageView

        init {
            mTvName = itemView.findViewById(R.id.tv_folder_name)
            mIvEdit = itemView.findViewById(R.id.iv_folder_edit)
            mIvDelete = itemView.findViewById(R.id.iv_folder_delete)

            // Listeners are set once per holder, so the position is read when the icon is tapped
            // rather than at bind time; after a row above is removed, a tap still reaches the
            // folder now in this row.
            mIvDelete.setOnClickListener {
                if (onDeleteListener != null) {
                    onDeleteListener!!.onItemClick(itemView, adapterPosition, mFolderList[adapterPosition])
                }
            }

            mIvEdit.setOnClickListener {
                if (onEditListener != null) {
                    onEditListener!!.onItemClick(itemView, adapterPosition, mFolderList[adapterPosition])
                }
            }
        }
    }
}
