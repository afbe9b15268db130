/*
 * Shows editable contact group names, one EditTextClose per row. Edits are written straight back
 * into the beans of the list given at construction, which the adapter keeps by reference, so the
 * caller reads the results from that same list. Changing or clearing a name blanks the bean's id.
 * The delete text hands the row to the delete listener, which either of the two setters can
 * install.
 */
package com.tortatix.module.user.contact.adapter

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.model.user.GroupResult
import com.tortatix.lib.base.widget.EditTextClose
import com.tortatix.module.user.R

/**
 * 联系人组，添加Adapter
 */
class NewGroupListAdapter constructor(groupList: List<GroupResult.GroupDataBean>) :
    RecyclerView.Adapter<NewGroupListAdapter.VH>() {
    internal var mGroupList: List<GroupResult.GroupDataBean> = groupList
    private var onDeleteListener: OnItemClickListener<GroupResult.GroupDataBean>? = null
    fun setOnDeleteListener(listener: OnItemClickListener<GroupResult.GroupDataBean>?) { onDeleteListener = listener }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(parent.context).inflate(R.layout.user_new_group_list_item_layout, parent, false))
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // Stores the position at bind time on the row view as its tag.
        holder.itemView.tag = position
        val bean = mGroupList[position]
        holder.etEditClose.setEditText(bean.name)
    }

    override fun getItemCount(): Int {
        return mGroupList.size
    }

    fun setOnDeleteClickListener(listener: OnItemClickListener<GroupResult.GroupDataBean>) {
        this.onDeleteListener = listener
    }

    /**
     * Ids are positions, so an item's id shifts when rows above it are removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var etEditClose: EditTextClose = itemView.findViewById(R.id.etEditClose)
        var tvDelete: TextView = itemView.findViewById(R.id.tvDelete)

        init {
            this.etEditClose.setTextWatcher(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    val bean = mGroupList[adapterPosition]
                    // Only a real change touches the bean. Text equal to the stored name keeps the
                    // id, while different text renames the bean and blanks its id.
                    if (bean.name != s?.toString()) {
                        bean.name = s?.toString()
                        bean.id = ""
                    }
                }
            })
            etEditClose.setOnClearListener {
                // Acts only when there is a name; notifyItemChanged then rebinds the row so the
                // field shows the emptied name.
                if (!TextUtils.isEmpty(mGroupList[adapterPosition].name)) {
                    mGroupList[adapterPosition].name = ""
                    mGroupList[adapterPosition].id = ""
                    notifyItemChanged(adapterPosition)
                }
            }
            tvDelete.setOnClickListener {
                val position = adapterPosition
                // Ignores taps on a row that is no longer in the adapter.
                if (position != RecyclerView.NO_POSITION) {
                    onDeleteListener?.onItemClick(itemView, position, mGroupList[position])
                }
            }
        }
    }
}
