/*
 * Bottom sheet menu of actions on a single note. Each of the four rows sends the same index, 0 to
 * 3, to menuListener as both position and data. Cancel is forwarded to cancelListener. show() sets
 * the pin row's icon and label from currentEntity.top each time before the sheet appears, so
 * currentEntity can be changed between shows.
 */
package com.tortatix.module.mail.note.dialog

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.localstore.entity.NoteEntity
import com.tortatix.module.mail.R

class MoreNoteItemDialog(context: Context, entity: NoteEntity?) : BottomSheetDialog(context) {

    var menuListener: OnItemClickListener<Int>? = null //0:置顶 1:分享 2:邮件 3:删除
    var cancelListener: View.OnClickListener? = null
    /**
     * Starts as the constructor argument and is read only in show().
     */
    var currentEntity: NoteEntity? = entity

    init {
        setContentView(R.layout.mail_note_more_dialog_layout)
        initView()
    }

    private fun initView() {

        findViewById<LinearLayout>(R.id.ll_top_root)!!.setOnClickListener { v ->
            menuListener?.onItemClick(
                v,
                0,
                0
            )
        }

        findViewById<LinearLayout>(R.id.ll_share_root)!!.setOnClickListener { v ->
            menuListener?.onItemClick(
                v,
                1,
                1
            )

        }

        findViewById<LinearLayout>(R.id.ll_mail_root)!!.setOnClickListener { v ->
            menuListener?.onItemClick(
                v,
                2,
                2
            )
        }

        findViewById<LinearLayout>(R.id.ll_delete_root)!!.setOnClickListener { v ->
            menuListener?.onItemClick(
                v,
                3,
                3
            )
        }
        // The sheet does not dismiss itself here. Closing it is left to whatever cancelListener
        // does.
        findViewById<Button>(R.id.btn_cancel)!!.setOnClickListener { v ->
            cancelListener?.onClick(v)
        }
    }


    override fun show() {
        // A null entity or a null top gives the same unpinned icon and label as any value other
        // than 1. For example, top = 0 uses top_ic, and only top = 1 uses top_cancel_ic.
        if (currentEntity?.top != null) {
            if (currentEntity?.top == 1) {
                findViewById<ImageView>(R.id.iv_top_ic)!!.setImageResource(R.drawable.top_cancel_ic)
                findViewById<TextView>(R.id.tv_title_top)!!.text = "取消置顶"
            } else {
                findViewById<ImageView>(R.id.iv_top_ic)!!.setImageResource(R.drawable.top_ic)
                findViewById<TextView>(R.id.tv_title_top)!!.text = "置顶"
            }
        } else {
            findViewById<ImageView>(R.id.iv_top_ic)!!.setImageResource(R.drawable.top_ic)
            findViewById<TextView>(R.id.tv_title_top)!!.text = "置顶"
        }

        // The views are updated first so the sheet never appears with the previous state's label.
        super.show()
    }
}
