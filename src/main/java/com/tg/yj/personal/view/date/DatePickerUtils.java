/*
 * Shows a modal date-and-time picker built from six wheels and reports the chosen value as a
 * "yyyy-MM-dd HH:mm:ss" string plus a parsed Date. A single instance is reached through
 * getInstance, which also keeps a static Context and Dialog; the dialog is built lazily the first
 * time datetimePicker runs for a context and is reused after that. Each datetimePicker call resets
 * the result state, refills the wheel adapters, positions the wheels and shows the dialog. On
 * dismiss the wheel indexes are turned into the string, and the listener is called only if the
 * confirm button was the one that closed the dialog.
 */
package com.tg.yj.personal.view.date;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.view.wheel.NumericWheelAdapter;
import com.tg.yj.personal.view.wheel.OnWheelScrollListener;
import com.tg.yj.personal.view.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickerUtils {

    /**
     * Called only when the dialog closes through the confirm button. The Date is null if the
     * string could not be parsed.
     */
    public interface OnDatetimeSetListener {
        /**
         * @param selectedTime yyyy-MM-dd HH:mm:ss
         */
        public void onDatetimeSet(String selectedTime, Date defaultDate);
    }
    /**
     * Written by each datetimePicker call and copied into the title view by setupAdapters.
     */
    public String title;

    /**
     * Shared by every call. A null value makes the next datetimePicker build a new dialog;
     * getInstance clears it when the context changes, and reset clears it too.
     */
    private static Dialog dialog;
    private OnDatetimeSetListener listener;
    private static DatePickerUtils instance;
    private static Context context;

    private String selectedDatetime = "";
    /**
     * Only the confirm button sets this to true. datetimePicker sets it back to false, so a
     * cancelled dialog never reaches the listener.
     */
    private boolean confirmed = false;
    /**
     * Each wheel's item index is turned into a value by an offset: year index + 2000, month and
     * day index + 1, and the index itself for hour, minute and second.
     */
    private WheelView yearWheel, monthWheel, dayWheel, hourWheel,
            minuteWheel, secondWheel ;
    private Button cancelButton, confirmButton;
    private TextView titleView;

    /**
     * Both buttons dismiss the dialog, and the real work happens in the dismiss listener; confirm
     * only raises the flag first.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_dialog_set_time_cancel:
                    dialog.dismiss();
                    break;
                case R.id.btn_dialog_set_time_confirm:
                    confirmed = true;
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * When the year or month wheel stops, the day wheel gets a new adapter sized to that month, so
     * for example February gets 28 or 29 entries.
     */
    private OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            int n_year = yearWheel.getCurrentItem() + 2000;
            int n_month = monthWheel.getCurrentItem() + 1;
            updateDayAdapter(n_year, n_month);
        }
    };

    /**
     * Runs for both buttons. The string is rebuilt from the wheels first, so it holds a value even
     * after a cancel. A ParseException is swallowed and the listener still receives the string,
     * with a null Date.
     */
    private class DatetimeDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            updateSelectedDatetime();
            if (confirmed && listener != null) {
                Date defaultDate = null;
                if (!TextUtils.isEmpty(selectedDatetime)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    try {
                        defaultDate = sdf.parse(selectedDatetime);
                    } catch (ParseException e) {
                    }
                }
                listener.onDatetimeSet(selectedDatetime, defaultDate);
            }
        }
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private DatePickerUtils() {

    }

    /**
     * Looks up the wheels, title and buttons in the inflated layout, gives each wheel its unit
     * label, and wires the click and scroll listeners. The wheel fields stay bound to this view
     * for as long as the dialog is reused.
     */
    private View createView(Context context, int layout) {
        View v = LayoutInflater.from(context).inflate(layout, null);
        yearWheel = (WheelView) v.findViewById(R.id.wv_year);
        monthWheel = (WheelView) v.findViewById(R.id.wv_month);
        dayWheel = (WheelView) v.findViewById(R.id.wv_day);
        hourWheel = (WheelView) v.findViewById(R.id.wv_hour);
        minuteWheel = (WheelView) v.findViewById(R.id.wv_minute);
        secondWheel = (WheelView) v.findViewById(R.id.wv_secend);
        titleView = (TextView) v.findViewById(R.id.tv_dialog_title_set_time);
        cancelButton = (Button) v.findViewById(R.id.btn_dialog_set_time_cancel);
        confirmButton = (Button) v.findViewById(R.id.btn_dialog_set_time_confirm);
        // set label
        String yearLabel = context.getResources().getString(R.string.year);
        String monthLabel = context.getResources().getString(R.string.month);
        String dayLabel = context.getResources().getString(R.string.day);
        String hourLabel = context.getResources().getString(R.string.hours);
        String minuteLabel = context.getResources().getString(R.string.min);
        String secondLabel = context.getResources().getString(R.string.second);
        yearWheel.setLabel(yearLabel);
        monthWheel.setLabel(monthLabel);
        dayWheel.setLabel(dayLabel);
        hourWheel.setLabel(hourLabel);
        minuteWheel.setLabel(minuteLabel);
        secondWheel.setLabel(secondLabel);
        // set cyclic
        yearWheel.setCyclic(true);
        monthWheel.setCyclic(true);
        dayWheel.setCyclic(true);
        hourWheel.setCyclic(true);
        minuteWheel.setCyclic(true);
        secondWheel.setCyclic(true);

        cancelButton.setOnClickListener(buttonClickListener);
        confirmButton.setOnClickListener(buttonClickListener);
        // Only the year and month decide how many days a month has, so only these two wheels
        // trigger a rebuild of the day wheel.
        yearWheel.addScrollingListener(wheelScrollListener);
        monthWheel.addScrollingListener(wheelScrollListener);
        return v;
    }

    /**
     * Replaces the day adapter with one running from 1 to the month's length; for example, year
     * 2023 and month 4 give 1..30.
     */
    private void updateDayAdapter(int curYear, int curMonth) {
        dayWheel.setAdapter(new NumericWheelAdapter(1,
                getDaysInMonth(curYear, curMonth), "%02d"));
    }

    /**
     * Picks the dialog theme by SDK level and then sets up the content once per dialog. If a
     * dialog already existed, the create methods leave it as it is.
     */
    private void showDialog(Context context) {
        if (Build.VERSION.SDK_INT >= 11) {
            createDialog(context);
        } else {
            createLegacyDialog(context);
        }
        if (dialog != null) {
            // The window feature has to be requested before setContentView, because Android
            // rejects feature requests once content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // set content
            View contentView = createView(context, R.layout.dialog_date_time_picker);
            dialog.setContentView(contentView);
            // The back key and taps outside do not close the dialog, so only the two buttons can
            // end it.
            dialog.setCancelable(false);
            dialog.setOnDismissListener(new DatetimeDismissListener());
        }
    }

    /**
     * Fills every wheel with its value range. The day range depends on the default date, or on
     * today when no date is given.
     */
    private void setupAdapters(Date defaultDate) {
        Calendar c = Calendar.getInstance(Locale.getDefault());
        c.setTime(new Date());

        // year: the wheel runs from 2000 up to the current year
        int curYear = c.get(Calendar.YEAR);
        // The year range, 2000 up to the current year, is read from now before the calendar is
        // moved to the default date.
        int minYear = 2000;

        if(null != defaultDate){
            try{
                c.setTime(defaultDate);
            }catch (Exception e){
            }
        }

        int selectedYear = c.get(Calendar.YEAR);
        yearWheel.setAdapter(new NumericWheelAdapter(minYear, curYear, "%04d"));
        // month
        int curMonth = c.get(Calendar.MONTH) + 1;
        monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        // day
        int curDay = c.get(Calendar.DAY_OF_MONTH);
        // Uses the default date's year and month; for example, a default of 2020-02-10 gives a day
        // wheel of 1..29.
        updateDayAdapter(selectedYear, curMonth);
        // hour
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        // minute
        minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        // second
        secondWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));

        titleView.setText(title);
    }

    /**
     * Gregorian rule: a year divisible by 4 is a leap year, except centuries that are not
     * divisible by 400. So 2000 is a leap year and 1900 is not. Months 4, 6, 9 and 11, and any
     * value outside 1-12, fall through to 30.
     */
    private int getDaysInMonth(int year, int month) {
        boolean isLeapYear = false;
        int maxDay = 30;
        if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) {
            isLeapYear = true;
        }
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                maxDay = 31;
                break;
            case 2:
                maxDay = isLeapYear == true ? 29 : 28;
                break;
        }
        return maxDay;
    }

    /**
     * Builds the string from the current indexes. Example: year 24, month 0, day 4, hour 9, minute
     * 5, second 0 gives "2024-01-05 09:05:00".
     */
    private void updateSelectedDatetime() {
        StringBuffer sb = new StringBuffer();
        sb.append((yearWheel.getCurrentItem() + 2000)).append("-")
                .append(String.format("%02d", (monthWheel.getCurrentItem() + 1))).append("-")
                .append(String.format("%02d", (dayWheel.getCurrentItem() + 1))).append(" ")
                .append(String.format("%02d", hourWheel.getCurrentItem())).append(":")
                .append(String.format("%02d", minuteWheel.getCurrentItem())).append(":")
                .append(String.format("%02d", secondWheel.getCurrentItem()));
        selectedDatetime = sb.toString();
    }

    @TargetApi(11)
    private void createDialog(Context context) {
        // Creates the dialog only if none exists.
        if (dialog == null) {
            dialog = new Dialog(context, android.R.style.Theme_Holo_Light_Dialog);
        }
    }

    /**
     * Moves each wheel to the index that matches the date, using the offsets in reverse; a null
     * date leaves the calendar at now. Calendar.MONTH is already zero-based, so it needs no
     * offset.
     */
    private void setWheelsToDate(Date currentDatetime) {
        Calendar c = Calendar.getInstance();
        if(null != currentDatetime){
            try{
                c.setTime(currentDatetime);
            }catch (Exception e){
            }
        }
        yearWheel.setCurrentItem(c.get(Calendar.YEAR) - 2000);
        monthWheel.setCurrentItem(c.get(Calendar.MONTH));
        dayWheel.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
        hourWheel.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
        minuteWheel.setCurrentItem(c.get(Calendar.MINUTE));
        secondWheel.setCurrentItem(c.get(Calendar.SECOND));
    }

    private void createLegacyDialog(Context context) {
        if (dialog == null) {
            dialog = new Dialog(context, android.R.style.Theme_Dialog);
        }
    }

    /**
     * Creating the instance and swapping the context are done under one class lock.
     */
    public static DatePickerUtils getInstance(Context context) {
        synchronized (DatePickerUtils.class) {
            if (instance == null) {
                instance = new DatePickerUtils();
            }

            // Compares references. Passing a different context object, even of the same kind,
            // drops the cached dialog so the next picker is built with the new context.
            if (DatePickerUtils.context != context) {
                DatePickerUtils.context = context;
                dialog = null;
            }
            return instance;
        }
    }

    /**
     * Expects getInstance to have set the context before the first call.
     */
    public void datetimePicker(Date defaultDatetime, String title, OnDatetimeSetListener listener) {
        confirmed = false;
        selectedDatetime = "";
        this.listener = listener;
        this.title = title;
        if (dialog == null) {
            showDialog(context);
        }
        // The adapters are filled before the wheels are positioned, so the day wheel already has
        // the right length when its item is set.
        setupAdapters(defaultDatetime);
        setWheelsToDate(defaultDatetime);
        dialog.show();
    }
    
    /**
     * 返回上次选择的时间，格式：yyyy-MM-dd HH:mm:ss
     */
    public String getLastedSelectedDatetime() {
        // Filled on every dismiss, cancel included, so this can hold a value that the listener
        // never received; it is emptied again by datetimePicker and reset.
        return selectedDatetime;
    }

    /**
     * Clears all the static state, so the next getInstance builds a fresh instance and the next
     * picker builds a fresh dialog.
     */
    public void reset() {
        selectedDatetime = "";
        context = null;
        dialog = null;
        instance = null;
    }
}
