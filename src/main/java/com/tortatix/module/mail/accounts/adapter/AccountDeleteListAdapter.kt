/*
 * Lists the currently online accounts, each row showing an avatar, the email and a delete icon,
 * and reports delete taps to onDeleteListener. The list is copied from AccountStore once, when the
 * adapter is built. Later store changes only appear if the caller edits accountList and notifies
 * the adapter. Each view holder wires its own click handler and looks up its row at tap time.
 */
package com.tortatix.module.mail.accounts.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortatix.lib.base.cache.AccountStore
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.model.user.Account
import com.tortatix.lib.base.util.AvatarViewHelper
import com.tortatix.lib.base.widget.AvatarView
import com.tortatix.module.mail.R

class AccountDeleteListAdapter(context: Context) : RecyclerView.Adapter<AccountDeleteListAdapter.VH>() {

    var onDeleteListener: OnItemClickListener<Account>? = null
    /**
     * Public and mutable so a delete handler can remove the tapped entry. getItemCount and
     * onBindViewHolder both read it directly.
     */
    var accountList: MutableList<Account> = mutableListOf()
    private var mContext: Context=context

    /**
     * Snapshot taken once at construction. A null result from the store leaves the list empty.
     */
    init {
        accountList.clear()
        AccountStore.getOnlineAccountList()?.let { accountList.addAll(it) }
    }

    override fun getItemCount(): Int {
        return accountList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.mail_account_delete_list_item, parent, false)
        return VH(itemView)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val account = accountList[position]
        // Builds the avatar from the account's name, email and uid, with the default drawable as a
        // fallback. The null-safe reads pass null along when userInfo is missing.
        AvatarViewHelper.with(mContext).level(1).removeCacheWithKey(true)
                .nameAndEmail(account?.userInfo?.name,account?.userInfo?.email)
                .networkIconFromUid(account?.userInfo?.uid)
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(holder.avatarView)
        holder.tvEmail.text = account?.userInfo?.email
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var avatarView: AvatarView
        lateinit var tvEmail: TextView
        lateinit var ivDelete: ImageView

        init {
            avatarView = itemView.findViewById(R.id.avatarView)
            tvEmail = itemView.findViewById(R.id.tvEmail)
            ivDelete = itemView.findViewById(R.id.ivDelete)
            initListener()
        }

        /**
         * Wired once per holder rather than on every bind, so the position is read at tap time
         * instead of being captured when the row was bound.
         */
        private fun initListener() {
            val adapter = this@AccountDeleteListAdapter
            val vh = this
            ivDelete.setOnClickListener {
                val pos = vh.adapterPosition
                // Drops the tap when no listener is set or when the holder is no longer tied to a
                // row, for example while its item is being removed.
                if (null != adapter.onDeleteListener && pos != RecyclerView.NO_POSITION) {
                    adapter.onDeleteListener?.onItemClick(vh.ivDelete, pos, adapter.accountList.get(pos))
                }
            }
        }
    }
}
