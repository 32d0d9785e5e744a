/*
 * Lets the user edit two scheduled arm/disarm periods and rejects any edit that would make them
 * invalid; each period has an arm time, a disarm time, an on/off switch and a set of repeat
 * weekdays. The list adapter reports taps through onSwitch and setTime. setTime records the row in
 * selectedIndex and the field in timeField, and the time-dialog and repeat-dialog callbacks later
 * read both, so they must be set before either dialog confirms. Each edit is applied to planList
 * in place and checked by checkPlansConflict; if the check fails the edit is reverted, otherwise
 * the adapter is given the list again to redraw.
 */
package com.tg.yj.personal.activity.device;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.adapter.device.PlanListAdapter;
import com.tg.yj.personal.adapter.device.WeekDayAdapter;
import com.tg.yj.personal.entity.device.SensorPlan;
import com.tg.yj.personal.entity.device.WeedDayData;
import com.tg.yj.personal.inject.InjectManager;
import com.tg.yj.personal.inject.InjectView;
import com.tg.yj.personal.utils.TimeFormat;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.DialogWhiteBGinBottom;
import com.tg.yj.personal.view.pickview.WheelTime;
import com.tg.yj.personal.view.swipemenu.PullToRefreshSwipeMenuListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Receives the adapter's row switch and time/repeat taps through SwitchPlanListener; all plan
 * state lives in memory and initPlans builds it afresh on each onCreate.
 */
