/*
 * Adapts a list of message attachments into cards, each half the screen width. Image attachments
 * load a thumbnail through Glide, sending the account's cookie, and a tap opens a gallery. Other
 * attachments show the finished state at once if their file already exists in the external cache.
 * Otherwise a DownloadInfo, kept per local path in mDownloadInfos, drives an overlay that moves
 * between download button, progress and finished states. Because row views are recycled, download
 * callbacks first check that the row still shows the same attachment. Binding and opening both
 * build the file path through getAttachmentPath, so they always agree on where an attachment
 * lives.
 */
package com.melletix.k9.ui.messageview;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.example.baselib.util.ScreenUtil;
import com.example.baselib.util.SizeUtil;
import com.melletix.k9.activity.AttachmentGalleryActivity;
import com.melletix.k9.activity.DeviceUtils;
import com.melletix.k9.http.downloader.DownloadService;
import com.melletix.k9.http.downloader.callback.DownloadListener;
import com.melletix.k9.http.downloader.callback.DownloadManager;
import com.melletix.k9.http.downloader.domain.DownloadInfo;
import com.melletix.k9.http.downloader.exception.DownloadException;
import com.melletix.k9.mailstore.AttachmentViewInfo;
import com.melletix.k9.mailstore.LocalMessage;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.utils.FileUtil;
import com.melletix.k9.ui.widget.CircleProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class AttachmentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The caller's list, used by reference. Positions index into it, and getAttachmentPath depends
     * on its order.
     */
    private List<AttachmentViewInfo> mAttachmentList;
    private LayoutInflater mInflater;
    private DownloadManager downloadManager;
    /**
     * Maps a local file path to its download record. Entries are added on the first bind of an
     * attachment that has not been downloaded and are removed only when that download fails.
     */
    private Map<String, DownloadInfo> mDownloadInfos = new HashMap<>();

    private static final int DOWNLOAD_STATUS_NOT_START = 0;
    private static final int DOWNLOAD_STATUS_ONGOING = 1;
    private static final int DOWNLOAD_STATUS_FINISH = 2;


    public AttachmentAdapter(Context context, List<AttachmentViewInfo> attachments) {
        this.mAttachmentList = attachments;
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        downloadManager = DownloadService.getDownloadManager(context.getApplicationContext());
    }

    @Override
    public int getCount() {
        return mAttachmentList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAttachmentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the item id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewTag viewTag;
        if (convertView == null) {
            // Layout sizing runs only when a new view is inflated. Recycled views keep the width
            // they already have.
            final int[] screenSize = ScreenUtil.getScreenSize(mContext);
            convertView = mInflater.inflate(R.layout.message_view_attachment_item, parent, false);
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            // Card width is the screen width minus 35 dp, halved. For example, 1080 px at density
            // 3 gives (1080 - 105) / 2 = 487 px.
            layoutParams.width = (screenSize[0] - SizeUtil.dip2px(mContext, 35)) / 2;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            convertView.setLayoutParams(layoutParams);

            viewTag = new ItemViewTag(
                    (FrameLayout) convertView.findViewById(R.id.fl_framelayout),
                    (ImageView) convertView.findViewById(R.id.attachment_icon),
                    (TextView) convertView.findViewById(R.id.attachment_name),
                    (TextView) convertView.findViewById(R.id.attachment_info),
                    convertView.findViewById(R.id.attachment_preview));
            // Tag the viewTag into the convertView
            convertView.setTag(viewTag);

        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }

        final AttachmentViewInfo attachmentInfo = this.mAttachmentList.get(position);
        // The row is re-pointed at its current attachment on every bind. Download callbacks
        // compare against this value to tell whether the row was recycled for another item.
        viewTag.mAttachment = attachmentInfo;
        /* Set the attachment name */
        viewTag.mName.setText(attachmentInfo.displayName);
        /* Set the attachment final byte size*/
        viewTag.mSize.setText(FileUtil.readableFileSize(attachmentInfo.size));
        if (attachmentInfo.isImageType()) {
            LocalMessage part = (LocalMessage) attachmentInfo.part;
            // The request carries the account's cookie set as a Cookie header, so the attachment
            // URL is fetched with the account's session.
            GlideUrl glideUrl = new GlideUrl(attachmentInfo.getAttachmentURL(), new LazyHeaders.Builder()
                    .addHeader("Cookie", part.getAccount().getCookieSet())
                    .build());

            Glide.with(mContext)
                    .load(glideUrl)
                    .error(R.drawable.file_icon_photo)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewTag.mIcon);
            /* set preview view to gone */
            viewTag.mDownloadPreview.setVisibility(View.GONE);
            // The listener captures the bound position, so the gallery opens with this row's
            // attachment.
            viewTag.mIcon.setOnClickListener(v -> openAttachmentGallery(position));
        } else {
            // A recycled view may still show, or be loading, another attachment's image.
            Glide.clear(viewTag.mIcon);
            bindDownloadInfoForView(viewTag, attachmentInfo);
        }
        return convertView;
    }

    /**
     * Opens the gallery with only the tapped attachment in its list, starting at index 0.
     */
    private void openAttachmentGallery (int position) {
        List<AttachmentViewInfo> infos = new ArrayList<>();
        infos.add(mAttachmentList.get(position));
        AttachmentGalleryActivity.actionOpenGallery(mContext, infos, 0);

    }

    /**
     * Chooses between the finished state, when the file already exists at its cache path, and the
     * download overlay backed by a DownloadInfo.
     */
    private void bindDownloadInfoForView(final ItemViewTag viewTag, final AttachmentViewInfo attachmentInfo) {
        final String path = getAttachmentPath(attachmentInfo);
        if (new File(path).exists()) {
            setDownloadFinishStatus(viewTag, attachmentInfo);
        } else {
            String cookieSet = ((LocalMessage)attachmentInfo.part).getAccount().getCookieSet();
            // One DownloadInfo is kept per path until its download fails, and reused on each bind of
            // an item not yet downloaded. Its callbacks write to the viewTag captured here while it
            // shows this item.
            DownloadInfo cached = mDownloadInfos.get(path);
            if (cached == null) {
                cached = new DownloadInfo.Builder().setUrl(attachmentInfo.getAttachmentURL())
                        .setCookie(cookieSet)
                        .setPath(path)
                        .setSize(attachmentInfo.size).build();
                mDownloadInfos.put(path, cached);
            }
            final DownloadInfo info = cached;
            // Each bind sets a new listener that captures this bind's row view and attachment.
            info.setDownloadListener(new DownloadListener() {

                @Override
                public void onStart() {
                    Timber.d("onStart!");
                }

                @Override
                public void onWaited() {
                    Timber.d("onWaited!");
                }

                @Override
                public void onPaused() {
                    Timber.d("onPaused!");
                    // A recycled row now showing another attachment is left untouched.
                    if (viewTag.mAttachment != attachmentInfo) {
                        return;
                    }
                    setPreviewStaus(viewTag, attachmentInfo, info);
                }

                @Override
                public void onDownloading(long l, long l1) {
                    Timber.d("onDownloading!-----Progress:" + l);
                    if (viewTag.mAttachment != attachmentInfo) {
                        return;
                    }
                    // The value passed to setDownloadingStatus is in bytes; the percentage is
                    // computed there.
                    setDownloadingStatus(viewTag, attachmentInfo, l);
                }

                @Override
                public void onRemoved() {
                    Timber.d("onRemoved!");
                }

                @Override
                public void onDownloadSuccess() {
                    if (viewTag.mAttachment != attachmentInfo) {
                        return;
                    }
                    setDownloadFinishStatus(viewTag, attachmentInfo);
                }

                @Override
                public void onDownloadFailed(DownloadException e) {
                    e.printStackTrace();
                    // A failed download starts over: its partial file and info are dropped, so the
                    // rebound row shows the download button and a tap starts a new download.
                    new File(path).delete();
                    mDownloadInfos.remove(path);
                    // Rebinds every row. The failed row finds no cached record and builds a new
                    // one.
                    notifyDataSetChanged();
                }

            });

            // Starting state: download button shown and progress hidden until the first progress
            // callback. A recycled view's file icon and its tap, which open another attachment,
            // are cleared.
            viewTag.mIcon.setBackgroundResource(0);
            viewTag.mIcon.setOnClickListener(null);
            setPreviewStaus(viewTag, attachmentInfo, info);
        }
    }

    /**
     * Shows the download button and hint and hides the progress ring. It also sets the overlay
     * tap, which acts on the download's status at the moment of the tap.
     */
    private void setPreviewStaus (final ItemViewTag viewTag, final AttachmentViewInfo attachmentInfo, final DownloadInfo info) {
        viewTag.mDownloadPreview.setVisibility(View.VISIBLE);
        viewTag.mDownloadPreview.findViewById(R.id.attachment_download_btn).setVisibility(View.VISIBLE);
        viewTag.mDownloadPreview.findViewById(R.id.attachment_progress).setVisibility(View.GONE);
        ((TextView) viewTag.mDownloadPreview.findViewById(R.id.attachment_download_tips)).setVisibility(View.VISIBLE);
        ((TextView) viewTag.mDownloadPreview.findViewById(R.id.attachment_download_tips)).setText(R.string.attachment_download);

        // Status 0: not started, 2/3: in progress, 4: paused, 5: completed
        viewTag.mDownloadPreview.setOnClickListener((v) -> {
            // A status of 1, or any value not listed, makes the tap do nothing.
            if (info.getStatus() == 0) {
                this.downloadManager.download(info);
            } else if (info.getStatus() == 3 || info.getStatus() == 2) {
                this.downloadManager.pause(info);
            } else if (info.getStatus() == 5) {
                openAttachmentFile(attachmentInfo);
            } else if (info.getStatus() == 4) {
                this.downloadManager.resume(info);
            }
        });
    }

    /**
     * Hides the download button and shows the progress ring and the cancel hint.
     */
    private void setDownloadingStatus (final ItemViewTag viewTag, final AttachmentViewInfo attachmentInfo, long progress) {
        viewTag.mDownloadPreview.setVisibility(View.VISIBLE);

        CircleProgressBar mProgressBar = viewTag.mDownloadPreview.findViewById(R.id.attachment_progress);
        mProgressBar.setVisibility(View.VISIBLE);
        // Percent is computed in long before the int cast, so 512000 of 2048000 bytes gives 25. A
        // size of 0 or less shows 0.
        mProgressBar.setProgress(attachmentInfo.size > 0 ? (int) (progress * 100 / attachmentInfo.size) : 0);
        // Clears any text formatter on the progress bar.
        mProgressBar.setProgressFormatter(null);
        viewTag.mDownloadPreview.findViewById(R.id.attachment_download_btn).setVisibility(View.GONE);

        ((TextView) viewTag.mDownloadPreview.findViewById(R.id.attachment_download_tips)).setVisibility(View.VISIBLE);
        ((TextView) viewTag.mDownloadPreview.findViewById(R.id.attachment_download_tips)).setText(R.string.attachment_cancel_download);
    }

    /**
     * Draws a file-type icon chosen from the display name and MIME type, hides the download
     * overlay and makes the icon open the file.
     */
    private void setDownloadFinishStatus(final ItemViewTag viewTag, final AttachmentViewInfo attachmentInfo) {

        viewTag.mIcon.setVisibility(View.VISIBLE);
        viewTag.mIcon.setBackgroundResource(FileUtil.getFileIconResID(attachmentInfo.displayName, attachmentInfo.mimeType));
        viewTag.mDownloadPreview.setVisibility(View.GONE);
        viewTag.mIcon.setOnClickListener(view1 -> openAttachmentFile(attachmentInfo));

    }

    /**
     * Any exception here, including when no installed app can view the MIME type, shows a toast
     * that names the type instead of crashing.
     */
    private void openAttachmentFile(final AttachmentViewInfo attachmentInfo) {
        try {
            File file = new File(getAttachmentPath(attachmentInfo));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(FileUtil.getUri(mContext, intent, file), attachmentInfo.mimeType);
            mContext.startActivity(intent);
        } catch (Exception e) {
            String message = mContext.getString(R.string.message_view_no_viewer, attachmentInfo.mimeType);
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private String getAttachmentPath(AttachmentViewInfo attachmentInfo) {
        // getName drops directory parts, so "a/b.pdf" becomes "b.pdf". A null display name becomes
        // "null".
        String name = new File(String.valueOf(attachmentInfo.displayName)).getName();
        int earlier = 0;
        // Counts earlier list entries with the same base name, stopping at this attachment by
        // identity. For three attachments named "doc.pdf", the files are doc.pdf, 1_doc.pdf and
        // 2_doc.pdf.
        for (AttachmentViewInfo other : mAttachmentList) {
            if (other == attachmentInfo) {
                break;
            }
            if (new File(String.valueOf(other.displayName)).getName().equals(name)) {
                earlier++;
            }
        }
        if (name.equals(".") || name.equals("..")) {
            // A name of "." or ".." would point at a directory, so it becomes "_" or "__".
            name = name.replace('.', '_');
        }
        // Equal names get a count prefix by list order, so each attachment has its own file.
        if (earlier > 0) {
            name = earlier + "_" + name;
        }
        // getExternalCacheDir returns null when shared storage is unavailable, and this line then
        // throws.
        return mContext.getExternalCacheDir().toString() + File.separator + name;
    }

    // Sizes the image view to a square of half the display width.
    private void resetImageLayout(ImageView mIcon) {
        // For a display 1080 px wide, the width is 1080 / 2 - 5 = 535 px.
        int width = DeviceUtils.getDisplayWidth(mContext) / 2 - 5;
        ViewGroup.LayoutParams layoutParams = mIcon.getLayoutParams();

        layoutParams.width = width;
        layoutParams.height = width;
        mIcon.setLayoutParams(layoutParams);

        // Reset MaxWidth and MaxHeight to support resizing to smaller size again
        mIcon.setMaxWidth(width);
        mIcon.setMaxHeight(width);

    }

    /**
     * Caches one row's child views for reuse, along with the attachment the row currently shows.
     */
    class ItemViewTag {
        protected ImageView mIcon;
        protected TextView mName;
        protected TextView mSize;
        protected View mDownloadPreview;
        protected int mStatus = DOWNLOAD_STATUS_NOT_START;
        protected AttachmentViewInfo mAttachment;
        protected FrameLayout frameLayout;

        public ItemViewTag(FrameLayout frameLayout, ImageView icon, TextView name, TextView size, View downloadPreview) {
            this.frameLayout = frameLayout;
            int[] screenSize = ScreenUtil.getScreenSize(this.frameLayout.getContext());

            ViewGroup.LayoutParams layoutParams = this.frameLayout.getLayoutParams();
            layoutParams.width = (screenSize[0] - SizeUtil.dip2px(this.frameLayout.getContext(), 35)) / 2;
            // The preview frame's height is its width divided by 1.5 and truncated, so 487 px wide
            // gives 324 px high.
            layoutParams.height = (int) (layoutParams.width / 1.5);
            this.frameLayout.setLayoutParams(layoutParams);

            this.mName = name;
            this.mIcon = icon;
            this.mSize = size;
            this.mDownloadPreview = downloadPreview;
        }
    }

}
