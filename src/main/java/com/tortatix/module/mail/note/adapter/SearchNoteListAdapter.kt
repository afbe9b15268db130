/*
 * Shows note search results as a RecyclerView list. setNoteList fills the adapter's own list, and
 * getItemCount and onBindViewHolder read from it. Each row is bound with the title, the formatted
 * update time, the summary rendered from HTML and an optional Glide-loaded thumbnail. A tap on a
 * row is passed to onItemClickListener with the row view, its position and the entity at that
 * position in the same list.
 */
package com.tortatix.module.mail.note.adapter

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.util.datetimeutils.DateTimeUtils
import com.tortatix.lib.localstore.entity.NoteEntity
import com.tortatix.module.mail.R

class SearchNoteListAdapter(context: Context) : RecyclerView.Adapter<SearchNoteListAdapter.ViewHolderNote>() {


    /**
     * Belongs to the adapter. setNoteList copies elements into it, so later changes to the
     * caller's list do not show here.
     */
    private var mList = mutableListOf<NoteEntity>()
    private var mContext = context

    var onItemClickListener: OnItemClickListener<NoteEntity>? = null

    inner class ViewHolderNote(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        var tvTime: TextView = itemView.findViewById(R.id.tvTime)
        var tvSummary: TextView = itemView.findViewById(R.id.tvSummary)
        var ivFirstThumbnailUrl: ImageView = itemView.findViewById(R.id.ivFirstThumbnailUrl)

        init {
            itemView.setOnClickListener {
                // The listener is read at tap time, so it can be set after holders exist. The
                // entity is looked up in mList by the holder's current position.
                onItemClickListener?.onItemClick(itemView, adapterPosition, mList[adapterPosition])
            }
        }
    }

    /**
     * Replaces the whole content. An empty input leaves the adapter with zero items.
     */
    fun setNoteList(list: List<NoteEntity>) {
        mList.clear()
        if (list.size > 0) {
            mList.addAll(list)
        }
    }


    override fun getItemCount(): Int = mList.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderNote =
        ViewHolderNote(LayoutInflater.from(mContext).inflate(R.layout.note_search_list_item_layout, parent, false))


    override fun onBindViewHolder(holder: ViewHolderNote, position: Int) {
        val entity = mList[position]
        holder.tvTitle.text = entity.title
        holder.tvTime.text = DateTimeUtils.getFormatTime(entity.updateTime)
        // The summary is parsed as HTML, so its tags render as styling instead of literal text.
        holder.tvSummary.text = Html.fromHtml(entity.summary)
        // Holders are recycled, so visibility is set in both branches. Otherwise a row whose
        // imageUrl is null or empty could keep the visible thumbnail of an earlier row.
        if (TextUtils.isEmpty(entity.imageUrl)) {
            holder.ivFirstThumbnailUrl.visibility = View.GONE
        } else {
            holder.ivFirstThumbnailUrl.visibility = View.VISIBLE
            Glide.with(mContext).load(entity.imageUrl).into(holder.ivFirstThumbnailUrl)
        }
    }
}
