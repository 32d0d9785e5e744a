package com.tg.yj.personal.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tg.yj.personal.R;

/**
 * Tells the result of a video share. Its button calls the CallBack, which decides what happens
 * next; without one the button closes the dialog.
 */
public class VideoShareHintDialog extends Dialog {

	private TextView hintView;
	private CallBack callBack;

	public VideoShareHintDialog(Context context) {
		super(context, R.style.myDialog2);
		setContentView(R.layout.videoshare_hint_dialog);
		setCancelable(false);
		hintView = (TextView) findViewById(R.id.share_hint);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callBack != null) {
					callBack.btCallBack();
				} else {
					dismiss();
				}
			}
		});
	}

	public void setText(String text) {
		hintView.setText(text);
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	public interface CallBack {
		public void btCallBack();
	}
}
