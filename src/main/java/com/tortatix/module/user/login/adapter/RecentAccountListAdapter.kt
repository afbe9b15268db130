/*
 * Shows recent accounts as rows with the email and an avatar built from that email. The first row
 * also carries the last-login mark. A tapped row's view, position and bean are passed to an
 * optional OnItemClickListener. The adapter copies the given list and exposes no way to change it
 * afterwards.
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

class RecentAccountListAdapter(
    private var mContext: Context,
    list: List<RecentAccountResult.RecentAccountBean>?
) : RecyclerView.Adapter<RecentAccountListAdapter.VH>() {

    /**
     * While this is null, row taps do nothing.
     */
    private var onItemClickListener: OnItemClickListener<RecentAccountResult.RecentAccountBean>? = null

    fun setOnItemClickListener(listener: OnItemClickListener<RecentAccountResult.RecentAccountBean>?) { onItemClickListener = listener }
    /**
     * This must be declared before the init block, because initializers and init blocks run in
     * declaration order and addAll needs the list to exist.
     */
    private var accountList: MutableList<RecentAccountResult.RecentAccountBean> = mutableListOf()

    init {
        if (list != null) {
            accountList.addAll(list)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.user_recent_account_list_item_layout, parent, false)

        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val bean = accountList!![position]
        holder.tvAccountName.text = bean.email

        // The avatar comes only from the email with a default icon, and no network image is
        // loaded, unlike ListBindEmailAdapter.
        AvatarViewHelper.with(mContext)
            .level(3)
            .nameAndEmail(null,bean.email)
            .defaultIcon(R.drawable.ic_default_avatar)
            .into(holder.avatarView)

        // Only the first (most recent) account carries the last-login mark
        if(position==0){
            holder.tvLastLoginSign.visibility=View.VISIBLE
        }else{
            holder.tvLastLoginSign.visibility=View.GONE
        }

    }

    override fun getItemCount(): Int {
        return accountList!!.size
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var tvAccountName: TextView
        lateinit var avatarView: AvatarView
        lateinit var tvLastLoginSign:TextView

        init {
            tvAccountName = itemView.findViewById(R.id.tvAccountName)
            avatarView = itemView.findViewById(R.id.avatarView)
            tvLastLoginSign=itemView.findViewById(R.id.tvLastLoginSign)

            // The position and bean are read when the tap happens, so they match the row's current
            // place in the list.
            itemView.setOnClickListener {
                onItemClickListener?.onItemClick(itemView,adapterPosition,accountList!![adapterPosition])
            }

        }
    }
}
