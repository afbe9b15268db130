package com.tortatix.module.mail.read;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.enums.EnCardTaskType;
import com.tortatix.lib.base.enums.EnRefreshMessageListType;
import com.tortatix.lib.base.event.AdjustTextSizeEvent;
import com.tortatix.lib.base.event.FloatWindowEvent;
import com.tortatix.lib.base.event.HandlerActivityResultEvent;
import com.tortatix.lib.base.event.RefreshBadgeCountEvent;
import com.tortatix.lib.base.event.RefreshMessageListEvent;
import com.tortatix.lib.base.event.ThreadListViewScrollByEvent;
import com.tortatix.lib.base.http.BaseResult;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.UpdateDeferTimeBean;
import com.tortatix.lib.base.model.common.AdvertisementResult;
import com.tortatix.lib.base.model.common.PushMsg;
import com.tortatix.lib.base.model.common.ReportActionResult;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageContentResult;
import com.tortatix.lib.base.model.mail.MessageFlags;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.mail.MessageListResult;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.permission.RequestPermissionWrapper;
import com.tortatix.lib.base.permission.RequestPermissionWrapperKt;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.DateTimeUtil;
import com.tortatix.lib.base.util.DeviceUtil;
import com.tortatix.lib.base.util.ReportUtils;
import com.tortatix.lib.base.util.ShareUtils;
import com.tortatix.lib.base.util.SoundPoolHelper;
import com.tortatix.lib.base.util.WindowUtils;
import com.tortatix.lib.base.widget.adview.FloatPopView;
import com.tortatix.lib.base.widget.pickerview.builder.TimePickerBuilder;
import com.tortatix.lib.base.widget.pickerview.view.TimePickerView;
import com.tortatix.lib.localstore.LocalDBStore;
import com.tortatix.lib.localstore.entity.MessageItemEntity;
import com.tortatix.lib.localstore.entity.MessageTextEntity;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.read.adapter.ContentNode;
import com.tortatix.module.mail.read.adapter.InfoNode;
import com.tortatix.module.mail.read.adapter.ThreadListAdapter;
import com.tortatix.module.mail.read.view.MessageAttachmentView;
import com.tortatix.module.mail.read.view.MessageBottomView;
import com.tortatix.module.mail.read.view.MessageContentView;
import com.tortatix.module.mail.read.view.MessageRecallView;
import com.tortatix.module.mail.read.view.MessageSubjectView;
import com.tortatix.module.mail.read.view.NavigationView;
import com.tortatix.module.mail.read.view.ThreadHeaderView;
import com.wpsdk.dfga.sdk.DfgaPlatform;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReadThreadActivity extends BaseActivity {
    /**
     * Number of header rows added to the adapter (the subject header inflated in initView); it is
     * added to a data index to get the adapter position used by getViewByPosition.
     */
    private static final int THREAD_LIST_HEADER_COUNT = 1;
    /**
     * The id of the message this screen shows. getMsgId, the loaders and pre/next all read it.
     */
    public String msgId;
    /**
     * Account used for the server calls; set from the push or "uid" extra, otherwise filled lazily
     * by getCurrentAccount with the default account.
     */
    private Account account;
    /**
     * Task popup shown after the read action is reported; kept so a second report does not stack
     * another popup and so onDestroy can release it.
     */
    public  FloatPopView floatView;
    private RecyclerView recyclerView;
    /**
     * Node adapter for the thread: its data list holds InfoNode rows and, after each expanded one,
     * a ContentNode row with the message body.
     */
    private ThreadListAdapter threadAdapter = new ThreadListAdapter();
    /**
     * Chosen from the "is_thread_mode" extra; decides in loadMessageData whether the whole thread
     * or only the single message is fetched.
     */
    private boolean isThreadMode = false;

    /**
     * The message currently treated as open; node lookups in refreshThreadMessageContent and
     * getMessageContentView match rows against its id.
     */
    public MessageInfo messageInfo;
    /**
     * Body of the current message, taken from the local cache or the server and passed to the
     * header, navigation and bottom views.
     */
    private MessageContent messageContent;
    private NavigationView navigationView;
    private MessageSubjectView messageSubjectView;
    /**
     * Created in initData with the activity's disposable container, so its requests share the
     * activity's subscription lifetime.
     */
    public ReadMessagePresenter readMessagePresenter;
    private MessageBottomView messageBottomView;
    /**
     * Tag ids of the current message; filled from the intent's MessageInfo or refreshTag and
     * returned to the caller in doHandlerBackPress.
     */
    public List<String> tags;
    /**
     * Only read when building the time picker title; while null the picker shows a prompt instead
     * of a date and hides its cancel button.
     */
    private Date mailSendTime;
    private SoundPoolHelper soundPoolHelper;
    /**
     * Registered by the content view; adjustTextSize forwards AdjustTextSizeEvent to it when one
     * is set.
     */
    private MessageContentView.FontSizeChangedCallback fontSizeChangedCallback;
    public MessageRecallView.RecallStatusChangedCallback recallStatusChangedCallback;
    public RelativeLayout messageNetWorkErrorView;
    private boolean isFromReceiveList;  // 是否从回执列表进来的
    private Button mRetryButton;
    private  TimePickerView timePicker;

    /**
     * Uid of the account a push or "uid" extra targeted; empty when launched without one, which
     * lets the task popup show for the default account.
     */
    public String pushUid = "";
    public RequestPermissionWrapper requestPermissionWrapper = RequestPermissionWrapperKt.addRequestPermissionWrapper(this);
    /**
     * Number of messages loaded into the list; a value above 1 puts "N封邮件" into the title bar, and
     * it is decremented when a message is deleted or moved.
     */
    public int msgCount = 0;
    /**
     * Ordered ids from the "msg_list" extra that pre and next step through; null disables both and
     * makes hasPre/hasNext return false.
     */
    public  List<String> messageInfoList;

    /**
     * Copied from the MessageInfo passed in the intent.
     */
    public String[] threadMessageIds;

    /**
     * Layout holding the RecyclerView, navigation bar, bottom bar and network error container
     * looked up in initView.
     */
    @Override
    protected int getLayoutId() {

        return R.layout.mail_activity_read_thread;
    }

    /**
     * Presenter creation comes first because every loader started from initView calls into it.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        readMessagePresenter = new ReadMessagePresenter(mCompositeSubscription);

        reportTaskAction();
        ShareUtils.initWbSdk(this);
    }

    /**
     * Reapplies the skin colors each time the screen returns to the front, since the theme may
     * have changed while it was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        changeSkin();
    }

    /**
     * Reports the read-one-message task; a result with a non-null payload is handed to
     * showTaskFloatView as the advertisement to display.
     */
    private void reportTaskAction() {
        ReportUtils.reportAction(EnCardTaskType.READ_ONE_MESSAGE, new OnNetResultListener<ReportActionResult>() {
            @Override
            public void onSuccess(ReportActionResult result) {
                if (result == null || result.getVar() == null) {
                    return;
                }
                showTaskFloatView(result.getVar());
            }
        });
    }

    /**
     * Shows, keeps or hides the task popup for an advertisement; a null advertisement dismisses a
     * popup that is showing.
     */
    private void showTaskFloatView(AdvertisementResult.Advertisement advertisement) {
        Account account = AccountStore.getDefaultAccount();
        // When the screen was opened for a push or "uid" extra of another account than the default
        // one, the popup is skipped entirely.
        if (!TextUtils.isEmpty(getPushUid()) && !getPushUid().equals(account.getUserInfo().uid)) {
            return;
        }
        if (advertisement != null) {
            // An already visible popup is left as it is rather than replaced.
            if (floatView != null && floatView.isShowing()) {
                return;
            }
            floatView = new FloatPopView(this, advertisement);
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
            // The popup area height is 600dp converted to pixels for this device, while the width
            // is the full screen width in pixels.
            int screenHeight = DeviceUtil.dip2px(this,600);
            floatView.initPosition(screenWidth, screenHeight).show();
        } else {
            if (floatView != null && floatView.isShowing()) {
                floatView.dismiss();
            }
        }
    }

    /**
     * Called from onDestroy so the popup does not outlive the activity.
     */
    private void hiddenTaskFloatView() {
        if (floatView != null) floatView.release();
    }

    /**
     * Tints the back, next and previous icons of the navigation bar with the current skin's dark
     * color and updates the status bar colors.
     */
    private void changeSkin() {
        int colorPrimary = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor();
        ChangeSkinManager.getInstance().setStatusColors(this);
        navigationView.setLeftImageColor(colorPrimary);
        navigationView.setNextImageColor(colorPrimary);
        navigationView.setPreImageColor(colorPrimary);
    }

    /**
     * Refreshes subject, navigation and bottom bar from messageInfo and messageContent; the
     * subject view is left untouched when opened from the receipt list.
     */
    public void refreshView() {
        if (!isFromReceiveList)
            messageSubjectView.refreshView(messageInfo);
        navigationView.refreshView(messageContent, messageInfo);
        messageBottomView.refreshView(messageContent, messageInfo);
    }

    /**
     * Only the bottom bar is refreshed here, with the content and info of the message that was
     * just expanded in the list.
     */
    public void updataMessageDataForView(MessageContent messageContentDate, MessageInfo messageInfoData) {
        messageBottomView.refreshView(messageContentDate,messageInfoData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the stored text size to 100 when leaving, so the next reading screen starts from
        // the default size.
        WMKV.setInt("key_text_size", 100);
        hiddenTaskFloatView();
        if (soundPoolHelper != null) soundPoolHelper.release();
    }

    /**
     * With an empty title the subtitle moves into the title slot and the subtitle slot is cleared;
     * otherwise both are shown as given.
     */
    private void setWindowTitle(String title, String subtitle) {
        if (TextUtils.isEmpty(title)) {
            navigationView.setTitle(subtitle);
            navigationView.setSubTitle("");
        } else {
            navigationView.setTitle(title);
            navigationView.setSubTitle(subtitle);
        }
    }

    public void setFontSizeChangedCallback(MessageContentView.FontSizeChangedCallback fontSizeChangedCallback) {
        this.fontSizeChangedCallback = fontSizeChangedCallback;
    }

    public void setRecallStatusChangedCallback(MessageRecallView.RecallStatusChangedCallback recallStatusChangedCallback) {
        this.recallStatusChangedCallback = recallStatusChangedCallback;
    }

    /**
     * Chooses the title from scroll position: while the header row (position 0) is visible the
     * subject is already on screen, so only the count is shown; once scrolled past, the subject
     * text is shown in the bar.
     */
    private void refreshWindowTitle() {
        int firstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        if (firstVisibleItemPosition == 0) {
            // Example: msgCount 3 gives title "3封邮件" and an empty subtitle; msgCount 1 gives an
            // empty title and subtitle.
            setWindowTitle("", msgCount > 1 ? msgCount + "封邮件" : "");
        } else {
            // messageInfo is null until a load succeeds, so the subject title is only set once a
            // message is known.
            if (null != messageInfo) {
                setWindowTitle(messageSubjectView.getSubjectView().getText().toString(), msgCount > 1 ? msgCount + "封邮件" : "");
            }
        }
    }

    /**
     * Binds views, installs the list header and callbacks, reads the launch extras into the shared
     * state and then starts loading; the extras must be read before loadMessageData because the
     * loaders use msgId and account.
     */
    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.message_list_container);
        navigationView = findViewById(R.id.message_nav_view);
        messageBottomView = findViewById(R.id.message_bottom_view);
        messageNetWorkErrorView = findViewById(R.id.network_error_container);
        mRetryButton = findViewById(R.id.retry_button);
        // Retry always reloads the thread list, whichever mode the screen is in.
        mRetryButton.setOnClickListener(v -> getThreadListInfo());

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The subject view lives in the adapter's header row instead of the activity layout, so it
        // scrolls away with the list and is found through the inflated header.
        View header = getLayoutInflater().inflate(R.layout.mail_thread_list_header, recyclerView, false);
        messageSubjectView = header.findViewById(R.id.message_subject_view);
        threadAdapter.addHeaderView(header);
        recyclerView.setAdapter(threadAdapter);

        // When the adapter needs the body for a message row it asks requestMessageContent for that
        // row's MessageInfo and passes its own listener for the result.
        threadAdapter.setChildContentRequest((node, messageContentRequestSuccess) -> requestMessageContent(((InfoNode) node).getMessageInfo(), messageContentRequestSuccess));

        // Scroll change listeners on views exist from API 23, so older devices never update the
        // title while scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                refreshWindowTitle();
            });
        }

        // The three views get the activity so they can call back into it, for example for pre/next
        // and more options.
        navigationView.setActivity(this);
        messageSubjectView.setActivity(this);
        messageBottomView.setActivity(this);
        if (getIntent() != null) {
            if (getIntent().hasExtra("push_msg")) {//推送邮件
                PushMsg pushMsg = (PushMsg) getIntent().getSerializableExtra("push_msg");
                if (null != pushMsg) {
                    //获取账户信息
                    msgId = pushMsg.msgId;
                    pushUid = pushMsg.uid;
                    account = AccountStore.getAccountByUid(pushMsg.uid);
                }
            }
            // Checked after the push extra, so an "id" extra overrides the push message id; the
            // account is only switched when a non-empty "uid" is also given.
            if (getIntent().hasExtra("id")) {//收到邮件
                msgId = getIntent().getStringExtra("id");
                if (getIntent().hasExtra("uid") && !TextUtils.isEmpty(getIntent().getStringExtra("uid"))) {
                    pushUid = getIntent().getStringExtra("uid");
                    account = AccountStore.getAccountByUid(pushUid);
                }
            }
            // The list is cast unchecked from the serializable extra; its order defines what pre
            // and next move to.
            if (getIntent().hasExtra("msg_list")) {
                messageInfoList = (List<String>) getIntent().getSerializableExtra("msg_list");
            }
            if (getIntent().hasExtra("from_receive_list")) {
                isFromReceiveList = getIntent().getBooleanExtra("from_receive_list", false);
            } else {
                isFromReceiveList = false;
            }
            // Defaults to single-message mode when the extra is absent.
            isThreadMode = getIntent().getBooleanExtra("is_thread_mode", false);
            // A MessageInfo passed in lets the subject and tags show before the network load
            // finishes.
            if (getIntent().hasExtra("msg_info")) {
                messageInfo = (MessageInfo) getIntent().getSerializableExtra("msg_info");
                if (messageInfo != null) {
                    tags = messageInfo.tag;
                    threadMessageIds = messageInfo.threadMessageIds;
                }
                messageSubjectView.refreshView(messageInfo);
            }
        }

        // Runs last, after msgId, account and the mode flag have been set from the intent.
        loadMessageData();
    }

    public String getPushUid() {
        return pushUid;
    }

    /**
     * Thread mode fetches every message of the conversation; otherwise only the message with msgId
     * is fetched, and both then read the body.
     */
    public void loadMessageData() {
        if (isThreadMode()) {
            getThreadListInfo();
        } else {
            getMessageInfo();
        }
    }

    /**
     * After the current message is deleted or moved, removes its row and its content row from the
     * list, then opens the first remaining message in its place.
     */
    public void refreshViewAfterDeleteOrMove() {
        List<BaseNode> data = threadAdapter.getData();
        // The loop stops right after removing nodes, because continuing to iterate a list that was
        // changed inside the for-each would throw.
        for (BaseNode node : data ) {
            if (node instanceof InfoNode) {
                InfoNode infoNode = (InfoNode) node;
                if (infoNode.getMessageInfo().getId().equals(messageInfo.getId())) {//已删除
                    int i = data.indexOf(node);
                    BaseNode baseNode = null;
                    // The content row can only follow when the removed row is not the last entry;
                    // a ContentNode there belongs to the removed message.
                    if (i < data.size() - 1) {
                        baseNode = data.get(i + 1);
                        if (baseNode instanceof ContentNode) {//信息已删除则内容也要删除
                            data.remove(baseNode);
                        }
                    }
                    data.remove(node);
                    // One message fewer changes the count shown in the title bar.
                    msgCount--;
                    refreshWindowTitle();
                    threadAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        // The first InfoNode left becomes the current message; the loop always breaks on that
        // first InfoNode whether or not it had data.
        for (BaseNode node : data ) {//设置新的展开顶部邮件
            if (node instanceof InfoNode) {
                InfoNode infoNode = (InfoNode) node;
                if (infoNode != null) {
                    if (infoNode.getMessageInfo() != null) {
                        messageInfo = infoNode.getMessageInfo();
                        msgId = messageInfo.getId();
                        MessageContent content = infoNode.getMessageContent();
                        if (content == null) {//MessageInfo数据没有MessageContent 就获取MessageContent
                            readMessage();
                        } else {//刷新header和content
                            messageContent = infoNode.getMessageContent();
                            // With the body already known, the list scrolls to the top and the
                            // message row is expanded instead of reloading from the network.
                            recyclerView.smoothScrollToPosition(0);
                            threadAdapter.notifyDataSetChanged();
                            threadAdapter.expand(threadAdapter.getItemPosition(infoNode));
                            // The row header sits one adapter position after the data index
                            // because of the list header row.
                            ThreadHeaderView header = (ThreadHeaderView) threadAdapter.getViewByPosition(threadAdapter.getItemPosition(infoNode) + 1, R.id.thread_item_header);
                            if (header != null) {
                                header.refreshView(messageContent, messageInfo);
                            }
                        }
                    }
                }
                // Only the first InfoNode is considered.
                break;
            }
        }
    }

    /**
     * Empties the current-message state and the adapter data before pre/next load another message;
     * callers set msgId afterwards.
     */
    private void clearOldData() {
        msgId = "";
        messageInfo = null;
        messageContent = null;
        threadAdapter.getData().clear();
    }

    /**
     * Falls back to the default account once and keeps it in account, so later calls return the
     * same object.
     */
    public Account getCurrentAccount() {
        if (null == account) {
            account = AccountStore.getDefaultAccount();
        }
        return account;
    }

    /**
     * RxBus request to scroll the thread list vertically by the event's distance in pixels.
     */
    @Subscribe
    public void scrollThreadListView(ThreadListViewScrollByEvent scrollByEvent) {
        recyclerView.smoothScrollBy(0, scrollByEvent.scrollDistance);
    }

    /**
     * Shows the floating status window matching a send result; any other status type is ignored.
     */
    @Subscribe
    public void showFloatWindow(FloatWindowEvent floatWindowEvent) {
        switch (floatWindowEvent.type) {
            case FloatWindowEvent.STATUS_SENDING:
                WindowUtils.addSendingWindow(this);
                break;
            case FloatWindowEvent.STATUS_SUCCESS:
                WindowUtils.addSuccessWindow(this);

                if (SoundPoolHelper.isNormalModel(mContext)) {//系统音量不为响铃的不播放
                    playSound(this);
                }
                break;
            case FloatWindowEvent.STATUS_FAIL:
                WindowUtils.addFailWindow(this);
                break;
        }
    }

    /**
     * Each call releases the previous helper before building a new one, so repeated successes do
     * not keep several sound pools alive.
     */
    private void playSound(Activity activity) {
        try {
                if (soundPoolHelper != null) soundPoolHelper.release();
                // The "send" sound is loaded asynchronously; playback starts from the
                // load-complete callback, not right after load returns.
                soundPoolHelper = new SoundPoolHelper(4, AudioManager.STREAM_MUSIC)
                        .setRingtoneType(4)
                        .load(activity, "send", com.tortatix.lib.base.R.raw.send)
                        .setOnCompleteListener(new SoundPoolHelper.OnCompleteListener() {
                            @Override
                            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                                // Plays once (loop false) as soon as the sample finishes loading.
                                soundPoolHelper.play("send", false);
                            }
                        });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards a text size change to the content view's callback; nothing happens while no
     * callback is registered.
     */
    @Subscribe
    public void adjustTextSize(AdjustTextSizeEvent adjustTextSizeEvent) {
        if (null != fontSizeChangedCallback) {
            fontSizeChangedCallback.onFontSizeChanged();
        }
    }

    /**
     * Judges visibility by whether the bottom of the view's locally visible rectangle is above
     * zero.
     */
    public static boolean isVisibleLocal(View target){
        Rect rect = new Rect();
        target.getLocalVisibleRect(rect);
        return rect.bottom > 0;
    }

    /**
     * Tells the message list that this message was read, returns its id and tags to the caller
     * with result code 111, posts a refresh event and closes the screen.
     */
    public void doHandlerBackPress() {
        if (messageInfo != null)
            RxBus.get().post(new RefreshMessageListEvent(EnRefreshMessageListType.ReadMessage, messageInfo.id, messageInfo));
        ArrayList<String> msgIdList = new ArrayList<>();
        msgIdList.add(msgId);
        Intent intent = new Intent();
        intent.putStringArrayListExtra("ids", msgIdList);
        intent.putStringArrayListExtra("tags", (ArrayList<String>) tags);
        // The ids list holds only the current msgId, which after pre/next is the last message
        // shown, not the one first opened.
        setResult(111, intent);
        HandlerActivityResultEvent event = new HandlerActivityResultEvent();
        RxBus.get().post(event);
        finish();
    }

    public void sendEventRefreshData() {
        HandlerActivityResultEvent event = new HandlerActivityResultEvent();
        RxBus.get().post(event);
    }

    @Override
    public void onBackPressed() {
        doHandlerBackPress();

        // The super call runs after finish has already been requested inside doHandlerBackPress.
        super.onBackPressed();
    }

    /**
     * The picker is rebuilt on every call so the allowed range and the title reflect the current
     * time and mailSendTime.
     */
    public void showSelectTimeDialog(Date time) {
        initTimePicker(time);
        timePicker.show();
    }
    /**
     * Builds a bottom-sheet time picker limited to the span from now to one year ahead, showing
     * month, day, hour and minute columns and preselecting the given time.
     */
    private void initTimePicker(Date time) {
        //时间选择器
        Calendar rightNow = Calendar.getInstance();
        // Upper bound of the range: one year from now.
        rightNow.add(Calendar.YEAR, 1);
        // Confirming a date sends it as the new defer time through onHandleDeferTime.
        timePicker = new TimePickerBuilder(this, (date, v) -> {//选中事件回调
            Log.i("pvTime", "onTimeSelect11111=" + DeviceUtil.msToString(date.getTime(), "yyyy年MM月dd日 E HH:mm"));
            onHandleDeferTime(date);
        })
                .setTimeSelectChangeListener(date -> Log.i("pvTime", "onTimeSelectChanged222" + date.toString()))
                .setType(new boolean[]{false, true, true, true, true, false, false})
                .isDialog(true)
                .setLayoutRes(R.layout.base_pickerview_custom_ontime, v -> {
                    TextView tvSubmit = v.findViewById(R.id.tv_finish);
                    TextView tvCancel = v.findViewById(R.id.tv_cancel  );

                    TextView tvTitle = v.findViewById(R.id.tv_title );
                    // The custom layout's finish button makes the picker deliver the selected date
                    // to the select callback; cancel only closes it.
                    tvSubmit.setOnClickListener(view -> timePicker.returnData());
                    tvCancel.setOnClickListener(view -> timePicker.dismiss());
                    if (mailSendTime != null) {
                        tvTitle.setText(DeviceUtil.msToString(mailSendTime.getTime(), "yyyy年MM月dd日 E HH:mm"));
                        tvCancel.setVisibility(View.VISIBLE);
                    } else {
                        tvTitle.setText("选择稍后时间");
                        tvCancel.setVisibility(View.GONE);
                    }
                })
                .setContentTextSize(18)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setItemVisibleCount(8)
                .setLineSpacingMultiplier(2f)
                .setRangDate(Calendar.getInstance(), rightNow)
                .isAlphaGradient(true)
                .build();
        // Preselects the time passed in by the caller.
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.setTime(time);
        timePicker.setDate(selectedDate);

        // The layout changes only apply when the picker runs as a dialog, which isDialog(true)
        // requests.
        Dialog mDialog = timePicker.getDialog();
        if (mDialog != null) {
            // Full-width container anchored to the bottom with no side margins, so the picker
            // looks like a bottom sheet.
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
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示

                // Dims the screen behind the dialog by 30%.
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * 处理延迟时间
     * @param date
     */
    private void onHandleDeferTime(Date date) {

        // Builds a request for the current message with the defer time and the deferHandle flag
        // set, serialized to JSON with Gson.
        UpdateDeferTimeBean updateDeferTimeBean = new UpdateDeferTimeBean();
        updateDeferTimeBean.ids = new ArrayList<>();
        updateDeferTimeBean.ids.add(messageInfo.id);
        updateDeferTimeBean.attrs = new UpdateDeferTimeBean.AttrsBean();
        // The picked date's milliseconds are converted by DateTimeUtil into the format sent as the
        // defer value.
        updateDeferTimeBean.attrs.defer = DateTimeUtil.getTime(date.getTime());
        updateDeferTimeBean.attrs.flags = new UpdateDeferTimeBean.FlagsBean();
        updateDeferTimeBean.attrs.flags.deferHandle = true;
        Gson gson = new Gson();
        String json = gson.toJson(updateDeferTimeBean);

        // On success the picker closes and the message or thread is reloaded so the new defer
        // state shows; on failure the picker closes and the server message is shown.
        readMessagePresenter.updateMessageInfosForWaitHandlerByJson(getCurrentAccount(), json, new OnNetResultListener<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                timePicker.dismiss();
                loadMessageData();
            }

            @Override
            public void onFailure(CustomException e) {
                timePicker.dismiss();
                showToast(e.msg);
            }
        });
    }

    /**
     * Passes the tag view type to the content view of the current message, if its row exists and
     * holds a MessageContentView, then refreshes the tags in the subject header.
     */
    public void setTagView(int type) {
        if (getMessageContentView(R.id.message_content_view) instanceof MessageContentView) {
            ((MessageContentView)(getMessageContentView(R.id.message_content_view))).setTagView(type);
        }
        messageSubjectView.refreshTag(messageInfo);
    }

    public CompositeDisposable getSubscription() {
        return mCompositeSubscription;
    }

    public String getMsgId() {
        return msgId;
    }

    /**
     * Tells callers whether removing the current message leaves nothing to show.
     */
    public boolean needClosePageAfterDeleteOrMoveMessage()  {
        return threadAdapter.getData().size() <= THREAD_LIST_HEADER_COUNT + 1;//不是会话模式或者会话模式只有一封邮件
    }

    public MessageInfo getCurrentMessageInfo() {
        return messageInfo;
    }

    public boolean getFromReceiveList() {
        return isFromReceiveList;
    }

    /**
     * 会话模式下获取邮件信息
     */
    private void getThreadListInfo() {
        // Hides a previous network error before retrying, since this also serves the retry button.
        messageNetWorkErrorView.setVisibility(View.GONE);
        showLoading();
        Map<String, Object> map = new HashMap<>();
        // Asks for up to 1000 messages of the thread with tags and total, ordered by received date
        // descending, keyed by the current msgId.
        map.put("summaryWindowSize", 1000);
        map.put("returnTag", true);
        map.put("order", "receivedDate");
        map.put("returnTotal", true);
        map.put("desc", true);
        map.put("id", msgId);

        // On success fills the list and reads the first message; a result that is not ok or has no
        // list only hides the loader; a failure shows the network error view.
        readMessagePresenter.getThreadMessageInfos(account, map, new OnNetResultListener<MessageListResult>() {
            @Override
            public void onSuccess(MessageListResult result) {
                hideLoading();
                // A non-ok result or missing list leaves the screen as it was, without showing an
                // error.
                if (!result.isOk() || result.var == null) return;

                refreshThreadMessageList(result.var);
                readMessage();
            }

            @Override
            public void onFailure(CustomException e) {
                hideLoading();
                messageNetWorkErrorView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Getter for the mode flag read in loadMessageData.
     */
    private boolean isThreadMode() {
        return isThreadMode;
    }

    /**
     * Replaces the adapter content with one collapsed InfoNode per message, makes the first
     * message current and updates the title count.
     */
    private void refreshThreadMessageList(List<MessageInfo> infoList) {
        // An empty list leaves count, current message and adapter data unchanged.
        if (!infoList.isEmpty()) {
            msgCount = infoList.size();
            messageInfo = infoList.get(0);
            threadAdapter.setList(convertMessageInfos2Node(infoList));
            refreshWindowTitle();
        }
    }

    /**
     * Wraps each MessageInfo in an InfoNode in the same order; no content rows are created here.
     */
    private List<InfoNode> convertMessageInfos2Node(List<MessageInfo> infoList) {
        List<InfoNode> infoNodes = new ArrayList<>();
        for (MessageInfo messageInfo : infoList) {
            infoNodes.add(new InfoNode(messageInfo));
        }
        return infoNodes;
    }

    /**
     * Puts the loaded body under the row of the current message, expands that row and refreshes
     * its header view with the new content.
     */
    public void refreshThreadMessageContent(MessageContent messageContent) {
        List<BaseNode> data = threadAdapter.getData();
        for (BaseNode node : data ) {
            if (node instanceof InfoNode) {
                InfoNode infoNode = (InfoNode) node;
                // Rows of other messages are skipped; only the row whose id equals messageInfo's
                // id is updated.
                if (!infoNode.getMessageInfo().getId().equals(messageInfo.getId())) {
                    continue;
                }

                // Marked expanded before the child is replaced so the adapter shows the new
                // content row.
                infoNode.setExpanded(true);
                List<BaseNode> children = new ArrayList<>();
                ContentNode contentNode = new ContentNode(messageInfo, messageContent);
                children.add(contentNode);

                // Replaces any earlier content row with a single new ContentNode, so repeated
                // loads do not add duplicates.
                threadAdapter.nodeReplaceChildData(node, children);
                threadAdapter.expand(data.indexOf(node));

                // Adding the header count turns the row's data index into its adapter position;
                // for data index 0 the header view is looked up at position 1.
                ThreadHeaderView header = (ThreadHeaderView) threadAdapter.getViewByPosition(threadAdapter.getItemPosition(infoNode) + THREAD_LIST_HEADER_COUNT, R.id.thread_item_header);
                if (header != null) {
                    header.refreshView(messageContent, messageInfo);
                }
                break;
            }
        }
    }

    /**
     * Finds a view by id inside the content row of the current message, expanding the row first
     * when its body is already loaded; returns null when no such row or view is bound.
     */
    public View getMessageContentView(int viewRes) {
        List<BaseNode> data = threadAdapter.getData();
        for (BaseNode node : data ) {
            if (node instanceof InfoNode) {
                InfoNode infoNode = (InfoNode) node;
                if (!infoNode.getMessageInfo().getId().equals(messageInfo.getId())) {
                    continue;
                }

                // A collapsed row without content is only flagged as expanded; the adapter is not
                // asked to expand it until a body exists.
                if (!infoNode.isExpanded()) {
                    infoNode.setExpanded(true);
                    if (infoNode.getMessageContent() != null) {
                        threadAdapter.expand(data.indexOf(node));
                    }
                }

                // The header count is added twice: once for the list header row and once to step
                // from the message row to its content row; data index 0 gives adapter position 2.
                View contentView = threadAdapter.getViewByPosition(threadAdapter.getItemPosition(infoNode) + THREAD_LIST_HEADER_COUNT + THREAD_LIST_HEADER_COUNT, viewRes);
                if (contentView != null) {
                    return contentView;
                }
            }
        }
        return null;
    }

    /**
     * 非会话模式下获取邮件信息
     */
    private void getMessageInfo() {
        // Same error reset and loader as the thread path, for single-message mode.
        messageNetWorkErrorView.setVisibility(View.GONE);
        showLoading();
        Map<String, Object> map = new HashMap<>();
        // Requests only the info for the single id in msgId, with tags, ordered by received date
        // descending.
        map.put("summaryWindowSize", 1);
        map.put("returnTag", true);
        map.put("order", "receivedDate");
        map.put("desc", true);
        List<String> ids = new ArrayList<>();
        ids.add(msgId);
        map.put("ids", ids.toArray());


        // Unlike the thread path this uses getCurrentAccount, so the default account is used when
        // none came with the intent.
        readMessagePresenter.getMessageInfo(getCurrentAccount(), map, new OnNetResultListener<MessageListResult>() {
            @Override
            public void onSuccess(MessageListResult result) {
                hideLoading();
                // An empty list is also rejected here, since get(0) follows.
                if (!result.isOk() || result.var == null || result.var.isEmpty()) return;
                messageInfo = result.var.get(0);
                // Even a single message goes through the thread list code, so the adapter always
                // shows it as one InfoNode row.
                refreshThreadMessageList(result.var);
                readMessage();
            }

            @Override
            public void onFailure(CustomException e) {
                hideLoading();
                messageNetWorkErrorView.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Uploads a "mail_read_click" analytics event carrying the message id.
     */
    private void buriedPoint(String msgId) {
        Map<String, String> map = new HashMap<>();
        map.put("message_id", msgId);
        // The count passed with the event is 1.
        DfgaPlatform.getInstance().uploadEvent("mail_read_click", map, 1);
    }

    /**
     * Called by the adapter when the user opens a message row: makes that message current and
     * flagged read, then serves its body from the local cache or the server to the adapter's
     * listener.
     */
    private void requestMessageContent(MessageInfo messageInfo, OnNetResultListener<MessageContentResult> messageContentRequestSuccess) {
        showLoading();
        // The tapped message replaces messageInfo, so later lookups and markRead-style actions act
        // on it.
        if (messageInfo != null) {
            MessageFlags messageFlags = messageInfo.getFlags();
            messageFlags.setRead(true);
            messageInfo.setFlags(messageFlags);
            this.messageInfo = messageInfo;
        }
        buriedPoint(messageInfo.id);
        // The local cache is keyed by message id and stores the body as Gson JSON.
        MessageTextEntity content = LocalDBStore.getMessageContentById(messageInfo.getId());

        // A cached body that parses is delivered as a synthetic "S_OK" result without any network
        // call.
        if (content != null) {
            Gson gson = new Gson();
            messageContent = gson.fromJson(content.getText(), MessageContent.class);
            if (messageContent != null) {
                MessageContentResult result = new MessageContentResult();
                result.code = "S_OK";
                result.var = messageContent;
                updataMessageDataForView(messageContent,messageInfo);
                messageContentRequestSuccess.onSuccess(result);
                hideLoading();
                return;
            }
        }

        // Server request for the HTML body with images and links kept and headers filtered, plus
        // selected headers returned.
        Map<String, Object> map = new HashMap<>();
        map.put("id", messageInfo.getId());
        // html格式
        map.put("mode", "html");
        map.put("filterImages", false);
        map.put("filterLinks", false);
        map.put("proxyImage", false);
        map.put("filterHeads", true);
        map.put("autoName", true);
        map.put("markRead", true);

        Map<String, String> returnHeaders = new HashMap<>();
        returnHeaders.put("Resent-From", "A");
        returnHeaders.put("Resent-Date", "D");
        returnHeaders.put("Sender", "A");
        returnHeaders.put("X-Virtual-User", "S");
        map.put("returnHeaders", returnHeaders);

        // Uses the account field directly; the adapter's listener receives the server result on
        // success and the exception on failure.
        readMessagePresenter.readMessage(account, map, new OnNetResultListener<MessageContentResult>() {
            @Override
            public void onSuccess(MessageContentResult result) {
                hideLoading();
                messageContent = result.var;
                updataMessageDataForView(messageContent,messageInfo);
                messageContentRequestSuccess.onSuccess(result);
            }

            @Override
            public void onFailure(CustomException e) {
                hideLoading();
                messageContentRequestSuccess.onFailure(e);
            }
        });
    }

    /**
     * Loads the body of the message in msgId from the local cache or the server, puts it under its
     * row, refreshes the views and marks the message read.
     */
    private void readMessage() {
        showLoading();
        // The analytics event fires on every read, cache hit or not.
        buriedPoint(msgId);
        if (messageInfo != null) {
            MessageFlags messageFlags = messageInfo.getFlags();
            messageFlags.setRead(true);
            messageInfo.setFlags(messageFlags);
        }
        // Cache lookup by msgId; a missing row or an unparsable body falls through to the network.
        MessageTextEntity content = LocalDBStore.getMessageContentById(msgId);

        if (content != null) {
            Gson gson = new Gson();
            messageContent = gson.fromJson(content.getText(), MessageContent.class);
            if (messageContent != null) {
                // A cached body also triggers markRead, so the server read flag is set even
                // without a network read.
                refreshView();
                refreshThreadMessageContent(messageContent);
                markRead();
                hideLoading();
                return;
            }
        }

        // Same request as requestMessageContent, plus stylesheet filtering and stripContentTrs.
        Map<String, Object> map = new HashMap<>();
        map.put("id", msgId);
        // html格式
        map.put("mode", "html");
        map.put("filterImages", false);
        map.put("filterLinks", false);
        map.put("proxyImage", false);
        map.put("filterHeads", true);
        map.put("autoName", true);
        map.put("markRead", true);
        // These two options only appear in this request; requestMessageContent does not send them.
        map.put("filterStylesheets", true);
        map.put("stripContentTrs", true);
        Map<String, String> returnHeaders = new HashMap<>();
        returnHeaders.put("Resent-From", "A");
        returnHeaders.put("Resent-Date", "D");
        returnHeaders.put("Sender", "A");
        returnHeaders.put("X-Virtual-User", "S");
        map.put("returnHeaders", returnHeaders);

        // On a failure the network error view is shown; the retry button then reloads the thread
        // list.
        readMessagePresenter.readMessage(account, map, new OnNetResultListener<MessageContentResult>() {
            @Override
            public void onSuccess(MessageContentResult result) {
                hideLoading();
                // A non-ok result only hides the loader and leaves the screen unchanged.
                if (!result.isOk()) return;
                messageContent = result.var;
                refreshThreadMessageContent(messageContent);
                refreshView();
                markRead();
                // Stores the fetched body so the next open of this message is served from the
                // cache.
                saveDB(msgId, messageContent);
            }

            @Override
            public void onFailure(CustomException e) {
                hideLoading();
                messageNetWorkErrorView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Writes the body as Gson JSON into the local store under the given id.
     */
    public void saveDB(String msgId, MessageContent messageContent) {
        MessageTextEntity content = new MessageTextEntity();
        content.setId(msgId);
        Gson gson = new Gson();
        content.setText(gson.toJson(messageContent));
        LocalDBStore.insertMessageContent(content);
    }

    /**
     * Reads the stored list item for msgId from the local store and parses its JSON into a
     * MessageInfo; returns null when nothing is stored.
     */
    public  MessageInfo findMessageInfo(){
        MessageItemEntity messageItem= LocalDBStore.getMessageById(msgId);
        if(messageItem!=null){
            Gson gson = new Gson();
            return  gson.fromJson(messageItem.getContent(),MessageInfo.class);
        }
        return null;
    }

    /**
     * Sends a read-flag update for the current message; the local flag change and the badge
     * refresh happen only after the server accepts it.
     */
    public void markRead() {
        Map<String, Object> map = new HashMap<>();
        List<String> ids = new ArrayList<>();
        // Uses the id of messageInfo, not msgId, so it marks whichever message is current.
        ids.add(messageInfo.id);
        map.put("ids", ids);
        Map<String, Object> attrs = new HashMap<>();
        Map<String, Object> flags = new HashMap<>();
        flags.put("read", true);
        attrs.put("flags", flags);
        map.put("attrs", attrs);

        // A failure is ignored: no error is shown and the local flag is not changed.
        readMessagePresenter.updateMessageInfos(account, map, new OnNetResultListener<BaseResult>() {
            @Override
            public void onSuccess(BaseResult result) {
                // The badge refresh event goes out so the unread count elsewhere reflects this
                // read.
                MessageFlags messageFlags = messageInfo.getFlags();
                messageFlags.setRead(true);
                messageInfo.setFlags(messageFlags);
                RxBus.get().post(new RefreshBadgeCountEvent());
            }

            @Override
            public void onFailure(CustomException e) {
            }
        });
    }

    /**
     * Delegates to the bottom bar, which owns the options menu.
     */
    public void showMoreOptions() {
        messageBottomView.showMoreOptions();
    }

    /**
     * Returns a new list holding only the messages whose viewType is 0, in their original order.
     */
    private List<MessageInfo> convertMessageInfoList(List<MessageInfo> messageInfos) {
        List<MessageInfo> result = new ArrayList<>();
        for (MessageInfo messageInfo : messageInfos) {
            if (messageInfo.viewType == 0) {
                result.add(messageInfo);
            }
        }
        return result;
    }
    /**
     * Empty parameter map sent with the up/down analytics events.
     */
    private HashMap<String, String> map=new HashMap<>();
    /**
     * Moves to the message before the current one in messageInfoList and loads it after clearing
     * the old state.
     */
    public void pre() {
        // The analytics event is sent before checking whether there is a previous message.
        DfgaPlatform.getInstance().uploadEvent("read_up_click", map, 2);
        if (messageInfoList != null) {
            // Linear search for msgId; example: list [a, b, c] and msgId b gives i = 1.
            int i = 0;
            for (String id : messageInfoList) {
                if (id.equals(msgId)) {
                    break;
                }
                i++;
            }

            // With i = 1 this loads a; when msgId is the first entry, i = 0 and nothing happens.
            if (i > 0) {
                clearOldData();
                msgId = messageInfoList.get(i - 1);
                loadMessageData();
            }
        }
    }

    /**
     * Moves to the message after the current one in messageInfoList and loads it after clearing
     * the old state.
     */
    public void next() {
        DfgaPlatform.getInstance().uploadEvent("read_down_click", map, 2);
        if (messageInfoList != null) {
            int i = 0;
            for (String id : messageInfoList) {
                if (id.equals(msgId)) {
                    break;
                }
                i++;
            }

            // With [a, b, c] and msgId b, i = 1 loads c; at c, i = 2 equals size - 1 and nothing
            // happens; an id not in the list gives i = size, so nothing happens either.
            if (i < messageInfoList.size() - 1) {
                clearOldData();
                msgId = messageInfoList.get(i + 1);
                loadMessageData();
            }
        }
    }

    /**
     * True when messageInfoList is set and msgId differs from its first entry.
     */
    public boolean hasPre() {
        if (messageInfoList == null) {
            return false;
        }
        return !msgId.equals(messageInfoList.get(0));
    }
    /**
     * True when messageInfoList is set and msgId differs from its last entry.
     */
    public boolean hasNext() {
        if (messageInfoList == null) {
            return false;
        }
        return !msgId.equals(messageInfoList.get(messageInfoList.size() - 1));
    }

    /**
     * Refetches only the current message's info to update tags and the subject header's tag
     * display, without touching the body or the list.
     */
    private void refreshTag() {
        messageNetWorkErrorView.setVisibility(View.GONE);
        showLoading();
        Map<String, Object> map = new HashMap<>();
        map.put("summaryWindowSize", 1);
        map.put("returnTag", true);
        map.put("order", "receivedDate");
        map.put("desc", true);
        List<String> ids = new ArrayList<>();
        ids.add(msgId);
        map.put("ids", ids.toArray());

        // Uses the account field, which may differ from getCurrentAccount's fallback when no
        // account came with the intent.
        readMessagePresenter.getMessageInfo(account, map, new OnNetResultListener<MessageListResult>() {
            @Override
            public void onSuccess(MessageListResult result) {
                hideLoading();
                if (!result.isOk() || result.var == null || result.var.isEmpty()) return;
                messageInfo = result.var.get(0);
                // Keeps tags in step with the refetched message so they are returned on back
                // press.
                tags = messageInfo.tag;
                if (messageInfo != null) {
                    messageSubjectView.refreshTag(messageInfo);
                }
            }

            @Override
            public void onFailure(CustomException e) {
                hideLoading();
                messageNetWorkErrorView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Result 222 for request 110 refreshes the tags; request 333 refreshes the attachment view of
     * the current message whatever the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 110 && resultCode == 222) {
            refreshTag();
        } else if (requestCode == 333) {
            // The attachment view is looked up in the current message's content row, so nothing is
            // refreshed when that row is not bound.
            MessageAttachmentView messageAttachmentView = (MessageAttachmentView) getMessageContentView(R.id.message_attachment_view);
            if (messageAttachmentView != null){
                messageAttachmentView.refreshItem();
            }
        }
    }
}
