/*
 * Shows a bottom sheet of message actions and reports the tapped action to one listener as an
 * integer MOP_ code. The constructor inflates the layout, clears the sheet container's background
 * and routes every action row and the cancel text to this class's onClick. Setters adjust rows
 * before or while showing: they relabel the report row and change the code it sends, hide re-edit
 * or recall, and swap the flag, read and delete labels. Action rows don't dismiss the dialog,
 * leaving that to the listener; only cancel dismisses, after uploading an analytics event.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortatix.lib.base.R;
import com.wpsdk.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Objects;

public class MoreOptionDialog extends BottomSheetDialog implements View.OnClickListener {

    /**
     * Operation codes handed to the listener; the values are not in declaration order, so compare
     * against the constants, not by position.
     */
    public static final int MOP_REPLY = 11;
    public static final int MOP_REPLY_ALL = 12;
    public static final int MOP_FORWARD = 13;
    public static final int MOP_SHARE = 14;

    public static final int MOP_AS_UNREAD = 15;
    public static final int MOP_RE_EDIT = 16;
    public static final int MOP_RE_CALL = 17;


    public static final int MOP_SAVE_LONG_PICTURE = 22;
    public static final int MOP_AS_RED_FLAG = 21;
    public static final int MOP_TAG = 25;
    public static final int MOP_FONT = 26;
    public static final int MOP_PRINT = 27;


    public static final int MOP_REPORT = 28;
    public static final int MOP_REVOKE_REPORT = 29;
    public static final int MOP_MOVE = 23;
    public static final int MOP_DELETE = 24;

    private OnMoreDialogItemClickListener onClickListener;
    /**
     * Code the report row sends; it defaults to MOP_REPORT and is replaced by setReportCode.
     */
    private int mOperateReportCode = MOP_REPORT;
    private ImageView mIvReport;
    private TextView mTvReport;
    private TextView tvDeleteLabel;
    /**
     * Parameter map passed with the cancel analytics event.
     */
    private HashMap<String, String> map = new HashMap<>();


    public MoreOptionDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.base_dialog_more_option);
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        // Both a back press and a tap outside the sheet cancel it.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        initView();
    }

    /**
     * All sixteen clickable views share this class as their listener, and onClick tells them apart
     * by view id.
     */
    private void initView() {
        tvDeleteLabel = findViewById(R.id.tv_delete_label);
        mTvReport = findViewById(R.id.tv_report);
        mIvReport = findViewById(R.id.iv_report);
        findViewById(R.id.ll_reply).setOnClickListener(this);
        findViewById(R.id.ll_reply_all).setOnClickListener(this);
        findViewById(R.id.ll_forward).setOnClickListener(this);
        findViewById(R.id.ll_share).setOnClickListener(this);
        findViewById(R.id.ll_re_edit).setOnClickListener(this);
        findViewById(R.id.ll_recall).setOnClickListener(this);
        findViewById(R.id.ll_as_unread).setOnClickListener(this);
        findViewById(R.id.ll_as_red_flag).setOnClickListener(this);
        findViewById(R.id.ll_set_tag).setOnClickListener(this);
        findViewById(R.id.ll_font_size).setOnClickListener(this);
        findViewById(R.id.ll_save_long_picture).setOnClickListener(this);
        findViewById(R.id.ll_move).setOnClickListener(this);
        findViewById(R.id.ll_delete).setOnClickListener(this);
        findViewById(R.id.ll_report).setOnClickListener(this);
        findViewById(R.id.ll_print).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    public void setOnMoreClickListener(OnMoreDialogItemClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * Stores any code as given, so the report row later sends exactly this value. Only
     * MOP_REVOKE_REPORT picks the "not spam" label and icon; every other code gets the report-spam
     * ones. Example: setReportCode(MOP_REVOKE_REPORT) makes the row send 29.
     */
    public void setReportCode(int code) {
        mOperateReportCode = code;
        if (MOP_REVOKE_REPORT == code) {
            mTvReport.setText("这不是垃圾邮件");
            mIvReport.setImageResource(R.drawable.action_no_report);
        } else {
            mTvReport.setText("举报垃圾邮件");
            mIvReport.setImageResource(R.drawable.action_report);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden row frees its space in the sheet.
     */
    public void setReEditActionVisible(boolean visible) {
        findViewById(R.id.ll_re_edit).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setReCallActionVisible(boolean visible) {
        findViewById(R.id.ll_recall).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Relabels the delete row only; a tap still sends MOP_DELETE.
     */
    public void setDeleteLabelText(String text) {
        tvDeleteLabel.setText(text);
    }

    /**
     * true shows the "mark red flag" icon and label, false the "remove red flag" ones. Either way
     * the row sends MOP_AS_RED_FLAG, so the listener works out the direction from its own state.
     */
    public void setFlagStatus(boolean asFlag) {
        ImageView asFlagIcon = findViewById(R.id.iv_as_red_flag);
        TextView tvFlagText = findViewById(R.id.tv_as_red_flag);
        if (asFlag) {
            asFlagIcon.setImageResource(R.drawable.action_flag_up);
            tvFlagText.setText("标为红旗");
        } else {
            asFlagIcon.setImageResource(R.drawable.action_flag_cancel);
            tvFlagText.setText("取消红旗");
        }
    }


    /**
     * true offers "mark as unread", false "mark as read"; the row sends MOP_AS_UNREAD either way,
     * so the receiver decides which way to toggle.
     */
    public void setReadStatus(boolean readStatus) {
        ImageView asUnReadIcon = findViewById(R.id.iv_as_unread);
        TextView tvReadText = findViewById(R.id.tv_as_unread);
        if (readStatus) {
            asUnReadIcon.setImageResource(R.drawable.action_mark_unread);
            tvReadText.setText("标为未读");
        } else {
            asUnReadIcon.setImageResource(R.drawable.markedread_leer);
            tvReadText.setText("标为已读");
        }
    }

    /**
     * Every action branch checks for a listener, so without one taps do nothing, and none of these
     * branches dismisses the dialog.
     */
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
        } else if (v.getId() == R.id.ll_re_edit) {
            if (onClickListener != null) {
                onClickListener.onDialogItemClicked(MOP_RE_EDIT);
            }
        } else if (v.getId() == R.id.ll_recall) {
            if (onClickListener != null) {
                onClickListener.onDialogItemClicked(MOP_RE_CALL);
            }
        } else if (v.getId() == R.id.ll_as_red_flag) {
            if (onClickListener != null) {
                onClickListener.onDialogItemClicked(MOP_AS_RED_FLAG);
            }
        } else if (v.getId() == R.id.ll_set_tag) {
            if (onClickListener != null) {
                onClickListener.onDialogItemClicked(MOP_TAG);
            }
        } else if (v.getId() == R.id.ll_font_size) {
            if (onClickListener != null) {
                onClickListener.onDialogItemClicked(MOP_FONT);
            }
        } else if (v.getId() == R.id.ll_save_long_picture) {
            if (onClickListener != null) {
                onClickListener.onDialogItemClicked(MOP_SAVE_LONG_PICTURE);
            }
        } else if (v.getId() == R.id.ll_report) {
            // Sends the stored report code, which is MOP_REPORT unless setReportCode changed it.
            if (onClickListener != null) {
                onClickListener.onDialogItemClicked(mOperateReportCode);
            }
        } else if (v.getId() == R.id.ll_print) {
            if (onClickListener != null) {
                onClickListener.onDialogItemClicked(MOP_PRINT);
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
            // The event is uploaded with the shared map before the sheet is dismissed.
            DfgaPlatform.getInstance().uploadEvent("read_more_cancel_click", map, 2);
            dismiss();
        }
    }


    /**
     * Receives one MOP_ code per tap.
     */
    public interface OnMoreDialogItemClickListener {
        public void onDialogItemClicked(int operate);
    }

}
