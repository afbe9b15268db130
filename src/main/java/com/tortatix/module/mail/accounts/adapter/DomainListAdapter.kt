/*
 * Shows mail domains as a list of tappable names and passes a tapped entry to
 * onDomainClickListener. The constructor and addDomainList fill domainList the same way, keeping
 * only entries with a non-empty domain. The view holder reads that same list by its adapter
 * position.
 */
package com.tortatix.module.mail.accounts.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.model.mail.PopImapConfig
import com.tortatix.module.mail.R

class DomainListAdapter(list: List<PopImapConfig.MailBean>?) : RecyclerView.Adapter<DomainListAdapter.VH>() {
    var onDomainClickListener: OnItemClickListener<PopImapConfig.MailBean>? = null

    /**
     * Both fill paths replace the list's contents. An empty input to addDomainList leaves the
     * earlier entries in place.
     */
    var domainList: MutableList<PopImapConfig.MailBean> = mutableListOf()

    init {
        if (list?.isNotEmpty() == true) {
            val filter = list.filter {
                it.domain.isNotEmpty()
            }
            domainList.clear()
            domainList.addAll(filter)
        }
    }

    /**
     * Callers must notify the adapter afterwards, because this method changes domainList without
     * doing so.
     */
    fun addDomainList(list: List<PopImapConfig.MailBean>) {
        if (list.isNotEmpty()) {
            val filter = list.filter {
                it.domain.isNotEmpty()
            }
            domainList.clear()
            domainList.addAll(filter)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.mail_domain_list_item, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val mailBean = domainList[position]
        holder.tvDomain.text = mailBean.domain
    }

    override fun getItemCount() = domainList.size

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDomain: TextView = itemView.findViewById(R.id.tvDomain)

        init {
            // The listener is read at tap time, so it can be set after holders already exist.
            tvDomain.setOnClickListener {
                onDomainClickListener?.onItemClick(tvDomain, adapterPosition, domainList[adapterPosition])
            }
        }
    }
}
