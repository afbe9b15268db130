/*
 * Bottom sheet that offers attachment sources as a horizontal row of entries and a horizontal
 * strip of device photos that can be multi-selected. The entry row starts with six fixed sources,
 * and a team disk entry is appended once an asynchronous team-info request succeeds. Camera and
 * storage permissions gate the strip and the entries. Without them a prompt replaces the strip,
 * and tapping an entry asks for them instead of reporting it. Selecting any photo swaps the entry
 * row for a count bar with confirm, and enlarges the strip. Confirm hands the selection to the
 * listener as AttachmentBean objects.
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
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.model.common.PhotoBean;
import com.tortatix.lib.base.model.filecenter.AttachmentBean;
import com.tortatix.lib.base.model.mail.DialogBean;
import com.tortatix.lib.base.model.team.TeamInfoResult;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.FileUtil;
import com.tortatix.lib.base.util.PermissionUtil;
import com.tortatix.lib.base.widget.CustomLinearSmoothScroller;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * 选择附件
 */
public class ChooseAttachmentDialog extends BottomSheetDialog {
    private RecyclerView mRvList;

    private LinearLayout mPermissionLayout;
    private TextView mOpenPermissionView;

    private RecyclerView mPhotoListView;
    private LinearLayout mPhotoLayout;

    private TextView mPhotoCountView;
    private TextView mConfirmView;
    private TextView mCancelView;

    private LinearLayout mEntranceLayout;
    private AttachmentDialogAdapter dialogAdapter;
    private PhotoAdapter photoAdapter;

    private OnItemClickListener mOnItemClickListener;
    private OnSelectPhotoListener onSelectPhotoListener;

    /**
     * Replaced by getDialogData in initDialogView before the adapter is built; after that it is
     * only appended to, by initTeamInfo.
     */
    private List<DialogBean> mDialogData = new ArrayList<>();
    /**
     * getPhotoData fills this list in place and returns it, so the field keeps pointing at the
     * list the photo adapter was built with.
     */
    private List<PhotoBean> mPhotoData = new ArrayList<>();

    public static final String TAG_ADD_PICTURE = "add_picture";
    public static final String TAG_ADD_TAKE = "add_take";
    public static final String TAG_ADD_VIDEO = "add_video";
    public static final String TAG_ADD_FILE = "add_file";
    public static final String TAG_ADD_MY_SPACE = "my_space";
    public static final String TAG_ADD_TEAM_SPACE = "team_space";
    public static final String TAG_ADD_MY_ATTACHMENT = "my_attachment";

    /**
     * True while the strip is in its enlarged state; startAnimator animates only when the
     * selection count crosses between zero and non-zero against this flag.
     */
    boolean scaled = false;
    String[] permissions;
    private BaseActivity activity;

    /**
     * Team disk id; stays null unless the team-info request succeeds with a positive teamId.
     */
    private String uid;

    private Account mAccount=null;

    public ChooseAttachmentDialog(BaseActivity activity,Account account) {
        super(activity);
        this.activity = activity;
        this.permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        mAccount=account;
        setContentView(R.layout.base_dialog_choose_attachment_sheet);
        Objects.requireNonNull(getWindow()).findViewById(R.id.design_bottom_sheet).setBackgroundResource(android.R.color.transparent);
        // The content view must be set before init, since init looks up every child view by id.
        init();
    }

    private void init() {
        setCancelable(true);
        mPermissionLayout = findViewById(R.id.ll_permission_layout);
        mOpenPermissionView = findViewById(R.id.tv_open_permission);
        mPhotoListView = findViewById(R.id.rv_photo_list);
        mRvList = findViewById(R.id.rv_list);
        mPhotoLayout = findViewById(R.id.ll_photo_layout);
        mEntranceLayout = findViewById(R.id.ll_entrance_layout);
        mPhotoCountView = findViewById(R.id.tv_photo_count);
        mConfirmView = findViewById(R.id.tv_confirm);
        mCancelView = findViewById(R.id.tv_cancel);

        // Reports the selection, if a listener is set, and closes the sheet either way.
        mConfirmView.setOnClickListener(v -> {
            if (onSelectPhotoListener != null) {
                onSelectPhotoListener.onSelected(getSelectedPhotos());
            }
            dismiss();
        });

        mCancelView.setOnClickListener(v -> {
            dismiss();
        });

        // initDialogView runs before initTeamInfo so dialogAdapter exists before the team-info
        // callback can touch it.
        initPermissionView();
        initPhotoView();
        initDialogView();
        initTeamInfo();
    }

