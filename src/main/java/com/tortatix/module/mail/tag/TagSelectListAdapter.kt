/*
 * Shows a list of mail tags with a checkbox on each, plus rows marked as "create" entries, and
 * keeps the checked tags in mSelectedTagSet. The constructor copies the given list and pre-checks
 * every tag whose text appears in hasTagList. addTagList later swaps in a new list and re-points
 * selected entries at the new objects that have the same text. getItemViewType picks a layout from
 * each item's itemType. Binding sets the checkbox icon and skin tint, and clicks either toggle a
 * tag or are forwarded as a create request.
 */
package com.tortatix.module.mail.tag

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.manager.MessageTagStyle
import com.tortatix.module.mail.R

class TagSelectListAdapter(tagList: MutableList<MessageTagStyle>, hasTagList:ArrayList<String>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    public var onTagItemClickListener: OnItemClickListener<MessageTagStyle>? = null
    public var onCreateItemClickListener: OnItemClickListener<MessageTagStyle>? = null
    /**
     * Compared against MessageTagStyle.itemType: only the value 1 marks a create row, and any
     * other value is drawn as a normal tag.
     */
    private val ITEM_TYPE_TAG = 0
    private val ITEM_TYPE_CREATE = 1
    var mTagList: MutableList<MessageTagStyle> = arrayListOf()
    /**
     * Binding decides checked state with contains on this set, so it must hold the same objects
     * that are in mTagList; resetTagSet keeps that true after a reload.
     */
    var mSelectedTagSet: MutableSet<MessageTagStyle> = mutableSetOf()


    init {
        mTagList.clear()
        mTagList.addAll(tagList)
        // Matching is by text, so if several tags share a text, all of them start checked.
        if(hasTagList != null && hasTagList.isNotEmpty()) {
            for (tagItem in mTagList) {
                if (hasTagList.contains(tagItem.text)) {
                    mSelectedTagSet.add(tagItem)
                }
            }
        }

    }

    /**
     * Nothing here notifies the RecyclerView, so the caller has to refresh the list after this
     * call.
     */
    public fun addTagList(tagList:List<MessageTagStyle>) {
        mTagList.clear()
        mTagList.addAll(tagList)
        resetTagSet(tagList)
    }

    /**
     * For each new tag, a selected entry with the same text is replaced by the new object. For
     * example, a selected old "work" tag becomes the new "work" tag. Selected tags with no match
     * in the new list stay in the set.
     */
    private fun resetTagSet(tagList:List<MessageTagStyle>) {
        for (resetItem in tagList) {
            for (i in 0 until mSelectedTagSet.size) {
                if (resetItem.text == mSelectedTagSet.elementAt(i).text) {
                    mSelectedTagSet.remove(mSelectedTagSet.elementAt(i))
                    mSelectedTagSet.add(resetItem)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        // Any view type other than ITEM_TYPE_TAG gets the create layout, which matches
        // getItemViewType's two outcomes.
        if (viewType == ITEM_TYPE_TAG) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.mail_tag_list_item_layout,
                parent, false)
            viewHolder = TagViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.mail_tag_create_item, parent, false)
            viewHolder = CreateTagViewHolder(view)
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val tagItem = mTagList[position]
        // This check must agree with getItemViewType, or the cast to a holder type fails.
        if(tagItem.itemType != ITEM_TYPE_CREATE) {
            val tagViewHolder = holder as TagViewHolder
            tagViewHolder.ivTagDrawable.setImageResource(tagItem.circleBackground)
            tagViewHolder.tvTagName.text = tagItem.text
            var resId = R.drawable.checkbox_unselected
            // Unchecked rows use this grey, and checked rows use the current skin's main color.
            var selectedColor = Color.parseColor("#BCBDC3")
            if(mSelectedTagSet.contains(tagItem)) {
                resId = R.drawable.checkbox_selected
                selectedColor = ChangeSkinManager.getInstance().currentSkinThemeMainColor
            }
            tagViewHolder.ivSelectedIcon.setImageResource(resId)
            //修改皮肤之后tagViewHolder的ivSelectedIcon记得修改颜色
            ChangeSkinManager.getInstance()
                .changeImageColor(selectedColor,tagViewHolder.ivSelectedIcon)
            // The position is captured at bind time, and the item is read again from mTagList when
            // the click happens. notifyItemChanged rebinds the row so the icon and tint update
            // before the listener sees the new state.
            tagViewHolder.itemView.setOnClickListener {
                val tagStyle = mTagList[position]
                if(mSelectedTagSet.contains(tagStyle)) {
                    mSelectedTagSet.remove(tagStyle)
                } else {
                    mSelectedTagSet.add(tagStyle)
                }
                notifyItemChanged(position)
                onTagItemClickListener?.onItemClick(tagViewHolder.itemView, position, tagStyle)
            }
        } else {
            val createTagViewHolder = holder as CreateTagViewHolder
            // The create row passes its own list entry to the listener; selection is not touched.
            createTagViewHolder.itemView.setOnClickListener {
                onCreateItemClickListener?.onItemClick(createTagViewHolder.itemView,position,mTagList[position])
            }
            //修改皮肤
            val mainColor = ChangeSkinManager.getInstance().currentSkinThemeMainColor
            ChangeSkinManager.getInstance()
                .changeImageColor(mainColor, createTagViewHolder.ivTagDrawable)
        }
    }

    override fun getItemCount(): Int {
        return mTagList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if(mTagList[position].itemType == ITEM_TYPE_CREATE) {
            ITEM_TYPE_CREATE
        } else {
            ITEM_TYPE_TAG
        }

    }

    class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivTagDrawable: ImageView = itemView.findViewById(R.id.ivTagDrawable)
        var tvTagName: TextView = itemView.findViewById(R.id.tvTagName)
        var ivSelectedIcon: ImageView = itemView.findViewById(R.id.ivSelected)
    }

    class CreateTagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivTagDrawable: ImageView = itemView.findViewById(R.id.ivTagDrawable)
    }

}
