package com.tg.yj.personal.view.pickview;

import android.view.View;

import com.tg.yj.personal.R;
import com.tg.yj.personal.view.wheel.NumericWheelAdapter;
import com.tg.yj.personal.view.wheel.OnWheelScrollListener;
import com.tg.yj.personal.view.wheel.WheelView;

import java.util.Calendar;

/**
 * The year, month, day, hour and minute wheels of the include_timepicker layout. The type decides
 * which of them show. Changing the year or month updates the number of days.
 */
public class WheelTime {

	public enum Type {
		YEAR_MONTH_DAY, HOURS_MINS
	}

	private static final int START_YEAR = 2000, END_YEAR = 2100;

	private WheelView yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;

	public WheelTime(View view, Type type) {
		yearWheel = (WheelView) view.findViewById(R.id.year);
		monthWheel = (WheelView) view.findViewById(R.id.month);
		dayWheel = (WheelView) view.findViewById(R.id.day);
		hourWheel = (WheelView) view.findViewById(R.id.hour);
		minuteWheel = (WheelView) view.findViewById(R.id.min);
		yearWheel.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR, "%04d"));
		monthWheel.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		minuteWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		yearWheel.setLabel(view.getContext().getString(R.string.year));
		monthWheel.setLabel(view.getContext().getString(R.string.month));
		dayWheel.setLabel(view.getContext().getString(R.string.day));
		hourWheel.setLabel(view.getContext().getString(R.string.hours));
		minuteWheel.setLabel(view.getContext().getString(R.string.min));
		OnWheelScrollListener dayUpdater = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				updateDays();
			}
		};
		yearWheel.addScrollingListener(dayUpdater);
		monthWheel.addScrollingListener(dayUpdater);
		boolean date = type == Type.YEAR_MONTH_DAY;
		yearWheel.setVisibility(date ? View.VISIBLE : View.GONE);
		monthWheel.setVisibility(date ? View.VISIBLE : View.GONE);
		dayWheel.setVisibility(date ? View.VISIBLE : View.GONE);
		hourWheel.setVisibility(date ? View.GONE : View.VISIBLE);
		minuteWheel.setVisibility(date ? View.GONE : View.VISIBLE);
		setTime(Calendar.getInstance());
	}

	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), 1);
		dayWheel.setAdapter(new NumericWheelAdapter(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
	}

	public void setCyclic(boolean cyclic) {
		yearWheel.setCyclic(cyclic);
		monthWheel.setCyclic(cyclic);
		dayWheel.setCyclic(cyclic);
		hourWheel.setCyclic(cyclic);
		minuteWheel.setCyclic(cyclic);
	}

	/**
	 * Turns the wheels to the date and time of calendar.
	 */
	public void setTime(Calendar calendar) {
		yearWheel.setCurrentItem(calendar.get(Calendar.YEAR) - START_YEAR);
		monthWheel.setCurrentItem(calendar.get(Calendar.MONTH));
		updateDays();
		dayWheel.setCurrentItem(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		hourWheel.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));
		minuteWheel.setCurrentItem(calendar.get(Calendar.MINUTE));
	}

	/**
	 * The date and time the wheels show, seconds at 0.
	 */
	public Calendar getTime() {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(START_YEAR + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(),
				dayWheel.getCurrentItem() + 1, hourWheel.getCurrentItem(), minuteWheel.getCurrentItem(), 0);
		return calendar;
	}
}
