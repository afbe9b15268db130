/*
 * Bottom sheet that offers three share targets for image mode. It inflates its layout and wires
 * the rows in init. Each target calls listener with a null view and null data, so only the
 * position (0, 1 or 2) says which one was chosen. Cancel only dismisses the sheet.
 */
package com.tortatix.module.mail.note.dialog

import android.content.Context
import android.widget.Button
import android.widget.LinearLayout

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.module.mail.R

class ImageModeShareDialog(context: Context) : BottomSheetDialog(context) {

    var listener: OnItemClickListener<String>? = null

    init {
        setContentView(R.layout.mail_image_mode_share_dialog_layout)
        initView()
    }

    private fun initView() {

        // The non-null assertions throw while the dialog is being built if the layout lacks any of
        // these ids.
        findViewById<Button>(R.id.btn_cancel)!!.setOnClickListener { dismiss() }

        findViewById<LinearLayout>(R.id.ll_share_weixin_root)!!.setOnClickListener {
            listener?.onItemClick(null, 0, null)
        }

        findViewById<LinearLayout>(R.id.ll_share_friend_root)!!.setOnClickListener {
            listener?.onItemClick(null, 1, null)
        }

        findViewById<LinearLayout>(R.id.ll_share_weibo_root)!!.setOnClickListener {
            listener?.onItemClick(null, 2, null)
        }
    }
}
