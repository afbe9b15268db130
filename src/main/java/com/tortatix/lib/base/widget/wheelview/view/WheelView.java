/*
 * Keeps the wheel's position as an initPosition index plus a pixel offset, totalScrollY. Touch
 * moves change the offset directly, and a fling starts an InertiaTimerTask on a Timer. The
 * main-thread handler runs the settling: smoothScrollToNearest moves the offset toward a whole
 * item in steps, then reportSelected folds the offset into initPosition and tells the listener.
 * onDraw and getCurrentItem both read the same two values, so what is drawn in the middle is the
 * item that gets reported.
 */
package com.tortatix.lib.base.widget.wheelview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tortatix.lib.base.widget.wheelview.adapter.WheelAdapter;
import com.tortatix.lib.base.widget.wheelview.interfaces.IPickerViewData;
import com.tortatix.lib.base.widget.wheelview.listener.OnItemSelectedListener;
import com.tortatix.lib.base.widget.wheelview.timer.InertiaTimerTask;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One wheel of a picker: the adapter's items in a column, the middle one selected between two
 * lines. Drag to turn it, fling to spin it (InertiaTimerTask slows it down), release and it settles
 * on the nearest item and reports it to the OnItemSelectedListener.
 * <p>
 * totalScrollY is how far the wheel has turned, in pixels, from the item at initPosition; the
 * selected item is initPosition + totalScrollY / itemHeight, rounded.
 */
public class WheelView extends View {

    /** Handler message: redraw after the scroll moved. */
    public static final int WHAT_INVALIDATE = 1000;
    /** Handler message: the fling ended, settle on the nearest item. */
    public static final int WHAT_SMOOTH_SCROLL = 2000;
    /** Handler message: the wheel rests on an item, report it. */
    public static final int WHAT_ITEM_SELECTED = 3000;

    /**
     * Paint for items off the middle; centerPaint draws the middle item, and both get the same
     * text size.
     */
    private final Paint outPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint();
    private final GestureDetector gestureDetector;
    private final Handler handler;
    /**
     * Created on the first fling and shared by later ones; it runs as a daemon thread.
     */
    private Timer timer;
    /**
     * The running inertia task; cancelFuture stops it before any new motion takes over.
     */
    private TimerTask future;

