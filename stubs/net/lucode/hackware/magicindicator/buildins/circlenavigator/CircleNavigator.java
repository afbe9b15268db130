// Stand-in for MagicIndicator (not served by the registry): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.circlenavigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/** A row of circleCount ring outlines, centred, with a filled dot that follows the pager. */
public class CircleNavigator extends View implements IPagerNavigator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private int circleCount;
    private int circleColor;
    private int position;
    private float positionOffset;

    public CircleNavigator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        spacing = 8 * density;
        paint.setStrokeWidth(density);
    }

    public int getCircleCount() {
        return circleCount;
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
        invalidate();
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    /**
     * Unlike MagicIndicator's CircleNavigator, which measures its own size from the circle count,
     * radius, spacing and padding, this stub has no onMeasure and centres the row in whatever size
     * its layout gives it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (circleCount <= 0) {
            return;
        }
        float step = radius * 2 + spacing;
        float start = (getWidth() - (step * circleCount - spacing)) / 2 + radius;
        float cy = getHeight() / 2f;
        paint.setColor(circleColor);
        paint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < circleCount; i++) {
            canvas.drawCircle(start + i * step, cy, radius, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        float x = start + Math.min(position + positionOffset, circleCount - 1) * step;
        canvas.drawCircle(x, cy, radius, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        this.positionOffset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }
}
