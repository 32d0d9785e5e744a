/*
 * Shows a non-cancelable notice about device sharing that closes only through its "know" button.
 * While building the view, it reads the screen size from the Activity and makes the content layout
 * at least that large, so it fills the display.
 */
package com.tg.yj.personal.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.yj.personal.R;

public class ShareDeviceDialog extends Dialog {
	
	private Context context;
	private TextView knowView;
	private LayoutInflater inflater;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_know:
				know();
				break;
			}

		}
	};
	
	private LinearLayout knowLayout;
	
	public ShareDeviceDialog(Context context) {
		this(context, R.style.myDialog2);
	}

	/**
	 * The context must be an Activity, because createView casts it to get the WindowManager; any
	 * other context throws ClassCastException.
	 */
	public ShareDeviceDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		inflater = LayoutInflater.from(context);
		setCancelable(false);
		setContentView(createView());
	}
	
	private View createView() {

		View view = inflater.inflate(R.layout.dialog_device_share, null);
		knowView = (TextView)view.findViewById(R.id.tv_know);
		knowView.setOnClickListener(clickListener);
		
		knowLayout = (LinearLayout)view.findViewById(R.id.ll_know);
		// Pixel size of the default display. Setting it as the minimum width and height keeps the
		// layout from shrinking to its content.
		WindowManager wm = ((Activity) context).getWindowManager();  
	    DisplayMetrics dm = new DisplayMetrics();  
	    wm.getDefaultDisplay().getMetrics(dm);  
	    int width = dm.widthPixels;
	    int height = dm.heightPixels;
	    knowLayout.setMinimumWidth(width);
	    knowLayout.setMinimumHeight(height);
		
		return view;
	}
	
	/**
	 * The only way to close the dialog, since it is not cancelable.
	 */
	public void know() {
		dismiss();
	}
}
