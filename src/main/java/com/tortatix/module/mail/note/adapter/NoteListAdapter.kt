/*
 * Shows a flat list of search, label, note and empty rows in a RecyclerView, where a label with an
 * arrow can be expanded or collapsed to insert or remove its subList children. setNoteList
 * replaces the data, carries the expand state of arrow labels over from the previous list, assigns
 * nesting levels through initList, and then opens or closes the first arrow label. onOpen and
 * onClose edit mList in place and send range notifications. onClose relies on the level values to
 * find where a label's expanded block ends. refreshNoteByLocalId and onBindViewHolder share
 * currentLocalId and currentStart to show a progress bar on one note at a time.
 */
package com.tortatix.module.mail.note.adapter

import android.animation.ObjectAnimator
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.model.mail.note.NoteDetailVosBean
import com.tortatix.lib.base.util.JsonContentParseHelper
import com.tortatix.lib.base.util.datetimeutils.DateTimeUtils
import com.tortatix.module.mail.R

class NoteListAdapter(context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the flattened rows currently shown. Expanding a label inserts its children here and
     * collapsing removes them, so positions shift after each toggle.
     */
    private val mList: MutableList<NoteDetailVosBean> = ArrayList()
    private val jsonHelper = JsonContentParseHelper()
    private val mContext = context
    /**
     * localId of the note whose progress state is tracked; it stays -1 until refreshNoteByLocalId
     * finds a matching row. Together with currentStart it decides the progress bar in
     * onBindViewHolder.
     */
    private var currentLocalId = -1L
    private var currentStart = false

    /**
     * Receives the view, adapter position and bean of a tapped note row; the long-click listener
     * is invoked with the same arguments.
     */
    var onItemClickListener: OnItemClickListener<NoteDetailVosBean>? = null
    var onLongItemClickListener: OnItemClickListener<NoteDetailVosBean>? = null

    var onSearchClickListener: View.OnClickListener? = null
    var onEmptyClickListener: View.OnClickListener? = null

    companion object {
        @JvmStatic
        var ITEM_STATE_CLOSE = 0  // 关闭状态
        @JvmStatic
        var ITEM_STATE_OPEN = 1  //  开启状态
    }

    fun setNoteList(list: List<NoteDetailVosBean>) {
        // Defaults to open when the old list has no arrow label. Otherwise the state of the last
        // arrow label scanned wins, because the loop does not break.
        var itemState = ITEM_STATE_OPEN
        if (mList.isNotEmpty()) {
            for (item in mList) {
                if (item.viewType == NoteDetailVosBean.ViewTypeLabel && item.labelHasArrow) {
                    itemState = item.itemState
                }
            }
        }
        mList.clear()
        mList.addAll(list)
        // Every arrow label in the new list receives that single state, so an expanded section
        // stays expanded across refreshes.
        for (item in mList) {
            if (item.viewType == NoteDetailVosBean.ViewTypeLabel && item.labelHasArrow) {
                item.itemState = itemState
            }
        }
        // Levels must be set before close(), which compares them to find the end of the expanded
        // block.
        initList(mList, 0)
        // Only the first arrow label is opened or closed here; see open and close.
        if (itemState == ITEM_STATE_OPEN) {
            open()
        } else {
            close()
        }
        // A full refresh follows the range notifications from open or close, since the whole list
        // was replaced.
        notifyDataSetChanged()
    }

    /**
     * Marks the note with this localId as the current one and rebinds both it and the previously
     * current note, so the progress bar moves between them. Rows with localId 0 or less never
     * match. If no row matches, currentLocalId and currentStart keep their old values.
     */
    fun refreshNoteByLocalId(localId: Long, start: Boolean) {
        if(mList.size > 0) {
            var position = 0
            // Saved before the loop because currentLocalId may change mid-iteration, and the old
            // row still needs rebinding to hide its bar.
            val previousLocalId = currentLocalId
            mList.forEach { item ->
                if (item.localId > 0 && item.localId == localId) {
                    currentLocalId = localId
                    currentStart = start
                    notifyItemChanged(position)
                } else if (item.localId > 0 && item.localId == previousLocalId) {
                    notifyItemChanged(position)
                }
                position++
            }
        }
    }

    /**
     * Writes each bean's depth into level, recursing into subList: top-level rows get 0, their
     * children 1, and so on. Null or empty lists are skipped.
     */
    private fun initList(list: List<NoteDetailVosBean>?, level: Int = 0) {
        if (list != null && list.isNotEmpty()) {
            for (item in list) {
                item.level = level
                if (item.subList != null && item.subList.isNotEmpty()) {
                    initList(item.subList, level + 1)
                }
            }
        }
    }

    override fun getItemCount(): Int = mList.size

    /**
     * The bean's viewType is returned as is; any value other than search, label or note gets the
     * empty layout in onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int = mList[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            NoteDetailVosBean.ViewTypeSearch -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.note_list_search_item_layout, parent, false)
                return SearchViewHolder(view)
            }

            NoteDetailVosBean.ViewTypeLabel -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.note_list_label_item_layout, parent, false)
                return LabelViewHolder(view)
            }

            NoteDetailVosBean.ViewTypeNote -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.note_list_item_layout, parent, false)
                return NoteViewHolder(view)
            }

            else -> {
                val view = LayoutInflater.from(mContext).inflate(R.layout.note_list_item_empay_layout, parent, false)
                return EmptyViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = mList[position]
        if (holder is LabelViewHolder) {
            holder.tvLabelName.text = item.labelName
            if (item.labelHasArrow) {
                holder.ivArrow.visibility = View.VISIBLE
                // The arrow sits at 0 degrees when open and 180 when closed. It animates only when
                // its current rotation disagrees with itemState, so rebinding an unchanged label
                // does not replay the turn.
                if (item.itemState == ITEM_STATE_OPEN) {
                    if (holder.ivArrow.rotation == 180f) {
                        ObjectAnimator.ofFloat(holder.ivArrow, "rotation", 180f, 0f).setDuration(250).start()
                    }
                } else {
                    if (holder.ivArrow.rotation == 0f) {
                        ObjectAnimator.ofFloat(holder.ivArrow, "rotation", 0f, 180f).setDuration(250).start()
                    }
                }
            } else {
                holder.ivArrow.visibility = View.GONE
            }
        } else if (holder is NoteViewHolder) {
            // A blank subject, or one made only of char 8203, shows the placeholder title instead.
            if (!TextUtils.isEmpty(item.subject)) {
                if (!isInVisibilityChar(item.subject)) {
                    holder.tvTitle.text = item.subject
                } else {
                    holder.tvTitle.text = "无标题"
                }
            } else {
                holder.tvTitle.text = "无标题"
            }
            holder.tvTime.text = DateTimeUtils.getFormatTime(item.updateTime)
            holder.tvSummary.text = item.summary
            // The thumbnail is hidden when the URL is empty; otherwise each scheme branch hands
            // the same string to Glide.
            if (TextUtils.isEmpty(item.firstThumbnailUrl)) {
                holder.ivFirstThumbnailUrl.visibility = View.GONE
            } else {
                holder.ivFirstThumbnailUrl.visibility = View.VISIBLE
                if (item.firstThumbnailUrl.startsWith("http://")
                        || item.firstThumbnailUrl.startsWith("https://")) {
                    Glide.with(mContext).load(item.firstThumbnailUrl).into(holder.ivFirstThumbnailUrl)
                } else if (item.firstThumbnailUrl.startsWith("file://")) {
                    Glide.with(mContext).load(item.firstThumbnailUrl).into(holder.ivFirstThumbnailUrl)
                } else {
                    Glide.with(mContext).load(item.firstThumbnailUrl).into(holder.ivFirstThumbnailUrl)
                }
            }

            // 根据前后条目类型选择圆角背景
            val beforePosition = position - 1
            // Picks rounded corners from the neighbouring rows. A note after a non-note row starts
            // a group (top), a note followed by a non-note or by the list end closes it (bottom),
            // and a note doing both gets top_and_bottom. For [Label, Note, Note, Label], index 1
            // gets top and index 2 gets bottom; for [Label, Note], index 1 gets top_and_bottom.
            val nextPosition = position + 1
            if (beforePosition >= 0 && mList[beforePosition].viewType != NoteDetailVosBean.ViewTypeNote) {
                if (nextPosition > mList.size - 1) {
                    holder.itemView.setBackgroundResource(R.drawable.note_item_bg_top_and_bottom)
                } else if (nextPosition <= mList.size - 1 && mList[position].viewType == NoteDetailVosBean.ViewTypeNote && mList[nextPosition].viewType != NoteDetailVosBean.ViewTypeNote) {
                    holder.itemView.setBackgroundResource(R.drawable.note_item_bg_top_and_bottom)
                } else if (nextPosition <= mList.size - 1 && mList[position].viewType == NoteDetailVosBean.ViewTypeNote) {
                    holder.itemView.setBackgroundResource(R.drawable.note_item_bg_top)
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.note_item_bg_normal)
                }
            } else if (position == mList.size - 1 && mList[position].viewType == NoteDetailVosBean.ViewTypeNote) {
                if (beforePosition >= 0 && mList[beforePosition].viewType == NoteDetailVosBean.ViewTypeNote) {
                    holder.itemView.setBackgroundResource(R.drawable.note_item_bg_bottom)
                } else if (beforePosition >= 0 && mList[beforePosition].viewType != NoteDetailVosBean.ViewTypeNote) {
                    holder.itemView.setBackgroundResource(R.drawable.note_item_bg_top_and_bottom)
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.note_item_bg_normal)
                }
            } else if (mList[position].viewType == NoteDetailVosBean.ViewTypeNote) {
                if (nextPosition <= mList.size - 1 && mList[nextPosition].viewType != NoteDetailVosBean.ViewTypeNote) {
                    holder.itemView.setBackgroundResource(R.drawable.note_item_bg_bottom)
                } else {
                    holder.itemView.setBackgroundResource(R.drawable.note_item_bg_normal)
                }
            } else {
                holder.itemView.setBackgroundResource(R.drawable.note_item_bg_normal)
            }

            // The bar shows only on the tracked note, and only while currentStart is true.
            if(item.localId > 0 && item.localId == currentLocalId && currentStart) {
                holder.progressBar.visibility = View.VISIBLE
            } else {
                holder.progressBar.visibility = View.GONE
            }
        }
    }

    // 是否全部由零宽空格组成
    private fun isInVisibilityChar(str: String?): Boolean {
        // Returns true only when every character is char 8203, so "ab" gives false; null or empty
        // input also gives false.
        if (str == null || str.isEmpty()) {
            return false
        }
        var isInVisibility = true
        for (c in str) {
            if (c != 8203.toChar()) {
                isInVisibility = false
            }
        }
        return isInVisibility
    }

    /**
     * Any tap on the search row is forwarded to onSearchClickListener.
     */
    inner class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                onSearchClickListener?.onClick(it)
            }
        }
    }

    /**
     * Only the icon is clickable, and the listener receives the whole row view rather than the
     * icon.
     */
    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivEmptyIcon = itemView.findViewById<ImageView>(R.id.iv_empty_icon)

        init {
            ivEmptyIcon.setOnClickListener {
                onEmptyClickListener?.onClick(itemView)
            }
        }
    }

    inner class LabelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvLabelName: TextView = itemView.findViewById(R.id.tvLabelName)
        var ivArrow: ImageView = itemView.findViewById(R.id.ivArrow)

        init {
            // Labels without an arrow ignore taps. Otherwise a closed label opens and an open one
            // closes, and a full notifyDataSetChanged then rebinds everything, including the arrow
            // rotation.
            itemView.setOnClickListener {
                val item = mList[adapterPosition]
                if((item.viewType == NoteDetailVosBean.ViewTypeLabel
                        && !item.labelHasArrow)) {
                    return@setOnClickListener
                }
                if (item.itemState == ITEM_STATE_CLOSE) {
                    onOpen(item, adapterPosition)
                } else {
                    onClose(item, adapterPosition)
                }
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Removes the contiguous block of rows below the label whose level is deeper than the label's,
     * which also covers nested children that are expanded. Example: a label at 2 with level 0, and
     * rows 3 to 5 at level 1 before a level 0 row at 6, gives end 5 and removes three rows. If the
     * label is the last row, or nothing deeper follows it, both the list and itemState stay
     * unchanged.
     */
    private fun onClose(noteItem: NoteDetailVosBean, position: Int) {
        if (noteItem.subList != null && noteItem.subList.isNotEmpty()) {
            var end: Int
            end = if (mList.size - 1 < position + 1) {
                return
            } else {
                mList.size - 1
            }
            for (index in position + 1 until mList.size) {
                if (mList[index].level <= mList[position].level) {
                    end = index - 1
                    break
                }
            }
            // Every descendant is marked closed, so reopening shows only the direct children,
            // whose own sections then appear collapsed.
            closeChild(mList[position])
            if (end > position) {
                // Clearing the subList view removes the range from mList in place; end - position
                // is the number of rows removed.
                val removeList = mList.subList(position + 1, end + 1)
                removeList.clear()

                noteItem.itemState = ITEM_STATE_CLOSE
                notifyItemRangeRemoved(position + 1, end - position)
                notifyItemChanged(position)
            }
        }
    }

    /**
     * Acts only on the first label that has an arrow; other arrow labels keep their rows.
     */
    fun close() {
        if (mList.isEmpty()) {
            return
        }
        var firstLabelPosition = -1
        for (index in 0 until mList.size) {
            val item = mList[index]
            if (item != null && item.viewType == NoteDetailVosBean.ViewTypeLabel
                    && item.labelHasArrow) {
                firstLabelPosition = index
                break
            }
        }
        if (firstLabelPosition != -1) {
            onClose(mList[firstLabelPosition], firstLabelPosition)
        }
    }

    /**
     * Like close, this expands only the first arrow label.
     */
    fun open() {
        if(mList.isEmpty()) {
            return
        }
        var firstLabelPosition = -1
        for (index in 0 until mList.size) {
            val item = mList[index]
            if (item != null && item.viewType == NoteDetailVosBean.ViewTypeLabel
                    && item.labelHasArrow) {
                firstLabelPosition = index
                break
            }
        }
        if (firstLabelPosition != -1) {
            onOpen(mList[firstLabelPosition], firstLabelPosition)
        }
    }

    /**
     * Inserts only the direct subList right after the label, not deeper levels, and marks the
     * label open.
     */
    private fun onOpen(noteItem: NoteDetailVosBean, position: Int) {
        if (noteItem.subList != null && noteItem.subList.isNotEmpty()) {
            mList.addAll(position + 1, noteItem.subList)
            noteItem.itemState = ITEM_STATE_OPEN
            notifyItemRangeInserted(position + 1, noteItem.subList.size)
            notifyItemChanged(position)
        }
    }

    /**
     * Recursively sets itemState to closed on every descendant; mList itself is not touched.
     */
    private fun closeChild(noteItem: NoteDetailVosBean) {
        if (noteItem.subList != null && noteItem.subList.isNotEmpty()) {
            for (item in noteItem.subList) {
                item.itemState = ITEM_STATE_CLOSE
                closeChild(item)
            }
        }
    }

    inner class NoteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        var tvTime = itemView.findViewById<TextView>(R.id.tvTime)
        var tvSummary = itemView.findViewById<TextView>(R.id.tvSummary)
        var ivFirstThumbnailUrl = itemView.findViewById<ImageView>(R.id.ivFirstThumbnailUrl)
        var progressBar = itemView.findViewById<ProgressBar>(R.id.progressBar)

        init {
            // Item clicks pass the current adapterPosition and the bean at that index.
            itemView.setOnClickListener {
                onItemClickListener?.onItemClick(itemView, adapterPosition, mList[adapterPosition])
            }

            // Returning true consumes the long press, so the regular click listener does not also
            // fire.
            itemView.setOnLongClickListener {
                onLongItemClickListener?.onItemClick(it, adapterPosition, mList[adapterPosition])
                true
            }
        }
    }

}
