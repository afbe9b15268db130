/*
 * Lists GroupRoleBean entries as rows with a name, a summary and a check mark that shows only when
 * the bean's isSeleted is true. The adapter copies the beans given to its constructor or to
 * addTagColorList into its own list. A row click reports the view, position and bean to
 * onTagItemClickListener. The adapter never changes isSeleted itself, so the listener's owner must
 * update the beans and refresh the list.
 */
package com.tortatix.module.calendar.group.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.module.calendar.R

class GroupRoleAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private val mTagColorList: MutableList<GroupRoleBean> =
        ArrayList()
    var onTagItemClickListener: OnItemClickListener<GroupRoleBean>? = null

    /**
     * Copies the elements, so later changes to the caller's list do not affect this adapter. The
     * beans themselves are still shared with the caller.
     */
    constructor(tagList: List<GroupRoleBean>) : super() {
        mTagColorList.clear()
        for (bean in tagList) {
            mTagColorList.add(bean)
        }
    }

    constructor() : this(ArrayList())

    /**
     * Replaces all contents, and an empty list leaves the adapter empty. It does not notify the
     * adapter.
     */
    fun addTagColorList(tagList: List<GroupRoleBean>) {
        mTagColorList.clear()
        if (tagList.isNotEmpty()) {
            for (bean in tagList) {
                mTagColorList.add(bean)
            }
        }
    }

    /**
     * Returns the internal mutable list under a read-only type.
     */
    fun getTagColorList(): List<GroupRoleBean> {
        return mTagColorList
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return TagViewColorHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.group_role_list_item, parent, false)
        )
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val vh = holder as TagViewColorHolder
        val bean = mTagColorList[position]
        if (bean.isSeleted) {
            vh.ivTagDrawable.visibility = View.VISIBLE
        } else {
            vh.ivTagDrawable.visibility = View.GONE
        }
        vh.tv_name.text = bean.name
        vh.tv_summary.text = bean.summary
    }

    override fun getItemCount(): Int {
        return mTagColorList.size
    }

    inner class TagViewColorHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tv_name: TextView = itemView.findViewById(R.id.tv_name)
        var tv_summary: TextView = itemView.findViewById(R.id.tv_summary)
        var ivTagDrawable: ImageView = itemView.findViewById(R.id.ivGou)

        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                // Clicks that arrive while the holder has no position are ignored, so the list is
                // never indexed with -1.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                onTagItemClickListener?.onItemClick(
                    itemView,
                    position,
                    mTagColorList[position]
                )
            }
        }
    }
}
