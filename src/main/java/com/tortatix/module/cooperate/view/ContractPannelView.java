/*
 * Renders a contract approval form inside a BasePanelView and converts it into contract metadata
 * and an HTML mail body. initView binds six clickable fields. Each click opens a date picker or a
 * text edit page tagged with a request code, and onDateTimeSelected or onFieldEditResult writes
 * the result back into the matching label. The contract date is held as a Date while every other
 * value lives only in its TextView, and getMetaData, getFormatMailContent and setViewByMetaData
 * all read or fill that state, so initView must run first.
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
import com.tortatix.module.cooperate.R;

import java.util.Date;

/**
 * 合同申请UI
 *
 */
public class ContractPannelView extends BasePanelView implements View.OnClickListener {
  /**
   * A date-only pattern shared by the on-screen label and the mail body.
   */
  private static final String DATE_FORMAT = "yyyy年MM月dd日";

  /**
   * Same section, label and value HTML scheme as the trip panel; the last field's style drops the
   * bottom margin.
   */
  private static final String STYLE_SECTION_START = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">";
  private static final String STYLE_TITLE_START = "<p style=\"font-size:22px;font-weight:bold;color: #111112;margin-bottom:30px;\">";
  private static final String STYLE_LABEL_START = "<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">";
  private static final String STYLE_VALUE_START = "<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">";
  private static final String STYLE_LAST_VALUE_START = "<p style=\"margin:0px;font-size:16px;color: #767A7F;margin:0px;\">";
  private static final String P_END = "</p>";
  private static final String SECTION_END = "</section>";

  private TextView nameText;
  private TextView idText;
  private TextView contractDateText;
  private TextView counterpartCompanyText;
  private TextView counterpartManagerText;
  private TextView managerText;

  /**
   * Starts null, unlike the trip panel's dates, and stays so until a draft is restored or a date
   * is picked; getMetaData and the mail body pass it to their helpers as it stands.
   */
  private Date contractDate;

  public ContractPannelView(Context context) {
    super(context);
  }

  public ContractPannelView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public int getLayoutResId() {
    return R.layout.cooperate_panel_contract;
  }

  /**
   * Seven flags for showSelectTimeDialog, of which three are true, matching the three fields in
   * DATE_FORMAT.
   */
  boolean[] visibleTimeFileds = new boolean[]{true, true, true, false, false, false, false};

  @Override public void initView() {
    super.initView();
    contractDateText = findViewById(R.id.contract_date_value);
    nameText = findViewById(R.id.contract_name_value);
    idText = findViewById(R.id.contract_id_value);
    managerText = findViewById(R.id.contract_manager_value);
    counterpartCompanyText = findViewById(R.id.contract_counterpart_company_value);
    counterpartManagerText = findViewById(R.id.contract_counterpart_manager_value);
    contractDateText.setOnClickListener(this);
    nameText.setOnClickListener(this);
    idText.setOnClickListener(this);
    managerText.setOnClickListener(this);
    counterpartCompanyText.setOnClickListener(this);
    counterpartManagerText.setOnClickListener(this);
  }

  /**
   * Stores the date and refreshes its label together so the two stay in step.
   */
  private void setContractDate(Date date) {
    contractDate = date;
    contractDateText.setText(MessageTextUtils.formatDateTime(date, DATE_FORMAT));
  }

  /**
   * Drafts of another metadata type, or null, leave the form unchanged. The date arrives as a long
   * and passes through convert2Date, while the text fields are copied straight into their labels.
   */
  @Override public void setViewByMetaData(TeamMailDraftResult.BaseMetaData baseMetaData) {
    if (baseMetaData == null) return;
    if (baseMetaData instanceof TeamMailDraftResult.ParamsContract) {
      TeamMailDraftResult.ParamsContract metaData = (TeamMailDraftResult.ParamsContract) baseMetaData;
      contractDate = convert2Date(metaData.contractDate);
      String contractName = metaData.name;
      String contractId = metaData.id;
      String contractManager = metaData.manager;
      String counterpartCompany = metaData.counterpartCompany;
      String counterpartManager = metaData.counterpartManager;
      setContractDate(contractDate);

      managerText.setText(contractManager);
      counterpartManagerText.setText(counterpartManager);
      counterpartCompanyText.setText(counterpartCompany);
      idText.setText(contractId);
      nameText.setText(contractName);
    }
  }

  /**
   * Code 3 is this panel's only date field; other codes are ignored.
   */
  @Override public void onDateTimeSelected(int requestCode, Date date) {
    if (requestCode == REQ_ITEM_ID_3) {
      setContractDate(date);
    }
  }

  /**
   * Text values are read back from the labels at call time, so they reflect the last applied edit
   * or the restored draft.
   */
  @Override public TeamMailDraftResult.BaseMetaData getMetaData() {
    TeamMailDraftResult.ParamsContract metaData = new TeamMailDraftResult.ParamsContract();
    metaData.id = idText.getText().toString();
    metaData.manager = managerText.getText().toString();
    metaData.name = nameText.getText().toString();
    metaData.contractDate = convert2Mills(contractDate);
    metaData.counterpartCompany = counterpartCompanyText.getText().toString();
    metaData.counterpartManager = counterpartManagerText.getText().toString();
    return metaData;
  }

