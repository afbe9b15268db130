/*
 * Shows a ten-second countdown with a label and a circular progress bar. startCountDown starts the
 * CountDownTimer and, on a background Timer, shrinks the text part in 10 px steps every 8 ms down
 * to three quarters of its width. cancelCountDown stops the countdown and restores the
 * wrap_content width. When the countdown finishes, the view restores the width, shows an animated
 * finger image and installs a click listener. That listener opens the account's advertisement page
 * in the web view route when its URL is non-empty, and the finish also reports a browse action
 * once per instance.
 */
package com.tortatix.lib.base.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.enums.EnCardTaskType;
import com.tortatix.lib.base.model.common.AdvertisementResult;
import com.tortatix.lib.base.util.ReportUtils;

import java.util.Timer;
import java.util.TimerTask;

public class FutureFloatView extends RelativeLayout {

    protected TextView mTextTips;
    protected ImageView mFingerView;
    private CircleProgressBar mProgressBar;
    private LinearLayout mTextLayout;
    /**
     * Pairs starts with cancels; onFinish does not clear it, so after a finished countdown a new
     * start only works after cancelCountDown.
     */
    private boolean isCountdownStart = false;
    /**
     * Keeps the browse report to one per view instance, even if the countdown runs again.
     */
    private boolean isReportAction = false;

    public FutureFloatView(Context context) {
        this(context, null);
    }

    public FutureFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FutureFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.base_layout_future_float, this, true);

        mTextLayout = findViewById(R.id.ll_text_layout);
        mTextTips = findViewById(R.id.tv_countdown);
        mFingerView = findViewById(R.id.iv_finger);
        mProgressBar = findViewById(R.id.countdown_progress);

    }

    public void startCountDown() {
        if (!isCountdownStart) {
            isCountdownStart = true;
            mTextTips.setText("10s");
            countDownTimer.start();
            // Each start needs a fresh Timer, because the previous one was cancelled and nulled
            // once its shrink finished. The task ends its own Timer, not one a later start made.
            Timer shrinkTimer = timer = new Timer();
            // Shrink the text part to three quarters of its width
            timer.schedule(new TimerTask() {

                int startMargin = mTextLayout.getWidth();
                // Both bounds are read once, when startCountDown builds the task. Example: width
                // 400 gives an end of 300, reached after 10 ticks of 10 px, about 80 ms.
                int endMargin = mTextLayout.getWidth() * 3 / 4;

                @Override
                public void run() {
                    startMargin -= 10;
                    mTextLayout.post(() -> setViewLayoutParams(mTextLayout, startMargin));
                    if (startMargin <= endMargin) {
                        shrinkTimer.cancel();
                        shrinkTimer.purge();
                        timer = null;
                    }
                }
            }, 0, 8);
        }
    }

    public void cancelCountDown() {
        if (isCountdownStart) {
            isCountdownStart = false;
            countDownTimer.cancel();
            // Undoes the shrink, so the next start shrinks from the full width again.
            mTextLayout.post(() -> setViewLayoutParams(mTextLayout, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Runs for 10000 ms and ticks every 500 ms, so the label and progress update twice per second.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(10000, 500) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Converts the remaining time to whole seconds rounded up. For example, 9500 ms gives
            // 9 + 1 = 10, and 500 ms gives 0 + 1 = 1.
            int countDown = (int) millisUntilFinished / 1000 + 1;
            String tips = " " + getContext().getString(R.string.future_count_down_tips, countDown);
            // Only the first value, 10, drops the leading space that every other tick puts before
            // the label.
            if (countDown == 10) {
                tips = getContext().getString(R.string.future_count_down_tips, countDown);
            }
            mTextTips.setText(tips);
            // Progress is the elapsed time in hundredths of ten seconds. For example, 2500 ms left
            // gives 7500 / 100 = 75.
            mProgressBar.setProgress((((int) (10000 - millisUntilFinished)) / 100));
        }

        @Override
        public void onFinish() {
            // Forces the bar full, because the last tick can leave it short of 100.
            mProgressBar.setProgress(100);
            mTextTips.setText("前往抽卡");
            mFingerView.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(R.drawable.ic_finger).into(mFingerView);

            // The listener is only installed here. It reads the advertisement when clicked, not
            // when the countdown ends.
            setOnClickListener(v -> {
                AdvertisementResult.Advertisement data = AccountStore.getDefaultAccount().getAdvertisement();
                if (!TextUtils.isEmpty(data.h5PageUrl)) {
                    ARouter.getInstance()
                            .build("/common/baseWebViewActivity")
                            .withString("k_url", data.h5PageUrl)
                            .navigation();
                }
            });

            // Returns the text part to its full width after the shrink done in startCountDown.
            mTextLayout.post(() -> setViewLayoutParams(mTextLayout, LayoutParams.WRAP_CONTENT));

            if (!isReportAction) {
                ReportUtils.reportAction(EnCardTaskType.BROWSE_FUTURE_MESSAGE);
                isReportAction = true;
            }

        }
    };

    /**
     * Same width update as FutureButton's: layout is only requested when the width actually
     * changes.
     */
    public static void setViewLayoutParams(View view, int nWidth) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params.width != nWidth) {
            params.width = nWidth;
            view.setLayoutParams(params);
        }
    }

    /**
     * Holds the Timer from the latest start, and is set to null once its shrink reaches the end
     * width.
     */
    private Timer timer;
}
