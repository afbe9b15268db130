/*
 * Shows account names in a RecyclerView. Each row carries the name as text and an avatar built by
 * AvatarViewHelper from the same name. The adapter keeps its own copy of the rows. Each view
 * holder reports taps through the single listener set on the adapter, passing the row view, its
 * current position and its bean.
 */
package com.tortatix.module.user.account.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.util.AvatarViewHelper
import com.tortatix.lib.base.widget.AvatarView
import com.tortatix.module.user.R
import com.tortatix.module.user.account.bean.QueryAccountBean

class QueryAccountListAdapter(private val context: Context,list:List<QueryAccountBean>?) : RecyclerView.Adapter<QueryAccountListAdapter.VH>(){

    /**
     * Filled once in init, so adding or removing items in the caller's list afterwards does not
     * change what is shown.
     */
    private val list = ArrayList<QueryAccountBean>()

    private var onItemClickListener: OnItemClickListener<QueryAccountBean>? = null

    /**
     * Passing null clears the listener, and taps are then ignored.
     */
    fun setOnItemClickListener(listener: OnItemClickListener<QueryAccountBean>?) { onItemClickListener = listener }
    init {
        if(list != null){
            this.list.clear()
            this.list.addAll(list)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val itemView = LayoutInflater.from(context).inflate(R.layout.user_query_account_list_item_layout,parent,false)
        return VH(itemView)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = list.get(position)
        holder.tvAccountName.text = item.name
        AvatarViewHelper.with(context)
                .level(3)
                .nameAndEmail(null,item.name)
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(holder.avatarView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    inner class VH(itemView:View) : RecyclerView.ViewHolder(itemView){
        val avatarView:AvatarView = itemView.findViewById(R.id.avatarView)
        val tvAccountName : TextView = itemView.findViewById(R.id.tvAccountName)
        init {
            // adapterPosition is read at tap time rather than bind time, so the reported row
            // matches the item after items shift.
            itemView.setOnClickListener { view:View -> onItemClickListener?.onItemClick(itemView,adapterPosition,list[adapterPosition]) }
        }
    }
}
