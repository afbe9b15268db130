/*
 * Controls swipe gestures for the rows of WaitSendMessageListAdapter. Rows never reorder, and
 * drags never start from a long press. During a sideways swipe, onChildDraw slides each row's
 * content view and limits how far it moves to the width of the row's menu.
 */
package com.tortatix.module.mail.wait

import android.graphics.Canvas

import androidx.recyclerview.widget.RecyclerView

import com.loopeer.itemtouchhelperextension.ItemTouchHelperExtension

class ItemTouchHelperCallback : ItemTouchHelperExtension.Callback() {
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
        // 拖动：上下；侧滑：START 方向
        makeMovementFlags(3, 16)


    /**
     * Returning false means a drag never moves an item in the list.
     */
    override fun onMove(recyclerView: RecyclerView, source: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
    override fun isLongPressDragEnabled(): Boolean = false

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        var dX = dX
        if (dY != 0f && dX == 0f) {
            // 纵向移动时交给父类处理
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
        // The cast assumes every row comes from WaitSendMessageListAdapter, including vertical
        // moves already passed to super.
        val vh: WaitSendMessageListAdapter.VH = viewHolder as WaitSendMessageListAdapter.VH
        // 控制合理的滑动距离
        if (dX < -vh.llMenuView.width)
            dX = -vh.llMenuView.width.toFloat()
        vh.llContentView.translationX = dX
    }

}
