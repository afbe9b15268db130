/*
 * Shows the attachments of one mail message as a vertical list, and downloads and opens them.
 * refreshView puts the message's regular attachments and then its cloud (TRS) attachments into
 * mData, which backs the adapter, and then starts downloads. All small regular images that qualify
 * start at once; TRS images that qualify run one at a time, with the index cursor walking
 * mTrsAutoData. A TRS download first checks its key and code with the server, then streams the
 * body into the external cache. progressListener updates the row and, when isMore is set, moves
 * the TRS chain on.
 */
package com.tortatix.module.mail.read.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.dialog.ToastManager;
import com.tortatix.lib.base.dialog.listener.AttachmentProgressListener;
import com.tortatix.lib.base.http.ApiClient;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.RequestBodyUtil;
import com.tortatix.lib.base.http.ResultCallback;
import com.tortatix.lib.base.http.helper.RxApiManager;
import com.tortatix.lib.base.model.mail.Attachment;
import com.tortatix.lib.base.model.mail.CheckTrsDownloadCodeResult;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.AttachmentUtils;
import com.tortatix.lib.base.util.CommonUtil;
import com.tortatix.lib.base.util.CommonUtils;
import com.tortatix.lib.base.util.DensityUtil;
import com.tortatix.lib.base.util.FileUtil;
import com.tortatix.lib.base.util.MimeUtil;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.util.datetimeutils.DateTimeUtils;
import com.tortatix.lib.base.widget.ProgressView;
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.attachment.ReadAttachPreviewPresenter;
import com.tortatix.module.mail.read.ReadThreadActivity;
import com.tortatix.module.mail.read.adapter.MessageAttachmentAdapter;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Must be hosted by a ReadThreadActivity (which must also be a BaseActivity), because both
 * constructors cast the context to those types. Network callbacks arrive on an io thread, so every
 * view update in this class goes through runOnUiThread.
 */
public class MessageAttachmentView extends LinearLayout {

    /**
     * Built over mData itself, so any change to mData only shows after one of the notify calls.
     */
    private MessageAttachmentAdapter mAdapter;
    private LinearLayout mLlContent;
    private TextView mAttachmentInfo;
    private LinearLayout mAttachmentInfoPanel;

    private ReadAttachPreviewPresenter readAttachPreviewPresenter;

    private RecyclerView mAttachmentView;
    /**
     * Holds every row the adapter shows: regular attachments first, then TRS attachments appended
     * by orangeTrsAttachments. An adapter position is therefore an index into this list, and the
     * download code uses that position to find both the row view and the attachment.
     */
    private List<Attachment> mData = new ArrayList<>();
    /**
     * Holds only the regular attachments from the last refreshView, without the TRS entries.
     */
    private List<Attachment> mCommonData = new ArrayList<>();
    /**
     * Queue of TRS images picked for automatic download: not cached, not expired, png/jpeg/jpg,
     * and passing the 1 M size check. checkTrsDownload takes them in order.
     */
    private List<Attachment> mTrsAutoData = new ArrayList<>();
    private HashMap<Integer, Attachment> mTrsMap = new HashMap<>();
    /**
     * Cursor into mTrsAutoData for the sequential TRS download chain. Each finished, failed,
     * cancelled or skipped item adds one. Setting it to mTrsAutoData.size() stops the chain,
     * because the next checkTrsDownload finds nothing left and only refreshes the list.
     */
    private int index = 0;

    private MessageInfo mMessageInfo;
    private Context mContext;
    private LayoutInflater mInflater;

    private ReadThreadActivity readMessageActivity;
    private LinearLayoutManager layoutManager;

    /**
     * Request code passed to ARouter navigation when opening the image preview, so that its result
     * returns to the hosting activity.
     */
    public static final int PREVIEW_CODE = 0x14d;

    /**
     * Unlike the two-argument constructor, this one neither inflates the layout nor calls
     * initView, so the list, the adapter and the child views stay null.
     */
    public MessageAttachmentView(Context context) {
        super(context);
        readMessageActivity = (ReadThreadActivity) context;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        readAttachPreviewPresenter = new ReadAttachPreviewPresenter(((BaseActivity) context).mCompositeSubscription, mContext);
    }

