/*
 * Popup menu for one note with pin, share and delete entries, which reports taps by position to a
 * listener the caller sets. The constructor inflates the layout, sizes the popup to wrap its
 * content and wires the entries. curTop chooses the label of the pin entry. Dismissing the popup
 * restores the host window's alpha.
 */
package com.tortatix.module.mail.note.view

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.labo.kaji.relativepopupwindow.RelativePopupWindow
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.module.mail.R

class NoteOptionPopupWindow(private val context: Context, private var curTop: Int) : RelativePopupWindow(context) {

    /**
     * Must be assigned before a tap; while it is null, taps do nothing.
     */
    public var onItemClickListener: OnItemClickListener<String?>? = null
    init {
        this.isOutsideTouchable = true
        this.isFocusable = true
        contentView = LayoutInflater.from(context).inflate(R.layout.mail_note_option_layout, null, false)

        width = WindowManager.LayoutParams.WRAP_CONTENT
        height = WindowManager.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(0x00000000))
        initView()
    }

    private fun initView() {
        // Positions are fixed: 0 is pin, 1 is share and 2 is delete. The item argument is always
        // null and the view is the whole content view.
        contentView.findViewById<LinearLayout>(R.id.item_compose_top).setOnClickListener {
             onItemClickListener?.onItemClick(this.contentView,0,null)
        }

        contentView.findViewById<LinearLayout>(R.id.item_compose_share).setOnClickListener {
            onItemClickListener?.onItemClick(this.contentView,1,null)
        }

        contentView.findViewById<LinearLayout>(R.id.item_compose_delete).setOnClickListener {
            onItemClickListener?.onItemClick(this.contentView,2,null)
        }

        val topTitle = contentView.findViewById<TextView>(R.id.tv_top_title)
        // A curTop of 0 shows the pin label; any other value shows the unpin label.
        if (curTop == 0) {
            topTitle.text = "置顶"
        } else {
            topTitle.text = "取消置顶"
        }
    }

    private fun setParentAlpha(alpha: Float) {
        // Has an effect only when the popup was built with an Activity context; other contexts are
        // left unchanged.
        if (context is Activity) {
            val params = context.window.attributes
            params.alpha = alpha
            context.window.attributes = params
        }
    }

    override fun dismiss() {
        // Resets the host window to fully opaque before the popup closes.
        setParentAlpha(1f)
        super.dismiss()
    }
}
