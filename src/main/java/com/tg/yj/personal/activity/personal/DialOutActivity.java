/*
 * Places an outgoing call. Once MsgService is bound in onResume, the screen starts ringing and
 * sends a start request with the number and dial type, then waits about a minute for the callee's
 * response. The callback hands that response to getDialOutResult, which opens FacetimeActivity for
 * statuses 0, 3 and 4, or shows a reason and finishes a second later. On timeout the screen sends
 * a stop request. onCreate saves the call-log row at once, and onPause unbinds, stops the ring,
 * clears the dial flag and sends a stop request unless a response or timeout came first.
 */
package com.tg.yj.personal.activity.personal;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.activity.PlayAudioFileUtil;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.db.DatabaseStore;
import com.tg.yj.personal.entity.ContactsInfo;
import com.tg.yj.personal.entity.DialInfo;
import com.tg.yj.personal.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.req.SendMeetingRespRequest;
import com.zentalix.yuanjian.family.Utils.req.StartMeetingRequest;
import com.zentalix.yuanjian.family.Utils.req.StopMeetingRequest;
import com.zentalix.yuanjian.family.Utils.service.MainCallbackImp;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DialOutActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static and shared by all instances: onCreate clears it and onDestroy sets it, and the
	 * callback drops responses while it is set.
	 */
	private static boolean destroyed;
	private String phone = "";
	private long userId = 0L;
	/**
	 * Not read from the intent, so the start and stop requests carry channel 1 and userId 0.
	 */
	private int channel = 1;
	private int dialType;
	private ContactsInfo contact;
	private TextView nameView;
	private TextView toastView;
	private MsgService msgService;
	private boolean cancelPressed;
	/**
	 * Set by a response or by the timeout; it stops the countdown and keeps onPause from sending a
	 * stop request.
	 */
	private boolean responded = false;
	/**
	 * The first tick comes one second after onCreate and makes this 59, so the timeout fires about
	 * 60 seconds in.
	 */
	private int remainingSeconds = 60;
	private boolean ringing = true;

	// 1: one-second countdown tick, 2: finish, 3: start ringing, 4: no network tip
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					if (!responded) {
						remainingSeconds--;
						if (remainingSeconds > 0) {
							Message message = handler.obtainMessage(1);
							handler.sendMessageDelayed(message, 1000);
						} else {
							// Set before the stop request so onPause does not send it a second
							// time.
							responded = true;
							sendStopRequest();
							showErrorAndFinish(R.string.not_answer);
						}
					}
					break;
				case 2:
					DialOutActivity.this.finish();
					break;
				case 3:
					if (ringing) {
						PlayAudioFileUtil.start();
					}
					break;
				case 4:
					ToolUtils.showTip(DialOutActivity.this, R.string.family_networkconnent);
					break;
			}
		}
	};

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LogUtil.e("onServiceConnected -----------------------");
			msgService = ((MsgService.MyBinder) service).getService();
			msgService.setCallback(callback);
			// Ringing starts on connection even without network; then only a tip is shown and the
			// countdown still runs out.
			handler.sendEmptyMessage(3);
			StartMeetingRequest request = new StartMeetingRequest();
			request.setChannel(channel);
			request.setFromuserid(userId);
			request.setUsername(phone);
			// dialType goes out as the meeting mode and is also what saveDialRecord logs.
			request.setMode(dialType);
			if (ToolUtils.isNetworkAvailable(DialOutActivity.this)) {
				PersonManager.getPersonManager().doStartMeetingReq(request);
			} else {
				handler.sendEmptyMessage(4);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			msgService.removeCallback(null);
		}
	};

	private MainCallbackImp callback = new MainCallbackImp() {
		@Override
		public void onError(int error) {
		}

		@Override
		public void onGetMeetingRequest(final JSONObject jsonObject) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					replyBusy(jsonObject);
				}
			});
		}

		@Override
		public void onStopMeetingRequest(JSONObject jsonObject) {
		}

		@Override
		public void onGetMeetingResponse(final JSONObject jsonObject) {
			LogUtil.d("isFinishing " + destroyed);
			// A response after onDestroy is dropped, so no FacetimeActivity opens for a closed
			// screen.
			if (!destroyed) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						getDialOutResult(jsonObject);
					}
				});
			}
		}
	};

	private void showErrorAndFinish(int resId) {
		toastView.setVisibility(View.VISIBLE);
		toastView.setText(resId);
		// The one-second delay keeps the reason on screen before finish.
		Message message = handler.obtainMessage(2);
		handler.sendMessageDelayed(message, 1000);
	}

	// Answers an incoming call with status 2 while this call is active
	private void replyBusy(JSONObject jsonObject) {
		try {
			String username = jsonObject.getString("username");
			int channel = jsonObject.getInt("channel");
			int context = jsonObject.getInt("context");
			SendMeetingRespRequest request = new SendMeetingRespRequest();
			request.setChannel(channel);
			request.setStatus(2);
			request.setUserid(0L);
			request.setUsername(username);
			request.setContext(context);
			if (ToolUtils.isNetworkAvailable(this)) {
				PersonManager.getPersonManager().doSendMeetingResp(request);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveDialRecord() {
		DialInfo info = new DialInfo();
		if (contact != null) {
			info.setName(contact.getName());
		} else {
			info.setName(getString(R.string.unname));
		}
		info.setPhone(phone);
		// Logs status 1 for dial type 3 and 4 for dial type 4; other types leave it unset. The row
		// is written from onCreate before any outcome, so it holds no result.
		if (dialType == 3) {
			info.setStatus(1);
		} else if (dialType == 4) {
			info.setStatus(4);
		}
		info.setTime(new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINESE).format(new Date()));
		if (TgApplication.getCurrentUser() != null) {
			info.setAccount(TgApplication.getCurrentUser().getAccount());
		}
		DatabaseStore.getInstance(this).addDial(info);
	}

	private void initViews() {
		nameView = (TextView) findViewById(R.id.name);
		ImageButton cancelButton = (ImageButton) findViewById(R.id.img_dial_cancel);
		cancelButton.setOnClickListener(this);
		toastView = (TextView) findViewById(R.id.txt_toast);
	}

	private void sendStopRequest() {
		if (ToolUtils.isNetworkAvailable(this)) {
			StopMeetingRequest request = new StopMeetingRequest();
			request.setChannel(channel);
			request.setUserid(userId);
			request.setUsername(phone);
			PersonManager.getPersonManager().doStopMeetingReq(request);
		}
	}

	protected void getDialOutResult(JSONObject jsonObject) {
		try {
			// Set before parsing, so even a response missing a field stops the countdown and the
			// ring.
			responded = true;
			ringing = false;
			handler.removeMessages(3);
			PlayAudioFileUtil.stop();
			String username = jsonObject.getString("username");
			int channel = jsonObject.getInt("channel");
			long userid = jsonObject.getLong("userid");
			int status = jsonObject.getInt("status");
			if (status == 0 || status == 3 || status == 4) {
				// An accepted call with status 0 is opened as dial type 3
				if (status == 0) {
					status = 3;
				}
				Intent intent = new Intent(this, FacetimeActivity.class);
				intent.putExtra("phone", username);
				intent.putExtra("device_id", userid);
				intent.putExtra("channel", channel);
				intent.putExtra("dial_type", status);
				startActivity(intent);
				finish();
			} else if (status == 1) {
				showErrorAndFinish(R.string.other_refuse);
			} else if (status == 2) {
				showErrorAndFinish(R.string.busing);
			} else if (status == 5) {
				showErrorAndFinish(R.string.not_online);
			} else if (status == 6) {
				showErrorAndFinish(R.string.not_exist);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_dial_cancel:
				if (!cancelPressed) {
					ringing = false;
					PlayAudioFileUtil.stop();
					// finish runs onPause, which sends the stop request unless a response came.
					finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		setContentView(R.layout.activity_dial_out);
		destroyed = false;
		cancelPressed = false;
		TgApplication.setDial(true);

		phone = getIntent().getStringExtra("phone");
		if (phone == null) {
			phone = "";
		}
		dialType = getIntent().getIntExtra("dial_type", 0);

		initViews();
		LogUtil.e("-------isFinishing " + destroyed);
		contact = DatabaseStore.getInstance(this).getContacts(phone);
		if (contact != null) {
			nameView.setText(contact.getName());
		} else {
			nameView.setText(phone);
		}
		saveDialRecord();
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		PlayAudioFileUtil.init(this, 0);
		ringing = true;
		Message message = handler.obtainMessage(1);
		// Ringing and the start request wait for the service connection made in onResume.
		handler.sendMessageDelayed(message, 1000);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the bind in onResume; because onPause also finishes, the screen is not
		// resumed and bound again.
		unbindService(serviceConnection);
		ringing = false;
		handler.removeMessages(3);
		PlayAudioFileUtil.stop();
		TgApplication.setDial(false);
		if (!responded) {
			// With no response yet, the stop request ends the call at the platform.
			sendStopRequest();
		}
		// Finishing here means any way of leaving the screen ends the outgoing call.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		bindService(new Intent(this, MsgService.class), serviceConnection, Context.BIND_AUTO_CREATE);
		LogUtil.e("bindService");
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
