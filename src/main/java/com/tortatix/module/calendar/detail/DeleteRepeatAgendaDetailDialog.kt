/*
 * Shows a full-width sheet anchored to the bottom with three option rows and reports the tapped
 * row through onItemClickListener. The view is built in init, so the listener can be set at any
 * time before a tap.
 */
package com.tortatix.module.calendar.detail

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.module.calendar.R

class DeleteRepeatAgendaDetailDialog(context: Context) : com.tortatix.lib.base.widget.selectorview.BottomDialog(context) {

    var onItemClickListener: OnItemClickListener<Int>? = null

    init {
        setContentView(R.layout.calendar_delete_more_agenda_detail_layout)

        initView()
    }

    private fun initView() {
        window!!.run {
            // 设置窗口大小
            val lp = this.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Assigning the attributes back applies the new width and height. Changing lp alone
            // does not update the window.
            this.attributes = lp
            setGravity(Gravity.BOTTOM)

        }

        // Only cancel dismisses the dialog. The option rows leave it open unless the listener
        // closes it.
        findViewById<Button>(R.id.btn_cancel).setOnClickListener { dismiss() }

        // Each row passes its option number in both the second and third arguments: 0 here, 1 and
        // 2 below.
        findViewById<LinearLayout>(R.id.ll_only).setOnClickListener { view ->
            onItemClickListener?.onItemClick(view, 0, 0)
        }

        findViewById<LinearLayout>(R.id.ll_after).setOnClickListener { view ->
            onItemClickListener?.onItemClick(view, 1, 1)
        }

        findViewById<LinearLayout>(R.id.ll_all).setOnClickListener {view ->
            onItemClickListener?.onItemClick(view, 2, 2)
        }
    }

}
