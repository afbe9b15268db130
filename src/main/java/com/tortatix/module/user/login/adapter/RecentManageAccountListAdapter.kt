/*
 * Lists accounts for the manage page, each row showing an email, an avatar and a clear button.
 * Tapping clear only reports the row's view, position and bean to onDeleteAccountListener. The
 * owner decides whether to delete, and then calls deleteAccountById to drop the row and refresh
 * the list.
 */
package com.tortatix.module.user.login.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.model.user.RecentAccountResult
import com.tortatix.lib.base.util.AvatarViewHelper
import com.tortatix.lib.base.widget.AvatarView
import com.tortatix.module.user.R

class RecentManageAccountListAdapter(private var mContext: Context, list: List<RecentAccountResult.RecentAccountBean>?) :
    RecyclerView.Adapter<RecentManageAccountListAdapter.VH>() {

    /**
     * Set by RecentLoginManageAct. While this is null, clear taps are ignored.
     */
    var onDeleteAccountListener: OnItemClickListener<RecentAccountResult.RecentAccountBean>?=null
    /**
     * Public so the activity can check whether any accounts are left after a delete.
     */
    var accountList: MutableList<RecentAccountResult.RecentAccountBean> = mutableListOf()


    init {
        if (list != null) {
            accountList.addAll(list)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.user_recent_manage_account_list_item_layout, parent, false)

        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val bean = accountList!![position]
        holder.tvAccountName.text = bean.email

        AvatarViewHelper.with(mContext)
            .level(3)
            .nameAndEmail(null,bean.email)
            .defaultIcon(R.drawable.ic_default_avatar)
            .into(holder.avatarView)

    }

    override fun getItemCount(): Int {
        return accountList!!.size
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var tvAccountName: TextView
        lateinit var avatarView: AvatarView
        lateinit var tvClear: TextView
        init {
            tvAccountName = itemView.findViewById(R.id.tvAccountName)
            avatarView = itemView.findViewById(R.id.avatarView)
            tvClear = itemView.findViewById(R.id.tvClear)

            // Only the clear text starts a delete, and tapping the rest of the row does nothing.
            tvClear.setOnClickListener {

                onDeleteAccountListener?.onItemClick(tvClear,adapterPosition,accountList!![adapterPosition])

            }
        }
    }

    /**
     * Removes only the first account whose id equals loginId. If no id matches, the list stays the
     * same but is still redrawn.
     */
    fun deleteAccountById(loginId: Long) {

        for (i in accountList!!){
            if(i?.id==loginId){
                accountList!!.remove(i)
                // Stopping right after remove is required, because going on with the for-loop's
                // iterator after changing the list would throw ConcurrentModificationException.
                break
            }
        }

        // A full refresh is used because the index of the removed row is not tracked.
        notifyDataSetChanged()
    }
}
