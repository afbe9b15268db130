/*
 * Bottom sheet that lets the user pick recent gallery photos or open one of four add entries:
 * picture, take, video or local file. The constructor inflates the layout and wires the views, and
 * showDialog loads photos once into mPhotoData, which PhotoAdapter displays, and clears every
 * check. Tapping a photo toggles its check, which swaps the entry row for a count bar and runs a
 * scale animation; confirm turns the checked photos into AttachmentBean objects for
 * OnSelectPhotoListener. Entry taps report a tag to OnItemClickListener, and both entry taps and
 * the photo list depend on holding every permission in permissions.
 */
package com.tortatix.lib.base.dialog;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.permissionx.guolindev.PermissionX;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.dialog.adapter.AttachmentDialogAdapter;
import com.tortatix.lib.base.dialog.adapter.PhotoAdapter;
import com.tortatix.lib.base.model.common.PhotoBean;
import com.tortatix.lib.base.model.filecenter.AttachmentBean;
import com.tortatix.lib.base.model.mail.DialogBean;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.FileUtil;
import com.tortatix.lib.base.util.PermissionUtil;
import com.tortatix.lib.base.widget.CustomLinearSmoothScroller;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 图片、文件选择填写
 */
public class ScheduleChooseAttachmentDialog extends BottomSheetDialog {

    private OnItemClickListener mOnItemClickListener;
    private LinearLayout mEntranceLayout;
    private LinearLayout mAddPictureLayout, mAddTakeLayout, mAddVideoLayout, mAddFileLayout;
    private LinearLayout mPermissionLayout;
    private LinearLayout mPhotoLayout;
    private TextView mCancelView;
    private TextView mConfirmView;
    private TextView mOpenPermissionView;
    private TextView mPhotoCountView;
    private RecyclerView mPhotoListView;
    private BaseActivity activity;
    /**
     * Entries in the order picture, take, video, file; clickItem indexes this list by 0 to 3, so
     * the order in getDialogData must match the indices used in initListener.
     */
    private List<DialogBean> mDialogData = new ArrayList<>();
    /**
     * The same list instance is handed to photoAdapter in initPhotoView, so loads add into it
     * rather than replace it, and notify calls are enough to refresh the view.
     */
    private List<PhotoBean> mPhotoData = new ArrayList<>();
    private OnSelectPhotoListener onSelectPhotoListener;
    private PhotoAdapter photoAdapter;
    private AttachmentDialogAdapter dialogAdapter;
    private String uid;
    /**
     * True while the photo list is shown enlarged; startAnimator flips it so the grow and shrink
     * animations each run only when the selection crosses between zero and some photos.
     */
    boolean scaled = false;
    public final static String TAG_ADD_FILE = "add_file";//本地文件
    public final static String TAG_ADD_VIDEO = "add_video";//添加视频
    public final static String TAG_ADD_TAKE = "add_take";//拍摄
    public final static String TAG_ADD_PICTURE = "add_picture";//添加照片

    public final static String TAG_ADD_TEAM_SPACE = "team_space";//团队云空间
    public final static String TAG_ADD_MY_SPACE = "my_space";//我的云空间文件

    public final static String TAG_ADD_MY_ATTACHMENT = "my_attachment";// 我的附件库

    String[] permissions;

    /**
     * 弹窗选项 点击事件
     */
    public interface OnItemClickListener {
        void onItemClick(String tag);
    }

    public interface OnSelectPhotoListener {
        void onSelected(List<AttachmentBean> attachmentBeans);
    }

    public ScheduleChooseAttachmentDialog(BaseActivity context) {
        super(context);
        activity = context;
        // Checked as a group: entry taps and the photo list stay blocked until all three are
        // granted.
        permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        setContentView(R.layout.base_dialog_schedule_choose_attachment_sheet);
        // Makes the bottom sheet container transparent so only the inflated layout's own
        // background shows.
        Objects.requireNonNull(getWindow())
                .findViewById(R.id.design_bottom_sheet)
                .setBackgroundResource(android.R.color.transparent);
        init();
    }

    private void init() {
        setCancelable(true);
        mAddPictureLayout = findViewById(R.id.ll_add_picture_item);
        mAddTakeLayout = findViewById(R.id.ll_add_take_item);
        mAddVideoLayout = findViewById(R.id.ll_add_video_item);
        mAddFileLayout = findViewById(R.id.ll_add_file_item);

        mPermissionLayout = findViewById(R.id.ll_permission_layout);
        mOpenPermissionView = findViewById(R.id.tv_open_permission);

        mPhotoListView = findViewById(R.id.rv_photo_list);

        mPhotoLayout = findViewById(R.id.ll_photo_layout);
        mEntranceLayout = findViewById(R.id.ll_entrance_layout);
        mPhotoCountView = findViewById(R.id.tv_photo_count);
        mConfirmView = findViewById(R.id.tv_confirm);


        mCancelView = findViewById(R.id.tv_cancel);
        // Confirm reports the checked photos, possibly an empty list, and closes the sheet whether
        // or not a listener is set.
        mConfirmView.setOnClickListener(view -> {
            if (onSelectPhotoListener != null) {
                onSelectPhotoListener.onSelected(getSelectedPhotos());
            }
            dismiss();
        });

        mCancelView.setOnClickListener(v -> dismiss());

        // initPhotoView must run before any photo load, because requestPermission and showDialog
        // call notify on photoAdapter.
        initPermissionView();

        initPhotoView();

        initDialogView();

        initListener();

    }

