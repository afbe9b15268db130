/*
 * Bottom sheet of four share targets for text mode. Each row calls listener with a null view, its
 * position (0 to 3) and the matching SHARE_TO_ constant as data. Cancel only dismisses the sheet.
 */
package com.tortatix.module.mail.note.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.model.mail.note.NoteDetailVosBean
import com.tortatix.module.mail.R

class TextModeShareDialog(context: Context) : BottomSheetDialog(context) {
    var listener: OnItemClickListener<String>? = null
    var noteBean: NoteDetailVosBean? = null

    init {
        setContentView(R.layout.mail_text_mode_share_dialog_layout)
        initView()
    }

    private fun initView() {

        // Cancel dismisses the sheet directly and does not tell listener.
        findViewById<Button>(R.id.btn_cancel)!!.setOnClickListener { dismiss() }

        findViewById<LinearLayout>(R.id.ll_share_weixin_root)!!.setOnClickListener {
            listener?.onItemClick(null, 0, SHARE_TO_WEIXIN)
        }

        findViewById<LinearLayout>(R.id.ll_share_friend_root)!!.setOnClickListener {
            listener?.onItemClick(null, 1, SHARE_TO_FRIEND)
        }

        findViewById<LinearLayout>(R.id.ll_share_weibo_root)!!.setOnClickListener {
            listener?.onItemClick(null, 2, SHARE_TO_WEIBO)
        }

        findViewById<LinearLayout>(R.id.ll_share_qq_root)!!.setOnClickListener {
            listener?.onItemClick(null, 3, SHARE_TO_QQ)
        }
    }

    var saveLongImgListener: View.OnClickListener? = null

    /**
     * These strings are the data values that listener receives. Callers can compare against them
     * instead of relying on the position number.
     */
    companion object {
        val SHARE_TO_WEIXIN = "share_to_weixin"
        val SHARE_TO_FRIEND = "share_to_friend"
        val SHARE_TO_WEIBO = "share_to_weibo"
        val SHARE_TO_QQ = "share_to_qq"
        val SHARE_TO_QZONE = "share_to_qzone"
    }

}