    private void initTeamInfo(){

        // The request runs on the io scheduler and its result is delivered on the main thread, so
        // the callback can update the adapter directly. It is added to the activity's subscription
        // container.
        activity.mCompositeSubscription.add(
                ((ApiClient.createApiService(mAccount)).teaminfo())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribeWith(new ResultCallback<TeamInfoResult>() {
                            @Override
                            protected void onSuccess(TeamInfoResult result) {

                                // A result that is not ok, has no var, or has teamId of zero or
                                // less leaves the entry row unchanged and uid unset; onFailure
                                // also changes nothing.
                                if (!result.isOk()){
                                    return;
                                }

                                if(result.var==null){
                                    return;
                                }

                                if (result.var.teamId<=0){
                                    return;
                                }

                                uid=result.var.netDiskId;

                                DialogBean addTeamSpace=new DialogBean(ChooseAttachmentDialog.TAG_ADD_TEAM_SPACE,
                                        "团队网盘",R.drawable.ic_add_team_space);
                                // Skips the append when an equal entry is already listed, as
                                // decided by DialogBean's equals.
                                if (!mDialogData.contains(addTeamSpace)){
                                    mDialogData.add(addTeamSpace);
                                    dialogAdapter.notifyDataSetChanged();
                                }

                            }

                            @Override
                            protected void onFailure(CustomException error) {

                            }
                        })
        );

    }

    public String getUid() {
        return this.uid;
    }

