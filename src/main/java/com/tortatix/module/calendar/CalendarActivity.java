/*
 * Shows the user's schedule either as a CalendarView with a DayView held in a ViewSwitcher, or as
 * a RecyclerView list of events with floating section headers, toggled from one icon. initView
 * wires the widgets and listeners and builds the DayView once; every later path casts the
 * switcher's current view back to DayView. On each resume the activity fetches calendar groups and
 * then their events through CommonPresenter, stores them on the default account, and reloads the
 * local view through loadLocalEvents, which also runs after either request fails. mIsPageResumed
 * gates that reload, because the network callbacks can arrive after onPause has stopped the
 * EventLoader thread. The status-bar helpers use reflection on vendor window flags and fall back
 * to the standard light-status-bar flag.
 */
package com.tortatix.module.calendar;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tortatix.lib.base.app.CommonPresenter;
import com.tortatix.lib.base.cache.AccountStore;
import com.tortatix.lib.base.http.CustomException;
import com.tortatix.lib.base.http.OnNetResultListener;
import com.tortatix.lib.base.manager.ChangeSkinManager;
import com.tortatix.lib.base.model.calendar.CalendarListResult;
import com.tortatix.lib.base.model.calendar.EventListResult;
import com.tortatix.lib.base.model.user.Account;
import com.tortatix.lib.base.ui.BaseActivity;
import com.tortatix.lib.base.util.DateTimeUtil;
import com.tortatix.lib.base.util.DensityUtil;
import com.tortatix.lib.base.util.datetimeutils.DateTimeUtils;
import com.tortatix.lib.base.widget.SimpleDividerItemDecoration;
import com.tortatix.lib.base.widget.indexbarview.suspension.SuspensionDecoration;
import com.tortatix.module.calendar.adapter.HeaderRecyclerAndFooterWrapperAdapter;
import com.tortatix.module.calendar.adapter.ScheduleListAdapter;
import com.tortatix.module.calendar.adapter.ViewHolder;
import com.tortatix.module.calendar.view.Calendar;
import com.tortatix.module.calendar.view.CalendarLayout;
import com.tortatix.module.calendar.view.CalendarView;
import com.tortatix.module.calendar.view.DayView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for date selection and year changes from mCalendarView, so those
 * callbacks update the header texts and move the DayView to the chosen day.
 */
