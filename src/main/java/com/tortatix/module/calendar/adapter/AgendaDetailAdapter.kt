/*
 * Shows the rows of an agenda detail screen in a RecyclerView from one list of AgendaDetailItem,
 * which is the only data the adapter holds. Each item's viewType picks the layout and holder class
 * in onCreateViewHolder, and onBindViewHolder then fills the row by checking which holder class it
 * received. Attachment rows can switch between a progress bar and a preview through
 * setItemLoadingAndProgress, and clicks on them reach onAttachmentClickListener with the item's
 * current position. The caller fills the list with setData and must give each item a viewType that
 * matches the fields it has set.
 */
package com.tortatix.module.calendar.adapter

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.model.calendar.AgendaDetailItem
import com.tortatix.lib.base.util.AvatarViewHelper
import com.tortatix.lib.base.widget.AvatarView
import com.tortatix.lib.base.widget.ProgressView
import com.tortatix.module.calendar.R

/**
 * Description: 待办日程详情的Adapter
 */
class AgendaDetailAdapter(private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row kinds returned by getItemViewType. Any other value falls back to the icon-and-text row,
     * so that item is bound as an icon and text.
     */
    companion object {
        const val ViewType_TITLE        = 10
        const val ViewType_ICON_TEXT    = 20
        const val ViewType_ATTACHMENT   = 30
        const val ViewType_TEXT         = 40
        const val ViewType_PARTICIPANT  = 50
        const val ViewType_EMPTY        = 60
    }

    /**
     * Backing list for every row. Positions passed in by RecyclerView, by
     * setItemLoadingAndProgress and by the click handler all index into it.
     */
    private val mData: MutableList<AgendaDetailItem> = ArrayList()
    /**
     * Returns the adapter's own list instance, not a copy, so it reflects any later setData or
     * progress update.
     */
    fun getData(): List<AgendaDetailItem> {
        return mData
    }
    /**
     * Replaces the contents in place, so a null argument leaves an empty list. It does not notify
     * the RecyclerView, so the caller has to refresh the view after calling it.
     */
    fun setData(data: List<AgendaDetailItem>?) {
        this.mData.clear()
        if (data != null) {
            this.mData.clear()
            this.mData.addAll(data)
        }
    }

    /**
     * 设置当前条目的状态
     */
    fun setItemLoadingAndProgress(index: Int, loading: Boolean, progress: Long, localImagePath: String?) {
        // Changes the item in place and rebinds every row. An index outside the list throws
        // IndexOutOfBoundsException. Progress is stored as a Long and cut to Int when the row is
        // bound.
        mData[index].loading    = loading
        mData[index].progress   = progress
        mData[index].imageUrl   = localImagePath
        notifyDataSetChanged()
    }

    /**
     * Called only from attachment rows. When it is null, clicks on those rows are ignored.
     */
    var onAttachmentClickListener: OnItemClickListener<AgendaDetailItem>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder : RecyclerView.ViewHolder
        when (viewType) {
            ViewType_TITLE -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.calendar_agenda_detail_item_title, parent, false)
                viewHolder = TitleViewHolder(
                    view
                )
            }

            ViewType_ICON_TEXT -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.calendar_agenda_detail_item_icon_text, parent, false)
                viewHolder = IconTextViewHolder(
                    view
                )
            }

            ViewType_ATTACHMENT -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.calendar_agenda_detail_item_attachment, parent, false)
                viewHolder = AttachmentViewHolder(
                    view
                )
            }

            ViewType_TEXT -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.calendar_agenda_detail_item_text, parent, false)
                viewHolder = TextViewHolder(
                    view
                )
            }

            ViewType_PARTICIPANT -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.calendar_agenda_detail_item_participant, parent, false)
                viewHolder = ParticipantViewHolder(
                    view
                )
            }

            ViewType_EMPTY -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.calendar_agenda_detail_item_empty, parent, false)
                viewHolder = EmptyViewHolder(
                    view
                )
            }

            else -> {
                // Fallback for an unknown view type, using the same layout and holder as the
                // icon-text case.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.calendar_agenda_detail_item_icon_text, parent, false)
                viewHolder = IconTextViewHolder(
                    view
                )
            }
        }
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The row's kind comes from the holder's class, which was chosen from this item's
        // viewType. Because of that, the item's fields must match the kind of holder it is bound
        // to.
        val itemData = mData[position]
        when(holder) {
            is TitleViewHolder -> {
                holder.tvTitle.text = itemData.text
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // such as one without a leading '#'.
                holder.vBackground.setBackgroundColor(Color.parseColor(itemData.color))
            }

            is IconTextViewHolder -> {
                holder.ivIcon.setImageResource(itemData.icon)
                holder.tvText.text = itemData.text
            }

            is AttachmentViewHolder -> {
                holder.tvAttachName.text = itemData.imageName
                holder.tvAttachSize.text = itemData.getSize()
                // While a row is loading, only the progress bar shows. Once loading ends, the
                // preview image replaces it.
                if (itemData.loading) {
                    holder.ivUrl.visibility         = View.GONE
                    holder.progressView.visibility  = View.VISIBLE
                    holder.progressView.setProgress(itemData.progress.toInt())
                } else {
                    holder.ivUrl.visibility         = View.VISIBLE
                    holder.progressView.visibility  = View.GONE
                    // A non-empty image path is loaded through Glide, so it is preferred over the
                    // type icon. Without one, the MIME type selects a fixed icon. For example,
                    // "application/msword" and the docx type both show the doc icon.
                    if (!TextUtils.isEmpty(itemData.imageUrl)) {
                        Glide.with(mContext).load(itemData.imageUrl).into(holder.ivUrl)
                    } else {
                        when (itemData.imageType) {
                            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" -> //xlsx file
                                holder.ivUrl.setImageResource(R.drawable.icon_file_xls)
                            "image/gif" -> //gif file
                                holder.ivUrl.setImageResource(R.drawable.icon_file_gif)
                            "application/vnd.ms-excel" -> //xls file
                                holder.ivUrl.setImageResource(R.drawable.icon_file_xls)
                            "application/zip" -> //zip file
                                holder.ivUrl.setImageResource(R.drawable.icon_file_zip)
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document" ->  //docx
                                holder.ivUrl.setImageResource(R.drawable.icon_file_doc)
                            "application/msword" -> //doc
                                holder.ivUrl.setImageResource(R.drawable.icon_file_doc)
                            "video/quicktime" -> //qt file
                                holder.ivUrl.setImageResource(R.drawable.icon_file_quicktime)
                            "application/pdf" -> //pdf file
                                holder.ivUrl.setImageResource(R.drawable.icon_file_pdf)
                            "image/photoshop" -> //psd file
                                holder.ivUrl.setImageResource(R.drawable.icon_file_psd)
                            "application/vnd.ms-powerpoint" -> //ppt file
                                holder.ivUrl.setImageResource(R.drawable.icon_file_ppt)
                            "application/vnd.openxmlformats-officedocument.presentationml.presentation" ->  //pptx
                                holder.ivUrl.setImageResource(R.drawable.icon_file_ppt)
                            "image/jpeg" -> //jpg file
                                holder.ivUrl.setImageResource(R.drawable.icon_file_jpg)
                            "application/postscript" -> //ai file
                                holder.ivUrl.setImageResource(R.drawable.icon_file_ai)
                            "text/calendar" -> //ics file
                                holder.ivUrl.setImageResource(R.drawable.icon_file_ics)
                            else -> {
                                // Cancels any Glide request still bound to this recycled view, so
                                // a late result from an earlier row cannot show up here. The
                                // drawable is then cleared so the row shows no icon.
                                Glide.clear(holder.ivUrl)
                                holder.ivUrl.setImageDrawable(null)
                            }
                        }
                    }
                }
            }

            is TextViewHolder -> {
                holder.tvText.text = itemData.text
            }

            is ParticipantViewHolder -> {
                // Builds the avatar from the name, email and avatar value, with a default icon as
                // the fallback. It is rebuilt on every bind because holders are reused across
                // participants.
                val helper : AvatarViewHelper = AvatarViewHelper.with(mContext)
                    .level(3)
                    .removeCacheWithKey(true)
                    .nameAndEmail(itemData.nicker, itemData.email)
                    .networkIconFromUid(itemData.avatarUrl)
                    .defaultIcon(R.drawable.ic_default_avatar)
                helper.into(holder.avatarView)

                holder.tvEmail.text = itemData.email
                holder.tvName.text  = itemData.nicker
                // The creator shows the role label and no reply icon. Other participants hide the
                // label and get an icon based on their reply.
                if (itemData.creator) {
                    holder.tvRole.visibility = View.VISIBLE
                    holder.ivStatusIcon.background = null
                } else {
                    holder.tvRole.visibility = View.GONE
                    // Status 3 and any value not listed both show the waiting icon. For example, a
                    // status of 0 displays as pending.
                    when (itemData.replyStatus) {
                        1 -> //accept
                           holder.ivStatusIcon.setBackgroundResource(R.drawable.accept_icon)
                        2 -> //rejected
                            holder.ivStatusIcon.setBackgroundResource(R.drawable.rejected_icon)
                        3 -> //pending
                            holder.ivStatusIcon.setBackgroundResource(R.drawable.wait_icon)
                        else ->  //pending
                            holder.ivStatusIcon.setBackgroundResource(R.drawable.wait_icon)
                    }
                }
            }
        }
    }

    /**
     * The count comes straight from the backing list, so it only changes through setData.
     */
    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Callers' positions map one-to-one onto the list, so the item at the position decides the
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        return mData[position].viewType
    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle     : TextView = itemView.findViewById(R.id.tvTitle)
        var vBackground : View = itemView.findViewById(R.id.vBackground)
    }

    inner class IconTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivIcon : ImageView = itemView.findViewById(R.id.ivIcon)
        var tvText : TextView = itemView.findViewById(R.id.tvText)
    }

    inner class AttachmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivUrl           : ImageView = itemView.findViewById(R.id.ivUrl)
        var tvAttachName    : TextView = itemView.findViewById(R.id.tvAttachName)
        var tvAttachSize    : TextView = itemView.findViewById(R.id.tvAttachSize)
        /**
         * Rounding is set once when the holder is created, not on each bind, because the view is
         * reused.
         */
        var progressView    : ProgressView = itemView.findViewById<ProgressView>(R.id.progressView).apply {
            setRound(4)
        }

        init {
            // The position and item are read when the click happens, not when the row was bound,
            // so they stay correct after items move. NO_POSITION means the holder is no longer
            // tied to an item, for example while it is being removed, so the click is dropped.
            itemView.setOnClickListener { v ->
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    onAttachmentClickListener?.onItemClick(v, adapterPosition, mData[adapterPosition])
                }
            }
        }
    }

    inner class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvText : TextView = itemView.findViewById(R.id.tvText)
    }

    inner class ParticipantViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var avatarView  : AvatarView = itemView.findViewById(R.id.avatarView)
        var tvName      : TextView = itemView.findViewById(R.id.tvName)
        var tvEmail     : TextView = itemView.findViewById(R.id.tvEmail)
        var tvRole      : TextView = itemView.findViewById(R.id.tvRole)
        var ivStatusIcon: ImageView = itemView.findViewById(R.id.ivStatusIcon)
    }

    /**
     * Has no fields, and onBindViewHolder has no branch for it, so an empty row shows only its
     * inflated layout.
     */
    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
