/*
 * Drives one camera screen through the activity lifecycle: onCreate reads the extras, looks the
 * camera up in the device list to fill a missing name, builds the views and attaches
 * PlayerFragment, and onResume starts the live stream and a one-second Handler tick that onPause
 * removes along with the stream. The SD card view swaps in beside the live layout, stopping live
 * play while it shows and restarting it when it closes. Back presses unwind in order: landscape
 * first, then the SD card view, and only then the screen itself, after saving a thumbnail if live
 * play is running.
 */
package com.tg.yj.personal.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.fragment.PlayerFragment;
import com.tg.yj.personal.fragment.SDCardFragment;
import com.tg.yj.personal.utils.DeviceListUtils;
import com.tg.yj.personal.utils.FileUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.PlayVideoUtil;
import com.zentalix.yuanjian.family.Utils.req.SnapshotRequest;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A camera's live view. Started with ipc_id (long), cid (int), ipc_name and is_live (false when
 * the camera is known to be offline). It shows the live picture through PlayerFragment, with
 * snapshot, recording, sound and speaker; plays the camera's SD card through SDCardFragment; and
 * leads to VideoLookBackAcitivity. On leaving, the last picture becomes the device row's
 * thumbnail.
 */
public class OfficeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The only message kind the Handler handles; onPause removes pending ones so the tick stops
	 * while the screen is hidden.
	 */
	private static final int MSG_TICK = 1;

	private long ipcId;
	private int cid;
	private String ipcName;
	private boolean isLive;
	/**
	 * Null when the camera is not in the device list; startLive then goes by is_live alone and
	 * lookBack refuses to open.
	 */
	private DeviceInfo mDeviceInfo;

	private PlayerFragment playerFragment;
	private SDCardFragment sdCardFragment;
	/**
	 * True while the SD card view replaces the live picture; onResume then leaves the stream
	 * stopped and back closes that view first.
	 */
	private boolean sdCardShown;

	private View headTitle, landscapeHeadTitle, liveLayout, sdCardLayout, toolsLayout, bottomMenu, playerBox;
	private CheckBox recordCheck, landscapeRecordCheck, soundCheck, speakerCheck;
	private TextView recordTimeText, trafficText;

	private boolean recording;
	private long recordStartTime;
	/**
	 * Total byte count seen at the previous tick, 0 before the first one.
	 */
	private double flow;
	private final DecimalFormat decimalFormat = new DecimalFormat("##0.00");

	/** Every second while the screen is shown: the recording time and the traffic. */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_TICK) {
				if (recording) {
					recordTimeText.setText(ToolUtils.formatTime(System.currentTimeMillis() - recordStartTime));
				}
				long totalBytes = ToolUtils.getTotalBytes(OfficeActivity.this);
				// Kilobytes used since the last tick one second earlier: with 102400 then 204800
				// bytes it shows 100.00; the first tick shows 0 because no earlier count exists.
				double currFlow = flow == 0 ? 0 : (totalBytes - flow) / 1024;
				flow = totalBytes;
				trafficText.setText(getString(R.string.internet_speed, decimalFormat.format(currFlow)));
				// Reschedules itself, so the single message sent in onResume keeps the loop going
				// until onPause removes it.
				sendEmptyMessageDelayed(MSG_TICK, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_office);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Intent intent = getIntent();
		ipcId = intent.getLongExtra("ipc_id", 0);
		cid = intent.getIntExtra("cid", 1);
		ipcName = intent.getStringExtra("ipc_name");
		// Absent means online, so only the device list can still mark the camera offline or
		// closed.
		isLive = intent.getBooleanExtra("is_live", true);
		// The id is looked up as a String; the result is null when the device list lacks the
		// camera.
		mDeviceInfo = DeviceListUtils.getCameraInfoById("" + ipcId, cid);
		// Alarms and messages open the view with the ids only: the name comes from the device list.
		if (TextUtils.isEmpty(ipcName) && mDeviceInfo != null) {
			ipcName = mDeviceInfo.getDeviceName();
		}
		// Kept non-null because the name is concatenated into recording file names, where null
		// would turn into the text null.
		if (ipcName == null) {
			ipcName = "";
		}
		initViews();

		playerFragment = new PlayerFragment();
		playerFragment.setPlayType(0);
		getFragmentManager().beginTransaction().add(R.id.content, playerFragment).commit();
		applyOrientation(getResources().getConfiguration().orientation);
	}

	private void initViews() {
		headTitle = findViewById(R.id.rl_head_title);
		landscapeHeadTitle = findViewById(R.id.rl_landscape_head_title);
		liveLayout = findViewById(R.id.ll_office_live);
		sdCardLayout = findViewById(R.id.fl_office_sdcard);
		toolsLayout = findViewById(R.id.ll_office_tools);
		playerBox = findViewById(R.id.rl_office_player);
		bottomMenu = findViewById(R.id.ll_bottom_menu);
		((TextView) findViewById(R.id.tv_head_title_center)).setText(TextUtils.isEmpty(ipcName)
				? getString(R.string.title_office) : ipcName);
		((TextView) findViewById(R.id.tv_landscape_head_title_center)).setText(ipcName);
		recordTimeText = (TextView) findViewById(R.id.tv_record_time);
		trafficText = (TextView) findViewById(R.id.tv_menu_traffic);
		trafficText.setText(getString(R.string.internet_speed, "0.00"));
		recordCheck = (CheckBox) findViewById(R.id.cb_record_video);
		landscapeRecordCheck = (CheckBox) findViewById(R.id.cb_landscape_record_video);
		soundCheck = (CheckBox) findViewById(R.id.cb_menu_sound);
		speakerCheck = (CheckBox) findViewById(R.id.cb_hands_free);
		soundCheck.setChecked(PlayVideoUtil.getInstance().getSoundStatus());
		soundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PlayVideoUtil.getInstance().switchSound(isChecked);
			}
		});
		int[] clickable = { R.id.iv_head_title_left, R.id.iv_head_title_right, R.id.iv_landscape_head_title_left,
				R.id.iv_zoom_in, R.id.cb_record_video, R.id.cb_landscape_record_video, R.id.ib_take_photo,
				R.id.iv_landscape_sceen_shot, R.id.cb_hands_free, R.id.btn_sd_card, R.id.iv_video_loog_back,
				R.id.iv_landscape_look_back };
		for (int id : clickable) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the SD card view is up, the live stream stays off until that view closes.
		if (!sdCardShown) {
			startLive();
		}
		handler.sendEmptyMessage(MSG_TICK);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeMessages(MSG_TICK);
		stopLive();
	}

	/** The live stream of this camera and channel, or the status tip that stands for it. */
	private void startLive() {
		StreamParams params = new StreamParams();
		params.setNid(ipcId);
		params.setCid(cid);
		params.setName(ipcName);
		params.setPlayType(0);
		// Checked in order and the first match wins: no network, then offline (is_live false or
		// the list says offline), then closed, else play; e.g. network up, is_live true, listed
		// online but not open gives CLOSED.
		if (!ToolUtils.isNetworkAvailable(this)) {
			params.setStatus(StreamParams.PLAY_STATUS_NONENET);
		} else if (!isLive || (mDeviceInfo != null && !mDeviceInfo.isOnline())) {
			params.setStatus(StreamParams.PLAY_STATUS_OFFLINE);
		} else if (mDeviceInfo != null && !mDeviceInfo.isOpen()) {
			params.setStatus(StreamParams.PLAY_STATUS_CLOSED);
		} else {
			params.setStatus(StreamParams.PLAY_STATUS_SUCCESS);
		}
		// The add committed in onCreate runs later; executing pending transactions first makes
		// sure the fragment is attached before startPlay.
		getFragmentManager().executePendingTransactions();
		playerFragment.startPlay(params);
	}

	private void stopLive() {
		if (playerFragment.getPlayStatus() != PlayerFragment.PLAYSTATUS_STOP) {
			playerFragment.stopPlay();
		}
		showRecording(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_title_left:
			onBackPressed();
			break;
		case R.id.iv_landscape_head_title_left:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case R.id.iv_zoom_in:
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case R.id.cb_record_video:
		case R.id.cb_landscape_record_video:
			recordVideo();
			break;
		case R.id.ib_take_photo:
		case R.id.iv_landscape_sceen_shot:
			// Saved as a .bmp in the getUserPath(false) folder, named by ToolUtils.getImageName.
			playerFragment.cutPicture(FileUtils.getUserPath(this, false) + "/" + ToolUtils.getImageName(this)
					+ ".bmp");
			break;
		case R.id.cb_hands_free:
			// Only a playing stream has a player to switch; otherwise the box keeps its state.
			if (PlayVideoUtil.getInstance().toggleSpeaker(this) == 0) {
				// A CheckBox flips itself before onClick runs, so this flips it back to its
				// earlier state.
				speakerCheck.setChecked(!speakerCheck.isChecked());
				ToolUtils.showTip(this, R.string.tip_video_not_play);
			}
			break;
		case R.id.btn_sd_card:
			showSdCard(true);
			break;
		case R.id.iv_head_title_right:
		case R.id.iv_video_loog_back:
		case R.id.iv_landscape_look_back:
			lookBack();
			break;
		default:
			break;
		}
	}

	/** Starts or stops recording the live picture into the user's video folder. */
	private void recordVideo() {
		boolean playing = playerFragment.getPlayStatus() == PlayerFragment.PLAYSTATUS_PLAYING;
		// Millisecond time stamp followed by the camera name, e.g. a camera named Door gives a
		// 17-digit stamp then Door.mp4.
		String name = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date()) + ipcName;
		playerFragment.recordVideo(FileUtils.getUserPath(this, true) + "/" + name + ".mp4");
		// Toggles the display: recording on goes off; off goes on only if the stream was playing,
		// so a click on a stopped stream leaves the display off.
		showRecording(!recording && playing);
	}

	private void showRecording(boolean on) {
		recording = on;
		// Reset on both start and stop, so the tick's elapsed time counts from the latest start.
		recordStartTime = System.currentTimeMillis();
		recordCheck.setChecked(on);
		landscapeRecordCheck.setChecked(on);
		recordTimeText.setText(ToolUtils.formatTime(0));
		recordTimeText.setVisibility(on ? View.VISIBLE : View.GONE);
	}

	/** Puts SDCardFragment (ipc_id, cid, ipc_name) in place of the live picture, or back. */
	private void showSdCard(boolean show) {
		sdCardShown = show;
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (show) {
			stopLive();
			// Created with its arguments only on the first show; later shows reuse the hidden
			// instance.
			if (sdCardFragment == null) {
				sdCardFragment = new SDCardFragment();
				Bundle args = new Bundle();
				args.putLong("ipc_id", ipcId);
				args.putInt("cid", cid);
				args.putString("ipc_name", ipcName);
				sdCardFragment.setArguments(args);
				// Play type 2 shows the fragment's progress row.
				sdCardFragment.setPlayType(2);
				transaction.add(R.id.fl_office_sdcard, sdCardFragment);
			} else {
				transaction.show(sdCardFragment);
			}
		} else {
			// Reached only when sdCardShown is true, which only showSdCard(true) sets after
			// creating the fragment, so it is never null here.
			if (sdCardFragment.getPlayStatus() != SDCardFragment.PLAYSTATUS_STOP) {
				sdCardFragment.stopPlay();
			}
			transaction.hide(sdCardFragment);
		}
		transaction.commit();
		liveLayout.setVisibility(show ? View.GONE : View.VISIBLE);
		sdCardLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		if (!show) {
			startLive();
		}
	}

	private void lookBack() {
		// The look-back screen needs the device list's child id, so without a listed camera only a
		// tip shows.
		if (mDeviceInfo == null) {
			ToolUtils.showTip(this, R.string.addevice_tip_device_not_exist);
			return;
		}
		Intent intent = new Intent(this, VideoLookBackAcitivity.class);
		intent.putExtra("ipc_id", ipcId);
		intent.putExtra("cid", cid);
		intent.putExtra("ipc_name", ipcName);
		// The web API's id of this camera (its cloud files are kept under it).
		intent.putExtra("deviceId", mDeviceInfo.getChildId());
		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// Landscape goes back to portrait first; a second press then closes the SD card view if it
		// shows.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			return;
		}
		if (sdCardShown) {
			showSdCard(false);
			return;
		}
		// The last live picture becomes the thumbnail of the device's row.
		if (playerFragment.getPlayStatus() == PlayerFragment.PLAYSTATUS_PLAYING) {
			SnapshotRequest request = new SnapshotRequest();
			// ipcId and cid are joined as text, e.g. 123456 and 1 give 1234561.bmp in the device
			// folder.
			request.setFullFileName(FileUtils.getDevicePath(this, false) + "/" + ipcId + cid + ".bmp");
			request.setPlayType(0);
			PersonManager.getPersonManager().doSnapshot(request);
		}
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		applyOrientation(newConfig.orientation);
	}

	/** Landscape: the picture fills the screen below a slim title, with the controls over it. */
	private void applyOrientation(int orientation) {
		boolean landscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
		headTitle.setVisibility(landscape ? View.GONE : View.VISIBLE);
		landscapeHeadTitle.setVisibility(landscape ? View.VISIBLE : View.GONE);
		toolsLayout.setVisibility(landscape ? View.GONE : View.VISIBLE);
		bottomMenu.setVisibility(landscape ? View.VISIBLE : View.GONE);
		findViewById(R.id.iv_zoom_in).setVisibility(landscape ? View.GONE : View.VISIBLE);
		// Portrait height keeps a 16:9 box from the screen width, e.g. 1080 px wide gives 607 px
		// after integer division.
		playerBox.getLayoutParams().height = landscape ? ViewGroup.LayoutParams.MATCH_PARENT : getResources()
				.getDisplayMetrics().widthPixels * 9 / 16;
		playerBox.requestLayout();
		if (landscape) {
			// Fullscreen hides the status bar in landscape only; portrait clears the flag again.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}
}
