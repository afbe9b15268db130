/*
 * Lists contacts in an expanded bottom sheet. Each tap toggles a row's checkbox, updates the
 * selected-count header and notifies an OnItemClickListener with that row's bean. The confirm text
 * and the unfold arrow both end the dialog the same way: they hand OnConfirmListener the beans
 * that are not checked, then dismiss. mData is shared by the adapter, the counter and
 * getDeletedList, so all three see the same check state.
 */
package com.melletix.k9.ui.dialog;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melletix.k9.ui.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A Dialog that can be used to allow the user to select options.
 */
public class ContactBottomSheetDialog extends BottomSheetDialog {

    /**
     * The adapter is given this same list instance, so appending to it in setData is what makes
     * rows appear.
     */
    private List<DialogBean> mData = new ArrayList<>();
    private RecyclerView mRvList;
    private TextView mPersonView;
    private ImageView mUnfoldView;
    private TextView mConfirmView;
    private DialogAdapter dialogAdapter;
    private OnItemClickListener mOnItemClickListener;
    private OnConfirmListener mOnConfirmListener;
    private LinearLayout contentView;

    public ContactBottomSheetDialog(Context context) {
        super(context);
        // Opens fully expanded rather than at the peek height.
        this.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        this.setContentView(R.layout.contact_bottom_sheet);
        Objects.requireNonNull(this.getWindow()).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        this.setCancelable(true);
        // Back cancels the sheet, but taps outside it do not.
        this.setCanceledOnTouchOutside(false);
        mRvList = findViewById(R.id.rv_list);
        mPersonView = findViewById(R.id.tv_select_person);
        mUnfoldView = findViewById(R.id.iv_contact_unfold);
        mConfirmView = findViewById(R.id.tv_confirm);

        dialogAdapter = new DialogAdapter(R.layout.item_choose_contact, mData);
        dialogAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Flips the flag in place, then redraws and recounts before the listener runs, so the
            // bean passed on already has its new state.
            mData.get(position).checked = !mData.get(position).checked;
            dialogAdapter.notifyDataSetChanged();
            refreshPersonView();
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mData.get(position));
            }
        });

        mRvList.setLayoutManager(new LinearLayoutManager(context));
        mRvList.setAdapter(dialogAdapter);

        initView();
        initListeners();
    }

    private void initView() {
        mPersonView.setTextColor(getContext().getResources().getColor(R.color.dialog_button_text));

        mConfirmView.setBackground(getContext().getResources().getDrawable(R.drawable.shape_blue_btn));
        mConfirmView.setTextColor(getContext().getResources().getColor(R.color.md_white_1000));

        mUnfoldView.setVisibility(View.VISIBLE);
        // Posted so the arrow is laid out before it turns; it rotates from 0 to 180 degrees over
        // 100 ms.
        mUnfoldView.post(() -> {
            ObjectAnimator animator = ObjectAnimator.ofFloat(mUnfoldView, "rotation", 0f, 180f);
            animator.setDuration(100).start();
        });
    }

    private void initListeners() {
        // Confirm and the arrow run the same steps. The listener is called before dismiss, and
        // with no listener the sheet still closes.
        mConfirmView.setOnClickListener(v -> {
            if (mOnConfirmListener != null) {
                mOnConfirmListener.onConfirm(getDeletedList());
            }
            dismiss();
        });
        mUnfoldView.setOnClickListener(v -> {
            if (mOnConfirmListener != null) {
                mOnConfirmListener.onConfirm(getDeletedList());
            }
            dismiss();
        });
    }

    /**
     * Collects beans whose checked flag is false, in mData order: with three rows of which two are
     * checked, the list holds one bean.
     */
    private ArrayList<DialogBean> getDeletedList() {
        ArrayList<DialogBean> list = new ArrayList<>();
        for (DialogBean bean : mData) {
            if (!bean.checked) {
                list.add(bean);
            }
        }
        return list;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        mOnConfirmListener = listener;
    }

    private void refreshPersonView() {
        // Counts checked rows across all of mData; two checked out of five shows 2.
        int count = 0;
        for (DialogBean bean : mData) {
            if (bean.checked) {
                count++;
            }
        }
        mPersonView.setText("已选择：" + count + "人");
    }

    public ContactBottomSheetDialog setOnClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    public ContactBottomSheetDialog setData(ArrayList<DialogBean> data) {
        // Appends rather than replaces. The header shows the size of the batch just passed, not a
        // count of checked beans; the first tap replaces it with refreshPersonView's count.
        mData.addAll(data);
        dialogAdapter.notifyDataSetChanged();
        mPersonView.setText("已选择：" + data.size() + "人");
        return this;
    }

    static class DialogAdapter extends BaseQuickAdapter<DialogBean, BaseViewHolder> {

        public DialogAdapter(int layoutResId, List<DialogBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DialogBean item) {
            if (item != null) {
                // The bean's tag fills the name view and its title the mail view.
                helper.setText(R.id.tv_name, item.tag);
                helper.setText(R.id.tv_mail, item.title);
                helper.setImageResource(R.id.iv_file_checkbox,
                        item.checked ? R.drawable.ic_file_checkbox_selected : R.drawable.ic_file_checkbox);
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(DialogBean obj);
    }

    public interface OnConfirmListener {
        void onConfirm(ArrayList<DialogBean> list);
    }
}
