/*
 * Shows a bottom sheet of fixed message actions and turns a tap on any row into an int code sent
 * to one listener. The constructor inflates the layout, clears the sheet container's background
 * and registers this dialog as the click handler for every row and for cancel. Only cancel closes
 * the sheet; action rows leave closing to the listener, and they do nothing when no listener is
 * set. setFlagStatus and setReadStatus relabel two rows to match the message's state, but each of
 * those rows always sends the same code, so the listener must know which way to toggle.
 */
package com.melletix.k9.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melletix.k9.ui.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Objects;

public class MoreOptionDialog extends BottomSheetDialog implements View.OnClickListener {

    /**
     * onClick maps each row to one of these codes, so callers should compare against the constants
     * rather than against row positions.
     */
    public static final int MOP_REPLY = 11;
    public static final int MOP_REPLY_ALL = 12;
    public static final int MOP_FORWARD = 13;
    public static final int MOP_SHARE = 14;
    public static final int MOP_AS_UNREAD = 15;
    public static final int MOP_AS_RED_FLAG = 21;
    public static final int MOP_SAVE_LONG_PICTURE = 22;
    public static final int MOP_MOVE = 23;
    public static final int MOP_DELETE = 24;

    private OnMoreDialogItemClickListener onClickListener;

    public MoreOptionDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_more_option);
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        findViewById(R.id.ll_reply).setOnClickListener(this);
        findViewById(R.id.ll_reply_all).setOnClickListener(this);
        findViewById(R.id.ll_forward).setOnClickListener(this);
        findViewById(R.id.ll_share).setOnClickListener(this);
        findViewById(R.id.ll_as_unread).setOnClickListener(this);
        findViewById(R.id.ll_as_red_flag).setOnClickListener(this);
        findViewById(R.id.ll_save_long_picture).setOnClickListener(this);
        findViewById(R.id.ll_move).setOnClickListener(this);
        findViewById(R.id.ll_delete).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    public void setOnMoreClickListener(OnMoreDialogItemClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * Pass true when the message has no flag; the row then shows the flag icon and the mark-flag
     * label. Pass false to show the remove-flag icon and label. This works any time after
     * construction, since setContentView has already created the views.
     */
    public void setFlagStatus(boolean unflagged) {
        ImageView ivIcon = findViewById(R.id.iv_as_red_flag);
        TextView tvTitle = findViewById(R.id.tv_as_red_flag);
        if (unflagged) {
            ivIcon.setImageResource(R.drawable.action_flag_up);
            tvTitle.setText("标为红旗");
        } else {
            ivIcon.setImageResource(R.drawable.action_flag_cancel);
            tvTitle.setText("取消红旗");
        }
    }

    /**
     * Pass true when the message is read; the row then offers to mark it unread. Pass false to
     * offer marking it read. Either way, a tap sends MOP_AS_UNREAD.
     */
    public void setReadStatus(boolean isRead) {
        ImageView ivIcon = findViewById(R.id.iv_as_unread);
        TextView tvTitle = findViewById(R.id.tv_as_unread);
        if (isRead) {
            ivIcon.setImageResource(R.drawable.action_mark_unread);
            tvTitle.setText("标为未读");
        } else {
            ivIcon.setImageResource(R.drawable.markedread_leer);
            tvTitle.setText("标为已读");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_reply) {
            if (onClickListener != null) {
                onClickListener.onDialogItemClicked(MOP_REPLY);
            }
        } else if (v.getId() == R.id.ll_reply_all) {
            if (onClickListener != null) {
                onClickListener.onDialogItemClicked(MOP_REPLY_ALL);
            }
        } else if (v.getId() == R.id.ll_forward) {
            if (onClickListener != null) {
                onClickListener.onDialogItemClicked(MOP_FORWARD);
            }
        } else if (v.getId() == R.id.ll_share) {
            if (onClickListener != null) {
                onClickListener.onDialogItemClicked(MOP_SHARE);
            }
        } else if (v.getId() == R.id.ll_as_unread) {
            if (onClickListener != null) {
                onClickListener.onDialogItemClicked(MOP_AS_UNREAD);
            }
        } else if (v.getId() == R.id.ll_as_red_flag) {
            if (onClickListener != null) {
                onClickListener.onDialogItemClicked(MOP_AS_RED_FLAG);
            }
        } else if (v.getId() == R.id.ll_save_long_picture) {
            if (onClickListener != null) {
                onClickListener.onDialogItemClicked(MOP_SAVE_LONG_PICTURE);
            }
        } else if (v.getId() == R.id.ll_move) {
            if (onClickListener != null) {
                onClickListener.onDialogItemClicked(MOP_MOVE);
            }
        } else if (v.getId() == R.id.ll_delete) {
            if (onClickListener != null) {
                onClickListener.onDialogItemClicked(MOP_DELETE);
            }
        } else if (v.getId() == R.id.tv_cancel) {
            // Cancel is the only row this handler closes the sheet for.
            dismiss();
        }
    }

    public interface OnMoreDialogItemClickListener {
        void onDialogItemClicked(int type);
    }
}
