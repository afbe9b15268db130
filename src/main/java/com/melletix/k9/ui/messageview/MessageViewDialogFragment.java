/*
 * Shows one mail message in a full-width, title-less dialog over a message list and lets the user
 * act on it: reply, forward, share, flag, mark read, move, copy, delete, save a long screenshot,
 * and answer approval or task mail. The message reference travels in the fragment arguments.
 * onActivityCreated parses it, and displayMessage hands it to a MessageLoaderHelper, whose
 * callbacks set mMessage, draw the header, then the body via showMessage, and finally report
 * approval or task status. Most actions read mMessage, mAccount and mMessageReference, and several
 * guard on mMessage, which only the loader callback sets. A MessageListFragment found in onAttach
 * drives next/previous navigation; without one, navigation is requested through RxBus events, and
 * results from folder picking, document creation and pending intents return through request codes.
 */
package com.melletix.k9.ui.messageview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melletix.k9.Account;
import com.melletix.k9.DI;
import com.melletix.k9.K9;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.K9Activity;
import com.melletix.k9.activity.MessageLoaderHelper;
import com.melletix.k9.activity.MessageLoaderHelperFactory;
import com.melletix.k9.activity.MessageTextUtils;
import com.melletix.k9.activity.compose.MessageActions;
import com.melletix.k9.controller.MessageReference;
import com.melletix.k9.controller.MessagingController;
import com.melletix.k9.fragment.AttachmentDownloadDialogFragment;
import com.melletix.k9.fragment.ConfirmationDialogFragment;
import com.melletix.k9.fragment.MessageListFragment;
import com.melletix.k9.fragment.MessageViewBottomSheetDialog;
import com.melletix.k9.http.ApiClient;
import com.melletix.k9.http.RequestBodyUtil;
import com.melletix.k9.mail.Flag;
import com.melletix.k9.mail.Message;
import com.melletix.k9.mail.store.http.ApprovalMailResult;
import com.melletix.k9.mail.store.http.TaskStatusResult;
import com.melletix.k9.mailstore.AttachmentViewInfo;
import com.melletix.k9.mailstore.LocalMessage;
import com.melletix.k9.mailstore.MessageViewInfo;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.ThemeManager;
import com.melletix.k9.ui.choosefolder.ChooseFolderActivity;
import com.melletix.k9.ui.dialog.CustomApprovalDialog;
import com.melletix.k9.ui.dialog.CustomShareDialog;
import com.melletix.k9.ui.dialog.DialogBean;
import com.melletix.k9.ui.dialog.MessagePictureShareDialog;
import com.melletix.k9.ui.dialog.MoreOptionDialog;
import com.melletix.k9.ui.event.MessageNoNextEvent;
import com.melletix.k9.ui.event.MessageNoPreEvent;
import com.melletix.k9.ui.event.MessageOpenNextEvent;
import com.melletix.k9.ui.event.MessageOpenPreEvent;
import com.melletix.k9.ui.event.RefreshHistoryEvent;
import com.melletix.k9.ui.read.recipient.RecipientListActivity;
import com.melletix.k9.ui.settings.account.AccountSettingsActivity;
import com.melletix.k9.ui.utils.ImageUtils;
import com.melletix.k9.ui.utils.PermissionUtils;
import com.melletix.k9.ui.utils.ShareUtils;
import com.melletix.k9.view.HorizontalHeaderLayout2;
import com.melletix.k9.view.MessageCryptoDisplayStatus;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Implements the confirmation listener so delete and spam confirmations call back into
 * doPositiveClick, the attachment callback so the message view can ask it to open or save
 * attachments, and the crypto info listener so the crypto dialog can reach the presenter.
 */
