/*
 * Shows the header of an opened mail message: subject, sender name, address and avatar, a
 * recipient summary, the date, read, flag, reply and forward state, tags and, for task mails, a
 * strip of recipients who haven't finished. refreshView must run first; it stores the content and
 * info that later steps read, fills the views, collapses the detail section and starts the
 * task-status request. Tapping the details toggle rebuilds the full address list into a row
 * container and an adapter, fades the section in or out, and finds addresses missing from the
 * contact store so they can be saved one request at a time. setActivity must be called before
 * clicks or refreshes, since presenter requests, the more-options menu and the recipient list all
 * go through that activity.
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.cache.WMKV;
import com.tortatix.lib.base.dialog.MessageDetailBottomSheetDialog;
import com.tortatix.lib.base.dialog.ToastManager;
import com.tortatix.lib.base.dialog.bean.DialogAddress;
import com.tortatix.lib.base.enums.EnFolderType;
import com.tortatix.lib.base.enums.EnTagType;
import com.tortatix.lib.base.event.RefreshContactEvent;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.manager.MessageTagManager;
import com.tortatix.lib.base.manager.MessageTagStyle;
import com.tortatix.lib.base.model.contact.Address;
import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.model.mail.MessageContent;
import com.tortatix.lib.base.model.mail.MessageInfo;
import com.tortatix.lib.base.model.mail.TaskStatusResult;
import com.tortatix.lib.base.model.user.CreateContactResult;
import com.tortatix.lib.base.model.user.SearchContactResult;
import com.tortatix.lib.base.model.user.TeamAddressResult;
import com.tortatix.lib.base.util.AvatarViewHelper;
import com.tortatix.lib.base.util.LayoutUtils;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.widget.AvatarView;
import com.tortatix.lib.base.widget.FlowLayout;
import com.tortatix.lib.base.widget.HorizontalHeaderLayout2;
import com.tortatix.module.mail.R;
import com.tortatix.module.mail.read.ReadThreadActivity;
import com.tortatix.module.mail.read.RecipientListActivity;
import com.tortatix.module.mail.read.adapter.MessageDetailAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Header view that handles its own clicks for the more button, the details toggle and the
 * save-contacts link; the long-click handler only declines the event.
 */
