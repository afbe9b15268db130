/*
 * Presents a bottom sheet listing CommonItemBean entries with a title and a cancel row, where
 * tapping an entry flips its selected flag. The dialog's mData list is the adapter's backing list,
 * so setData clears and refills it in place and then refreshes. Row taps are handled in two
 * places, the adapter item listener and a per-row listener set in convert. The per-row listener
 * also reports the tapped item to the callback.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.model.mail.CommonItemBean;
import com.tortatix.lib.base.util.DensityUtil;
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * @Description: 底部列表
 */
public class CustomTeamDepartmentDialog extends BottomSheetDialog {
  private List<CommonItemBean> mData = new ArrayList<>();
  /**
   * Each dialog holds its own callback, which its inner adapter reads.
   */
  private OnSelectDepartmentCallback onSelectDepartmentCallback;

  private DialogAdapter mAdapter;
  private RecyclerView mRvList;
  private TextView mTvCancel, mTvTitle;

  public CustomTeamDepartmentDialog(@NonNull Context context) {
    super(context);
    setContentView(R.layout.base_team_department_layout);
    Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet)
        .setBackgroundResource(android.R.color.transparent);
    setCancelable(true);
    setCanceledOnTouchOutside(true);
    mRvList = findViewById(R.id.rv_list);
    mTvCancel = findViewById(R.id.tv_cancel);
    // mData is handed to the adapter as its list, which is why setData changes it in place rather
    // than replacing the reference.
    mAdapter = new DialogAdapter(R.layout.base_team_depart_list_item_layout, mData);
    mAdapter.setOnItemClickListener((adapter, view, position) -> {
      // Flips selection by position in mData and redraws every row; nothing limits how many
      // entries are selected.
      mData.get(position).selected = !mData.get(position).selected;
      mAdapter.notifyDataSetChanged();
    });
    mRvList.setLayoutManager(new LinearLayoutManager(context));
    SimpleDividerItemDecoration simpleDividerItemDecoration = new SimpleDividerItemDecoration(getContext()
        , Color.parseColor("#F6F7F8"), DensityUtil.dip2px(getContext(), 1f));
    mRvList.addItemDecoration(simpleDividerItemDecoration);
    mRvList.setAdapter(mAdapter);
    initView();
    initListeners();
  }

  private void initView() {
    mTvTitle = findViewById(R.id.tv_title);
  }

  public void setTitle(String title) {
    // Sets the text directly, so a null or empty title clears the view.
    mTvTitle.setText(title);
  }

  private void initListeners() {
    mTvCancel.setOnClickListener(view -> dismiss());
  }

  public void setData(List<CommonItemBean> dataList) {
    // A null or empty list is ignored, so the previous entries stay shown.
    if (dataList == null || dataList.isEmpty()) {
      return;
    }
    mData.clear();
    mData.addAll(dataList);
    mAdapter.notifyDataSetChanged();
  }

  public OnSelectDepartmentCallback getOnSelectDepartmentCallback() {
    return onSelectDepartmentCallback;
  }

  public void setOnSelectDepartmentCallback(OnSelectDepartmentCallback onSelectDepartmentCallback) {
    this.onSelectDepartmentCallback = onSelectDepartmentCallback;
  }

  public interface OnSelectDepartmentCallback {
    void onSelectDepartment(CommonItemBean commonItemBean);
  }

  class DialogAdapter extends BaseQuickAdapter<CommonItemBean, BaseViewHolder> {

    public DialogAdapter(int layoutResId, @Nullable List<CommonItemBean> data) {
      super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, CommonItemBean item) {
      if (item != null) {
        baseViewHolder.setText(R.id.tvName, item.title);
        // A new listener is attached on every bind. It flips the bound item itself, redraws all
        // rows, and then, if a callback is set, passes it the item with its new selected state.
        baseViewHolder.itemView.setOnClickListener(v -> {
          item.selected = !item.selected;
          notifyDataSetChanged();
          if (onSelectDepartmentCallback != null) {
            onSelectDepartmentCallback.onSelectDepartment(item);
          }
        });
      }
    }
  }
}
