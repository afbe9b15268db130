/*
 * Edits a purchase approval form with an item name, a type or spec, a count, a cost and an
 * expected delivery date. Each text field opens the field edit page under its own request code,
 * REQ_ITEM_ID_1 to REQ_ITEM_ID_4, and onFieldEditResult writes the returned value back by that
 * code. The date uses a time dialog under REQ_ITEM_ID_5, handled in onDateTimeSelected.
 * setViewByMetaData fills the TextViews from a ParamsGoodsBuy draft, getMetaData parses them back
 * into a new one, and getFormatMailContent renders them with the inherited approval reason as HTML
 * sections. Apart from the date, which is also kept as a Date, the TextViews are the only store of
 * the form's values.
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
 * 物品采购
 */
public class GoodsBuyPannelView extends BasePanelView implements View.OnClickListener {
    /**
     * Held as a Date next to its formatted text; getMetaData and the mail content use this field.
     */
    private Date expectedUseDate;

    private TextView expectedUseDateText;

    private TextView goodsNameText;

    private TextView goodsCountText;

    private TextView goodsTypeText;

    private TextView costText;

    public GoodsBuyPannelView(Context context) {
        super(context);
    }

    public GoodsBuyPannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.cooperate_panel_goods_buy;
    }

    @Override
    public void initView() {
        super.initView();
        expectedUseDateText = findViewById(R.id.goods_buy_expected_date_value);
        goodsCountText = findViewById(R.id.goods_buy_count_value);
        goodsNameText = findViewById(R.id.goods_buy_name_value);
        goodsTypeText = findViewById(R.id.goods_buy_type_value);
        costText = findViewById(R.id.goods_buy_cost_value);

        // Every field, the date included, routes its clicks to onClick, which tells them apart by
        // view id.
        expectedUseDateText.setOnClickListener(this);
        goodsCountText.setOnClickListener(this);
        goodsNameText.setOnClickListener(this);
        goodsTypeText.setOnClickListener(this);
        costText.setOnClickListener(this);
    }

    /**
     * Sets the field and the text together so the two never drift apart.
     */
    private void setExpectedUseDate(Date date) {
        this.expectedUseDate = date;
        expectedUseDateText.setText(MessageTextUtils.formatDateTime(date, "yyyy年MM月dd日"));
    }

    @Override
    public void setViewByMetaData(TeamMailDraftResult.BaseMetaData metaData) {
        // A null draft, or one of another metadata type, changes nothing.
        if (metaData == null) {
            return;
        }
        if (metaData instanceof TeamMailDraftResult.ParamsGoodsBuy) {
            TeamMailDraftResult.ParamsGoodsBuy data = (TeamMailDraftResult.ParamsGoodsBuy) metaData;
            this.expectedUseDate = convert2Date(data.expectedUseDate);
            String goodsType = data.goodsType;
            String goodsName = data.goodsName;
            long count = data.goodsCount;
            double cost = data.cost;
            setExpectedUseDate(expectedUseDate);
            goodsTypeText.setText(goodsType);
            // String.valueOf on a double keeps a decimal part, e.g. a cost of 100 shows as "100.0"
            // and 12.5 as "12.5"; getMetaData later parses that same text back.
            costText.setText(String.valueOf(cost));
            goodsNameText.setText(goodsName);
            // The count shows as plain digits, e.g. 3 becomes "3".
            goodsCountText.setText(String.valueOf(count));
        }
    }

    @Override
    public void onDateTimeSelected(int requestCode, Date date) {
        // Only REQ_ITEM_ID_5, the date's code, is handled here; codes 1 to 4 belong to the text
        // fields.
        if (requestCode == REQ_ITEM_ID_5) {
            setExpectedUseDate(date);
        }
    }

    @Override
    public TeamMailDraftResult.BaseMetaData getMetaData() {
        TeamMailDraftResult.ParamsGoodsBuy data = new TeamMailDraftResult.ParamsGoodsBuy();
        String countStr = goodsCountText.getText().toString();
        // Text that isNumber rejects becomes 0, e.g. "" gives 0 and "8" gives 8.
        data.goodsCount = NumberUtil.isNumber(countStr) ? Long.parseLong(countStr) : 0;
        data.goodsType = goodsTypeText.getText().toString();
        data.goodsName = goodsNameText.getText().toString();
        data.expectedUseDate = convert2Mills(expectedUseDate);
        String costStr = costText.getText().toString();
        // The cost uses the same fallback with a double: "12.5" gives 12.5, and empty text gives
        // 0.
        data.cost = NumberUtil.isNumber(costStr) ? Double.parseDouble(costStr) : 0;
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
                .concat("采购")
                .concat("</p>")
                .concat("</section>");

        // The date is formatted, not escaped; each typed value below goes through htmlEncode.
        String time = MessageTextUtils.formatDateTime(expectedUseDate, "yyyy年MM月dd日");
        // Named start, but holds the expected-delivery-date section.
        String start = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("期望交付日期")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .concat(time)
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

        String goodsType = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("型号或规格")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .concat(TextUtils.htmlEncode(goodsTypeText.getText().toString()))
                .concat("</p>")
                .concat("</section>");

        String goodsCount = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("采购数量")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .concat(TextUtils.htmlEncode(goodsCountText.getText().toString()))
                .concat("</p>")
                .concat("</section>");

        // The cost appears as its raw text, so a loaded draft cost of 100 shows as "100.0" in the
        // mail.
        String cost = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("采购金额")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">")
                .concat(TextUtils.htmlEncode(costText.getText().toString()))
                .concat("</p>")
                .concat("</section>");

        // Last section, so its value paragraph has no bottom margin.
        String reason = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">"
                .concat("<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">")
                .concat("采购事由")
                .concat("</p>")
                .concat("<p style=\"margin:0px;font-size:16px;color: #767A7F;margin:0px;\">")
                .concat(TextUtils.htmlEncode(super.getApprovalReason()))
                .concat("</p>")
                .concat("</section>");

        // Order: heading, approval type, name, spec, count, cost, date, reason; this is not the
        // field order of initView.
        builder.append(typeArea)
                .append(title)
                .append(goodsName)
                .append(goodsType)
                .append(goodsCount)
                .append(cost)
                .append(start)
                .append(reason);

        return builder.toString();
    }
    /**
     * Seven flags handed unchanged to showSelectTimeDialog, with only the first three true, the
     * same values the borrow panel uses.
     */
    boolean visibleTimeFileds[] = {true,true,true,false,false,false,false};

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.goods_buy_name_value) {
            // Name and spec both open as multi-line text, under codes 1 and 2.
            openFieldEditPage(REQ_ITEM_ID_1, mContext.getString(R.string.goods_buy_name), mContext.getString(R.string.input_tips), goodsNameText.getText().toString()
                    , InputType.TYPE_TEXT_FLAG_MULTI_LINE, 20);
        } else if (id == R.id.goods_buy_type_value) {
            openFieldEditPage(REQ_ITEM_ID_2, mContext.getString(R.string.goods_buy_type), mContext.getString(R.string.input_tips), goodsTypeText.getText().toString()
                    , InputType.TYPE_TEXT_FLAG_MULTI_LINE, 20);
        } else if (id == R.id.goods_buy_count_value) {
            // The count opens under code 3 with a number input type.
            openFieldEditPage(REQ_ITEM_ID_3, mContext.getString(R.string.goods_buy_count), mContext.getString(R.string.input_tips), goodsCountText.getText().toString()
                    , InputType.TYPE_CLASS_NUMBER, 10);
        } else if (id == R.id.goods_buy_cost_value) {
            // The cost adds the decimal flag so that a fraction can be typed, and getMetaData
            // parses it as a double.
            openFieldEditPage(REQ_ITEM_ID_4, mContext.getString(R.string.goods_buy_cost), mContext.getString(R.string.input_tips), costText.getText().toString()
                    , InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 10);
        } else if (id == R.id.goods_buy_expected_date_value) {
            // The current Date goes with the flags; it is null until a draft is loaded or a date
            // is picked.
            showSelectTimeDialog(REQ_ITEM_ID_5, visibleTimeFileds, expectedUseDate);
        }

    }

    @Override
    public void onFieldEditResult(int requestCode, int resultCode, Intent data) {
        // The superclass runs first. Only an OK result carrying an Intent then updates a field, so
        // a cancelled edit keeps the old text.
        super.onFieldEditResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // getStringExtra returns null when the extra is missing, and that null is passed on to
            // setText.
            String value = data.getStringExtra("input_value");
            // The switch needs the REQ_ITEM_ID constants to be compile-time constants; any other
            // code, such as the date's code 5, matches no case and changes nothing.
            switch (requestCode) {
                case REQ_ITEM_ID_1:
                    goodsNameText.setText(value);
                    break;
                case REQ_ITEM_ID_2:
                    goodsTypeText.setText(value);
                    break;
                case REQ_ITEM_ID_3:
                    goodsCountText.setText(value);
                    break;
                case REQ_ITEM_ID_4:
                    costText.setText(value);
                    break;
            }
        }
    }
}