    private WheelAdapter<?> adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private boolean isLoop;
    private boolean alphaGradient;
    private String label;
    private int itemsVisible = 7;
    private float lineSpacingMultiplier = 1.6f;
    /**
     * Height of one row in px, from the text height times lineSpacingMultiplier; 0 or less makes
     * drawing and settling do nothing.
     */
    private float itemHeight;
    private int initPosition;
    private float totalScrollY;
    private float lastY;
    private float downY;
    /**
     * The last index given to the listener, so settling again on the same item does not report it
     * twice; -1 means nothing reported.
     */
    private int lastReported = -1;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outPaint.setColor(Color.parseColor("#A8A8A8"));
        outPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(Color.parseColor("#2A2A2A"));
        centerPaint.setTextAlign(Paint.Align.CENTER);
        dividerPaint.setColor(Color.parseColor("#D5D5D5"));
        setTextSize(18);
        // Tied to the main looper, so these messages run on the UI thread whatever thread sends
        // them.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_INVALIDATE:
                        invalidate();
                        break;
                    case WHAT_SMOOTH_SCROLL:
                        smoothScrollToNearest();
                        break;
                    case WHAT_ITEM_SELECTED:
                        reportSelected();
                        break;
                    default:
                        break;
                }
            }
        };
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The fling's vertical speed is passed on as it is to start the inertia spin.
                scrollBy(velocityY);
                return true;
            }
        });
    }

    // ---- set up --------------------------------------------------------------------------

    public void setAdapter(WheelAdapter<?> adapter) {
        this.adapter = adapter;
        cancelFuture();
        totalScrollY = 0;
        // Clamps the old index into the new item range, for example index 6 with a 4-item adapter
        // becomes 3, and 0 when the adapter is empty.
        initPosition = Math.min(initPosition, Math.max(0, getItemsCount() - 1));
        // Reset so the next settle reports even if it lands on the same index as before.
        lastReported = -1;
        requestLayout();
        invalidate();
    }

    public WheelAdapter<?> getAdapter() {
        return adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public void setCyclic(boolean cyclic) {
        this.isLoop = cyclic;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /**
     * In sp.
     */
    public void setTextSize(float size) {
        // Converts sp to px with the scaled density, so the size follows the user's font scale
        // setting.
        float px = size * getResources().getDisplayMetrics().scaledDensity;
        outPaint.setTextSize(px);
        centerPaint.setTextSize(px);
        measureItemHeight();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        if (multiplier > 0) {
            this.lineSpacingMultiplier = multiplier;
            measureItemHeight();
        }
    }

    /**
     * An even count is raised to the next odd one, so one item sits in the middle.
     */
    public void setItemsVisibleCount(int count) {
        // 4 becomes 5; 0 becomes 1 and then 3 through the floor of three rows.
        if (count % 2 == 0) {
            count += 1;
        }
        this.itemsVisible = Math.max(3, count);
        requestLayout();
    }

    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
        invalidate();
    }

    public void setAlphaGradient(boolean alphaGradient) {
        this.alphaGradient = alphaGradient;
        invalidate();
    }

    private void measureItemHeight() {
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        // Uses the larger of the font's ascent-to-descent span and the text size; at 30 px with
        // the default 1.6 multiplier a row is about 48 px.
        float textHeight = Math.max(fm.descent - fm.ascent, centerPaint.getTextSize());
        itemHeight = textHeight * lineSpacingMultiplier;
        requestLayout();
    }

    // ---- position ------------------------------------------------------------------------

    public void setCurrentItem(int index) {
        cancelFuture();
        int count = getItemsCount();
        initPosition = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
        totalScrollY = 0;
        // Marks the new index as already reported, so setting it in code does not trigger the
        // listener when the wheel next settles there.
        lastReported = initPosition;
        invalidate();
    }

    public int getCurrentItem() {
        int count = getItemsCount();
        if (count == 0 || itemHeight <= 0) {
            return 0;
        }
        // With initPosition 2, totalScrollY 130 and itemHeight 50, 130 / 50 rounds to 3, giving
        // index 5; with 4 items a cyclic wheel wraps it to 1, otherwise it is clamped to 3.
        int index = initPosition + Math.round(totalScrollY / itemHeight);
        if (isLoop) {
            return ((index % count) + count) % count;
        }
        return Math.max(0, Math.min(index, count - 1));
    }

    public int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public float getItemHeight() {
        return itemHeight;
    }

    public int getInitPosition() {
        return initPosition;
    }

    public float getTotalScrollY() {
        return totalScrollY;
    }

    public void setTotalScrollY(float totalScrollY) {
        this.totalScrollY = totalScrollY;
    }

    public boolean isLoop() {
        return isLoop;
    }

    /**
     * Returns the wheel's own main-looper handler, so code that posts through getHandler() reaches
     * the messages handled above.
     */
    @Override
    public Handler getHandler() {
        return handler;
    }

    // ---- motion --------------------------------------------------------------------------

    /**
     * Spins the wheel at the given speed (pixels per second, positive turns it back).
     */
    public void scrollBy(float velocityY) {
        cancelFuture();
        if (timer == null) {
            // Starts the task at once and runs it every 5 ms.
            timer = new Timer("wheel", true);
        }
        future = new InertiaTimerTask(this, velocityY);
        timer.scheduleAtFixedRate(future, 0, 5);
    }

    public void cancelFuture() {
        if (future != null) {
            future.cancel();
            future = null;
        }
    }

    private void smoothScrollToNearest() {
        if (itemHeight <= 0) {
            return;
        }
        // Rounds to the nearest whole row: with itemHeight 50, an offset of 70 gives a target of
        // 50.
        float target = Math.round(totalScrollY / itemHeight) * itemHeight;
        if (!isLoop) {
            // A non-cyclic wheel may not settle past its first or last item; with initPosition 0
            // and 5 items the target stays within 0 to 200.
            float min = -initPosition * itemHeight;
            float max = (getItemsCount() - 1 - initPosition) * itemHeight;
            target = Math.max(min, Math.min(max, target));
        }
        float rest = target - totalScrollY;
        if (Math.abs(rest) <= 1) {
            totalScrollY = target;
            invalidate();
            handler.sendEmptyMessage(WHAT_ITEM_SELECTED);
            return;
        }
        // Each step covers 30% of what remains, at least 1 px, so from 70 to 50 it moves -6, then
        // about -4.2, and so on, each 10 ms apart, until within 1 px.
        float step = rest * 0.3f;
        if (Math.abs(step) < 1) {
            step = Math.signum(rest);
        }
        totalScrollY += step;
        invalidate();
        handler.sendEmptyMessageDelayed(WHAT_SMOOTH_SCROLL, 10);
    }

    private void reportSelected() {
        int item = getCurrentItem();
        // Rebase so totalScrollY stays small and the selected item is initPosition.
        initPosition = item;
        totalScrollY = 0;
        invalidate();
        if (item != lastReported) {
            lastReported = item;
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(item);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, and its onFling starts the inertia spin; its result
        // decides below whether release should settle the wheel.
        boolean fling = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelFuture();
                // A finger down stops both the spin and any pending settle step, so the wheel
                // holds still under the finger.
                handler.removeMessages(WHAT_SMOOTH_SCROLL);
                downY = lastY = event.getRawY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses raw screen Y; moving the finger up gives a positive dy, which increases
                // totalScrollY and brings later items to the middle.
                float dy = lastY - event.getRawY();
                lastY = event.getRawY();
                totalScrollY += dy;
                if (!isLoop) {
                    // Allows half a row past either end while dragging; with initPosition 0 and
                    // itemHeight 50 the offset stays at -25 or above, and settling then pulls it
                    // back.
                    float min = (-initPosition - 0.5f) * itemHeight;
                    float max = (getItemsCount() - 1 - initPosition + 0.5f) * itemHeight;
                    totalScrollY = Math.max(min, Math.min(max, totalScrollY));
                }
                invalidate();
                break;
            default:
                // Release, cancel and any other action land here; after a fling, the spin handles
                // the motion instead of this settle.
                if (!fling) {
                    if (Math.abs(event.getRawY() - downY) < itemHeight / 4 && itemHeight > 0) {
                        // A tap on an item above or below the middle turns the wheel to it.
                        float fromCenter = event.getY() - getHeight() / 2f;
                        // On a 350 px high wheel with itemHeight 50, a tap at y 40 is 135 px above
                        // the middle; that rounds to -3 rows and turns the wheel back by 150 px.
                        totalScrollY += Math.round(fromCenter / itemHeight) * itemHeight;
                    }
                    smoothScrollToNearest();
                }
                break;
        }
        return true;
    }

    // ---- drawing -------------------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for exactly itemsVisible rows; with 7 rows of 48 px that is 336 px, unless the
        // parent's spec limits it.
        int height = (int) (itemHeight * itemsVisible);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private String textAt(int index) {
        Object item = adapter.getItem(index);
        if (item instanceof IPickerViewData) {
            return ((IPickerViewData) item).getPickerViewText();
        }
        return String.valueOf(item);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getItemsCount();
        if (count == 0 || itemHeight <= 0) {
            return;
        }
        float centerY = getHeight() / 2f;
        float top = centerY - itemHeight / 2;
        float bottom = centerY + itemHeight / 2;
        canvas.drawLine(0, top, getWidth(), top, dividerPaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, dividerPaint);

        // Splits the offset into whole rows and a remainder: -70 with itemHeight 50 gives steps -2
        // and shift 30, so each row is drawn 30 px above its whole-row spot.
        int steps = (int) Math.floor(totalScrollY / itemHeight);
        float shift = totalScrollY - steps * itemHeight;
        // One row more than half on each side, so rows sliding in at the edges are drawn during a
        // partial scroll.
        int half = itemsVisible / 2 + 1;
        Paint.FontMetrics fm = centerPaint.getFontMetrics();
        // Moves the baseline so the text is vertically centred on each row's y.
        float baselineOffset = -(fm.ascent + fm.descent) / 2;
        for (int i = -half; i <= half; i++) {
            int index = initPosition + steps + i;
            if (isLoop) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight - shift;
            // Rows are one itemHeight apart, so at most one row falls within half a row of the
            // middle and gets centerPaint and the label.
            boolean center = Math.abs(y - centerY) < itemHeight / 2;
            Paint paint = center ? centerPaint : outPaint;
            String text = textAt(index);
            if (center && label != null) {
                text = text + label;
            }
            int alpha = 255;
            if (alphaGradient) {
                float distance = Math.abs(y - centerY) / (itemHeight * half);
                // Fades with distance from the middle, to no less than 10%, which is an alpha of
                // 25.
                alpha = (int) (255 * Math.max(0.1f, 1 - distance));
            }
            paint.setAlpha(alpha);
            canvas.drawText(text, getWidth() / 2f, y + baselineOffset, paint);
        }
        // The paints are shared fields, so their alpha is reset for the next frame and for other
        // users of them.
        centerPaint.setAlpha(255);
        outPaint.setAlpha(255);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelFuture();
        if (timer != null) {
            // Stops the timer thread; scrollBy creates a new one if the view flings again later.
            timer.cancel();
            timer = null;
        }
    }
}
