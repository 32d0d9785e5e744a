/*
 * Shows an incoming call. It rings, counts down about a minute, and then either answers by sending
 * status 0 and opening FacetimeActivity, or closes the screen. The nested receiver opens this
 * screen from the platform's call request, and onCreate reads that request from the extras and
 * starts the countdown. Binding MsgService in onStart installs a callback that answers further
 * callers busy and closes the screen when the caller stops. Leaving the screen runs onPause, which
 * stops the ring, saves a call-log row, clears the application's dial flag and sends status 1
 * unless the call was answered or timed out.
 */
package com.tg.yj.personal.activity.personal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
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
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.req.SendMeetingRespRequest;
import com.zentalix.yuanjian.family.Utils.service.MainCallbackImp;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the screen on and marks TgApplication as dialling while it is up, so the receiver answers
 * other callers busy.
 */
public class DialInActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Opens this screen for an incoming call: the platform's request (message 12289), its data as
	 * a JSON string in extra action_receive_call_request. While a call screen is open the caller
	 * is answered busy (status 2).
	 */
	public static class CallRequestReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// Any missing key throws JSONException, which is caught, so a malformed request
				// neither gets a busy reply nor opens the screen.
				JSONObject data = new JSONObject(intent.getStringExtra("action_receive_call_request"));
				// isDial is set true in onCreate and false in onPause of either call screen, so it
				// holds while one of them is up.
				if (TgApplication.isDial()) {
					SendMeetingRespRequest request = new SendMeetingRespRequest();
					request.setChannel(data.getInt("channel"));
					request.setStatus(2);
					request.setUsername(data.getString("username"));
					request.setContext(data.getInt("context"));
					PersonManager.getPersonManager().doSendMeetingResp(request);
					return;
				}
				Intent dialIn = new Intent(context, DialInActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
				// activity.
				dialIn.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				dialIn.putExtra("username", data.getString("username"));
				dialIn.putExtra("userid", data.getLong("userid"));
				dialIn.putExtra("channel", data.getInt("channel"));
				dialIn.putExtra("context", data.getInt("context"));
				// The request's status becomes dialType in onCreate, which selects the call-log
				// status and is passed on to FacetimeActivity.
				dialIn.putExtra("status", data.getInt("status"));
				context.startActivity(dialIn);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * channel and context are sent back unchanged in each response built by sendResponse.
	 */
	private int channel = 0;
	private int context = 0;
	private int dialType = 0;
	private String phone;
	private long userId;
	private ContactsInfo contact;
	private MsgService msgService;
	private TextView nameView;
	private TextView toastView;
	private boolean hangUpPressed;
	private boolean answerPressed;
	/**
	 * Stays -1 until sendResponse runs; saveDialRecord logs 0 as status 2 or 5 and anything else
	 * as 3 or 6.
	 */
	private int responseStatus = -1;
	private boolean ringing = true;
	/**
	 * Set once the call is answered or times out; it stops the countdown and keeps onPause from
	 * sending the status 1 reply.
	 */
	private boolean ended = false;
	/**
	 * The first tick runs as soon as onCreate ends and makes this 59, so the timeout fires about
	 * 59 seconds later.
	 */
	private int remainingSeconds = 60;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			msgService = ((MsgService.MyBinder) service).getService();
			msgService.setCallback(callback);
			// Ringing starts a second after connecting and only if ringing is still true, so
			// answering within that second stays silent.
			handler.sendEmptyMessageDelayed(3, 1000);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			msgService.removeCallback(null);
		}
	};

	// 2: finish, 3: start ringing, 4: one-second countdown tick
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2:
					DialInActivity.this.finish();
					break;
				case 3:
					if (ringing) {
						PlayAudioFileUtil.start();
					}
					break;
				case 4:
					// Each tick posts the next one; answering sets ended and onPause removes
					// pending ticks, so the chain stops either way.
					if (!ended) {
						remainingSeconds--;
						if (remainingSeconds > 0) {
							Message message = handler.obtainMessage(4);
							handler.sendMessageDelayed(message, 1000);
						} else {
							// Setting ended first means the onPause run by finish sends no status
							// 1 reply.
							ended = true;
							showToast(R.string.other_refuse);
							finish();
						}
					}
					break;
			}
		}
	};

	private MainCallbackImp callback = new MainCallbackImp() {
		@Override
		public void onError(int error) {
		}

		@Override
		public void onGetMeetingRequest(final JSONObject jsonObject) {
			// Posting to the handler runs the busy reply on the main thread, where the handler's
			// state lives.
			handler.post(new Runnable() {
				@Override
				public void run() {
					replyBusy(jsonObject);
				}
			});
		}

		@Override
		public void onStopMeetingRequest(JSONObject jsonObject) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// The caller stopping the request closes this screen after a one-second
					// refusal notice.
					getDialInResult();
				}
			});
		}

		@Override
		public void onGetMeetingResponse(JSONObject jsonObject) {
		}
	};

	private void initViews() {
		nameView = (TextView) findViewById(R.id.name);
		ImageButton hangUpButton = (ImageButton) findViewById(R.id.img_dial_hand_up);
		hangUpButton.setOnClickListener(this);
		ImageButton answerButton = (ImageButton) findViewById(R.id.img_dial_answer);
		answerButton.setOnClickListener(this);
		toastView = (TextView) findViewById(R.id.txt_toast);
	}

	private void sendResponse(int status) {
		// Recorded before the network check, so the call log keeps the choice even when nothing is
		// sent.
		responseStatus = status;
		SendMeetingRespRequest request = new SendMeetingRespRequest();
		request.setChannel(channel);
		request.setStatus(status);
		request.setUserid(0L);
		request.setUsername(phone);
		request.setContext(context);
		if (ToolUtils.isNetworkAvailable(this)) {
			PersonManager.getPersonManager().doSendMeetingResp(request);
		}
	}

	// Answers a further incoming call with status 2 while this call is active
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

	/**
	 * finish runs onPause, which saves the log row with responseStatus already 0.
	 */
	private void startFacetime() {
		Intent intent = new Intent(this, FacetimeActivity.class);
		intent.putExtra("phone", phone);
		intent.putExtra("device_id", userId);
		intent.putExtra("channel", channel);
		intent.putExtra("dial_type", dialType);
		startActivity(intent);
		finish();
	}

	private void showToast(int resId) {
		toastView.setVisibility(View.VISIBLE);
		toastView.setText(resId);
	}

	private void saveDialRecord() {
		DialInfo info = new DialInfo();
		if (contact != null) {
			info.setName(contact.getName());
		} else {
			info.setName(getString(R.string.unname));
		}
		info.setPhone(phone);
		// Example: dialType 3 answered gives status 2, and dialType 4 not answered gives 6; any
		// other dialType leaves the status unset.
		if (dialType == 3) {
			if (responseStatus == 0) {
				info.setStatus(2);
			} else {
				info.setStatus(3);
			}
		} else if (dialType == 4) {
			if (responseStatus == 0) {
				info.setStatus(5);
			} else {
				info.setStatus(6);
			}
		}
		info.setTime(new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA).format(new Date()));
		// Stored under the logged-in account, as the call log lists only that account's records.
		if (TgApplication.getCurrentUser() != null) {
			info.setAccount(TgApplication.getCurrentUser().getAccount());
		}
		DatabaseStore.getInstance(this).addDial(info);
	}

	protected void getDialInResult() {
		try {
			ringing = false;
			// Removing message 3 keeps a ring still scheduled from starting after this stop.
			handler.removeMessages(3);
			PlayAudioFileUtil.stop();
			showToast(R.string.other_refuse);
			Message message = handler.obtainMessage(2);
			handler.sendMessageDelayed(message, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_dial_hand_up:
				if (!hangUpPressed) {
					// finish runs onPause, which sends the status 1 reply and saves the log.
					finish();
				}
				break;
			case R.id.img_dial_answer:
				// The flag blocks a second tap from sending another response and opening a second
				// call screen.
				if (!answerPressed) {
					answerPressed = true;
					ended = true;
					ringing = false;
					PlayAudioFileUtil.stop();
					// Sent before startFacetime so responseStatus is 0 when onPause saves the
					// record.
					sendResponse(0);
					startFacetime();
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
		setContentView(R.layout.activity_dial_in);
		hangUpPressed = false;
		answerPressed = false;
		TgApplication.setDial(true);

		// The caller's username serves as phone for the contact lookup, display and responses;
		// null becomes empty so none of them sees null.
		phone = getIntent().getStringExtra("username");
		if (phone == null) {
			phone = "";
		}

		userId = getIntent().getLongExtra("userid", 0L);
		channel = getIntent().getIntExtra("channel", 0);
		context = getIntent().getIntExtra("context", 0);
		dialType = getIntent().getIntExtra("status", 0);

		initViews();
		contact = DatabaseStore.getInstance(this).getContacts(phone);
		if (contact != null) {
			nameView.setText(contact.getName());
		} else {
			nameView.setText(phone);
		}
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		PlayAudioFileUtil.init(this, 1);
		ringing = true;
		// Sending 4 at once starts the countdown; ringing waits for the service connection.
		handler.sendEmptyMessage(4);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The ring and any scheduled start are stopped first so no sound outlasts the screen.
		ringing = false;
		handler.removeMessages(3);
		PlayAudioFileUtil.stop();
		saveDialRecord();
		TgApplication.setDial(false);
		if (!ended) {
			sendResponse(1);
		}
		handler.removeMessages(4);
		// Finishing here means any way of leaving the screen ends the incoming call.
		finish();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unbind in onStop, so the callback is attached only while the screen is
		// started.
		bindService(new Intent(this, MsgService.class), serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		super.onStop();
		unbindService(serviceConnection);
	}
}
