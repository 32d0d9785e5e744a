/*
 * Non-cancelable dialog that asks for a preset name in a text field. Confirm passes the text to
 * the callback and then dismisses; cancel only dismisses.
 */
package com.tg.yj.personal.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tg.yj.personal.R;

public class PresetDialog extends Dialog {
	
	private Context context;
	private TextView titleView, confirmView, cancelView;
	private LayoutInflater inflater;
	private EditText presetEdit;
	
	public interface CallBack {
		void onCallBack(String preset);
	}
	
	/**
	 * This runs the two-argument constructor first, which builds the view, and only then stores
	 * the callback. That is still in time, because the click listener reads callBack on each
	 * click.
	 */
	public PresetDialog(Context context,CallBack callBack) {
		this(context, R.style.myDialog2);
		this.callBack = callBack;
	}
	/**
	 * Has no initializer, so the assignment in the callback constructor is not overwritten. Built
	 * through the two-argument constructor alone, it stays null.
	 */
	private CallBack callBack;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_btn_delete_confirm:
				if (callBack != null) {
					// Passes the text as typed, including an empty string, with no check.
					callBack.onCallBack(presetEdit.getText().toString());
				}
				confirmYes();
				break;
			case R.id.dialog_btn_delete_cancel:
				confirmNo();
				break;
			}

		}
	};

	public PresetDialog(Context context, int theme) {
		super(context, theme);
		inflater = LayoutInflater.from(context);
		setCancelable(false);
		setContentView(createView());
		// Assigned after the view is built; createView does not use this field.
		this.context = context;
	}

	private View createView() {

		View view = inflater.inflate(R.layout.dialog_preset, null);
		titleView = (TextView) view.findViewById(R.id.dialog_tv_picture_title);
		titleView.setText(R.string.dialog_title);
		presetEdit = (EditText) view.findViewById(R.id.et_preset);
		confirmView = (TextView) view.findViewById(R.id.dialog_btn_delete_confirm);
		cancelView = (TextView) view.findViewById(R.id.dialog_btn_delete_cancel);
		confirmView.setOnClickListener(clickListener);
		cancelView.setOnClickListener(clickListener);
		
		return view;
	}

	public void confirmYes() {
		dismiss();
	}

	public void confirmNo() {
		dismiss();
	}
}
