/*
 * Renders a business-trip approval form inside a BasePanelView and turns it into both a metadata
 * object and an HTML mail body. initView binds five clickable value fields and builds the
 * transport option list from a string-array resource. Each click opens a time picker, a text edit
 * page or a list dialog tagged with a request code, and the matching callback (onDateTimeSelected,
 * onFieldEditResult, onListItemSelected) writes the chosen value back into its field. The two Date
 * fields and the field texts are the state that getMetaData, getFormatMailContent and
 * setViewByMetaData read or fill, so initView must run before any of them.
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

import com.tortatix.lib.base.dialog.bean.DialogBean;
import com.tortatix.lib.base.model.mail.TeamMailDraftResult;
import com.tortatix.lib.base.util.MessageTextUtils;
import com.tortatix.module.cooperate.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 出差申请UI
 *
 */
public class BusinessTripPannelView extends BasePanelView implements View.OnClickListener {
  /**
   * One pattern serves both the on-screen start/end labels and the mail body, so a given date
   * shows the same text in both places.
   */
  private static final String DATE_TIME_FORMAT = "yyyy年MM月dd日 HH:mm";

  /**
   * Inline-styled HTML fragments: each field renders as a section holding a bold label paragraph
   * and a grey value paragraph, and the last field uses STYLE_LAST_VALUE_START, which drops the
   * bottom margin.
   */
  private static final String STYLE_SECTION_START = "<section style=\"margin-bottom:15px;font-size:16px;line-height:1.5;color:#111112;\">";
  private static final String STYLE_TITLE_START = "<p style=\"font-size:22px;font-weight:bold;color: #111112;margin-bottom:30px;\">";
  private static final String STYLE_LABEL_START = "<p style=\"font-size:16px;font-weight:bold;color: #111112;margin-bottom:8px;\">";
  private static final String STYLE_VALUE_START = "<p style=\"margin:0px;font-size:16px;color: #767A7F;margin-bottom:20px;\">";
  private static final String STYLE_LAST_VALUE_START = "<p style=\"margin:0px;font-size:16px;color: #767A7F;margin:0px;\">";
  private static final String P_END = "</p>";
  private static final String SECTION_END = "</section>";

  private TextView startTimeText;
  private TextView endTimeText;
  private TextView departureText;
  private TextView destinationText;
  private TextView transportationText;

  /**
   * Both default to the time the view was constructed, so getMetaData and the mail body carry a
   * time even if the user never opens the picker.
   */
  private Date leaveStartTime = new Date();
  private Date leaveEndTime = new Date();
  /**
   * Built in initView from the transportation array; entry i gets id String of i, so list order
   * matches transportationArray and a dialog position can index the array directly.
   */
  private List<DialogBean> transportationList;
  String[] transportationArray;

  public BusinessTripPannelView(Context context) {
    super(context);
  }

  public BusinessTripPannelView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public int getLayoutResId() {
    return R.layout.cooperate_panel_business_trip;
  }

  /**
   * Seven flags handed to showSelectTimeDialog; five of them are true, matching the five fields in
   * DATE_TIME_FORMAT.
   */
  boolean[] visibleTimeFileds = new boolean[]{true, true, true, true, true, false, false};

  @Override public void initView() {
    super.initView();

    startTimeText = findViewById(R.id.start_time_value);
    endTimeText = findViewById(R.id.end_time_value);
    departureText = findViewById(R.id.departure_value);
    destinationText = findViewById(R.id.destination_value);
    transportationText = findViewById(R.id.transportation_value);

    startTimeText.setOnClickListener(this);
    endTimeText.setOnClickListener(this);
    departureText.setOnClickListener(this);
    destinationText.setOnClickListener(this);
    transportationText.setOnClickListener(this);

    transportationList = new ArrayList<>();
    transportationArray = mContext.getResources().getStringArray(R.array.transportation);
    // For a three-entry array this yields beans with ids "0", "1" and "2" paired with the option
    // texts in the same order.
    for (int i = 0; i < transportationArray.length; i++) {
      DialogBean dialogBean = new DialogBean(i + "", transportationArray[i]);
      transportationList.add(dialogBean);
    }
  }

  /**
   * Keeps the stored Date and its displayed text in step; metadata and mail content later read the
   * Date field, not the label.
   */
  private void setLeaveStartTime(Date date) {
    leaveStartTime = date;
    startTimeText.setText(MessageTextUtils.formatDateTime(date, DATE_TIME_FORMAT));
  }

  private void setLeaveEndTime(Date date) {
    leaveEndTime = date;
    endTimeText.setText(MessageTextUtils.formatDateTime(date, DATE_TIME_FORMAT));
  }

  /**
   * Restores a saved draft; null input or another metadata subclass is ignored and the current
   * values stay. Times arrive as longs and go through convert2Date before the setters refresh the
   * labels.
   */
  @Override public void setViewByMetaData(TeamMailDraftResult.BaseMetaData baseMetaData) {
    if (baseMetaData == null) return;
    if (baseMetaData instanceof TeamMailDraftResult.ParamsBusinessTrip) {
      TeamMailDraftResult.ParamsBusinessTrip metaData = (TeamMailDraftResult.ParamsBusinessTrip) baseMetaData;
      long startTime = metaData.startTime;
      long endTime = metaData.endTime;

      leaveStartTime = convert2Date(startTime);
      leaveEndTime = convert2Date(endTime);

      setLeaveStartTime(leaveStartTime);
      setLeaveEndTime(leaveEndTime);
      departureText.setText(metaData.departure);
      destinationText.setText(metaData.destination);
      transportationText.setText(metaData.transportation);
    }
  }