public class MessageViewDialogFragment extends DialogFragment
        implements ConfirmationDialogFragment.ConfirmationDialogFragmentListener,
        AttachmentViewCallback, CryptoInfoDialog.OnClickShowCryptoKeyListener {
    /**
     * Action names for the bottom menu actions.
     */
    public static final String ACTION_REPLY = "reply";
    public static final String ACTION_REPLY_ALL = "reply_all";
    public static final String ACTION_FORWARD = "forward";
    public static final String ACTION_SHARE = "share";
    public static final String ACTION_RECALL = "recall";
    public static final String ACTION_MARK_UNREAD = "mark_unread";
    public static final String ACTION_FLAG = "flag";
    public static final String ACTION_SAVE_SCREEN = "save_screen";
    public static final String ACTION_MOVE = "move";
    public static final String ACTION_DELETE = "delete";

    /**
     * Used to temporarily store the destination folder for refile operations if a confirmation
     * dialog is shown.
     */
    private String mDstFolder;


    /**
     * Argument key holding the reference as its identity string; MessageReference.parse turns it
     * back into a reference in onActivityCreated and reloadMessage.
     */
    private static final String ARG_REFERENCE = "reference";

    /**
     * Request codes for the folder picker; onActivityResult handles both in one case until it
     * decides between moving and copying. They share that switch with REQUEST_CODE_CREATE_DOCUMENT
     * (3), so all three must stay distinct.
     */
    private static final int ACTIVITY_CHOOSE_FOLDER_MOVE = 1;
    private static final int ACTIVITY_CHOOSE_FOLDER_COPY = 2;

    /**
     * Delay before loading progress is drawn, in milliseconds: 500000 ms is 500 seconds after the
     * first progress report, compared against SystemClock.elapsedRealtime in setLoadingProgress.
     */
    public static final int PROGRESS_THRESHOLD_MILLIS = 500000;
    /**
     * Bits OR-ed into pending-intent request codes so onPendingIntentResult can tell the owners
     * apart: 256 is bit 8 for the loader helper, 512 is bit 9 for the crypto presenter. Inner
     * codes must stay below 256 to keep those bits free; loader code 3, for example, goes out as
     * 259.
     */
    public static final int REQUEST_MASK_LOADER_HELPER = 256;
    public static final int REQUEST_MASK_CRYPTO_PRESENTER = 512;

    /**
     * Direction to show next message
     */
    private static final int NEXT = 2;
    /**
     * Direction to show previous message
     */
    private static final int PREVIOUS = 1;
    /**
     * The last direction we viewed the message.
     */
    private int lastDirection = K9.isMessageViewShowNext() ? NEXT : PREVIOUS;

    /**
     * Both are fetched from the DI container when the fragment instance is constructed, before
     * onAttach runs.
     */
    private final ThemeManager themeManager = DI.get(ThemeManager.class);
    private final MessageLoaderHelperFactory messageLoaderHelperFactory = DI.get(MessageLoaderHelperFactory.class);

    /**
     * Created in onCreate with messageCryptoMvpView as its view; the message view also receives it
     * in onCreateView.
     */
    private MessageCryptoPresenter messageCryptoPresenter;
    /**
     * Runs the asynchronous load; its results arrive in messageLoaderCallbacks, and it must be
     * released in onDestroy.
     */
    private MessageLoaderHelper messageLoaderHelper;
    /**
     * List that receives forward-as-attachment, next-message and edit requests; it can be null, so
     * most uses check it first.
     */
    private MessageViewFragmentListener mFragmentListener;
    /**
     * {@code true} after {@link #onCreate(Bundle)} has been executed.
     */
    private boolean mInitialized = false;
    private MessagingController mController;
    /**
     * Filled at different times: account and reference in displayMessage, the message only when
     * the loader reports the local data.
     */
    private Account mAccount;
    private MessageReference mMessageReference;
    private LocalMessage mMessage;
    /**
     * Null means no progress report has been seen for the current load, a time stamp means reports
     * are held back until that time, and 0 means reports are being drawn.
     */
    private Long showProgressThreshold;
    private MessageTopView mMessageView;

    private HorizontalHeaderLayout2 headerLayout;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; runOnMainThread, the attachment dialog removal and the header dot
     * refresh all go through it.
     */
    private Handler handler = new Handler();


    /**
     * Stores only the reference's identity string, so the argument survives the fragment being
     * recreated from its saved state.
     */
    public static MessageViewDialogFragment newInstance(MessageReference reference) {
        MessageViewDialogFragment fragment = new MessageViewDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REFERENCE, reference.toIdentityString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Application context kept from onAttach; used for strings and toasts without needing the
     * activity.
     */
    private Context mContext;
    /**
     * One progress dialog, created on first use and reused by showProgress and hideProgress for
     * the share-link request.
     */
    private ProgressDialog mDialog;
    private View mHeaderBar;
    private ScrollView mScrollView;
    /**
     * The list the dialog belongs to; when non-null it drives navigation, deletion and the greying
     * of the next/previous buttons.
     */
    private MessageListFragment messageListFragment;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the application context rather than the activity, so it stays usable for resources
        // and toasts.
        mContext = context.getApplicationContext();

        try {
            // The parent fragment is tried first; a null parent casts without error and leaves
            // both fields null.
            mFragmentListener = (MessageViewFragmentListener) getParentFragment();
            messageListFragment = (MessageListFragment) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("This fragment must be attached to a MessageViewFragmentListener");
        }

        // Any MessageListFragment in the same FragmentManager as this dialog replaces the parent
        // lookup; the first one found wins.
        FragmentManager fragmentManager = getParentFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment instanceof MessageListFragment) {
                messageListFragment = (MessageListFragment) fragment;
                mFragmentListener = (MessageViewFragmentListener) fragment;
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the @Subscribe methods receive no-next
        // and no-previous events only while the fragment exists.
        RxBus.get().register(this);

        // Style must be set before the dialog is created, which happens after onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialog);


        setHasOptionsMenu(true);

        // The loader helper gets this fragment's loader manager and the callback object, so load
        // results are delivered to messageLoaderCallbacks.
        mController = MessagingController.getInstance(getActivity().getApplicationContext());
        messageCryptoPresenter = new MessageCryptoPresenter(messageCryptoMvpView);
        messageLoaderHelper = messageLoaderHelperFactory.createForMessageView(getActivity(), getLoaderManager(),
                getParentFragmentManager(), messageLoaderCallbacks);

        // Read through isInitialized by callers that must not use the fragment before onCreate has
        // run.
        mInitialized = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        messageCryptoPresenter.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RxBus.get().unregister(this);

        // A null activity counts as not changing configuration.
        boolean isChangingConfigurations = (getActivity() != null && getActivity().isChangingConfigurations());

        // During a configuration change the helper is told to keep its loaders so the recreated
        // fragment can resume the load; otherwise everything is released.
        if (isChangingConfigurations) {
            messageLoaderHelper.onDestroyChangingConfigurations();
        } else {
            messageLoaderHelper.onDestroy();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is made transparent and undimmed, so the message looks like a page rather
        // than a floating box.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialogWindow.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), android.R.color.transparent));
        // Height in pixels of the activity's visible display frame.
        int height = getContextRect(getActivity());

        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // A zero height means nothing was measured, so the window falls back to match-parent;
        // otherwise 70 pixels are taken off, so a 2000 px frame gives a 1930 px window.
        layoutParams.height = (height == 0) ? WindowManager.LayoutParams.MATCH_PARENT : (height - 70);
        layoutParams.dimAmount = 0.0f;
        dialogWindow.setAttributes(layoutParams);

        int themeId = themeManager.getMessageViewThemeResourceId();
        // Inflated through a ContextThemeWrapper so the layout uses the message-view theme from
        // ThemeManager, not the dialog's theme.
        LayoutInflater layoutInflater = LayoutInflater.from(new ContextThemeWrapper(inflater.getContext(), themeId));
        View view = layoutInflater.inflate(R.layout.message, container, false);
        mMessageView = view.findViewById(R.id.message_view);
        mMessageView.setAttachmentCallback(this);
        mMessageView.setMessageCryptoPresenter(messageCryptoPresenter);

        mScrollView = view.findViewById(R.id.scroll_container);

        mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The subject moves into the header bar once the content scrolls past 80 px, and
                // updates happen only while the previous offset is at most 100: scrolling from 90
                // to 120 shows the subject, while scrolling from 120 to 50 returns early and
                // leaves the title as it was.
                if (oldScrollY>100){
                    return;
                }

                if (scrollY>80){
                    setWindowTitle(mMessage.getSubject());
                } else {
                    setWindowTitle("");
                }
            }
        });

        mMessageView.setOnToggleFlagClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //这里处理收藏的事件处理
                onToggleFlagged();
            }
        });

        // Ids not listed return false, reporting the click as not consumed.
        mMessageView.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int menuItemId = item.getItemId();
                if (menuItemId == R.id.reply) {
                    onReply();
                } else if (menuItemId == R.id.reply_all) {
                    onReplyAll();
                } else if (menuItemId == R.id.forward) {
                    onForward();
                } else if (menuItemId == R.id.forward_as_attachment) {
                    onForwardAsAttachment();
                } else if (menuItemId == R.id.share) {
                    onSendAlternate();
                } else {
                    return false;
                }

                return true;
            }
        });

        // Only the header's more button is handled; any other view id from the header is ignored.
        mMessageView.setOnHeaderViewClickListener((viewId, view1) -> {
            if ("more_button_in_detail".equals(viewId)) {
                showMoreOptions();
            }
        });

        initializeActionBarForViewMode(view);

        // Back is acted on at key down; other keys and the key-up event are left to the dialog.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                onBackPressed();
                return true;
            }
            return false;
        });

        // mMessage is only set by the loader callback, so on a new view this does nothing;
        // onMessageDataLoadFinished marks the message read once it arrives.
        markRead();

        return view;
    }


    /**
     * Wires the action bar buttons and the recipient strip, then switches the header bar to viewer
     * mode; setWindowTitle and the navigation helpers rely on mHeaderBar being set here.
     */
    private void initializeActionBarForViewMode(View view) {
        mHeaderBar = view.findViewById(R.id.common_header);
        View replyAllButton = view.findViewById(R.id.action_bar_replay_all);
        View forwardButton = view.findViewById(R.id.action_bar_forward);
        View shareButton = view.findViewById(R.id.action_bar_share);
        View moreButton = view.findViewById(R.id.action_bar_more);

        headerLayout = (HorizontalHeaderLayout2) view.findViewById(R.id.header_layout);

        replyAllButton.setOnClickListener(v -> onReplyAll());

        forwardButton.setOnClickListener(v -> onForward());

        shareButton.setOnClickListener(v -> onSendAlternate());

        moreButton.setOnClickListener(v -> showMoreOptions());

        // The recipient strip opens the list kept in mReceiverStatusList, which is only filled for
        // task mail.
        headerLayout.setOnClickListener(v -> showRecipientList());

        updateHeaderBar(mHeaderBar);

    }

    /**
     * Latest receiver statuses of a task mail, replaced in place by
     * onMessageTagStatusLoadFinished; empty until then.
     */
    private ArrayList<TaskStatusResult.ReceiverStatus> mReceiverStatusList = new ArrayList<>();

    private void showRecipientList() {
        RecipientListActivity.lanuch(getActivity(), mReceiverStatusList);
    }

    /**
     * Opens the options dialog with the current starred and read state; returns at once while no
     * message is loaded.
     */
    private void showMoreOptions() {
        if (mMessage == null) {
            return;
        }
        MoreOptionDialog dialog = new MoreOptionDialog(getActivity());

        boolean starred = mMessage.isSet(Flag.FLAGGED);
        boolean read = mMessage.isSet(Flag.SEEN);

        // The dialog receives the inverted starred flag, so true means its action will star the
        // message; the read flag is passed unchanged.
        dialog.setFlagStatus(!starred);
        dialog.setReadStatus(read);

        dialog.setOnMoreClickListener(code -> {
            switch (code) {
                case MoreOptionDialog.MOP_REPLY: {
                    onReply();
                    break;
                }
                case MoreOptionDialog.MOP_REPLY_ALL: {
                    onReplyAll();
                    break;
                }
                case MoreOptionDialog.MOP_FORWARD: {
                    onForward();
                    break;
                }
                case MoreOptionDialog.MOP_SHARE: {
                    onSendAlternate();
                    break;
                }
                case MoreOptionDialog.MOP_AS_UNREAD: {
                    onToggleRead();
                    break;
                }
                case MoreOptionDialog.MOP_MOVE: {
                    onMove();
                    break;
                }
                case MoreOptionDialog.MOP_AS_RED_FLAG: {
                    onToggleFlagged();
                    break;
                }
                case MoreOptionDialog.MOP_SAVE_LONG_PICTURE: {
                    onSaveLargeScreenShot();
                    break;
                }
                case MoreOptionDialog.MOP_DELETE: {
                    onDelete();
                    break;
                }
                default: {
                    break;
                }
            }
            // Dismissed after every code, unknown ones included.
            dialog.dismiss();
        });

        dialog.show();
    }

    private void showMoreMenuItems() {
        List<DialogBean> beanList = new ArrayList<>();
        String[] actions = getResources().getStringArray(R.array.menu_item_action);
        String[] titles = getResources().getStringArray(R.array.menu_item_title);
        TypedArray icons = getResources().obtainTypedArray(R.array.menu_item_icon);
        for (int i = 0; i < actions.length; i++) {
            beanList.add(new DialogBean(actions[i], titles[i], icons.getResourceId(i, R.drawable.action_share)));
        }
        icons.recycle();

        if (mMessage.isSet(Flag.FLAGGED)) {
            beanList.set(5, new DialogBean(ACTION_FLAG,
                    getString(R.string.mark_as_unflag_action),
                    R.drawable.action_flag_cancel));
        }

        MessageViewBottomSheetDialog dialog = new MessageViewBottomSheetDialog(getActivity(), beanList);
        dialog.setDialogTitle("")
                .setOnItemClickListener(action -> {
                    switch (action) {
                        case ACTION_REPLY:
                            onReply();
                            break;
                        case ACTION_REPLY_ALL:
                            onReplyAll();
                            break;
                        case ACTION_FORWARD:
                            onForward();
                            break;
                        case ACTION_SHARE:
                            onSendAlternate();
                            break;
                        case ACTION_RECALL:
                            onRecall();
                            break;
                        case ACTION_MARK_UNREAD:
                            onToggleRead();
                            break;
                        case ACTION_FLAG:
                            onToggleFlagged();
                            break;
                        case ACTION_SAVE_SCREEN:
                            onSaveLargeScreenShot();
                            break;
                        case ACTION_MOVE:
                            onMove();
                            break;
                        case ACTION_DELETE:
                            onDelete();
                            break;
                        default:
                            break;
                    }
                });
        dialog.show();
    }

    /**
     * Writes into the header bar's title view; mHeaderBar must already be set by
     * initializeActionBarForViewMode.
     */
    private void setWindowTitle(String title) {
        TextView tvTitle = mHeaderBar.findViewById(R.id.actionbar_title);
        tvTitle.setText(title);
    }

    /**
     * Puts the shared header into viewer mode: back, next and previous visible, select-all and
     * complete hidden, title cleared.
     */
    private void updateHeaderBar(View headerBar) {
        ImageView leftBtn = headerBar.findViewById(R.id.actionbar_home_button);
        ImageView nextBtn = headerBar.findViewById(R.id.actionbar_second_button);
        ImageView preBtn = headerBar.findViewById(R.id.actionbar_third_button);
        TextView rightBtn = headerBar.findViewById(R.id.actionbar_selectAll_button);
        TextView completeBtn = headerBar.findViewById(R.id.actionbar_complete_button);
        TextView title = headerBar.findViewById(R.id.actionbar_title);

        title.setText("");

        leftBtn.setImageResource(R.drawable.btn_back);
        nextBtn.setImageResource(R.drawable.icon_next);
        preBtn.setImageResource(R.drawable.icon_previous);

        leftBtn.setOnClickListener(v -> onBackPressed());

        // With a list, the list opens the neighbour directly and the button is then checked for
        // greying; without one, an event is posted for whoever handles navigation.
        nextBtn.setOnClickListener(v -> {
            if (messageListFragment != null) {
                messageListFragment.openNext(mMessageReference);
                setNextButtonStatus();
            } else {
                RxBus.get().post(new MessageOpenNextEvent());
            }
        });

        preBtn.setOnClickListener(v -> {
            if (messageListFragment != null) {
                messageListFragment.openPrevious(mMessageReference);
                setPreviousButtonStatus();
            } else {
                RxBus.get().post(new MessageOpenPreEvent());
            }
        });

        rightBtn.setVisibility(View.GONE);
        completeBtn.setVisibility(View.GONE);
        leftBtn.setVisibility(View.VISIBLE);
        preBtn.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Delivered by RxBus because onCreate registered the fragment; each greys the matching header
     * button when the navigation owner reports no further message.
     */
    @Subscribe
    public void hasNoNextMessage(MessageNoNextEvent event) {
        ImageUtils.setImageViewGray((ImageView) mHeaderBar.findViewById(R.id.actionbar_second_button));
    }

    @Subscribe
    public void hasNoPreMessage(MessageNoPreEvent event) {
        ImageUtils.setImageViewGray((ImageView) mHeaderBar.findViewById(R.id.actionbar_third_button));
    }

    /**
     * Greys the next button when the list reports nothing after the current reference; without a
     * list it does nothing, and it does not undo an earlier greying.
     */
    private void setNextButtonStatus() {
        ImageView imageView = mHeaderBar.findViewById(R.id.actionbar_second_button);

        if (messageListFragment == null) {
            return;
        }

        boolean hasNext = messageListFragment.hasNext(mMessageReference);

        if (!hasNext) {
            ImageUtils.setImageViewGray(imageView);
        }
    }

    private void setPreviousButtonStatus() {
        ImageView imageView = mHeaderBar.findViewById(R.id.actionbar_third_button);
        if (messageListFragment == null) {
            return;
        }

        boolean hasPrevious = messageListFragment.hasPrevious(mMessageReference);

        if (!hasPrevious) {
            ImageUtils.setImageViewGray(imageView);
        }
    }

    /**
     * Dismisses every MessageViewDialogFragment in the parent manager, this one included, so
     * stacked message dialogs close together.
     */
    private void onBackPressed() {
        FragmentManager fragmentManager = getParentFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof MessageViewDialogFragment) {
                MessageViewDialogFragment dialogFragment = (MessageViewDialogFragment) fragment;
                dialogFragment.dismiss();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // requestFeature has to run before the dialog's content is set, which happens in the
        // superclass call, so it comes first.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // This runs after onCreateView, so the window ends up match-parent in both directions.
        getDialog().getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        // Loading starts here because the view, header bar and loader helper are all ready by this
        // point.
        MessageReference messageReference = MessageReference.parse(getArguments().getString(ARG_REFERENCE));
        displayMessage(messageReference);

    }

    /**
     * Uses the visible display frame, which leaves out areas covered by system windows.
     */
    private int getContextRect(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    /**
     * Records the reference, updates the navigation buttons, looks up the account by the
     * reference's account UUID and starts or resumes the load; results arrive later in
     * messageLoaderCallbacks.
     */
    private void displayMessage(MessageReference messageReference) {
        mMessageReference = messageReference;

        setNextButtonStatus();
        setPreviousButtonStatus();
        Timber.d("MessageView displaying message %s", mMessageReference);

        Context appContext = getApplicationContext();
        mAccount = Preferences.getPreferences(appContext).getAccount(mMessageReference.getAccountUuid());

        messageLoaderHelper.asyncStartOrResumeLoadingMessage(messageReference, null);
    }

    /**
     * Attempts to hide the on-screen keyboard if it is currently visible
     */
    private void hideKeyboard() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View decorView = activity.getWindow().getDecorView();
        if (decorView != null) {
            inputMethodManager.hideSoftInputFromWindow(decorView.getApplicationWindowToken(), 0);
        }
    }

    private void showUnableToDecodeError() {
        Context appContext = getActivity().getApplicationContext();
        Toast.makeText(appContext, R.string.message_view_toast_unable_to_display_message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The crypto presenter gets the first chance to show the message; if it handles it, the plain
     * body display is skipped, but subject and tags are still updated.
     */
    private void showMessage(MessageViewInfo messageViewInfo) {
        hideKeyboard();

        boolean handledByCryptoPresenter =
                messageCryptoPresenter.maybeHandleShowMessage(mMessageView, mAccount, messageViewInfo);
        if (!handledByCryptoPresenter) {
            // The callback runs once the body is shown and requests the tag status, whose result
            // lands in onMessageTagStatusLoadFinished.
            mMessageView.showMessage(mAccount, messageViewInfo, () -> {
                getTagMailStatus(mMessage.getCtrls());
            });

            // When an OpenPGP provider is configured but the presenter did not take the message,
            // the header's crypto indicator is switched to disabled.
            if (mAccount.isOpenPgpProviderConfigured()) {
                mMessageView.getMessageHeaderView().setCryptoStatusDisabled();
            }
        }

        if (messageViewInfo.subject != null) {
            displaySubject(messageViewInfo.subject);
        }

        displayTag(messageViewInfo.getMessageTags());
    }

    /**
     * Fills the header from the local message before the body is ready, with a loading crypto
     * indicator when OpenPGP is configured.
     */
    private void displayHeaderForLoadingMessage(LocalMessage message) {
        mMessageView.setHeaders(message, mAccount);

        if (mAccount.isOpenPgpProviderConfigured()) {
            mMessageView.getMessageHeaderView().setCryptoStatusLoading();
        }

        String subject = message.getSubject();
        displaySubject(subject);

        // Tags are applied here only when the local message has any; showMessage sets them again
        // from the view info.
        if (message.getTag() != null) {
            displayTag(message.getTag());
        }
    }

    /**
     * Both delegate to the loader helper, so their results come back through
     * messageLoaderCallbacks.
     */
    private void getTagMailStatus(Message.MessageCtrls messageCtrls) {
        messageLoaderHelper.refreshTagMailStatus(messageCtrls);
    }

    private void finishTask(String openId) {
        messageLoaderHelper.finishTask(openId);
    }


    /**
     * A null or empty subject is replaced with the localized no-subject text.
     */
    private void displaySubject(String subject) {
        if (TextUtils.isEmpty(subject)) {
            subject = mContext.getString(R.string.general_no_subject);
        }
        mMessageView.setSubject(subject);
    }

    private void displayTag(String[] tags) {
        mMessageView.setMailFlag(tags);
    }

    /**
     * Called from UI thread when user select Delete
     */
    public void onDelete() {
        // Deletes at once only when neither confirmation applies: confirm-delete is off, and
        // either confirm-starred is off or the message is not starred. With confirm-delete off,
        // confirm-starred on and a starred message, the dialog is shown and doPositiveClick later
        // calls delete.
        if (!K9.isConfirmDelete() && (!K9.isConfirmDeleteStarred() || !mMessage.isSet(Flag.FLAGGED))) {
            delete();
        } else {
            showDialog(R.id.dialog_confirm_delete);
        }

    }

    public void onToggleAllHeadersView() {
        mMessageView.getMessageHeaderView().onShowAdditionalHeaders();
    }

    public boolean allHeadersVisible() {
        return mMessageView.getMessageHeaderView().additionalHeadersVisible();
    }

    /**
     * Does nothing until the message is loaded. With a list, it first tries to advance, then
     * queues the delete, and closes the dialog unless a neighbour message was opened instead.
     */
    private void delete() {
        if (mMessage != null) {
            boolean showedNextMessage = false;
            boolean isFromSearch = messageListFragment != null;
            if (isFromSearch) {
                showedNextMessage = showNextMessageOrReturn();
            }

            mController.deleteMessage(mMessageReference, null);

            // Closes when there is no list, or when the list was left without an active message;
            // if a neighbour was opened, showNextMessageOrReturn returned false and the dialog
            // stays.
            if (!isFromSearch || showedNextMessage) {
                onBackPressed();
            }
        }
    }

    /**
     * Returns true when the list was reset to no active message, because return-to-list is on or
     * no neighbour could be opened; false means a neighbour is now shown.
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean showNextMessageOrReturn() {
        if (K9.isMessageViewReturnToList() || !showLogicalNextMessage()) {
            showMessageViewPlaceHolder();
            return true;
        } else {
            return false;
        }
    }


    private void showMessageViewPlaceHolder() {
        if (messageListFragment != null) {
            messageListFragment.setActiveMessage(null);
        }
    }

    /**
     * Tries the last used direction first, then next, then previous, and the first success sets
     * lastDirection. After a previous step, for example, it tries previous, and if that fails,
     * next and then previous again.
     */
    private boolean showLogicalNextMessage() {
        boolean result = false;
        if (lastDirection == NEXT) {
            result = showNextMessage();
        } else if (lastDirection == PREVIOUS) {
            result = showPreviousMessage();
        }

        if (!result) {
            result = showNextMessage() || showPreviousMessage();
        }

        return result;
    }

    /**
     * Requires messageListFragment to be non-null, which delete checks before reaching here;
     * returns false when there is no reference or the list has nothing in that direction.
     */
    private boolean showNextMessage() {
        MessageReference ref = getMessageReference();
        if (ref != null) {
            if (messageListFragment.openNext(ref)) {
                lastDirection = NEXT;
                return true;
            }
        }
        return false;
    }

    private boolean showPreviousMessage() {
        MessageReference ref = getMessageReference();
        if (ref != null) {
            if (messageListFragment.openPrevious(ref)) {
                lastDirection = PREVIOUS;
                return true;
            }
        }
        return false;
    }


    /**
     * Checks run in order: an account that cannot move returns silently, a message that cannot
     * move shows a toast, and a null folder is ignored. A move to the spam folder with spam
     * confirmation on stores the target in mDstFolder and waits for doPositiveClick.
     */
    public void onRefile(String dstFolder) {
        if (!mController.isMoveCapable(mAccount)) {
            return;
        }
        if (!mController.isMoveCapable(mMessageReference)) {
            Toast toast = Toast.makeText(getActivity(), R.string.move_copy_cannot_copy_unsynced_message, Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        if (dstFolder == null) {
            return;
        }

        if (dstFolder.equals(mAccount.getSpamFolder()) && K9.isConfirmSpam()) {
            mDstFolder = dstFolder;
            showDialog(R.id.dialog_confirm_spam);
        } else {
            refileMessage(dstFolder);
        }
    }

    /**
     * The parameter is the destination folder; the source folder comes from the current reference,
     * and the listener is asked to advance before the move is queued.
     */
    private void refileMessage(String srcFolder) {
        String destFolderName = srcFolder;
        String folderName = mMessageReference.getFolderServerId();
        MessageReference messageReference = mMessageReference;

        if (mFragmentListener != null) {
            mFragmentListener.showNextMessageOrReturn();
        }

        mController.moveMessage(mAccount, folderName, messageReference, destFolderName);
    }

    /**
     * Reply, reply-all and forward pass a reference built from the loaded message, together with
     * the decryption result the crypto presenter holds.
     */
    public void onReply() {
        if (mMessage != null) {
            MessageActions.actionReply(getActivity(), mMessage.makeMessageReference(), false, messageCryptoPresenter.getDecryptionResultForReply());
        }
    }

    public void onReplyAll() {
        if (mMessage != null) {
            MessageActions.actionReply(getActivity(), mMessage.makeMessageReference(), true, messageCryptoPresenter.getDecryptionResultForReply());
        }
    }

    public void onForward() {
        if (mMessage != null) {
            MessageActions.actionForward(getActivity(), mMessage.makeMessageReference(), messageCryptoPresenter.getDecryptionResultForReply());
        }
    }

    /**
     * Needs both a loaded message and a listener, because the listener does the forwarding.
     */
    public void onForwardAsAttachment() {
        if (mMessage != null && mFragmentListener != null) {
            mFragmentListener.onForwardAsAttachment(mMessage.makeMessageReference(), messageCryptoPresenter.getDecryptionResultForReply());
        }
    }

    public void onEditAsNewMessage() {
        if (mMessage != null) {
            mFragmentListener.onEditAsNewMessage(mMessage.makeMessageReference());
        }
    }


    /**
     * Without both storage permissions it only requests them and returns, so the user must start
     * the action again after granting.
     */
    public void onSaveLargeScreenShot() {
        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        if (!PermissionUtils.hasPermissions(getActivity(), perms)) {
            PermissionUtils.reqPermissions(getActivity(), perms);
            return;
        }

        if (mMessage != null) {
            ScrollView scrollView = mMessageView.findViewById(R.id.scroll_container);
            WebView content = scrollView.findViewById(R.id.message_content);
            // The WebView's initial scale is set before the scroll view and the subject are handed
            // to the picture dialog.
            content.setInitialScale(1);

            // Keys of the three share targets; the click listener below must switch on the same
            // strings.
            ArrayList<DialogBean> beanList = new ArrayList<>();
            beanList.add(new DialogBean("weixin", "微信", R.drawable.ic_share_weixin));
            beanList.add(new DialogBean("weixin_friends", "朋友圈", R.drawable.ic_share_moments));
            beanList.add(new DialogBean("weibo", "微博", R.drawable.ic_share_weibo));

            MessagePictureShareDialog dialog = new MessagePictureShareDialog();
            dialog.setData(beanList);
            dialog.setScrollView(scrollView, mMessage.getSubject());
            // The listener receives the chosen key and the rendered bitmap; unknown keys are
            // ignored.
            dialog.setOnClickListener((type, bitmap) -> {
                switch (type) {
                    case "weixin":
                        ShareUtils.shareWeixinWithBitmap(getActivity(), bitmap);
                        break;
                    case "weixin_friends":
                        ShareUtils.shareMomentsWithBitmap(getActivity(), bitmap);
                        break;
                    case "weibo":
                        ShareUtils.shareWeiboWithFile(getActivity(), bitmap);
                        break;
                    default:
                        break;
                }
            });

            // Shown in the child fragment manager with an empty tag, so it is tied to this
            // dialog's lifetime.
            dialog.show(getChildFragmentManager(), "");
        }
    }

    /**
     * The new state is the inverse of the current flag; the header is redrawn from mMessage
     * afterwards.
     */
    public void onToggleFlagged() {
        if (mMessage != null) {
            boolean newState = !mMessage.isSet(Flag.FLAGGED);
            mController.setFlag(mAccount, mMessage.getFolder().getServerId(), Collections.singletonList(mMessage), Flag.FLAGGED, newState);
            mMessageView.setHeaders(mMessage, mAccount);
        }
    }

    /**
     * Returns silently when the account cannot move or no message is loaded, shows a toast when
     * the controller reports the message as not movable, and otherwise opens the folder picker;
     * onActivityResult finishes the move.
     */
    public void onMove() {
        if ((!mController.isMoveCapable(mAccount))
                || (mMessage == null)) {
            return;
        }
        if (!mController.isMoveCapable(mMessageReference)) {
            Toast toast = Toast.makeText(getActivity(), R.string.move_copy_cannot_copy_unsynced_message, Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        startRefileActivity(ACTIVITY_CHOOSE_FOLDER_MOVE);

    }

    public void onCopy() {
        if ((!mController.isCopyCapable(mAccount))
                || (mMessage == null)) {
            return;
        }
        if (!mController.isCopyCapable(mMessageReference)) {
            Toast toast = Toast.makeText(getActivity(), R.string.move_copy_cannot_copy_unsynced_message, Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        startRefileActivity(ACTIVITY_CHOOSE_FOLDER_COPY);
    }

    /**
     * Archive and spam go through onRefile with the account's folders, so they get the same checks
     * and, for spam, the confirmation.
     */
    public void onArchive() {
        onRefile(mAccount.getArchiveFolder());
    }

    public void onSpam() {
        onRefile(mAccount.getSpamFolder());
    }

    /**
     * The picker gets the current folder, the last chosen folder and the reference;
     * onActivityResult reads a reference back from the result and compares it with the current
     * one.
     */
    private void startRefileActivity(int activity) {
        String accountUuid = mAccount.getUuid();
        String messageFolderServerId = mMessageReference.getFolderServerId();
        String lastSelectionFolderServerId = mAccount.getLastSelectedFolder();
        Intent intent = ChooseFolderActivity.buildLaunchIntent(requireActivity(),
                accountUuid, messageFolderServerId, lastSelectionFolderServerId, false, mMessageReference);
        startActivityForResult(intent, activity);
    }


    /**
     * Routes a result started with a masked code back to its owner and strips the mask. Crypto
     * code 5 goes out as 517: 517 & 512 is 512, and 517 ^ 512 restores 5. The loader bit is tested
     * first, and codes with neither bit are dropped.
     */
    public void onPendingIntentResult(int requestCode, int resultCode, Intent data) {
        if ((requestCode & REQUEST_MASK_LOADER_HELPER) == REQUEST_MASK_LOADER_HELPER) {
            requestCode ^= REQUEST_MASK_LOADER_HELPER;
            messageLoaderHelper.onActivityResult(requestCode, resultCode, data);
            return;
        }

        if ((requestCode & REQUEST_MASK_CRYPTO_PRESENTER) == REQUEST_MASK_CRYPTO_PRESENTER) {
            requestCode ^= REQUEST_MASK_CRYPTO_PRESENTER;
            messageCryptoPresenter.onActivityResult(requestCode, resultCode, data);
            return;
        }
    }

    /**
     * Only successful results are handled; a cancelled picker or document request changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case ACTIVITY_CHOOSE_FOLDER_MOVE:
            case ACTIVITY_CHOOSE_FOLDER_COPY: {
                if (data == null) {
                    return;
                }

                String destFolderName = data.getStringExtra("selectedFolder");
                MessageReference ref = MessageReference.parse(data.getStringExtra("messageReference"));

                // A result for a reference other than the one displayed is ignored, so an old
                // picker result cannot move or copy the wrong message.
                if (mMessageReference.equals(ref)) {
                    mAccount.setLastSelectedFolder(destFolderName);

                    switch (requestCode) {
                        case ACTIVITY_CHOOSE_FOLDER_MOVE: {
                            // A move advances the listener, queues the move and closes the dialog;
                            // a copy leaves the message in place, so the dialog stays open.
                            if (mFragmentListener != null) {
                                mFragmentListener.showNextMessageOrReturn();
                            }
                            moveMessage(ref, destFolderName);
                            dismiss();
                            break;
                        }
                        case ACTIVITY_CHOOSE_FOLDER_COPY: {
                            copyMessage(ref, destFolderName);
                            break;
                        }
                    }
                }
                break;
            }
            // currentAttachmentViewInfo was stored by onSaveAttachment before the picker started;
            // the chosen URI receives the attachment.
            case REQUEST_CODE_CREATE_DOCUMENT: {
                if (data == null || data.getData() == null) {
                    return;
                }

                AttachmentController attachmentController = getAttachmentController(currentAttachmentViewInfo);
                attachmentController.saveAttachmentTo(data.getData());
                break;
            }
        }
    }

    /**
     * Cancelable, so the user can dismiss it while the request is still running.
     */
    public void showProgress() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(getActivity());
        }
        mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDialog.setMessage(getString(R.string.status_loading));
        mDialog.setCancelable(true);
        mDialog.show();

    }

    public void hideProgress() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Every dismissal, whatever caused it, posts a RefreshHistoryEvent on RxBus.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        RxBus.get().post(new RefreshHistoryEvent());
    }

    /**
     * Asks the server for a public share link for the loaded message id and opens the share dialog
     * with the returned URL. The progress dialog is hidden whether the result is OK, not OK, or an
     * error.
     */
    public void onSendAlternate() {
        if (mMessage != null) {
            showProgress();

            Map<String, Object> params = new HashMap<>();
            params.put("isPub", true);
            params.put("mid", mMessage.getMessageId());
            params.put("pass", "");

            // The request runs on the IO scheduler and is observed on the main thread, so both
            // callbacks may touch views.
            ApiClient.INSTANCE.getApiService().mailShare(RequestBodyUtil.getBody(params))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(result -> {
                        if (result.isOk()) {
                            showShareDialog(result.var.shareUrl);
                        }

                        hideProgress();

                    }, e -> {
                        Toast.makeText(getActivity(), "获取分享链接失败", Toast.LENGTH_SHORT).show();
                        hideProgress();
                    });

        }
    }

    /**
     * Offers five targets keyed by fixed strings; most share subject, summary and link, one shares
     * only the link, and the extra button closes the dialog and starts the long screenshot.
     */
    private void showShareDialog(String shareUrl) {
        List<DialogBean> beans = new ArrayList<>();
        beans.add(new DialogBean("weixin", "微信", R.drawable.ic_share_weixin));
        beans.add(new DialogBean("weixin_friends", "朋友圈", R.drawable.ic_share_moments));
        beans.add(new DialogBean("weibo", "微博", R.drawable.ic_share_weibo));
        beans.add(new DialogBean("qq", "QQ好友", R.drawable.ic_share_qq));
        beans.add(new DialogBean("qq_zone", "QQ空间", R.drawable.ic_share_qzone));

        CustomShareDialog shareDialog = new CustomShareDialog(getActivity());
        shareDialog.setData(beans)
                .setOnItemClickListener(type -> {
                    switch (type) {
                        case "weixin":
                            ShareUtils.shareWeixinWebPage(getActivity(), mMessage.getSubject(), mMessage.getSummary(), shareUrl);
                            break;
                        case "weixin_friends":
                            ShareUtils.shareWeixinFriends(getActivity(), mMessage.getSubject(), mMessage.getSummary(), shareUrl);
                            break;
                        case "weibo":
                            ShareUtils.shareWeiboWithText(getActivity(), shareUrl);
                            break;
                        case "qq":
                            ShareUtils.shareQQCard(getActivity(), mMessage.getSubject(), mMessage.getSummary(), shareUrl, false);
                            break;
                        case "qq_zone":
                            ShareUtils.shareQQCard(getActivity(), mMessage.getSubject(), mMessage.getSummary(), shareUrl, true);
                            break;
                        default:
                            break;
                    }
                    shareDialog.dismiss();
                })
                .setOnClickListener(view -> {
                    shareDialog.dismiss();
                    onSavePicture();
                })
                .show();
    }

    private void onSavePicture() {
        onSaveLargeScreenShot();
    }

    /**
     * Flips the seen flag of the loaded message and redraws the header.
     */
    public void onToggleRead() {
        if (mMessage != null) {
            mController.setFlag(mAccount, mMessage.getFolder().getServerId(),
                    Collections.singletonList(mMessage), Flag.SEEN, !mMessage.isSet(Flag.SEEN));
            mMessageView.setHeaders(mMessage, mAccount);
        }
    }

    /**
     * Sets seen to true whatever its current value; does nothing before the message is loaded.
     */
    public void markRead() {
        if (mMessage != null) {
            mController.setFlag(mAccount, mMessage.getFolder().getServerId(),
                    Collections.singletonList(mMessage), Flag.SEEN, true);
            mMessageView.setHeaders(mMessage, mAccount);
        }
    }

    /*
     * Set the progress bar visibility of the activity.
     */
    private void setProgress(boolean progress) {
        if (mFragmentListener != null) {
            mFragmentListener.setProgress(progress);
        }
    }

    /**
     * Both take the source folder from the displayed reference, not from the reference argument.
     */
    public void moveMessage(MessageReference reference, String destination) {
        mController.moveMessage(mAccount, mMessageReference.getFolderServerId(), reference, destination);
    }

    public void copyMessage(MessageReference reference, String destination) {
        mController.copyMessage(mAccount, mMessageReference.getFolderServerId(), reference, destination);
    }


    /**
     * Builds the dialog for an id, targets it at this fragment with the id as request code so the
     * callbacks below receive it, and shows it in the parent manager under a tag built from the
     * id. An unknown id throws.
     */
    private void showDialog(int dialogId) {
        DialogFragment fragment;
        if (dialogId == R.id.dialog_confirm_delete) {
            String title = getString(R.string.dialog_confirm_delete_title);
            String message = getString(R.string.dialog_confirm_delete_message);
            String confirmText = getString(R.string.dialog_confirm_delete_confirm_button);
            String cancelText = getString(R.string.dialog_confirm_delete_cancel_button);

            fragment = ConfirmationDialogFragment.newInstance(dialogId, title, message, confirmText, cancelText);
        } else if (dialogId == R.id.dialog_confirm_spam) {
            String title = getString(R.string.dialog_confirm_spam_title);
            String message = getResources().getQuantityString(R.plurals.dialog_confirm_spam_message, 1);
            String confirmText = getString(R.string.dialog_confirm_spam_confirm_button);
            String cancelText = getString(R.string.dialog_confirm_spam_cancel_button);

            fragment = ConfirmationDialogFragment.newInstance(dialogId, title, message, confirmText, cancelText);
        } else if (dialogId == R.id.dialog_attachment_progress) {
            String title = getString(R.string.dialog_attachment_progress_title);
            // The size comes from the attachment stored by onViewAttachment or onSaveAttachment,
            // so one of them must have run first.
            int size = currentAttachmentViewInfo.size;
            fragment = AttachmentDownloadDialogFragment.newInstance(size, title);
        } else {
            throw new RuntimeException("Called showDialog(int) with unknown dialog id.");
        }

        fragment.setTargetFragment(this, dialogId);
        fragment.show(getParentFragmentManager(), getDialogTag(dialogId));
    }


    /**
     * executePendingTransactions makes a dialog whose show is still queued findable by tag;
     * dismissAllowingStateLoss allows removal after state has been saved.
     */
    private void removeDialog(int dialogId) {
        if (!isAdded()) {
            return;
        }

        FragmentManager fragmentManager = getParentFragmentManager();
        fragmentManager.executePendingTransactions();

        DialogFragment fragment = (DialogFragment) fragmentManager.findFragmentByTag(getDialogTag(dialogId));
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
    }


    /**
     * Locale.US keeps the digits ASCII, so show and remove always build the same tag; id 7 gives
     * "dialog-7".
     */
    private String getDialogTag(int dialogId) {
        return String.format(Locale.US, "dialog-%d", dialogId);
    }


    /**
     * Spam confirmation uses the folder stored by onRefile and then clears it.
     */
    @Override
    public void doPositiveClick(int dialogId) {
        if (dialogId == R.id.dialog_confirm_delete) {
            delete();
        } else if (dialogId == R.id.dialog_confirm_spam) {
            refileMessage(mDstFolder);
            mDstFolder = null;
        }
    }

    @Override
    public void doNegativeClick(int dialogId) {
        /* do nothing */
    }

    @Override
    public void dialogCancelled(int dialogId) {
        /* do nothing */
    }

    public MessageReference getMessageReference() {
        return mMessageReference;
    }

    public boolean isMessageRead() {
        return mMessage != null && mMessage.isSet(Flag.SEEN);
    }

    public boolean isCopyCapable() {
        return mController.isCopyCapable(mAccount);
    }

    public boolean isMoveCapable() {
        return mController.isMoveCapable(mAccount);
    }

    /**
     * False when the message already sits in the archive folder or the account has none; the spam
     * check below works the same way.
     */
    public boolean canMessageBeArchived() {
        return (!mMessageReference.getFolderServerId().equals(mAccount.getArchiveFolder())
                && mAccount.hasArchiveFolder());
    }

    public boolean canMessageBeMovedToSpam() {
        return (!mMessageReference.getFolderServerId().equals(mAccount.getSpamFolder())
                && mAccount.hasSpamFolder());
    }


    public Context getApplicationContext() {
        return mContext;
    }

    public void runOnMainThread(Runnable runnable) {
        handler.post(runnable);
    }

    public void disableAttachmentButtons(AttachmentViewInfo attachment) {

    }

    public void enableAttachmentButtons(AttachmentViewInfo attachment) {

    }

    /**
     * The progress dialog is sized from currentAttachmentViewInfo.
     */
    public void showAttachmentLoadingDialog() {
        showDialog(R.id.dialog_attachment_progress);
    }

    /**
     * Posted through the handler so callers on other threads can use it; removeDialog returns
     * early if the fragment is no longer added.
     */
    public void hideAttachmentLoadingDialogOnMainThread() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(R.id.dialog_attachment_progress);
            }
        });
    }

    public void refreshAttachmentThumbnail(AttachmentViewInfo attachment) {
        mMessageView.refreshAttachmentThumbnail(attachment);
    }

    @Override
    public void onClickShowSecurityWarning() {
        messageCryptoPresenter.onClickShowCryptoWarningDetails();
    }

    @Override
    public void onClickSearchKey() {
        messageCryptoPresenter.onClickSearchKey();
    }

    @Override
    public void onClickShowCryptoKey() {
        messageCryptoPresenter.onClickShowCryptoKey();
    }


    /**
     * View side of the crypto presenter: reload requests go to the loader helper, pending intents
     * are started through the activity with the crypto bit, and dialogs are shown in the parent
     * manager.
     */
    private MessageCryptoPresenter.MessageCryptoMvpView messageCryptoMvpView =
            new MessageCryptoPresenter.MessageCryptoMvpView() {
                @Override
                public void redisplayMessage() {
                    messageLoaderHelper.asyncReloadMessage();
                }

                @Override
                public void startPendingIntentForCryptoPresenter(IntentSender si, Integer requestCode, Intent fillIntent,
                                                                 int flagsMask, int flagValues, int extraFlags) throws IntentSender.SendIntentException {
                    // A null request code means no result is wanted, so the intent is started
                    // without the mask.
                    if (requestCode == null) {
                        getActivity().startIntentSender(si, fillIntent, flagsMask, flagValues, extraFlags);
                        return;
                    }

                    // The activity's startIntentSenderForResult delivers to the activity's
                    // onActivityResult, not this fragment's; bit 9 lets onPendingIntentResult pass
                    // the result back to the presenter.
                    requestCode |= REQUEST_MASK_CRYPTO_PRESENTER;
                    getActivity().startIntentSenderForResult(
                            si, requestCode, fillIntent, flagsMask, flagValues, extraFlags);
                }

                @Override
                public void showCryptoInfoDialog(MessageCryptoDisplayStatus displayStatus, boolean hasSecurityWarning) {
                    CryptoInfoDialog cryptoInfoDialog = CryptoInfoDialog.newInstance(displayStatus, hasSecurityWarning);
                    // Targeting this fragment lets the dialog call the
                    // OnClickShowCryptoKeyListener methods here.
                    cryptoInfoDialog.setTargetFragment(MessageViewDialogFragment.this, 0);
                    cryptoInfoDialog.show(getParentFragmentManager(), "crypto_info_dialog");
                }

                @Override
                public void restartMessageCryptoProcessing() {
                    // The view returns to its loading state before the helper redoes crypto
                    // processing, whose results come back through messageLoaderCallbacks.
                    mMessageView.setToLoadingState();
                    messageLoaderHelper.asyncRestartMessageCryptoProcessing();
                }

                @Override
                public void showCryptoConfigDialog() {
                    AccountSettingsActivity.startCryptoSettings(getActivity(), mAccount.getUuid());
                }
            };

    /**
     * onMessageDataLoadFinished sets mMessage, which the actions rely on, and the view-info
     * callbacks draw the body. Each of these clears showProgressThreshold, so the next progress
     * report starts a fresh delay.
     */
    private MessageLoaderHelper.MessageLoaderCallbacks messageLoaderCallbacks =
            new MessageLoaderHelper.MessageLoaderCallbacks() {
                @Override
                public void onMessageDataLoadFinished(LocalMessage message) {
                    // Set before the header is drawn and before markRead, because both read it.
                    mMessage = message;
                    mMessageView.resetMessageView();
                    displayHeaderForLoadingMessage(message);
                    markRead();
                    mMessageView.setToLoadingState();
                    showProgressThreshold = null;
                }

                @Override
                public void onMessageDataLoadFailed() {
                    // The error view's retry button calls reloadMessage, which restarts the whole
                    // load.
                    mMessageView.showNetworkErrorView(view -> reloadMessage());
                    showProgressThreshold = null;
                }

                @Override
                public void onMessageViewInfoLoadFinished(MessageViewInfo messageViewInfo) {
                    showMessage(messageViewInfo);
                    showProgressThreshold = null;
                }

                @Override
                public void onMessageViewInfoLoadFailed(MessageViewInfo messageViewInfo) {
                    // A failed view-info load is still shown, using the info the helper supplied.
                    showMessage(messageViewInfo);
                    showProgressThreshold = null;
                }

                @Override
                public void setLoadingProgress(int current, int max) {
                    // The first report only starts the delay at now plus 500000 ms. Later reports
                    // are drawn once that time has passed, and the field then becomes 0 so every
                    // further report is drawn. Example: a first call at t=1000 sets 501000, a call
                    // at 200000 is ignored, and a call at 502000 draws and sets 0.
                    if (showProgressThreshold == null) {
                        showProgressThreshold = SystemClock.elapsedRealtime() + PROGRESS_THRESHOLD_MILLIS;
                    } else if (showProgressThreshold == 0
                            || SystemClock.elapsedRealtime() > showProgressThreshold) {
                        showProgressThreshold = 0L;
                        mMessageView.setLoadingProgress(current, max);
                    }
                }

                @Override
                public void onDownloadErrorMessageNotFound() {
                    Timber.d("onDownloadErrorMessageNotFound");
                }

                @Override
                public void onDownloadErrorNetworkError() {
                    Timber.d("onDownloadErrorNetworkError");
                }

                @Override
                public void startIntentSenderForMessageLoaderHelper(IntentSender si, int requestCode, Intent fillIntent,
                                                                    int flagsMask, int flagValues, int extraFlags) {
                    // Resets the progress delay, then tags the code with bit 8 so
                    // onPendingIntentResult routes the result to the loader helper; a failed
                    // launch is only logged.
                    showProgressThreshold = null;

                    requestCode |= REQUEST_MASK_LOADER_HELPER;

                    try {
                        getActivity().startIntentSenderForResult(
                                si, requestCode, fillIntent, flagsMask, flagValues, extraFlags);
                    } catch (IntentSender.SendIntentException e) {
                        Timber.e(e, "Irrecoverable error calling PendingIntent!");
                    }
                }

                @Override
                public void onMessageTagStatusLoadFinished(int status, boolean showBottomMenu, List<TaskStatusResult.ReceiverStatus> receiverStatuses) {
                    // The recipient strip is hidden first and shown again only for task mail.
                    headerLayout.setVisibility(View.GONE);
                    // For approval mail, status 0 shows the approve/disapprove panel as far as
                    // showBottomMenu allows; 1 and 2 show the approved or disapproved tag and hide
                    // the panel; other values change nothing.
                    if (mMessage.getMailTag() == Message.MailTag.LEAVE_APPROVAL
                            || mMessage.getMailTag() == Message.MailTag.NORMAL_APPROVAL) {
                        // 0: pending, 1: approved, 2: disapproved
                        switch (status) {
                            case 0:
                                mMessageView.setApprovalControlPannelVisible(showBottomMenu, new OnApprovalPannelClickListener() {
                                    @Override
                                    public void onApprovalClick() {
                                        showInputApprovalReasonDialog(true);
                                    }

                                    @Override
                                    public void onDisapprovalClick() {
                                        showInputApprovalReasonDialog(false);
                                    }
                                });
                                break;

                            case 1:
                                mMessageView.showMailTagStatus(R.drawable.tag_approval);
                                mMessageView.setApprovalControlPannelVisible(false, null);
                                break;

                            case 2:
                                mMessageView.showMailTagStatus(R.drawable.tag_disapproval);
                                mMessageView.setApprovalControlPannelVisible(false, null);
                                break;
                            default:
                                break;
                        }
                    } else if (mMessage.getMailTag() == Message.MailTag.TASK_MAIL) {

                        // A null list keeps the previous statuses in mReceiverStatusList.
                        if (receiverStatuses != null) {
                            mReceiverStatusList.clear();
                            mReceiverStatusList.addAll(receiverStatuses);
                        }

                        // 0: in progress, 1: finished
                        switch (status) {
                            // While the task runs, the finish panel appears only when the bottom
                            // menu is allowed and the current user has not completed; if the user
                            // has completed, the completed tag is shown instead. Finishing sends
                            // the message's control value through the loader helper.
                            case 0:
                                boolean controlVisible = false;
                                if (showBottomMenu && !isCurrentUserTaskComplete(receiverStatuses)) {
                                    controlVisible = true;
                                }

                                if (controlVisible) {
                                    mMessageView.setTaskMailControlPannelVisible(controlVisible, view -> {
                                        finishTask(mMessage.getCtrls().getWmi());
                                    });
                                }

                                if (showBottomMenu && isCurrentUserTaskComplete(receiverStatuses)) {
                                    mMessageView.showMailTagStatus(R.drawable.tag_task_complete);
                                }

                                break;
                            // A finished task shows the completed tag and hides the panel;
                            // statuses other than 0 and 1 change neither.
                            case 1:
                                mMessageView.showMailTagStatus(R.drawable.tag_task_complete);
                                mMessageView.setTaskMailControlPannelVisible(false, null);
                                break;
                        }

                        //更新头部信息
                        headerLayout.setVisibility(View.VISIBLE);
                        onAddRecipientView(receiverStatuses);
                    }
                }
            };


    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Restores the reference from the arguments if none is set, then restarts loading through
     * displayMessage.
     */
    private void reloadMessage() {
        if (mMessageReference == null) {
            mMessageReference = MessageReference.parse(getArguments().getString(ARG_REFERENCE));
        }

        displayMessage(mMessageReference);
    }

    /**
     * Finds the first status whose receiver uid, as a string, equals the account's user id and
     * returns whether its status is 1; no match or a null list gives false. Uid 42 matches user id
     * "42", and a status of 0 there yields false.
     */
    private boolean isCurrentUserTaskComplete(List<TaskStatusResult.ReceiverStatus> data) {
        if (null != data) {
            String userId = mAccount.getUserID();

            for (TaskStatusResult.ReceiverStatus receiverStatus : data) {

                if (String.valueOf(receiverStatus.receiverUid).equals(userId)) {
                    if (receiverStatus.status == 1) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }

        return false;
    }

    public void zoom(KeyEvent event) {

    }

    /**
     * Rebuilds the strip from scratch: a summary label (a fixed text when no one is pending,
     * otherwise the pending count followed by a fixed suffix), then one item per receiver with
     * status 0. Null or empty input leaves the strip untouched. Statuses 0, 1, 0 give a count of 2
     * and two items.
     */
    private void onAddRecipientView(List<TaskStatusResult.ReceiverStatus> taskData) {
        if (null == taskData || taskData.size() == 0) {
            return;
        }

        headerLayout.removeAllViews();

        int unCompleteCount = 0;

        for (int i = 0; i < taskData.size(); i++) {
            TaskStatusResult.ReceiverStatus bean = taskData.get(i);
            if (null != bean && bean.status == 0) {
                unCompleteCount++;
            }
        }
        if (unCompleteCount == 0) {
            headerLayout.addTextView("全部完成");
        } else {
            headerLayout.addTextView(unCompleteCount + "人未完成");
        }

        for (int i = 0; i < taskData.size(); i++) {
            TaskStatusResult.ReceiverStatus bean = taskData.get(i);
            if (bean.status == 0) {
                HorizontalHeaderLayout2.HeaderItem headerItem = new HorizontalHeaderLayout2.HeaderItem();
                headerItem.name = bean.receiverName;
                headerItem.email = bean.email;
                headerLayout.addHeaderItem(headerItem);
            }
        }


        // The dot view refresh is posted with a 500 ms delay instead of running at once.
        handler.postDelayed(() -> headerLayout.refreshDotView(), 500);
    }

    /**
     * The dialog reports the choice and the entered reason to uploadApprovalReason and closes
     * right away, before the request finishes.
     */
    public void showInputApprovalReasonDialog(boolean agree) {
        String title = getString(R.string.approval_reason);
        String buttonText = agree ? getString(R.string.confirm_approval) : getString(R.string.confirm_disapproval);
        CustomApprovalDialog inputDialog = new CustomApprovalDialog(getActivity());
        inputDialog.setTitle(title)
                .setButtonText(buttonText)
                .setApproval(agree)
                .setOnClickListener(((approval, reason) -> {
                    uploadApprovalReason(approval, reason);
                    inputDialog.dismiss();
                })).show();
    }

    /**
     * Posts the decision with the message's control value as approval id; an OK result is followed
     * by a reply to the sender, and an error shows a toast. The subscription is added to the
     * hosting activity's disposables, so the host must be a K9Activity.
     */
    private void uploadApprovalReason(boolean agree, String content) {
        // 1: approve, 2: disapprove
        int status = agree ? 1 : 2;
        Map<String, Object> params = new HashMap<>();
        params.put("approvalId", mMessage.getCtrls().getWmi());
        params.put("status", status);
        params.put("message", content);

        ((K9Activity) getActivity()).disposables.add(ApiClient.INSTANCE.getApiService().approvalMail(RequestBodyUtil.getBody(params))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<ApprovalMailResult>() {
                    @Override
                    public void accept(ApprovalMailResult approvalMailResult) throws Exception {
                        if (approvalMailResult.isOk()) {
                            replyApprovalMessage(agree, content);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Toast.makeText(mContext, mContext.getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * Sends the reason as a reply to the first From address only, quoting it as text and as HTML
     * built by MessageTextUtils, without attachments. An OK result requests the tag status again
     * so the panel updates.
     */
    private void replyApprovalMessage(boolean agree, String content) {
        Map<String, Object> replayParams = new HashMap<>();
        Map<String, Object> attrs = new HashMap<>();

        List<String> receviers = new ArrayList<>();

        // Only index 0 of the From array is used, so the message needs at least one sender.
        receviers.add(mMessage.getFrom()[0].getAddress());

        attrs.put("to", receviers.toArray());

        replayParams.put("action", "deliver");
        replayParams.put("id", mMessage.getMessageId());
        replayParams.put("quoteTextStart", content);
        replayParams.put("quoteHTMLStart", MessageTextUtils.processApprovalReplayMessage(agree, content));
        replayParams.put("toAll", true);
        replayParams.put("withAttachments", false);
        replayParams.put("attrs", attrs);

        ((K9Activity) getActivity()).disposables.add(ApiClient.INSTANCE.getApiService().replayMessage(RequestBodyUtil.getBody(replayParams))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(replyResult -> {
                    if (replyResult.isOk()) {
                        //提交成功后重新拉取TagMailStatus
                        getTagMailStatus(mMessage.getCtrls());
                    }
                }, throwable -> {
                    Toast.makeText(mContext, mContext.getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
                }));
    }

    /**
     * Callbacks for the approval panel buttons; both open the reason dialog with the matching
     * choice.
     */
    interface OnApprovalPannelClickListener {
        void onApprovalClick();

        void onDisapprovalClick();
    }

    /**
     * Stored first because showAttachmentLoadingDialog and the document result read
     * currentAttachmentViewInfo.
     */
    @Override
    public void onViewAttachment(AttachmentViewInfo attachment) {
        currentAttachmentViewInfo = attachment;
        getAttachmentController(attachment).viewAttachment();
    }

    /**
     * Lets the user pick a target with the system document picker, using the attachment's MIME
     * type and name; the result arrives under REQUEST_CODE_CREATE_DOCUMENT. Without an app that
     * handles the request, only a toast appears.
     */
    @Override
    public void onSaveAttachment(AttachmentViewInfo attachment) {
        currentAttachmentViewInfo = attachment;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.setType(attachment.mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, attachment.displayName);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(intent, REQUEST_CODE_CREATE_DOCUMENT);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), R.string.error_activity_not_found, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shares onActivityResult's switch with the two folder-picker codes, so it must differ from 1
     * and 2.
     */
    private static final int REQUEST_CODE_CREATE_DOCUMENT = 3;

    private AttachmentViewInfo currentAttachmentViewInfo;

    /**
     * A new controller per call, bound to the given attachment with this fragment as its callback
     * host.
     */
    private AttachmentController getAttachmentController(AttachmentViewInfo attachment) {
        return new AttachmentController(mController, this, attachment);
    }

    public void onRecall() {
    }

    /**
     * Implemented by the message list this dialog attaches to; onAttach casts the parent or the
     * sibling list to it.
     */
    public interface MessageViewFragmentListener {
        void onForward(MessageReference messageReference, Parcelable decryptionResultForReply);

        void disableDeleteAction();

        void onReplyAll(MessageReference messageReference, Parcelable decryptionResultForReply);

        void onReply(MessageReference messageReference, Parcelable decryptionResultForReply);

        void showNextMessageOrReturn();

        void setProgress(boolean b);

        void onForwardAsAttachment(MessageReference messageReference, Parcelable decryptionResultForReply);

        void onEditAsNewMessage(MessageReference messageReference);
    }


}