public class DefensePlanActivity extends BaseActivity implements View.OnClickListener,
        PlanListAdapter.SwitchPlanListener {

    // head
    @InjectView(R.id.iv_head_title_left)
    private ImageView backButton;
    @InjectView(R.id.tv_head_title_center)
    private TextView titleText;
    // main
    @InjectView(R.id.mListView)
    private PullToRefreshSwipeMenuListView planListView;
    private PlanListAdapter planAdapter; // 定时布撤防列表的适配器
    // dialog
    private WeekDayAdapter weekDayAdapter;
    private DialogWhiteBGinBottom repeatDialog;
    private DialogWhiteBGinBottom timeDialog;

    /**
     * Edited in place by every handler; checkPlansConflict reads indexes 0 and 1, so it must hold
     * at least two plans, which initPlans provides.
     */
    private List<SensorPlan> planList;
    /**
     * Row last tapped or switched; both dialog callbacks apply their result to this index.
     */
    private int selectedIndex;
    /**
     * 0 means the time dialog edits the arm time (setTime) and 1 the disarm time (cancelTime); any
     * other value makes onTimeSelect change nothing before it re-validates.
     */
    private int timeField;
    /**
     * Parses the stored HH:mm strings back into a Calendar for the time picker in setTime.
     */
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

    /**
     * Builds the two default plans, 00:00–11:59 and 12:00–23:59, both switched on and repeating on
     * all seven days; they pass checkPlansConflict because neither range touches the other (1159 <
     * 1200).
     */
    private void initPlans() {
        planList = new ArrayList<SensorPlan>();
        for (int i = 0; i < 2; i++) {
            // 初始化为两段定时布防
            SensorPlan plan = new SensorPlan();
            plan.name = getString(R.string.timing) + (i == 0 ? getString(R.string.one) : getString(R.string.two));
            if (i == 0) {
                plan.setTime = "00:00";
                plan.cancelTime = "11:59";
            } else {
                plan.setTime = "12:00";
                plan.cancelTime = "23:59";
            }
            List<WeedDayData> dateList = new ArrayList<WeedDayData>();
            dateList.add(new WeedDayData(getString(R.string.sunday), true));
            dateList.add(new WeedDayData(getString(R.string.monday), true));
            dateList.add(new WeedDayData(getString(R.string.tuesday), true));
            dateList.add(new WeedDayData(getString(R.string.wednesday), true));
            dateList.add(new WeedDayData(getString(R.string.thursday), true));
            dateList.add(new WeedDayData(getString(R.string.friday), true));
            dateList.add(new WeedDayData(getString(R.string.saturday), true));
            plan.isOpen = true;
            plan.dateList.addAll(dateList);
            planList.add(plan);
        }
        // planAdapter must already exist here, so initViews has to run first.
        planAdapter.setPlanList(planList);
    }

    /**
     * Compares the times as integers by dropping the colon, so "09:30" becomes 930 and "23:59"
     * becomes 2359; this keeps clock order because minutes are two digits. The end must be
     * strictly later, so equal times, or an end before the start such as "13:00" to "09:30" (1300
     * > 930), are rejected, and ranges crossing midnight are not allowed.
     */
    private boolean isTimeRangeValid(String startTime, String endTime) {
        long startTime2 = Long.parseLong(startTime.replace(":", ""));
        long endTime2 = Long.parseLong(endTime.replace(":", ""));
        if (endTime2 > startTime2 && !(startTime2 == 0 && endTime2 == 24)) {
            return true;
        }
        return false;
    }

    /**
     * Uses the same colon-stripping conversion; both bounds are inclusive, so "12:00" counts as
     * inside "12:00"–"23:59".
     */
    private boolean isTimeInRange(String timeFormat, String startTime, String endTime) {
        long time = Long.parseLong(timeFormat.replace(":", ""));
        long startTime2 = Long.parseLong(startTime.replace(":", ""));
        long endTime2 = Long.parseLong(endTime.replace(":", ""));

        if (time >= startTime2 && time <= endTime2) {
            return true;
        }
        return false;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // head
        backButton.setOnClickListener(this);
        titleText.setText(R.string.defense_plan);
        // main
        planAdapter = new PlanListAdapter(getActivity(), this);
        planListView.setAdapter(planAdapter);
        // Paging and pull-to-refresh are disabled; the list only shows the local plans.
        planListView.setPullLoadEnable(false);
        planListView.setPullRefreshEnable(false);
        // dialog
        repeatDialog = new DialogWhiteBGinBottom(getActivity());
        weekDayAdapter = new WeekDayAdapter(getActivity());
    }

    /**
     * Builds the hour/minute picker shared by both time fields; which field it writes depends on
     * timeField at the moment of confirmation.
     */
    private void initTimeDialog() {
        timeDialog = new DialogWhiteBGinBottom(getActivity());
        timeDialog.setTitleText(R.string.select_time);
        timeDialog.setTimeSelectView(WheelTime.Type.HOURS_MINS, true);
        timeDialog.setSelectTimeButtom(R.string.sure, new DialogWhiteBGinBottom.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Calendar time) {
                // 选择完时间后，更新planList中的值，再刷新界面
                try {
                    // Formats the picked time back to the same HH:mm text that SensorPlan stores,
                    // so the integer comparisons keep working.
                    String timeString = TimeFormat.formatDate("HH:mm", time.getTime());
                    // Holds the previous value so it can be put back if validation fails.
                    String temp = "";
                    if (timeField == 0) {
                        temp = planList.get(selectedIndex).setTime;
                        planList.get(selectedIndex).setTime = timeString;
                    } else if (timeField == 1) {
                        temp = planList.get(selectedIndex).cancelTime;
                        planList.get(selectedIndex).cancelTime = timeString;
                    }
                    // When validation fails, checkPlansConflict has already shown the tip, the old
                    // value is restored and the dialog stays open for another pick; the adapter is
                    // not refreshed because the list is back to what it showed.
                    if (!checkPlansConflict()) {
                        // 设置不合法时恢复原来的时间
                        if (timeField == 0) {
                            planList.get(selectedIndex).setTime = temp;
                        } else if (timeField == 1) {
                            planList.get(selectedIndex).cancelTime = temp;
                        }
                    } else {
                        planAdapter.setPlanList(planList);
                        timeDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true when the plans are acceptable and false after showing a tip. First, every plan,
     * switched on or not, must start before it ends. Then, only if both plans are on and share at
     * least one selected weekday (matched by name), each plan's start and end are tested against
     * the other's inclusive range; testing both directions also catches one range enclosing the
     * other. Example: plan1 08:00–18:00 and plan2 12:00–20:00 on a common Monday fail because
     * plan1's end, 1800, lies in 1200–2000.
     */
    private boolean checkPlansConflict() {
        for (SensorPlan plan : planList) {
            if (!isTimeRangeValid(plan.setTime, plan.cancelTime)) {
                ToolUtils.showTip(getActivity(), R.string.repeat_time_tip_1);
                return false;
            }
        }
        // 如果结束时间大于第二段定时的布防时间，或者开始时间小于第二段定时的撤防时间，则重复
        SensorPlan plan1 = planList.get(0);
        SensorPlan plan2 = planList.get(1);
        // 先判断两段定时是否重叠
        if (plan1.isOpen && plan2.isOpen) {
            // One shared selected day is enough; the loops run to the end, but the outcome is the
            // same.
            boolean isRepeat = false;
            for (WeedDayData weedDayData1 : plan1.dateList) {
                for (WeedDayData weedDayData2 : plan2.dateList) {
                    if (weedDayData1.getName().equals(weedDayData2.getName()) && weedDayData1.isSelect()
                            && weedDayData2.isSelect()) {
                        isRepeat = true;
                    }
                }
            }
            if (!isRepeat) {
                return true;
            } else {
                // Ranges that merely touch also count, e.g. plan1 ending at 12:00 while plan2
                // starts at 12:00.
                if (isTimeInRange(plan1.cancelTime, plan2.setTime, plan2.cancelTime)) {
                    ToolUtils.showTip(getActivity(), R.string.repeat_time_tip);
                    return false;
                }

                if (isTimeInRange(plan1.setTime, plan2.setTime, plan2.cancelTime)) {
                    ToolUtils.showTip(getActivity(), R.string.repeat_time_tip);
                    return false;
                }

                if (isTimeInRange(plan2.cancelTime, plan1.setTime, plan1.cancelTime)) {
                    ToolUtils.showTip(getActivity(), R.string.repeat_time_tip);
                    return false;
                }

                if (isTimeInRange(plan2.setTime, plan1.setTime, plan1.cancelTime)) {
                    ToolUtils.showTip(getActivity(), R.string.repeat_time_tip);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 初始化重复对话框
     */
    private void initRepeatDialog() {
        repeatDialog.setTitleText(R.string.select_repeat_day);
        repeatDialog.setListView(weekDayAdapter, null);
        repeatDialog.setSureButton(R.string.sure, new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Snapshot of the plan's current selection, copied into new objects so the loop
                // below cannot alter it.
                List<WeedDayData> temp = new ArrayList<WeedDayData>();
                for (int i = 0; i < planList.get(selectedIndex).dateList.size(); i++) {
                    WeedDayData day = planList.get(selectedIndex).dateList.get(i);
                    temp.add(new WeedDayData(day.getName(), day.isSelect()));
                }
                // Copies by position, which relies on showListViewDialog having built the adapter
                // list from this same plan's days, in the same order and size.
                for (int i = 0; i < weekDayAdapter.getWeekdayList().size(); i++) {
                    WeedDayData weedDayData = weekDayAdapter.getWeekdayList().get(i);
                    planList.get(selectedIndex).dateList.get(i).setSelect(weedDayData.isSelect());
                }
                // 选择完重复时间后，更新planList中的值，再刷新界面
                if (!checkPlansConflict()) {
                    for (int i = 0; i < temp.size(); i++) {
                        WeedDayData weedDayData = temp.get(i);
                        planList.get(selectedIndex).dateList.get(i).setSelect(weedDayData.isSelect());
                    }
                } else {
                    planAdapter.setPlanList(planList);
                    repeatDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_head_title_left:
            this.finish();
            break;
        }
    }

    /********************************************
     * 生命周期
     **********************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_defense_plan);
        // Fills the @InjectView fields, so it must come after setContentView and before initViews
        // uses them.
        InjectManager.getInstance().injectView(this);
        // initViews creates planAdapter, repeatDialog and weekDayAdapter, which the later calls
        // use.
        initViews();
        initTimeDialog();
        initRepeatDialog();
        // 初始化两段定时数据
        initPlans();
    }

    @Override
    public void onSwitch(PlanListAdapter.ViewHolder holder, int position, boolean isOn) {
        selectedIndex = position;
        planList.get(position).isOpen = isOn;
        // 判断是否有重复
        if (isOn) {
            if (!checkPlansConflict()) {
                planList.get(position).isOpen = false;
            }
        }
        planAdapter.setPlanList(planList);
    }

    @Override
    public void setTime(PlanListAdapter.ViewHolder holder, int position, int field) {
        selectedIndex = position;
        timeField = field;
        SensorPlan plan = planList.get(position);
        Calendar calendar = Calendar.getInstance();
        try {
            switch (field) {
            case 0:
                // 布防时间
                calendar.setTime(timeFormat.parse(plan.setTime));
                timeDialog.showTime(calendar);
                break;
            case 1:
                // 撤防时间
                calendar.setTime(timeFormat.parse(plan.cancelTime));
                timeDialog.showTime(calendar);
                break;
            case 2:
                // 重复
                showListViewDialog(position);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the dialog copies of the plan's days, so toggling in the dialog does not alter the
     * plan until the confirm handler copies the choices across.
     */
    protected void showListViewDialog(int position) {
        // 给对话框设置数据源
        List<WeedDayData> dayList = new ArrayList<WeedDayData>();
        for (WeedDayData day : planList.get(position).dateList) {
            dayList.add(new WeedDayData(day.getName(), day.isSelect()));
        }
        weekDayAdapter.setWeekdayList(dayList);
        repeatDialog.show();
    }
}