    private void initPermissionView() {
        // Missing any one of the three permissions shows the permission prompt in place of the
        // photo strip.
        if (!PermissionUtil.hasPermissions(activity, permissions)) {
            mPermissionLayout.setVisibility(View.VISIBLE);
            mPhotoListView.setVisibility(View.GONE);
        } else {
            mPermissionLayout.setVisibility(View.GONE);
            mPhotoListView.setVisibility(View.VISIBLE);
        }

        mOpenPermissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermission();
            }
        });
    }

    /**
     * 动态申请权限
     */
    private void requestPermission() {
        PermissionX.init(activity)
                .permissions(permissions)
                .request((allGranted, grantedList, deniedList) -> {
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
        // One scroller instance is reused for every tap on the strip.
        CustomLinearSmoothScroller linearSmoothScroller = new CustomLinearSmoothScroller(mPhotoListView.getContext());
        mPhotoListView.setAdapter(photoAdapter);
        photoAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Each tap toggles the photo; only a newly checked photo scrolls into view.
            mPhotoData.get(position).isChecked = !mPhotoData.get(position).isChecked;
            photoAdapter.notifyItemChanged(position);
            if (mPhotoData.get(position).isChecked) {
                int width = mPhotoListView.getWidth();
                linearSmoothScroller.setTargetPosition(position);
                // The offset is a fifteenth of the strip width, e.g. a 900 px wide strip gives 60
                // px.
                linearSmoothScroller.setOffsetX((int) (width * 0.2 / 3.0));
                mPhotoListView.getLayoutManager().startSmoothScroll(linearSmoothScroller);
            }
            setPhotoCountView();
            startAnimator();
        });
    }

    private void initDialogView() {
        mDialogData = getDialogData();
        dialogAdapter = new AttachmentDialogAdapter(R.layout.base_item_choose_attachment, mDialogData);
        dialogAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Without every permission the tap only requests them and the sheet stays open. With
            // them granted, the entry's tag goes to the listener and the sheet closes; with no
            // listener set the tap does nothing.
            if (!PermissionUtil.hasPermissions(activity, permissions)) {
                PermissionUtil.reqPermissions(activity, permissions);
            }
            else {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(mDialogData.get(position).tag);
                    dismiss();
                }
            }
        });
        mRvList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRvList.setAdapter(dialogAdapter);
    }

    /**
     * Photos load on a show or a full grant while the list is empty. Later shows reuse the list
     * and clear every selection.
     */
    public void showDialog() {
        // Photos are read synchronously on the calling thread between showLoading and hideLoading.
        activity.showLoading();
        if (mPhotoData.isEmpty()) {
            mPhotoData = getPhotoData();
        }

        for (PhotoBean bean : mPhotoData) {
            bean.isChecked = false;
        }

        // Resetting selections also collapses the count bar and, through startAnimator, shrinks
        // the strip if it was enlarged.
        photoAdapter.notifyDataSetChanged();
        setPhotoCountView();
        startAnimator();

        activity.hideLoading();
        show();
    }

    private void setPhotoCountView() {
        // With one or more photos selected the count bar replaces the entry row; with none the
        // entry row returns.
        int num = getSelectCount();

        if (num > 0) {
            mPhotoLayout.setVisibility(View.VISIBLE);
            mEntranceLayout.setVisibility(View.GONE);
            mPhotoCountView.setText("已选择" + num + "张照片");
        } else {
            mPhotoLayout.setVisibility(View.GONE);
            mEntranceLayout.setVisibility(View.VISIBLE);
        }
    }

    private void startAnimator() {
        int num = getSelectCount();

        // Enlarging pads the right by 20% of the width, scales by 1.2 and shifts by 10% of width
        // and height. For a 1000 by 300 px strip that is 200 px padding, 100 px right and 30 px
        // down.
        if (num > 0 && !scaled) {
            scaled = true;
            int width = mPhotoListView.getWidth();
            int height = mPhotoListView.getHeight();
            mPhotoListView.setPadding(0, 0, (int) (width * 0.2), 0);
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mPhotoListView, "scaleX", 1f, 1.2f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mPhotoListView, "scaleY", 1f, 1.2f);
            ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(mPhotoListView, "translationX", 0f, (float) (width * 0.2 / 2.0));
            ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(mPhotoListView, "translationY", 0f, (float) (height * 0.2 / 2.0));
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet
                    .play(scaleXAnimator)
                    .with(scaleYAnimator)
                    .with(translationXAnimator)
                    .with(translationYAnimator);
            animatorSet.setDuration(200);
            animatorSet.start();
        } else if (num <= 0 && scaled) {
            scaled = false;
            mPhotoListView.setPadding(0, 0, 0, 0);
            int width = mPhotoListView.getWidth();
            int height = mPhotoListView.getHeight();
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(mPhotoListView, "scaleX", 1.2f, 1f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(mPhotoListView, "scaleY", 1.2f, 1f);
            ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(mPhotoListView, "translationX", (float) (width * 0.2 / 2.0), 0f);
            ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(mPhotoListView, "translationY", (float) (height * 0.2 / 2.0), 0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet
                    .play(scaleXAnimator)
                    .with(scaleYAnimator)
                    .with(translationXAnimator)
                    .with(translationYAnimator);
            animatorSet.setDuration(200);
            animatorSet.start();
        }
    }

    private int getSelectCount() {
        int i = 0;
        for (PhotoBean bean : mPhotoData) {
            if (bean.isChecked) {
                i++;
            }
        }
        return i;
    }

    //获取照片（最多22张）
    private List<PhotoBean> getPhotoData() {
        // Works on the order returned by FileUtil, reversed.
        List<String> photoList = FileUtil.getAllImagesPath(getContext());
        Collections.reverse(photoList);
        int i = 0;
        // Each path is added before the check, so the loop breaks after the 22nd photo (i reaches
        // 21); fewer paths add them all.
        for (String uri : photoList) {
            mPhotoData.add(new PhotoBean(uri));
            if (i > 20) {
                break;
            }
            i++;
        }
        return mPhotoData;
    }

    private List<AttachmentBean> getSelectedPhotos() {
        List<AttachmentBean> attachmentBeanList = new ArrayList<>();
        for (PhotoBean bean : mPhotoData) {
            if (bean.isChecked) {
                // Each path is treated as a local file: name and size come from java.io.File, and
                // length is 0 if the file does not exist.
                File file = new File(bean.uri);
                AttachmentBean attachmentBean = new AttachmentBean();
                attachmentBean.from = AttachmentBean.FROM_LOCAL_UPLOAD;
                attachmentBean.contentType = FileUtil.getMimeType(bean.uri);
                attachmentBean.name = file.getName();
                attachmentBean.size = file.length();
                attachmentBean.localUri = bean.uri;

                attachmentBeanList.add(attachmentBean);
            }
        }
        return attachmentBeanList;
    }

    public ChooseAttachmentDialog setOnSelectPhotoListener(OnSelectPhotoListener listener) {
        this.onSelectPhotoListener = listener;
        return this;
    }

    //获取数据源
    public List<DialogBean> getDialogData() {
        List<DialogBean> mData = new ArrayList<>();
        mData.add(new DialogBean(TAG_ADD_PICTURE, "添加照片", R.drawable.ic_add_picture));
        mData.add(new DialogBean(TAG_ADD_TAKE, "拍摄", R.drawable.ic_add_camera));
        mData.add(new DialogBean(TAG_ADD_VIDEO, "添加视频", R.drawable.ic_add_video));
        mData.add(new DialogBean(TAG_ADD_FILE, "本地文件", R.drawable.ic_local_file));
        mData.add(new DialogBean(TAG_ADD_MY_SPACE, "个人网盘", R.drawable.ic_add_my_space));
        mData.add(new DialogBean(TAG_ADD_MY_ATTACHMENT, "附件", R.drawable.ic_add_attachment));
        return mData;
    }

    public ChooseAttachmentDialog setOnClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
        return this;
    }

    public interface OnItemClickListener {
        void onItemClick(String tag);
    }

    public interface OnSelectPhotoListener {
        void onSelected(List<AttachmentBean> selectedPhotos);
    }
}
