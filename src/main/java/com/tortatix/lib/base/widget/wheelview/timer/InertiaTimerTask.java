/*
 * Timer task that animates a wheel fling: each run moves the wheel's scroll offset by a step
 * derived from a velocity that decays toward zero, then asks the wheel's handler to redraw. Once
 * the speed is 20 or below, it cancels the wheel's scheduled task and requests a smooth scroll
 * instead. For a non-looping wheel it stops at the first and last items and turns the velocity
 * into a small bounce away from the end.
 */
package com.tortatix.lib.base.widget.wheelview.timer;

import com.tortatix.lib.base.widget.wheelview.view.WheelView;

import java.util.TimerTask;

public final class InertiaTimerTask extends TimerTask {

    private final float mFirstVelocityY;
    private float mCurrentVelocityY;
    private final WheelView mWheelView;

    public InertiaTimerTask(WheelView wheelView, float velocityY) {
        super();
        mWheelView = wheelView;
        mFirstVelocityY = velocityY;
        // Integer.MAX_VALUE marks that the first run has not yet set the starting velocity.
        mCurrentVelocityY = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (mCurrentVelocityY == Integer.MAX_VALUE) {
            // Caps the starting speed at 2000 either way, so a 5000 fling starts at 2000.
            if (Math.abs(mFirstVelocityY) > 2000F) {
                mCurrentVelocityY = mFirstVelocityY > 0 ? 2000F : -2000F;
            } else {
                mCurrentVelocityY = mFirstVelocityY;
            }
        }
        if (Math.abs(mCurrentVelocityY) >= 0F && Math.abs(mCurrentVelocityY) <= 20F) {
            mWheelView.cancelFuture();
            mWheelView.getHandler().sendEmptyMessage(WheelView.WHAT_SMOOTH_SCROLL);
            return;
        }
        // The step is velocity / 100, e.g. 2000 moves 20 per run; subtracting it scrolls against
        // the sign of the velocity.
        int i = (int) (mCurrentVelocityY / 100.0F);
        mWheelView.setTotalScrollY(mWheelView.getTotalScrollY() - i);
        if (!mWheelView.isLoop()) {
            float itemHeight = mWheelView.getItemHeight();
            float top = (-mWheelView.getInitPosition()) * itemHeight;
            float bottom = (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight;
            // Within a quarter item of an end, the bound becomes the position before this step, so
            // a step toward that end is pulled back to where it began.
            if (mWheelView.getTotalScrollY() - itemHeight * 0.25 < top) {
                top = mWheelView.getTotalScrollY() + i;
            } else if (mWheelView.getTotalScrollY() + itemHeight * 0.25 > bottom) {
                bottom = mWheelView.getTotalScrollY() + i;
            }

            // At a bound the velocity becomes ±40, pointing away from it; after the decay of 20
            // below it is ±20, which ends the fling on the next run.
            if (mWheelView.getTotalScrollY() <= top) {
                mCurrentVelocityY = 40F;
                mWheelView.setTotalScrollY((int) top);
            } else if (mWheelView.getTotalScrollY() >= bottom) {
                mWheelView.setTotalScrollY((int) bottom);
                mCurrentVelocityY = -40F;
            }
        }
        // Decays by 20 per run toward zero; e.g. 2000 takes 99 runs to reach 20.
        if (mCurrentVelocityY < 0.0F) {
            mCurrentVelocityY = mCurrentVelocityY + 20F;
        } else {
            mCurrentVelocityY = mCurrentVelocityY - 20F;
        }
        mWheelView.getHandler().sendEmptyMessage(WheelView.WHAT_INVALIDATE);
        return;
    }

}