public class CalendarActivity extends BaseActivity implements CalendarView
        .OnCalendarSelectListener,
        CalendarView.OnYearChangeListener {
    RelativeLayout mListRoot;
    ImageView mBackIcon;
    ImageView mMineCalendar;
    ImageView mAddSchedule;
    TextView mTextMonthDay;
    TextView mTextYear;
    TextView mTextLunar;
    RelativeLayout mRelativeTool;


    /**
     * Id given to the single DayView added to mViewSwitcher.
     */
    private final static int VIEW_ID = 1;

    RecyclerView mScheduleListView;
    LinearLayoutManager mLinearLayoutManager;
    CalendarView mCalendarView;

    ImageView mViewModeSwitcher;

    TextView mTextCurrentDay;
    View mListViewContainer;
    View mCalendarViewContainer;
    CalendarLayout mCalendarLayout;
    private int mYear;


    /**
     * mCurrentViewMode holds one of these two values; the switcher icon's click handler reads it
     * to decide which mode to switch to.
     */
    private final static int VIEW_MODE_CALENDAR_VIEW = 0;
    private final static int VIEW_MODE_LIST_VIEW = 1;
    private int mCurrentViewMode = VIEW_MODE_CALENDAR_VIEW;

    ScheduleListAdapter mScheduleAdapter;

    HeaderRecyclerAndFooterWrapperAdapter mScheduleHeaderAdapter;
    SuspensionDecoration mDecoration;

    /**
     * Set to the current time in initData and handed to the DayView in initView as its first
     * selected day.
     */
    Time mSelectedDay = new Time();

    /**
     * Holds whichever list was loaded last: the per-day list from initListView, later replaced by
     * the full event list in markEvent. switchToListViewMode pushes the current list into the
     * adapter and decoration.
     */
    List<EventListResult.EventInfo> mEventData;
    EventLoader mEventLoader;

    protected ViewSwitcher mViewSwitcher;
    //判断是否是首次进入此页面
    private boolean isFirstJoinPage=true;
    /**
     * True between onResume and onPause; loadLocalEvents checks it so late network callbacks do
     * not touch a paused page.
     */
    private boolean mIsPageResumed;

    /**
     * Computed once per process in the static block below; stays false unless that block
     * completes.
     */
    private static boolean isMiUi;

    static {
        // Reads a system property through the hidden SystemProperties class by reflection. Any
        // exception, such as a missing class or a null result, is printed and leaves isMiUi at its
        // default false.
        try {
            @SuppressLint("PrivateApi") Class<?> systemProperties = Class.forName
                    ("android.os.SystemProperties");
            String miuiSystem = (String) systemProperties.getDeclaredMethod("get", String.class)
                    .invoke(systemProperties, "ro.miui.ui.version.name");

            // compareTo orders the strings character by character, so "V8" passes and "V5" fails;
            // the SDK check further limits the flag to versions below 24.
            isMiUi = (miuiSystem.compareTo("V6") >= 0) && Build.VERSION.SDK_INT < 24;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private CommonPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.calendar_main_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mSelectedDay.setToNow();
    }

    /**
     * Applies the mode chosen by getStatusBarLightMode: 1 uses the reflective extra-flags call, 2
     * reapplies the dark-icon flag bit, 3 sets the light-status-bar UI flags, and 0 changes
     * nothing.
     */
    protected void setStatusBarDarkMode() {
        int result = getStatusBarLightMode();
        if (result == 1) {
            setMIUIStatusBarDarkMode();
        } else if (result == 2) {
            setMeiZuDarkMode(getWindow(), true);
        } else if (result == 3) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Looks up a flag constant on a vendor LayoutParams class and passes it as both value and mask
     * to the window's setExtraFlags method, which sets that bit. Any reflection failure is printed
     * and ignored.
     */
    private void setMIUIStatusBarDarkMode() {
        if (isMiUi) {
            Class<? extends Window> clazz = getWindow().getClass();
            try {
                @SuppressLint("PrivateApi") Class<?> layoutParams = Class.forName("android.view" +
                        ".MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                int darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                extraFlagField.invoke(getWindow(), darkModeFlag, darkModeFlag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the flag bit was written back to the window attributes; a null
     * window, API level N or above, or any reflection error returns false.
     */
    public static boolean setMeiZuDarkMode(Window window, boolean dark) {
        boolean result = false;
        if (window == null || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return result;
        }
        try {
            WindowManager.LayoutParams lp = window.getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The bit comes from a static field, hence the null receiver; the flags value comes
            // from this window's own attributes and is then set or cleared according to dark.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Has side effects while deciding: the vendor flag check already sets the dark-icon bit, and
     * on API M or newer it already sets the light-status-bar flags. Below KITKAT it returns 0
     * without touching the window.
     */
    private int getStatusBarLightMode() {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isMiUi) {
                result = 1;
            } else {
                boolean meizuFlag = setMeiZuDarkMode(getWindow(), true);
                if (meizuFlag) {
                    result = 2;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    result = 3;
                }
            }
        }
        return result;
    }

    @Override
    protected void initView() {
        // Runs first so the status-bar appearance is set before the views are looked up and
        // filled.
        setStatusBarDarkMode();

        mListRoot = findViewById(R.id.rl_list_root);
        mBackIcon = findViewById(R.id.iv_back);
        mMineCalendar = findViewById(R.id.iv_my_calendar);
        mAddSchedule = findViewById(R.id.iv_add_schedule);
        mTextMonthDay = findViewById(R.id.tv_month_day);
        mTextYear = findViewById(R.id.tv_year);
        mTextLunar = findViewById(R.id.tv_lunar);
        mRelativeTool = findViewById(R.id.rl_tool);
        mScheduleListView = findViewById(R.id.schedule_list);
        mCalendarView = findViewById(R.id.calendarView);
        mViewModeSwitcher = findViewById(R.id.iv_list_mode);
        mTextCurrentDay = findViewById(R.id.tv_current_day);
        mListViewContainer = findViewById(R.id.scheduleLayout);
        mCalendarViewContainer = findViewById(R.id.calendarLayout);
        mTextMonthDay.setOnClickListener((view) -> {
        });
        // Toggles on mCurrentViewMode, so each tap flips between the two containers.
        mViewModeSwitcher.setOnClickListener((view) -> {
            if (mCurrentViewMode == VIEW_MODE_CALENDAR_VIEW) {
                switchToListViewMode();
            } else {
                switchToCalendarViewMode();
            }
        });
        findViewById(R.id.iv_my_calendar).setOnClickListener((view) -> ARouter.getInstance()
                .build("/calendar/groupListActivity").navigation(mContext));
        findViewById(R.id.iv_back).setOnClickListener((view) -> onBackPressed());
        findViewById(R.id.iv_add_schedule).setOnClickListener((view) ->
                ARouter.getInstance().build("/calendar/createScheduleActivity")
                        .withInt("action_type", 1)
                        .withTransition(R.anim.from_bottom_to_top, R.anim.bottom_silent)
                        .navigation(this));
        mTextCurrentDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalendarView.scrollToCurrent();
            }
        });
        mCalendarLayout = findViewById(R.id
                .calendarLayout);
        mCalendarView.setOnCalendarSelectListener(this);
        mCalendarView.setOnYearChangeListener(this);
        mTextYear.setText(String.valueOf(mCalendarView.getCurYear()));

        mYear = mCalendarView.getCurYear();
        mTextMonthDay.setText(mCalendarView.getCurMonth() + "月");
        mTextLunar.setText("今日");
        mCalendarView.getCurYear();
        mCalendarView.getCurMonth();

        mViewSwitcher = findViewById(R.id.switcher);
        // Shares the activity's mCompositeSubscription, so requests started by this presenter are
        // tracked with the page's other subscriptions.
        presenter = new CommonPresenter(mCompositeSubscription);
        mEventLoader = new EventLoader(this);
        // The only child ever added to mViewSwitcher; loadLocalEvents, onCalendarSelect and
        // eventsChanged rely on getCurrentView being this DayView when they cast it.
        DayView view = new DayView(this, CalendarController.getInstance(this), mViewSwitcher,
                mEventLoader,
                1);

        view.setId(VIEW_ID);
        view.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setSelected(mSelectedDay, false, false);
        mViewSwitcher.addView(view);
        initListView();

    }

    /**
     * Marks every day that has an event on the month calendar. Each event's dtstart is formatted
     * by DateTimeUtil and split into year, month and day, which feed getSchemeCalendar.
     */
    private void markEvent() {
        mEventData = AccountStore.getDefaultAccount().getUserCalendar().getAllEvent();
        Map<String, Calendar> schemes = new HashMap<>();
        for (EventListResult.EventInfo event : mEventData) {
            String dateString = DateTimeUtil.getTime(event.dtstart);
            int year = DateTimeUtil.getTimeInt(dateString, "yyyy");
            int month = DateTimeUtil.getTimeInt(dateString, "MM");
            int day = DateTimeUtil.getTimeInt(dateString, "dd");
            // The map is keyed by the Calendar's own string form, so events whose Calendars
            // produce the same string overwrite one another and leave one mark per key.
            schemes.put(getSchemeCalendar(year, month, day, 0, "事").toString(),
                    getSchemeCalendar(year, month, day, 0, "事"));
        }
        mCalendarView.setSchemeDate(schemes);
    }


    /**
     * Builds the list mode: the ScheduleListAdapter inside a header wrapper, a
     * SuspensionDecoration for the floating section titles, and a divider decoration.
     */
    private void initListView() {
        mLinearLayoutManager = new LinearLayoutManager(this);
        mScheduleListView.setLayoutManager(mLinearLayoutManager);

        mEventData = AccountStore.getDefaultAccount().getUserCalendar().getAllEventByDay();

        mScheduleAdapter = new ScheduleListAdapter(R.layout.schedule_list_item_view,
                this.mEventData);
        // Header rows are bound by writing the header's object, cast to String, into the summary
        // text view.
        mScheduleHeaderAdapter = new HeaderRecyclerAndFooterWrapperAdapter(mScheduleAdapter) {
            @Override
            protected void onBindHeaderHolder(ViewHolder holder, int headerPos, int
                    layoutId, Object o) {
                holder.setText(R.id.summary, (String) o);
            }
        };

        // position indexes mEventData, so the adapter must keep showing that same list for the
        // click to open the matching event.
        mScheduleAdapter.setOnItemClickListener((adapter, view, position) -> {
            EventListResult.EventInfo info = mEventData.get(position);
            ARouter.getInstance().build("/calendar/AgendaDetailActivity").withLong
                            ("event_id", info.id)
                    .withLong("calendar_id", info.calendarId)
                    .withTransition(R
                            .anim.from_bottom_to_top, R.anim.bottom_silent)
                    .navigation(mContext);
        });

        mScheduleListView.setAdapter(mScheduleHeaderAdapter);

        // Told how many header rows the wrapper adds so section titles line up with data rows
        // rather than header positions.
        mDecoration = new SuspensionDecoration(this, mEventData)
                .setHeaderViewCount(mScheduleHeaderAdapter.getHeaderViewCount());
        mDecoration.setFakeBoldText(false);
        mDecoration.setFontSize(13);

        mScheduleListView.addItemDecoration(mDecoration);
        mScheduleListView.addItemDecoration(new SimpleDividerItemDecoration(this,
                getResources().getColor(R.color
                        .actionBar_background), DensityUtil
                .dip2px(this, 0.5f),
                DensityUtil.dip2px(this, 68f)));
    }

    /**
     * These skin values are read once, when the activity object is constructed, and reused by the
     * mode switches and changeSkin.
     */
    int selectDrawableRes = ChangeSkinManager.getInstance().getCalendarListIconSelectBackgroundColor();

    // 第一次进入日历，需要定位到今天
    private boolean isFirst = true;

    int blackColor = ChangeSkinManager.getInstance().getCurrentSkinThemeBlackColor();

    int specialColor = ChangeSkinManager.getInstance().getCurrentSkinThemeSpecialColorString();

    /**
     * Shows the list container and refreshes the adapter, wrapper and decoration with the current
     * mEventData, so the list reflects the latest loaded events.
     */
    private void switchToListViewMode() {
        mCurrentViewMode = VIEW_MODE_LIST_VIEW;
        mListRoot.setBackground(mContext.getResources().getDrawable(selectDrawableRes));
        ChangeSkinManager.getInstance().changeImageColor(specialColor, mViewModeSwitcher);
        mCalendarViewContainer.setVisibility(View.GONE);
        mListViewContainer.setVisibility(View.VISIBLE);
        // Guards against a missing adapter; initListView normally has already run from initView.
        if (mScheduleAdapter == null) {
            initListView();
        }
        mScheduleAdapter.setNewInstance(mEventData);
        mScheduleHeaderAdapter.notifyDataSetChanged();
        mDecoration.setmDatas(mEventData);
        // Only on the first switch, the list scrolls to the last entry whose start is today. For
        // five events where indices 2 and 3 are today, it scrolls to 3; with no match it stays at
        // 0.
        if (isFirst) {
            isFirst = false;
            int position = 0;
            for (int i = 0; i < mEventData.size(); i++) {
                if (DateTimeUtil.isToDay(mEventData.get(i).dtstart)) {
                    position = i;
                }
            }
            mScheduleListView.scrollToPosition(position);
        }
    }

    /**
     * Reverses switchToListViewMode: drops the selected background, recolours the icon with
     * blackColor and swaps the containers back.
     */
    private void switchToCalendarViewMode() {
        mCurrentViewMode = VIEW_MODE_CALENDAR_VIEW;
        mListRoot.setBackground(null);
        ChangeSkinManager.getInstance().changeImageColor(blackColor, mViewModeSwitcher);
        mListViewContainer.setVisibility(View.GONE);
        mCalendarViewContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a marker Calendar for one date with the given colour and text, then attaches an empty
     * Scheme and two fixed-colour text schemes.
     */
    private Calendar getSchemeCalendar(int year, int month, int day, int color,
                                       String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        calendar.addScheme(new Calendar.Scheme());
        calendar.addScheme(0xFF008800, "假");
        calendar.addScheme(0xFF008800, "节");
        return calendar;
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }

    @Override
    public void onYearChange(int year) {
        mTextMonthDay.setText(String.valueOf(year));
    }

    /**
     * Mirrors the selected date in the header, shows the back-to-today text only when the date is
     * not today, and moves the DayView to that day before reloading its events.
     */
    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        mTextLunar.setVisibility(View.VISIBLE);
        mTextYear.setVisibility(View.VISIBLE);
        mTextMonthDay.setText(calendar.getMonth() + "月");
        mTextYear.setText(String.valueOf(calendar.getYear()));
        mTextLunar.setText(calendar.getLunar());
        mYear = calendar.getYear();
        if (DateTimeUtils.isToday(new Date(calendar.getTimeInMillis()))) {
            mTextCurrentDay.setVisibility(View.GONE);
        } else {
            mTextCurrentDay.setVisibility(View.VISIBLE);
        }
        Log.e("onDateSelected", "  -- " + calendar.getYear() +
                "  --  " + calendar.getMonth() +
                "  -- " + calendar.getDay() + "  --  " + isClick + "  --   " + calendar
                .getScheme());

        // The DayView takes an android.text.format.Time, so the selection's millisecond time is
        // converted here.
        Time day = new Time();
        day.set(calendar.getTimeInMillis());

        DayView dayView = (DayView) mViewSwitcher.getCurrentView();
        dayView.setSelected(day, false, false);
        dayView.reloadEvents();
    }

    /**
     * Each resume triggers a fresh server sync; the skin is applied only on the first resume
     * through isFirstJoinPage.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsPageResumed = true;
        getServerCalendarData();
        if (isFirstJoinPage){
            isFirstJoinPage=false;
            changeSkin();
        }
    }

    /**
     * Two chained requests: the calendar groups first, then the events of every group id within
     * the fixed dtstart and dtend bounds. The account is read once and captured by both callbacks.
     */
    private void getServerCalendarData() {
        Account account = AccountStore.getDefaultAccount();
        presenter.getCalendarGroups(new OnNetResultListener<CalendarListResult>() {
            @Override
            public void onSuccess(CalendarListResult result) {
                if (result == null || !result.isOk()) {
                    return;
                }
                List<CalendarListResult.CalendarInfo> groups = result.getVar();
                account.getUserCalendar().updateGroupList(groups);

                List<Long> calendarIds = new ArrayList<>();
                for (CalendarListResult.CalendarInfo calendar : groups) {
                    calendarIds.add(calendar.id);
                }
                // With no group ids the method returns without calling loadLocalEvents, so the
                // views keep their previous data.
                if (calendarIds.isEmpty()) {
                    return;
                }
                // calendarIds is sent as an array, the form the event request receives here.
                Map<String, Object> params = new HashMap<>();
                params.put("calendarIds", calendarIds.toArray());
                params.put("dtstart", 63043200000L);
                params.put("dtend", 2114265600000L);

                presenter.getCalendarEvents(params, new OnNetResultListener<EventListResult>() {
                    @Override
                    public void onSuccess(EventListResult result) {
                        if (result != null && result.isOk()) {
                            account.getUserCalendar().updateAllEvents(result.var);
                        }
                        // Runs whether or not the response was usable, so the page still shows
                        // whatever events the account already holds.
                        loadLocalEvents();
                    }

                    @Override
                    public void onFailure(CustomException e) {
                        loadLocalEvents();
                    }
                });
            }

            @Override
            public void onFailure(CustomException e) {
                loadLocalEvents();
            }
        });
    }

    /**
     * Refreshes every view from the events stored on the account: calendar marks, the EventLoader
     * thread, and the DayView's cached events and current-time updates.
     */
    private void loadLocalEvents() {
        // Network callbacks may land after onPause; returning here avoids restarting the loader
        // thread on a paused page.
        if (!mIsPageResumed) {
            return;
        }
        markEvent();
        // The loader thread is started before eventsChanged so the DayView's reload has a running
        // loader; onPause stops it again.
        mEventLoader.startBackgroundThread();
        eventsChanged();
        DayView dayView = (DayView) mViewSwitcher.getCurrentView();
        dayView.handleOnResume();
        dayView.restartCurrentTimeUpdates();
    }
    /**
     * Applies the skin: status colours, toolbar icon tint, and the calendar's selected-day and
     * today colours.
     */
    private void changeSkin(){
        ChangeSkinManager.getInstance().setStatusColors(this);
        ChangeSkinManager.getInstance().changeImageColor( blackColor,
                mBackIcon,mMineCalendar,mAddSchedule,mViewModeSwitcher);

        mListRoot.setBackground(null);
        int mainTxtColor = ChangeSkinManager.getInstance().getCommonBtnTextColor();
        int mainSelColorString = ChangeSkinManager.getInstance().getCurrentSkinThemeMainHexColor();
        int mainSelBlackColor = ChangeSkinManager.getInstance().getCurrentSkinThemeMainColor();
        mCalendarView.setSelectedColor(mainSelColorString, mainTxtColor,
                mainTxtColor);
        mCalendarView.setCurrentDayAndLunarTextColor(mainSelBlackColor, mainSelBlackColor);
    }

    /**
     * Clearing the flag before stopping the loader makes any pending network callback skip
     * loadLocalEvents.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mIsPageResumed = false;
        mEventLoader.stopBackgroundThread();
    }

    /**
     * Public entry that drops the DayView's cached events and reloads them; it returns quietly if
     * the switcher has not been looked up yet.
     */
    public void eventsChanged() {
        if (mViewSwitcher == null) {
            return;
        }
        DayView dayView = (DayView) mViewSwitcher.getCurrentView();
        dayView.clearCachedEvents();
        dayView.reloadEvents();
    }
}
