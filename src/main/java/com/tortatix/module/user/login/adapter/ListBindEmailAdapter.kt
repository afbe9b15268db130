/*
 * Shows a list of email accounts, each with an avatar, that the user can tick on or off. The
 * selected flag is stored on each EmailBean. A row tap flips that flag and redraws the list, and
 * getSelectedEmails later reads the flags to collect the ticked addresses.
 */
package com.tortatix.module.user.login.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortatix.lib.base.model.user.listEmailsByTicketResult
import com.tortatix.lib.base.util.AvatarViewHelper
import com.tortatix.lib.base.widget.AvatarView
import com.tortatix.module.user.R

class ListBindEmailAdapter(private var mContext: Context, list:List<listEmailsByTicketResult.EmailBean>?) :
    RecyclerView.Adapter<ListBindEmailAdapter.VH>() {

    /**
     * A null constructor list leaves this empty. Otherwise it holds the same bean objects as the
     * given list, so selection changes are visible through both lists.
     */
    var accountList = mutableListOf<listEmailsByTicketResult.EmailBean>()

    init {
        if (list != null) {
            accountList.addAll(list!!)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(mContext)
            .inflate(R.layout.user_phone_bind_list_email_layout, parent, false)

        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val bean = accountList!![position]
        AvatarViewHelper.with(mContext)
            .networkIcon(bean.avatar)
            .level(3)
            .into(holder.avatarView)

        // The checkbox image only mirrors bean.selected and holds no state of its own.
        if(bean.selected){
            holder.ivSelected.setImageResource(R.drawable.checkbox_selected)
        }else{
            holder.ivSelected.setImageResource(R.drawable.checkbox_unselected)
        }

        holder.tvAccountName.text = bean.email

    }

    override fun getItemCount(): Int {
        return accountList!!.size
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var avatarView: AvatarView
        lateinit var tvAccountName: TextView
        lateinit var ivSelected:ImageView
        init {
            avatarView = itemView.findViewById(R.id.avatarView)
            tvAccountName = itemView.findViewById(R.id.tvAccountName)
            ivSelected = itemView.findViewById(R.id.ivSelected)

            // adapterPosition is read at tap time, so it points to the row's current index.
            itemView.setOnClickListener {

                val bean = accountList!![adapterPosition]
                bean.selected=!bean.selected
                // Redraws every row, not just the tapped one, so all checkbox images match their
                // flags.
                notifyDataSetChanged()

            }
        }
    }

    /**
     * Returns the selected emails in list order, or an empty list if none are selected.
     */
    fun getSelectedEmails():List<String>{
        val list= mutableListOf<String>()
        accountList!!.forEach {
            if(it.selected) list.add(it.email) }
        return list
    }
}
