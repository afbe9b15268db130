/*
 * Floating status panel for saving and deleting a draft, run as a small state machine on status
 * and mode. initViewByMode shows the progress panel. showSavingSuccess or showSavingFailure then
 * move from saving to a result, and showDraftDeleting goes back to the progress panel before
 * showDeleteSuccess or showDeleteFailure end the flow. Each show method checks status first and
 * returns doing nothing when called out of order, so repeated or late callbacks have no effect.
 * Moves from progress to result go through executeSwitchAnimator, which swaps the two panels and
 * animates them.
 */
package com.tortatix.lib.base.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tortatix.lib.base.R;

public class SaveDraftToastView extends LinearLayout {

    /**
     * Any mode value other than DRAFT_MODE_CREATE takes the edit branches in the show methods.
     */
    public static final int DRAFT_MODE_CREATE = 1;
    public static final int DRAFT_MODE_EDIT = 2;

    /**
     * Allowed moves: SAVING leads to SAVING_SUCCESS, SAVING_FAILURE or DELETING; SAVING_SUCCESS
     * leads to DELETING; DELETING leads to DELETE_SUCCESS or DELETE_FAILURE. No method moves on
     * from the other states.
     */
    public static final int DRAFT_STATUS_SAVING = 0;
    public static final int DRAFT_STATUS_DELETING = 1;
    public static final int DRAFT_STATUS_DELETE_SUCCESS = 2;
    public static final int DRAFT_STATUS_DELETE_FAILURE = 3;
    public static final int DRAFT_STATUS_SAVING_SUCCESS = 4;
    public static final int DRAFT_STATUS_SAVING_FAILURE = 5;

    /**
     * The text, visibility and click listener of this label are changed by several show methods.
     * showSavingSuccess keeps whatever text initViewByMode last set, while showSavingFailure
     * replaces it.
     */
    private TextView deleteButton;
    private ImageView imMessageIcon;
    private TextView tvResultMessage;

    private TextView tvProgressMessage;

    private LinearLayout savingPannel;
    private LinearLayout resultPannel;

    private Context mContext;

    private String draftId;

    private int mode = DRAFT_MODE_CREATE;
    private int status = DRAFT_STATUS_SAVING;

    public SaveDraftToastView(Context context) {
        super(context);
    }

