/*
 * Non-cancelable help dialog with three hint sections, all hidden when the dialog is built. The
 * caller reveals the ones it needs with the show methods, any number of them, before or after
 * showing the dialog. Only the close icon dismisses it.
 */
package com.tg.yj.personal.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.yj.personal.R;

public class HintHelpDialog extends Dialog {
	
	private Context context;
	private LayoutInflater inflater;
	private ImageView closeButton;
	private TextView titleView;
	private LinearLayout notLightLayout;
	private LinearLayout notConnectLayout;
	private LinearLayout notSoundLayout;
	
	public HintHelpDialog(Context context) {
		this(context, R.style.myDialog);
	}
	
	public HintHelpDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		inflater = LayoutInflater.from(context);
		// Back and outside taps are blocked, so the close icon is the only way out.
		setCancelable(false);
		setContentView(createView());
	}

	private View createView(){
		
		View view = inflater.inflate(R.layout.dialog_not_light, null);
		closeButton = (ImageView)view.findViewById(R.id.iv_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		titleView = (TextView)view.findViewById(R.id.tv_dialog_title);
		
		notLightLayout = (LinearLayout)view.findViewById(R.id.ll_not_light);
		// The sections start hidden and stay hidden unless the matching show method is called;
		// nothing hides them again later.
		notLightLayout.setVisibility(View.GONE);
		
		notConnectLayout = (LinearLayout)view.findViewById(R.id.ll_not_connect);
		notConnectLayout.setVisibility(View.GONE);
		
		notSoundLayout = (LinearLayout)view.findViewById(R.id.ll_not_sound);
		notSoundLayout.setVisibility(View.GONE);
		
		return view;
	}
	
	/**
	 * The title text comes only from here; createView sets none.
	 */
	public void setHelpTitle(int resId) {
		this.titleView.setText(resId);
	}
	
	public void showNotLight() {
		notLightLayout.setVisibility(View.VISIBLE);
	}
	
	public void showNotConnect() {
		notConnectLayout.setVisibility(View.VISIBLE);
	}
	
	public void showNotSound() {
		notSoundLayout.setVisibility(View.VISIBLE);
	}

}
