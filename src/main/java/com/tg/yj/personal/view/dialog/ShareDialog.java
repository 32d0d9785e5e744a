package com.tg.yj.personal.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.tg.yj.personal.R;

/**
 * Share sheet at the bottom of the screen: share to the square (video), to WeChat, to a friend
 * and to WeChat Moments. A tap on a target calls the matching MyCallBack method; the callback
 * closes the dialog.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

	private View videoLayout, weichatLayout, friendLayout, momentsLayout;
	private MyCallBack callBack = new MyCallBack() {
	};

	public ShareDialog(Context context) {
		super(context, R.style.myDialog);
		setContentView(R.layout.devices_share_dialog);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		videoLayout = findViewById(R.id.ll_device_video);
		weichatLayout = findViewById(R.id.ll_share_weichat);
		friendLayout = findViewById(R.id.ll_share_friend);
		momentsLayout = findViewById(R.id.ll_share_wechat_moments);
		videoLayout.setOnClickListener(this);
		weichatLayout.setOnClickListener(this);
		momentsLayout.setOnClickListener(this);
		findViewById(R.id.device_cancle).setOnClickListener(this);
	}

	/**
	 * Visibility (View.VISIBLE / GONE) of each target, in the order video, WeChat, friend,
	 * Moments.
	 */
	public void setVisibale(int video, int weichat, int friend, int moments) {
		videoLayout.setVisibility(video);
		weichatLayout.setVisibility(weichat);
		friendLayout.setVisibility(friend);
		momentsLayout.setVisibility(moments);
	}

	public void setCallBack(MyCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onClick(View v) {
		if (v == videoLayout) {
			callBack.shareVedio();
		} else if (v == weichatLayout) {
			callBack.shareWeichat();
		} else if (v == momentsLayout) {
			callBack.shareWeichatMoments();
		} else {
			dismiss();
		}
	}

	/**
	 * What each target does; a target that is not overridden does nothing.
	 */
	public static abstract class MyCallBack {

		public void shareWeichat() {
		}

		public void shareWeichatMoments() {
		}

		public void shareVedio() {
		}
	}
}