    private void initDialogView() {
        mDialogData = getDialogData();
    }

    private void initListener() {
        mAddPictureLayout.setOnClickListener(v -> {
            clickItem(0);
        });
        mAddTakeLayout.setOnClickListener(v -> {
            clickItem(1);
        });
        mAddVideoLayout.setOnClickListener(v -> {
            clickItem(2);
        });

        mAddFileLayout.setOnClickListener(v -> {
            clickItem(3);
        });
    }

    /**
     * Without every permission the tap only starts a request and returns, so the user has to tap
     * again after granting. With a listener, position maps to the tag at that index in
     * mDialogData, e.g. 2 gives TAG_ADD_VIDEO, and the sheet closes; with no listener the tap does
     * nothing.
     */
    private void clickItem(int position) {
        boolean hasPermission = PermissionUtil.hasPermissions(activity, permissions);
        if (!hasPermission) {
            PermissionUtil.reqPermissions(activity, permissions);
            return;
        }
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(mDialogData.get(position).tag);
            dismiss();
        }
    }

    public String getUid() {
        return uid;
    }


    /**
     * Shows either the permission prompt or the photo list, never both; requestPermission calls it
     * again after a full grant to swap them.
     */
    private void initPermissionView() {
        boolean hasPermission = PermissionUtil.hasPermissions(activity, permissions);
        if (!hasPermission) {
            mPermissionLayout.setVisibility(View.VISIBLE);
            mPhotoListView.setVisibility(View.GONE);
        } else {
            mPermissionLayout.setVisibility(View.GONE);
            mPhotoListView.setVisibility(View.VISIBLE);
        }
        mOpenPermissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
            }
        });


    }

    private void requestPermission() {

        PermissionX.init(activity)
                .permissions(permissions)
                .request((allGranted, grantedList, deniedList) -> {
                    // A partial grant leaves the prompt in place. Photos load here only if none
                    // were loaded yet, so a grant after showDialog fills the empty list without
                    // duplicates.
                    if (allGranted) {
                        initPermissionView();
                        if (mPhotoData.isEmpty()) {
                            getPhotoData();
                            photoAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    private void initPhotoView() {
        photoAdapter = new PhotoAdapter(R.layout.base_item_dialog_photo, mPhotoData);
        mPhotoListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        CustomLinearSmoothScroller customLinearSmoothScroller = new CustomLinearSmoothScroller(mPhotoListView.getContext());
        mPhotoListView.setAdapter(photoAdapter);
        photoAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Toggles the tapped photo; a newly checked one is scrolled to with an offset of one
            // fifteenth of the list width, e.g. a 900 px list gives 60.
            mPhotoData.get(position).isChecked = !mPhotoData.get(position).isChecked;
            photoAdapter.notifyItemChanged(position);
            if (mPhotoData.get(position).isChecked) {
                int width = mPhotoListView.getWidth();
                customLinearSmoothScroller.setTargetPosition(position);
                customLinearSmoothScroller.setOffsetX((int) (width * 0.2 / 3));
                mPhotoListView.getLayoutManager().startSmoothScroll(customLinearSmoothScroller);
            }
            // Count bar and animation are refreshed on both check and uncheck, since either can
            // cross between zero and one selected.
            setPhotoCountView();
            startAnimator();
        });
    }

    /**
     * Photos load on a show or a full grant while the list is empty. Every show clears all checks,
     * so a reopened dialog starts with nothing selected.
     */
    public void showDialog() {
        // The loading indicator wraps a synchronous media query and is hidden again before the
        // sheet is shown.
        activity.showLoading();
        if (mPhotoData.isEmpty()) {
            mPhotoData = getPhotoData();
        }
        for (PhotoBean photoBean : mPhotoData) {
            photoBean.isChecked = false;
        }
        photoAdapter.notifyDataSetChanged();
        setPhotoCountView();
        startAnimator();
        activity.hideLoading();
        show();
    }

    /**
     * With at least one check the entry row is swapped for the count bar, e.g. three checks show
     * 已选择3张照片; at zero the entries come back.
     */
    private void setPhotoCountView() {
        int count = getSelectCount();
        if (count > 0) {
            mPhotoLayout.setVisibility(View.VISIBLE);
            mEntranceLayout.setVisibility(View.GONE);
            mPhotoCountView.setText("已选择" + count + "张照片");
        } else {
            mPhotoLayout.setVisibility(View.GONE);
            mEntranceLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Grows the list to 1.2 times around its centre and shifts it by a tenth of its size, so the
     * left and top edges stay put. With width 1000 the scaled width is 1200, spreading 100 on each
     * side, and the 100 px shift cancels the left spread. The 20% right padding, 200 px there, is
     * added before growing and removed before shrinking.
     */
    private void startAnimator() {
        int count = getSelectCount();
        if (count > 0 && !scaled) {
            scaled = true;
            int width = mPhotoListView.getWidth();
            int height = mPhotoListView.getHeight();
            mPhotoListView.setPadding(0, 0, (int) (width * 0.2), 0);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(mPhotoListView, "scaleX", 1, 1.2f);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(mPhotoListView, "scaleY", 1, 1.2f);
            ObjectAnimator translationX = ObjectAnimator.ofFloat(mPhotoListView, "translationX", 0, (float) (width * 0.2 / 2));
            ObjectAnimator translationY = ObjectAnimator.ofFloat(mPhotoListView, "translationY", 0, (float) (height * 0.2 / 2));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(scaleX).with(scaleY).with(translationX).with(translationY);
            animatorSet.setDuration(200);
            animatorSet.start();
        } else if (count <= 0 && scaled) {
            scaled = false;
            mPhotoListView.setPadding(0, 0, 0, 0);
            int width = mPhotoListView.getWidth();
            int height = mPhotoListView.getHeight();
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(mPhotoListView, "scaleX", 1.2f, 1);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(mPhotoListView, "scaleY", 1.2f, 1);
            ObjectAnimator translationX = ObjectAnimator.ofFloat(mPhotoListView, "translationX", (float) (width * 0.2 / 2), 0);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(mPhotoListView, "translationY", (float) (height * 0.2 / 2), 0);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(scaleX).with(scaleY).with(translationX).with(translationY);
            animatorSet.setDuration(200);
            animatorSet.start();

        }

    }

    private int getSelectCount() {
        int count = 0;
        for (PhotoBean photoBean : mPhotoData) {
            if (photoBean.isChecked) {
                count++;
            }
        }
        return count;
    }

    /**
     * Appends to mPhotoData from the paths FileUtil returns, in reversed order. The check comes
     * after each add, so at most 22 photos are taken: the loop stops once count reaches 22.
     * Callers invoke it only while the list is empty, so entries are not duplicated.
     */
    private List<PhotoBean> getPhotoData() {
        List<String> urls = FileUtil.getAllImagesPath(getContext());
        Collections.reverse(urls);
        int count = 0;
        for (String url : urls) {
            mPhotoData.add(new PhotoBean(url));
            count++;
            if (count > 21) {
                break;
            }
        }
        return mPhotoData;
    }

    /**
     * Each checked photo becomes a local-upload attachment whose name and size come from the file
     * at its path; File.length gives 0 if that file no longer exists.
     */
    private List<AttachmentBean> getSelectedPhotos() {
        List<AttachmentBean> list = new ArrayList<>();
        for (PhotoBean photoBean : mPhotoData) {
            if (photoBean.isChecked) {
                File file = new File(photoBean.uri);
                AttachmentBean attachmentBean = new AttachmentBean();
                attachmentBean.from = AttachmentBean.FROM_LOCAL_UPLOAD;
                attachmentBean.contentType = FileUtil.getMimeType(photoBean.uri);
                attachmentBean.name = file.getName();
                attachmentBean.size = file.length();
                attachmentBean.localUri = photoBean.uri;
                list.add(attachmentBean);
            }
        }
        return list;
    }


    /**
     * 设置已选择照片的回调
     */
    public ScheduleChooseAttachmentDialog setOnSelectPhotoListener(OnSelectPhotoListener onSelectPhotoListener) {
        this.onSelectPhotoListener = onSelectPhotoListener;
        return this;
    }


    /**
     * 获得默认的弹窗列表数据
     *
     * @return data
     */
    public List<DialogBean> getDialogData() {
        List<DialogBean> data = new ArrayList<>();
        data.add(new DialogBean(TAG_ADD_PICTURE, "添加照片", R.drawable.ic_add_picture));
        data.add(new DialogBean(TAG_ADD_TAKE, "拍摄", R.drawable.ic_add_camera));
        data.add(new DialogBean(TAG_ADD_VIDEO, "添加视频", R.drawable.ic_add_video));
        data.add(new DialogBean(TAG_ADD_FILE, "本地文件", R.drawable.ic_local_file));
        return data;
    }

    /**
     * 设置监听事件
     */
    public ScheduleChooseAttachmentDialog setOnClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
        return this;
    }


}
