package com.tg.yj.personal.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.tg.yj.personal.R;

/**
 * Waiting dialog shown while a request runs. The back key does not close it; the caller
 * dismisses it when the reply arrives.
 */
public class LoadingDialog extends Dialog {

	private TextView textView;

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.dialog_login_loading);
		textView = (TextView) findViewById(R.id.tv_pd_text);
		setCancelable(false);
	}

	/**
	 * Each call builds a new dialog for context, with the default text.
	 */
	public static LoadingDialog getInstance(Context context) {
		return new LoadingDialog(context);
	}

	/**
	 * Each call builds a new dialog for context, showing text.
	 */
	public static LoadingDialog getInstance(Context context, String text) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setTitle(text);
		return dialog;
	}

	/**
	 * The text under the spinner.
	 */
	@Override
	public void setTitle(CharSequence text) {
		textView.setText(text);
	}

	@Override
	public void setTitle(int resId) {
		textView.setText(resId);
	}
}