  /**
   * Codes 1 and 2 are the ones onClick passes for the start and end fields; any other code is
   * ignored.
   */
  @Override public void onDateTimeSelected(int requestCode, Date date) {
    if (requestCode == REQ_ITEM_ID_1) {
      // 预计开始时间
      setLeaveStartTime(date);
    } else if (requestCode == REQ_ITEM_ID_2) {
      setLeaveEndTime(date);
    }
  }

  /**
   * position indexes transportationArray directly, so it must be below the array length; the label
   * receives the option text, not the bean id.
   */
  @Override public void onListItemSelected(int requestCode, int position) {
    if (requestCode == REQ_ITEM_ID_6) {
      transportationText.setText(transportationArray[position]);
    }
  }

  /**
   * Only RESULT_OK with a non-null Intent is applied, with the text read from the input_value
   * extra; codes 4 and 5 match the departure and destination clicks.
   */
  @Override public void onFieldEditResult(int requestCode, int resultCode, Intent data) {
    super.onFieldEditResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK && data != null) {
      String result = data.getStringExtra("input_value");
      if (requestCode == REQ_ITEM_ID_4) {
        departureText.setText(result);
      } else if (requestCode == REQ_ITEM_ID_5) {
        destinationText.setText(result);
      }
    }
  }

  /**
   * Builds a new object on each call: times come from the Date fields via convert2Mills, the rest
   * from the current label text.
   */
  @Override public TeamMailDraftResult.BaseMetaData getMetaData() {
    TeamMailDraftResult.ParamsBusinessTrip metaData = new TeamMailDraftResult.ParamsBusinessTrip();
    metaData.startTime = convert2Mills(leaveStartTime);
    metaData.endTime = convert2Mills(leaveEndTime);
    metaData.departure = departureText.getText().toString();
    metaData.destination = destinationText.getText().toString();
    metaData.transportation = transportationText.getText().toString();
    return metaData;
  }

  /**
   * The title is inserted without HTML escaping, unlike field values.
   */
  private static String buildTitleSection(String title) {
    return STYLE_SECTION_START.concat(STYLE_TITLE_START).concat(title).concat(P_END).concat(SECTION_END);
  }

  /**
   * Only the value goes through TextUtils.htmlEncode, so user text such as a < b becomes a &lt; b;
   * the label is inserted as is.
   */
  private static String buildFieldSection(String label, String valueStyle, String value) {
    return STYLE_SECTION_START.concat(STYLE_LABEL_START).concat(label).concat(P_END)
        .concat(valueStyle).concat(TextUtils.htmlEncode(value)).concat(P_END).concat(SECTION_END);
  }

  /**
   * Appends the title and seven label/value sections in fixed order; the final reason section
   * comes from getApprovalReason and uses the last-value style so nothing trails below it.
   */
  @Override public String getFormatMailContent() {
    String startTime = MessageTextUtils.formatDateTime(leaveStartTime, DATE_TIME_FORMAT);
    String endTime = MessageTextUtils.formatDateTime(leaveEndTime, DATE_TIME_FORMAT);
    StringBuilder formatContent = new StringBuilder()
        .append(buildTitleSection("审批邮件"))
        .append(buildFieldSection("审批类型", STYLE_VALUE_START, "出差"))
        .append(buildFieldSection("开始时间", STYLE_VALUE_START, startTime))
        .append(buildFieldSection("结束时间", STYLE_VALUE_START, endTime))
        .append(buildFieldSection("出发地", STYLE_VALUE_START, departureText.getText().toString()))
        .append(buildFieldSection("目的地", STYLE_VALUE_START, destinationText.getText().toString()))
        .append(buildFieldSection("交通工具", STYLE_VALUE_START, transportationText.getText().toString()))
        .append(buildFieldSection("出差事由", STYLE_LAST_VALUE_START, getApprovalReason()));
    return formatContent.toString();
  }

  /**
   * Routes each value field to its editor; request codes 1, 2, 4, 5 and 6 here must match the
   * callbacks above, and code 3 is not used by this panel.
   */
  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.start_time_value) {
      showSelectTimeDialog(REQ_ITEM_ID_1, visibleTimeFileds, leaveStartTime);
    } else if (id == R.id.end_time_value) {
      showSelectTimeDialog(REQ_ITEM_ID_2, visibleTimeFileds, leaveEndTime);
    } else if (id == R.id.departure_value) {
      openFieldEditPage(REQ_ITEM_ID_4, mContext.getString(R.string.departure), mContext.getString(R.string.input_tips), departureText.getText().toString(), InputType.TYPE_TEXT_FLAG_MULTI_LINE, 20);
    } else if (id == R.id.destination_value) {
      openFieldEditPage(REQ_ITEM_ID_5, mContext.getString(R.string.destination), mContext.getString(R.string.input_tips), destinationText.getText().toString(), InputType.TYPE_TEXT_FLAG_MULTI_LINE, 20);
    } else if (id == R.id.transportation_value) {
      showSelectDialog(REQ_ITEM_ID_6, transportationList, transportationText.getText().toString());
    }
  }
}
