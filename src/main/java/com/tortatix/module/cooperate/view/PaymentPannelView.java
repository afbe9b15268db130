/*
 * Backs a payment-approval panel. Six text fields are filled from a stored ParamsPayment draft or
 * by the user, then read back into a new ParamsPayment or rendered as an HTML mail body. A tap on
 * a field opens an editor, a list dialog or a date picker from BasePanelView, each tagged with a
 * request code. The matching callback uses that code to decide which field receives the result.
 * The chosen date is kept in payDate apart from its label, so metadata and mail use the Date
 * itself. initView finds every field, so it must run before any other method.
 */
package com.tortatix.module.cooperate.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tortatix.lib.base.dialog.bean.DialogBean;
import com.tortatix.lib.base.model.mail.TeamMailDraftResult;
import com.tortatix.lib.base.util.MessageTextUtils;
import com.tortatix.lib.base.util.NumberUtil;
import com.tortatix.module.cooperate.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PaymentPannelView extends BasePanelView implements View.OnClickListener{
    private TextView payDateText;
    private TextView amountText;
    private TextView payWayText;
    private TextView payeeText;
    private TextView bankAccountText;
    private TextView bankNameText;

    /**
     * Passed unchanged to showSelectTimeDialog with every payment-date request: the first three
     * entries are true and the last four false, and the dialog decides what each position means.
     */
    boolean[] visibleTimeFileds = {true,true,true,false,false,false,false};
    /**
     * Set by setPayDate and setViewByMetaData, and read by getMetaData, getFormatMailContent and
     * the picker as its starting value; it is null until one of those setters runs.
     */
    private Date payDate;

    public PaymentPannelView(Context context) {
        super(context);
    }

    public PaymentPannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Filled in initView from a string-array resource; onListItemSelected indexes into it, so its
     * order must match payWayList.
     */
    String[] payWayArray;
    /**
     * One dialog entry per pay-way label, whose id is that label's index as a string.
     */
    private List<DialogBean> payWayList;

    @Override
    public int getLayoutResId() {
        return R.layout.cooperate_panel_payment;
    }

    @Override
    public void initView() {
        super.initView();
        payDateText = findViewById(R.id.payment_date_value);
        amountText = findViewById(R.id.payment_amount_value);
        payWayText = findViewById(R.id.payment_way_value);
        payeeText = findViewById(R.id.payment_payee_value);
        bankAccountText = findViewById(R.id.payment_bank_account_value);
        bankNameText = findViewById(R.id.payment_bank_name_value);
        // Every value field sends its taps to onClick, which tells them apart by view id.
        payDateText.setOnClickListener(this);
        amountText.setOnClickListener(this);
        payWayText.setOnClickListener(this);
        payeeText.setOnClickListener(this);
        bankAccountText.setOnClickListener(this);
        bankNameText.setOnClickListener(this);
        payWayList = new ArrayList<>();
        payWayArray = mContext.getResources().getStringArray(R.array.pay_way);
        // Entries are built in array order, so a three-label array yields ids "0", "1" and "2",
        // and dialog index i matches payWayArray[i].
        for (int i = 0; i < payWayArray.length; i++) {
            DialogBean bean = new DialogBean(""+i, payWayArray[i]);
            payWayList.add(bean);
        }

    }
    /**
     * Keeps the Date and its label in step; the label pattern shows only year, month and day.
     */
    private void setPayDate(Date date) {
        payDate = date;
        payDateText.setText(MessageTextUtils.formatDateTime(date, "yyyy年MM月dd日"));
    }

    @Override
    public void setViewByMetaData(TeamMailDraftResult.BaseMetaData data) {
        // A null draft leaves every field as it is.
        if (data == null) {
            return;
        }
        // Drafts of any other metadata subclass are ignored, so the fields stay unchanged.
        if (data instanceof TeamMailDraftResult.ParamsPayment) {
            TeamMailDraftResult.ParamsPayment paymentData = (TeamMailDraftResult.ParamsPayment) data;
            // The stored value goes through convert2Date here and back through convert2Mills in
            // getMetaData.
            payDate = convert2Date(paymentData.payDate);
            String payee = paymentData.payee;
            String payeeBank = paymentData.payeeBank;
            String payeeBankAccount = paymentData.payeeBankAccount;
            String payWay = paymentData.payWay;
            double amount = paymentData.amount;
            setPayDate(payDate);
            payeeText.setText(payee);
            bankNameText.setText(payeeBank);
            bankAccountText.setText(payeeBankAccount);
            payWayText.setText(payWay);
            // String.valueOf on a double always prints a fraction, so an amount of 100 shows as
            // "100.0"; getMetaData later parses that text back.
            amountText.setText(String.valueOf(amount));
        }
    }

    @Override
    public void onDateTimeSelected(int requestCode, Date date) {
        // Only the payment-date request is handled; other codes are ignored.
        if (requestCode == REQ_ITEM_ID_3) {
            setPayDate(date);
        }
    }

    @Override
    public TeamMailDraftResult.BaseMetaData getMetaData() {
        // The result is built only from what is currently displayed plus payDate, so edits reach
        // the metadata only through those.
        TeamMailDraftResult.ParamsPayment metaData = new TeamMailDraftResult.ParamsPayment();
        String amount = amountText.getText().toString();
        // Text that NumberUtil.isNumber rejects is stored as 0 rather than being handed to
        // Double.parseDouble; "12.5" becomes 12.5.
        metaData.amount = NumberUtil.isNumber(amount) ? Double.parseDouble(amount) : 0 ;
        metaData.payee = payeeText.getText().toString();
        metaData.payWay = payWayText.getText().toString();
        metaData.payDate = convert2Mills(payDate);
        metaData.payeeBankAccount = bankAccountText.getText().toString();
        metaData.payeeBank = bankNameText.getText().toString();
        return metaData;
    }

    @Override
    public String getFormatMailContent() {
        StringBuffer result = new StringBuffer();
        // Each field becomes one section that wraps a bold label paragraph and a grey value
        // paragraph. User text passes through TextUtils.htmlEncode, so "<" and "&" appear as
        // "&lt;" and "&amp;" instead of acting as markup.
        String prefix = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">";
        String suffix = "</section>";
        String titleStart = "<p style=\"font-size:22px;font-weight:bold;color: #111112;margin-bottom:30px;\">";
        String descTagStart = "<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">";
        String descStart = "<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">";
        String reasonStart = "<p style=\"margin:0px;font-size:16px;color: #767A7F;margin:0px;\">";
        String descEnd = "</p>";
        String title = "审批邮件";
        String typeTitle = descTagStart+"审批类型"+descEnd;
        String typeDesc= descStart+ "付款"+descEnd;
        String payDateTitle = descTagStart+"付款日期"+descEnd;
        // The date comes from payDate, not from the label text.
        String dateString = MessageTextUtils.formatDateTime(payDate, "yyyy年MM月dd日");
        String payDateDesc =descStart+ dateString+descEnd;
        String payAmountTitle = descTagStart+"付款金额"+descEnd;
        String payAmountDesc =descStart+ TextUtils.htmlEncode(amountText.getText().toString())+descEnd;
        String payWayTitle = descTagStart+"付款方式"+descEnd;
        String payWayDesc =descStart+ TextUtils.htmlEncode(payWayText.getText().toString())+descEnd;
        String payeeTitle = descTagStart+"收款人"+descEnd;
        String payeeDesc =descStart+ TextUtils.htmlEncode(payeeText.getText().toString())+descEnd;
        String bankAccountTitle = descTagStart+"银行账户"+descEnd;
        String bankAccountDesc =descStart+ TextUtils.htmlEncode(bankAccountText.getText().toString())+descEnd;
        String bankNameTitle = descTagStart+"开户行"+descEnd;
        String bankNameDesc =descStart+ TextUtils.htmlEncode(bankNameText.getText().toString())+descEnd;
        String requirementTitle =  descTagStart+ "付款事由" + descEnd;

        typeTitle = prefix + typeTitle+ typeDesc+suffix;
        payDateTitle = prefix + payDateTitle+ payDateDesc+suffix;
        payAmountTitle = prefix + payAmountTitle+ payAmountDesc+suffix;
        payWayTitle = prefix+payWayTitle+payWayDesc+suffix;
        payeeTitle = prefix + payeeTitle+ payeeDesc+suffix;
        bankAccountTitle = prefix + bankAccountTitle+ bankAccountDesc+suffix;
        bankNameTitle = prefix + bankNameTitle+ bankNameDesc+suffix;
        // The reason from getApprovalReason is inserted as returned, without an htmlEncode call
        // here. reasonStart sets no bottom margin, and this section is appended last.
        String requirementDesc = reasonStart + getApprovalReason() + descEnd;
        requirementTitle = prefix + requirementTitle+ requirementDesc+suffix;
        // Sections are appended in a fixed order that differs from the order they were built in:
        // title, type, amount, way, date, payee, account, bank name, reason.
        result.append(prefix + titleStart + title + descEnd + suffix);
        result.append(typeTitle);
        result.append(payAmountTitle);
        result.append(payWayTitle);
        result.append(payDateTitle);
        result.append(payeeTitle);
        result.append(bankAccountTitle);
        result.append(bankNameTitle);
        result.append(requirementTitle);
        return result.toString();
    }

    @Override
    public void onClick(View v) {
        // Each field maps to its own request code, and the same code comes back in
        // onFieldEditResult, onListItemSelected or onDateTimeSelected, so changing one side means
        // changing the matching case.
        int id = v.getId();
        if (id == R.id.payment_amount_value) {
            // The current text is passed as the editor's starting value; the numeric arguments
            // after it go to openFieldEditPage unchanged.
            openFieldEditPage(REQ_ITEM_ID_1,mContext.getString(R.string.payment_amount) ,mContext.getString(R.string.input_tips),amountText.getText().toString(),
                    8194,20);
        } else if (id == R.id.payment_way_value) {
            // The pay way is picked from payWayList instead of typed, with the current label
            // passed alongside.
            showSelectDialog(REQ_ITEM_ID_2,payWayList,payWayText.getText().toString());
        } else if (id == R.id.payment_date_value) {
            showSelectTimeDialog(REQ_ITEM_ID_3,visibleTimeFileds,payDate);
        } else if (id == R.id.payment_payee_value) {
            openFieldEditPage(REQ_ITEM_ID_4,mContext.getString(R.string.payment_payee) ,mContext.getString(R.string.input_tips),payeeText.getText().toString(),
                    131072,20);
        } else if (id == R.id.payment_bank_account_value) {
            openFieldEditPage(REQ_ITEM_ID_5,mContext.getString(R.string.payment_bank_account) ,mContext.getString(R.string.input_tips),bankAccountText.getText().toString(),
                    2,20);
        } else if (id == R.id.payment_bank_name_value) {
            openFieldEditPage(REQ_ITEM_ID_6,mContext.getString(R.string.payment_bank_name) ,mContext.getString(R.string.input_tips),bankNameText.getText().toString(),
                    131072,20);
        }
    }

    @Override
    public void onListItemSelected(int requestCode, int selectIndex) {
        if (requestCode == REQ_ITEM_ID_2) {
            // selectIndex is used directly as an index into payWayArray, which lines up with
            // payWayList because both are built in the same order in initView.
            payWayText.setText(  payWayArray[selectIndex]) ;
        }
    }

    @Override
    public void onFieldEditResult(int requestCode, int resultCode, Intent resultData) {
        // A cancelled edit or a missing result Intent leaves every field untouched.
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return;
        }

        String text = resultData.getStringExtra("input_value");
        // Only the four typed fields are routed here; the pay-way and date codes arrive through
        // their own callbacks.
        switch (requestCode) {
            case REQ_ITEM_ID_4:
                payeeText.setText(text);
                break;
            case REQ_ITEM_ID_6:
                bankNameText.setText(text);
                break;
            case REQ_ITEM_ID_5:
                bankAccountText.setText(text);
                break;
            case REQ_ITEM_ID_1:
                amountText.setText(text);
                break;
        }
    }
}
