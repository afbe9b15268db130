package com.tortatix.lib.base.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lzf.easyfloat.EasyFloat;
import com.lzf.easyfloat.enums.SidePattern;
import com.tortatix.lib.base.databinding.BaseLayoutFailFloatBinding;
import com.tortatix.lib.base.databinding.BaseLayoutSavingDraftFloatBinding;
import com.tortatix.lib.base.databinding.BaseLayoutSendingFloatBinding;
import com.tortatix.lib.base.databinding.BaseLayoutSuccessFloatBinding;
import com.tortatix.lib.base.router.Router;
import com.tortatix.lib.base.service.SendMailHelper;

/**
 * The float windows at the bottom of a screen that tell how sending a mail or saving a draft
 * went. One window shows at a time; results go away by themselves after a while.
 */
public class WindowUtils {

    private static final long RESULT_SHOW_MILLIS = 3000;

    /**
     * The page a send started from (102 outbox, 103/105/106 file center pages, 104 compose,
     * 107/108 cooperate mails); screens show the windows only for their own sends.
     */
    public static int fromPage;

    /**
     * Set when the user deletes the draft while it is being saved, so the save is dropped.
     */
    public static boolean isDraftDelete;

    public static void addSendingWindow(Activity activity) {
        BaseLayoutSendingFloatBinding binding = BaseLayoutSendingFloatBinding.inflate(LayoutInflater.from(activity));
        show(activity, binding.getRoot(), false);
    }

    public static void addSuccessWindow(Activity activity) {
        BaseLayoutSuccessFloatBinding binding = BaseLayoutSuccessFloatBinding.inflate(LayoutInflater.from(activity));
        binding.tvMessage.setText("发送成功");
        show(activity, binding.getRoot(), true);
    }

    /**
     * "More" opens the outbox, where the mail waits to be sent again.
     */
    public static void addFailWindow(Activity activity) {
        BaseLayoutFailFloatBinding binding = BaseLayoutFailFloatBinding.inflate(LayoutInflater.from(activity));
        binding.tvMessage.setText("发送失败，已存入待发送");
        binding.showMore.setOnClickListener(v -> {
            clearAllWindow(activity);
            ARouter.getInstance().build(Router.Mail.WAIT_SEND_MESSAGE).navigation(activity);
        });
        show(activity, binding.getRoot(), true);
    }

    /**
     * type 1 saves a new draft, 2 updates the draft draftId. Deleting while it saves drops the
     * save.
     */
    public static void addSavingDraftWindow(Activity activity, String draftId, int type) {
        isDraftDelete = false;
        BaseLayoutSavingDraftFloatBinding binding = BaseLayoutSavingDraftFloatBinding.inflate(LayoutInflater.from(activity));
        binding.savingLayout.setVisibility(View.VISIBLE);
        binding.saveResultLayout.setVisibility(View.GONE);
        binding.progressMessage.setText(type == 2 ? "正在更新草稿" : "正在保存草稿");
        binding.tvDeleteLabel.setOnClickListener(v -> {
            isDraftDelete = true;
            clearAllWindow(activity);
        });
        show(activity, binding.getRoot(), false);
    }

    /**
     * Deleting here removes the draft just saved.
     */
    public static void addSaveDraftSuccessWindow(Activity activity, String draftId) {
        BaseLayoutSavingDraftFloatBinding binding = BaseLayoutSavingDraftFloatBinding.inflate(LayoutInflater.from(activity));
        binding.savingLayout.setVisibility(View.GONE);
        binding.saveResultLayout.setVisibility(View.VISIBLE);
        binding.tvSaveResultMessage.setText("草稿已保存");
        binding.tvDeleteLabel.setOnClickListener(v -> {
            SendMailHelper.doDeleteOldDraft(draftId);
            clearAllWindow(activity);
        });
        show(activity, binding.getRoot(), true);
    }

    public static void addSaveDraftFailWindow(Activity activity) {
        BaseLayoutSavingDraftFloatBinding binding = BaseLayoutSavingDraftFloatBinding.inflate(LayoutInflater.from(activity));
        binding.savingLayout.setVisibility(View.GONE);
        binding.saveResultLayout.setVisibility(View.VISIBLE);
        binding.tvSaveResultMessage.setText("草稿保存失败");
        binding.tvDeleteLabel.setVisibility(View.GONE);
        show(activity, binding.getRoot(), true);
    }

    public static void clearAllWindow(Activity activity) {
        EasyFloat.dismiss(activity);
    }

    private static void show(Activity activity, View view, boolean autoHide) {
        clearAllWindow(activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        view.setTag(EasyFloat.class.getName());
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        BottomAnimator animator = new BottomAnimator();
        view.post(() -> animator.enterAnim(view, content, SidePattern.DEFAULT).start());
        if (autoHide) {
            view.postDelayed(() -> {
                if (view.getParent() == content) {
                    content.removeView(view);
                }
            }, RESULT_SHOW_MILLIS);
        }
    }
}
