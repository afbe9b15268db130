/*
 * Shows a list of GroupColorBean color choices in a RecyclerView, one icon per item, and reports
 * taps through onTagItemClickListener. The items live in mTagColorList, which the constructor
 * fills or addTagColorList replaces. onBindViewHolder and the holder's click handler both read
 * that list. Binding picks the icon by isSeleted: a selected item gets icon_tag_selected tinted
 * with the color parsed from name, and an unselected one gets the shape from convertDrawable.
 */
package com.tortatix.module.calendar.group.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.module.calendar.R

class GroupColorAdapter @JvmOverloads constructor(tagList: MutableList<GroupColorBean> = ArrayList<GroupColorBean>()) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter keeps its own list, and the init block copies the constructor argument into it,
     * so later changes to that argument are not seen here.
     */
    private var mTagColorList = mutableListOf< GroupColorBean>()
    var onTagItemClickListener: OnItemClickListener<GroupColorBean>? = null

    init {
        // TAG 数据
        mTagColorList.clear()
        mTagColorList.addAll(tagList)
    }

    /**
     * Replaces the whole contents, and an empty argument leaves the list empty. No notify call is
     * made here, so rows redraw only when the caller notifies.
     */
    fun addTagColorList(tagList: MutableList<GroupColorBean>) {
        mTagColorList.clear()
        if (tagList.isNotEmpty()) {
            mTagColorList.addAll(tagList)
        }

    }

    /**
     * Returns the internal list itself, so edits to the result change what the adapter binds.
     */
    fun getTagColorList(): MutableList< GroupColorBean> {
        return mTagColorList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.calendar_group_color_list_item, parent, false)
        return TagViewColorHolder(view)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tagViewHolder: TagViewColorHolder = holder as TagViewColorHolder
        val colorBean: GroupColorBean = mTagColorList[position]
        // name must be a string Color.parseColor accepts, such as "#FF0000". Otherwise it throws
        // IllegalArgumentException and this bind fails.
        if (colorBean.isSeleted) {
            tagViewHolder.ivTagDrawable.setImageResource(R.drawable.icon_tag_selected)
            ChangeSkinManager.getInstance()
                .changeImageColor(Color.parseColor(colorBean.name), tagViewHolder.ivTagDrawable)
        } else {
            tagViewHolder.ivTagDrawable.setImageDrawable( colorBean.convertDrawable())
          // Hands changeImageColor a fully transparent ARGB value instead of the item's own color.
          ChangeSkinManager.getInstance().changeImageColor(Color.parseColor( "#00000000"), tagViewHolder.ivTagDrawable)
        }

    }

    override fun getItemCount(): Int {
        return mTagColorList.size

    }

    inner class TagViewColorHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var ivTagDrawable: ImageView
        var mLlRoot: LinearLayout

        init {
            this.ivTagDrawable = itemView.findViewById<ImageView>(R.id.iv_tag_color_drawable)
            mLlRoot = itemView.findViewById(R.id.ll_root)
            mLlRoot.setOnClickListener {
                val position = adapterPosition
                // A holder that is being removed has NO_POSITION (-1), and indexing mTagColorList
                // with it would throw.
                if (onTagItemClickListener != null && position != RecyclerView.NO_POSITION) {
                    onTagItemClickListener!!.onItemClick(itemView, position, mTagColorList[position])
                }
            }
        }
    }
}
