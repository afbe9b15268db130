/*
 * Shows a list of message tags, each row with its colour circle and name plus edit and delete
 * icons. Tapping an icon reports the row's view, position and tag to listeners the owner sets. The
 * adapter keeps its own list, filled with the cloneMe results of whatever it is given. tagList
 * exposes that same list, so the owner's removals through it change what is shown once the adapter
 * is notified.
 */
package com.tortatix.module.mail.tag

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.manager.MessageTagStyle
import com.tortatix.module.mail.R

class TagManageListAdapter(tagList: List<MessageTagStyle>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * This is the backing list for every position lookup, and addTagList replaces its whole
     * contents.
     */
    private val mTagList = mutableListOf<MessageTagStyle>()
    var onEditListener: OnItemClickListener<MessageTagStyle>? = null
    var onDeleteListener: OnItemClickListener<MessageTagStyle>? = null

    /**
     * The internal list itself, so it reflects later addTagList calls and removals reach it.
     */
    val tagList: MutableList<MessageTagStyle>
        get() = mTagList

    /**
     * Starts with an empty list, to be filled later through addTagList.
     */
    constructor() : this(mutableListOf())

    init {
        mTagList.clear()
        // Here tagList is the constructor parameter, not the property of the same name, which
        // would return mTagList itself.
        tagList.forEach {
            mTagList.add(it.cloneMe())
        }
    }

    /**
     * Replaces the contents with clones of the new items. It does not notify observers, so the
     * RecyclerView redraws only after the caller signals the change.
     */
    fun addTagList(tagList: List<MessageTagStyle>) {
        this.mTagList.clear()
        tagList.forEach {
            this.mTagList.add(it.cloneMe())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return TagViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.mail_tag_manage_list_item_layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tagStyle = mTagList[holder.adapterPosition]
        (holder as TagViewHolder).ivTagDrawable.setImageResource(tagStyle.circleBackground)
        holder.mTvName.text = tagStyle.text
    }

    override fun getItemCount(): Int {
        return mTagList.size
    }

    /**
     * Click listeners are attached once per holder, so each click reads the holder's current
     * position instead of one captured at bind time.
     */
    inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivTagDrawable: ImageView = itemView.findViewById(R.id.ivTagDrawable)
        var mTvName: TextView = itemView.findViewById(R.id.tv_tag_name)
        private var mIvEdit: ImageView = itemView.findViewById(R.id.iv_tag_edit)
        private var mIvDelete: ImageView = itemView.findViewById(R.id.iv_tag_delete)

        init {
            mIvDelete.setOnClickListener {
                val position = adapterPosition
                // adapterPosition is NO_POSITION (-1) while the holder's position is unknown, for
                // example after its row was removed. Returning early keeps the list from being
                // indexed with -1.
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                onDeleteListener?.onItemClick(itemView, position, mTagList[position])
            }
            mIvEdit.setOnClickListener {
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                onEditListener?.onItemClick(itemView, position, mTagList[position])
            }
        }
    }
}
