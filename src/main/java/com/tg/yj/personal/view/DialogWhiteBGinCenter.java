/*
 * A centred dialog with a title, a body text and two text buttons, each set from a resource id or
 * a string. The resource overloads of the buttons resolve the string and pass it on to the string
 * versions. Listeners are attached as given, so a tap that should close the dialog must call
 * dismiss itself. showDialog calls show only when the dialog is not already showing.
 */
package com.tg.yj.personal.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tg.yj.personal.R;

/**
 * White dialog in the middle of the screen: a title, a text and two buttons. The buttons do only
 * what their listeners do; callers dismiss the dialog there.
 */
public class DialogWhiteBGinCenter extends Dialog {

	private TextView titleView, contentView, button1, button2;

	public DialogWhiteBGinCenter(Context context) {
		super(context, R.style.myDialog2);
		setContentView(R.layout.dialog_white_bg_in_center);
		titleView = (TextView) findViewById(R.id.tv_dialog_title);
		contentView = (TextView) findViewById(R.id.tv_dialog_content);
		button1 = (TextView) findViewById(R.id.tv_dialog_buttom1);
		button2 = (TextView) findViewById(R.id.tv_dialog_buttom2);
	}

	/**
	 * Overriding without calling super sends the text to the layout's title view; the window's own
	 * title is left unset.
	 */
	@Override
	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setContentText(int resId) {
		contentView.setText(resId);
	}

	public void setContentText(String text) {
		contentView.setText(text);
	}

	public void setButton1Text(int resId, View.OnClickListener listener) {
		setButton1Text(getContext().getString(resId), listener);
	}

	public void setButton1Text(String text, View.OnClickListener listener) {
		button1.setText(text);
		button1.setOnClickListener(listener);
	}

	public void setButton2Text(int resId, View.OnClickListener listener) {
		setButton2Text(getContext().getString(resId), listener);
	}

	public void setButton2Text(String text, View.OnClickListener listener) {
		button2.setText(text);
		button2.setOnClickListener(listener);
	}

	public void showDialog() {
		// A call while the dialog is already up does nothing, so callers can call it again freely.
		if (!isShowing()) {
			show();
		}
	}
}