  /**
   * The title is inserted without escaping, so it must already be valid HTML text.
   */
  private static String buildTitleSection(String title) {
    return STYLE_SECTION_START.concat(STYLE_TITLE_START).concat(title).concat(P_END).concat(SECTION_END);
  }

  /**
   * The label is inserted raw and the value is HTML-escaped with TextUtils.htmlEncode, so a name
   * A&B becomes A&amp;B.
   */
  private static String buildFieldSection(String label, String valueStyle, String value) {
    return STYLE_SECTION_START.concat(STYLE_LABEL_START).concat(label).concat(P_END)
        .concat(valueStyle).concat(TextUtils.htmlEncode(value)).concat(P_END).concat(SECTION_END);
  }

  /**
   * Emits the title, then eight label/value sections in fixed order; the terms section takes
   * getApprovalReason and uses the last-value style.
   */
  @Override public String getFormatMailContent() {
    StringBuilder formatContent = new StringBuilder()
        .append(buildTitleSection("审批邮件"))
        .append(buildFieldSection("审批类型", STYLE_VALUE_START, "合同审批"))
        .append(buildFieldSection("合同名称", STYLE_VALUE_START, nameText.getText().toString()))
        .append(buildFieldSection("合同编号", STYLE_VALUE_START, idText.getText().toString()));

    // The mail date is formatted from the stored Date rather than read from the label text.
    String contractDateStr = MessageTextUtils.formatDateTime(contractDate, DATE_FORMAT);
    formatContent.append(buildFieldSection("签约日期", STYLE_VALUE_START, contractDateStr))
        .append(buildFieldSection("对方单位", STYLE_VALUE_START, counterpartCompanyText.getText().toString()))
        .append(buildFieldSection("对方负责人", STYLE_VALUE_START, counterpartManagerText.getText().toString()))
        .append(buildFieldSection("我方负责人", STYLE_VALUE_START, managerText.getText().toString()))
        .append(buildFieldSection("合同条款", STYLE_LAST_VALUE_START, getApprovalReason()));
    return formatContent.toString();
  }

  /**
   * Codes 1, 2, 4, 5 and 6 open text edit pages and code 3 opens the date picker; each must match
   * the case handled in onFieldEditResult or onDateTimeSelected.
   */
  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.contract_name_value) {
      openFieldEditPage(REQ_ITEM_ID_1, mContext.getString(R.string.contract_name), mContext.getString(R.string.input_tips), nameText.getText().toString(), InputType.TYPE_TEXT_FLAG_MULTI_LINE, 20);
    } else if (id == R.id.contract_id_value) {
      openFieldEditPage(REQ_ITEM_ID_2, mContext.getString(R.string.contract_id), mContext.getString(R.string.input_tips), idText.getText().toString(), InputType.TYPE_TEXT_FLAG_MULTI_LINE, 20);
    } else if (id == R.id.contract_date_value) {
      showSelectTimeDialog(REQ_ITEM_ID_3, visibleTimeFileds, contractDate);
    } else if (id == R.id.contract_counterpart_company_value) {
      openFieldEditPage(REQ_ITEM_ID_4, mContext.getString(R.string.contract_counterpart_company), mContext.getString(R.string.input_tips), counterpartCompanyText.getText().toString(), InputType.TYPE_TEXT_FLAG_MULTI_LINE, 20);
    } else if (id == R.id.contract_counterpart_manager_value) {
      openFieldEditPage(REQ_ITEM_ID_5, mContext.getString(R.string.contract_counterpart_manager), mContext.getString(R.string.input_tips), counterpartManagerText.getText().toString(), InputType.TYPE_TEXT_FLAG_MULTI_LINE, 20);
    } else if (id == R.id.contract_manager_value) {
      openFieldEditPage(REQ_ITEM_ID_6, mContext.getString(R.string.contract_manager), mContext.getString(R.string.input_tips), managerText.getText().toString(), InputType.TYPE_TEXT_FLAG_MULTI_LINE, 20);
    }
  }

  /**
   * Only RESULT_OK with a non-null Intent is applied, with the new text read from the input_value
   * extra; code 3 and unknown codes fall through without changing anything.
   */
  @Override public void onFieldEditResult(int requestCode, int resultCode, Intent data) {
    super.onFieldEditResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK && data != null) {
      String result = data.getStringExtra("input_value");
      switch (requestCode) {
        case REQ_ITEM_ID_1:
          nameText.setText(result);
          break;
        case REQ_ITEM_ID_2:
          idText.setText(result);
          break;
        case REQ_ITEM_ID_4:
          counterpartCompanyText.setText(result);
          break;
        case REQ_ITEM_ID_5:
          counterpartManagerText.setText(result);
          break;
        case REQ_ITEM_ID_6:
          managerText.setText(result);
          break;
      }
    }
  }
}
