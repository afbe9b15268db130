/*
 * Holds the views of one message list row, looked up once by resource ID when the holder is built,
 * so each rebind reads fields and does not search the view tree.
 */
package com.melletix.k9.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.example.baselib.widget.AvatarView
import com.melletix.k9.ui.R

class MessageViewHolder(view: View) {
    /**
     * This is the row index the holder is bound to, and it stays -1 until a caller assigns it.
     */
    var position = -1
    /**
     * Each lookup is stored in a non-null property, so a layout that lacks any of these IDs throws
     * an exception when the holder is built.
     */
    val selected: ImageView = view.findViewById(R.id.selected)
    val contactPicture: AvatarView = view.findViewById(R.id.contact_picture)
    val subject: TextView = view.findViewById(R.id.subject)
    val title: TextView = view.findViewById(R.id.title)
    val preview: TextView = view.findViewById(R.id.preview)
    val date: TextView = view.findViewById(R.id.date)
    val chip: ImageView = view.findViewById(R.id.account_color_chip)
    val threadCount: TextView = view.findViewById(R.id.thread_count)
    val flagged: ImageView = view.findViewById(R.id.red_flag)
    val attachment: ImageView = view.findViewById(R.id.attachment)
    val status: ImageView = view.findViewById(R.id.status)
    val priority: ImageView = view.findViewById(R.id.high_priority)
    val tagContainer: ViewGroup = view.findViewById(R.id.tag_container)
}
