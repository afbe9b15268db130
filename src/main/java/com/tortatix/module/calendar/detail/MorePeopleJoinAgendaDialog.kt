/*
 * Shows a full-width bottom sheet with rows ll_send, ll_no_send and ll_re_edit and reports the
 * tapped row together with mode through onItemClickListener. Only cancel dismisses it.
 */
package com.tortatix.module.calendar.detail

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import com.tortatix.lib.base.listener.OnItemClickListener
import com.tortatix.module.calendar.R

class MorePeopleJoinAgendaDialog(context: Context) : com.tortatix.lib.base.widget.selectorview.BottomDialog(context) {

    /**
     * mode is read when a row is tapped, not when the dialog is built, so setting it after show
     * still changes what the listener gets. It defaults to 1.
     */
    var mode: Int = 1

    var onItemClickListener: OnItemClickListener<Int>? = null

    init {
        setContentView(R.layout.calendar_more_agenda_detail_send_layout)

        initView()
    }

    private fun initView() {
        window!!.run {
            // 设置窗口大小
            val lp = this.attributes
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            this.attributes = lp
            setGravity(Gravity.BOTTOM)

        }

        findViewById<Button>(R.id.btn_cancel).setOnClickListener { dismiss() }

        // The rows pass 0, 1 and 2 in turn as the second argument and the current mode as the
        // third.
        findViewById<LinearLayout>(R.id.ll_send).setOnClickListener { view ->
            onItemClickListener?.onItemClick(view, 0, mode)
        }

        findViewById<LinearLayout>(R.id.ll_no_send).setOnClickListener { view ->
            onItemClickListener?.onItemClick(view, 1, mode)
        }

        findViewById<LinearLayout>(R.id.ll_re_edit).setOnClickListener { view ->
            onItemClickListener?.onItemClick(view, 2, mode)
        }
    }

}
