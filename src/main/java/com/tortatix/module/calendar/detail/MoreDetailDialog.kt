/*
 * Shows a full-width bottom sheet with a title and modify and delete rows, and forwards taps on
 * the rows to two nullable click listeners. Content is set in init, so the setters work right
 * after construction.
 */
package com.tortatix.module.calendar.detail

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.tortatix.lib.base.widget.selectorview.BottomDialog
import com.tortatix.module.calendar.R

class MoreDetailDialog(context: Context) : BottomDialog(context) {

    var onModifyAgendaListener: View.OnClickListener? = null

    var onDeleteAgendaListener: View.OnClickListener? = null

    init {
        setContentView(R.layout.calendar_more_agenda_detail_layout)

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

        // Only cancel dismisses the dialog. The modify and delete rows leave it open unless their
        // listener closes it.
        findViewById<Button>(R.id.btn_cancel).setOnClickListener { dismiss() }

        // The listener is read when the row is tapped, so it can be assigned or replaced after the
        // dialog is shown. A null listener makes the tap do nothing.
        findViewById<LinearLayout>(R.id.ll_modify_agenda).setOnClickListener { view ->
            onModifyAgendaListener?.onClick(view)
        }

        findViewById<LinearLayout>(R.id.ll_delete_agenda).setOnClickListener { view ->
            onDeleteAgendaListener?.onClick(view)
        }
    }

    /**
     * 日程标题
     */
    fun setTitle(text: String?) {
        // Each setter looks its view up by id again instead of keeping a reference.
        findViewById<TextView>(R.id.tvTitle).text = text
    }

    /**
     * The visibility argument takes View.VISIBLE, View.INVISIBLE or View.GONE, as do the two
     * setters below.
     */
    fun setTitleVisibility(visibility: Int) {
        findViewById<TextView>(R.id.tvTitle).visibility = visibility
    }

    /**
     * 修改按钮
     */
    fun setModifyAgendaVisibility(visibility: Int) {
        findViewById<LinearLayout>(R.id.ll_modify_agenda).visibility = visibility
    }

    /**
     * 删除按钮
     */
    fun setDeleteAgendaVisibility(visibility: Int) {
        findViewById<LinearLayout>(R.id.ll_delete_agenda).visibility = visibility
    }

}
