package com.tg.yj.personal.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tg.yj.personal.R;
import com.tg.yj.personal.view.pickview.WheelTime;

import java.util.Calendar;
import java.util.Date;

/**
 * Time picker that slides up from the bottom. Submit hands the picked date to the listener and
 * closes; cancel only closes.
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

	private WheelTime wheelTime;
	private View submitButton;
	private OnTimeSelectListener timeSelectListener;

	public TimePopupWindow(Context context, WheelTime.Type type) {
		super(context);
		View rootView = LayoutInflater.from(context).inflate(R.layout.pw_time, null);
		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		setOutsideTouchable(true);
		submitButton = rootView.findViewById(R.id.btnSubmit);
		submitButton.setOnClickListener(this);
		rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
		wheelTime = new WheelTime(rootView.findViewById(R.id.timepicker), type);
	}

	/**
	 * Shows the window with the wheels turned to date.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		wheelTime.setTime(calendar);
		showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onClick(View v) {
		if (v == submitButton && timeSelectListener != null) {
			timeSelectListener.onTimeSelect(wheelTime.getTime().getTime());
		}
		dismiss();
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		timeSelectListener = listener;
	}

	public interface OnTimeSelectListener {
		public void onTimeSelect(Date date);
	}
}
