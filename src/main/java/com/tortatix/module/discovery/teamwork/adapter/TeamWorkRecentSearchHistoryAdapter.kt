/*
 * Shows recent search words in a RecyclerView, one row per entry of the given LinkedList, and
 * reports taps to whichever listeners are registered. Each row has two click targets: the delete
 * icon goes to the delete listener and the rest of the row goes to the item listener. Both pass
 * the row's current position and its word. The adapter only reads the list, so code that changes
 * the list must also notify the adapter.
 */
package com.tortatix.module.discovery.teamwork.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.module.discovery.R
import java.util.LinkedList

/**
 * @className TeamWorkRecentSearchHistoryAdapter
 */
class TeamWorkRecentSearchHistoryAdapter(private val list: LinkedList<String>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Both listeners are optional; if one is not set, its click does nothing.
     */
    private var onDeleteListener: OnItemClickListener<String>? = null
    private var onItemClickListener: OnItemClickListener<String>? = null

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvWord: TextView? = null
        var ivDelete: ImageView? = null

        init {
            tvWord = itemView.findViewById(R.id.tvWord)
            ivDelete = itemView.findViewById(R.id.ivDelete)

            ivDelete?.apply {
                setOnClickListener {
                    // adapterPosition is NO_POSITION while the row is removed or not yet laid out,
                    // and indexing the list with -1 would throw, so the click is dropped.
                    if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    list[adapterPosition].apply {
                        onDeleteListener?.onItemClick(ivDelete, adapterPosition, this)
                    }
                }
            }

            itemView.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                list[adapterPosition].apply {
                    onItemClickListener?.onItemClick(it, adapterPosition, this)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(
            LayoutInflater.from(parent.context).inflate(
                R.layout.discovery_search_recent_list_item, parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast always holds because onCreateViewHolder creates only VH holders.
        list[position].apply {
            (holder as VH).tvWord?.text = this
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setOnDeleteListener(onDeleteListener: OnItemClickListener<String>) {
        this.onDeleteListener = onDeleteListener
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener<String>) {
        this.onItemClickListener = onItemClickListener
    }
}
