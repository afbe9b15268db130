/*
 * Shows a bottom sheet with a horizontal row of five attachment sources, each carrying a tag
 * constant that is passed to the caller's listener. A tap first requires storage read and write
 * permissions; without them it only requests them and the sheet stays open. With the permissions
 * granted and a listener set, the tag is delivered and the sheet dismissed; with no listener the
 * tap does nothing.
 */
package com.melletix.k9.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.utils.PermissionUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChooseAttachmentDialog extends BottomSheetDialog {
    private TextView mCancelView;
    private RecyclerView mRvList;
    private DialogAdapter dialogAdapter;
    private List<DialogBean> mData = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Each entry's tag is the value handed to onItemClick, so these constants are what a listener
     * compares against.
     */
    public final static String TAG_ADD_PICTURE = "add_picture";
    public final static String TAG_ADD_VIDEO = "add_video";
    public final static String TAG_ADD_MY_SPACE = "my_space";
    public final static String TAG_ADD_MY_ATTACHMENT = "my_attachment";
    public final static String TAG_ADD_TEAM_SPACE = "team_space";
    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private Activity activity;

    /**
     * An Activity is required because the permission checks and requests are made against it.
     */
    public ChooseAttachmentDialog(Activity context) {
        super(context);
        activity = context;
        setContentView(R.layout.dialog_choose_attachment_sheet);
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);

        init();
    }

    private void init() {
        setCancelable(true);

        mRvList = findViewById(R.id.rv_list);
        mCancelView = findViewById(R.id.tv_cancel);
        mCancelView.setOnClickListener(v -> {
            dismiss();
        });

        // The field is replaced by a fresh list, which is also given to the adapter, so click
        // positions index the same list the adapter displays.
        mData = getDialogData();

        dialogAdapter = new DialogAdapter(R.layout.item_choose_attachment, mData);
        dialogAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Permissions are checked on every tap; after granting them, the user has to tap the
            // entry again.
            if (!PermissionUtils.hasPermissions(activity, permissions)) {
                PermissionUtils.reqPermissions(activity, permissions);
            } else {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mData.get(position).tag);
                    dismiss();
                }
            }
        });
        mRvList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRvList.setAdapter(dialogAdapter);
    }

    /**
     * Builds a new list on each call, in a fixed order: picture, video, personal space,
     * attachment, team space.
     */
    public List<DialogBean> getDialogData() {
        List<DialogBean> mData = new ArrayList<>();
        mData.add(new DialogBean(TAG_ADD_PICTURE, "添加照片", R.drawable.ic_add_picture));
        mData.add(new DialogBean(TAG_ADD_VIDEO, "添加视频", R.drawable.ic_add_video));
        mData.add(new DialogBean(TAG_ADD_MY_SPACE, "个人空间", R.drawable.ic_add_my_space));
        mData.add(new DialogBean(TAG_ADD_MY_ATTACHMENT, "附件", R.drawable.ic_add_attachment));
        mData.add(new DialogBean(TAG_ADD_TEAM_SPACE, "团队共享空间", R.drawable.ic_add_team_space));
        return mData;
    }

    /**
     * Returns this so the call can be chained after the constructor; a later call replaces the
     * earlier listener.
     */
    public ChooseAttachmentDialog setOnClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(String tag);
    }


    static class DialogAdapter extends BaseQuickAdapter<DialogBean, BaseViewHolder> {
        public DialogAdapter(int resId, List<DialogBean> data) {
            super(resId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, DialogBean item) {
            // A null item leaves the recycled row as it was last bound.
            if (item == null) {
                return;
            }
            holder.setText(R.id.tv_title, item.title);
            holder.setImageResource(R.id.iv_icon, item.resId);
        }
    }
}
