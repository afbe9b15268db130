/*
 * Builds the mail compose header: three address views (to, cc, bcc), each paired with a collapsed
 * summary layout, plus a subject field, a sender row and attachment controls. Focus changes and
 * clicks switch each pair between its expanded editing view and its collapsed summary. When cc and
 * bcc are both empty, dealLoseFocus folds cc, bcc and the sender into one summary row whose label
 * ends with the sender address. Typing in an address view searches the current account's contacts
 * for the text after the last comma and shows a dropdown in manual mode, while a paste is parsed
 * into addresses by the helper. The host supplies the account, sender address and sender list
 * through setters and receives focus, subject-text and sender-dialog callbacks through listener
 * setters.
 */
package com.tortatix.lib.base.widget.mail;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.hwangjr.rxbus.RxBus;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.dialog.OneTitleOneTipOneButtonDialog;
import com.tortatix.lib.base.event.PerformChangeEvent;
import com.tortatix.lib.base.model.common.MailAddress;
import com.tortatix.lib.base.model.contact.ContactBean;
import com.tortatix.lib.base.model.mail.SenderSelectDialogBean;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.util.MailUtil;
import com.tortatix.lib.base.util.StringUtil;
import com.tortatix.lib.base.widget.SelectMailView;
import com.tortatix.lib.base.widget.ShrinkViewLayout;

import java.util.List;

/**
 * 描述：选择邮箱Panel
 */

public class SelectMailPanel extends FrameLayout implements SelectMailView.OnMailAddressListener {
    /**
     * The request codes 100, 200 and 300 are passed to the contact chooser navigation by the right
     * icon of the to, cc and bcc views. The activity's result handler can use them to tell which
     * field the chosen contacts belong to.
     */
    public static final int ADD_TO_ADDRESS_REQUEST_CODE = 100;
    public static final int ADD_CC_ADDRESS_REQUEST_CODE = 200;
    public static final int ADD_BCC_ADDRESS_REQUEST_CODE = 300;
    public static final int ADD_ATTACHMENT = 400;
    /**
     * Each SelectMailView is paired with the ShrinkViewLayout of the same prefix below. Most paths
     * show one of a pair and hide the other.
     */
    public SelectMailView svToView;
    public SelectMailView svCcView;
    public SelectMailView svBccView;
    public EditText mSubjectView;
    public View toDivider;
    public View ccDivider;
    public View bccDivider;

    public ImageButton ibAddAttachButton;

    /**
     * Summary rows filled with the string form of a view's addresses, built by
     * MailUtil.mailAddressListToStringList.
     */
    public ShrinkViewLayout toShrinkViewLayout;
    public ShrinkViewLayout ccShrinkViewLayout;
    public ShrinkViewLayout bccShrinkViewLayout;

    public TextView tvAttachCount;
    public LinearLayout llAttachContainer;

    /**
     * Starts true and is cleared on the first focus of the to view. From then on, that focus also
     * shows the bcc view when cc or bcc holds an address.
     */
    private boolean firstToViewHasFoucused = true;

    private OnFocusChangeListener onToViewFocusChangeListener;
    private OnFocusChangeListener onCcViewFocusChangeListener;
    private OnFocusChangeListener onBccViewFocusChangeListener;
    private OnFocusChangeListener onSubjectFocusChangeListener;

    private OnShowDialogListener onShowDialogListener;

    /**
     * Gates showSelectPopupWindow. Because the default is false, no contact dropdown appears until
     * setMenualMode(true) is called.
     */
    private boolean isMenualMode = false;
    private ImageView mIvBccArrow;
    private ImageView mSenderArrow;
    private RelativeLayout mRlSendPersonRoot;
    private TextView mSendMail;
    private Account mAccount;
    /**
     * Passed to the contact detail screen when a valid tag is tapped. It stays empty until
     * setCurrentAccount sets it.
     */
    private String mUid = "";
    private Activity activity;
    private SelectContactWindow selectContactWindow;
    private SelectMailPanelHelper helper;
    /**
     * Set by the paste callback of any of the three edit texts. The next onTextChanged of any
     * watcher consumes it, so the flag is shared across all three fields.
     */
    private boolean isClickPaste;
    /**
     * The sender choices. setArrow shows an arrow only when this list holds more than one entry.
     */
    private List<SenderSelectDialogBean> mData;
    private DefaultTextWatcher onSubjectTextWatcher;

    /**
     * Lets the host observe subject edits with only the afterTextChanged callback.
     */
    public interface DefaultTextWatcher {
        void afterTextChanged(Editable editable);
    }

    public SelectMailPanel(Context context) {
        this(context, null);
    }

