/*
 * Bottom sheet for choosing between text sharing (position 0) and image sharing (position 1). Both
 * rows look up their own view again and pass it to listener together with the current noteBean.
 * The choice of how to share is left to the listener.
 */
package com.tortatix.module.mail.note.dialog

import android.content.Context
import android.widget.LinearLayout

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.lib.base.model.mail.note.NoteDetailVosBean
import com.tortatix.lib.localstore.entity.NoteEntity
import com.tortatix.module.mail.R

class ShareNoteDialog(context: Context) : BottomSheetDialog(context) {

    var listener: OnItemClickListener<NoteDetailVosBean>? = null

    /**
     * Read at tap time, so it must be set before the user taps. If it is still null, the listener
     * receives null.
     */
    var noteBean: NoteDetailVosBean? = null
    var currentNoteEntity: NoteEntity? = null

    init {
        setContentView(R.layout.mail_note_share_dialog_layout)
        initView()
    }

    private fun initView() {
        findViewById<LinearLayout>(R.id.ll_text_share_root)!!.setOnClickListener {
            listener?.onItemClick(
                findViewById<LinearLayout>(R.id.ll_text_share_root),
                0,
                noteBean
            )
        }

        findViewById<LinearLayout>(R.id.ll_image_share_root)!!.setOnClickListener {
            listener?.onItemClick(
                findViewById<LinearLayout>(R.id.ll_image_share_root),
                1,
                noteBean
            )

        }
    }

}