    /**
     * The layout is inflated with this view as its root, and initView has to run after that,
     * because findViewById searches the inflated children.
     */
    public SaveDraftToastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.base_layout_saving_draft_float, this);
        initView();
    }


    private void initView() {
        mContext = getContext();
        imMessageIcon = findViewById(R.id.iv_save_result);
        tvResultMessage = findViewById(R.id.tv_save_result_message);
        tvProgressMessage = findViewById(R.id.progress_message);
        deleteButton = findViewById(R.id.tv_delete_label);
        savingPannel = findViewById(R.id.saving_layout);
        resultPannel = findViewById(R.id.save_result_layout);
    }


    public void setDraftMode(int draftMode) {
        mode = draftMode;
    }

    public int getDraftMode() {
        return mode;
    }

    /**
     * Writes status directly, skipping the transition checks in the show methods and touching no
     * views.
     */
    public void setViewStatus(int viewStatus) {
        status = viewStatus;
    }

    public int getViewStatus(int viewStatus) {
        return status;
    }


    public void setDraftId(String id) {
        draftId = id;
    }

    public String getDraftId() {
        return draftId;
    }


    /**
     * Picks the label from the argument, not from the mode field, and does not change status.
     */
    public void initViewByMode(int mode) {
        resultPannel.setVisibility(View.GONE);
        savingPannel.setVisibility(View.VISIBLE);
        if (mode == DRAFT_MODE_CREATE) {
            deleteButton.setText("删除");
        } else {
            deleteButton.setText("放弃");
        }
    }

    /**
     * The listener is attached only in create mode; in edit mode the label is hidden and gets no
     * listener.
     */
    public void showSavingSuccess(View.OnClickListener listener) {
        if (status != DRAFT_STATUS_SAVING) {
            return;
        }
        status = DRAFT_STATUS_SAVING_SUCCESS;
        executeSwitchAnimator();
        tvResultMessage.setText("草稿保存成功");
        imMessageIcon.setImageResource(R.drawable.ic_toast_success);
        if (mode == DRAFT_MODE_CREATE) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(listener);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }


    public void showDeleteFailure() {
        if (status != DRAFT_STATUS_DELETING) {
            return;
        }
        status = DRAFT_STATUS_DELETE_FAILURE;
        executeSwitchAnimator();
        if (mode == DRAFT_MODE_CREATE) {
            tvResultMessage.setText("草稿删除失败");
            imMessageIcon.setImageResource(R.drawable.ic_toast_failure);
            deleteButton.setVisibility(View.GONE);
        } else {
            tvResultMessage.setText("草稿废弃失败");
            imMessageIcon.setImageResource(R.drawable.ic_toast_failure);
            deleteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the progress panel right away with no animation. It also resets the alpha and
     * translation that executeSwitchAnimator leaves on savingPannel, which end at 0 and -height/2.
     */
    public void showDraftDeleting() {
        if (status != DRAFT_STATUS_SAVING && status != DRAFT_STATUS_SAVING_SUCCESS) {
            return;
        }
        status = DRAFT_STATUS_DELETING;
        resultPannel.setVisibility(View.GONE);
        savingPannel.setVisibility(View.VISIBLE);
        savingPannel.setAlpha(1f);
        savingPannel.setTranslationY(0);
        if (mode == DRAFT_MODE_CREATE) {
            tvProgressMessage.setText("草稿删除中...");
            deleteButton.setVisibility(View.GONE);
        } else {
            tvProgressMessage.setText("草稿放弃中...");
            deleteButton.setVisibility(View.GONE);
        }
    }

    public void showDeleteSuccess() {
        if (status != DRAFT_STATUS_DELETING) {
            return;
        }
        status = DRAFT_STATUS_DELETE_SUCCESS;
        executeSwitchAnimator();
        if (mode == DRAFT_MODE_CREATE) {
            tvResultMessage.setText("草稿已删除");
            imMessageIcon.setImageResource(R.drawable.ic_toast_success);
            imMessageIcon.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        } else {
            tvResultMessage.setText("已放弃本次修改");
            imMessageIcon.setImageResource(R.drawable.ic_toast_success);
            deleteButton.setVisibility(View.GONE);
        }
    }

    public void showSavingFailure() {
        if (status != DRAFT_STATUS_SAVING) {
            return;
        }
        status = DRAFT_STATUS_SAVING_FAILURE;
        executeSwitchAnimator();
        deleteButton.setText("查看");
        tvResultMessage.setText("草稿保存失败");
        imMessageIcon.setImageResource(R.drawable.ic_toast_failure);
        deleteButton.setVisibility(View.VISIBLE);
        // Replaces any listener set earlier, so a tap opens this ARouter path.
        deleteButton.setOnClickListener(view -> {
            ARouter.getInstance().build("/mail/waitSendMessageListActivity").navigation();
        });
    }

    private void executeSwitchAnimator() {
        // Runs only while the progress panel is visible and the result panel is gone. A second
        // switch without showDraftDeleting in between therefore changes nothing and starts no
        // animation.
        if (savingPannel.getVisibility() != View.VISIBLE || resultPannel.getVisibility() != View.GONE) {
            return;
        }
        savingPannel.setVisibility(View.GONE);
        resultPannel.setVisibility(View.VISIBLE);


        // Setting GONE only requests a new layout, so getHeight still returns the last laid-out
        // height. For example, at 120 px the saving panel moves from 0 to -60 and fades out, while
        // the result panel rises from 60 to 0 and fades in. The halving is integer division.
        int height = savingPannel.getHeight();
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(savingPannel, "translationY", 0, -height / 2);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(savingPannel, "alpha", 1f, 0);
        ObjectAnimator oa3 = ObjectAnimator.ofFloat(resultPannel, "translationY", height / 2, 0);
        ObjectAnimator oa4 = ObjectAnimator.ofFloat(resultPannel, "alpha", 0, 1f);


        AnimatorSet set = new AnimatorSet();
        set.playTogether(oa1, oa3, oa2, oa4);

        // All four animators take the 300 ms set on the AnimatorSet and start together.
        set.setDuration(300);
        set.start();
    }
}
