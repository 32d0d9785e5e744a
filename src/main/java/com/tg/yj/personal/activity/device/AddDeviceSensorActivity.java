/*
 * Runs a screen that asks the logged-in device to pair a new sensor of the kind given in the
 * launching intent. onCreate reads that kind, starts a looping frame animation and tip text for
 * it, and prepares the result dialog. It then starts a background task that passes the device
 * login handle and the kind to the SDK. When the call returns, the dialog shows success or failure
 * with the sensor name. Closing it, pressing back or tapping exit finishes the screen, returning
 * RESULT_OK only when the call succeeded; addSuccess is the state all three exits share.
 */
package com.tg.yj.personal.activity.device;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.sdk.lib.NetDeviceSDK;
import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.inject.InjectManager;
import com.tg.yj.personal.inject.InjectView;
import com.tg.yj.personal.request.DeviceAddTransducerRequest;
import com.tg.yj.personal.utils.DeviceManager;
import com.tg.yj.personal.view.DialogAddSensor;
import com.zentalix.yuanjian.family.Utils.LogUtil;

public class AddDeviceSensorActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Intent extra holding the sensor kind: values 0 to 5 each pick a setup in setupSensorView,
	 * any other value leaves the views at their layout defaults, and a missing extra reads as 0.
	 */
	public static final String 		EXTRA_ACTIVITY_TYPE = "EXTRA_ACTIVITY_TYPE";
	
	@InjectView(R.id.btn_exit)
	Button exitButton;
	@InjectView(R.id.tv_add_tip)
	TextView tipView;
	@InjectView(R.id.progressbar_add)
	ImageView progressView;
	@InjectView(R.id.add_anim)
	ImageView animView;
	
	/**
	 * Frame animation built by the play*Anim method for the chosen kind; it stays null when the
	 * kind is outside 0 to 5, which is why onStart and onStop check it first.
	 */
	AnimationDrawable animDrawable;
	/**
	 * Result dialog; it is set to null in onDestroy so that a pairing call finishing later does
	 * not try to show it.
	 */
	DialogAddSensor sensorDialog;
	
	/**
	 * Set to true only in onAddResult when the SDK result is not -1; the back key, exit button and
	 * dialog OK all read it to decide whether to return RESULT_OK.
	 */
	private boolean addSuccess;
	private int  deviceType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device_sensor);
		InjectManager.getInstance().injectView(this);
		
		deviceType = getIntent().getIntExtra(EXTRA_ACTIVITY_TYPE, 0);
		
		// The dialog must exist before setupSensorView, because that method fills in its
		// animation, icon and text.
		sensorDialog = new DialogAddSensor(this);
		setupSensorView();
		
		Animation proAnim = AnimationUtils.loadAnimation(this, R.anim.anim_loading);
		progressView.setAnimation(proAnim);
		
		// Started last, after the views and dialog are configured, because its result is written
		// into the dialog.
		new AddTransducerTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the reference makes onAddResult return early when the task completes after the
		// screen is gone.
		sensorDialog = null;
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		// Back finishes the screen, returning RESULT_OK only after a successful pairing, and the
		// event is still passed on to the superclass.
		if ( keyCode == KeyEvent.KEYCODE_BACK ) {
			if ( addSuccess ) {
				setResult(RESULT_OK);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Restarts the looping animation when the screen becomes visible again, pairing with the
		// stop in onStop.
		if (animDrawable != null) {
			if (!animDrawable.isRunning()) {
				animDrawable.start();
			}
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (animDrawable != null) {
			if (animDrawable.isRunning()) {
				animDrawable.stop();
			}
		}
	}
	
	private void setupSensorView() {
		// Each case starts the kind's animation, sets the tip, and presets the dialog's animation,
		// icon and text; onAddResult later overwrites the icon and text with the real outcome. For
		// example, kind 3 loops eight smoke frames of 150 ms each.
		switch ( deviceType ) {
		case 0:
			playRemoteAnim();
			tipView.setText(R.string.start_connect_tip_remote);
			sensorDialog.setAnimRes(R.drawable.control_code);
			sensorDialog.setStatusIcon(R.drawable.icon_device_right);
			sensorDialog.setStatusText(R.string.add_success_1);
			break;
		case 1:
			playDoorAnim();
			tipView.setText(R.string.start_connect_tip_door);
			sensorDialog.setAnimRes(R.drawable.magnetic_code);
			sensorDialog.setStatusIcon(R.drawable.icon_device_warnner);
			sensorDialog.setStatusText(R.string.add_fail_1);
			break;
		case 2:
			playPirAnim();
			tipView.setText(R.string.start_connect_tip_pir);
			sensorDialog.setAnimRes(R.drawable.infrared_code);
			sensorDialog.setStatusIcon(R.drawable.icon_device_right);
			sensorDialog.setStatusText(R.string.add_success_1);
			break;
		case 3:
			playSmokeAnim();
			tipView.setText(R.string.start_connect_tip_smoke);
			sensorDialog.setAnimRes(R.drawable.smoke_code);
			sensorDialog.setStatusIcon(R.drawable.icon_device_warnner);
			sensorDialog.setStatusText(R.string.add_fail_1);
			break;
		case 4:
			playGasAnim();
			tipView.setText(R.string.start_connect_tip_gas);
			sensorDialog.setStatusIcon(R.drawable.icon_device_right);
			sensorDialog.setStatusText(R.string.add_success_1);
			sensorDialog.setAnimRes(R.drawable.gas_code);
			break;
		case 5:
			playSirenAnim();
			tipView.setText(R.string.start_connect_tip_shack);
			sensorDialog.setAnimRes(R.drawable.siren_code);
			sensorDialog.setStatusIcon(R.drawable.icon_device_warnner);
			sensorDialog.setStatusText(R.string.add_fail_1);
			break;
		default:
			break;
		}
		
		exitButton.setOnClickListener(this);
	}

	private void addAnimFrame(AnimationDrawable animDrawable, int resId, int duration) {
		// A frame whose resource resolves to null is skipped, so the animation then has fewer
		// frames rather than failing.
		Drawable drawable = getResources().getDrawable(resId);
		if ( drawable != null ) {
			animDrawable.addFrame(drawable, duration);
		}
	}
	
	/**
	 * Runs the SDK pairing call off the main thread and hands the raw result code to onAddResult
	 * on the main thread.
	 */
	private class AddTransducerTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			DeviceAddTransducerRequest addRequest = new DeviceAddTransducerRequest();
			addRequest.setDeviceType(deviceType);
			LogUtil.d("----addRequest " + addRequest.toString());
			NetDeviceSDK netDeviceSDK = NetDeviceSDK.getInstance();
			int devLogonHandle = DeviceManager.getDeviceManager().getDeviceLoginHandle();
			// The SDK return value is cast to int; onAddResult treats only -1 as failure.
			int result = (int) netDeviceSDK.NetDevice_AddTransducer(devLogonHandle, addRequest.getDeviceType());
			return result;
		}
		
		@Override
		protected void onPostExecute( Integer result ) {
			super.onPostExecute(result);
			onAddResult(result);
		}
	}
	
	/**
	 * Fills in and shows the result dialog from the SDK code, and records success in addSuccess.
	 */
	private void onAddResult( Integer result ) {
		LogUtil.d("---------------result " + result);
		if ( sensorDialog == null ) {
			return;
		}
		// Only -1 means failure: a result of 0 or 5, for instance, shows the success icon and text
		// and sets addSuccess.
		if ( result == -1 ) {
			sensorDialog.setStatusIcon(R.drawable.icon_device_warnner);
			sensorDialog.setStatusText(R.string.add_fail_1);
		} else {
			sensorDialog.setStatusIcon(R.drawable.icon_device_right);
			sensorDialog.setStatusText(R.string.add_success_1);
			addSuccess = true;
		}
		// Kinds outside 0 to 5 match none of these branches, so no sensor name is set.
		if ( deviceType == 0 ) {
			sensorDialog.setSensorName(getString(R.string.sensor_remote));
		} else if ( deviceType == 1 ) {
			sensorDialog.setSensorName(getString(R.string.sensor_door));
		} else if ( deviceType == 2 ) {
			sensorDialog.setSensorName(getString(R.string.sensor_pir));
		} else if ( deviceType == 3 ) {
			sensorDialog.setSensorName(getString(R.string.sensor_smoke));
		} else if ( deviceType == 4 ) {
			sensorDialog.setSensorName(getString(R.string.sensor_gas));
		} else if ( deviceType == 5 ) {
			sensorDialog.setSensorName(getString(R.string.sensor_vibrator));
		}
		// The OK action closes the dialog and finishes the screen with the same result rule as the
		// back key and the exit button.
		sensorDialog.setOKText(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sensorDialog.dismiss();
				if ( addSuccess ) {
					setResult(RESULT_OK);
				}
				finish();
			}
		});
		sensorDialog.showDialog();
	}

	/**
	 * Eight frames of 200 ms give a 1.6 s cycle; setOneShot(false) makes it repeat until onStop
	 * stops it.
	 */
	private void playRemoteAnim() {
		animDrawable = new AnimationDrawable();
		addAnimFrame(animDrawable, R.drawable.start_code_control_1, 200);
		addAnimFrame(animDrawable, R.drawable.start_code_control_2, 200);
		addAnimFrame(animDrawable, R.drawable.start_code_control_3, 200);
		addAnimFrame(animDrawable, R.drawable.start_code_control_4, 200);
		addAnimFrame(animDrawable, R.drawable.start_code_control_5, 200);
		addAnimFrame(animDrawable, R.drawable.start_code_control_6, 200);
		addAnimFrame(animDrawable, R.drawable.start_code_control_7, 200);
		addAnimFrame(animDrawable, R.drawable.start_code_control_8, 200);
		animDrawable.setOneShot(false);
		animView.setImageDrawable(animDrawable);
		animDrawable.start();
	}
	
	private void playDoorAnim() {
		animDrawable = new AnimationDrawable();
		addAnimFrame(animDrawable, R.drawable.start_code_mangetic_1, 250);
		addAnimFrame(animDrawable, R.drawable.start_code_mangetic_2, 250);
		addAnimFrame(animDrawable, R.drawable.start_code_mangetic_3, 250);
		addAnimFrame(animDrawable, R.drawable.start_code_mangetic_4, 250);
		addAnimFrame(animDrawable, R.drawable.start_code_mangetic_5, 250);
		animDrawable.setOneShot(false);
		animView.setImageDrawable(animDrawable);
		animDrawable.start();
	}

	private void playPirAnim() {
		animDrawable = new AnimationDrawable();
		addAnimFrame(animDrawable, R.drawable.start_code_infrared_1, 300);
		addAnimFrame(animDrawable, R.drawable.start_code_infrared_2, 300);
		addAnimFrame(animDrawable, R.drawable.start_code_infrared_3, 300);
		animDrawable.setOneShot(false);
		animView.setImageDrawable(animDrawable);
		animDrawable.start();
	}
	
	private void playSmokeAnim() {
		animDrawable = new AnimationDrawable();
		addAnimFrame(animDrawable, R.drawable.start_code_smoke_0, 150);
		addAnimFrame(animDrawable, R.drawable.start_code_smoke_1, 150);
		addAnimFrame(animDrawable, R.drawable.start_code_smoke_2, 150);
		addAnimFrame(animDrawable, R.drawable.start_code_smoke_3, 150);
		addAnimFrame(animDrawable, R.drawable.start_code_smoke_4, 150);
		addAnimFrame(animDrawable, R.drawable.start_code_smoke_5, 150);
		addAnimFrame(animDrawable, R.drawable.start_code_smoke_6, 150);
		addAnimFrame(animDrawable, R.drawable.start_code_smoke_7, 150);
		animDrawable.setOneShot(false);
		animView.setImageDrawable(animDrawable);
		animDrawable.start();
	}
	
	private void playGasAnim() {
		animDrawable = new AnimationDrawable();
		addAnimFrame(animDrawable, R.drawable.start_code_gas_1, 150);
		addAnimFrame(animDrawable, R.drawable.start_code_gas_2, 150);
		addAnimFrame(animDrawable, R.drawable.start_code_gas_3, 150);
		addAnimFrame(animDrawable, R.drawable.start_code_gas_4, 150);
		addAnimFrame(animDrawable, R.drawable.start_code_gas_5, 150);
		addAnimFrame(animDrawable, R.drawable.start_code_gas_6, 150);
		addAnimFrame(animDrawable, R.drawable.start_code_gas_7, 150);
		addAnimFrame(animDrawable, R.drawable.start_code_gas_8, 150);
		animDrawable.setOneShot(false);
		animView.setImageDrawable(animDrawable);
		animDrawable.start();
	}
	
	private void playSirenAnim() {
		animDrawable = new AnimationDrawable();
		addAnimFrame(animDrawable, R.drawable.start_code_siren_1, 300);
		addAnimFrame(animDrawable, R.drawable.start_code_siren_2, 300);
		addAnimFrame(animDrawable, R.drawable.start_code_siren_3, 300);
		addAnimFrame(animDrawable, R.drawable.start_code_siren_4, 300);
		animDrawable.setOneShot(false);
		animView.setImageDrawable(animDrawable);
		animDrawable.start();
	}

	@Override
	public void onClick(View v) {
		switch ( v.getId() ) {
		case R.id.btn_exit:
			if ( addSuccess ) {
				setResult(RESULT_OK);
			}
			finish();
			break;
		}
	}
}
