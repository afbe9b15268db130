/*
 * Shows a list of resumes in a RecyclerView. Each row gets a name, a received date and a thumbnail
 * that Glide loads from formatInfo, with a default head icon as fallback. Rows are read from
 * mResumeList, which callers replace with setMessageList or extend with addMessageList. Neither
 * method notifies RecyclerView, so callers must send the change notification themselves. Each
 * holder resolves its row at tap time and passes it to one of two optional listeners.
 */
package com.tortatix.module.discovery.resume.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.tortatix.lib.base.model.resume.ResumeListResult
import com.tortatix.module.discovery.R

class ResumeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list. It is nullable but starts empty. getItemCount reports 0 when it is null, but
     * binding, appending and the click handlers all dereference it with !!.
     */
    var mResumeList: ArrayList<ResumeListResult.ResumeResult>? = ArrayList()
    /**
     * Set in onCreateViewHolder. onBindViewHolder relies on RecyclerView creating a holder before
     * binding one.
     */
    private lateinit var mContext: Context
    private var onSelectListener: OnElementClickListener? = null
    private var onMessageItemClickListener: OnMessageItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        mContext = parent.context
        val view = LayoutInflater.from(mContext).inflate(R.layout.discovery_resume_list_item, parent, false)
        return ResumeListViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val messageResult = mResumeList!![position]
        val vh = holder as ResumeListViewHolder
        vh.tvName.text = messageResult.name
        vh.tvTime.text = messageResult.receivedDate
        // Without formatInfo there is no URL to load, so the else branch resets the view by hand.
        if (messageResult.formatInfo != null) {
            Glide.with(mContext)
                .load(messageResult.formatInfo!!.thumbnailUrl)
                .placeholder(R.drawable.ic_resume_list_head_normal)
                .error(R.drawable.ic_resume_list_head_normal)
                .into(vh.ivThumbnail)
        } else {
            // A recycled view may still have a pending load from its previous row. Clearing it
            // stops a stale thumbnail from landing over the default icon.
            Glide.clear(vh.ivThumbnail)
            vh.ivThumbnail.setImageResource(R.drawable.ic_resume_list_head_normal)
        }
    }

    override fun getItemCount(): Int {
        return if (mResumeList != null) mResumeList!!.size else 0
    }

    /**
     * Appends in place. A later notifyItemRangeInserted should start at the old size, for example
     * 10 existing plus 5 new gives start 10 and count 5.
     */
    fun addMessageList(messageList: List<ResumeListResult.ResumeResult>) {
        mResumeList!!.addAll(messageList)
    }

    /**
     * Replaces the contents of the same list object rather than swapping the reference. When the
     * list is null the call does nothing.
     */
    fun setMessageList(messageList: List<ResumeListResult.ResumeResult>) {
        if (mResumeList != null) {
            mResumeList!!.clear()
            mResumeList!!.addAll(messageList)
        }
    }

    /**
     * Returns the live backing list, so changes made through it alter what the adapter shows.
     */
    fun getMessageList(): ArrayList<ResumeListResult.ResumeResult>? {
        return mResumeList
    }

    fun setOnSelectListener(onSelectListener: OnElementClickListener) {
        this.onSelectListener = onSelectListener
    }

    fun setOnListItemClickListener(onMessageItemClickListener: OnMessageItemClickListener) {
        this.onMessageItemClickListener = onMessageItemClickListener
    }

    interface OnElementClickListener {
        fun onElementClick(messageResult: ResumeListResult.ResumeResult?, position: Int)
    }

    interface OnMessageItemClickListener {
        fun onMessageItemClick(messageResult: ResumeListResult.ResumeResult?, position: Int)
    }

    /**
     * Declared inner so the click handlers can reach the adapter's list and listener fields.
     */
    inner class ResumeListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var llRoot: LinearLayout = itemView.findViewById(R.id.ll_root)
        var ivThumbnail: ImageView = itemView.findViewById(R.id.iv_head)
        var tvName: TextView = itemView.findViewById(R.id.tv_name)
        var tvTime: TextView = itemView.findViewById(R.id.tv_time)
        var ivMore: ImageView = itemView.findViewById(R.id.iv_more)

        init {
            initListener()
        }

        /**
         * Registers two handlers: taps on llRoot go to onSelectListener, and taps on itemView go
         * to onMessageItemClickListener. Either listener may be unset, and then the tap is
         * ignored.
         */
        private fun initListener() {
            llRoot.setOnClickListener {
                // The position is read at click time because rows can move after binding.
                // NO_POSITION is returned while the holder is removed or awaiting layout, and
                // indexing the list with it would fail.
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val messageResult = mResumeList?.get(position)!!
                if (onSelectListener != null) {
                    onSelectListener!!.onElementClick(messageResult, position)
                }
            }
            this.itemView.setOnClickListener {
               val position = adapterPosition
               if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val messageResult = mResumeList?.get(position)!!
               if (onMessageItemClickListener != null) {
                   onMessageItemClickListener!!.onMessageItemClick(messageResult,position)
               }
            }
        }
    }
}
