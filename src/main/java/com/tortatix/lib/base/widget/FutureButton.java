/*
 * Inflates a widget with a text part and a button part, and on changeStyle animates the text
 * part's width down before swapping in the button part. The width steps run on a background Timer
 * every 8 ms, and each layout change is posted to the views so it runs on the UI thread. The set
 * flag lets the animation run only once per instance. changeIconColor separately tints both icons
 * with the skin manager's common text color.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.util.DensityUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FutureButton extends RelativeLayout {

    private LinearLayout mTextLayout;
    private LinearLayout mButtonLayout;
    private ImageView mIvFutureWrite;
    private ImageView mIvFuture;
    private boolean set = false;

    public FutureButton(Context context) {
        this(context,null);
    }

    public FutureButton(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public FutureButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.base_layout_future_button,this,true);

        mTextLayout = findViewById(R.id.ll_text_layout);
        mButtonLayout = findViewById(R.id.ll_button_layout);
        mIvFutureWrite = findViewById(R.id.iv_future_write);
        mIvFuture = findViewById(R.id.iv_future);
    }

    public void changeIconColor(){
        int color = ChangeSkinManager.getInstance().getCommonTextColor();
        ChangeSkinManager.getInstance().changeImageColor(color, mIvFutureWrite);
        ChangeSkinManager.getInstance().changeImageColor(color, mIvFuture);
    }

    public void changeStyle(){
        // One-shot guard: once set, later calls do nothing, including after the animation has
        // finished.
        if (!set){
            set = true;
            timer = new Timer();
            // Shrink the text part step by step, then swap it for the button part
            timer.schedule(new TimerTask() {

                // Worked example at density 2: width starts at 320 px and ends at 96 px. After 22
                // ticks the width is 100, and the 23rd tick makes it 90, which stops the timer, so
                // the last applied width is slightly below endWidth.
                int endWidth = DensityUtil.dip2px(getContext(),48);
                int width = DensityUtil.dip2px(getContext(),160);
                @Override
                public void run() {
                    width -= 10;
                    // TimerTask runs on the Timer's thread, so the width change is posted to the
                    // view's UI thread.
                    mTextLayout.post(() -> setViewLayoutParams(mTextLayout, width));
                    if (width <= endWidth) {
                        // Stops further ticks; the current run still goes on to post the
                        // visibility swap below.
                        timer.cancel();
                        mButtonLayout.post(()->{
                            mButtonLayout.setVisibility(View.VISIBLE);
                            mTextLayout.setVisibility(View.GONE);
                        });
                    }
                }
            }, 0, 8);
        }
    }

    /**
     * Only reassigns layout params when the width differs, so an unchanged width triggers no new
     * layout pass.
     */
    public static void setViewLayoutParams(View view, int nWidth) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params.width != nWidth) {
            params.width = nWidth;
            view.setLayoutParams(params);
        }
    }

    /**
     * Created in changeStyle and read by the running task to cancel itself.
     */
    private Timer timer;
}
