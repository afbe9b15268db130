/*
 * Shows the tag color palette as swatches and reports taps to whichever listener is set in
 * onTagItemClickListener. It copies the given beans into its own list and binds each cell by the
 * bean's isSeleted flag. The selected cell shows a shared selected icon tinted with the palette
 * color for its position, and the others show their own drawable. The listener decides the
 * selection; the adapter only redraws when notified.
 */
package com.tortatix.module.mail.tag

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.util.msgtag.TagIconUtil
import com.tortatix.module.mail.R

/**
 * Describe 标签适配器
 */
class CreateTagAdapter(tagList: List<CreateTagColorBean>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the same bean objects it is given, not copies, so flag changes made by callers appear
     * on the next bind.
     */
    private var mTagColorList = mutableListOf<CreateTagColorBean>()
    var onTagItemClickListener: OnItemClickListener<CreateTagColorBean>? = null

    init {
        mTagColorList.clear()
        for (tagColorBean in tagList) {
            mTagColorList.add(tagColorBean)
        }
    }

    constructor() : this(ArrayList())

    /**
     * Replaces the contents rather than appending to them; an empty list leaves the adapter empty.
     */
    fun addTagColorList(tagList: List<CreateTagColorBean>) {
        mTagColorList.clear()
        if (tagList.isNotEmpty()) {
            for (tagColorBean in tagList) {
                mTagColorList.add(tagColorBean)
            }
        }
    }

    fun getTagColorList(): List<CreateTagColorBean> {
        return mTagColorList
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.mail_create_tag_list_item_layout, parent, false)
        return TagViewColorHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as TagViewColorHolder
        if (mTagColorList[position].isSeleted) {
            holder.ivTagDrawable.setImageResource(R.drawable.icon_tag_selected)
            // The color is looked up by position, which assumes the list is in palette order.
            val result = TagIconUtil.getTagColorByIndex(position)
            ChangeSkinManager.getInstance().changeImageColor(Color.parseColor(result), holder.ivTagDrawable)
        } else {
            holder.ivTagDrawable.setImageResource(mTagColorList[position].colorDrawableRes)
            ChangeSkinManager.getInstance().changeImageColor(Color.parseColor("#00000000"), holder.ivTagDrawable)
        }
    }

    override fun getItemCount(): Int {
        return mTagColorList.size
    }

    inner class TagViewColorHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivTagDrawable: ImageView
        var mLlRoot: LinearLayout

        init {
            ivTagDrawable = itemView.findViewById(R.id.iv_tag_color_drawable)
            mLlRoot = itemView.findViewById(R.id.ll_root)
            // Reports the bean at the holder's current adapter position; taps are ignored while no
            // listener is set.
            mLlRoot.setOnClickListener { if (null != onTagItemClickListener) onTagItemClickListener!!.onItemClick(itemView, adapterPosition, mTagColorList[adapterPosition]) }
        }
    }
}
