/*
 * Offers a bottom sheet of share targets in a horizontal list, plus a separate save-long-picture
 * row and a cancel row. The constructor builds everything once. setData appends DialogBean items,
 * setOnItemClickListener receives the clicked item's tag, and setOnClickListener receives clicks
 * on the save row. The TAG_ constants are tag strings callers can put on their items and compare
 * in the item callback.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.model.mail.DialogBean;
import com.tortatix.lib.base.widget.BounceRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * @Description: 底部列表
 */
public class CustomShareDialog extends BottomSheetDialog {
  /**
   * The class never reads these values itself; only callers compare them with the tag passed to
   * onItemClick.
   */
  public static final String TAG_WEIXIN = "weixin";
  public static final String TAG_PICTURE = "picture";
  public static final String TAG_WEIXIN_FRIENDS = "weixin_friends";
  public static final String TAG_WEIXIN_MINI = "weixin_mini";
  public static final String TAG_QQ = "qq";
  public static final String TAG_QQ_ZONE = "qq_zone";
  public static final String TAG_LOCAL_FILE = "local_file";
  public static final String TAG_WEIBO = "weibo";
  private OnItemClickListener mOnItemClickListener;

  private List<DialogBean> mData = new ArrayList<>();
  private DialogAdapter dialogAdapter;
  private BounceRecyclerView mRvList;
  private LinearLayout llSaveLongPicture;
  private View.OnClickListener onClickListener;
  private TextView mCancelView;
  private LinearLayout contentView;

  public CustomShareDialog(@NonNull Context context) {
    super(context);
    setContentView(R.layout.base_dialog_share_sheet);
    // Making the sheet container transparent lets the layout's background show; requireNonNull
    // throws if there is no window.
    Objects.requireNonNull(getWindow())
        .findViewById(R.id.design_bottom_sheet)
        .setBackgroundResource(android.R.color.transparent);
    setCancelable(true);
    setCanceledOnTouchOutside(true);

    findViewById(R.id.tv_cancel).setOnClickListener(view -> dismiss());

    mRvList = findViewById(R.id.rv_list);
    mCancelView = findViewById(R.id.tv_cancel);
    llSaveLongPicture = findViewById(R.id.llSaveLongPicture);

    dialogAdapter = new DialogAdapter(R.layout.base_item_share_dialog, mData);
    // The listener field is read at click time, so it may be set before or after show; when it is
    // unset, clicks are ignored.
    dialogAdapter.setOnItemClickListener(
        (adapter, view, position) -> {
          if (mOnItemClickListener != null) {
            // The position indexes the adapter's own rows.
            mOnItemClickListener.onItemClick(dialogAdapter.getItem(position).tag);
          }
        });
    mRvList.setOritation(RecyclerView.VERTICAL);
    // Items scroll sideways in one row; reverseLayout false keeps the first item at the start.
    mRvList.setLayoutManager(new LinearLayoutManager(context,RecyclerView.HORIZONTAL,false));
    mRvList.setAdapter(dialogAdapter);

    // Forwards the save row's click with the clicked view; when no callback is set, nothing
    // happens.
    llSaveLongPicture.setOnClickListener(
        view -> {
          if (onClickListener != null) {
            onClickListener.onClick(view);
          }
        });
  }

  /**
   * The adapter appends these rows while mData is replaced. Clicks index the adapter's rows.
   */
  public CustomShareDialog setData(List<DialogBean> data) {
    mData = data;
    dialogAdapter.addData(data);
    return this;
  }

  /**
   * Sets only the save-row callback; item clicks and the dialog's own views are untouched.
   */
  public CustomShareDialog setOnClickListener(View.OnClickListener onClickListener) {
    this.onClickListener = onClickListener;
    return this;
  }

  public CustomShareDialog setOnItemClickListener(OnItemClickListener onItemClickListener) {
    mOnItemClickListener = onItemClickListener;
    return this;
  }

  /**
   * Binds each DialogBean's title and icon; unlike the list dialog, it sets no text color.
   */
  static class DialogAdapter extends BaseQuickAdapter<DialogBean, BaseViewHolder> {

    public DialogAdapter(int layoutResId, @Nullable List<DialogBean> data) {
      super(layoutResId, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, DialogBean dialogBean) {
      if (dialogBean != null) {
        baseViewHolder.setText(R.id.tv_title, dialogBean.title);
        baseViewHolder.setImageResource(R.id.iv_icon, dialogBean.resId);
      }
    }
  }

  public interface OnItemClickListener {
    void onItemClick(String tag);
  }
}
