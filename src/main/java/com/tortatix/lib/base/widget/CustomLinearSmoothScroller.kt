/*
 * Smooth scroller that, once the target view is laid out, moves it so that its centre meets a
 * chosen centre line of the container. The scroll runs over ten times the usual deceleration time.
 * With clipToPadding the centre line is the middle of the padded area. Without it, the line is
 * half the helper's end minus offsetX, so setOffsetX must be called before the scroll starts to
 * take effect.
 */
package com.tortatix.lib.base.widget

import android.content.Context
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

class CustomLinearSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    /**
     * Subtracted only in the branch where clipToPadding is false.
     */
    private var offsetX = 0

    override fun onTargetFound(
        targetView: View,
        state: RecyclerView.State,
        action: Action
    ) {
        val layoutManager = layoutManager!!
        // getOrientationHelper returns null for a manager that scrolls in neither direction, and
        // the !! then throws.
        val posCenterX = distanceToCenter(layoutManager,
                targetView, getOrientationHelper(getLayoutManager()!!)!!)

        // The base time uses the absolute distance, so a negative distance still gives a positive
        // time; multiplying by 10 turns, for example, 30 ms into 300 ms.
        val time = calculateTimeForDeceleration(posCenterX)
        val newTime = time * 10
        Log.w("time", "time===>$newTime")
        // A target that is already centred has distance 0 and time 0, so no update is issued.
        if (newTime > 0) {
            if (getLayoutManager()!!.canScrollVertically()) {
                // The distance is child centre minus container centre, so scrolling by it brings
                // the child's centre onto the centre line.
                action.update(0,  posCenterX, newTime, mDecelerateInterpolator)
            } else {
                action.update(posCenterX, 0, newTime, mDecelerateInterpolator)
            }
        }
    }

    fun setOffsetX(offset: Int) {
        offsetX = offset
    }

    private fun distanceToCenter(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View,
        helper: OrientationHelper
    ): Int {
        // For example, a decorated start of 100 and a measurement of 80 give a centre of 140.
        val childCenter = (helper.getDecoratedStart(targetView)
                + helper.getDecoratedMeasurement(targetView) / 2)
        val containerCenter: Int
        containerCenter = if (layoutManager.clipToPadding) {
            // For example, startAfterPadding 20 and totalSpace 400 give 220, so the child above
            // moves by 140 - 220 = -80.
            helper.startAfterPadding + helper.totalSpace / 2
        } else {
            // For example, an end of 440 and offsetX 20 give 200.
            helper.end/2 - offsetX
        }
        return childCenter - containerCenter
    }

    private fun getOrientationHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper? {
        // A manager that scrolls both ways is treated as vertical.
        return if (layoutManager.canScrollVertically()) {
            OrientationHelper.createVerticalHelper(layoutManager)
        } else if (layoutManager.canScrollHorizontally()) {
            OrientationHelper.createHorizontalHelper(layoutManager)
        } else {
            null
        }
    }
}
