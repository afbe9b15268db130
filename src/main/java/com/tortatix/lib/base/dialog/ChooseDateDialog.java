/*
 * Shows a bottom sheet with a year-month-day wheel picker inside a frame of the layout, above a
 * five-column row of preset tags that move the picker half a year, one, two, five or ten years
 * past the moment the dialog was built. The constructor fixes the call order: initView computes
 * every offset date from one timestamp, initTagListView builds the tag list, and initTimePicker
 * builds and shows the picker. Picker changes and tag clicks keep each other in step through
 * setTagWithDate and setCheckTag, which share mTagDatas and the precomputed dates. Confirming
 * dismisses the dialog and hands the picked date to OnConfirmListener.
 */
package com.tortatix.lib.base.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortatix.lib.base.R;
import com.tortatix.lib.base.util.CommonUtils;
import com.tortatix.lib.base.widget.pickerview.builder.TimePickerBuilder;
import com.tortatix.lib.base.widget.pickerview.listener.OnTimeSelectChangeListener;
import com.tortatix.lib.base.widget.pickerview.view.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChooseDateDialog extends BottomSheetDialog {

    public static final String TAG = "ChooseDateDialog";
    private FrameLayout mFrameLayout;
    private TimePickerView pvTime;
    /**
     * These dates are set once by initView from a single timestamp and read by setCheckTag and
     * setTagWithDate, so the tags refer to the instant the dialog was built.
     */
    private Date todayDate;//今日日期时间
    private Date halfDate;//半年后日期
    private Date oneYearDate;//一年后日期
    private Date twoYearDate;//二年后日期
    private Date fiveYearDate;//五年后日期
    private Date tenYearDate;//十年后日期
    private RecyclerView mTagListView;
    /**
     * Index order matters: positions 0 to 4 map to halfDate, oneYearDate, twoYearDate,
     * fiveYearDate and tenYearDate in both setCheckTag and setTagWithDate.
     */
    public ArrayList<TagBean> mTagDatas = new ArrayList<>();
    private TagAdapter mTagAdapter;
    private OnConfirmListener onConfirmListener;


    public interface OnConfirmListener {
        void onDateConfirm(Date date);
    }

    public ChooseDateDialog(Context context) {
        super(context);
        setContentView(R.layout.base_dialog_choose_date);
        setCancelable(false);
        setCanceledOnTouchOutside(true);

        // dismiss runs before returnData; onConfirmListener is reached only through the callback
        // given to TimePickerBuilder in initTimePicker.
        findViewById(R.id.tv_ok).setOnClickListener(view -> {
            dismiss();
            pvTime.returnData();
        });

        mFrameLayout = findViewById(R.id.frameLayout);

        // initTagListView runs before initTimePicker so mTagDatas and mTagAdapter exist whenever
        // the picker's change listener reaches setTagWithDate, while setCheckTag needs pvTime,
        // which exists only after initTimePicker.
        initView();
        initTagListView();
        initTimePicker();
    }

    private void initView() {
        long currentTimeMillis = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis);
        todayDate = calendar.getTime();

        // Each offset restarts from the same millisecond value; without the reset the adds would
        // stack, so twoYearDate would land three and a half years out (6 months + 1 year + 2
        // years).
        calendar.setTimeInMillis(currentTimeMillis);
        // Calendar.add clamps the day, so a day-of-month missing from the target month becomes
        // that month's last day; setTagWithDate compares against these clamped values.
        calendar.add(Calendar.MONTH, 6);
        halfDate = calendar.getTime();

        calendar.setTimeInMillis(currentTimeMillis);
        calendar.add(Calendar.YEAR, 1);
        oneYearDate = calendar.getTime();

        calendar.setTimeInMillis(currentTimeMillis);
        calendar.add(Calendar.YEAR, 2);
        twoYearDate = calendar.getTime();

        calendar.setTimeInMillis(currentTimeMillis);
        calendar.add(Calendar.YEAR, 5);
        fiveYearDate = calendar.getTime();

        calendar.setTimeInMillis(currentTimeMillis);
        calendar.add(Calendar.YEAR, 10);
        tenYearDate = calendar.getTime();

    }

    private void initTagListView() {
        mTagListView = findViewById(R.id.rv_tag_list);
        // Five columns put all five tags in a single row.
        mTagListView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        mTagDatas = getTagDatas();
        mTagAdapter = new TagAdapter(R.layout.base_item_future_tag, mTagDatas);
        mTagListView.setAdapter(mTagAdapter);

        // A click checks one tag and moves the picker; notifyDataSetChanged then redraws every tag
        // so the earlier check disappears.
        mTagAdapter.setOnItemClickListener((adapter, view, position) -> {
            setCheckTag(position);
            mTagAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Clearing every check first leaves at most one tag checked; position comes from the adapter's
     * five rows, so the switch covers each of them.
     */
    private void setCheckTag(int position) {
        for (TagBean data : mTagDatas) {
            data.checked = false;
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

    /**
     * The order here must match the index mapping used by setCheckTag and setTagWithDate.
     */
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
        Calendar selectedDate = Calendar.getInstance();

        // This callback is the only path to onConfirmListener; with no listener set the picked
        // date is dropped.
        pvTime = new TimePickerBuilder(getContext(), (date, v) -> {
            if(onConfirmListener != null){
                onConfirmListener.onDateConfirm(date);
            }
        })
                .setLayoutRes(R.layout.base_pickerview_custom_time, v -> {
                        // 自定义控件中哪些需要返回填写对应的id，不需要返回可以不写，这是view层面
                })
                .setType(new boolean[]{true, true, true, false, false, false,  false})// 只显示年月日
                .setLabel("年","月","日","","","")
                .setDividerColor(Color.DKGRAY)
                .setContentTextSize(20)
                .setItemVisibleCount(7)//设置最大可见数目
                .setDate(selectedDate)
                .setDecorView(mFrameLayout)
                .setOutSideColor(0)
                .setOutSideCancelable(false)
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {
                        Log.w(TAG, "date===>" + date.toString());
                        // When CommonUtils.isDateOneBigger(todayDate, date) holds, the wheels are
                        // set back to todayDate; the tag check below still uses the date the
                        // picker reported.
                        if(CommonUtils.isDateOneBigger(todayDate, date)){
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(todayDate);
                            pvTime.setDate(calendar);
                        }
                        setTagWithDate(date);
                    }
                })
                .build();
        // The back key does not cancel the picker, which is shown here once, with mFrameLayout as
        // its decor view, before the dialog itself opens.
        pvTime.setKeyBackCancelable(false);
        pvTime.show();

    }

    /**
     * Compares day strings, so time of day is ignored: halfDate keeps the current hour and minute,
     * yet a picker date on the same calendar day at midnight still checks tag 0. Each tag is set
     * independently, so a date matching no preset clears them all.
     */
    private void setTagWithDate(Date date) {
        if(getDateText(date).equals(getDateText(halfDate))){
            mTagDatas.get(0).checked = true;
        } else {
            mTagDatas.get(0).checked = false;
        }

        if(getDateText(date).equals(getDateText(oneYearDate))){
            mTagDatas.get(1).checked = true;
        } else {
            mTagDatas.get(1).checked = false;
        }

        if(getDateText(date).equals(getDateText(twoYearDate))){
            mTagDatas.get(2).checked = true;
        } else {
            mTagDatas.get(2).checked = false;
        }

        if(getDateText(date).equals(getDateText(fiveYearDate))){
            mTagDatas.get(3).checked = true;
        } else {
            mTagDatas.get(3).checked = false;
        }

        if(getDateText(date).equals(getDateText(tenYearDate))){
            mTagDatas.get(4).checked = true;
        } else {
            mTagDatas.get(4).checked = false;
        }
        mTagAdapter.notifyDataSetChanged();
    }

    /**
     * A new formatter per call, with the default locale and time zone; both sides of each
     * comparison in setTagWithDate pass through it, so they format alike.
     */
    private String getDateText(Date date){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
        return dateFormat.format(date);
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    /**
     * Null is ignored; unlike a picker change, the date is not compared with todayDate, so a past
     * date is shown as given.
     */
    public void setCurrentDate(Date onCalSelectDate) {
        if (onCalSelectDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(onCalSelectDate);
            pvTime.setDate(calendar);
            setTagWithDate(onCalSelectDate);
        }
    }

    class TagAdapter extends BaseQuickAdapter<TagBean, BaseViewHolder> {

        public TagAdapter(int layoutResId, List<TagBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TagBean item) {
            helper.setText(R.id.tv_title, item.title);
            // Checked tags get white text and an enabled view, unchecked ones tag_select_color and
            // a disabled view.
            helper.setTextColor(R.id.tv_title, this.getContext().getResources().getColor(item.checked ? R.color.colorWhite : R.color.tag_select_color));
            TextView tv = helper.findView(R.id.tv_title);
            tv.setEnabled(item.checked);
        }
    }

    /**
     * checked starts false, so no tag is selected until a click or a matching date.
     */
    static class TagBean {
        public TagBean(String title) {
            this.title = title;
        }

        public String title;
        public boolean checked;
    }

}
