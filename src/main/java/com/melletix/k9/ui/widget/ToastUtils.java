/*
 * Shows toasts built from the toast_image layout, placed at the bottom centre and lifted by 200
 * pixels. The public message method reuses one static toast and shows no icon. The private method
 * shows an optional icon. The error method shows a failure icon, and its show-more view posts an
 * OpenDraftboxEvent on the RxBus when tapped. Only the first method keeps state between calls; the
 * other two build a new Toast each time.
 */
package com.melletix.k9.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melletix.k9.ui.R;
import com.melletix.k9.ui.event.OpenDraftboxEvent;
import com.hwangjr.rxbus.RxBus;

public class ToastUtils {

    /**
     * Created on first use and kept afterwards; only the two-argument message method with a
     * duration uses it.
     */
    static Toast toast;

    /**
     * The static toast is made with the application context and reused later, so each call
     * replaces the view of the previous toast.
     */
    public static void showToastMessage(Context context, String message, int duration) {
        Context appContext = context.getApplicationContext();
        View toastRoot = LayoutInflater.from(appContext).inflate(R.layout.toast_image, null);
        TextView textView = toastRoot.findViewById(R.id.tv_message);
        ImageView icon = toastRoot.findViewById(R.id.icon);
        textView.setText(message);
        if (toast == null) {
            toast = new Toast(appContext);
        }
        // The vertical offset is in raw pixels, not converted for screen density.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
        toast.setDuration(duration);
        toast.setView(toastRoot);
        toast.show();
    }

    /**
     * Pass -1 for no icon; the icon view then keeps the visibility set in the layout.
     */
    private final static void showToastMessage(Context context, int icon, String message, int duration) {
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_image, null);
        TextView textView = toastRoot.findViewById(R.id.tv_message);
        if (icon != -1) {
            ImageView iconView = toastRoot.findViewById(R.id.icon);
            iconView.setImageResource(icon);
            iconView.setVisibility(View.VISIBLE);
        }
        textView.setText(message);
        // This local toast hides the static field, so the shared toast is left alone.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
        toast.setDuration(duration);
        toast.setView(toastRoot);
        toast.show();
    }

    public final static void showErrorMessage(Context context, String message, int duration) {
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.toast_image, null);
        TextView textView = toastRoot.findViewById(R.id.tv_message);
        TextView showMoreView = toastRoot.findViewById(R.id.show_more);
        // A tap only posts the event; whatever subscribes to it on the bus decides what opens.
        showMoreView.setOnClickListener(view -> RxBus.get().post(new OpenDraftboxEvent()));
        ImageView icon = toastRoot.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.ic_send_failure);
        icon.setVisibility(View.VISIBLE);
        textView.setText(message);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
        toast.setDuration(duration);
        toast.setView(toastRoot);
        toast.show();
    }
}
