/*
 * Shows a checklist of DialogBean rows in a bottom sheet and reports which rows the user
 * unchecked. setData marks every passed bean checked and appends it to mData, which DialogAdapter
 * draws from. Tapping a row flips its checked flag, redraws the list, recounts the labels and
 * hands the bean to the item listener. Both the confirm view and the unfold arrow send the
 * unchecked beans to OnConfirmListener and then dismiss the sheet. mData is the one list shared by
 * the click handler, the adapter, the counter and getDeletedList.
 */
package com.tortatix.module.user.contact;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.mail.DialogBean;
import com.tortatix.module.user.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ContactBottomSheetDialog extends BottomSheetDialog {


    private RecyclerView mRvList;
    private TextView mPersonView;

    private OnItemClickListener mOnItemClickListener;
    private DialogAdapter dialogAdapter;
    /**
     * The adapter holds this same list object. It must be changed in place and never reassigned,
     * or the adapter would keep drawing the old list.
     */
    private List<DialogBean> mData = new ArrayList<>();
    private LinearLayout contentView;
    private TextView mCountView;
    private OnConfirmListener mOnConfirmListener;
    private ImageView mUnfoldView;
    private TextView mConfirmView;

    public ContactBottomSheetDialog(Context context) {
        super(context);

        setContentView(R.layout.user_contact_bottom_sheet);
        // Clears the background of the library's design_bottom_sheet container so the layout's own
        // background shows. requireNonNull throws if the dialog has no window.
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        mRvList = findViewById(R.id.rv_list);
        mCountView = findViewById(R.id.tv_count);
        mPersonView = findViewById(R.id.tv_select_person);
        mUnfoldView = findViewById(R.id.iv_contact_unfold);
        mConfirmView = findViewById(R.id.tv_confirm);
        dialogAdapter = new DialogAdapter(R.layout.user_item_mail_group_contact, mData);

        // The flag is flipped before the redraw and the recount, so both show the new state. The
        // listener gets the bean after the toggle, so its checked value is the new one.
        dialogAdapter.setOnItemClickListener((adapter, view, position) -> {
            mData.get(position).checked = !mData.get(position).checked;
            // notifyDataSetChanged rebinds every row, not only the tapped one.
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
        mConfirmView.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
        mConfirmView.setEnabled(true);
        mUnfoldView.setVisibility(View.VISIBLE);
        // post waits until the view is attached and laid out, then turns the arrow from 0 to 180
        // degrees over 100 ms.
        mUnfoldView.post(() -> {
            ObjectAnimator animation = ObjectAnimator.ofFloat(mUnfoldView, "rotation", 0, 180);
            animation.setDuration(100);
            animation.start();
        });
        // The arrow and the selected-count label both use the current theme colour, so they match
        // the checked checkboxes drawn by DialogAdapter.
        int color = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
        ChangeSkinManager.getInstance().changeImageColor(color, mUnfoldView);
        mPersonView.setTextColor(color);
    }

    private void initListeners() {
        // The confirm view and the unfold arrow run the same steps. The sheet is dismissed even
        // when no confirm listener is set.
        mConfirmView.setOnClickListener(view -> {
            if (mOnConfirmListener != null) {
                mOnConfirmListener.onConfirm(getDeletedList());
            }
            dismiss();
        });
        mUnfoldView.setOnClickListener(view -> {
            if (mOnConfirmListener != null) {
                mOnConfirmListener.onConfirm(getDeletedList());
            }
            dismiss();
        });
    }

    // Items the user unchecked
    private ArrayList<DialogBean> getDeletedList() {
        // Builds a new list of the beans whose checked flag is false. For example, 5 beans with 2
        // unchecked give a list of those 2. If every bean is still checked, the list is empty.
        ArrayList<DialogBean> selectedList = new ArrayList<>();
        for (DialogBean dialogBean : mData) {
            if (!dialogBean.checked) {
                selectedList.add(dialogBean);
            }
        }
        return selectedList;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        mOnConfirmListener = onConfirmListener;
    }

    private void refreshPersonView() {
        // Counts the beans that are checked now and writes the count into both labels. For
        // example, 3 of 5 checked puts 3 in each label.
        int length = 0;
        for (DialogBean dialogBean : mData) {
            if (dialogBean.checked) {
                length++;
            }
        }
        mPersonView.setText("已选择：" + length + "人");
        mCountView.setText("已选择 " + length + " 人");
    }

    public interface OnItemClickListener {

        void onItemClick(DialogBean dialogBean);
    }

    public interface OnConfirmListener {

        void onConfirm(ArrayList<DialogBean> list);
    }

    public ContactBottomSheetDialog setOnClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    /**
     * Sets checked to true on the caller's own bean objects, then appends them to mData rather
     * than replacing its contents. Both labels are set from the size of the list passed in this
     * call.
     */
    public ContactBottomSheetDialog setData(ArrayList<DialogBean> list) {
        for (DialogBean dialogBean : list) {
            dialogBean.checked = true;
        }
        mData.addAll(list);
        dialogAdapter.notifyDataSetChanged();
        mPersonView.setText("已选择：" + list.size() + "人");
        mCountView.setText("已选择 " + list.size() + " 人");
        return this;
    }

    /**
     * Draws one bean per row: tag as the name, title as the mail line, and a checkbox whose icon
     * and tint follow checked.
     */
    static class DialogAdapter extends BaseQuickAdapter<DialogBean, BaseViewHolder> {

        public DialogAdapter(int layoutResId, List<DialogBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DialogBean item) {
            if (item != null) {
                helper.setText(R.id.tv_name, item.tag);
                helper.setText(R.id.tv_mail, item.title);
                helper.setImageResource(R.id.iv_check, item.checked ? R.drawable.ic_file_checkbox_selected : R.drawable.ic_file_checkbox);
                ImageView ivCheck = helper.getView(R.id.iv_check);
                // Checked rows are tinted with the theme's main colour. Unchecked rows use a fixed
                // grey.
                int color = (item.checked ? ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor() : Color.parseColor("#BCBDC3"));
                ChangeSkinManager.getInstance().changeImageColor(color, ivCheck);
            }
        }
    }
}
