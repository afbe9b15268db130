/*
 * Edits an item-requisition approval form with an item name, a count and a requisition date. Name
 * and count are edited on a separate field edit page opened under REQ_ITEM_ID_1 and REQ_ITEM_ID_2,
 * and the results return through onFieldEditResult. The date uses a time dialog under
 * REQ_ITEM_ID_3 and returns through onDateTimeSelected. setViewByMetaData loads a
 * ParamsGoodsBorrow draft into the TextViews, getMetaData builds a new draft from their text, and
 * getFormatMailContent renders them with the inherited approval reason as HTML. The TextViews are
 * the only store for name and count, while the date is also held as a Date.
 */
package com.tortatix.module.cooperate.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tortatix.lib.base.model.mail.TeamMailDraftResult;
import com.tortatix.lib.base.util.MessageTextUtils;
import com.tortatix.lib.base.util.NumberUtil;
import com.tortatix.module.cooperate.R;

import java.util.Date;

/**
 * 物品领用
 */
public class GoodsBorrowPannelView extends BasePanelView implements View.OnClickListener {
    /**
     * Picked date kept beside its formatted text; getMetaData and the mail content read this
     * value, not the text.
     */
    private Date borrowDate;
    private TextView goodsNameText;

    private TextView goodsCountText;

    private TextView borrowDateText;

    public GoodsBorrowPannelView(Context context) {
        super(context);
    }

    public GoodsBorrowPannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cooperate_panel_goods_borrow;
    }

    @Override
    public void initView() {
        super.initView();
        goodsNameText = findViewById(R.id.goods_borrow_name_value);
        goodsCountText = findViewById(R.id.goods_borrow_count_value);
        borrowDateText = findViewById(R.id.goods_borrow_date_value);

        goodsNameText.setOnClickListener(this);
        goodsCountText.setOnClickListener(this);
        borrowDateText.setOnClickListener(this);
    }

    /**
     * Keeps borrowDate and its displayed text in step.
     */
    private void setBorrowDate(Date date) {
        this.borrowDate = date;
        borrowDateText.setText(MessageTextUtils.formatDateTime(date, "yyyy年MM月dd日"));
    }

    @Override
    public void setViewByMetaData(TeamMailDraftResult.BaseMetaData metaData) {
        // A null draft, or one that is not a ParamsGoodsBorrow, leaves the form unchanged.
        if (metaData == null) {
            return;
        }
        if (metaData instanceof TeamMailDraftResult.ParamsGoodsBorrow) {
            TeamMailDraftResult.ParamsGoodsBorrow data = (TeamMailDraftResult.ParamsGoodsBorrow) metaData;
            this.borrowDate = convert2Date(data.borrowDate);
            setBorrowDate(borrowDate);
            goodsNameText.setText(data.goodsName);
            // The long count is shown as text, e.g. 5 becomes "5"; a count of 0 shows as "0", not
            // as an empty field.
            goodsCountText.setText("" + data.goodsCount);
        }
    }

    @Override
    public void onDateTimeSelected(int requestCode, Date date) {
        // REQ_ITEM_ID_3 is the date's code in this panel, and codes 1 and 2 belong to the edit
        // page, so the three must stay distinct.
        if (requestCode == REQ_ITEM_ID_3) {
            setBorrowDate(date);
        }
    }

    @Override
    public void onFieldEditResult(int requestCode, int resultCode, Intent data) {
        // The superclass runs first. Only an OK result carrying an Intent is applied, so a
        // cancelled edit keeps the old text.
        super.onFieldEditResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // getStringExtra returns null when the "input_value" extra is missing, and that null
            // is then passed to setText.
            String value = data.getStringExtra("input_value");
            if (requestCode == REQ_ITEM_ID_1) {
                goodsNameText.setText(value);
            } else if (requestCode == REQ_ITEM_ID_2) {
                goodsCountText.setText(value);
            }
        }
    }

    @Override
    public TeamMailDraftResult.BaseMetaData getMetaData() {
        TeamMailDraftResult.ParamsGoodsBorrow data = new TeamMailDraftResult.ParamsGoodsBorrow();
        String countStr = goodsCountText.getText().toString();
        // Text that isNumber rejects becomes 0, e.g. "12" gives 12, and "" or "abc" gives 0.
        data.goodsCount = NumberUtil.isNumber(countStr) ? Long.parseLong(countStr) : 0;
        data.borrowDate = convert2Mills(borrowDate);
        data.goodsName = goodsNameText.getText().toString();
        return data;
    }

    @Override
    public String getFormatMailContent() {
        StringBuffer builder = new StringBuffer();
        String typeArea = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:22px;font-weight:bold;color: #111112;margin-bottom:30px;\">")
                .concat("审批邮件")
                .concat("</p>")
                .concat("</section>");

        String title = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("审批类型")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .concat("物品领用")
                .concat("</p>")
                .concat("</section>");

        // The date is formatted, not escaped, unlike the typed name and count, which go through
        // htmlEncode.
        String time = MessageTextUtils.formatDateTime(borrowDate, "yyyy年MM月dd日");
        // Named start, but holds the requisition-date section.
        String start = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("领用日期")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .concat(time)
                .concat("</p>")
                .concat("</section>");

        String count = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("领用数量")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .concat(TextUtils.htmlEncode(goodsCountText.getText().toString()))
                .concat("</p>")
                .concat("</section>");

        String goodsName = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("物品名称")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .concat(TextUtils.htmlEncode(goodsNameText.getText().toString()))
                .concat("</p>")
                .concat("</section>");

        // The reason section is labelled as the purpose of the requisition and, being last, has no
        // bottom margin on its value paragraph.
        String reason = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("领用用途")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin:0px;\">")
                .concat(TextUtils.htmlEncode(super.getApprovalReason()))
                .concat("</p>")
                .concat("</section>");

        // Order: heading, approval type, name, count, date, purpose; this differs from the field
        // order in initView.
        builder.append(typeArea)
                .append(title)
                .append(goodsName)
                .append(count)
                .append(start)
                .append(reason);

        return builder.toString();
    }
    /**
     * Seven flags passed unchanged to showSelectTimeDialog for the date picker; only the first
     * three are true.
     */
    boolean visibleTimeFileds[] = {true,true,true,false,false,false,false};

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.goods_borrow_name_value) {
            // The name opens the edit page as multi-line text under code 1, with the current text
            // passed along.
            openFieldEditPage(REQ_ITEM_ID_1, mContext.getString(R.string.goods_borrow_name), mContext.getString(R.string.input_tips), goodsNameText.getText().toString()
                    , InputType.TYPE_TEXT_FLAG_MULTI_LINE, 20);
        } else if (id == R.id.goods_borrow_count_value) {
            // The count opens under code 2 with a number input type; getMetaData still checks the
            // text with isNumber before parsing it.
            openFieldEditPage(REQ_ITEM_ID_2, mContext.getString(R.string.goods_borrow_count), mContext.getString(R.string.input_tips), goodsCountText.getText().toString()
                    , InputType.TYPE_CLASS_NUMBER, 10);
        } else if (id == R.id.goods_borrow_date_value) {
            // The current Date goes with the flags; it is null until a draft is loaded or a date
            // is picked.
            showSelectTimeDialog(REQ_ITEM_ID_3, visibleTimeFileds, borrowDate);
        }

    }
}
