package com.tg.yj.personal.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tg.yj.personal.R;

/**
 * Small waiting dialog with a spinner and an optional message. isCancel decides whether the back
 * key and a touch outside close it.
 */
public class ProgressDialog extends Dialog {

	private TextView messageView;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable timeoutDismiss = new Runnable() {

		@Override
		public void run() {
			if (isShowing()) {
				dismiss();
			}
		}
	};

	public ProgressDialog(boolean isCancel, Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.dialog_progress);
		messageView = (TextView) findViewById(R.id.dialog_tv_text);
		setCancelable(isCancel);
		setCanceledOnTouchOutside(isCancel);
	}

	/**
	 * Shows the dialog with msg, or with the spinner alone when msg is empty.
	 */
	public void show(String msg) {
		handler.removeCallbacks(timeoutDismiss);
		if (TextUtils.isEmpty(msg)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(msg);
			messageView.setVisibility(View.VISIBLE);
		}
		if (!isShowing()) {
			show();
		}
	}

	/**
	 * Shows the dialog and closes it by itself after time milliseconds.
	 */
	public void show(String msg, long time) {
		show(msg);
		handler.postDelayed(timeoutDismiss, time);
	}

	@Override
	public void dismiss() {
		handler.removeCallbacks(timeoutDismiss);
		super.dismiss();
	}
}
