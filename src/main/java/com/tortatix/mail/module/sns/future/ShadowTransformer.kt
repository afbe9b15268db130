/*
 * Varies card elevation, and optionally scale, while a ViewPager is dragged. The constructor
 * registers the object as a page change listener on the pager; only onPageScrolled does work. Each
 * callback compares the new offset with mLastOffset to tell the leaving card from the entering
 * one. It then moves each card's elevation between baseElevation and baseElevation times
 * MAX_ELEVATION_FACTOR. enableScaling animates the current card between scale 1 and 1.1 when the
 * flag flips.
 */
package com.tortatix.mail.module.sns.future

import android.view.View
import androidx.cardview.widget.CardView
import androidx.viewpager.widget.ViewPager
import com.tortatix.mail.module.sns.future.adapter.CardAdapter

class ShadowTransformer(
    viewPager: ViewPager,
    adapter: CardAdapter
) :
    ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    private var mViewPager: ViewPager? = null
    private var mAdapter: CardAdapter? = null
    /**
     * Offset from the previous callback, starting at 0; comparing against it gives the drag
     * direction.
     */
    private var mLastOffset = 0f
    private var mScalingEnabled = false

    init {
        mViewPager = viewPager
        viewPager.addOnPageChangeListener(this)
        mAdapter = adapter
    }

    /**
     * Animates only when the flag actually changes; passing the current value again just stores
     * it.
     */
    fun enableScaling(enable: Boolean) {
        if (mScalingEnabled && !enable) {
            // shrink main card
            val currentCard: CardView? = mAdapter!!.getCardViewAt(mViewPager!!.currentItem)
            if (currentCard != null) {
                currentCard.animate().scaleY(1f)
                currentCard.animate().scaleX(1f)
            }
        } else if (!mScalingEnabled && enable) {
            // grow main card
            val currentCard: CardView? = mAdapter!!.getCardViewAt(mViewPager!!.currentItem)
            if (currentCard != null) {
                currentCard.animate().scaleY(1.1f)
                currentCard.animate().scaleX(1.1f)
            }
        }
        mScalingEnabled = enable
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        var realCurrentPosition: Int
        var nextPosition: Int
        val baseElevation = mAdapter!!.baseElevation
        var currentElevationFactor: Float
        var nextElevationFactor: Float
        // Both branches give the same result: the card at position gets factor 1 - offset and the
        // card at position+1 gets factor offset. At offset 0.25, the card at position gets
        // baseElevation * (1 + (MAX_ELEVATION_FACTOR - 1) * 0.75).
        if (mLastOffset > positionOffset) {
            realCurrentPosition = position + 1
            nextPosition = position
            currentElevationFactor = 1 - positionOffset
            nextElevationFactor = 1 - positionOffset
        } else {
            realCurrentPosition = position
            nextPosition = position + 1
            nextElevationFactor = positionOffset
            currentElevationFactor = positionOffset
        }
        // Past the last page there is no next card, so the method returns early and mLastOffset is
        // not updated.
        if (nextPosition > mAdapter!!.count - 1
            || realCurrentPosition > mAdapter!!.count - 1
        ) return

        var currentCard = mAdapter!!.getCardViewAt(realCurrentPosition)

        if (currentCard != null) {
            if (mScalingEnabled) {
                // Scale follows elevation: a card at factor 0 is drawn at 1.1, and one at factor 1
                // is drawn at 1.
                currentCard.scaleX = (1 + 0.1 * (1 - currentElevationFactor)).toFloat()
                currentCard.scaleY = (1 + 0.1 * (1 - currentElevationFactor)).toFloat()
            }
            currentCard.cardElevation =
                ((baseElevation
                        + baseElevation
                        * (CardAdapter.MAX_ELEVATION_FACTOR - 1)
                        * (1 - currentElevationFactor)))
        }

        var nextCard = mAdapter!!.getCardViewAt(nextPosition)

        if (nextCard != null) {
            if (mScalingEnabled) {
                nextCard.scaleX = (1 + 0.1 * nextElevationFactor).toFloat()
                nextCard.scaleY = (1 + 0.1 * nextElevationFactor).toFloat()
            }
            nextCard.cardElevation =
                ((baseElevation
                        + baseElevation
                        * (CardAdapter.MAX_ELEVATION_FACTOR - 1)
                        * nextElevationFactor))
        }
        // Stored only after both cards are updated, so the next callback compares against this
        // offset.
        mLastOffset = positionOffset
    }

    /**
     * Left empty; all visual changes come from onPageScrolled.
     */
    override fun transformPage(page: View, position: Float) {}

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}
