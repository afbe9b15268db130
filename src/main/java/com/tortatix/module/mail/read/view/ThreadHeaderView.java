/*
 * Renders the header of one message in a thread reading screen: subject, sender name and avatar,
 * date, status icons, tags, and a panel that can be opened to list the sender and every recipient.
 * refreshView(MessageInfo) fills the collapsed summary form, while refreshView(MessageContent,
 * MessageInfo) fills the expanded form and closes the detail panel. Toggling the details link
 * rebuilds the address rows from messageContent, compares those addresses with the account's
 * cached contacts and offers to save the unknown ones, one network call at a time, tracked by
 * index. Taps on names or rows open a personal contact or team member screen through
 * goContactDetail. The view must live inside a ReadThreadActivity, because it casts its context to
 * that type to reach the account and the presenter.
 */
package com.tortatix.module.mail.read.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.dialog.MessageDetailBottomSheetDialog;
import com.tortatix.lib.base.dialog.ToastManager;
import com.tortatix.lib.base.dialog.bean.DialogAddress;
import com.tortatix.lib.base.enums.EnFolderType;
import com.tortatix.lib.base.event.RefreshContactEvent;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.manager.MessageTagManager;
import com.tortatix.lib.base.manager.MessageTagStyle;
import com.tortatix.lib.base.model.contact.Address;
import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.model.user.CreateContactResult;
import com.tortatix.lib.base.model.user.SearchContactResult;
import com.tortatix.lib.base.model.user.TeamAddressResult;
import com.tortatix.lib.base.util.AvatarViewHelper;
import com.tortatix.lib.base.util.LayoutUtils;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.widget.AvatarView;
import com.tortatix.lib.base.widget.FlowLayout;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.read.ReadThreadActivity;
import com.wpsdk.dfga.sdk.DfgaPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThreadHeaderView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    // common title 栏
    private TextView mSubjectView;

    // common view
    private LinearLayout mCollapseSubject;
    private ImageView mIvMoreButton;

    // expand from info
    private RelativeLayout mExpandContact;

    private TextView mFromView;

    // collapse from info
    private TextView mSenderView;
    private ImageView mIconStatus;

    private TextView mDateView;
    private ImageView mAttachmentIcon;
    private AvatarView mContactBadge;
    private ImageView mUnreadStatus;
    private TextView mContactDetailsView;
    private ImageView mCollapeFlagged;

    private ImageView mExpandFlagged;

    /**
     * Parameter map sent with the detail-click analytics event in showOrHideReceiveView.
     */
    private HashMap<String, String> map = new HashMap<>();

    private Context mContext;

    /**
     * 标签
     */
    private FlowLayout mFlowLayout;

    /*-----------------------详情-----------------------------*/

    /**
     * 接收详情页父局
     */
    private LinearLayout mLlPersonInfoRoot;


    private LinearLayout mllRcContainer;
    private LinearLayout mllCcContainer;
    private LinearLayout mllBccContainer;
    private LinearLayout mllDateContainer;

    /**
     * Text color the layout gives the subject, read once in initView before any code changes it.
     */
    private int defaultSubjectColor;

    private LinearLayout mllSendInfoContainer;
    /**
     * Full message content, set only by the two-argument refreshView; organizeData,
     * setFromAddress, setToAddress and hasBccContact all read it.
     */
    private MessageContent messageContent;
    private MessageInfo messageInfo;
    /**
     * Same object as the context, kept already cast so the account and push uid can be read
     * without casting again.
     */
    private ReadThreadActivity readMessageActivity;

    public ThreadHeaderView(Context context) {
        super(context);
    }

    /**
     * The layout must be inflated into this view before initView runs, because initView looks up
     * every child by id and would get null otherwise.
     */
    public ThreadHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.mail_thread_item_header_layout, this);
        mInflater = LayoutInflater.from(context);
        initView();
        // The cast throws ClassCastException unless the view is inflated with a ReadThreadActivity
        // as its context.
        readMessageActivity = (ReadThreadActivity) context;
    }

    private void initView() {
        mContext = getContext();
        mIconStatus = findViewById(R.id.iv_status);
        mFromView = findViewById(R.id.from);
        mSenderView = findViewById(R.id.sender);
        mCollapseSubject = findViewById(R.id.ll_subject_container);
        mExpandContact = findViewById(R.id.rl_contact_container);
        mContactDetailsView = findViewById(R.id.contact_details);

        mContactContainer = findViewById(R.id.llContactContainer);
        mToView = findViewById(R.id.to);
        mContactFrom = findViewById(R.id.contact_from);
        mRcView = findViewById(R.id.rc);
        mRcLabel = findViewById(R.id.rc_label);
        mCcView = findViewById(R.id.cc);
        mCcLabel = findViewById(R.id.cc_label);
        mBccView = findViewById(R.id.bcc);
        mBccLabel = findViewById(R.id.bcc_label);
        mDateLabel = findViewById(R.id.date_label);
        mContactBadge = findViewById(R.id.contact_badge2);
        mFlowLayout = findViewById(R.id.tag_container);

        mllRcContainer = findViewById(R.id.ll_rc_container);
        mllCcContainer = findViewById(R.id.ll_cc_container);
        mllBccContainer = findViewById(R.id.ll_bcc_container);
        mllDateContainer = findViewById(R.id.ll_date_container);
        mllSendInfoContainer = findViewById(R.id.ll_send_info_container);

        mIvMoreButton = findViewById(R.id.iv_more_op);

        mSubjectView = findViewById(R.id.subject);

        mDateView = findViewById(R.id.date);
        mCollapeFlagged = findViewById(R.id.iv_red_flag);
        mExpandFlagged = findViewById(R.id.red_flag);

        mAttachmentIcon = findViewById(R.id.iv_attachment);
        mUnreadStatus = findViewById(R.id.unread_icon);

        // Captured here, right after the lookup, so it holds the value from the layout XML and not
        // a color set later.
        defaultSubjectColor = mSubjectView.getCurrentTextColor();

        mLlPersonInfoRoot = findViewById(R.id.ll_person_info_root);
        mTvData = findViewById(R.id.tv_date);
        mContainer = findViewById(R.id.ll_container);

        mLlContact = findViewById(R.id.ll_contact);
        mTvContactCount = findViewById(R.id.tv_contact_count);

        mSave = findViewById(R.id.tv_save);

        // This view handles clicks for these views in onClick; refreshView later replaces the
        // listener on mFromView with one that opens the sender's contact page.
        mIvMoreButton.setOnClickListener(this);
        mFromView.setOnClickListener(this);
        mContactDetailsView.setOnClickListener(this);

        mContactContainer.setOnClickListener(this);

        mSave.setOnClickListener(this);
    }

    /**
     * True while the recipient detail panel is open; onClick flips it and resetDetailStatus forces
     * it back to false.
     */
    private boolean showFlag;

    @Override
    public void onClick(View v) {
        // Both the "详情/隐藏" text and the whole contact container toggle the panel, so either tap
        // reaches the same path.
        if (v.getId() == R.id.contact_details || v.getId() == R.id.llContactContainer) {
            // The flag is flipped before the rebuild, because showOrHideReceiveView and setContact
            // branch on the new value.
            showFlag = !showFlag;
            showOrHideReceiveView();

        } else if (v.getId() == R.id.iv_more_op) {
            ((ReadThreadActivity) getContext()).showMoreOptions();
        } else if (v.getId() == R.id.tv_save) {
            addContact();
        } else if (v.getId() == R.id.tv_scan_attachment) {

        }
    }

    /**
     * Saves the unsaved contacts one after another, starting at {@code index}.
     */
    private void addContact() {
        // Works as a chain: each successful save increments index and calls this method again, so
        // three unsaved contacts give calls at index 0, 1 and 2 followed by a final call at index
        // 3 that takes the completion branch.
        if (mContactSaveDataList.isEmpty()) {
            return;
        }
        // Completion branch: every entry from index onward has been saved.
        if (index >= mContactSaveDataList.size()) {
            // The save list is not cleared here; index goes back to 0 the next time
            // showOrHideReceiveView or resetDetailStatus runs.
            mLlContact.setVisibility(GONE);
            // Posts on RxBus so other screens subscribed to contact changes refresh, then reloads
            // this account's cached contacts.
            RxBus.get().post(new RefreshContactEvent());
            getContact();
            // Re-enabled only at the end of the chain or on failure, so a second tap while
            // requests are running cannot start a parallel chain.
            mSave.setEnabled(true);
            ToastManager.getInstance(mContext).showToast("保存联系人成功");
        } else {
            // Disabled before the request so repeated taps during the network call are ignored.
            mSave.setEnabled(false);
            ((ReadThreadActivity) getContext()).readMessagePresenter.saveContactsData(readMessageActivity.getCurrentAccount(), mContactSaveDataList.get(index), new OnNetResultListener<CreateContactResult>() {
                @Override
                public void onSuccess(CreateContactResult model) {
                    // Advances past the entry just saved before recursing; onFailure uses this
                    // count to know how many entries went through.
                    index++;
                    addContact();
                }

                @Override
                public void onFailure(CustomException exception) {
                    // After a failure, the contacts already saved are dropped and index goes back
                    // to 0, so the next tap on save starts again from the first unsaved entry.
                    mContactSaveDataList.subList(0, Math.min(index, mContactSaveDataList.size())).clear();
                    index = 0;
                    mSave.setEnabled(true);
                    // The refresh and reload still run on failure so the cache includes the
                    // contacts saved before the failing one; with five entries failing at index 2,
                    // the first two are removed and three remain.
                    RxBus.get().post(new RefreshContactEvent());
                    getContact();
                    ToastManager.getInstance(mContext).showToast("保存联系人失败");
                }
            });
        }
    }

    /**
     * Reloads the current account's contacts from the presenter and stores them with AccountStore,
     * so later searchContactExact calls see contacts just saved.
     */
    private void getContact() {
        final Account account = readMessageActivity.getCurrentAccount();
        ((ReadThreadActivity) getContext()).readMessagePresenter.getContactsData(account, new OnNetResultListener<SearchContactResult>() {
            @Override
            public void onSuccess(SearchContactResult model) {
                AccountStore.updateAccountContacts(account, model.var);
            }

            @Override
            public void onFailure(CustomException exception) {

            }
        });
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves a long press unconsumed, so the default handling still applies.
        return false;
    }

    /**
     * Exposes the subject TextView so the hosting screen can reach it directly.
     */
    public View getSubjectView() {
        return mSubjectView;
    }

    private TextView mRcView;
    private TextView mCcView;
    private TextView mBccView;
    private TextView mToView;
    private TextView mContactFrom;
    private TextView mRcLabel;
    private TextView mCcLabel;
    private TextView mBccLabel;
    private TextView mDateLabel;
    private LinearLayout mContactContainer;
    /**
     * Rows shown in the detail panel, in order sender, to, cc, then bcc when allowed; rebuilt by
     * organizeData.
     */
    private ArrayList<DialogAddress> mDataList = new ArrayList<>();
    /**
     * Same address objects as mDataList, kept separately as the input for compareContact.
     */
    private ArrayList<DialogAddress> mContactDataList = new ArrayList<>();
    /**
     * Subset of mContactDataList whose address has no exact match in the account's contacts;
     * addContact consumes it from position index.
     */
    private ArrayList<DialogAddress> mContactSaveDataList = new ArrayList<>();

    /**
     * Runs on every toggle, opening or closing: it resets the save position, rebuilds both address
     * lists and the panel rows, sets the panel date and label, and refreshes the save bar before
     * animating.
     */
    private void showOrHideReceiveView() {
        // Any half-finished save chain starts over from the first unsaved entry after a toggle.
        index = 0;
        // organizeData must run before orangeView, since it clears the row container and fills
        // mDataList, which orangeView reads.
        organizeData();
        orangeView();
        mTvData.setText(messageInfo.formatReceiveDate(0));
        mContactDetailsView.setText(showFlag ? "隐藏" : "详情");
        // setContact reads showFlag, so it already sees the new state; closing the panel always
        // hides the save bar.
        setContact();
        if (showFlag) {
            DfgaPlatform.getInstance().uploadEvent("read_detail_click", map, 2);
            // Alpha is set to 0 before the view becomes visible so the panel does not flash at
            // full opacity before the 200 ms fade-in starts.
            mLlPersonInfoRoot.setAlpha(0);

            mLlPersonInfoRoot.setVisibility(VISIBLE);
            // The listener is cleared because the animator keeps the last one set; otherwise the
            // hide listener below would set the panel to GONE when this fade-in ends.
            mLlPersonInfoRoot.animate().alpha(1).setDuration(200).setListener(null);

            startAnimation(R.anim.view_hide_alpha_anim, mDateView);
            // The summary date is hidden while the panel is open, since the panel shows its own
            // date in mTvData.
            mDateView.setVisibility(INVISIBLE);
            // While the panel is open, mToView shows the sender address; when it is closed,
            // setToAddress switches it back to the recipient summary.
            setFromAddress();
        } else {

            // GONE is applied only when the fade-out ends, so the panel stays laid out long enough
            // for the 200 ms fade to be seen.
            mLlPersonInfoRoot.animate().alpha(0).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLlPersonInfoRoot.setVisibility(GONE);
                }
            });
            startAnimation(R.anim.view_show_alpha_anim, mDateView);
            mDateView.setVisibility(VISIBLE);
            setToAddress();
        }
    }
    /**
     * Position in mContactSaveDataList of the next contact addaddContact will save.
     */
    private int index = 0;

    /**
     * Shows the "save new contacts" bar only while the panel is open and there is at least one
     * address; if the account has no cached contacts yet, it fetches them first and compares only
     * after the fetch succeeds.
     */
    private void setContact() {
        if (!showFlag || mContactDataList.isEmpty()) {
            mLlContact.setVisibility(GONE);
        } else {
            // An empty cache would make every address look unsaved, so the list is loaded before
            // comparing.
            if (readMessageActivity.getCurrentAccount().getUserContact().getCachedContacts().isEmpty()) {
                ((ReadThreadActivity) getContext()).readMessagePresenter.getContactsData(readMessageActivity.getCurrentAccount(), new OnNetResultListener<SearchContactResult>() {
                    @Override
                    public void onSuccess(SearchContactResult model) {
                        if (model.isOk()) {
                            AccountStore.updateAccountContacts(readMessageActivity.getCurrentAccount(), model.var);
                            compareContact();
                        } else {
                            // A response that is not ok or a failed request hides the bar rather
                            // than comparing against an empty cache.
                            mLlContact.setVisibility(GONE);
                        }
                    }

                    @Override
                    public void onFailure(CustomException exception) {
                        mLlContact.setVisibility(GONE);
                    }
                });
            } else {
                compareContact();
            }
        }
    }


    LinearLayout mLlContact;
    TextView mTvContactCount;
    TextView mSave;

    /**
     * Collects each address with no exact contact match. For a sender a@x, a to-address b@y saved
     * as a contact, and a cc-address c@z, the list becomes a@x and c@z and the text reads "2
     * 个新联系人未保存至通讯录"; an address listed in two fields is counted once per appearance.
     */
    private void compareContact() {
        // Cleared first so repeated toggles rebuild the list instead of adding to it.
        mContactSaveDataList.clear();
        for (int i = 0; i < mContactDataList.size(); i++) {
            DialogAddress address = mContactDataList.get(i);
            ContactBean contactBean = readMessageActivity.getCurrentAccount().getUserContact().searchContactExact(address.address);
            if (contactBean == null) {
                mContactSaveDataList.add(address);
            }
        }
        if (mContactSaveDataList.isEmpty()) {
            mLlContact.setVisibility(GONE);
        } else {
            mLlContact.setVisibility(VISIBLE);
            mTvContactCount.setText(mContactSaveDataList.size() + " 个新联系人未保存至通讯录");
        }

    }

    /**
     * Holds the inflated address rows of the detail panel; organizeData empties it before each
     * rebuild.
     */
    private LinearLayout mContainer;
    private TextView mTvData;


    /**
     * Inflates one row per entry of mDataList into mContainer; rows are inflated with attachToRoot
     * false so the explicit addView at the end is the only attach.
     */
    private void orangeView() {
        for (int i = 0; i < mDataList.size(); i++) {
            final DialogAddress address = mDataList.get(i);
            View view = mInflater.inflate(R.layout.base_activity_message_list_item, this, false);
            TextView mHint = view.findViewById(R.id.tvHint);
            LinearLayout mRoot = view.findViewById(R.id.ll_root);
            TextView mName = view.findViewById(R.id.tvName);
            TextView mEmail = view.findViewById(R.id.tvEmail);
            // Only the first entry of each group has a hint, and INVISIBLE rather than GONE keeps
            // the name column aligned with the labelled row above.
            if (TextUtils.isEmpty(mDataList.get(i).hint)) {
                mHint.setVisibility(INVISIBLE);
            } else {
                mHint.setVisibility(VISIBLE);
            }
            mHint.setText(address.hint);
            String text = "";
            if (TextUtils.isEmpty(address.name)) {
                if (TextUtils.isEmpty(address.address) || !address.address.contains("@")) {
                    text = address.name;
                } else {
                    String[] temp = address.address.split("@");
                    text = temp[0];
                }
            } else {
                text = address.name;
            }
            mName.setText(text);
            mEmail.setText(address.address);
            // resentFrom is filled only on sender rows by organizeData, so only those can get the
            // two-color "(由…转发)" suffix.
            if (address.resentFrom != null && address.resentFrom.length > 0) {
                String value = address.getAddress() + "(由" + StringUtil.getStringFromArray(address.resentFrom) + "转发)";
                SpannableString spannableString = new SpannableString(value);
                ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#767A7F"));
                // Splits the text at the first "(": the address before it gets the first color,
                // and the bracketed forwarding note through the end gets the second.
                int bracketIndex = value.indexOf("(");
                spannableString.setSpan(span1, 0, bracketIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ForegroundColorSpan span2 = new ForegroundColorSpan(Color.parseColor("#BCBDC3"));
                spannableString.setSpan(span2, bracketIndex, value.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                mEmail.setText(spannableString);
            }
            mRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captures the row's own address, so each row opens its own contact page along
                    // with the screen's push uid.
                    goContactDetail(address.address, address.name, readMessageActivity.getCurrentAccount(), readMessageActivity.getPushUid());
                }
            });
            mContainer.addView(view);
        }
    }

    /**
     * Writes the sender summary into mToView for the open panel: three From addresses give the
     * first address plus "及其他2人", and a single one shows just that address.
     */
    private void setFromAddress() {
        Address[] replayToTextArray = messageContent.getFromAddress();
        // With no From address the text is left as it was.
        if (replayToTextArray != null && replayToTextArray.length > 0) {
            if (replayToTextArray.length > 1) {
                mToView.setText(replayToTextArray[0].getAddress() + "及其他" + (replayToTextArray.length - 1) + "人");
            } else {
                mToView.setText(replayToTextArray[0].getAddress());
            }
        }

    }

    /**
     * Loads the animation resource and runs it on the given view; callers set the final visibility
     * themselves right after, since a view animation does not change visibility.
     */
    private void startAnimation(int id, View view) {
        Animation animation = AnimationUtils.loadAnimation(mContext, id);
        view.startAnimation(animation);
    }

    /**
     * Rebuilds the panel data in the order From, To, Cc, then Bcc, marking only the first entry of
     * each group with its label; each entry is added to both mDataList and mContactDataList.
     */
    private void organizeData() {
        mContainer.removeAllViews();
        mDataList.clear();
        mContactDataList.clear();
        // messageContent is read here before any null check, so the two-argument refreshView must
        // have run before the panel is toggled.
        Address[] replayToTextArray = messageContent.getFromAddress();
        String sender[] = null;
        String[] resent = null;
        if (replayToTextArray != null && replayToTextArray.length > 0) {
            // The Sender and Resent-From header values are looked up only when there is at least
            // one From address, and are attached to every sender row.
            if (messageContent != null && messageContent.headers != null && messageContent.headers.Sender != null && messageContent.headers.Sender.length > 0) {
                sender = messageContent.headers.Sender;
            }
            if (messageContent != null && messageContent.headers != null && messageContent.headers.resentFrom != null && messageContent.headers.resentFrom.length > 0) {
                resent = messageContent.headers.resentFrom;
            }
            for (int i = 0; i < replayToTextArray.length; i++) {
                // Sender rows resolve their display name from the address, the account's own email
                // and the header's personal name; recipient rows below use getDisplayName2 with
                // the address alone.
                String name = readMessageActivity.getCurrentAccount().getUserContact().getDisplayName(replayToTextArray[i].getAddress(), readMessageActivity.getCurrentAccount().getUserInfo().getEmail(), replayToTextArray[i].getPersonal());
                DialogAddress toAddress = new DialogAddress(name, replayToTextArray[i].getAddress(), 1);
                toAddress.sender = sender;
                toAddress.resentFrom = resent;
                if (i == 0) {
                    toAddress.hint = "发件人";
                }
                mDataList.add(toAddress);
                mContactDataList.add(toAddress);
            }

        }

        replayToTextArray = messageContent.getToAddress();
        if (replayToTextArray != null && replayToTextArray.length > 0) {


            for (int i = 0; i < replayToTextArray.length; i++) {

                DialogAddress toAddress = new DialogAddress(readMessageActivity.getCurrentAccount().getUserContact().getDisplayName2(replayToTextArray[i].getAddress()), replayToTextArray[i].getAddress(), 1);
                if (i == 0) {
                    toAddress.hint = "收件人";
                }
                mDataList.add(toAddress);
                mContactDataList.add(toAddress);
            }

        }
        replayToTextArray = messageContent.getCcAddress();
        if (replayToTextArray != null && replayToTextArray.length > 0) {

            for (int i = 0; i < replayToTextArray.length; i++) {
                DialogAddress toAddress = new DialogAddress(readMessageActivity.getCurrentAccount().getUserContact().getDisplayName2(replayToTextArray[i].getAddress()), replayToTextArray[i].getAddress(), 1);
                if (i == 0) {
                    toAddress.hint = "抄    送";
                }
                mDataList.add(toAddress);
                mContactDataList.add(toAddress);
            }
        }

        // Bcc rows are added only when hasBccContact allows it.
        if (hasBccContact()) {
            replayToTextArray = messageContent.getBccAddress();
            if (replayToTextArray != null && replayToTextArray.length > 0) {

                for (int i = 0; i < replayToTextArray.length; i++) {
                    DialogAddress toAddress = new DialogAddress(readMessageActivity.getCurrentAccount().getUserContact().getDisplayName2(replayToTextArray[i].getAddress()), replayToTextArray[i].getAddress(), 1);
                    if (i == 0) {
                        toAddress.hint = "密    送";
                    }
                    mDataList.add(toAddress);
                    mContactDataList.add(toAddress);
                }
            }
        }

    }

    private LayoutInflater mInflater;

    /**
     * Builds a flat list for the bottom sheet where each group starts with a type-0 header row
     * holding the label as its name and an empty address, followed by type-1 address rows.
     */
    private void showDetailDialog() {
        List<DialogAddress> data = new ArrayList<>();
        Address[] replayToTextArray = messageContent.getFromAddress();
        String sender[] = null;
        String[] resent = null;
        if (replayToTextArray != null && replayToTextArray.length > 0) {
            if (messageContent != null && messageContent.headers != null && messageContent.headers.Sender != null && messageContent.headers.Sender.length > 0) {
                sender = messageContent.headers.Sender;
            }
            if (messageContent != null && messageContent.headers != null && messageContent.headers.resentFrom != null && messageContent.headers.resentFrom.length > 0) {
                resent = messageContent.headers.resentFrom;
            }
            data.add(new DialogAddress("发件人", "", 0));
            for (Address address : replayToTextArray) {
                // Unlike organizeData, sender rows here use the raw personal name from the header
                // rather than a contact display name.
                DialogAddress toAddress = new DialogAddress(address.getPersonal(), address.getAddress(), 1);
                toAddress.sender = sender;
                toAddress.resentFrom = resent;
                data.add(toAddress);
            }
        }

        replayToTextArray = messageContent.getToAddress();
        if (replayToTextArray != null && replayToTextArray.length > 0) {
            data.add(new DialogAddress("收件人", "", 0));
            for (Address address : replayToTextArray) {
                DialogAddress toAddress = new DialogAddress(readMessageActivity.getCurrentAccount().getUserContact().getDisplayName2(address.getAddress()), address.getAddress(), 1);
                data.add(toAddress);
            }
        }
        replayToTextArray = messageContent.getCcAddress();
        if (replayToTextArray != null && replayToTextArray.length > 0) {
            data.add(new DialogAddress("抄送", "", 0));
            for (Address address : replayToTextArray) {
                DialogAddress toAddress = new DialogAddress(readMessageActivity.getCurrentAccount().getUserContact().getDisplayName2(address.getAddress()), address.getAddress(), 1);
                data.add(toAddress);
            }
        }

        if (hasBccContact()) {
            replayToTextArray = messageContent.getBccAddress();
            if (replayToTextArray != null && replayToTextArray.length > 0) {
                data.add(new DialogAddress("密送", "", 0));
                for (Address address : replayToTextArray) {
                    DialogAddress toAddress = new DialogAddress(readMessageActivity.getCurrentAccount().getUserContact().getDisplayName2(address.getAddress()), address.getAddress(), 1);
                    data.add(toAddress);
                }
            }
        }

        // Tapping an address row opens its contact page and then dismisses the sheet.
        final MessageDetailBottomSheetDialog messageDetailBottomSheetDialog = new MessageDetailBottomSheetDialog(getContext());
        messageDetailBottomSheetDialog.setData(data).
                setDialogTitle(messageInfo.subject).
                setDate(messageInfo.formatReceiveDate(0)).
                setOnClickListener(new MessageDetailBottomSheetDialog.OnItemClickListener<DialogAddress>() {
                    @Override
                    public void onItemClick(DialogAddress item) {
                        goContactDetail(item.address, item.name, readMessageActivity.getCurrentAccount(), readMessageActivity.getPushUid());
                        messageDetailBottomSheetDialog.dismiss();
                    }
                }).show();

    }

    /**
     * Bcc recipients are only shown for sent mail whose sender is the current account.
     */
    private boolean hasBccContact() {
        // do/while(false) lets every failed check break straight to the single return false at the
        // end.
        do {
            if (messageContent == null) {
                break;
            }
            if (messageInfo == null) {
                break;
            }
            // Only messages in the sent box qualify, whoever the sender is.
            if (messageInfo.fid != EnFolderType.SentBox.getId()) {
                break;
            }
            // Uses the From list of messageInfo rather than of messageContent.
            Address[] from = messageInfo.getFromAddress();
            if (from == null || from.length == 0) {
                break;
            }
            final String email = readMessageActivity.getCurrentAccount().getUserInfo().getEmail();
            for (Address address : from) {
                if (address == null || TextUtils.isEmpty(address.getAddress())) {
                    continue;
                }
                if (address.getAddress().equals(email)) {
                    return true;
                }
            }
            // Also matches when the account's email appears in the Sender header: a sent message
            // whose From is another address but whose Sender is the account still shows Bcc.
            if (messageContent.headers != null && messageContent.headers.Sender != null && messageContent.headers.Sender.length > 0) {
                for (String address : messageContent.headers.Sender) {
                    if (TextUtils.isEmpty(address)) {
                        continue;
                    }
                    if (address.equals(email)) {
                        return true;
                    }
                }
            }
        } while (false);
        return false;
    }

    /**
     * Redraws only the tag row from the message's tags, leaving the rest of the header untouched.
     */
    public void refreshTag(MessageInfo messageInfo) {
        addTag(messageInfo);
    }

    /**
     * Fills the collapsed summary form: summary text as subject, expanded parts hidden. The first
     * From address is read without a length check, so the message must carry at least one.
     */
    public void refreshView(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
        String subject = messageInfo.summary;
        mSubjectView.setText(StringUtil.replaceBlankBr(subject));
        mCollapseSubject.setVisibility(VISIBLE);
        mExpandContact.setVisibility(GONE);
        mllDateContainer.setVisibility(GONE);
        mLlPersonInfoRoot.setVisibility(GONE);
        Address[] replayToTextArray = messageInfo.getFromAddress();
        final String name = readMessageActivity.getCurrentAccount().getUserContact().getDisplayName(replayToTextArray[0].getAddress(), readMessageActivity.getCurrentAccount().getUserInfo().getEmail(), replayToTextArray[0].getPersonal());
        mFromView.setText(name);
        // Replaces the listener set in initView, so a tap on the name opens the sender's contact
        // page.
        mFromView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name and address are captured when refreshView runs, so later taps open the
                // sender shown at that time.
                goContactDetail(replayToTextArray[0].getAddress(), name, readMessageActivity.getCurrentAccount(), readMessageActivity.getPushUid());
            }
        });

        mContactFrom.setText(replayToTextArray[0].getAddress());
        mContactFrom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goContactDetail(replayToTextArray[0].getAddress(), name, readMessageActivity.getCurrentAccount(), readMessageActivity.getPushUid());
            }
        });
        mContactBadge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goContactDetail(replayToTextArray[0].getAddress(), name, readMessageActivity.getCurrentAccount(), readMessageActivity.getPushUid());
            }
        });
        mDateView.setText(messageInfo.getReceivedDate());
        mUnreadStatus.setVisibility(messageInfo.getFlags().isRead() ? GONE : VISIBLE);
        mAttachmentIcon.setVisibility(messageInfo.getFlags().isAttached() ? VISIBLE : GONE);
        mIconStatus.setVisibility(GONE);

        // forwarded is checked after replied, so a message both replied and forwarded shows the
        // forward icon.
        if (messageInfo.getFlags().replied) {
            mIconStatus.setVisibility(VISIBLE);
            mIconStatus.setImageResource(R.drawable.reply_icon);
        }
        if (messageInfo.getFlags().forwarded) {
            mIconStatus.setVisibility(VISIBLE);
            mIconStatus.setImageResource(R.drawable.forward_icon);
        }
        // The collapsed form uses the small flag beside the subject and hides the flag of the
        // expanded form.
        mCollapeFlagged.setVisibility(messageInfo.getFlags().isFlagged() ? VISIBLE : GONE);
        mExpandFlagged.setVisibility(GONE);
        AvatarViewHelper.with(mContext)
                .nameAndEmail(replayToTextArray[0].getPersonal(), replayToTextArray[0].getAddress())
                .networkIconFromEmail(replayToTextArray[0].getAddress())
                .level(3)
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(mContactBadge);
    }

    /**
     * Fills the expanded form: stores content for the panel methods, shows the full subject,
     * contact block and date, and ends by closing the detail panel through resetDetailStatus.
     */
    public void refreshView(MessageContent content,MessageInfo messageInfo) {
        this.messageContent = content;
        this.messageInfo = messageInfo;
        String subject = content.subject;
        // Unlike the collapsed form, the subject is set as-is without StringUtil.replaceBlankBr.
        mSubjectView.setText(subject);
        mCollapseSubject.setVisibility(GONE);
        mExpandContact.setVisibility(View.VISIBLE);
        mllDateContainer.setVisibility(VISIBLE);
        // Like the collapsed form, the first From address must exist, because index 0 is read
        // directly.
        Address[] replayToTextArray = content.getFromAddress();
        final String name = readMessageActivity.getCurrentAccount().getUserContact().getDisplayName(replayToTextArray[0].getAddress(), readMessageActivity.getCurrentAccount().getUserInfo().getEmail(), replayToTextArray[0].getPersonal());
        mFromView.setText(name);
        mFromView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goContactDetail(replayToTextArray[0].getAddress(), name, readMessageActivity.getCurrentAccount(), readMessageActivity.getPushUid());
            }
        });
        mContactFrom.setText(replayToTextArray[0].getAddress());
        mContactFrom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goContactDetail(replayToTextArray[0].getAddress(), name, readMessageActivity.getCurrentAccount(), readMessageActivity.getPushUid());
            }
        });
        mContactBadge.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goContactDetail(replayToTextArray[0].getAddress(), name, readMessageActivity.getCurrentAccount(), readMessageActivity.getPushUid());
            }
        });

        mUnreadStatus.setVisibility(messageInfo.getFlags().isRead() ? GONE : VISIBLE);
        mIconStatus.setVisibility(GONE);
        if (messageInfo.getFlags().replied) {
            mIconStatus.setVisibility(VISIBLE);
            mIconStatus.setImageResource(R.drawable.reply_icon);
        }
        if (messageInfo.getFlags().forwarded) {
            mIconStatus.setVisibility(VISIBLE);
            mIconStatus.setImageResource(R.drawable.forward_icon);
        }
        // Opposite of the collapsed form: the flag in the contact block is shown and the small
        // subject flag is hidden.
        mExpandFlagged.setVisibility(messageInfo.getFlags().isFlagged() ? VISIBLE : GONE);
        mCollapeFlagged.setVisibility(View.GONE);
        AvatarViewHelper.with(mContext)
                .nameAndEmail(replayToTextArray[0].getPersonal(), replayToTextArray[0].getAddress())
                .networkIconFromEmail(replayToTextArray[0].getAddress())
                .level(3)
                .defaultIcon(R.drawable.ic_default_avatar)
                .into(mContactBadge);
        // Runs last, after messageContent is set, because setToAddress reads it.
        resetDetailStatus();
    }

    /**
     * Closes the panel without animation and restores the collapsed labels, so a refreshed message
     * always starts with details hidden and the save chain at its start.
     */
    private void resetDetailStatus() {
        index = 0;
        showFlag = false;

        mLlPersonInfoRoot.setVisibility(GONE);
        // showFlag was just set to false, so this always writes "详情".
        mContactDetailsView.setText(showFlag ? "隐藏" : "详情");
        setToAddress();
        mDateView.setVisibility(VISIBLE);
        mDateView.setText(messageInfo.getReceivedDate());
    }

    /**
     * Sets the recipient summary: three To addresses give "发给" plus the first name and "及其他2人";
     * one gives "发给" plus the name.
     */
    private void setToAddress() {
        Address[] toTextArray = messageContent.getToAddress();
        // With a null or empty To list, mToView keeps whatever text it had.
        if (toTextArray != null && toTextArray.length > 1) {
            // An empty personal name is passed, so the name comes from the contact lookup of the
            // address and the account email.
            String name = readMessageActivity.getCurrentAccount().getUserContact().getDisplayName(toTextArray[0].getAddress(), readMessageActivity.getCurrentAccount().getUserInfo().getEmail(), "");
            mToView.setText("发给" + name + "及其他" + (toTextArray.length - 1) + "人");
        } else if (toTextArray != null && toTextArray.length == 1) {
            String name = readMessageActivity.getCurrentAccount().getUserContact().getDisplayName(toTextArray[0].getAddress(), readMessageActivity.getCurrentAccount().getUserInfo().getEmail(), "");
            mToView.setText("发给" + name);
        }

    }

    /**
     * Draws the tags of the given message through the array overload of setMailTags.
     */
    private void addTag(MessageInfo messageInfo) {
        setMailTags(messageInfo.getTag());
    }

    /**
     * 设置标签
     *
     * @param tags 标签id数组
     */
    public void setMailTags(String[] tags) {
        // A null array hides the tag row; an empty array shows the row with no tags in it.
        if (tags == null) {
            mFlowLayout.setVisibility(GONE);
            return;
        }
        mFlowLayout.setVisibility(VISIBLE);
        // Old tag views are removed so a refresh replaces the tags instead of adding to them.
        mFlowLayout.removeAllViews();
        for (String tag : tags) {
            // Styles are looked up under the default email held by AccountStore; tags with no
            // known style come back null and are skipped in addMailTag.
            MessageTagStyle item = MessageTagManager.getInstance().getMessageTagStyleByKey(AccountStore.getDefaultEmail(), tag);
            addMailTag(item);
        }
    }

    /**
     * List overload with the same rules as the array version: null hides the row, and unknown tags
     * are skipped.
     */
    public void setMailTags(List<String> tags) {
        if (tags == null) {
            mFlowLayout.setVisibility(GONE);
            return;
        }
        mFlowLayout.setVisibility(VISIBLE);
        mFlowLayout.removeAllViews();
        for (String tag : tags) {
            MessageTagStyle item = MessageTagManager.getInstance().getMessageTagStyleByKey(AccountStore.getDefaultEmail(), tag);
            addMailTag(item);
        }
    }

    /**
     * Builds one tag label from its style; a null style adds nothing.
     */
    private void addMailTag(MessageTagStyle item) {
        if (item == null) {
            return;
        }
        TextView tv = new TextView(getContext());
        tv.setBackgroundResource(item.backGround);
        tv.setTextColor(getContext().getResources().getColor(item.textColor));
        tv.setText(item.text);
        tv.setTextAppearance(getContext(), R.style.MessageViewTag);
        // The margin is set before the view joins the flow layout, and setPadding takes raw pixel
        // values.
        LayoutUtils.setViewMargin(tv, 0, 15, 0, 0);
        tv.setPadding(10, 5, 10, 5);
        mFlowLayout.addView(tv);
    }

    /**
     * Opens the personal contact page when the address is a saved contact, the team member page
     * when it matches a team entry, and otherwise the contact page with the given name and email.
     */
    private void goContactDetail(String email, String displayName) {
        ContactBean contactBean = readMessageActivity.getCurrentAccount().getUserContact().searchContactExact(email);
        TeamAddressResult.UserBean teamBean = readMessageActivity.getCurrentAccount().getUserContact().searchTeamContactExact(email);
        if (contactBean != null) {
            ARouter.getInstance().build("/user/contactDetailActivity").
                    withString("name", displayName).
                    withString("email", email).
                    navigation();
        } else if (teamBean != null) {
            ARouter.getInstance().build("/user/teamDetailActivity").
                    withSerializable("contact", teamBean).navigation();
        } else {
            ARouter.getInstance().build("/user/contactDetailActivity").
                    withString("name", displayName).
                    withString("email", email).
                    navigation();
        }
    }

    /**
     * Same lookup order as the two-argument version but also passes pushUid to the target screen;
     * a saved personal contact wins over a team entry when both match the address.
     */
    public void goContactDetail(String email, String displayName, Account account, String pushUid) {
        ContactBean contactBean = account.getUserContact().searchContactExact(email);
        TeamAddressResult.UserBean teamBean = account.getUserContact().searchTeamContactExact(email);
        // Personal contacts are checked first, so the team page opens only for addresses missing
        // from the personal list.
        if (contactBean != null) {
            ARouter.getInstance().build("/user/contactDetailActivity").
                    withString("name", displayName).
                    withString("email", email).
                    withString("uid", pushUid).
                    navigation();
        } else if (teamBean != null) {
            ARouter.getInstance().build("/user/teamDetailActivity").
                    withSerializable("contact", teamBean).
                    withString("uid", pushUid).
                    navigation();
        } else {
            ARouter.getInstance().build("/user/contactDetailActivity").
                    withString("name", displayName).
                    withString("email", email).
                    withString("uid", pushUid).
                    navigation();
        }
    }
}
