/*
 * Builds a full-width dialog at the bottom of the screen from one layout, whose sections the
 * setters make visible as they fill them. The three action rows go through setButton, which sets a
 * row's text, optional left icon and listener. The time section holds a WheelTime made by
 * setTimeSelectView; setSelectTimeButtom and showTime use it later, so setTimeSelectView must come
 * first, since wheelTime is null until then. The cancel row dismisses the dialog by default, and
 * setCancelButton replaces that listener.
 */
package com.tg.yj.personal.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.view.pickview.WheelTime;

import java.util.Calendar;

/**
 * White dialog at the bottom of the screen. It shows only the parts that are set: a title, up to
 * three action rows, a list, time wheels and a sure button. The cancel row closes the dialog
 * unless a cancel listener is set.
 */
public class DialogWhiteBGinBottom extends Dialog {

	private TextView titleView, sureView, cancelView;
	private ListView listView;
	private WheelTime wheelTime;

	public DialogWhiteBGinBottom(Context context) {
		super(context, R.style.myDialog);
		setContentView(R.layout.dialog_white_bg_in_bottom);
		Window window = getWindow();
		// Bottom gravity and a MATCH_PARENT width set after setContentView pin the window to the
		// bottom edge across the screen; the height wraps the shown sections.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleView = (TextView) findViewById(R.id.tv_dialog_title);
		sureView = (TextView) findViewById(R.id.tv_dialog_sure);
		listView = (ListView) findViewById(R.id.listview);
		cancelView = (TextView) findViewById(R.id.tv_dialog_cancel);
		// This default stays until setCancelButton swaps it out. A listener given there replaces
		// the dismiss, so it must close the dialog itself if that is wanted.
		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setTitleText(int resId) {
		titleView.setText(resId);
		titleView.setVisibility(View.VISIBLE);
	}

	public void setPositiveButton1(int resId, View.OnClickListener listener) {
		setButton(R.id.ll_button_1, R.id.tv_button_1, resId, 0, listener);
	}

	public void setPositiveButton1(int resId, int iconId, View.OnClickListener listener) {
		setButton(R.id.ll_button_1, R.id.tv_button_1, resId, iconId, listener);
	}

	public void setPositiveButton2(int resId, View.OnClickListener listener) {
		setButton(R.id.ll_button_2, R.id.tv_button_2, resId, 0, listener);
	}

	public void setPositiveButton3(int resId, View.OnClickListener listener) {
		setButton(R.id.ll_button_3, R.id.tv_button_3, resId, 0, listener);
	}

	private void setButton(int rowId, int textId, int resId, int iconId, View.OnClickListener listener) {
		TextView button = (TextView) findViewById(textId);
		button.setText(resId);
		// An iconId of 0 clears the left drawable, so the overloads without an icon show text
		// only.
		button.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		button.setOnClickListener(listener);
		// The whole row is made visible, not just its text.
		findViewById(rowId).setVisibility(View.VISIBLE);
	}

	public void setCancelButton(int resId, View.OnClickListener listener) {
		cancelView.setText(resId);
		cancelView.setOnClickListener(listener);
	}

	public void setListView(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * setSelectTimeButtom also goes through here, so whichever of the two is called last sets the
	 * sure button's listener.
	 */
	public void setSureButton(int resId, View.OnClickListener listener) {
		sureView.setText(resId);
		sureView.setOnClickListener(listener);
		findViewById(R.id.ll_dialog_sure).setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the time wheels of the given type.
	 */
	public void setTimeSelectView(WheelTime.Type type, boolean cyclic) {
		// Each call wraps the time_picker view in a new WheelTime and replaces the field.
		wheelTime = new WheelTime(findViewById(R.id.time_picker), type);
		wheelTime.setCyclic(cyclic);
		findViewById(R.id.rl_time_select).setVisibility(View.VISIBLE);
	}

	/**
	 * The sure button hands the wheels' time to listener; setTimeSelectView comes first.
	 */
	public void setSelectTimeButtom(int resId, final OnTimeSelectListener listener) {
		setSureButton(resId, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The time is read at the tap, so it is where the wheels stand then. The dialog is
				// not dismissed here.
				listener.onTimeSelect(wheelTime.getTime());
			}
		});
	}

	/**
	 * Turns the wheels to time and shows the dialog.
	 */
	public void showTime(Calendar time) {
		// Needs setTimeSelectView first. The wheels are turned before show, so the dialog opens on
		// the given time.
		wheelTime.setTime(time);
		show();
	}

	public interface OnTimeSelectListener {
		public void onTimeSelect(Calendar time);
	}
}
