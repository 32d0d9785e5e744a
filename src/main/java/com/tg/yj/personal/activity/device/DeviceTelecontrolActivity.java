/*
 * Lets the user arm or disarm a device, or reboot it, for the DeviceInfo passed in the
 * "deviceInfo" extra; without that extra the screen closes at once. Each action builds a
 * DeviceControlRequest and hands it to PersonManager. The callback updates the local DeviceInfo
 * and any matching cached entry from DeviceListUtils. It then starts a three-second countdown on
 * countdownHandler, which shows a result overlay. When the countdown ends, reboot or shutdown
 * closes the screen with RESULT_OK, while arm and disarm just hide the overlay. The back key is
 * held back while the overlay is visible.
 */
package com.tg.yj.personal.activity.device;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.inject.InjectManager;
import com.tg.yj.personal.inject.InjectView;
import com.tg.yj.personal.utils.DeviceListUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.DialogWhiteBGinCenter;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.constant.DeviceControlCmd;
import com.zentalix.yuanjian.family.Utils.req.DeviceControlRequest;

/** 设备遥控 */
public class DeviceTelecontrolActivity extends BaseActivity implements OnClickListener {
	@InjectView(R.id.iv_head_title_left)
	private ImageView weChatIcon;
	@InjectView(R.id.tv_head_title_center)
	private TextView titleCenterText;
	@InjectView(R.id.rl_reboot_result)
	private View rebootResultLayout;
	@InjectView(R.id.tv_success_tip)
	private TextView successTipText;
	@InjectView(R.id.tv_wait)
	private TextView waitText;
	@InjectView(R.id.iv_reboot)
	private ImageView rebootIcon;
	@InjectView(R.id.cb_defense)
	private CheckBox defenseCheckBox;
	private DeviceInfo deviceInfo;
	private DialogWhiteBGinCenter confirmDialog;
	/**
	 * Seconds left in the result overlay; each successful command resets it to 3 before posting
	 * the first message.
	 */
	private int countdown = 3;
	/**
	 * Drives the countdown with what==0 messages carrying the command in obj. Starting from 3, the
	 * overlay shows 3, 2, 1 and then 0, one second apart, and only the 0 message acts on the
	 * command.
	 */
	@SuppressLint("HandlerLeak")
	private Handler countdownHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				DeviceControlCmd cmd = (DeviceControlCmd) msg.obj;
				updateCountdownView(countdown, cmd);
				if(countdown == 0){
					// Reboot and shutdown end the screen and report success to the caller; arm and
					// disarm stay here with the overlay removed.
					if(cmd == DeviceControlCmd.REBOOT || cmd == DeviceControlCmd.SHUTDOWN){
						setResult(RESULT_OK);
						finish();
					}else{
						rebootResultLayout.setVisibility(View.GONE);
					}
				}else{
					countdown--;
					sendMessageDelayed(obtainMessage(0,cmd), 1000);
				}
			}
		};
	};

	private void initView() {
		weChatIcon.setOnClickListener(this);
		titleCenterText.setText(R.string.device_telecontrol);
		rebootIcon.setOnClickListener(this);
		defenseCheckBox.setOnClickListener(this);
		// Guard status 1 means armed, so the checkbox reflects the stored state rather than any
		// saved checkbox state.
		defenseCheckBox.setChecked(deviceInfo.getGuardstatus() == 1);
		
		confirmDialog = new DialogWhiteBGinCenter(getActivity());
		confirmDialog.setTitle(R.string.dialog_title);
		confirmDialog.setContentText(R.string.tip_reboot_device);
		confirmDialog.setButton1Text(R.string.cancel, new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		// Only the confirm button sends REBOOT; the reboot icon itself just opens this dialog.
		confirmDialog.setButton2Text(R.string.sure, new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				sendControlCmd(DeviceControlCmd.REBOOT);
			}
		});
	}
	
	/**
	 * The parameter shadows the countdown field, so the caller decides which number is shown. Arm
	 * and disarm use wait_second_1, while reboot and shutdown use wait_second. Any other command
	 * leaves the texts unchanged but still shows the overlay.
	 */
	private void updateCountdownView(int countdown, DeviceControlCmd cmd){
		rebootResultLayout.setVisibility(View.VISIBLE);
		if(cmd == DeviceControlCmd.ARMING){
			successTipText.setText(R.string.set_defense_success);
			waitText.setText(getTotalText(countdown, getString(R.string.wait_second_1)).toString());
		}else if(cmd == DeviceControlCmd.DISARMING){
			successTipText.setText(R.string.cancel_defense_success);
			waitText.setText(getTotalText(countdown, getString(R.string.wait_second_1)).toString());
		}else if(cmd == DeviceControlCmd.REBOOT || cmd == DeviceControlCmd.SHUTDOWN){
			successTipText.setText(R.string.reboot_success);
			waitText.setText(getTotalText(countdown, getString(R.string.wait_second)).toString());
		}
	}
	
	/**
	 * A result of 0 means success. Only then is the local state updated and the countdown started.
	 * Any other result shows a network error tip and resets the checkbox to the stored guard status.
	 */
	private void sendControlCmd(final DeviceControlCmd cmd){
		DeviceControlRequest req = new DeviceControlRequest();
		req.setNodeId(deviceInfo.getIpcid());
		req.setChannel(deviceInfo.getCid());
		req.setCmd(cmd);
		req.setRequestCallback(new RequestCallback() {
			public void onPostExecute(int result) {
				if(result == 0){
					if(cmd == DeviceControlCmd.ARMING){
						deviceInfo.setGuardstatus(1);
					}else if(cmd  == DeviceControlCmd.DISARMING){
						deviceInfo.setGuardstatus(0);
					}else if(cmd  == DeviceControlCmd.REBOOT || cmd  == DeviceControlCmd.SHUTDOWN){
						deviceInfo.setOpen(cmd  == DeviceControlCmd.REBOOT);
					}
					// The cached list entry is looked up by the node id as a string plus the
					// channel, and it gets both the guard status and the open flag copied from the
					// local object.
					DeviceInfo info = DeviceListUtils.getCameraInfoById(deviceInfo.getIpcid()+"", deviceInfo.getCid());
					if(info != null){
						info.setGuardstatus(deviceInfo.getGuardstatus());
						info.setOpen(deviceInfo.isOpen());
					}
					countdown = 3;
					countdownHandler.sendMessage(countdownHandler.obtainMessage(0,cmd));
				}else{
					ToolUtils.showTip(getActivity(), R.string.networkconnent_error);
					// The click has already toggled the checkbox, so on failure it is set back to
					// match the unchanged stored status.
					defenseCheckBox.setChecked(deviceInfo.getGuardstatus() == 1);
				}
			};
		});
		PersonManager.getPersonManager().doDeviceControlReq(req);
	}
	
	 /**
	  * Builds the number followed by the unit, with the number in the theme color at 20dp and the
	  * unit in color_333. For example, 3 and "s" give "3s": the span over 0..1 is colored and
	  * sized, and the span over 1..2 gets the text color.
	  */
	 public SpannableStringBuilder getTotalText(int totalTime, String unit){
		int textColor = ContextCompat.getColor(getActivity(), R.color.color_333);
		int numberColor = ContextCompat.getColor(getActivity(), R.color.theme_color);
		String[] strTexts = {String.valueOf(totalTime), unit};
		String strTextTotal = strTexts[0]+strTexts[1];
		
		SpannableStringBuilder style = new SpannableStringBuilder(strTextTotal);
		style.setSpan(new ForegroundColorSpan(numberColor), 0,strTexts[0].length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(
				new ForegroundColorSpan(textColor),
				strTextTotal.length() - strTexts[1].length(),
				strTextTotal.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new AbsoluteSizeSpan(ToolUtils.dp2px(getActivity(), 20)), 0, strTexts[0].length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_title_left:
			finish();
			break;
		case R.id.cb_defense:
			// The command follows the stored guard status, not the checkbox's new state: armed (1)
			// sends DISARMING, anything else sends ARMING.
			if(deviceInfo.getGuardstatus() == 1){
				sendControlCmd(DeviceControlCmd.DISARMING);
			}else{
				sendControlCmd(DeviceControlCmd.ARMING);
			}
			break;
		case R.id.iv_reboot:
			confirmDialog.showDialog();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_telecontrol);
		InjectManager.getInstance().injectView(this);
		deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
		if(deviceInfo == null){
			finish();
			return;
		}
		initView();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// While the countdown overlay is visible, the back key-up returns false without reaching
		// the superclass, so its default back handling is skipped.
		if(keyCode == KeyEvent.KEYCODE_BACK && rebootResultLayout.getVisibility() == View.VISIBLE){
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}
}
