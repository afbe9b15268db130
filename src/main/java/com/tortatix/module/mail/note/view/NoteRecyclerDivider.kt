package com.tortatix.module.mail.note.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws a thin line under each row that is followed by a row of the same view type, so notes in
 * one group are separated while labels and the search bar are not. The line starts 16dp in.
 */
class NoteRecyclerDivider : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply {
        color = Color.parseColor("#E6E6E6")
        isAntiAlias = true
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter ?: return
        val inset = 16 * parent.resources.displayMetrics.density
        val right = (parent.width - parent.paddingRight).toFloat()
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position + 1 >= adapter.itemCount) continue
            if (adapter.getItemViewType(position) != adapter.getItemViewType(position + 1)) continue
            val y = child.bottom + child.translationY
            c.drawRect(parent.paddingLeft + inset, y - 1, right, y, paint)
        }
    }
}