    /**
     * The context is cast to Activity, so creating this panel from a non-Activity context throws
     * ClassCastException. The helper and the popup window are created before initListener because
     * its lambdas call them. initView must also run before initListener, because the listeners are
     * attached to the views it looks up.
     */
    public SelectMailPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        helper = new SelectMailPanelHelper();
        selectContactWindow = new SelectContactWindow(context);
        initView();
        initListener();
    }

    /**
     * Inflating with this panel as root attaches the layout's children directly under this
     * FrameLayout, so each findViewById below searches those children.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.base_select_mail_panel_layout, this);

        svToView = findViewById(R.id.svToView);
        svCcView = findViewById(R.id.svCcView);
        svBccView = findViewById(R.id.svBccView);

        toShrinkViewLayout = findViewById(R.id.toShrinkViewLayout);
        ccShrinkViewLayout = findViewById(R.id.ccShrinkViewLayout);
        bccShrinkViewLayout = findViewById(R.id.bccShrinkViewLayout);

        toDivider = findViewById(R.id.to_divider);
        ccDivider = findViewById(R.id.cc_divider);
        bccDivider = findViewById(R.id.bcc_divider);

        mSubjectView = findViewById(R.id.subject);

        ibAddAttachButton = findViewById(R.id.add_attachment_button);
        tvAttachCount = findViewById(R.id.attachment_count);
        llAttachContainer = findViewById(R.id.ll_attachment_container);
        mIvBccArrow = findViewById(R.id.iv_bcc_arrow);
        mRlSendPersonRoot = findViewById(R.id.rl_send_person);
        mSendMail =  findViewById(R.id.tv_send_mail);
        mSenderArrow = findViewById(R.id.iv_arrow);

    }

    /**
     * Wires the three address fields, the subject, the sender controls, and finally registers this
     * panel as the to view's address listener.
     */
    private void initListener() {
        initToListener();

        initCcListener();

        initBccListener();

        initSubjectListener();

        initSendMailListener();

        initChangeState();
    }

    /**
     * The account feeds contact search and the chooser's uid, and the uid is forwarded to the
     * contact detail screen.
     */
    public void setCurrentAccount(Account account, String uid) {
        this.mUid = uid;
        this.mAccount = account;
    }

    /**
     * Falls back to AccountStore's default account when none was set, and caches it in mAccount so
     * later calls reuse the same account.
     */
    private Account getCurrentAccount() {
        if (mAccount == null) {
            mAccount = AccountStore.getDefaultAccount();
        }
        return mAccount;
    }

    private void initChangeState() {
        svToView.setOnMailAddressListener(this);
    }

    private void initToListener() {

        svToView.getEditText().setOnPasteCallback(() -> {
            isClickPaste = true;
        });

        // The next action on the keyboard moves focus forward to the subject field.
        svToView.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        svToView.getEditText().setNextFocusForwardId(R.id.subject);
        // A tap on the view area outside the edit text shows the edit text and routes focus to the
        // to field, hiding the cc and bcc edit texts.
        svToView.setOnClickListener(v -> {
            svToView.getEditText().setVisibility(VISIBLE);
            requestEditTextFocus("to");
        });

        // On gaining focus, the to and cc views are expanded, tag selections in the other fields
        // are cleared and the keyboard is shown. On losing focus, the to addresses are validated
        // first, and an invalid list returns early, so the host's listener does not receive that
        // focus loss.
        svToView.setFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                svToView.setVisibility(VISIBLE);
                toShrinkViewLayout.setVisibility(GONE);
                svCcView.setVisibility(VISIBLE);
                ccShrinkViewLayout.setVisibility(GONE);
                svCcView.clearAllTagViewSelected();
                svBccView.clearAllTagViewSelected();
                helper.showKeyBoard(activity, svToView.getEditText());
                if (firstToViewHasFoucused) {
                    firstToViewHasFoucused = false;

                    toShrinkViewLayout.setVisibility(GONE);
                    ccShrinkViewLayout.setVisibility(GONE);
                    svToView.setVisibility(View.VISIBLE);
                    svCcView.setVisibility(View.VISIBLE);
                } else {
                    toShrinkViewLayout.setVisibility(GONE);
                    ccShrinkViewLayout.setVisibility(GONE);
                    bccShrinkViewLayout.setVisibility(GONE);
                    svToView.setVisibility(VISIBLE);
                    svCcView.setVisibility(VISIBLE);
                    // True when cc or bcc has at least one address. With both empty, the bcc view
                    // keeps its current visibility.
                    if (!(svCcView.getMailAddressList().isEmpty() && svBccView.getMailAddressList().isEmpty())) {
                        svBccView.setVisibility(VISIBLE);
                    }
                }
            } else {
                // 失去焦点时检查收件人
                if (svToView.getMailAddressList().isEmpty()) {
                    // Keeps the collapsed to row from showing addresses that are no longer in the
                    // view.
                    toShrinkViewLayout.clearList();
                }
                // checkToMailAddressList has already shown the invalid-recipient dialog when this
                // is false.
                boolean isValid = checkToMailAddressList();
                if (!isValid) {
                    return;
                }
            }
            if (onToViewFocusChangeListener != null) {
                onToViewFocusChangeListener.onFocusChange(v, hasFocus);
            }
        });

        // Tapping the edit text itself shows the cursor and deselects any tag so that typing goes
        // to the text.
        svToView.getEditText().setOnClickListener(v -> {
            helper.showKeyBoard(activity, svToView.getEditText());
            svToView.getEditText().setCursorVisible(true);
            svToView.clearAllTagViewSelected();
        });

        // When cc and bcc are empty, the cc view gets back the combined label ending with the
        // sender address and bcc stays hidden. The to and cc rows are then expanded and focus
        // moves to the to field.
        toShrinkViewLayout.setOnClickListener(v -> {
            if (svCcView.getMailAddressList().isEmpty() && svBccView.getMailAddressList().isEmpty()) {
                svCcView.setLabelText("抄送/密送/发件人：" + mMail);
                bccShrinkViewLayout.setVisibility(GONE);
                svBccView.setVisibility(GONE);
            }
            toShrinkViewLayout.setVisibility(GONE);
            ccShrinkViewLayout.setVisibility(GONE);

            svToView.setVisibility(VISIBLE);
            svCcView.setVisibility(VISIBLE);
            svToView.getEditText().setVisibility(VISIBLE);
            svToView.getEditText().requestFocus();
            svToView.setEditTextVisibility(VISIBLE);

            svToView.requestFocus();
        });



        // A tag tap clears selections in the other two fields. When the tag holds a valid email
        // and the remove flag is true, it opens the contact detail for that address. Focus and the
        // keyboard then go to this field's edit text, with the cursor hidden in all three fields.
        svToView.setOnMailAddressSelectListener((tagView, tagMailAddress, remove) -> {
            svBccView.clearAllTagViewSelected();
            svCcView.clearAllTagViewSelected();
            if (tagMailAddress.isValidEmail() && remove) {
                helper.goContactDetail(activity, tagMailAddress.getAddress(), tagMailAddress.getDisplayName(), getCurrentAccount(), mUid);
            }
            svToView.getEditText().setVisibility(VISIBLE);
            svToView.getEditText().requestFocus();
            helper.showKeyBoard(activity, svToView.getEditText());
            svToView.getEditText().setCursorVisible(false);
            svCcView.getEditText().setCursorVisible(false);
            svBccView.getEditText().setCursorVisible(false);
        });
        svToView.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean single = !TextUtils.isEmpty(s.toString()) && start == 0 && before == 0 && Math.abs(count - before) > 1;
                String paste = svToView.getEditTextString();
                // The paste flag is consumed here, so only the first text change after a paste
                // takes this branch.
                if (isClickPaste || (single && StringUtil.isEmail(paste))) {
                    isClickPaste = false;
                    helper.parsePasteEmail(paste, svToView);
                } else if (!TextUtils.isEmpty(s.toString())) {
                    String[] strings = s.toString().split(",");
                    String string = "";
                    if (strings != null && strings.length > 0) {
                        string = strings[strings.length - 1];
                    }
                    // An empty search result dismisses any open dropdown, and a non-empty result
                    // refreshes it under this view.
                    List<ContactBean> searchedList = getCurrentAccount().getUserContact().searchMyContact(string.trim());
                    if (!searchedList.isEmpty()) {
                        showSelectPopupWindow(searchedList, svToView);
                    } else {
                        selectContactWindow.dismiss();
                    }
                } else {
                    // Cleared text closes the dropdown if it is open.
                    if (selectContactWindow.isShowing()) {
                        selectContactWindow.dismiss();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Opens the contact chooser through ARouter with the current account's uid and the to
        // request code. The account must have user info, since its uid is read here.
        svToView.setOnRightIconClickListener(v -> {
            ARouter.getInstance().build("/user/chooseContactActivity")
                    .withString("uid", getCurrentAccount().getUserInfo().uid)
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(activity, ADD_TO_ADDRESS_REQUEST_CODE);
        });
    }

    /**
     * 检查收件人
     */
    private boolean checkToMailAddressList(){
        // Starts true, so an empty to list counts as valid. The loop stops at the first address
        // that is not a valid email.
        boolean isValid = true;
        List<MailAddress> list = svToView.getMailAddressList();
        if (!list.isEmpty()) {
            for (MailAddress mailAddress : list) {
                isValid = mailAddress.isValidEmail();
                if (!isValid) {
                    break;
                }
            }
        }

        if (!isValid) {
            // The dialog's button returns focus to the to field before dismissing, so the user can
            // correct the address.
            OneTitleOneTipOneButtonDialog dialog = new OneTitleOneTipOneButtonDialog(getContext());
            dialog.title("收件人无效")
                    .tips("请输入有效的电子邮件地址")
                    .okText("确定")
                    .listener(v -> {
                        requestEditTextFocus("to");
                        dialog.dismiss();
                    })
                    .show();
        }
        return isValid;
    }

    private void initCcListener() {
        // A tap outside the edit text shows the cc edit text and routes focus to the cc field,
        // hiding the to and bcc edit texts.
        svCcView.setOnClickListener(v -> {
            svCcView.getEditText().setVisibility(VISIBLE);
            requestEditTextFocus("cc");
        });

        svCcView.getEditText().setOnPasteCallback(() -> {
            isClickPaste = true;
        });
        svCcView.getEditText().setOnClickListener(v -> {
            helper.showKeyBoard(activity, svCcView.getEditText());
            svCcView.getEditText().setCursorVisible(true);
            svCcView.clearAllTagViewSelected();
        });

        // Gaining focus switches to the separate-field layout: the short cc label, all three views
        // expanded, the bcc divider and the sender row shown, and the bcc arrow hidden. The host
        // is notified of both gains and losses, with no validation step as in the to field.
        svCcView.setFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                svCcView.setLabelText("抄送:");
                svCcView.setVisibility(VISIBLE);
                svCcView.getEditText().setCursorVisible(true);
                ccShrinkViewLayout.setVisibility(GONE);

                svToView.setVisibility(VISIBLE);
                toShrinkViewLayout.setVisibility(GONE);

                svBccView.setVisibility(VISIBLE);
                findViewById(R.id.bcc_divider).setVisibility(VISIBLE);
                bccShrinkViewLayout.setVisibility(GONE);

                svToView.clearAllTagViewSelected();
                svBccView.clearAllTagViewSelected();

                mIvBccArrow.setVisibility(View.GONE);
                mRlSendPersonRoot.setVisibility(View.VISIBLE);
                setArrow(mSenderArrow);
                // With false this expands all three views again through
                // changSelectMailStatus(true).
                handleShirkLayout(false);
            }
            if (onCcViewFocusChangeListener != null) {
                onCcViewFocusChangeListener.onFocusChange(v, hasFocus);
            }
        });

        // Opens the same expanded layout as cc focus from the collapsed cc row, then puts focus in
        // the cc edit text.
        ccShrinkViewLayout.setOnClickListener(v -> {
            changSelectMailStatus(true);
            svCcView.setLabelText("抄送:");
            mIvBccArrow.setVisibility(View.GONE);
            mRlSendPersonRoot.setVisibility(View.VISIBLE);
            setArrow(mSenderArrow);
            svCcView.getEditText().requestFocus();
            findViewById(R.id.bcc_divider).setVisibility(VISIBLE);
        });

        svCcView.setOnRightIconClickListener(v -> {
            ARouter.getInstance().build("/user/chooseContactActivity")
                    .withString("uid", getCurrentAccount().getUserInfo().uid)
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(activity, ADD_CC_ADDRESS_REQUEST_CODE);
        });

        // Same tag handling as the to field: clears selections elsewhere, opens contact detail for
        // a valid tag when the remove flag is set, then refocuses this field's edit text with all
        // cursors hidden.
        svCcView.setOnMailAddressSelectListener((tagView, tagMailAddress, remove) -> {
            svBccView.clearAllTagViewSelected();
            svToView.clearAllTagViewSelected();
            if (tagMailAddress.isValidEmail() && remove) {
                helper.goContactDetail(activity, tagMailAddress.getAddress(), tagMailAddress.getDisplayName(), getCurrentAccount(), mUid);
            }
            svCcView.getEditText().setVisibility(VISIBLE);
            svCcView.getEditText().requestFocus();
            helper.showKeyBoard(activity, svCcView.getEditText());
            svToView.getEditText().setCursorVisible(false);
            svCcView.getEditText().setCursorVisible(false);
            svBccView.getEditText().setCursorVisible(false);
        });
        // Unlike the to watcher, this one treats text as a paste only when the paste callback has
        // set the flag.
        svCcView.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isClickPaste) {
                    isClickPaste = false;
                    String paste =  svCcView.getEditTextString();
                    helper.parsePasteEmail(paste, svCcView);
                } else if (!TextUtils.isEmpty(s.toString())) {
                    String[] strings = s.toString().split(",");
                    String string = "";
                    if (strings != null && strings.length > 0) {
                        string = strings[strings.length - 1];
                    }
                    List<ContactBean> searchedList = getCurrentAccount().getUserContact().searchMyContact(string.trim());
                    if (!searchedList.isEmpty()) {
                        showSelectPopupWindow(searchedList, svCcView);
                    } else {
                        selectContactWindow.dismiss();
                    }
                } else {
                    if (selectContactWindow.isShowing()) {
                        selectContactWindow.dismiss();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    private void initBccListener() {
        // Paste in the bcc edit text sets the same shared flag consumed by the next text change.
        svBccView.getEditText().setOnPasteCallback(() -> {
            isClickPaste = true;
        });
        svBccView.getEditText().setOnClickListener(v -> {
            helper.showKeyBoard(activity, svBccView.getEditText());
            svBccView.getEditText().setCursorVisible(true);
            svBccView.clearAllTagViewSelected();
        });

        // Opens the contact chooser with the bcc request code.
        svBccView.setOnRightIconClickListener(v -> {
            ARouter.getInstance().build("/user/chooseContactActivity")
                    .withString("uid", getCurrentAccount().getUserInfo().uid)
                    .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(activity, ADD_BCC_ADDRESS_REQUEST_CODE);
        });

        // Same tag handling as the other fields, applied to the bcc edit text.
        svBccView.setOnMailAddressSelectListener((tagView, tagMailAddress, remove) -> {
            svCcView.clearAllTagViewSelected();
            svToView.clearAllTagViewSelected();
            if (tagMailAddress.isValidEmail() && remove) {
                helper.goContactDetail(activity, tagMailAddress.getAddress(), tagMailAddress.getDisplayName(), getCurrentAccount(), mUid);
            }
            svBccView.getEditText().setVisibility(VISIBLE);
            svBccView.getEditText().requestFocus();
            helper.showKeyBoard(activity, svBccView.getEditText());
            svToView.getEditText().setCursorVisible(false);
            svCcView.getEditText().setCursorVisible(false);
            svBccView.getEditText().setCursorVisible(false);
        });

        // Gaining focus applies the same expanded, separate-field layout as cc focus, with the
        // short cc label, the sender row and the sender arrow.
        svBccView.setFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                svCcView.setLabelText("抄送:");
                svToView.setVisibility(VISIBLE);
                toShrinkViewLayout.setVisibility(GONE);

                svCcView.setVisibility(VISIBLE);
                ccShrinkViewLayout.setVisibility(GONE);

                svBccView.setVisibility(VISIBLE);
                findViewById(R.id.bcc_divider).setVisibility(VISIBLE);
                bccShrinkViewLayout.setVisibility(GONE);

                svToView.clearAllTagViewSelected();
                svCcView.clearAllTagViewSelected();

                mIvBccArrow.setVisibility(View.GONE);
                mRlSendPersonRoot.setVisibility(View.VISIBLE);
                setArrow(mSenderArrow);
                handleShirkLayout(false);
            }
            if (onBccViewFocusChangeListener != null) {
                onBccViewFocusChangeListener.onFocusChange(v, hasFocus);
            }
        });

        // Expands all three views without moving focus.
        bccShrinkViewLayout.setOnClickListener(v -> changSelectMailStatus(true));

        // A tap outside the edit text routes focus to the bcc field, hiding the other two edit
        // texts.
        svBccView.setOnClickListener(v -> {
            svBccView.getEditText().setVisibility(VISIBLE);
            requestEditTextFocus("bcc");
        });

        // Paste and contact search work as in the cc watcher, with results anchored under the bcc
        // view.
        svBccView.setTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isClickPaste) {
                    isClickPaste = false;
                    String paste =  svBccView.getEditTextString();
                    helper.parsePasteEmail(paste, svBccView);
                } else if (!TextUtils.isEmpty(s.toString())) {
                    String[] strings = s.toString().split(",");
                    String string = "";
                    if (strings != null && strings.length > 0) {
                        string = strings[strings.length - 1];
                    }
                    List<ContactBean> searchedList = getCurrentAccount().getUserContact().searchMyContact(string.trim());
                    if (!searchedList.isEmpty()) {
                        showSelectPopupWindow(searchedList, svBccView);
                    } else {
                        selectContactWindow.dismiss();
                    }
                } else {
                    if (selectContactWindow.isShowing()) {
                        selectContactWindow.dismiss();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initSubjectListener() {
        mSubjectView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Forwards each subject edit to the host watcher, if one is set.
            @Override
            public void afterTextChanged(Editable editable) {
                if (onSubjectTextWatcher != null) {
                    onSubjectTextWatcher.afterTextChanged(editable);
                }
            }
        });

        // Gaining focus collapses each non-empty address view into its summary row. With cc or bcc
        // non-empty, the separate-field layout with the sender row is kept. The check at the end
        // runs on both gain and loss. For example, with one to address and empty cc and bcc, the
        // to row collapses and dealLoseFocus then folds cc, bcc and the sender into the combined
        // row.
        mSubjectView.setOnFocusChangeListener((view, b) -> {
            if (b) {
                if (!svToView.getMailAddressList().isEmpty()) {
                    svToView.setVisibility(GONE);
                    toShrinkViewLayout.setVisibility(VISIBLE);
                    List<String> tempToList = MailUtil.mailAddressListToStringList(svToView.getMailAddressList());
                    toShrinkViewLayout.setAddressList(tempToList);
                }

                if (!svCcView.getMailAddressList().isEmpty()) {
                    svCcView.setLabelText("抄送:");
                    ccShrinkViewLayout.setTvLabel("抄送:");
                    svCcView.setVisibility(GONE);
                    ccShrinkViewLayout.setVisibility(VISIBLE);
                    List<String> tempCcList = MailUtil.mailAddressListToStringList(svCcView.getMailAddressList());
                    ccShrinkViewLayout.setAddressList(tempCcList);
                }

                if (!svBccView.getMailAddressList().isEmpty()) {
                    svBccView.setVisibility(GONE);
                    bccShrinkViewLayout.setVisibility(VISIBLE);
                    List<String> tempBccList = MailUtil.mailAddressListToStringList(svBccView.getMailAddressList());
                    bccShrinkViewLayout.setAddressList(tempBccList);
                }

                // When only cc has addresses, the bcc view is still hidden and its summary row
                // shown, so the collapsed layout keeps three rows.
                if (!svCcView.getMailAddressList().isEmpty() || !svBccView.getMailAddressList().isEmpty()) {
                    svCcView.setLabelText("抄送:");
                    ccShrinkViewLayout.setTvLabel("抄送:");
                    svBccView.setVisibility(GONE);
                    bccShrinkViewLayout.setVisibility(VISIBLE);
                    findViewById(R.id.bcc_divider).setVisibility(VISIBLE);
                    mIvBccArrow.setVisibility(View.GONE);
                    mRlSendPersonRoot.setVisibility(View.VISIBLE);
                    setArrow(mSenderArrow);
                }
            }

            // Folds into the combined row whenever cc and bcc are both empty, whether the subject
            // gained or lost focus.
            if (svCcView.getMailAddressList().isEmpty() && svBccView.getMailAddressList().isEmpty()) {
                dealLoseFocus();
            }

            if (onSubjectFocusChangeListener != null) {
                onSubjectFocusChangeListener.onFocusChange(view, b);
            }
        });
    }

    /**
     * Pushes the new name and email to all three address views.
     */
    public void updateCurrentNameAndEmail(String newName, String newEmail) {
        svToView.updateCurrentNameAndEmail(newName, newEmail);
        svCcView.updateCurrentNameAndEmail(newName, newEmail);
        svBccView.updateCurrentNameAndEmail(newName, newEmail);
    }

    /**
     * Produces the folded layout: the to and cc summary rows are shown and all expanded views, the
     * bcc row, the bcc divider and the sender row are hidden. The cc view and cc summary both get
     * the label ending with mMail. A cc summary with no cc addresses is cleared so no stale
     * entries show. The bcc arrow appears only when more than one sender is available.
     */
    private void dealLoseFocus() {
        List<String> tempCcList = MailUtil.mailAddressListToStringList(svCcView.getMailAddressList());
        if (tempCcList.isEmpty()) {
            ccShrinkViewLayout.clearList();
        }

        svCcView.setLabelText("抄送/密送/发件人：" + mMail);
        ccShrinkViewLayout.setTvLabel("抄送/密送/发件人：" + mMail);
        toShrinkViewLayout.setVisibility(View.VISIBLE);
        ccShrinkViewLayout.setVisibility(View.VISIBLE);
        bccShrinkViewLayout.setVisibility(GONE);
        svToView.setVisibility(View.GONE);
        svCcView.setVisibility(View.GONE);
        svBccView.setVisibility(View.GONE);
        setArrow(mIvBccArrow);
        mRlSendPersonRoot.setVisibility(View.GONE);
        findViewById(R.id.bcc_divider).setVisibility(GONE);
    }

    /**
     * Only the bcc arrow is refreshed here. The sender arrow picks up the new list on the next
     * expansion that calls setArrow.
     */
    public void setSenderData(List<SenderSelectDialogBean> data) {
        mData = data;
        setArrow(mIvBccArrow);
    }

    private void setArrow(View view) {
        // Visible only for two or more senders. A null list or a single sender hides the arrow.
        // For example, two senders make it visible.
        if (mData != null && mData.size() > 1) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void initSendMailListener() {
        // Expands all three views, switches to the short cc label, shows the sender row and
        // focuses the cc edit text.
        mIvBccArrow.setOnClickListener((view) -> {
            changSelectMailStatus(true);
            svCcView.setLabelText("抄送:");
            findViewById(R.id.bcc_divider).setVisibility(VISIBLE);
            mIvBccArrow.setVisibility(View.GONE);
            mRlSendPersonRoot.setVisibility(View.VISIBLE);
            setArrow(mSenderArrow);
            svCcView.getEditText().requestFocus();
        });

        // Collapses a non-empty to field, clearing its summary before refilling it. Folds into the
        // combined row only when cc and bcc are empty and more than one sender exists. The host is
        // then asked to show the sender choice.
        mRlSendPersonRoot.setOnClickListener((view) -> {
            if (!svToView.getMailAddressList().isEmpty()) {
                svToView.setVisibility(GONE);
                toShrinkViewLayout.setVisibility(VISIBLE);
                List<String> tempToList = MailUtil.mailAddressListToStringList(svToView.getMailAddressList());
                toShrinkViewLayout.clearList();
                toShrinkViewLayout.setAddressList(tempToList);
            }
            if((svCcView.getMailAddressList().isEmpty() && svBccView.getMailAddressList().isEmpty())
                    && (mData!= null && mData.size() >1)) {
               dealLoseFocus();
            }

            if(onShowDialogListener != null) {
                onShowDialogListener.showSelectDialog();
            }
        });
    }

    /**
     * Appended to the combined label. It is empty until setSenderMail is called.
     */
    String mMail = "";
    /**
     * Updates only the sender row's text. The combined label picks up the new address on the next
     * dealLoseFocus or the toShrinkViewLayout click.
     */
    public void setSenderMail(String mail) {
        mMail = mail;
        mSendMail.setText(mail);
    }

    /**
     * Enables or disables the contact search dropdown.
     */
    public void setMenualMode(boolean isMenual) {
        isMenualMode = isMenual;
    }

    public void setMailHint(String string) {
        // Rewrites the combined label only while in the folded state: cc and bcc empty and the bcc
        // view gone. It does not change mMail.
        if(svCcView.getMailAddressList().isEmpty()
                && svBccView.getMailAddressList().isEmpty()
                && svBccView.getVisibility() == GONE) {
            svCcView.setLabelText("抄送/密送/发件人：" + string);
            ccShrinkViewLayout.setTvLabel("抄送/密送/发件人：" + string);
        }
    }

    /**
     * Does nothing while cc or bcc holds an address.
     */
    public void collapsPanel() {
        if(svCcView.getMailAddressList().isEmpty()
                && svBccView.getMailAddressList().isEmpty()) {
           dealLoseFocus();
        }
    }

    /**
     * Validates the to addresses first. When any is invalid, the dialog is shown and nothing is
     * collapsed. Otherwise each non-empty field collapses, and the panel folds when cc and bcc are
     * empty.
     */
    public void collapsMailPanel() {
        boolean isValid = checkToMailAddressList();
        if (!isValid) {
            return;
        }
        if (!svToView.getMailAddressList().isEmpty()) {
            svToView.setVisibility(GONE);
            toShrinkViewLayout.setVisibility(VISIBLE);
            List<String> tempToList = MailUtil.mailAddressListToStringList(svToView.getMailAddressList());
            toShrinkViewLayout.setAddressList(tempToList);
        }
        if (!svCcView.getMailAddressList().isEmpty()) {
            svCcView.setVisibility(GONE);
            ccShrinkViewLayout.setVisibility(VISIBLE);
            svCcView.setLabelText("抄送:");
            ccShrinkViewLayout.setTvLabel("抄送:");
            List<String> tempCcList = MailUtil.mailAddressListToStringList(svCcView.getMailAddressList());
            ccShrinkViewLayout.setAddressList(tempCcList);
        }
        if (!svBccView.getMailAddressList().isEmpty()) {
            svBccView.setVisibility(GONE);
            bccShrinkViewLayout.setVisibility(VISIBLE);
            List<String> tempBccList = MailUtil.mailAddressListToStringList(svBccView.getMailAddressList());
            bccShrinkViewLayout.setAddressList(tempBccList);
        }
        if (svCcView.getMailAddressList().isEmpty() && svBccView.getMailAddressList().isEmpty()) {
            dealLoseFocus();
        }
    }

    /**
     * True collapses each non-empty field without validation, and false expands all three views.
     * The shown callers pass only false.
     */
    private void handleShirkLayout(boolean collapsed) {
        if (collapsed) {
            if (!svToView.getMailAddressList().isEmpty()) {
                svToView.setVisibility(GONE);
                toShrinkViewLayout.setVisibility(VISIBLE);
                List<String> tempToList = MailUtil.mailAddressListToStringList(svToView.getMailAddressList());
                toShrinkViewLayout.setAddressList(tempToList);
            }
            if (!svCcView.getMailAddressList().isEmpty()) {
                svCcView.setVisibility(GONE);
                ccShrinkViewLayout.setVisibility(VISIBLE);
                List<String> tempCcList = MailUtil.mailAddressListToStringList(svCcView.getMailAddressList());
                ccShrinkViewLayout.setAddressList(tempCcList);
            }
            if (!svBccView.getMailAddressList().isEmpty()) {
                svBccView.setVisibility(GONE);
                bccShrinkViewLayout.setVisibility(VISIBLE);
                List<String> tempBccList = MailUtil.mailAddressListToStringList(svBccView.getMailAddressList());
                bccShrinkViewLayout.setAddressList(tempBccList);
            }
        } else {
            changSelectMailStatus(true);
        }
    }

    private void requestEditTextFocus(String string) {
        // Hides the edit texts of the other fields, clears subject focus and focuses the named
        // field. An unrecognised key does nothing.
        if ("to".equals(string)) {
            svCcView.setEditTextVisibility(GONE);
            svBccView.setEditTextVisibility(GONE);
            mSubjectView.clearFocus();
            svToView.setEditTextVisibility(VISIBLE);
            svToView.requestFocus();
        } else if ("cc".equals(string)) {
            svToView.setEditTextVisibility(GONE);
            svBccView.setEditTextVisibility(GONE);
            mSubjectView.clearFocus();
            svCcView.setEditTextVisibility(VISIBLE);
            svCcView.requestFocus();
        } else if ("bcc".equals(string)) {
            svToView.setEditTextVisibility(GONE);
            svCcView.setEditTextVisibility(GONE);
            mSubjectView.clearFocus();
            svBccView.setEditTextVisibility(VISIBLE);
            svBccView.requestFocus();
        } else if ("subject".equals(string)) {
            svToView.setEditTextVisibility(GONE);
            svCcView.setEditTextVisibility(GONE);
            svBccView.setEditTextVisibility(GONE);

            mSubjectView.requestFocus();
        }
    }

    /**
     * True expands all three views and false collapses all three, regardless of whether a field
     * has addresses.
     */
    private void changSelectMailStatus(boolean isShow) {
        if (isShow) {
            toShrinkViewLayout.setVisibility(GONE);
            ccShrinkViewLayout.setVisibility(GONE);
            bccShrinkViewLayout.setVisibility(GONE);

            svToView.setVisibility(VISIBLE);
            svCcView.setVisibility(VISIBLE);
            svBccView.setVisibility(VISIBLE);
        } else {
            toShrinkViewLayout.setVisibility(View.VISIBLE);
            ccShrinkViewLayout.setVisibility(View.VISIBLE);
            bccShrinkViewLayout.setVisibility(View.VISIBLE);

            svToView.setVisibility(GONE);
            svCcView.setVisibility(GONE);
            svBccView.setVisibility(GONE);
        }
    }
    @Override
    public void onMailAddressAdd(MailAddress mailAddress) {

    }

    @Override
    public void onMailAddressRemove(MailAddress mailAddress) {

    }

    @Override
    public void onMailAddressChanged(List<MailAddress> mailAddressList) {

    }

    /**
     * Returns without showing anything unless manual mode is on. The item listener is replaced on
     * each call, so a pick always goes to the view passed most recently. A pick clears the typed
     * text, adds the contact as an address, posts a PerformChangeEvent with isClickAble set
     * through RxBus, and closes the window.
     */
    private void showSelectPopupWindow(List<ContactBean> list, SelectMailView view) {
        if (!isMenualMode) {
            return;
        }
        selectContactWindow.showAsDropDown(view);
        selectContactWindow.setData(list);
        selectContactWindow.setOnItemClickListener(contactBean -> {
            view.setEditTextString("");
            view.addMailAddress(new MailAddress(contactBean.name, contactBean.email));
            PerformChangeEvent event = new PerformChangeEvent();
            event.isClickAble = true;
            RxBus.get().post(event);
            selectContactWindow.dismiss();
        });
    }

    /**
     * Implemented by the host to show the sender choice when the sender row is tapped.
     */
    public interface OnShowDialogListener{
        void showSelectDialog();
    }

    /**
     * Receives the to field's focus changes. A focus loss with invalid addresses is not forwarded.
     * A null listener is allowed, since each call site checks it.
     */
    public void setOnToViewFocusChangeListener(OnFocusChangeListener onToViewFocusChangeListener) {
        this.onToViewFocusChangeListener = onToViewFocusChangeListener;
    }

    /**
     * Receives every focus change of the cc field.
     */
    public void setOnCcViewFocusChangeListener(OnFocusChangeListener onCcViewFocusChangeListener) {
        this.onCcViewFocusChangeListener = onCcViewFocusChangeListener;
    }

    /**
     * Receives every focus change of the bcc field.
     */
    public void setOnBccViewFocusChangeListener(OnFocusChangeListener onBccViewFocusChangeListener) {
        this.onBccViewFocusChangeListener = onBccViewFocusChangeListener;
    }

    /**
     * Called after the panel has rearranged its rows for the subject focus change.
     */
    public void setOnSubjectFocusChangeListener(OnFocusChangeListener onSubjectFocusChangeListener) {
        this.onSubjectFocusChangeListener = onSubjectFocusChangeListener;
    }

    /**
     * A null watcher stops forwarding subject edits.
     */
    public void setOnSubjectTextWatcher(DefaultTextWatcher watcher) {
        this.onSubjectTextWatcher = watcher;
    }

    /**
     * A null listener means tapping the sender row only rearranges the rows.
     */
    public void setOnShowDialogListener(OnShowDialogListener listener) {
        this.onShowDialogListener = listener;
    }
}
