/*
 * Backs a RecyclerView for editing mail tags. Each incoming MessageTagStyle passes through cloneMe
 * into a working list, and one extra entry with itemType 1 is appended so the list ends with a
 * create row. getItemViewType reads itemType to choose between the editable tag layout and the
 * create layout. Typing in a tag row writes the text into the working entry, then forwards the
 * event to the shared textWatcher. Clear, delete and create actions are reported through the
 * listener properties.
 */
package com.tortatix.module.mail.tag

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hwangjr.rxbus.RxBus
import com.tortatix.lib.base.event.UpdateRecycleViewEvent
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.manager.ChangeSkinManager
import com.tortatix.lib.base.manager.MessageTagStyle
import com.tortatix.lib.base.widget.EditTextClose
import com.tortatix.module.mail.R

import java.util.ArrayList

class NewTagManageListAdapter(
        tagList:MutableList<MessageTagStyle>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var ITEM_TYPE_TAG = 0
    private val ITEM_TYPE_CREATE = 1

    /**
     * With no tags given, the working list holds only the create entry, so exactly one row is
     * shown.
     */
    constructor():this(ArrayList())

    var onTagItemClickListener: OnItemClickListener<MessageTagStyle>? = null
    var onCreateItemClickListener: OnItemClickListener<MessageTagStyle>? = null
    var onClearListener: OnItemClickListener<MessageTagStyle>? = null
    var onDeleteListener: OnItemClickListener<MessageTagStyle>? = null
    var textWatcher: TextWatcher? = null

    /**
     * Working list that every row binds to and writes into; construction and addTagList leave the
     * create entry as its last element.
     */
    private var mTagList = mutableListOf<MessageTagStyle>()

    /**
     * Returns the live working list with the create entry included, so callers reading tags see
     * that trailing entry as well.
     */
    val tagList: MutableList<MessageTagStyle>
        get() = mTagList

    /**
     * Rebuilds the contents from cloneMe results and re-appends the create entry. Two tags give
     * three elements; an empty list leaves only the create entry.
     */
    fun addTagList(tagList: List<MessageTagStyle>) {
        mTagList.clear()
        if (!tagList.isNullOrEmpty()) {
            for (style in tagList) {
                mTagList.add(style.cloneMe())
            }
        }
        val createStyle = MessageTagStyle()
        createStyle.itemType = ITEM_TYPE_CREATE
        mTagList.add(createStyle)
    }

    /**
     * Runs after mTagList is initialised because Kotlin runs initialisers and init blocks in
     * declaration order. It stores each tag's cloneMe result rather than the tag itself.
     */
    init {
        mTagList.clear()

        for (style in tagList) {
            val mStyle = style.cloneMe()
            mTagList.add(mStyle)
        }

        val createStyle = MessageTagStyle()
        createStyle.itemType = ITEM_TYPE_CREATE
        mTagList.add(createStyle);
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEM_TYPE_TAG) {
            val convertView = LayoutInflater.from(parent.context)
                .inflate(R.layout.mail_new_tag_manage_list_item_layout, parent, false)

            return TagViewHolder(convertView)
        } else {
            val convertView = LayoutInflater.from(parent.context)
                .inflate(R.layout.mail_tag_create_item, parent, false)
            return CreateTagViewHolder(convertView)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        // Uses the holder's current adapter position rather than the position parameter.
        val style = mTagList[holder.adapterPosition]
        if (style.itemType == ITEM_TYPE_TAG) {
            val tagHolder = holder as TagViewHolder
            tagHolder.ivTagDrawable.setImageResource(style.circleBackground);
            tagHolder.editTextClose.setEditText(style.text);

        } else {
            val createViewHolder = holder as CreateTagViewHolder
            // The listener is set on every bind and looks up the position at click time, so it
            // reports where the row sits when tapped.
            createViewHolder.itemView.setOnClickListener {
                onCreateItemClickListener?.onItemClick(
                    createViewHolder.itemView,
                    holder.adapterPosition,
                    mTagList[holder.adapterPosition]
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return mTagList.size;
    }

    override fun getItemViewType(position: Int): Int {
        // Compares against the literal 1, the value of ITEM_TYPE_CREATE; any other itemType yields
        // the tag layout.
        return if (mTagList.get(position).itemType == 1) {
            ITEM_TYPE_CREATE
        } else {
            ITEM_TYPE_TAG
        }
    }

    /**
     * tag item
     */
    inner class TagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var ivTagDrawable: ImageView

        var editTextClose: EditTextClose

        var tvDelete: TextView

        init {
            ivTagDrawable = itemView.findViewById(R.id.ivTagDrawable)
            editTextClose = itemView.findViewById(R.id.etEditClose)
            tvDelete = itemView.findViewById(R.id.tvDelete)

            // Installed once per holder. Because holders are reused across rows, each callback
            // finds its row through adapterPosition when it fires.
            editTextClose.setTextWatcher(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                    textWatcher?.beforeTextChanged(s, start, count, after)
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    textWatcher?.onTextChanged(s, start, before, count)

                }

                override fun afterTextChanged(s: Editable?) {
                    // Stores the edit in the working list before forwarding, so textWatcher runs
                    // with the list already updated.
                    mTagList[adapterPosition].text = s?.toString()
                    textWatcher?.afterTextChanged(s)
                }
            })

            // Acts only when the stored text is non-empty. It blanks the text, posts
            // UpdateRecycleViewEvent on RxBus, then rebinds the row so the field shows the empty
            // text.
            editTextClose.setOnClearListener {
                if(!TextUtils.isEmpty(mTagList[adapterPosition].text)){
                    mTagList[adapterPosition].text = ""
                    RxBus.get().post(UpdateRecycleViewEvent())
                    notifyItemChanged(adapterPosition)

                }
            }

            // Only reports the row; the adapter does not remove the entry from mTagList here.
            tvDelete.setOnClickListener {
                onDeleteListener?.onItemClick(
                    itemView,
                    adapterPosition,
                    mTagList[adapterPosition]
                )
            }
        }


    }

    /**
     * create item
     */
    inner class CreateTagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var ivTagDrawable: ImageView

        init {
            ivTagDrawable = itemView.findViewById(R.id.ivTagDrawable)
            // Tints the create icon once, with the current skin main colour, when the holder is
            // created.
            val mainColor = ChangeSkinManager.getInstance()
                .currentSkinThemeMainColor
            ChangeSkinManager.getInstance().changeImageColor(mainColor, ivTagDrawable)
        }
    }
}
