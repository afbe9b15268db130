/*
 * A horizontal slider with four stops for picking a text size percentage of 85, 100, 115 or 125.
 * onSizeChanged lays out four tick points along a track and places the thumb on the stop matching
 * the value read from WMKV. onDraw paints the track, ticks, labels and thumb from those points.
 * Dragging moves the thumb only while the finger stays near it, and on release the stop whose zone
 * holds the finger is reported to the Level listener and animated into place. The view only reads
 * the stored value and hands the chosen one out solely through the listener.
 */
package com.tortatix.lib.base.widget;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.manager.ChangeSkinManager;

import java.lang.reflect.Method;

public class TextSizeSelector extends View {

    private Context context;
    /**
     * Layout sizes in pixels, converted from dp once in the constructor and used by onSizeChanged
     * and onDraw.
     */
    private int margingLeft;
    private int margingright;
    private int marginTop;
    private int lineWidth;
    private int lineHeight;
    private int marginText;
    private int circleRadius;
    /**
     * Length of the track from the first stop to the last, set in onSizeChanged.
     */
    private int width;
    private int lastTextSize;
    private int size18;
    private Point point1_1;
    private Point point1_2;
    private Point point2_1;
    private Point point2_2;
    private Point point3_1;
    private Point point3_2;
    private Point point4_1;
    private Point point4_2;
    private Point point5_1;
    private Point point5_2;
    /**
     * Thumb center. Its y stays on the track, and only x changes while dragging and animating.
     */
    private Point currentPoint;
    private Paint paint1;
    private Paint paint2;
    private Paint paint3;
    private Paint paint4;
    private Paint paint5;
    private Paint paint6;
    private Paint paint1_1;
    private Paint paint2_1;
    private Paint paint3_1;
    private Paint paint4_1;
    /**
     * Listener that receives the chosen percentage on release. It may be null, in which case the
     * thumb still snaps.
     */
    private Level level;
    private ValueAnimator valueAnimator;

    public TextSizeSelector(Context context) {
        this(context,null);
    }

    public TextSizeSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextSizeSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        // Example at density 3: the 24 dp left margin is 72 px, the 18 dp right margin is 54 px,
        // and the 12 dp radius is 36 px.
        margingLeft = dp2px(context,24);
        margingright = dp2px(context,18);
        marginTop = dp2px(context,60);
        lineWidth = dp2px(context,1);
        lineHeight = dp2px(context,9);
        marginText = dp2px(context,20);
        circleRadius = dp2px(context,12);

        paint1 = new Paint();
        paint2 = new Paint();
        paint3 = new Paint();
        paint4 = new Paint();
        paint5 = new Paint();
        paint6 = new Paint();
        paint1_1 = new Paint();
        paint2_1 = new Paint();
        paint3_1 = new Paint();
        paint4_1 = new Paint();

