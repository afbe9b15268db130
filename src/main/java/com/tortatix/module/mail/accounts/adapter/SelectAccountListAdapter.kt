/*
 * Shows a header label item followed by the logos of displayable mail accounts, and passes logo
 * taps to onItemClickListener. The constructor builds mailBeanList once: a placeholder MailBean
 * with viewType 1 goes at index 0, then the displayable entries follow in input order.
 * getItemViewType hands each bean's viewType to onCreateViewHolder, which picks the layout.
 * onBindViewHolder then fills the holder according to its class.
 */
package com.tortatix.module.mail.accounts.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.model.mail.PopImapConfig
import com.tortatix.module.mail.R

class SelectAccountListAdapter(list: MutableList<PopImapConfig.MailBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var onItemClickListener: OnItemClickListener<PopImapConfig.MailBean>? = null

    /**
     * Taken from the parent in onCreateViewHolder and used by Glide in onBindViewHolder, so a
     * holder must be created before any bind.
     */
    private lateinit var mContext: Context

    private val mailBeanList: MutableList<PopImapConfig.MailBean> = mutableListOf()

    init {
        mailBeanList.clear()
        val mBean = PopImapConfig.MailBean()
        mBean.viewType = 1
        mailBeanList.add(mBean)

        // Example: three accounts, two of them displayable, give an item count of 3: the header
        // plus two logos.
        if (list.isNotEmpty()) {
            val filter = list.filter {
                it.displayable
            }
            mailBeanList.addAll(filter)
        }
    }

    override fun getItemCount(): Int {
        return mailBeanList.size
    }

    override fun getItemViewType(position: Int): Int {
        return mailBeanList[position].viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mContext = parent.context
        val holder: RecyclerView.ViewHolder

        // Only viewType 0 gets the logo layout. Every other value, including the header's 1, gets
        // the label layout.
        if (viewType == 0) {
            val avatarView = LayoutInflater.from(parent.context).inflate(R.layout.mail_account_logo_list_item, parent, false)
            holder = AccountVH(avatarView)
        } else {
            val labelView = LayoutInflater.from(parent.context).inflate(R.layout.mail_account_label_tv, parent, false)
            holder = LabelVH(labelView)
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val mailBean = mailBeanList[position]
        if (holder is AccountVH) {
            // Three known domains use bundled drawables and return early. Any other domain loads
            // largeIconUrl through Glide.
            when (mailBean.domain) {
                "111.com" -> {
                    holder.ivLogo.setImageResource(R.drawable.wm111)
                    return
                }
                "88.com" -> {
                    holder.ivLogo.setImageResource(R.drawable.wm88)
                    return
                }
                "email.cn" -> {
                    holder.ivLogo.setImageResource(R.drawable.wmemailcn)
                    return
                }
                else -> {
                    Glide.with(mContext).load(mailBean.largeIconUrl).into(holder.ivLogo)
                }
            }
        } else if (holder is LabelVH) {
            holder.tvLabel.text = "添加帐户"
        }
    }

    inner class AccountVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivLogo: ImageView = itemView.findViewById(R.id.ivLogo)

        init {
            ivLogo.setOnClickListener {
                // adapterPosition indexes mailBeanList with the header counted, so the first
                // account sits at position 1. The label holder sets no listener, so only logo taps
                // are reported.
                onItemClickListener?.onItemClick(itemView, adapterPosition, mailBeanList[adapterPosition])
            }
        }
    }

    inner class LabelVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvLabel: TextView = itemView.findViewById(R.id.tvLabel)
    }
}
