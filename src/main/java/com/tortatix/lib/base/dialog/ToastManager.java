package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.tortatix.lib.base.R;
import com.tortatix.lib.base.databinding.BaseCustomToastLayoutBinding;
import com.tortatix.lib.base.databinding.BaseToastCenterWithIconBinding;
import com.tortatix.lib.base.databinding.BaseToastWithIconBinding;

/**
 * Shows the app's own toasts: a plain message near the bottom, a message with an icon in the centre,
 * and an error with a "show more" action. A new toast cancels the one still on screen, so messages
 * do not queue up. Call from the main thread.
 */
public class ToastManager {

    private static ToastManager instance;
    private static Toast current;

    private final Context context;

    private ToastManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ToastManager getInstance(Context context) {
        if (instance == null) {
            instance = new ToastManager(context);
        }
        return instance;
    }

    /**
     * An empty message shows nothing.
     */
    public void showToast(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        BaseCustomToastLayoutBinding binding = BaseCustomToastLayoutBinding.inflate(LayoutInflater.from(context));
        binding.tvMessage.setText(message);
        show(context, binding.getRoot(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 200, Toast.LENGTH_SHORT);
    }

    public void showToastInCenter(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        BaseCustomToastLayoutBinding binding = BaseCustomToastLayoutBinding.inflate(LayoutInflater.from(context));
        binding.tvMessage.setText(message);
        show(context, binding.getRoot(), Gravity.CENTER, 0, Toast.LENGTH_LONG);
    }

    /**
     * A success mark with the message, in the middle of the screen.
     */
    public void showToastCenterMessage(Context context, String message, int duration) {
        BaseToastCenterWithIconBinding binding = BaseToastCenterWithIconBinding.inflate(LayoutInflater.from(context.getApplicationContext()));
        binding.icon.setImageResource(R.drawable.ic_toast_success);
        binding.tvMessage.setText(message);
        show(context, binding.getRoot(), Gravity.CENTER, 0, duration);
    }

    public static void showToastMessage(Context context, String message, int duration) {
        BaseToastWithIconBinding binding = BaseToastWithIconBinding.inflate(LayoutInflater.from(context.getApplicationContext()));
        binding.icon.setVisibility(View.GONE);
        binding.showMore.setVisibility(View.GONE);
        binding.tvMessage.setText(message);
        show(context, binding.getRoot(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 200, duration);
    }

    /**
     * A failure mark with the message; "show more" is offered only when a listener is given.
     */
    public static void showErrorMessage(Context context, String message, int duration, View.OnClickListener showMoreListener) {
        BaseToastWithIconBinding binding = BaseToastWithIconBinding.inflate(LayoutInflater.from(context.getApplicationContext()));
        binding.icon.setImageResource(R.drawable.ic_toast_failure);
        binding.icon.setVisibility(View.VISIBLE);
        binding.tvMessage.setText(message);
        if (showMoreListener != null) {
            binding.showMore.setVisibility(View.VISIBLE);
            binding.showMore.setOnClickListener(showMoreListener);
        } else {
            binding.showMore.setVisibility(View.GONE);
        }
        show(context, binding.getRoot(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 200, duration);
    }

    private static void show(Context context, View view, int gravity, int yOffset, int duration) {
        if (current != null) {
            current.cancel();
        }
        Toast toast = new Toast(context.getApplicationContext());
        toast.setGravity(gravity, 0, yOffset);
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
        current = toast;
    }
}
