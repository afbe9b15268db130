/*
 * Shows a bottom sheet where the user picks a day, either on year/month/day wheels embedded in the
 * sheet or by tapping one of five preset tags. The construction order matters: initView computes
 * the preset dates, the tags read them on tap, and initTimePicker builds pvTime, which both the
 * tags and setCurrentDate drive. Wheel changes flow back through setTagWithDate so the highlighted
 * tag tracks the shown day. The OK button asks pvTime to return its date, which then reaches
 * OnConfirmListener.
 */
package com.melletix.k9.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melletix.k9.ui.R;
import com.melletix.k9.ui.utils.CommonUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChooseDateDialog extends BottomSheetDialog {

    public static final String TAG = "ChooseDateDialog";

    private OnConfirmListener onConfirmListener;
    private RecyclerView mTagListView;
    private TagAdapter mTagAdapter;
    /**
     * Tag rows in display order; index 0 to 4 match halfDate, oneYearDate, twoYearDate,
     * fiveYearDate and tenYearDate in setCheckTag and setTagWithDate.
     */
    public ArrayList<TagBean> mTagDatas = new ArrayList<TagBean>();

    private TimePickerView pvTime;
    private FrameLayout mFrameLayout;
    /**
     * Fixed at construction, so all later comparisons use the day the dialog was built.
     */
    private Date todayDate;
    private Date halfDate;
    private Date oneYearDate;
    private Date twoYearDate;
    private Date fiveYearDate;
    private Date tenYearDate;

    public ChooseDateDialog(Context context) {
        super(context);
        this.setContentView(R.layout.dialog_choose_date);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(true);
        // The sheet is dismissed before the picker reports. returnData makes pvTime fire the
        // select callback set in initTimePicker, which forwards the date to onConfirmListener if
        // one is set. pvTime is built later in this constructor, but a click can only come after
        // that.
        findViewById(R.id.tv_ok).setOnClickListener(v -> {
            dismiss();
            pvTime.returnData();
        });
        // Must be found before initTimePicker, which uses this frame as the picker's decor view so
        // the wheels render inside the sheet.
        mFrameLayout = findViewById(R.id.frameLayout);
        initView();
        initTagListView();
        initTimePicker();
    }

    private void initView() {
        // Each preset resets the calendar to the same instant before adding, so offsets never
        // accumulate and all carry the current time of day.
        long currentTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);

        Date date = calendar.getTime();
        todayDate = date;

        calendar.setTimeInMillis(currentTime);
        // Calendar.add clamps the day: starting on the 31st, with a 30-day month six months on,
        // gives the 30th.
        calendar.add(Calendar.MONTH, 6);
        Date date1 = calendar.getTime();
        halfDate = date1;

        calendar.setTimeInMillis(currentTime);
        calendar.add(Calendar.YEAR, 1);
        Date date2 = calendar.getTime();
        oneYearDate = date2;

        calendar.setTimeInMillis(currentTime);
        calendar.add(Calendar.YEAR, 2);
        Date date3 = calendar.getTime();
        twoYearDate = date3;

        calendar.setTimeInMillis(currentTime);
        calendar.add(Calendar.YEAR, 5);
        Date date4 = calendar.getTime();
        fiveYearDate = date4;

        calendar.setTimeInMillis(currentTime);
        calendar.add(Calendar.YEAR, 10);
        Date date5 = calendar.getTime();
        tenYearDate = date5;
    }

    private void initTagListView() {
        mTagListView = findViewById(R.id.rv_tag_list);
        mTagListView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        mTagDatas = getTagDatas();
        mTagAdapter = new TagAdapter(R.layout.item_future_tag, mTagDatas);
        mTagListView.setAdapter(mTagAdapter);

        mTagAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Only the data flags change here, so the adapter is told to redraw afterwards.
            setCheckTag(position);
            mTagAdapter.notifyDataSetChanged();
        });
    }

    private void setCheckTag(int position) {
        // Clearing first keeps at most one tag checked.
        for (TagBean tag : mTagDatas) {
            tag.checked = false;
        }
        mTagDatas.get(position).checked = true;

        Calendar calendar = Calendar.getInstance();
        switch (position) {
            case 0:
                calendar.setTime(halfDate);
                pvTime.setDate(calendar);
                break;
            case 1:
                calendar.setTime(oneYearDate);
                pvTime.setDate(calendar);
                break;
            case 2:
                calendar.setTime(twoYearDate);
                pvTime.setDate(calendar);
                break;
            case 3:
                calendar.setTime(fiveYearDate);
                pvTime.setDate(calendar);
                break;
            case 4:
                calendar.setTime(tenYearDate);
                pvTime.setDate(calendar);
                break;
        }
    }

    private ArrayList<TagBean> getTagDatas() {
        ArrayList<TagBean> tagBeans = new ArrayList<>();
        tagBeans.add(new TagBean("半年"));
        tagBeans.add(new TagBean("一年"));
        tagBeans.add(new TagBean("二年"));
        tagBeans.add(new TagBean("五年"));
        tagBeans.add(new TagBean("十年"));
        return tagBeans;
    }

    private void initTimePicker() {

        //时间选择器
        pvTime = new TimePickerBuilder(getContext(), (date, v) -> {//选中事件回调
            // Runs when the OK button calls returnData; with no listener set, the chosen date is
            // dropped.
            if (onConfirmListener != null) {
                onConfirmListener.onDateConfirm(date);
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_time, v -> {// 布局
                })
                .setType(new boolean[]{true, true, true, false, false, false, false})
                .setLabel("年", "月", "日", "", "", "")
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(20)
                .setItemVisibleCount(7)
                .setDate(Calendar.getInstance())
                .setDecorView(mFrameLayout)
                .setOutSideColor(Color.TRANSPARENT)
                .setOutSideCancelable(false)
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.w(TAG, "date===>" + date.toString());
                        // 选择日期小于今天的日期
                        if (CommonUtils.isDateOneBigger(todayDate, date)) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(todayDate);
                            pvTime.setDate(calendar);
                        }
                        setTagWithDate(date);
                    }
                })
                .build();

        pvTime.setKeyBackCancelable(false);
        pvTime.show();
    }

    private void setTagWithDate(Date date) {
        // Compares formatted day text, so clock time is ignored: a wheel date at midnight still
        // matches halfDate, which carries the current time. The five preset days differ, so at
        // most one tag ends up checked, and none if no preset matches.
        if (getDateText(date).equals(getDateText(halfDate))) {
            mTagDatas.get(0).checked = true;
        } else {
            mTagDatas.get(0).checked = false;
        }
        if (getDateText(date).equals(getDateText(oneYearDate))) {
            mTagDatas.get(1).checked = true;
        } else {
            mTagDatas.get(1).checked = false;
        }
        if (getDateText(date).equals(getDateText(twoYearDate))) {
            mTagDatas.get(2).checked = true;
        } else {
            mTagDatas.get(2).checked = false;
        }
        if (getDateText(date).equals(getDateText(fiveYearDate))) {
            mTagDatas.get(3).checked = true;
        } else {
            mTagDatas.get(3).checked = false;
        }
        if (getDateText(date).equals(getDateText(tenYearDate))) {
            mTagDatas.get(4).checked = true;
        } else {
            mTagDatas.get(4).checked = false;
        }

        mTagAdapter.notifyDataSetChanged();
    }

    private String getDateText(Date date) {
        // A new formatter is built per call; its output holds only year, month and day, in the
        // default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");// 设置日期格式
        return sdf.format(date);
    }

    static class TagAdapter extends BaseQuickAdapter<TagBean, BaseViewHolder> {

        public TagAdapter(int layoutResId, List<TagBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TagBean item) {

            helper.setText(R.id.tv_title, item.title);
            // Checked tags get the white colour and are enabled; unchecked ones get
            // tag_select_color and are disabled.
            helper.setTextColor(R.id.tv_title,
                    getContext().getResources().getColor(item.checked ? R.color.md_white_1000 : R.color.tag_select_color));
            helper.<TextView>findView(R.id.tv_title).setEnabled(item.checked);
        }
    }

    static class TagBean {
        public String title;
        public boolean checked;

        public TagBean(String title) {
            this.title = title;
        }
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
    }

    public void setCurrentDate(Date date) {
        // Null is ignored. Otherwise the wheels and the tag highlight both move to the given day.
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            pvTime.setDate(calendar);
            setTagWithDate(date);
        }
    }

    public interface OnConfirmListener {
        void onDateConfirm(Date date);
    }
}
