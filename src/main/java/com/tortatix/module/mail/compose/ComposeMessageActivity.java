/*
 * Runs the mail compose screen, from recipients, subject and rich-text body through attachments,
 * scheduling and encryption to sending or saving a draft. initView wires the views and helpers and
 * then fills the form from intent extras, shared files or a stored pending message. It also starts
 * a 500 ms timer that keeps saving the form through ComposeHelper under pendingId. Sending follows
 * a fixed path: network check, checkDataInvalid, attachment upload in AttachmentHelper, then
 * ComposeHelper.prepareToSendMail. Leaving goes through prepareToFinish, where
 * changesMadeSinceLastSave and isPending decide between saving a draft and discarding. The sender
 * keys in WMKV written here are read back when a default subject is built.
 */
package com.tortatix.module.mail.compose;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.KeyConstant;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.dialog.CustomBottomSheetDialog;
import com.tortatix.lib.base.dialog.CustomSimpleDialog;
import com.tortatix.lib.base.dialog.SenderSelectDialog;
import com.tortatix.lib.base.dialog.SeparateBottomSheetDialog;
import com.tortatix.lib.base.dialog.ToastManager;
import com.tortatix.lib.base.enums.EnFolderType;
import com.tortatix.lib.base.event.FloatWindowEvent;
import com.tortatix.lib.base.event.PerformChangeEvent;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.common.MailAddress;
import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.model.filecenter.AttachmentBean;
import com.tortatix.lib.base.model.mail.DialogBean;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.mail.MessagePendingBean;
import com.tortatix.lib.base.model.mail.SenderSelectDialogBean;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.permission.PermissionReason;
import com.tortatix.lib.base.permission.RequestMyMultiplePermissions;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.AddressUtils;
import com.tortatix.lib.base.util.DeviceUtil;
import com.tortatix.lib.base.util.FileUtil;
import com.tortatix.lib.base.util.LogUtil;
import com.tortatix.lib.base.util.MailUtil;
import com.tortatix.lib.base.util.NetworkUtil;
import com.tortatix.lib.base.util.PermissionUtil;
import com.tortatix.lib.base.util.SoundPoolHelper;
import com.tortatix.lib.base.util.WindowUtils;
import com.tortatix.lib.base.util.datetimeutils.DateTimeUnits;
import com.tortatix.lib.base.util.datetimeutils.DateTimeUtils;
import com.tortatix.lib.base.util.netstate.NetWorkMonitor;
import com.tortatix.lib.base.util.netstate.NetWorkMonitorManager;
import com.tortatix.lib.base.util.netstate.NetWorkState;
import com.tortatix.lib.base.widget.SelectMailView;
import com.tortatix.lib.base.widget.consecutivescroller.ConsecutiveScrollerLayout;
import com.tortatix.lib.base.widget.mail.SelectMailPanel;
import com.tortatix.lib.base.widget.pickerview.builder.TimePickerBuilder;
import com.tortatix.lib.base.widget.pickerview.view.TimePickerView;
import com.tortatix.lib.base.widget.richeditor.FloatToolBarUtil;
import com.tortatix.lib.base.widget.richeditor.RichEditor;
import com.tortatix.lib.localstore.MessageFailStore;
import com.tortatix.module.mail.R;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ComposeMessageActivity extends BaseActivity {

    /**
     * Action keys for the exit bottom sheets; the click listeners switch on these strings.
     */
    private final static String ITEM_ACTION_DISCARD_DRAFT = "discard_draft";
    private final static String ITEM_ACTION_SAVE_DRAFT = "save_draft";
    /**
     * Request code for the contact chooser opened from toolbar item 4; its contact_list result is
     * inserted into the body as well as the To field.
     */
    private final static int REQUEST_CODE_INSERT_CONTACT = 700;
    /**
     * Request code for the encryption password screen; its result sets or clears isEncrypt,
     * encryptPassword and isSavePassword.
     */
    private final static int REQUEST_CODE_SET_ENCRYPT = 600;

    public RecyclerView attachmentsView;
    public ComposeMessagePresenter composePresenter;
    public AttachmentHelper attachmentHelper;
    public TextView sendMailButton;
    public TextView mTitleView;
    public TextView mAttachmentInfo;
    public LinearLayout mAttachmentPanel;
    public MessageInfo refMessageInfo;
    /**
     * Sender choices supplied by ComposePresenter.onSetData; the sender dialog opens from the
     * panel only when this holds more than one entry.
     */
    List<SenderSelectDialogBean> data = new ArrayList<>();
    /**
     * Raw HTML passed in under msg_html_string; it is only stored here.
     */
    public String noteHtml;
    /**
     * Compose mode from the msg_action extra, such as msg_reply, msg_forward, msg_draft or
     * msg_pending. refreshReceiveEmail overwrites it straight from the intent, so it can become
     * null when the extra is absent.
     */
    public String action = "";
    public RichEditor mContentView;
    public SelectMailPanel selectMailPanel;
    public MessageContent refMessageContent;
    /**
     * Scheduled send time, set together with isSendOnTime in onSendMailTimeSelected; both are
     * cleared when null is passed there.
     */
    public Date mailSendTime;
    /**
     * Password set through the encryption screen; it is handed back to that screen so the user can
     * edit it, and it is reset to empty when encryption is turned off.
     */
    public String encryptPassword;
    /**
     * Autosave timer started in resumeFromPending; removePending and onDestroy dispose it.
     */
    public Disposable pendingTask;
    /**
     * Key under which the form is autosaved and later deleted from MessageFailStore; it is taken
     * from the intent when resuming, else from the current time in milliseconds.
     */
    public String pendingId;

    /**
     * Lets the scroll container hide the keyboard on the first drag only; the touch handler clears
     * it after hiding once.
     */
    public boolean isFirstTouch = true;
    public boolean requestReadReceipt = false;
    public boolean isSendOnTime = false;
    public boolean isEncrypt = false;
    public boolean isSavePassword = true;
    /**
     * Dirty flag set by performMailChanged and cleared by performChange, resetMailContentStatus
     * and onDiscard; prepareToFinish reads it to decide whether a draft must be saved.
     */
    private boolean changesMadeSinceLastSave = false;
    /**
     * Empty means there is no draft; prepareToFinish then discards instead of going back normally.
     */
    public String draftId = "";
    private ViewStub mContainer;
    private SenderSelectDialog senderDialog;
    private ConsecutiveScrollerLayout mScrollContainer;
    private Account account;
    private ComposeHelper composeHelper;
    private SoundPoolHelper soundPoolHelper;
    private TimePickerView timePicker;
    private FloatToolBarUtil bottomToolBar;
    /**
     * True when the screen was opened from a stored pending message, which makes prepareToFinish
     * go through draft saving even with no edits.
     */
    private boolean isPending;
    public String composeId;
    /**
     * Permission request for taking a photo; once every requested permission is granted it starts
     * the camera with request code 200, which onActivityResult handles.
     */
    final ActivityResultLauncher<ArrayList<PermissionReason>> takePhotoPermissionsLauncher =
            registerForActivityResult(new RequestMyMultiplePermissions(), (map) -> {
                if (PermissionUtil.isAllGranted(map)) {
                    // The millisecond timestamp gives each capture its own file name in the
                    // external cache directory.
                    File cameraFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpeg");

                    if (cameraFile.exists()) {
                        cameraFile.delete();
                    }
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera app gets a FileProvider content URI, not a file path, so it can
                    // write into the app's cache file.
                    Uri uri = FileProvider.getUriForFile(this, "com.tortatix.mail.fileprovider", cameraFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    // The file is handed to AttachmentHelper first, so getCameraFileAttachments
                    // can find the photo when the result comes back.
                    attachmentHelper.setCameraFile(cameraFile);
                    startActivityForResult(intent, 200);
                }
            });
    /**
     * Name passed under msg_resume_name, used as the subject for the msg_resume_list and
     * msg_resume_preview actions.
     */
    String resumeName = "";

    @Override
    protected int getLayoutId() {
        return R.layout.mail_message_compose;
    }

    @Override
    protected void initWindowFeature() {
        this.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The keyboard stays up and the window resizes, so the editor and bottom toolbar move
        // above it instead of being covered.
        this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status bar colours are reapplied each time the screen returns to the foreground, so a
        // skin change made elsewhere takes effect.
        ChangeSkinManager.getInstance().setStatusColors(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        // The account must be chosen before AttachmentHelper is built below, because it receives
        // the account field directly.
        initAccountInfo();
        mContainer = findViewById(R.id.message_compose_content);
        // The stub is inflated before the lookups below so the views in its layout can be found.
        mContainer.inflate();
        selectMailPanel = findViewById(R.id.selectMailPanel);

        mScrollContainer = findViewById(R.id.scrollContainer);

        sendMailButton = findViewById(R.id.actionbar_second_button);
        // Send stays disabled until performMailChanged sees a recipient.
        sendMailButton.setEnabled(false);

        mTitleView = findViewById(R.id.actionbar_title);
        mContentView = findViewById(R.id.message_content);
        // Each body edit marks the mail as changed and re-evaluates whether Send can be enabled.
        mContentView.setOnTextChangeListener(text -> performMailChanged());
        mContentView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Loading progress in the web-based editor can change its height, so the
                // consecutive scroller is told to re-measure.
                mScrollContainer.checkLayoutChange();
            }
        });
        mContentView.setOnTouchListener((v, event) -> {

            // Tapping the body collapses the recipient panel; returning false lets the editor
            // still handle the touch itself.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                selectMailPanel.collapsMailPanel();
                selectMailPanel.collapsMailPanel();
            }
            return false;
        });
        selectMailPanel.mSubjectView.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        selectMailPanel.mSubjectView.setNextFocusForwardId(R.id.message_content);
        selectMailPanel.mSubjectView.setNextFocusDownId(R.id.message_content);
        selectMailPanel.setOnSubjectTextWatcher(s -> performMailChanged());
        selectMailPanel.setOnFocusChangeListener((v, hasFocus) -> {
            // The bottom formatting toolbar is switched against focus: gaining focus in the panel
            // turns it off, losing focus turns it back on.
            bottomToolBar.initToolBarStatus(!hasFocus);
        });
        selectMailPanel.setOnSubjectFocusChangeListener((v, hasFocus) -> {
            bottomToolBar.initToolBarStatus(!hasFocus);
        });
        // The keyboard's Next action on the subject moves focus into the rich editor, which
        // setNextFocus ids alone cannot reach.
        selectMailPanel.mSubjectView.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                mContentView.focusEditor();
                return true;
            } else {
                return false;
            }
        });

        selectMailPanel.setOnShowDialogListener(() -> {
            // With zero or one sender there is nothing to choose, so the dialog is not shown.
            if ((null != data) && (data.size() > 1)) {
                showSenderSelectDialog();
            }
        });

        selectMailPanel.setOnToViewFocusChangeListener((v, hasFocus) -> {
            bottomToolBar.initToolBarStatus(!hasFocus);
            performMailChanged();
            // Focusing the To field also opens the keyboard for its inner edit text.
            if (hasFocus) {//EditTest进入编辑状态打开输入法
                showKeyBoard(ComposeMessageActivity.this, selectMailPanel.svToView.getEditText());
            }
        });

        selectMailPanel.setOnCcViewFocusChangeListener((v, hasFocus) -> bottomToolBar.initToolBarStatus(!hasFocus));
        selectMailPanel.setOnBccViewFocusChangeListener((v, hasFocus) -> bottomToolBar.initToolBarStatus(!hasFocus));
        attachmentsView = findViewById(R.id.attachments);
        mAttachmentPanel = findViewById(R.id.ll_attachment_panel);
        mAttachmentInfo = findViewById(R.id.tv_attachment_info);
        composeHelper = new ComposeHelper(this);
        attachmentHelper = new AttachmentHelper(this, account);

        // The presenter shares the activity's subscription container, so its requests follow the
        // activity's subscription lifecycle.
        composePresenter = new ComposeMessagePresenter(mCompositeSubscription);
        composePresenter.setOnSetDataListener(new ComposeMessagePresenter.OnSetDataListener() {
            @Override
            public void onSetData(List<SenderSelectDialogBean> data) {
                ComposeMessageActivity.this.data = data;
                selectMailPanel.setSenderData(ComposeMessageActivity.this.data);
            }

            @Override
            public void onSetSenderHint(SenderSelectDialogBean bean) {
                // The chosen sender is stored in WMKV, where checkDataInvalid reads it back to
                // build a default subject.
                WMKV.setString("key_sender_name", bean.username);
                WMKV.setString("key_sender_mail", bean.mail);
                selectMailPanel.setSenderMail(bean.mail);
                selectMailPanel.setMailHint(bean.mail);
                // With no Cc addresses yet, the Cc input line is hidden to keep the panel compact.
                if (selectMailPanel.svCcView.getMailAddressList().isEmpty()) {
                    selectMailPanel.svCcView.getEditText().setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.actionbar_home_button).setOnClickListener(v -> prepareToFinish());
        // Without a network the send is stopped with a toast before any validation or upload.
        findViewById(R.id.actionbar_second_button).setOnClickListener(v -> {
            if (!NetworkUtil.isNetworkConnected(mContext)) {
                showToast("网络未连接");
                return;
            }
            checkDataInvalid();
        });
        selectMailPanel.ibAddAttachButton.setOnClickListener(v -> attachmentHelper.showAttachDialog());
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // A drag on the scroll area hides the keyboard once; returning false keeps scrolling
        // working. Nothing happens when no view has focus or the focused view has no window token.
        findViewById(R.id.scrollContainer).setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE && getCurrentFocus() != null) {
                if (getCurrentFocus().getWindowToken() != null) {
                    if (isFirstTouch) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        isFirstTouch = false;
                    }
                }
            }
            return false;
        });
        // The toolbar must exist before refreshComposeId, because restoring a scheduled time calls
        // onSendMailTimeSelected, which updates bottomToolBar.
        initRichTextToolbar();

        // Order matters: the title and subject are set before refreshReceiveEmail picks which
        // field gets focus from the subject text, and resumeFromPending runs last so its stored
        // values override the earlier ones.
        refreshComposeId();
        getAccontSettings();
        refreshReceiveEmail();
        addAttachmentsFromFileCenter();
        addAttachmentsFromRead();
        addAttachmentsFromIntent();
        resumeFromPending();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Receives network state callbacks while the screen is started; onDestroy unregisters.
        NetWorkMonitorManager.getInstance().register(this);
    }

    /**
     * Sets the title, subject and reference message from intent extras, then lets ComposeHelper
     * derive the compose id from account, action and reference.
     */
    private void refreshComposeId() {
        // The stored attachment JSON is cleared so nothing from an earlier compose session carries
        // over.
        WMKV.setString("kv_attachment_json", "");
        if (this.getIntent().hasExtra("msg_action")) {
            this.action = this.getIntent().getStringExtra("msg_action");
        }

        if (this.getIntent().hasExtra("msg_resume_name")) {
            this.resumeName = this.getIntent().getStringExtra("msg_resume_name");
        }

        // An explicit msg_title wins; otherwise the action decides, e.g. msg_forward gives the
        // forward title, and any unlisted action gives the plain compose title.
        String titleText = this.getIntent().getStringExtra("msg_title");
        if (!TextUtils.isEmpty(titleText)) {
            mTitleView.setText(titleText);
        } else {
            if (action.equals("msg_reply") || action.equals("msg_replay_all")) {
                mTitleView.setText("回复邮件");
            } else if (action.equals("msg_forward")) {
                mTitleView.setText("转发邮件");
            } else {
                mTitleView.setText("写邮件");
            }
        }

        String subjectText = this.getIntent().getStringExtra("msg_html_subject");
        // This subject is overwritten below by the reference message's subject, or by the feedback
        // or resume subject when no reference exists.
        selectMailPanel.mSubjectView.setText(subjectText);

        noteHtml = this.getIntent().getStringExtra("msg_html_string");

        // Reference message for reply, forward, draft or edit; the subject rules below depend on
        // whether it is present.
        this.refMessageInfo = (MessageInfo) this.getIntent().getSerializableExtra("msg_info");
        if (null != refMessageInfo) {
            selectMailPanel.mSubjectView.setText(refMessageInfo.subject);

            // A scheduled message reopens in schedule-edit mode with its delivery time and no
            // toast. If that time is already past, onSendMailTimeSelected shows the time error and
            // leaves scheduling off.
            if (refMessageInfo.isScheduleDelivery()) {
                mTitleView.setText("编辑定时发送");
                onSendMailTimeSelected(refMessageInfo.getDeliveryTime(), false);
            }
        } else {
            // Feedback mail subjects get a prefix derived from the account email's domain,
            // followed by the feedback subject string.
            if (action.equals("msg_feedback")) {
                String prefix = MailUtil.getCurrentEmailDomainPrefix(getCurrentAccount().getUserInfo().getEmail());
                selectMailPanel.mSubjectView.setText(prefix + this.getResources().getString(R.string.feedback_mail_subject));
            } else if (action.equals("msg_resume_list") || action.equals("msg_resume_preview")) {
                selectMailPanel.mSubjectView.setText(resumeName);
            }
        }

        // The compose id is refreshed last, once action and refMessageInfo are final.
        composeHelper.refreshComposeId(account, action, refMessageInfo);
    }

    /**
     * Adds files passed from the file centre under msg_forward_filecenter and marks the mail
     * changed.
     */
    private void addAttachmentsFromFileCenter() {
        if (this.getIntent().hasExtra("msg_forward_filecenter")) {
            List fileCenterFiles = (List) this.getIntent().getSerializableExtra("msg_forward_filecenter");
            attachmentHelper.addAttachment(fileCenterFiles);
            performMailChanged();
        }
    }

    /**
     * Adds attachments carried over from the read screen under msg_forward_attachment, e.g. when
     * forwarding, and marks the mail changed.
     */
    private void addAttachmentsFromRead() {
        if (this.getIntent().hasExtra("msg_forward_attachment")) {
            List<AttachmentBean> atts = (List<AttachmentBean>) this.getIntent().getSerializableExtra("msg_forward_attachment");
            attachmentHelper.addAttachment(atts);
            performMailChanged();
        }
    }

    /**
     * An account counts as usable only while it reports itself online.
     */
    private boolean isUserAccountValid() {
        return getCurrentAccount().isOnline();
    }

    /**
     * Handles files shared in through ACTION_SEND or ACTION_SEND_MULTIPLE. An offline account is
     * sent to login and the screen closes before any file is read.
     */
    private void addAttachmentsFromIntent() {
        if (!isUserAccountValid()) {
            ARouter.getInstance().build("/user/loginActivity").navigation(mContext);
            finish();
            return;
        }

        Intent intent = this.getIntent();
        String action = intent.getAction();

        // 分享单个文件
        if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            if (Intent.ACTION_SEND.equals(action)) {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                // File URIs pointing inside this app's own data directory are skipped;
                // getLocalFileAttachments may return null, and then nothing is added.
                if (uri != null && !isPrivateFileUri(uri)) {
                    File file = FileUtil.getFileFromUri(getApplicationContext(), uri);
                    List<AttachmentBean> atts = attachmentHelper.getLocalFileAttachments(file);
                    if (null != atts) {
                        attachmentHelper.addAttachment(atts);
                    }
                }
            } else {// 分享多个文件
                // Multiple shares arrive as a list of stream URIs; null entries and private file
                // URIs are skipped one by one.
                List<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (null != list) {
                    for (Uri uri : list) {
                        if (uri != null && !isPrivateFileUri(uri)) {
                            File file = FileUtil.getFileFromUri(getApplicationContext(), uri);
                            List<AttachmentBean> atts = attachmentHelper.getLocalFileAttachments(file);
                            if (null != atts) {
                                attachmentHelper.addAttachment(atts);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true for a file URI that resolves to this app's data directory or to anything under
     * it. Other schemes, such as content, and URIs without a path return false.
     */
    private boolean isPrivateFileUri(Uri uri) {
        if (!"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        try {
            // Canonical paths resolve .. segments and symbolic links before comparing, so a path
            // that only looks outside the data directory is judged by its real location.
            String path = new File(uri.getPath()).getCanonicalPath();
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            // The separator stops sibling names from matching: with data dir /data/user/0/pkg,
            // /data/user/0/pkg/files/a.txt gives true but /data/user/0/pkg2/a.txt gives false.
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            // When the path cannot be resolved, the URI is treated as private and the file is not
            // attached.
            return true;
        }
    }

    /**
     * Restores a stored pending message when the action is msg_pending, then starts the autosave
     * timer in every case.
     */
    private void resumeFromPending() {
        // The action is read again from the intent because the action field may have been
        // overwritten earlier in initView.
        String action = this.getIntent().getStringExtra("msg_action");
        if ("msg_pending".equals(action)) {
            isPending = true;
            String content = this.getIntent().getStringExtra("msg_pending_content");
            pendingId = this.getIntent().getStringExtra("msg_pending_id");
            if (!TextUtils.isEmpty(content)) {
                // The pending content is JSON; each of its to, cc and bcc lists is expected to be
                // non-null here, since isEmpty is called on them.
                MessagePendingBean pendingBean = new Gson().fromJson(content, MessagePendingBean.class);
                if (!pendingBean.to.isEmpty()) {
                    for (String address : pendingBean.to) {
                        // Stored addresses carry no display name, so each becomes an address with
                        // an empty name; the address views keep their input line visible.
                        MailAddress to = new MailAddress("", address);
                        prepareMailAddressView(selectMailPanel.svToView, to, true);
                    }
                }
                if (!pendingBean.cc.isEmpty()) {
                    for (String address : pendingBean.cc) {
                        MailAddress cc = new MailAddress("", address);
                        prepareMailAddressView(selectMailPanel.svCcView, cc, true);
                    }
                }
                if (!pendingBean.bcc.isEmpty()) {
                    for (String address : pendingBean.bcc) {
                        MailAddress bcc = new MailAddress("", address);
                        prepareMailAddressView(selectMailPanel.svBccView, bcc, true);
                    }
                }
                selectMailPanel.mSubjectView.setText(pendingBean.subject);
                // The body is restored as HTML in the context of the current account.
                mContentView.setHtml(account, pendingBean.content);
                if (!TextUtils.isEmpty(pendingBean.attachmentJson)) {
                    // Attachments are stored as a JSON array and added back without re-uploading
                    // here.
                    AttachmentBean[] atts = new Gson().fromJson(pendingBean.attachmentJson, AttachmentBean[].class);
                    List<AttachmentBean> attachmentList = Arrays.asList(atts);
                    attachmentHelper.addAttachment(attachmentList);
                }
            }
        }

        // A fresh screen gets a time-based key, so its autosaves do not overwrite another pending
        // message.
        if (TextUtils.isEmpty(pendingId)) {
            pendingId = String.valueOf(System.currentTimeMillis());
        }
        // Saves the form every 500 ms on the main thread under pendingId. The error handler is
        // empty, so an error ends the timer without a message.
        pendingTask = Observable
                .interval(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> composeHelper.savePending(pendingId, KeyConstant.SendMessage.PENDING_FROM_NORMAL),
                        throwable -> { });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer must stop with the screen, or it would keep saving after the views are gone.
        if (pendingTask != null && !pendingTask.isDisposed()) {
            pendingTask.dispose();
        }
        NetWorkMonitorManager.getInstance().unregister(this);
        if (soundPoolHelper != null) {
            soundPoolHelper.release();
        }
    }

    /**
     * Called by NetWorkMonitorManager for states matching the NONE filter; it hides any loading
     * state and offers to keep editing or discard.
     */
    @NetWorkMonitor(monitorFilter = NetWorkState.NONE)
    public void onNetWorkStateChange(NetWorkState netWorkState) {
        LogUtil.i("TAG", "onNetWorkStateChange >>> :" + netWorkState.name());
        hideLoading();
        showSaveDraftErrorMessage("当前网络状况不佳");
    }

    /**
     * Asks the user to open the system overlay-permission settings for this package; cancelling
     * only closes the dialog.
     */
    private void showOverlayPermissionDialog() {
        CustomSimpleDialog dialog = new CustomSimpleDialog(this);
        dialog.setTitle("提示").setMessage("开启悬浮窗权限用于查看发信进度")
                .setNegtive(getString(R.string.cancel_action))
                .setPositive(getString(R.string.action_open_setting))
                .setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        startActivityForResult(
                                new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())),
                                0);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Adds a list of addresses to one recipient view and makes it visible. Manual mode is off
     * during the add and on afterwards, whatever it was before.
     */
    private void prepareMailAddressView(SelectMailView mailView, List<MailAddress> list, boolean showAddressEdit) {
        selectMailPanel.setMenualMode(false);
        int triggerOnEdit = showAddressEdit ? View.VISIBLE : View.GONE;
        mailView.getEditText().setVisibility(triggerOnEdit);
        mailView.addMailAddressList(list);
        mailView.setVisibility(View.VISIBLE);
        selectMailPanel.setMenualMode(true);
    }

    /**
     * Single-address form of the method above, with the same manual-mode handling and edit-line
     * visibility.
     */
    private void prepareMailAddressView(SelectMailView mailView, MailAddress address, boolean showAddressEdit) {
        selectMailPanel.setMenualMode(false);
        int triggerOnEdit = showAddressEdit ? View.VISIBLE : View.GONE;
        mailView.getEditText().setVisibility(triggerOnEdit);
        mailView.addMailAddress(address);
        mailView.setVisibility(View.VISIBLE);
        selectMailPanel.setMenualMode(true);
    }

    /**
     * Uses the account for the k_uid extra when it resolves, else the default account.
     */
    private void initAccountInfo() {
        Account account = null;
        if (getIntent().hasExtra("k_uid")) {
            String uid = getIntent().getStringExtra("k_uid");
            account = AccountStore.getAccountByUid(uid);
        }
        if (account == null) {
            this.account = AccountStore.getDefaultAccount();
        } else {
            this.account = account;
        }
    }

    /**
     * 获取地址(所有的)
     */
    public void refreshReceiveEmail() {
        // The panel gets the account and raw k_uid before addresses are filled in by action.
        selectMailPanel.setCurrentAccount(getCurrentAccount(), getIntent().getStringExtra("k_uid"));
        // Read straight from the intent; the literal-first equals calls below keep a null action
        // from throwing.
        action = getIntent().getStringExtra("msg_action");
        if ("msg_reply".equals(this.action)) {
            if (refMessageContent != null) {
                String email = WMKV.getString("kv_user_email");
                // Reply addresses come from ReplyToHelper using the user's email from WMKV.
                // Nothing is filled in when refMessageContent is null.
                ReplyToHelper.ReplyToAddresses replyToAddresses = ReplyToHelper.getRecipientsToReplyTo(refMessageContent, email);
                prepareMailAddressView(selectMailPanel.svToView, MailAddress.parseAddressList(replyToAddresses.to, getCurrentAccount()), false);
            }

        } else if ("msg_replay_all".equals(action)) {
            if (refMessageContent != null) {
                String email = WMKV.getString("kv_user_email");
                // Reply-all fills both To and Cc, computed against the user's own email.
                ReplyToHelper.ReplyToAddresses replyToAddresses = ReplyToHelper.getRecipientsToReplyAllTo(refMessageContent, email);
                prepareMailAddressView(selectMailPanel.svToView, MailAddress.parseAddressList(replyToAddresses.to, getCurrentAccount()), false);
                prepareMailAddressView(selectMailPanel.svCcView, MailAddress.parseAddressList(replyToAddresses.cc, getCurrentAccount()), false);

                // If the original message had no To addresses, the collapsed To row is hidden and
                // the full To view with its input line is shown, so the user can type one.
                if (MailAddress.parseAddressList(refMessageContent.getToAddress(), getCurrentAccount()).isEmpty()) {
                    selectMailPanel.toShrinkViewLayout.setVisibility(View.GONE);
                    selectMailPanel.svToView.setVisibility(View.VISIBLE);
                    selectMailPanel.svToView.setEditTextVisibility(View.VISIBLE);
                }
            }

        } else if ("msg_draft".equals(action) || "msg_edit".equals(action)) {
            // Drafts and edits restore their To and Cc as they were; the Cc input line and the
            // collapsed Cc row are hidden.
            if (refMessageContent != null) {
                prepareMailAddressView(selectMailPanel.svToView, MailAddress.parseAddressList(refMessageContent.getToAddress(), getCurrentAccount()), false);
                prepareMailAddressView(selectMailPanel.svCcView, MailAddress.parseAddressList(refMessageContent.getCcAddress(), getCurrentAccount()), false);

                selectMailPanel.svToView.setVisibility(View.VISIBLE);
                selectMailPanel.svCcView.getEditText().setVisibility(View.GONE);
                selectMailPanel.ccShrinkViewLayout.setVisibility(View.GONE);

                if (MailAddress.parseAddressList(refMessageContent.getToAddress(), getCurrentAccount()).isEmpty()) {
                    selectMailPanel.toShrinkViewLayout.setVisibility(View.GONE);
                    selectMailPanel.svToView.setVisibility(View.VISIBLE);
                    selectMailPanel.svToView.setEditTextVisibility(View.VISIBLE);
                }
            }

        } else if ("msg_feedback".equals(action)) {
            // Feedback is addressed to the customer service email for the account's domain, using
            // the contact's name when the address is in the contacts.
            String customerServiceEmail = MailUtil.getCustomerServiceEmailByEmail(getCurrentAccount().getUserInfo().getEmail());
            ContactBean contact = getCurrentAccount().getUserContact().searchContactExact(customerServiceEmail);
            MailAddress mailAddress = contact != null ? new MailAddress(contact.name, contact.email) : new MailAddress("", customerServiceEmail);
            prepareMailAddressView(selectMailPanel.svToView, mailAddress, false);
        }

        //填充email到收件人地址框
        if (this.getIntent().hasExtra("msg_email")) {
            // An address passed as msg_email is added to To with the input line visible, on top of
            // any action-based recipients.
            String email_adrress = this.getIntent().getStringExtra("msg_email");
            MailAddress address = new MailAddress("", email_adrress);
            prepareMailAddressView(selectMailPanel.svToView, address, true);
        }
        // Manual mode is set on here even when no branch above added addresses.
        selectMailPanel.setMenualMode(true);

        // Focus goes to the first missing part: To when it has no addresses, then an empty or
        // blank subject, otherwise the body.
        if (selectMailPanel.svToView.getMailAddressList().size() < 1) {
            selectMailPanel.svToView.requestFocus();
            showKeyBoard(ComposeMessageActivity.this, selectMailPanel.svToView.getEditText());

        } else if (TextUtils.isEmpty(selectMailPanel.mSubjectView.getText().toString().trim())) {
            selectMailPanel.mSubjectView.requestFocus();
            showKeyBoard(ComposeMessageActivity.this, selectMailPanel.mSubjectView);

        } else {
            mContentView.focusEditor();
            showKeyBoard(ComposeMessageActivity.this, mContentView);
        }
    }

    /**
     * Loads account settings through the presenter; the results arrive in the onSetData and
     * onSetSenderHint callbacks set in initView.
     */
    private void getAccontSettings() {
        composePresenter.getAccontSettings(getCurrentAccount());
    }

    /**
     * Opens the sender chooser; an empty or null sender list returns without showing anything.
     */
    private void showSenderSelectDialog() {
        if (null == data || data.isEmpty()) {
            return;
        }

        hideKeyBoard();
        if (senderDialog == null) {
            // The dialog is built once and reused; addData is given the current list each time it
            // opens.
            senderDialog = new SenderSelectDialog(this);
        }
        senderDialog.addData(data);

        // The chosen sender is written to the same WMKV keys as onSetSenderHint and shown in the
        // panel.
        senderDialog.setOnClickListener(position -> {
            WMKV.setString("key_sender_name", ((SenderSelectDialogBean) senderDialog.getList().get(position)).username);
            WMKV.setString("key_sender_mail", ((SenderSelectDialogBean) senderDialog.getList().get(position)).mail);
            selectMailPanel.setSenderMail(((SenderSelectDialogBean) senderDialog.getList().get(position)).mail);
            selectMailPanel.setMailHint(((SenderSelectDialogBean) senderDialog.getList().get(position)).mail);
        });

        senderDialog.show();
    }

    /**
     * Builds the bottom toolbar attached to the editor and maps its menu items to compose options.
     */
    private void initRichTextToolbar() {
        bottomToolBar = new FloatToolBarUtil(this);
        View toolbarView = findViewById(R.id.toolbar_bottom);
        // At this point of initView these flags still hold their field values; later changes are
        // pushed with updateOntimeSendItemStatus and updateEncryptItemStatus.
        bottomToolBar.attachToolbarItemListener2Editor(mContentView, toolbarView,
                requestReadReceipt, isSendOnTime, isEncrypt);
        bottomToolBar.setOnMenuItemClickListener((itemId, isChecked) -> {
            // Item 1 toggles the read receipt and says which way with a toast, 2 opens the time
            // picker, 3 the encryption screen, 4 the contact chooser.
            if (itemId == 1) {
                requestReadReceipt = isChecked;
                if (isChecked) {
                    showToast(getString(R.string.message_compose_need_feedback));
                } else {
                    showToast(getString(R.string.message_compose_no_need_feedback));
                }
            } else if (itemId == 2) {
                showSelectTimeDialog();
            } else if (itemId == 3) {
                setMailEncryptPwd();
            } else if (itemId == 4) {
                insertContact();
            }
        });
    }

    /**
     * Opens the contact chooser for this account's uid; the chosen contacts come back through
     * onActivityResult with REQUEST_CODE_INSERT_CONTACT.
     */
    private void insertContact() {
        ARouter.getInstance().build("/user/chooseContactActivity")
                .withString("uid", getCurrentAccount().getUserInfo().uid)
                .withTransition(com.tortatix.lib.base.R.anim.from_bottom_to_top, com.tortatix.lib.base.R.anim.bottom_silent)
                .navigation(this, REQUEST_CODE_INSERT_CONTACT);
    }

    /**
     * Opens the encryption screen with the current password and save flag, so it shows them as
     * they are.
     */
    private void setMailEncryptPwd() {
        ARouter.getInstance().build("/mail/encryptMailActivity")
                .withTransition(com.tortatix.lib.base.R.anim.from_bottom_to_top, com.tortatix.lib.base.R.anim.bottom_silent)
                .withString("msg_encrypt_password", encryptPassword)
                .withBoolean("msg_save_encrypt_password", isSavePassword)
                .navigation(this, REQUEST_CODE_SET_ENCRYPT);
    }

    /**
     * The picker is rebuilt on each open, so its title and cancel button reflect the current
     * mailSendTime.
     */
    private void showSelectTimeDialog() {
        initTimePicker();
        timePicker.show();
    }

    /**
     * Sets or clears scheduled sending; a null date clears the time, the flag, the button label
     * and the toolbar mark.
     */
    private void onSendMailTimeSelected(Date date, boolean showTips) {
        if (date != null) {
            // A past time is refused with a toast and returns early, so the schedule stays as it
            // was and the picker stays open.
            if (date.before(new Date())) {
                ToastManager.getInstance(this).showToast(getString(R.string.message_compose_time_error));
                return;
            }
            mailSendTime = date;
            isSendOnTime = true;
            sendMailButton.setText(R.string.send_ontime_action);
            if (showTips) {
                ToastManager.getInstance(this).showToast(getString(R.string.message_compose_need_ontime));
            }
            bottomToolBar.updateOntimeSendItemStatus(true);
        } else {
            mailSendTime = null;
            isSendOnTime = false;
            sendMailButton.setText(R.string.send_action);
            bottomToolBar.updateOntimeSendItemStatus(false);
        }

        // timePicker is null when this runs before the picker has ever been built, such as when
        // restoring a scheduled message.
        if (timePicker != null) {
            timePicker.dismiss();
        }
    }

    /**
     * Builds a bottom-sheet date-time picker limited to the year ahead, with a custom header
     * holding confirm, cancel and title.
     */
    private void initTimePicker() {
        Calendar selectedDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // The upper bound is the same moment one year ahead; the lower bound, set below, is now.
        endDate.add(Calendar.YEAR, 1);
        // 时间选择器
        timePicker = new TimePickerBuilder(this, (date, v) -> {
            Log.i("pvTime", "onTimeSelect");
            onSendMailTimeSelected(date, true);
        }).setTimeSelectChangeListener(date -> Log.i("pvTime", "onTimeSelectChanged"))
                .setType(new boolean[]{true, true, true, true, true, false, false})
                .isDialog(true)//是否显示为对话框样式
                .setLayoutRes(R.layout.base_pickerview_custom_ontime, v -> {
                    final TextView tvSubmit = v.findViewById(R.id.tv_finish);
                    final TextView tvCancel = v.findViewById(R.id.tv_cancel);
                    final TextView tvTitle = v.findViewById(R.id.tv_title);
                    // Confirm asks the picker to report the selection, which triggers the select
                    // callback above.
                    tvSubmit.setOnClickListener(v1 -> timePicker.returnData());
                    // Cancel removes an existing schedule instead of just closing, so it is shown
                    // only when a time is set.
                    tvCancel.setOnClickListener(v12 -> {
                        onSendMailTimeSelected(null, true);
                        timePicker.dismiss();
                    });
                    // The title shows the scheduled time when one exists, else a hint about
                    // scheduled mail.
                    if (null != mailSendTime) {
                        tvTitle.setText(DeviceUtil.msToString(mailSendTime.getTime(), "yyyy年MM月dd日 E HH:mm"));
                        tvCancel.setVisibility(View.VISIBLE);
                    } else {
                        tvTitle.setText("定时邮件将在指定时间发出");
                        tvCancel.setVisibility(View.GONE);
                    }
                })
                .setContentTextSize(18)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setItemVisibleCount(8)
                .setLineSpacingMultiplier(2.0f)
                .setRangDate(Calendar.getInstance(), endDate)
                .isAlphaGradient(true)
                .build();


        // With no schedule, the picker opens one day ahead, e.g. at this same clock time tomorrow.
        if (null != mailSendTime) {
            selectedDate.setTime(mailSendTime);
        } else {
            selectedDate.add(Calendar.DAY_OF_MONTH, 1);
        }

        timePicker.setDate(selectedDate);

        // The picker's dialog is stretched full width along the bottom with a slide animation and
        // a light dim.
        Dialog mDialog = timePicker.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            timePicker.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * Handles results from the sender editor, the contact pickers, attachment selection,
     * encryption, the camera and the file picker. The contact and attachment branches need result
     * data; the camera branch does not.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 211 carrying both name and email updates the sender and ends the
        // handling; without both, processing continues below.
        if (resultCode == 211 && data != null) {
            String name = data.getStringExtra("name");
            String email = data.getStringExtra("email");
            if (name != null && email != null) {
                selectMailPanel.updateCurrentNameAndEmail(name, email);
                return;
            }
        }

        // Contact pickers return a JSON array of addresses under contact_list; the request code
        // decides where they go.
        if (data != null) {
            String contacts = data.getStringExtra("contact_list");
            if (!TextUtils.isEmpty(contacts)) {
                MailAddress[] list = new Gson().fromJson(contacts, MailAddress[].class);
                List<MailAddress> addressList = Arrays.asList(list);
                // To, Cc and Bcc results are added with the input line shown and the keyboard
                // opened on that field, while insert-contact results go into the body and To.
                switch (requestCode) {
                    case SelectMailPanel.ADD_TO_ADDRESS_REQUEST_CODE:
                        prepareMailAddressView(selectMailPanel.svToView, addressList, true);
                        showKeyBoard(ComposeMessageActivity.this, selectMailPanel.svToView.getEditText());
                        break;

                    case SelectMailPanel.ADD_CC_ADDRESS_REQUEST_CODE:
                        prepareMailAddressView(selectMailPanel.svCcView, addressList, true);
                        showKeyBoard(ComposeMessageActivity.this, selectMailPanel.svCcView.getEditText());
                        break;

                    case SelectMailPanel.ADD_BCC_ADDRESS_REQUEST_CODE:
                        prepareMailAddressView(selectMailPanel.svBccView, addressList, true);
                        showKeyBoard(ComposeMessageActivity.this, selectMailPanel.svBccView.getEditText());
                        break;

                    case REQUEST_CODE_INSERT_CONTACT:
                        insertContactsToMessaageContent(addressList);
                        break;

                    default:
                        break;
                }
                // Any contact result marks the mail changed, even for a request code that hits the
                // default case.
                performMailChanged();
            }

            // Attachments returned under request code 400 as a JSON array are added and uploaded
            // at once.
            if (requestCode == 400) {
                String attachs = data.getStringExtra("attachment_list");
                if (!TextUtils.isEmpty(attachs)) {
                    AttachmentBean[] beans = new Gson().fromJson(attachs, AttachmentBean[].class);
                    List<AttachmentBean> attachmentList = Arrays.asList(beans);
                    attachmentHelper.addAttachment(attachmentList);
                    performMailChanged();
                    hideKeyBoard();
                    onAttachmentAdded();
                }
            } else if (requestCode == REQUEST_CODE_SET_ENCRYPT) {
                // An empty or missing password switches encryption off.
                String password = data.getStringExtra("msg_encrypt_password");
                // If the save flag is missing it counts as true, matching the field's default.
                boolean isChecked = data.getBooleanExtra("msg_save_encrypt_password", true);
                if (!TextUtils.isEmpty(password)) {
                    isEncrypt = true;
                    isSavePassword = isChecked;
                    encryptPassword = password;
                    bottomToolBar.updateEncryptItemStatus(true);
                } else {
                    isEncrypt = false;
                    encryptPassword = "";
                    bottomToolBar.updateEncryptItemStatus(false);
                }
            }
        } // end if(data != null)

        // Camera results are not checked for data or result code, since the photo is written to
        // the file set in the permission launcher; getCameraFileAttachments returning null means
        // nothing is added.
        if (requestCode == 200) {
            List<AttachmentBean> attachBeans = attachmentHelper.getCameraFileAttachments();
            if (null != attachBeans) {
                attachmentHelper.addAttachment(attachBeans);
                performMailChanged();
                hideKeyBoard();
                onAttachmentAdded();
            }
        }

        // A picked file is attached only when a URI came back and it does not point into the app's
        // private data directory.
        if (requestCode == KeyConstant.Code.REQUEST_FILE_CODE && null != data && null != data.getData() && !isPrivateFileUri(data.getData())) {
            File file = FileUtil.getFileFromUri(getApplicationContext(), data.getData());
            List<AttachmentBean> attachBeans = attachmentHelper.getLocalFileAttachments(file);
            if (null != attachBeans) {
                attachmentHelper.addAttachment(attachBeans);
                performMailChanged();
                hideKeyBoard();
                onAttachmentAdded();
            }
        }
    }

    @Override
    public void hideKeyBoard() {
        // Hiding is delayed 200 ms; when nothing has focus the call throws, and the exception is
        // caught and printed.
        new Handler().postDelayed(() -> {
            try {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 200);
    }

    @Override
    protected void showKeyBoard(Activity activity, EditText editText) {
        // Focus is forced onto the field, then the keyboard is requested 200 ms later, after the
        // focus change has settled.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The cursor is moved to the end, so existing text is appended to rather than overwritten.
        new Handler().postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
            //如果是编辑框要设定光标在最后位置（及显示到屏幕）
            editText.setSelection(editText.getText().length());
        }, 200);


    }

    /**
     * Version for views that are not EditText, such as the rich editor; same focus and delay steps
     * but no cursor move.
     */
    protected void showKeyBoard(Activity activity, View editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        activity.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        new Handler().postDelayed(() -> {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        }, 200);
    }

    @Subscribe
    public void showFloatWindow(FloatWindowEvent event) {
        // Shows the overlay window for the send state posted on the event bus; unknown types are
        // ignored.
        switch (event.type) {
            case FloatWindowEvent.STATUS_SENDING:
                WindowUtils.addSendingWindow(this);
                break;
            case FloatWindowEvent.STATUS_SUCCESS:
                WindowUtils.addSuccessWindow(this);
                // The success sound plays only when SoundPoolHelper.isNormalModel reports true for
                // this context.
                if (SoundPoolHelper.isNormalModel(mContext)) {
                    playSound(this);
                }
                break;
            case FloatWindowEvent.STATUS_FAIL:
                WindowUtils.addFailWindow(this);
                break;
            default:
                break;
        }
    }

    /**
     * Plays the send sound once it finishes loading; any exception is printed and the sound
     * skipped.
     */
    private void playSound(Activity activity) {
        try {
            if (soundPoolHelper != null) {
                // An earlier helper is released before a new one is built, so repeated successes
                // do not stack sound pools.
                soundPoolHelper.release();
            }
            soundPoolHelper = new SoundPoolHelper(4, 3)
                    .setRingtoneType(RingtoneManager.TYPE_ALARM)
                    .load(activity, "send", com.tortatix.lib.base.R.raw.send)
                    .setOnCompleteListener(new SoundPoolHelper.OnCompleteListener() {

                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            // Playback must wait for the load-complete callback, because a sample
                            // cannot be played before it has loaded.
                            soundPoolHelper.play("send", false);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Subscribe
    public void performChange(PerformChangeEvent event) {
        // A clickable event re-runs the change check; otherwise the mail counts as unchanged and
        // Send is disabled.
        if (event.isClickAble) {
            performMailChanged();
        } else {
            changesMadeSinceLastSave = false;
            sendMailButton.setEnabled(false);
        }
    }


    public void performMailChanged() {
        // Marks the mail changed and enables Send exactly when To has a typed entry or at least
        // one address.
        changesMadeSinceLastSave = true;
        if (!isMailToAddressEmpty()) {
            sendMailButton.setEnabled(true);
        } else {
            sendMailButton.setEnabled(false);
        }
    }

    public void resetMailContentStatus() {
        // Clears the dirty flag so prepareToFinish discards or goes back instead of saving, unless
        // isPending is set.
        changesMadeSinceLastSave = false;
    }

    private void insertContactsToMessaageContent(List<MailAddress> addressList) {
        // Contacts are put into the body and also added to To, which is then shown collapsed with
        // their address strings.
        mContentView.insertContacts(addressList);
        selectMailPanel.svToView.addMailAddressList(addressList);
        selectMailPanel.svToView.setVisibility(View.GONE);
        selectMailPanel.toShrinkViewLayout.setVisibility(View.VISIBLE);
        List<String> list = MailUtil.mailAddressListToStringList(selectMailPanel.svToView.getMailAddressList());
        selectMailPanel.toShrinkViewLayout.setAddressList(list);
    }

    @Override
    public void finish() {
        super.finish();
        // Each close plays the slide-down exit animation.
        overridePendingTransition(R.anim.anim_silent, R.anim.from_top_to_bottom);
    }

    /**
     * Treats a schedule as expired when getDateDiff from now to the send time is 2 minutes or
     * less, e.g. 2 expires and 3 is kept. Expiry also clears the schedule.
     */
    private boolean isScheduleDeliveryDelay() {
        if (isSendOnTime && mailSendTime != null) {
            long diff = DateTimeUtils.getDateDiff(mailSendTime, new Date(), DateTimeUnits.MINUTES);
            if (diff <= 2) {
                onSendMailTimeSelected(null, false);
                return true;
            }
        }
        return false;
    }

    private boolean isMailToAddressEmpty() {
        // Counts as empty only when the typed text is blank and no address chips exist.
        if (TextUtils.isEmpty(selectMailPanel.svToView.getEditText().getText().toString().trim()) && selectMailPanel.svToView.getMailAddressList().isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 发件主要入口
     */
    private void checkDataInvalid() {
        // Text still in the To input becomes an address with that text as both name and email, so
        // it is validated and sent with the rest.
        String to = selectMailPanel.svToView.getEditText().getText().toString();
        if (!TextUtils.isEmpty(to)) {
            MailAddress address = new MailAddress(to, to);
            selectMailPanel.svToView.addMailAddress(address);
        }
        List<MailAddress> toAddress = selectMailPanel.svToView.getMailAddressList();
        // To must be non-empty and every address valid; Cc and Bcc may be empty but must not
        // contain invalid ones. The first failure shows its toast and stops the send.
        if (toAddress == null || toAddress.isEmpty() || AddressUtils.hasInvalidEmail(toAddress)) {
            showToast("收件人邮箱格式错误");
            return;
        }
        if (AddressUtils.hasInvalidEmail(selectMailPanel.svCcView.getMailAddressList())) {
            showToast("抄送人邮箱格式错误");
            return;
        }
        if (AddressUtils.hasInvalidEmail(selectMailPanel.svBccView.getMailAddressList())) {
            showToast("密送人邮箱格式错误");
            return;
        }


        // An expired schedule stops the send, and the user must set a time again.
        if (isScheduleDeliveryDelay()) {
            showToast("定时发送时间已超时，请重新设置");
            return;
        }

        String subject = selectMailPanel.mSubjectView.getText().toString().trim();
        // A subject that starts with a zero-width space counts as empty, same as a blank subject.
        if (TextUtils.isEmpty(subject) || subject.charAt(0) == '\u200B') {
            CustomSimpleDialog dialog = new CustomSimpleDialog(this);
            dialog.setTitle(getString(R.string.tip)).setMessage(getString(R.string.no_subject_tips))
                    .setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
                        @Override
                        public void onPositiveClick() {
                            WMKV.getString("kv_user_name");
                            String userEmail = WMKV.getString("kv_user_email");
                            String senderMail = WMKV.getString("key_sender_mail");
                            String senderName = WMKV.getString("key_sender_name");
                            senderMail = !TextUtils.isEmpty(senderName) ? senderName : senderMail;
                            if (TextUtils.isEmpty(senderMail)) {
                                senderMail = userEmail;
                            }
                            // The default subject is built from that sender value and then the
                            // send continues.
                            selectMailPanel.mSubjectView.setText(getString(R.string.default_subject, senderMail));
                            dialog.dismiss();
                            prepareToSendMail();
                        }

                        @Override
                        public void onNegtiveClick() {
                            dialog.dismiss();
                        }
                    }).show();

        } else {
            prepareToSendMail();
        }
    }

    /**
     * Uploads attachments first; the mail is handed to ComposeHelper only after the upload
     * succeeds, and a failure shows its message or a generic retry text.
     */
    private void prepareToSendMail() {
        attachmentHelper.uploadFiles(new AttachmentHelper.OnUploadListener() {
            @Override
            public void onUploadSuccess() {
                composeHelper.prepareToSendMail(account);
            }

            @Override
            public void onUploadFail(String message) {
                attachmentHelper.stopUploadDialog();
                showToast(TextUtils.isEmpty(message) ? "上传附件失败,请稍后重试" : message);
            }
        });
    }

    /**
     * Starts uploading as soon as attachments are added, so sending later has less to upload;
     * success is only logged.
     */
    protected void onAttachmentAdded() {
        attachmentHelper.uploadFiles(new AttachmentHelper.OnUploadListener() {
            @Override
            public void onUploadSuccess() {
                Log.e("ComposeMessageActivity", "Upload Attachment Success!");
            }

            @Override
            public void onUploadFail(String message) {
                attachmentHelper.stopUploadDialog();
                showToast(TextUtils.isEmpty(message) ? "上传附件失败,请稍后重试" : message);
            }
        });
    }

    private void prepareToFinish() {
        // A pending message or unsaved edits lead to draft saving. Otherwise an empty draftId
        // means discard, and an existing draft just goes back; the pending entry is removed in
        // both cases.
        if (isPending || changesMadeSinceLastSave) {
            checkToSaveDraftAndSave();
        } else {
            if (TextUtils.isEmpty(draftId)) {
                onDiscard();
            } else {
                super.onBackPressed();
            }
            removePending();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same save-or-discard logic as the home button.
        prepareToFinish();
    }

    /**
     * Bottom sheet for a pending message: delete removes the pending entry and closes, save saves
     * a draft.
     */
    private void showExitPendingDialog() {
        List<DialogBean> itemList = new ArrayList<>();
        itemList.add(new DialogBean(ITEM_ACTION_DISCARD_DRAFT, "删除邮件", R.drawable.ic_item_delete, "#F56262"));
        itemList.add(new DialogBean(ITEM_ACTION_SAVE_DRAFT, "保存草稿", R.drawable.ic_draftbox));
        CustomBottomSheetDialog dialog = new CustomBottomSheetDialog(this);
        dialog.setData(itemList).setOnClickListener(itemAction -> {
            switch (itemAction) {
                case ITEM_ACTION_DISCARD_DRAFT: {
                    removePending();
                    finish();
                    break;
                }
                case ITEM_ACTION_SAVE_DRAFT: {
                    checkToSaveDraftAndSave();
                    break;
                }
                default:
                    break;
            }
            dialog.dismiss();
        }).show();
    }

    public Account getCurrentAccount() {
        // Falls back to the default account when none has been set.
        if (account == null) {
            account = AccountStore.getDefaultAccount();
        }
        return account;
    }

    /**
     * Bottom sheet offering to discard or save; the item labels change when the reference message
     * sits in the draft folder.
     */
    private void showExitConfirmDialog() {
        hideKeyBoard();
        String rmDraftTitle = "删除草稿";
        String saveDraftTitle = "保存草稿";
        // Editing a draft is worded as dropping or saving changes, not deleting or saving a draft.
        if (refMessageInfo != null && EnFolderType.Draft.getId() == refMessageInfo.fid) {
            rmDraftTitle = "放弃修改";
            saveDraftTitle = "保存修改";
        }

        List<DialogBean> itemList = new ArrayList<>();
        itemList.add(new DialogBean(ITEM_ACTION_DISCARD_DRAFT, rmDraftTitle, R.drawable.ic_item_delete, "#F56262"));
        itemList.add(new DialogBean(ITEM_ACTION_SAVE_DRAFT, saveDraftTitle, R.drawable.ic_draftbox));
        SeparateBottomSheetDialog dialog = new SeparateBottomSheetDialog(this);
        dialog.setData(itemList).setOnClickListener(itemAction -> {
            switch (itemAction) {
                case ITEM_ACTION_DISCARD_DRAFT: {
                    onDiscard();
                    break;
                }
                case ITEM_ACTION_SAVE_DRAFT: {
                    checkToSaveDraftAndSave();
                    break;
                }
                default:
                    break;
            }
            dialog.dismiss();
        }).show();
    }

    private void onDiscard() {
        // The pending entry is removed before closing, so the discarded mail is not offered again.
        removePending();
        if (!TextUtils.isEmpty(draftId)) {
            draftId = "";
        }

        changesMadeSinceLastSave = false;
        finish();
    }

    private void removePending() {
        // The timer is disposed before deleting, so a later tick cannot write the entry back under
        // pendingId.
        if (pendingTask != null && !pendingTask.isDisposed()) {
            pendingTask.dispose();
        }
        MessageFailStore.deleteMessage(pendingId);
    }

    private void checkToSaveDraftAndSave() {
        // Attachments are uploaded in the draft mode of uploadFiles; only after success is the
        // pending entry removed and the draft saved, so a failed upload keeps the pending copy.
        attachmentHelper.uploadFiles(true, new AttachmentHelper.OnUploadListener() {
            @Override
            public void onUploadSuccess() {
                removePending();
                composeHelper.prepareToSaveDraft(account);
            }

            @Override
            public void onUploadFail(String message) {
                Log.w("onUploadFail", "===>onUploadFail");
                showSaveDraftErrorMessage(message);
            }
        });
    }

    protected void showSaveDraftErrorMessage(String message){
        // Clears the upload dialog and loading state, then lets the user keep editing or discard;
        // discarding removes the pending entry and closes the screen.
        attachmentHelper.stopUploadDialog();
        hideLoading();
        CustomSimpleDialog dialog = new CustomSimpleDialog(mContext);
        dialog.setTitle("提示").setNegtive("继续编辑").setPositive("放弃草稿").setMessage(message).
                setOnClickBottomListener(new CustomSimpleDialog.OnClickBottomListener() {
                    @Override
                    public void onPositiveClick() {
                        onDiscard();
                        dialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onNegtiveClick() {
                        dialog.dismiss();
                    }
                }).show();
    }
}