    public MessageAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        readMessageActivity = (ReadThreadActivity) context;
        // The layout must be inflated into this view before initView, because initView looks up
        // its children with findViewById.
        LayoutInflater.from(context).inflate(R.layout.mail_message_attachment, this);
        mInflater = LayoutInflater.from(context);
        readAttachPreviewPresenter = new ReadAttachPreviewPresenter(((BaseActivity) context).mCompositeSubscription, mContext);
        initView();
    }

    private void initView() {
        mLlContent = findViewById(R.id.ll_content);
        mAttachmentInfo = findViewById(R.id.tv_attachment_info);
        mAttachmentInfoPanel = findViewById(R.id.ll_attachment_panel);
        mAttachmentView = findViewById(R.id.attachments);
        // The item click listener is set here, so row taps go to clickCommonItem with the adapter
        // position, which is also an index into mData.
        mAdapter = new MessageAttachmentAdapter(R.layout.mail_item_receive_attachment, mData, getContext());


        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mAttachmentView.setLayoutManager(layoutManager);
        mAttachmentView.setAdapter(mAdapter);
        // Turns off nested scrolling for the RecyclerView, so it takes no part in nested scrolling
        // with its parent.
        mAttachmentView.setNestedScrollingEnabled(false);
        // Draws a 1 dp divider between rows, converted to pixels for the device density.
        SimpleDividerItemDecoration mDividerItemDecoration = new SimpleDividerItemDecoration(getContext(), Color.parseColor("#F6F7F8"), DensityUtil.dip2px(getContext(), 1.0F));
        mAttachmentView.addItemDecoration(mDividerItemDecoration);

        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                clickCommonItem(position);
            }
        });
    }

    /**
     * Decides what a tap does. An expired TRS attachment only shows a toast. A png/jpeg/jpg file
     * either cancels its running download or is opened or downloaded through executeFileExist. Any
     * other type opens the attachment download screen. The extension checks are exact string
     * matches on the value StringUtil.getFormat returns.
     */
    private void clickCommonItem(int position) {
        Attachment attachment = mData.get(position);
        if (attachment.isTrsAttachment && attachment.isExpiry) {
            ((Activity) getContext()).runOnUiThread(() -> ToastManager.getInstance(mContext).showToast("云附件已过期"));
            return;
        }

        String ext = StringUtil.getFormat(attachment.filename);
        boolean isImage = !TextUtils.isEmpty(ext) && (("png".equals(ext) || "jpeg".equals(ext) || "jpg".equals(ext)));
        if (isImage) {
            // A second tap on an image that is still downloading cancels it, so a tap works like a
            // toggle.
            if (attachment.isDownloading) {
                // Cancels the request stored under this attachment by RxApiManager.get().add in
                // downloadFile or downloadTrsFile.
                RxApiManager.get().cancel(attachment);
                attachment.isDownloading = false;
                dealTrsDownloading(attachment);
            } else
                executeFileExist(attachment, position);
        } else {
            // Non-image files are not downloaded here. The download screen receives the account
            // uid, the message id, the attachment and the whole MessageInfo, which both need to be
            // Serializable.
            ARouter.getInstance().build("/mail/attachMentDownloadActivity")
                    .withString("key_uid", readMessageActivity.getCurrentAccount().getUserInfo().uid)
                    .withString("message_id", mMessageInfo.id)
                    .withSerializable("fileBean", attachment)
                    .withSerializable("message_info", mMessageInfo)
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(mContext);
        }
    }

    /**
     * After a tapped TRS image is cancelled, moves the automatic chain on if that image matched
     * the auto-download rules, so the chain goes on with the next queued item instead of stalling.
     * Regular attachments and TRS files that don't match are left as they are.
     */
    private void dealTrsDownloading(Attachment attachment) {
        if (attachment.isTrsAttachment) {
            String ext = StringUtil.getFormat(attachment.filename);
            boolean isAttachmentImg = false;
            boolean isImage = !TextUtils.isEmpty(ext) && (("png".equals(ext) || "jpeg".equals(ext) || "jpg".equals(ext)));
            boolean isDownload = CommonUtils.checkFileSizeIsLimit(attachment.contentLength, 1, "M");
            if (isImage && isDownload && !attachment.isExpiry) {
                isAttachmentImg = true;
            }
            if (isAttachmentImg) {
                index++;
                checkTrsDownload();
            }
        }
    }

    /**
     * A file already in the cache is previewed. A missing TRS file is fetched by a single
     * download, after the server checks its code. A missing regular file is downloaded directly.
     */
    private void executeFileExist(Attachment attachment, int position) {
        boolean hasExist = AttachmentUtils.fileExist(getContext(), attachment);
        if (hasExist) {
            preview(position);
        } else if (attachment.isTrsAttachment) {
            // Moves the cursor to the end, which stops the automatic TRS chain while this manual
            // download runs. The call below passes isMore false, so its own callbacks do not move
            // the chain on.
            index = mTrsAutoData.size();
            checkTrsDownloadCode(attachment, position, false);
        } else {
            downloadFile(position, attachment);
        }
    }

    /**
     * Files whose contentType is empty or has no "image" in it go to an external viewer. Images
     * open the in-app preview, which receives all image attachments and the tapped one's place
     * among them. For TRS files contentType was set to "image" or to the bare extension, so this
     * check matches the extension test made at tap time.
     */
    private void preview(int position) {
        Attachment attachment = mData.get(position);
        if (TextUtils.isEmpty(attachment.contentType) || !attachment.contentType.contains("image")) {
            previewFile(attachment);
        } else {
            // Before the preview opens, stops the TRS chain and cancels image downloads in
            // progress.
            changeTrsState();
            ImageView img = layoutManager.findViewByPosition(position).findViewById(R.id.iv_icon);
            Drawable.ConstantState imgState = img.getDrawable().getCurrent().getConstantState();
            Drawable.ConstantState imgStat1 = getContext().getResources().getDrawable(R.drawable.icon_file_png).getConstantState();
            Drawable.ConstantState imgStat2 = getContext().getResources().getDrawable(R.drawable.icon_file_jpg).getConstantState();
            boolean isTrsImg = false;
            // When the row icon still shows the generic png or jpg file drawable, the row is
            // rebound below so that it can pick up the downloaded image. Drawables are compared by
            // their ConstantState.
            if (imgState != null && (imgState.equals(imgStat1) || imgState.equals(imgStat2))) {
                isTrsImg = true;
            }
            if (isTrsImg) {
                mAdapter.notifyItemChanged(position);
            }
            List<Attachment> att = AttachmentUtils.getAttachmentWithImage(mData);
            int attpos = AttachmentUtils.getImageCountToPos(mData, position);
            ARouter.getInstance().build("/mail/readAttachPreviewActivity")
                    .withSerializable("msg_attach_list", (Serializable) att)
                    .withSerializable("msg_attach_position", attpos)
                    .withSerializable("msg_message_id", mMessageInfo.id)
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation((BaseActivity) getContext(), PREVIEW_CODE);
        }
    }

    /**
     * Moves index to the end of mTrsAutoData (only when it has items), then cancels every TRS
     * download in progress and every image download in progress, clearing their isDownloading
     * flags. Downloads of regular non-image files keep running.
     */
    private void changeTrsState() {
        if (mTrsAutoData.size() > 0) {
            index = mTrsAutoData.size();
        }
        if (mData.size() > 0) {
            for (int i = 0; i < mData.size(); i++) {
                Attachment attachment = mData.get(i);
                if (attachment.isTrsAttachment && attachment.isDownloading) {
                    RxApiManager.get().cancel(attachment);
                    attachment.isDownloading = false;
                } else if (!TextUtils.isEmpty(attachment.contentType) && attachment.contentType.contains("image") && attachment.isDownloading) {
                    RxApiManager.get().cancel(attachment);
                    attachment.isDownloading = false;
                }
            }
        }
    }

    /**
     * Plays the scale animation on the attachment list. Does nothing when the list was never
     * created, as happens with the one-argument constructor.
     */
    public void clickScanAttachment() {
        if (mAttachmentView == null) {
            return;
        }
        ScaleAnimation anim = (ScaleAnimation) AnimationUtils.loadAnimation(getContext(), R.anim.scale);
        mAttachmentView.startAnimation(anim);
    }

    /**
     * Rebinds every row, but only when the stored "k_is_save_all" flag is true. Otherwise the rows
     * stay as they are.
     */
    public void refreshItem() {
        boolean isSaveAll = WMKV.getBoolean("k_is_save_all", false);
        if (mAdapter != null && isSaveAll) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the shown data with the attachments of another message, then starts the automatic
     * downloads. content.attachments must not be null, because it is added to both lists without a
     * check. mMessageInfo is set here, and later downloads and navigation read its id.
     */
    public void refreshView(MessageContent content, MessageInfo messageInfo) {
        mData.clear();
        mCommonData.clear();
        mMessageInfo = messageInfo;
        mData.addAll(content.attachments);
        mCommonData.addAll(content.attachments);
        // Appends the TRS entries to mData after the regular ones, and fills mTrsAutoData for the
        // chain started below.
        orangeTrsAttachments(content.trsAttachments);
        long attachmentSize = AttachmentUtils.getAllAttachmentSize(mData);

        // The summary panel is hidden when the attachments add up to zero bytes, including when
        // there are none.
        mAttachmentInfoPanel.setVisibility(
                attachmentSize > 0 ? VISIBLE : GONE);
        // 附件数目以及大小
        mAttachmentInfo.setText(mData.size() + "个附件 （" + CommonUtil.getFormatSize(attachmentSize) + "）");
        mAdapter.notifyDataSetChanged();

        // Regular image downloads all start at once, while TRS downloads go one after another
        // through checkTrsDownload.
        checkAutoDownload();
        checkTrsDownload();
    }

    /**
     * 依次下载可自动下载的trs图片
     */
    private void checkTrsDownload() {
        // Either starts the check-and-download of the item at index, or skips it by adding one to
        // index and calling itself again. An item is started only if its file is still missing and
        // the other auto-download rules still hold. The chain goes on through the download
        // callbacks, which add one to index and call this method again. When index reaches the
        // end, all rows are rebound. Any exception counts as a skip, so a single bad item does not
        // stop the chain.
        try {
            if (index >= mTrsAutoData.size()) {
                mAdapter.notifyDataSetChanged();
                return;
            }
            final Attachment attachment = mTrsAutoData.get(index);
            File file = AttachmentUtils.makeAttachmentBeanFile(getContext(), attachment);
            String ext = StringUtil.getFormat(attachment.filename);
            boolean isImage = !TextUtils.isEmpty(ext) && (("png".equals(ext) || "jpeg".equals(ext) || "jpg".equals(ext)));
            boolean isDownload = CommonUtils.checkFileSizeIsLimit(attachment.contentLength, 1, "M");
            // The cache is checked again here because the file may have appeared since the queue
            // was built, for example after a tap downloaded it.
            boolean isAttachmentImg = !file.exists() && isImage && isDownload && !attachment.isExpiry;
            if (isAttachmentImg) {
                int position = mData.indexOf(attachment);
                checkTrsDownloadCode(attachment, position, true);
            } else {
                int position = mData.indexOf(attachment);
                mAdapter.notifyItemChanged(position);
                index++;
                checkTrsDownload();
            }
        } catch (Exception e) {
            index++;
            checkTrsDownload();
        }
    }

    /**
     * 将云附件转换为Attachment 添加到统一容器内
     *
     * @param trsData  云附件列表
     */
    private void orangeTrsAttachments(List<Attachment> trsData) {
        // Does nothing for a null or empty list, and then mTrsAutoData keeps its earlier contents.
        // Each TRS entry is changed in place: expiry is marked, contentType is set,
        // isTrsAttachment is set, and name and size are copied into filename and contentLength, so
        // that the shared row and download code can handle it like a regular attachment.
        if (trsData != null && !trsData.isEmpty()) {
            mTrsAutoData.clear();
            for (int i = 0; i < trsData.size(); i++) {
                Attachment attachment = trsData.get(i);
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String current = sDateFormat.format(new Date());
                // The current time is formatted in the same "yyyy-MM-dd HH:mm:ss" pattern and
                // compared with expiryTime. A negative difference marks the attachment as expired.
                int diff = DateTimeUtils.calculateTimeDifferenceBySimpleDateFormat(current, attachment.expiryTime);
                if (diff < 0) {
                    attachment.isExpiry = true;
                } else {
                    attachment.isExpiry = false;
                }
                String ext = StringUtil.getFormat(attachment.name);
                boolean isImage = "png".equals(ext) || "jpeg".equals(ext) || "jpg".equals(ext);
                // contentType 归一化处理，如果后缀名是图片，则都归到image类型，后面显示PreView判断归一化后的图片类型
                if (!TextUtils.isEmpty(ext) && isImage) {
                    attachment.contentType = "image";
                } else {
                    attachment.contentType = ext;
                }
                attachment.isTrsAttachment = true;
                attachment.filename = attachment.name;
                attachment.contentLength = attachment.size;
                // TRS entries go into mData only, not mCommonData, so they follow all regular
                // attachments in the list.
                mData.add(attachment);
                File file = AttachmentUtils.makeAttachmentBeanFile(getContext(), attachment);
                // 文件不存在、未过期，并且是图片、大小限制在1M以内的才需要自动下载
                boolean isDownload = CommonUtils.checkFileSizeIsLimit(attachment.contentLength, 1, "M");
                if (!file.exists() && !TextUtils.isEmpty(ext) && isImage && isDownload && !attachment.isExpiry) {
                    mTrsAutoData.add(attachment);
                }
            }
        }
    }

    /**
     * Looks at every row, but compareAndDownload acts only on regular attachments, so TRS rows are
     * left to checkTrsDownload.
     */
    private void checkAutoDownload() {
        if (mData.isEmpty())
            return;
        for (int i = 0; i < mData.size(); i++)
            compareAndDownload(mData.get(i), i);
    }

    /**
     * Downloads a regular attachment at once if its contentType contains "image", it passes the 1
     * M size check and it is not cached yet. For any other regular attachment the row is rebound
     * 300 ms later. The position is looked up again with indexOf at that time, not taken from pos.
     */
    private void compareAndDownload(Attachment att, int pos) {
        File file = AttachmentUtils.makeAttachmentBeanFile(getContext(), att);
        if (!att.isTrsAttachment) {
            boolean autoDownloadImage = !file.exists()
                    && att.contentType.contains("image")
                    && CommonUtils.checkFileSizeIsLimit(Long.valueOf(att.contentLength),1,"M");
            if (autoDownloadImage) {
                downloadFile(pos, att);
            } else
                mLlContent.postDelayed(() -> {
                    int position = mData.indexOf(att);
                    mAdapter.notifyItemChanged(position);
                }, 300);
        }
    }

    /**
     * Shows the row's progress view if the row is on screen, then asks the server whether the
     * attachment's key and code are valid, sending an empty body. Downloading starts only inside
     * onSuccess. isMore is true only for the automatic chain, and it decides whether a failure
     * moves index on.
     */
    private void checkTrsDownloadCode(Attachment attachment, int position, boolean isMore) {
        View view = layoutManager.findViewByPosition(position);
        if (null != view) {
            ProgressView mProgressView = view.findViewById(R.id.pv_view);
            mProgressView.setRound(10);
            mProgressView.setVisibility(View.VISIBLE);
        }

        HashMap<String, Object> map = new HashMap<>();
        Disposable disposable = ApiClient.INSTANCE.getApiService()
                .checkTrsDownloadCode(attachment.key, attachment.code, RequestBodyUtil.getBody(map))
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new ResultCallback<CheckTrsDownloadCodeResult>() {
                    @Override
                    protected void onSuccess(CheckTrsDownloadCodeResult checkTrsDownloadCodeResult) {
                        // The file is fetched only after the server accepts key and code. A result
                        // that is not ok is handled as a failure.
                        if (checkTrsDownloadCodeResult.isOk())
                            downloadTrsFile(attachment, position, isMore);
                        else
                            onFailure(new CustomException(checkTrsDownloadCodeResult.code, checkTrsDownloadCodeResult.message));
                    }

                    @Override
                    protected void onFailure(CustomException e) {
                        // Runs on the io thread. Clears the flag, deletes any partial file, and
                        // hides the progress on the UI thread.
                        mData.get(position).isDownloading = false;
                        deleteFile(position);
                        ((Activity) getContext()).runOnUiThread(() -> hideDownloadProgressView(position));
                        if (isMore) {
                            index++;
                            ((Activity) getContext()).runOnUiThread(() -> checkTrsDownload());
                        }
                    }
                });

        ((BaseActivity) getContext()).mCompositeSubscription.add(disposable);
    }

    /**
     * Streams a TRS attachment into the external cache under getFileName(). The position and
     * isMore values go through to writeResponseBodyToDisk, so progressListener knows which row to
     * update and whether to move the chain on. The request is also stored in RxApiManager under
     * the attachment, so a tap or a preview can cancel it.
     */
    private void downloadTrsFile(Attachment attachment, int position, boolean isMore) {
        attachment.isDownloading = true;
        File file = cacheFile(attachment.getFileName());
        Disposable disposable =
                ApiClient.INSTANCE.getApiService()
                        .downloadTrsFile(attachment.key, attachment.code)
                        .observeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .subscribeWith(new ResultCallback<ResponseBody>() {

                            @Override
                            protected void onFailure(CustomException e) {
                                Log.w("tag", "====>onFailure");
                                mData.get(position).isDownloading = false;
                                deleteFile(position);
                                ((Activity) getContext())
                                        .runOnUiThread(() -> hideDownloadProgressView(position));
                                RxApiManager.get().cancel(attachment);
                                // Unlike the check failure, this branch adds one to index and
                                // calls checkTrsDownload whatever isMore is. After a manual
                                // download, index is already at the end, so the call only rebinds
                                // the list.
                                index++;
                                ((Activity) getContext()).runOnUiThread(() -> checkTrsDownload());
                            }

                            @Override
                            protected void onSuccess(ResponseBody responseBody) {
                                CommonUtils.writeResponseBodyToDisk(responseBody,
                                        file,
                                        attachment.contentLength,
                                        position,
                                        progressListener,
                                        isMore);
                            }
                        });
        ((BaseActivity) getContext()).mCompositeSubscription.add(disposable);
        RxApiManager.get().add(attachment, disposable);

    }

    /**
     * Downloads a regular attachment by message id and attachment id. It passes isMore false, so
     * its completion never touches the TRS chain. Several of these can run at the same time, one
     * for each qualifying row.
     */
    private void downloadFile(final int mCurrentPosition, final Attachment attachment) {
        attachment.isDownloading = true;
        View view = layoutManager.findViewByPosition(mCurrentPosition);
        if (null != view) {
            ProgressView mProgressView = view.findViewById(R.id.pv_view);
            mProgressView.setRound(10);
            mProgressView.setVisibility(View.VISIBLE);

        }
        File file = cacheFile(attachment.getFileName());
        Disposable disposable =
                ApiClient.INSTANCE.getApiService()
                        .getMessageData(mMessageInfo.id,
                                String.valueOf(attachment.id),
                                "download")
                        .observeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .subscribeWith(new ResultCallback<ResponseBody>() {

                            @Override
                            protected void onFailure(CustomException e) {
                                Log.w("tag", "====>onFailure");
                                mData.get(mCurrentPosition).isDownloading = false;
                                deleteFile(mCurrentPosition);
                                ((Activity) getContext()).runOnUiThread(() -> hideDownloadProgressView(mCurrentPosition));
                                RxApiManager.get().cancel(attachment);
                            }

                            @Override
                            protected void onSuccess(ResponseBody responseBody) {
                                CommonUtils.writeResponseBodyToDisk(responseBody,
                                        file,
                                        attachment.contentLength,
                                        mCurrentPosition,
                                        progressListener,
                                        false);
                            }
                        });
        ((BaseActivity) getContext()).mCompositeSubscription.add(disposable);
        RxApiManager.get().add(attachment, disposable);
    }

    /**
     * Resets and hides the progress view and puts the full size text back in place of the
     * "current/total" text. Does nothing when the row is not laid out on screen.
     */
    private void hideDownloadProgressView(final int position) {
        Attachment attachment = mData.get(position);
        View view = layoutManager.findViewByPosition(position);
        if (null == view)
            return;
        ProgressView mProgressView = view.findViewById(R.id.pv_view);
        mProgressView.setProgress(0);
        mProgressView.setVisibility(View.GONE);

        TextView mAttachSize = view.findViewById(R.id.attachment_size);
        mAttachSize.setText(CommonUtils.getFormatSize(attachment.contentLength));
    }

    /**
     * Deletes the cached file for the attachment at this position, if there is one, so an
     * unfinished download leaves no partial file behind.
     */
    private void deleteFile(final int position) {
        Attachment attachment = mData.get(position);
        File file = cacheFile(attachment.filename);
        if (file.exists())
            file.delete();
    }

    /**
     * new File(name).getName() removes any directory parts, so "a/b/c.png" becomes "c.png" and the
     * file always lands directly in the app's external cache directory.
     */
    private File cacheFile(String name) {
        return new File(getContext().getExternalCacheDir(), new File(name).getName());
    }

    //下载监听器
    private AttachmentProgressListener progressListener = new AttachmentProgressListener() {
        @Override
        public void onProgress(final int position, final long currentBytes, final long totalBytes) {
            // Whole-number percent. For example, 256000 bytes out of 1024000 gives 25600000 /
            // 1024000 = 25.
            final int progress = (int) ((currentBytes * 100) / totalBytes);
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only values strictly between 0 and 100 are drawn. onFinish, onError and
                    // onCancel hide the view at the end.
                    if (progress > 0 && progress < 100) {
                        View view = layoutManager.findViewByPosition(position);
                        if (null == view)
                            return;

                        ProgressView mProgressView = view.findViewById(R.id.pv_view);
                        mProgressView.setRound(10);
                        mProgressView.setVisibility(View.VISIBLE);
                        mProgressView.setProgress(progress);

                        TextView mAttachSize = view.findViewById(R.id.attachment_size);
                        String curBytes = CommonUtils.getFormatSize(currentBytes);
                        String totaBytes = CommonUtils.getFormatSize(totalBytes);
                        mAttachSize.setText(curBytes + "/" + totaBytes);
                    }
                }
            });
        }

        @Override
        public void onFinish(final int position, boolean isMore) {
            // The flag is cleared on the calling thread before the UI update, so a tap that comes
            // in meanwhile no longer counts the row as downloading.
            mData.get(position).isDownloading = false;
            ((Activity) getContext()).runOnUiThread(() -> {
                hideDownloadProgressView(position);
                mAdapter.notifyItemChanged(position);
            });
            // Only chain downloads move on to the next queued TRS image.
            if (isMore) {
                index++;
                checkTrsDownload();
            }
        }

        @Override
        public void onError(final int position,boolean isMore) {
            mData.get(position).isDownloading = false;
            deleteFile(position);
            ((Activity) getContext()).runOnUiThread(() -> hideDownloadProgressView(position));
            if (isMore) {
                index++;
                checkTrsDownload();
            }
        }

        @Override
        public void onCancel(final int position,boolean isMore) {
            mData.get(position).isDownloading = false;
            deleteFile(position);
            ((Activity) getContext()).runOnUiThread(() -> hideDownloadProgressView(position));
            if (isMore) {
                index++;
                checkTrsDownload();
            }
        }
    };

    /**
     * Opens the cached file in another app with a view intent that grants it read and write access
     * to the URI. TRS attachments get their MIME type from the file name, because their
     * contentType was replaced by "image" or the bare extension. Regular attachments use the
     * server's contentType.
     */
    private void previewFile(Attachment attachment) {
        try {
            File mFile = cacheFile(attachment.getFileName());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            String mime;
            if (attachment.isTrsAttachment) {
                mime = MimeUtil.getMIMEType(attachment.filename);
            } else {
                mime = attachment.contentType;
            }

            intent.setDataAndType(FileUtil.getUri(getContext(), intent, mFile), mime);

            getContext().startActivity(intent);

        } catch (Exception e) {
            // Any failure, such as no app able to handle the type, ends here and shows a toast
            // that names the content type.
            String err = getContext().getString(R.string.message_view_no_viewer, attachment.getContentType());
            Toast.makeText(getContext(), err, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }


}
