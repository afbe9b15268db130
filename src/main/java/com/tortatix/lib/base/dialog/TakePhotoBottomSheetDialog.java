/*
 * A bottom sheet that shows DialogBean rows through a BaseQuickAdapter built over a list the
 * dialog owns. setData replaces that list's contents in place and refreshes the adapter. A row tap
 * passes that bean's tag to the listener, if one is set, and then dismisses. Both setters return
 * the dialog for chaining, and the listener is read at tap time, so it can be set after the sheet
 * is shown.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.databinding.BaseDialogTakePhotoBottomSheetBinding;
import com.tortatix.lib.base.model.mail.DialogBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Bottom sheet of photo actions (take a photo, pick from the album, save the picture). A tap
 * reports the row's tag and closes the sheet; cancel only closes it.
 */
public class TakePhotoBottomSheetDialog extends BottomSheetDialog {
    /**
     * The adapter is given this same list instance, so its contents must change only in place.
     */
    private final List<DialogBean> mData = new ArrayList<>();
    private final ItemAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;

    public TakePhotoBottomSheetDialog(Context context) {
        super(context);
        BaseDialogTakePhotoBottomSheetBinding binding =
                BaseDialogTakePhotoBottomSheetBinding.inflate(LayoutInflater.from(context));
        setContentView(binding.getRoot());
        // requireNonNull fails fast if the dialog has no window; clearing the sheet container's
        // background lets the layout's own background show.
        Objects.requireNonNull(getWindow())
                .findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        binding.tvCancel.setOnClickListener(view -> dismiss());
        mAdapter = new ItemAdapter(R.layout.base_item_bottom_dialog, mData);
        // position indexes mData directly because the adapter displays that same list.
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // A tap with no listener still closes the sheet.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mData.get(position).tag);
            }
            dismiss();
        });
        binding.rvList.setLayoutManager(new LinearLayoutManager(context));
        binding.rvList.setAdapter(mAdapter);
    }

    public TakePhotoBottomSheetDialog setData(List<DialogBean> data) {
        // Cleared and refilled, not replaced, because mAdapter holds this list; a null data throws
        // on addAll.
        mData.clear();
        mData.addAll(data);
        // Redraws every row, since the whole list may have changed.
        mAdapter.notifyDataSetChanged();
        return this;
    }

    public TakePhotoBottomSheetDialog setOnClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(String tag);
    }

    static class ItemAdapter extends BaseQuickAdapter<DialogBean, BaseViewHolder> {
        ItemAdapter(int layoutResId, List<DialogBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, DialogBean item) {
            // Only the title is shown; the tag reaches the caller through the click handler.
            helper.setText(R.id.tv_title, item.title);
        }
    }
}
