/*
 * Shows an advertisement image in a draggable square popup above the given activity's window. The
 * constructor loads the banner picture with Glide and installs a touch interceptor that handles
 * every gesture. When a drag is released, the popup settles against the right edge with its
 * vertical position clamped. A short tap either dismisses the popup through its close button or
 * opens the banner's web page and reports a click event. hiddenView slides the content sideways
 * and fades it, and a delayed handler message or the next touch brings it back through
 * unhiddenView.
 */
package com.tortatix.lib.base.widget.adview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.model.common.AdvertisementResult;
import com.tortatix.lib.base.util.DeviceUtil;
import com.wpsdk.dfga.sdk.DfgaPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatPopView extends PopupWindow {
    private static final int MESSAGE_SHOW_FLOAT_VIEW = 0;
    /**
     * Vertical limits in raw pixels used by fixY when the popup is dropped; they are not scaled by
     * screen density.
     */
    private static final float MARGIN_TOP = 650, MARGIN_BOTTOM = 350;

    /**
     * Raw screen coordinates of the latest touch event, compared with lastX/lastY on release to
     * tell a tap from a drag.
     */
    private float curX, curY;
    private float lastX, lastY;
    /**
     * The constructor casts its Context argument to Activity, so callers must pass an Activity or
     * construction throws ClassCastException.
     */
    private final Activity context;
    private final AdvertisementResult.Advertisement info;
    private final View contentView;
    private final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    private final int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
    private final int touchSlop = new ViewConfiguration().getScaledTouchSlop();

    private final ImageView imageView;
    private final ImageView closeBtn;
    private int initX, initY;
    /**
     * Popup width and height in pixels (68dp), for example 204 px at density 3; every update call
     * forces this size.
     */
    private final int size;
    /**
     * Position the popup settled at after the last drag release; show() reuses it only when both
     * values are positive.
     */
    private float showX, showY;
    private boolean showLeft = true;
    private boolean isHidden = false;

    private OnClickListener onClickListener;

    public interface OnClickListener{
        void onClick(int position);
    }

    private Message message;
    /**
     * The no-argument Handler binds to the constructing thread's looper, so the popup must be
     * built on a thread with a looper, normally the main thread; every message it receives
     * restores the hidden view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            unhiddenView();
        }
    };


    public FloatPopView(Context context, AdvertisementResult.Advertisement banner) {
        super();

        this.context = (Activity) context;
        this.info = banner;

        size = DeviceUtil.dip2px(context, 68);
        message = handler.obtainMessage();
        message.what = MESSAGE_SHOW_FLOAT_VIEW;

        contentView = LayoutInflater.from(context).inflate(R.layout.base_adview_float_pop_view, null, false);
        setContentView(contentView);
        setWidth(size);
        setHeight(size);

        imageView = contentView.findViewById(R.id.iv_float);
        closeBtn = contentView.findViewById(R.id.ivClose);

        Glide.with(context).load(banner.bannerPic).into(imageView);

        setFocusable(false);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        // Returns true for every event, so the inner views never receive touches; taps on the
        // close button are found by hit-testing instead.
        setTouchInterceptor((v, event) -> {
            // While hidden, any touch only restores the view and does not start a drag or a click.
            if (isHidden) {
                unhiddenView();
                return true;
            }
            curX = event.getRawX();
            curY = event.getRawY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Keeps the popup fully on screen vertically while dragging: with size 204, a
                    // finger at y=50 pins the top edge to 0.
                    if (curY < size / 2) {
                        update((int) event.getRawX() - size / 2, 0);
                    } else if (curY > screenHeight - size / 2) {
                        update((int) event.getRawX() - size / 2, screenHeight - size);
                    } else {
                        update((int) event.getRawX() - size / 2, (int) event.getRawY() - size / 2);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Settles the popup at x = screenWidth - size, with its centre at the clamped
                    // drop height; with screenHeight 2000 and a drop at y=300, fixY gives 650, so
                    // showY = 650 - 102 = 548.
                    if (curX < screenWidth / 2) {
                        showLeft = false;
                        showX = screenWidth - size;
                        showY = fixY(event.getRawY()) - size / 2;
                    } else {
                        showLeft = false;
                        showX = screenWidth - size;
                        showY = fixY(event.getRawY()) - size / 2;
                    }
                    update((int) showX, (int) showY);
                    // Compares the release point with the down point only, so a finger that
                    // wanders and returns within the touch slop still counts as a tap.
                    float dx = lastX - curX;
                    float dy = lastY - curY;
                    if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                        if (isTouchPointInView(closeBtn, (int) curX, (int) curY)) {
                            dismiss();
                        } else {
                            performOnClick(banner);
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        });
    }

    public void show() {
        if (!isShowing() && !context.isFinishing()) {
            // After a drag release, showX and showY hold the settled position; before any drag
            // they are zero, so the initPosition coordinates are used instead.
            if (showX > 0 && showY > 0) {
                showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, (int) showX, (int) showY);
            } else {
                showAtLocation(context.getWindow().getDecorView(), Gravity.NO_GRAVITY, initX, initY);
            }
            setOnClickListener(onClickListener);
        }
    }

    /**
     * Sets the position used on the first show(); returns this so it can be chained before show().
     */
    public FloatPopView initPosition(int x, int y) {
        this.initX = x;
        this.initY = y;
        return this;
    }

    /**
     * Hit-tests a raw screen point against the view's on-screen bounds and measured size, with
     * edges inclusive; a null view never matches.
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        if (y >= top && y <= bottom && x >= left
                && x <= right) {
            return true;
        }
        return false;
    }

    /**
     * Clamps y to [MARGIN_TOP, screenHeight - MARGIN_BOTTOM]; with screenHeight 2000, 300 becomes
     * 650, 1800 becomes 1650 and 900 stays 900.
     */
    private float fixY(float y) {
        return y < MARGIN_TOP ? MARGIN_TOP : y > (screenHeight - MARGIN_BOTTOM) ? (screenHeight - MARGIN_BOTTOM) : y;
    }

    private void performOnClick(AdvertisementResult.Advertisement banner) {
        if (isHidden) {
            unhiddenView();
        } else {
            // Banners without a page URL do nothing on tap, and no click event is uploaded for
            // them.
            if (!TextUtils.isEmpty(banner.h5PageUrl)) {
                buriedPoint(banner.code);
                ARouter.getInstance().build("/common/baseWebViewActivity").withString("k_url", banner.h5PageUrl).navigation();
            }
        }
    }

    private void buriedPoint(String code) {
        Map<String, String> map = new HashMap<>();
        map.put("card", code);
        DfgaPlatform.getInstance().uploadEvent("app_homepage_activityicon_click", map,1);
    }

    private void toSmallIcon(int x, int y) {
        if (showLeft) {
            update(x + size / 2, y, size, size);
        } else {
            update(x + size / 2, y, size, size);
        }
    }

    @Override
    public void update(int x, int y) {
        update(x, y, size, size);
    }

    @Override
    public void update(int x, int y, int width, int height) {
        super.update(x, y, width, height);
    }

    /**
     * Slides the content two thirds of its size along X and fades it to 0.3 alpha over 500 ms;
     * delaySend true schedules an automatic restore after 3 s, false leaves it hidden until
     * touched.
     */
    protected void hiddenView(boolean delaySend) {
        // When already hidden, no new animation runs; only the pending restore is rescheduled or
        // cancelled.
        if (isHidden) {
            if (delaySend) {
                resetMessage();
            } else {
                removeMessage();
            }
            return;
        }
        isHidden = true;
        contentView.setAlpha(0.3f);
        List<Animator> animators = new ArrayList<>();
        ObjectAnimator translationX = ObjectAnimator.ofFloat(contentView, "translationX", 0, (size * 2) / 3);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(contentView, "alpha", 1f, 0.3f);
        animators.add(translationX);
        animators.add(alpha);
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playTogether(animators);
        animatorSet1.setInterpolator(new DecelerateInterpolator());
        animatorSet1.setDuration(500);
        animatorSet1.start();
        if (delaySend) {
            resetMessage();
        } else {
            removeMessage();
        }
    }

    private void removeMessage() {
        handler.removeMessages(MESSAGE_SHOW_FLOAT_VIEW);
    }

    /**
     * Removing first keeps at most one restore pending, so repeated calls push the restore back to
     * 3 s after the latest call; a fresh Message is obtained because a sent one cannot be sent
     * again.
     */
    private void resetMessage() {
        handler.removeMessages(MESSAGE_SHOW_FLOAT_VIEW);
        message = handler.obtainMessage();
        message.what = MESSAGE_SHOW_FLOAT_VIEW;
        message.arg1 = (int) showX;
        message.arg2 = (int) showY;
        handler.sendMessageDelayed(message, 3000);
    }

    /**
     * Cancels any pending restore, except when the view is visible and the image has not loaded
     * yet.
     */
    protected void disableView() {
        if (!isHidden) {
            if (imageView.getDrawable() == null) {
                return;
            }
        }
        removeMessage();
    }

    /**
     * When hidden, schedules a restore 3 s from now; when visible, nothing is scheduled.
     */
    protected void enableView() {
        if (!isHidden) {
            imageView.getDrawable();
            return;
        }
        resetMessage();
    }

    protected void unhiddenView() {
        // Cancels the queued restore before the hidden check, so even a call on a visible popup
        // clears a pending message.
        removeMessage();
        if (!isHidden) {
            return;
        }
        contentView.setAlpha(1f);
        isHidden = false;
        List<Animator> animators = new ArrayList<>();
        ObjectAnimator translationX = ObjectAnimator.ofFloat(contentView, "translationX", (size * 2) / 3, 0);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(contentView, "alpha", 0.3f, 1f);
        animators.add(translationX);
        animators.add(alpha);
        AnimatorSet animatorSet1 = new AnimatorSet();
        animatorSet1.playTogether(animators);
        animatorSet1.setInterpolator(new DecelerateInterpolator());
        animatorSet1.setDuration(500);
        animatorSet1.start();
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Nulls the handler, so methods that schedule or cancel messages must not be called after
     * release.
     */
    public void release() {
        handler.removeMessages(MESSAGE_SHOW_FLOAT_VIEW);
        message = null;
        handler = null;
        dismiss();
    }


}