        // Text size is the rounded screen density times a fixed number, so a density of 2.75
        // rounds to 3 and the 16 becomes 48 px.
        setMyPaint(paint1,getScreenDensity()*16,context.getResources().getColor(R.color.edit_text_line));
        setMyPaint(paint2,getScreenDensity()*18,context.getResources().getColor(R.color.edit_text_line));
        setMyPaint(paint3,getScreenDensity()*20,context.getResources().getColor(R.color.edit_text_line));
        setMyPaint(paint4,getScreenDensity()*22,context.getResources().getColor(R.color.edit_text_line));
        setMyPaint(paint1_1,getScreenDensity()*13,context.getResources().getColor(R.color.tag_text_color_0));
        setMyPaint(paint2_1,getScreenDensity()*16,context.getResources().getColor(R.color.tag_text_color_0));
        setMyPaint(paint3_1,getScreenDensity()*17,context.getResources().getColor(R.color.tag_text_color_0));
        setMyPaint(paint4_1,getScreenDensity()*19,context.getResources().getColor(R.color.tag_text_color_0));
        int currentSkinThemeMainColor = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
        setMyPaint(paint5,getScreenDensity()*22, currentSkinThemeMainColor);
        setMyPaint(paint6,getScreenDensity()*22, Color.parseColor("#FFFFFFFF"));
        // The shadow applies only to the thumb's outer colored circle.
        paint5.setShadowLayer(10f, 0, 3f, Color.parseColor("#CFCFCF"));
    }

    public void setMyPaint(Paint paint, int textsize, int paintColor){
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
        paint.setColor(paintColor);
        paint.setStrokeWidth(lineWidth);
        paint.setTextSize(textsize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Example: w of 1000 px at density 3 gives 1000 - 144 - 54 = 802, so after integer
        // division the ticks land at x 72, 339, 606 and 874.
        width = w - margingLeft*2 - margingright;
        point1_1 = new Point(margingLeft,marginTop);
        point1_2 = new Point(margingLeft,lineHeight + marginTop);
        point2_1 = new Point(margingLeft + width/3,marginTop);
        point2_2 = new Point(margingLeft + width/3,lineHeight + marginTop);
        point3_1 = new Point(margingLeft + width*2/3,marginTop);
        point3_2 = new Point(margingLeft + width*2/3,lineHeight + marginTop);
        point4_1 = new Point(width + margingLeft,marginTop);
        point4_2 = new Point(width + margingLeft,lineHeight + marginTop);
        // The track runs along the bottom ends of the ticks, from the first tick to the last.
        point5_1 = new Point(margingLeft,lineHeight + marginTop);
        point5_2 = new Point(width + margingLeft ,lineHeight + marginTop);
        // The point is recreated on every size change, so a resize puts the thumb back on the stop
        // for the stored value.
        currentPoint = new Point();
        int textSize = WMKV.getInt("key_text_size",100);
        // Only the four exact values pick a stop; any other stored value leaves the thumb at (0,
        // 0).
        if(textSize == 85){
            currentPoint.x = point1_2.x;
            currentPoint.y = point1_2.y;
        }else if(textSize == 100){
            currentPoint.x = point2_2.x;
            currentPoint.y = point2_2.y;
        }else if(textSize == 115){
            currentPoint.x = point3_2.x;
            currentPoint.y = point3_2.y;
        }else if(textSize == 125){
            currentPoint.x = point4_2.x;
            currentPoint.y = point4_2.y;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each tick is shifted down by half its height, so it straddles the track line drawn at
        // marginTop + lineHeight.
        canvas.drawLine(point1_1.x, point1_1.y + lineHeight/2, point1_2.x, point1_2.y+ lineHeight/2, paint1);
        canvas.drawLine(point2_1.x, point2_1.y + lineHeight/2, point2_2.x, point2_2.y+ lineHeight/2, paint1);
        canvas.drawLine(point3_1.x, point3_1.y + lineHeight/2, point3_2.x, point3_2.y+ lineHeight/2, paint1);
        canvas.drawLine(point4_1.x, point4_1.y + lineHeight/2, point4_2.x, point4_2.y+ lineHeight/2, paint1);
        canvas.drawLine(point5_1.x, point5_1.y, point5_2.x, point5_2.y, paint1);
        // Labels sit marginText above the tick tops, and their x offsets are fixed pixels that do
        // not scale with density.
        canvas.drawText("小", point1_1.x - 20, point1_1.y - marginText, paint1_1);
        canvas.drawText("标准", point2_1.x - 52, point2_1.y - marginText, paint2_1);
        canvas.drawText("大", point3_1.x - 29, point3_1.y - marginText, paint3_1);
        canvas.drawText("特大", point4_1.x - 65, point4_1.y - marginText, paint4_1);
        // The smaller white circle is drawn second, so it sits on top of the colored thumb.
        canvas.drawCircle(currentPoint.x,currentPoint.y,circleRadius,paint5);
        canvas.drawCircle(currentPoint.x, currentPoint.y,circleRadius/2,paint6);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float downX = event.getX();
                float downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getX();
                float moveY = event.getX();
                // Moves outside margingLeft to width+margingLeft are ignored.
                if(moveX < margingLeft){
                    return true;
                }
                if(moveX > width + margingLeft){
                    return true;
                }
                // Only a move within circleRadius of the thumb drags it, so a drag has to start on
                // the thumb. The thumb follows the finger each step, so it keeps up unless a
                // single move jumps farther than the radius.
                if(moveX >= currentPoint.x - circleRadius && moveX <= currentPoint.x + circleRadius){
                    currentPoint.x = moveX;
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                int upX = (int) event.getX();
                valueAnimator = null;
                event.getX();
                // Each stop owns a zone of width/6 on either side of its tick, and the first zone
                // starts at x 0. Example with width 802: width/6 is 133, so a release at x 300
                // falls in (206, 472) around the tick at 339, reports 100 and animates there.
                if(upX > 0 && upX < (point1_2.x + width/6)){
                    // The listener hears the choice at once, before the 250 ms snap animation
                    // runs.
                    if(level != null) level.textSizeLevel(85);
                    valueAnimator = ValueAnimator.ofInt(currentPoint.x,point1_2.x);
                }else if(upX > (point2_2.x - width/6) && upX < (point2_2.x + width/6)){
                    valueAnimator = ValueAnimator.ofInt(currentPoint.x,point2_2.x);
                    if(level != null) level.textSizeLevel(100);
                }
                else if(upX > (point3_2.x - width/6) && upX < (point3_2.x + width/6)){
                    if(level != null) level.textSizeLevel(115);
                    valueAnimator = ValueAnimator.ofInt(currentPoint.x,point3_2.x);
                }
                else if(upX > (point4_2.x - width/6) && upX < (point4_2.x + width/6)){
                    if(level != null) level.textSizeLevel(125);
                    valueAnimator = ValueAnimator.ofInt(currentPoint.x,point4_2.x);
                }
                // A release outside every zone leaves the thumb where it was dragged and calls no
                // listener.
                if(valueAnimator == null){
                    break;
                }
                // Each animation frame moves only x and redraws.
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int x =  (Integer)valueAnimator.getAnimatedValue();
                        currentPoint.x = x;
                        postInvalidate();
                    }
                });
                valueAnimator.setDuration(250).start();
                break;
        }
        // Returning true for every event keeps the following move and up events coming to this
        // view.
        return true;
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both axes use the same rule, with a fallback of 260 px.
        int widths = measureDimension(widthMeasureSpec);
        int height = measureDimension(heightMeasureSpec);
        setMeasuredDimension(widths,height);
    }

    private int measureDimension(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int defaultSize = 260;
        // These values are MeasureSpec.EXACTLY and AT_MOST. An exact spec uses its size, an
        // at-most spec caps 260 at its size, and an unspecified spec gets 260. Example: AT_MOST
        // 200 gives 200.
        if (specMode == 1073741824) {
            result = specSize;
        } else if (specMode == -2147483648) {
            result = Math.min(defaultSize, specSize);
        } else {
            result = defaultSize;
        }
        return result;
    }

    /**
     * Static and without a Context parameter, so it finds the application through getApplication
     * and relies on that returning non-null.
     */
    public static int getScreenDensity() {
        WindowManager manager = (WindowManager)getApplication().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        return Math.round(outMetrics.density);
    }
    /**
     * Calls ActivityThread.currentApplication by reflection. Any exception, such as the class or
     * method being absent, returns null instead of propagating.
     */
    public static Application getApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentApplication");
            return (Application)method.invoke(null, (Object[])null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The cast truncates, so 24 dp at density 2.75 gives 66 px and 1 dp at density 1.5 gives 1 px.
     */
    public static int dp2px(Context context,float dpVal){
        return (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        dpVal, context.getResources().getDisplayMetrics());
    }

    /**
     * Replaces any earlier listener, and passing null stops the callbacks.
     */
    public void setOnTextSizeLeveClickListener(Level leve){
        this.level = leve;
    }

    public interface Level{
        /**
         * @param size 文字大小百分比：85、100、115、125
         */
        void textSizeLevel(int size);
    }
}