public class MessageHeaderView extends LinearLayout implements
        View.OnClickListener,
        View.OnLongClickListener {

    private TextView mSenderView;


    private int defaultSubjectColor;

    private TextView mCcLabel;
    private TextView mCcView;

    private TextView mBccLabel;
    private TextView mBccView;

    private TextView mRcLabel;
    private TextView mRcView;

    private TextView mFromView;
    private TextView mContactFrom;
    private TextView mDateLabel, mDateExpand;

    private AvatarView mContactBadge;
    private FlowLayout mFlowLayout;
    private TextView mDateView;
    private HorizontalHeaderLayout2 headerLayout;
    private LinearLayout mContactContainer;

    private LinearLayout mllCcContainer = null;
    private LinearLayout mllBccContainer = null;
    private LinearLayout mllRcContainer = null;
    private LinearLayout mllDateContainer = null;
    private LinearLayout mllSendInfoContainer = null;

    private ImageView mUnreadStatus;
    private ImageView mIvMoreButton = null;

    private LinearLayout mLlPersonInfoRoot = null;
    private RecyclerView mRvPersonInfo = null;
    private TextView mTvData = null;
    private TextView mSubjectView;
    private TextView mAdditionalHeadersView;
    private TextView mToView, mContactDetailsView;
    private LinearLayout mContainer;
    private LayoutInflater mInflater;
    /**
     * The save-contacts link and the label showing how many addresses are not yet in the contact
     * store.
     */
    TextView mSave, mTvContactCount;
    private Context mContext;
    private ImageView mFlagged;
    private ImageView mIconStatus;


    private MessageDetailAdapter messageDetailAdapter;
    private ReadThreadActivity readMessageActivity;


    /**
     * Must be set before any refresh or click, because the presenter, the current account and the
     * activity's menu are reached through this reference.
     */
    public void setActivity(ReadThreadActivity readMessageActivity) {
        this.readMessageActivity = readMessageActivity;
    }

    /**
     * Address rows for the expanded section, in order: from, to, cc, then bcc when allowed; each
     * group's first entry carries the group label.
     */
    private ArrayList<DialogAddress> mDataList = new ArrayList<>();
    /**
     * The same entries as mDataList, kept as the candidates to check against the contact store.
     */
    private ArrayList<DialogAddress> mContactDataList = new ArrayList<>();
    /**
     * Candidates with no exact match in the contact store; addContact walks this list by index.
     */
    private ArrayList<DialogAddress> mContactSaveDataList = new ArrayList<>();

    private MessageInfo messageInfo;
    private MessageContent messageContent;
    /**
     * Position of the next contact to save in mContactSaveDataList; reset to 0 on toggle, on
     * refresh and after a failed save.
     */
    private int index = 0;
    /**
     * True while a save chain is running, so a second tap on the save link does not start a
     * parallel chain.
     */
    private boolean mSaving = false;


    /**
     * Whether the detail section is expanded; flipped on each tap of the toggle and forced to
     * false by resetDetailStatus.
     */
    private boolean showFlag = false;

    public MessageHeaderView(Context context) {
        super(context);
    }


    /**
     * Layout constructor: inflates the header layout into this view, then binds child views and
     * sets up the address list.
     */
    public MessageHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's children directly, so initView can
        // find them with findViewById.
        inflater.inflate(R.layout.mail_message_header, this);
        mInflater = LayoutInflater.from(context);
        initView();
        initListView();
    }

    /**
     * Binds every child view and registers this view as click or long-click listener; mFromView's
     * listener is later replaced per message in refreshView.
     */
    private void initView() {
        mContext = getContext();
        mIconStatus = findViewById(R.id.iv_status);
        mFromView = findViewById(R.id.from);
        mSenderView = findViewById(R.id.sender);
        mContactDetailsView = findViewById(R.id.contact_details);
        mContactContainer = findViewById(R.id.llContactContainer);
        mToView = findViewById(R.id.to);
        mContactFrom = findViewById(R.id.contact_from);
        mRcView = this.findViewById(R.id.rc);
        mRcLabel = this.findViewById(R.id.rc_label);
        mCcView = this.findViewById(R.id.cc);
        mCcLabel = this.findViewById(R.id.cc_label);
        mBccView = this.findViewById(R.id.bcc);
        mBccLabel = this.findViewById(R.id.bcc_label);
        mDateLabel = findViewById(R.id.date_label);
        mDateExpand = findViewById(R.id.date_expand);
        mContactBadge = findViewById(R.id.contact_badge2);
        mFlowLayout = findViewById(R.id.tag_container);
        headerLayout = findViewById(R.id.header_layout);

        mllRcContainer = findViewById(R.id.ll_rc_container);
        mllCcContainer = findViewById(R.id.ll_cc_container);
        mllBccContainer = findViewById(R.id.ll_bcc_container);
        mllDateContainer = findViewById(R.id.ll_date_container);
        mllSendInfoContainer = findViewById(R.id.ll_send_info_container);

        mIvMoreButton = findViewById(R.id.iv_more_op);

        mSubjectView = findViewById(R.id.subject);
        mAdditionalHeadersView = findViewById(R.id.additional_headers_view);
        mDateView = findViewById(R.id.date);
        mFlagged = findViewById(R.id.red_flag);
        mUnreadStatus = findViewById(R.id.unread_icon);

        // Captures the subject's text color as first inflated, before any message-specific
        // styling.
        defaultSubjectColor = mSubjectView.getCurrentTextColor();

        mLlPersonInfoRoot = findViewById(R.id.ll_person_info_root);
        mRvPersonInfo = findViewById(R.id.rv_person_info);
        mTvData = findViewById(R.id.tv_date);
        mContainer = findViewById(R.id.ll_container);
        mLlContact = findViewById(R.id.ll_contact);
        mTvContactCount = findViewById(R.id.tv_contact_count);
        mSave = findViewById(R.id.tv_save);

        mIvMoreButton.setOnClickListener(this);
        mFromView.setOnClickListener(this);
        mToView.setOnLongClickListener(this);
        mToView.setOnClickListener(this);
        mCcView.setOnLongClickListener(this);
        mBccView.setOnLongClickListener(this);
        mContactDetailsView.setOnClickListener(this);
        mContactContainer.setOnClickListener(this);
        mSave.setOnClickListener(this);

    }

    /**
     * Sets up the vertical address list; tapping a row opens the contact detail for that row's
     * address and name.
     */
    private void initListView() {
        mRvPersonInfo.setLayoutManager(new LinearLayoutManager(readMessageActivity, RecyclerView.VERTICAL, false));
        messageDetailAdapter = new MessageDetailAdapter(R.layout.base_activity_message_list_item);
        mRvPersonInfo.setAdapter(messageDetailAdapter);
        messageDetailAdapter.setOnClickListener(new MessageDetailAdapter.OnItemClickListener<DialogAddress>() {
            @Override
            public void onItemClick(DialogAddress item) {
                goContactDetail(item.address, item.name);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both the details text and its surrounding container toggle the expanded section.
        if (v.getId() == R.id.contact_details || v.getId() == R.id.llContactContainer) {
            showFlag = !showFlag;
            showOrHideReceiveView();
        } else if (v.getId() == R.id.iv_more_op) {
            readMessageActivity.showMoreOptions();
        } else if (v.getId() == R.id.tv_save && !mSaving) {
            addContact();
        }
    }

    // Saves the unsaved contacts one by one, chaining each request on the previous success
    private void addContact() {
        // Nothing to save means no toast and no refresh event.
        if (mContactSaveDataList.isEmpty()) return;
        // All entries saved: clear the busy flag, hide the link, tell other screens to reload
        // contacts and show the success toast. Example: two unsaved addresses give index 0 then 1,
        // and the third call, with index 2, lands here.
        if (index >= mContactSaveDataList.size()) {
            mSaving = false;
            mLlContact.setVisibility(GONE);
            RxBus.get().post(new RefreshContactEvent());
            ToastManager.getInstance(mContext).showToast("保存联系人成功");
            return;
        }
        mSaving = true;
        // Only one request is in flight at a time; the next one is sent from onSuccess, so entries
        // are saved in list order.
        readMessageActivity.readMessagePresenter.saveContactsData(readMessageActivity.getCurrentAccount(), mContactSaveDataList.get(index), new OnNetResultListener<CreateContactResult>() {
            @Override
            public void onSuccess(CreateContactResult bean) {
                index++;
                addContact();
            }

            @Override
            public void onFailure(CustomException e) {
                // A failure stops the chain and rewinds to the first entry, so a later tap retries
                // the whole list.
                index = 0;
                mSaving = false;
                ToastManager.getInstance(mContext).showToast("保存联系人失败");
            }
        });
    }

    public View getSubjectView() {
        return mSubjectView;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    LinearLayout mLlContact;

    /**
     * Rebuilds all detail data on every toggle, both when opening and when closing, then runs the
     * matching fade. The rows are regenerated from messageContent each time, so refreshView must
     * have run first.
     */
    private void showOrHideReceiveView(){
        index = 0;
        organizeData();
        // Adds one inflated row per entry to mContainer, which organizeData has just emptied, so
        // rows don't pile up across toggles.
        orangeView();
        messageDetailAdapter.notifyDataSetChanged();
        mTvData.setText(messageInfo.formatReceiveDate(0));
        mContactDetailsView.setText(showFlag ? "隐藏" : "详情");
        // Decides whether to show the save-contacts link; it returns early while collapsed.
        setContact();
        if (showFlag) {
            // Starting from zero alpha before making the section visible lets it fade in over 200
            // ms rather than pop in.
            mLlPersonInfoRoot.setAlpha(0);
            mLlPersonInfoRoot.setVisibility(VISIBLE);
            mLlPersonInfoRoot.animate().alpha(1.0f).setDuration(200).setListener(null);
            // While expanded the short date is hidden, since the section shows its own date line.
            startAnimation(R.anim.view_hide_alpha_anim, mDateView);
            mDateView.setVisibility(View.INVISIBLE);
            // Expanded, the summary line shows the sender address instead of the recipient
            // summary.
            setFromAddress();
        } else {
            // The section is only set GONE when the fade-out ends, so the animation is visible;
            // the listener is cleared again on the next fade-in.
            mLlPersonInfoRoot.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLlPersonInfoRoot.setVisibility(GONE);
                }
            });
            startAnimation(R.anim.view_show_alpha_anim, mDateView);
            mDateView.setVisibility(View.VISIBLE);
            // Collapsed, the summary line goes back to the "sent to" text.
            setToAddress();
        }
    }

    /**
     * Shows the save link only when expanded and there is at least one address. If the account's
     * contact cache is empty, it fetches contacts first and compares only after a successful
     * reply; a failed or not-ok reply hides the link.
     */
    private void setContact() {
        if (!showFlag || mContactDataList.isEmpty()) {
            mLlContact.setVisibility(GONE);
            return;
        }
        if (AccountStore.getDefaultAccount().getUserContact().getCachedContacts().isEmpty()) {
            readMessageActivity.readMessagePresenter.getContactsData(readMessageActivity.getCurrentAccount(), new OnNetResultListener<SearchContactResult>() {
                @Override
                public void onSuccess(SearchContactResult bean) {
                    if (bean.isOk()) {
                        compareContact();
                    } else {
                        mLlContact.setVisibility(GONE);
                    }
                }

                @Override
                public void onFailure(CustomException e) {
                    mLlContact.setVisibility(GONE);
                }
            });
        } else {
            compareContact();
        }
    }

    /**
     * Collects every address with no exact match in the contact store, then shows or hides the
     * link. Example: three addresses with one already stored give two entries and the count text
     * "2 个新联系人未保存至通讯录".
     */
    private void compareContact() {
        mContactSaveDataList.clear();
        for (int i = 0; i < mContactDataList.size(); i++) {
            DialogAddress dataBean = mContactDataList.get(i);
            ContactBean bean = AccountStore.getDefaultAccount().getUserContact().searchContactExact(dataBean.address);
            if (bean == null) mContactSaveDataList.add(dataBean);
        }
        if (mContactSaveDataList.isEmpty()) {
            mLlContact.setVisibility(GONE);
        } else {
            mLlContact.setVisibility(VISIBLE);
            mTvContactCount.setText(mContactSaveDataList.size() + " 个新联系人未保存至通讯录");
        }
    }

    /**
     * Inflates one row per entry of mDataList into mContainer, which shows the same entries as the
     * adapter.
     */
    private void orangeView() {
        for (int i = 0; i < mDataList.size(); i++) {
            DialogAddress dataBean = mDataList.get(i);
            View view = mInflater.inflate(R.layout.base_activity_message_list_item, this, false);
            TextView tvHint = view.findViewById(R.id.tvHint);
            LinearLayout linearLayout = view.findViewById(R.id.ll_root);
            TextView tvName = view.findViewById(R.id.tvName);
            TextView tvEmail = view.findViewById(R.id.tvEmail);

            // Rows without a group label keep their space with INVISIBLE, so names stay aligned
            // under the first row's label.
            if (TextUtils.isEmpty(mDataList.get(i).hint)) {
                tvHint.setVisibility(View.INVISIBLE);
            } else {
                tvHint.setVisibility(View.VISIBLE);
            }

            tvHint.setText(dataBean.hint);

            String fromStr = TextUtils.isEmpty(dataBean.name) ?
                    (!TextUtils.isEmpty(dataBean.address) && dataBean.address.contains("@") ?
                            dataBean.address.split("@")[0] : dataBean.name) : dataBean.name;

            tvName.setText(fromStr);
            tvEmail.setText(dataBean.address);
            if (dataBean.resentFrom != null && dataBean.resentFrom.length > 0) {
                String friendAddressString = dataBean.getAddress() + "(由" + StringUtil.getStringFromArray(dataBean.resentFrom) + "转发)";
                SpannableString spannableString = new SpannableString(friendAddressString);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#767A7F")), 0, friendAddressString.indexOf("("), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#BCBDC3")), friendAddressString.indexOf("("), friendAddressString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tvEmail.setText(spannableString);
            }
            linearLayout.setOnClickListener(v -> goContactDetail(dataBean.address, dataBean.name));
            mContainer.addView(view);
        }
    }

    private void setFromAddress() {
        Address[] fromArray = messageContent.getFromAddress();
        if (fromArray != null && fromArray.length > 0) {
            if (fromArray.length > 1) {
                mToView.setText(fromArray[0].getAddress() + "及其他" + (fromArray.length - 1) + "人");
            } else {
                mToView.setText(fromArray[0].getAddress());
            }
        }
    }

    /**
     * Plays a view animation loaded from a resource on the given view; visibility is set
     * separately by the callers.
     */
    private void startAnimation(int resId, View view) {
        Animation animation = AnimationUtils.loadAnimation(mContext, resId);
        view.startAnimation(animation);
    }

    /**
     * Clears the row container, both lists and the adapter's data, then refills them from
     * messageContent with the same DialogAddress objects shared by all three lists. Sender and
     * resentFrom headers are attached to every From entry but not to To, Cc or Bcc entries.
     */
    private void organizeData() {
        mContainer.removeAllViews();
        mDataList.clear();
        mContactDataList.clear();
        messageDetailAdapter.getData().clear();
        Address[] fromAddress = messageContent.getFromAddress();
        String[] sender = null;
        String[] resentFrom = null;
        // Sender and resent headers are read only when there is at least one From address.
        if (fromAddress != null && fromAddress.length > 0) {
            if (messageContent != null && messageContent.headers != null && messageContent.headers.Sender != null && messageContent.headers.Sender.length > 0) {
                sender = messageContent.headers.Sender;
            }
            if (messageContent != null && messageContent.headers != null && messageContent.headers.resentFrom != null && messageContent.headers.resentFrom.length > 0) {
                resentFrom = messageContent.headers.resentFrom;
            }
            for (int i = 0; i < fromAddress.length; i++) {
                // From entries keep the address's own personal name; the other groups take their
                // display name from the contact store.
                DialogAddress dataBean = new DialogAddress(fromAddress[i].getPersonal(), fromAddress[i].getAddress(), 1);
                dataBean.sender = sender;
                dataBean.resentFrom = resentFrom;
                // Only the first entry in each group gets the label, so the label appears once at
                // the top of that group.
                if (i == 0) {
                    dataBean.hint = "发件人";
                }
                messageDetailAdapter.getData().add(dataBean);
                mDataList.add(dataBean);
                mContactDataList.add(dataBean);
            }
        }
        Address[] toAddress = messageContent.getToAddress();
        if (toAddress != null && toAddress.length > 0) {
            for (int i = 0; i < toAddress.length; i++) {
                DialogAddress dataBean = new DialogAddress(AccountStore.getDefaultAccount().getUserContact().getDisplayName2(toAddress[i].getAddress()), toAddress[i].getAddress(), 1);
                if (i == 0) {
                    dataBean.hint = "收件人";
                }
                messageDetailAdapter.getData().add(dataBean);
                mDataList.add(dataBean);
                mContactDataList.add(dataBean);
            }
        }
        Address[] ccAddress = messageContent.getCcAddress();

        if (ccAddress != null && ccAddress.length > 0) {
            for (int i = 0; i < ccAddress.length; i++) {
                DialogAddress dataBean = new DialogAddress(AccountStore.getDefaultAccount().getUserContact().getDisplayName2(ccAddress[i].getAddress()), ccAddress[i].getAddress(), 1);
                if (i == 0) {
                    dataBean.hint = "抄    送";
                }
                messageDetailAdapter.getData().add(dataBean);
                mDataList.add(dataBean);
                mContactDataList.add(dataBean);
            }
        }
        // Bcc entries are included only for mail in the sent folder that the current user sent.
        if (hasBccContact()) {
            Address[] bccAddress = messageContent.getBccAddress();
            if (bccAddress != null && bccAddress.length > 0) {
                for (int i = 0; i < bccAddress.length; i++) {
                    DialogAddress dataBean = new DialogAddress(AccountStore.getDefaultAccount().getUserContact().getDisplayName2(bccAddress[i].getAddress()), bccAddress[i].getAddress(), 1);
                    if (i == 0) {
                        dataBean.hint = "密    送";
                    }
                    messageDetailAdapter.getData().add(dataBean);
                    mDataList.add(dataBean);
                    mContactDataList.add(dataBean);
                }
            }
        }
    }

    /**
     * Builds the same address groups as organizeData, but as a flat list where each group starts
     * with a label entry of type 0 followed by address entries of type 1. Shows them in a bottom
     * sheet titled with the subject; tapping an address opens its contact detail and closes the
     * sheet.
     */
    private void showDetailDialog() {
        List<DialogAddress> data = new ArrayList<>();
        Address[] fromAddress = messageContent.getFromAddress();
        String[] sender = null;
        String[] resentFrom = null;
        if (fromAddress != null && fromAddress.length > 0) {
            if (messageContent != null && messageContent.headers != null && messageContent.headers.Sender != null && messageContent.headers.Sender.length > 0) {
                sender = messageContent.headers.Sender;
            }
            if (messageContent != null && messageContent.headers != null && messageContent.headers.resentFrom != null && messageContent.headers.resentFrom.length > 0) {
                resentFrom = messageContent.headers.resentFrom;
            }
            data.add(new DialogAddress("发件人", "", 0));
            for (Address address : fromAddress) {
                DialogAddress dataBean = new DialogAddress(address.getPersonal(), address.getAddress(), 1);
                dataBean.sender = sender;
                dataBean.resentFrom = resentFrom;
                data.add(dataBean);
            }
        }
        Address[] toAddress = messageContent.getToAddress();
        if (toAddress != null && toAddress.length > 0) {
            data.add(new DialogAddress("收件人", "", 0));
            for (Address address : toAddress) {
                data.add(new DialogAddress(AccountStore.getDefaultAccount().getUserContact().getDisplayName2(address.getAddress()), address.getAddress(), 1));
            }
        }
        Address[] ccAddress = messageContent.getCcAddress();
        if (ccAddress != null && ccAddress.length > 0) {
            data.add(new DialogAddress("抄送", "", 0));
            for (Address address : ccAddress) {
                data.add(new DialogAddress(AccountStore.getDefaultAccount().getUserContact().getDisplayName2(address.getAddress()), address.getAddress(), 1));
            }
        }
        if (hasBccContact()) {
            Address[] bccAddress = messageContent.getBccAddress();
            if (bccAddress != null && bccAddress.length > 0) {
                data.add(new DialogAddress("密送", "", 0));
                for (Address address : bccAddress) {
                    data.add(new DialogAddress(AccountStore.getDefaultAccount().getUserContact().getDisplayName2(address.getAddress()), address.getAddress(), 1));
                }
            }
        }
        MessageDetailBottomSheetDialog dialog = new MessageDetailBottomSheetDialog(readMessageActivity);
        dialog.setData(data)
                .setDialogTitle(messageInfo.subject)
                .setDate(messageInfo.formatReceiveDate(0))
                .setOnClickListener((MessageDetailBottomSheetDialog.OnItemClickListener<DialogAddress>) item -> {
                    goContactDetail(item.address, item.name);
                    dialog.dismiss();
                })
                .show();
    }

    // Bcc recipients are only shown for sent mail whose sender is the current user
    private boolean hasBccContact() {
        if (messageContent == null || messageInfo == null) {
            return false;
        }
        // Mail outside the sent folder never shows Bcc.
        if (messageInfo.fid != EnFolderType.SentBox.getId()) {
            return false;
        }
        Address[] fromAddress = messageInfo.getFromAddress();
        if (fromAddress == null || fromAddress.length == 0) {
            return false;
        }
        // The current user's address is read from key-value storage; a match on either a From
        // address or a Sender header counts.
        String email = WMKV.getString("kv_user_email");
        for (Address address : fromAddress) {
            if (address != null && !TextUtils.isEmpty(address.getAddress()) && address.getAddress().equals(email)) {
                return true;
            }
        }
        if (messageContent.headers != null && messageContent.headers.Sender != null && messageContent.headers.Sender.length > 0) {
            for (String mail : messageContent.headers.Sender) {
                if (!TextUtils.isEmpty(mail) && mail.equals(email)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Updates only the tag row, for example after tags change, without touching the rest of the
     * header.
     */
    public void refreshTag(MessageInfo content) {
        addTag(content);
    }

    /**
     * Fills the whole header for one message. It expects at least one From address, since every
     * sender field reads fromAddr[0]. The fields are set before resetDetailStatus and
     * getTaskStatus because both read them.
     */
    public void refreshView(MessageContent content, MessageInfo info) {
        messageContent = content;
        this.messageInfo = info;
        mSubjectView.setText(content.subject);
        addTag(info);

        Address[] fromAddr = content.getFromAddress();
        // The display name is resolved against the contact store, with the current user's email
        // passed along.
        String displayName = AccountStore.getDefaultAccount().getUserContact().getDisplayName(fromAddr[0].getAddress(), AccountStore.getDefaultAccount().getUserInfo().getEmail(), "");
        mFromView.setText(displayName);
        // Replaces the listener set in initView, so tapping the sender opens that sender's contact
        // detail.
        mFromView.setOnClickListener(v -> {
            goContactDetail(fromAddr[0].getAddress(), displayName);
        });
        mContactFrom.setText(fromAddr[0].getAddress());
        mContactFrom.setOnClickListener(v -> {
            goContactDetail(fromAddr[0].getAddress(), displayName);
        });
        mContactBadge.setOnClickListener(v -> {
            goContactDetail(fromAddr[0].getAddress(), displayName);
        });

        mDateExpand.setText(info.getReceivedDate());
        HeaderViewHelper.fillRCView(mRcView, content.getStringAddress(content.getToAddress()));
        HeaderViewHelper.fillRCView(mCcView, content.getStringAddress(content.getCcAddress()));
        HeaderViewHelper.fillRCView(mBccView, content.getStringAddress(content.getBccAddress()));
        // The unread dot shows only for messages not marked read.
        mUnreadStatus.setVisibility(info.getFlags().isRead() ? GONE : VISIBLE);

        // The status icon is hidden first so a previous message's icon doesn't carry over.
        // Forwarded is checked after replied, so a message that is both shows the forward icon.
        mIconStatus.setVisibility(GONE);
        if (info.getFlags().replied) {
            mIconStatus.setVisibility(VISIBLE);
            mIconStatus.setImageResource(R.drawable.reply_icon);
        }
        if (info.getFlags().forwarded) {
            mIconStatus.setVisibility(VISIBLE);
            mIconStatus.setImageResource(R.drawable.forward_icon);
        }

        mFlagged.setVisibility(info.getFlags().isFlagged() ? VISIBLE : GONE);
        AvatarViewHelper.with(mContext).nameAndEmail(fromAddr[0].getPersonal(), fromAddr[0].getAddress()).networkIconFromEmail(fromAddr[0].getAddress()).level(3).defaultIcon(R.drawable.ic_default_avatar).into(mContactBadge);

        // A new message always starts with the detail section collapsed and the save index at
        // zero.
        resetDetailStatus();
        getTaskStatus(info);
    }

    /**
     * Collapses the detail section at once, without animation, and restores the short date and the
     * recipient summary for the current message.
     */
    private void resetDetailStatus() {
        index = 0;
        showFlag = false;
        mLlPersonInfoRoot.setVisibility(GONE);
        mContactDetailsView.setText(showFlag ? "隐藏" : "详情");
        setToAddress();
        mDateView.setVisibility(View.VISIBLE);
        mDateView.setText(messageInfo.getReceivedDate());
    }

    /**
     * Summarizes the To list on the summary line. Example: three recipients give "发给" + first name
     * + "及其他2人"; one gives "发给" + name; an empty array leaves the previous text.
     */
    private void setToAddress() {
        Address[] toAddress = messageContent.getToAddress();
        if (toAddress.length > 1) {
            String displayName = AccountStore.getDefaultAccount().getUserContact().getDisplayName(toAddress[0].getAddress(), AccountStore.getDefaultAccount().getUserInfo().getEmail(), "");
            mToView.setText("发给" + displayName + "及其他" + (toAddress.length - 1) + "人");
        } else if (toAddress.length == 1) {
            String displayName = AccountStore.getDefaultAccount().getUserContact().getDisplayName(toAddress[0].getAddress(), AccountStore.getDefaultAccount().getUserInfo().getEmail(), "");
            mToView.setText("发给" + displayName);
        }
    }

    /**
     * Tags come from the message info; a null list hides the tag row.
     */
    private void addTag(MessageInfo content) {
        List<String> messageTags = content.getTag();
        setMailTags(messageTags);
    }


    /**
     * A null array hides the row. An empty array shows an empty row. Otherwise old tags are
     * removed and one label is added per tag whose style is found for the default account.
     */
    public void setMailTags(String[] tags) {
        if (tags == null) {
            mFlowLayout.setVisibility(View.GONE);
            return;
        }
        mFlowLayout.setVisibility(View.VISIBLE);

        mFlowLayout.removeAllViews();
        for (String tag : tags) {
            addMailTag(MessageTagManager.getInstance().getMessageTagStyleByKey(AccountStore.getDefaultEmail(), tag));
        }
    }

    /**
     * List version of the array overload, with the same null, empty and rebuild behavior.
     */
    public void setMailTags(List<String> tags) {
        if (tags == null) {
            mFlowLayout.setVisibility(View.GONE);
            return;
        }
        mFlowLayout.setVisibility(View.VISIBLE);

        mFlowLayout.removeAllViews();
        for (String tag : tags) {
            addMailTag(MessageTagManager.getInstance().getMessageTagStyleByKey(AccountStore.getDefaultEmail(), tag));
        }
    }

    /**
     * Tags with no known style are skipped. The label's background, color and text come from the
     * style; padding is set in pixels.
     */
    private void addMailTag(MessageTagStyle tag) {
        if (tag == null) return;
        TextView tv = new TextView(getContext());
        tv.setBackgroundResource(tag.backGround);
        tv.setTextColor(getContext().getResources().getColor(tag.textColor));
        tv.setText(tag.text);
        tv.setTextAppearance(getContext(), R.style.MessageViewTag);

        LayoutUtils.setViewMargin(tv, 0, 15, 0, 0);
        tv.setPadding(10, 5, 10, 5);
        mFlowLayout.addView(tv);
    }

    /**
     * The task strip is hidden first so a previous message's status doesn't linger. A request is
     * made only when the message has control data, a non-empty id and the task tag. A failed
     * request leaves the strip hidden.
     */
    private void getTaskStatus(MessageInfo messageInfo) {
        headerLayout.setVisibility(View.GONE);
        if (messageInfo.getCtrls() == null) return;
        String tagString = messageInfo.getCtrls().getTagString();
        String wmi = messageInfo.getCtrls().getWmi();
        if (!TextUtils.isEmpty(wmi) && EnTagType.TagTask.getName().equals(tagString)) {
            readMessageActivity.readMessagePresenter.getTaskStatus(readMessageActivity.getCurrentAccount(), wmi, new OnNetResultListener<TaskStatusResult>() {
                @Override
                public void onSuccess(TaskStatusResult bean) {
                    if (bean.isOk()) {
                        addRecipientView(bean.var.receiverStatusList);
                    }
                }

                @Override
                public void onFailure(CustomException e) {

                }
            });
        }
    }

    /**
     * Shows a summary followed by one header item per unfinished recipient, where status 0 counts
     * as unfinished. Example: statuses 0, 1, 0 give "2人未完成" and two items; no zeros give "全部完成"
     * and no items.
     */
    private void addRecipientView(List<TaskStatusResult.ReceiverStatus> receiverStatusList) {
        if (receiverStatusList == null || receiverStatusList.size() == 0) return;
        headerLayout.setVisibility(View.VISIBLE);
        headerLayout.removeAllViews();

        int num = 0;
        for (int i = 0; i < receiverStatusList.size(); i++) {
            TaskStatusResult.ReceiverStatus receiverStatus = receiverStatusList.get(i);
            if (receiverStatus != null && receiverStatus.status == 0) {
                num++;
            }
        }
        if (num == 0) {
            headerLayout.addTextView("全部完成");
        } else {
            headerLayout.addTextView(num + "人未完成");
        }
        for (int i = 0; i < receiverStatusList.size(); i++) {
            TaskStatusResult.ReceiverStatus receiverStatus = receiverStatusList.get(i);
            if (receiverStatus.status == 0) {
                HorizontalHeaderLayout2.HeaderItem headerItem = new HorizontalHeaderLayout2.HeaderItem();
                headerItem.name = receiverStatus.receiverName;
                headerItem.email = receiverStatus.email;
                headerLayout.addHeaderItem(headerItem);
            }
        }
        // The dot view is refreshed half a second after the items are added.
        headerLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                headerLayout.refreshDotView();
            }
        }, 500);

        // Tapping the strip opens the full recipient status list, passed as a new ArrayList copy
        // of the reply's list.
        headerLayout.setOnClickListener(v -> RecipientListActivity.launch(readMessageActivity, new ArrayList<>(receiverStatusList)));
    }

    /**
     * Routes by exact address match: a personal contact opens the contact detail with name and
     * email, a team member opens the team detail with the member object, and an address matching
     * neither also falls back to the contact detail route.
     */
    private void goContactDetail(String address, String name) {
        ContactBean contactBean = AccountStore.getDefaultAccount().getUserContact().searchContactExact(address);
        TeamAddressResult.UserBean userBean = AccountStore.getDefaultAccount().getUserContact().searchTeamContactExact(address);

        // Personal contacts are checked first, so an address in both stores opens the contact
        // detail.
        if (contactBean != null) {
            ARouter.getInstance().build("/user/contactDetailActivity")
                    .withString("name", name)
                    .withString("email", address)
                    .navigation();
            return;
        }
        if (userBean != null) {
            ARouter.getInstance().build("/user/teamDetailActivity")
                    .withSerializable("contact", userBean)
                    .navigation();
        } else {
            ARouter.getInstance().build("/user/contactDetailActivity")
                    .withString("name", name)
                    .withString("email", address)
                    .navigation();
        }
    }

}
