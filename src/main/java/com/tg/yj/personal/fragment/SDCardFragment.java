/*
 * Lets the user pick a time window and record type, then plays back matching video from a camera's
 * SD card through PlayVideoUtil and shows it in a player with a bottom menu for play, sound,
 * snapshot, recording and progress. A play click goes doplay → startPlay →
 * playControl.getPlayParams, whose status chooses between playVideo and an error message; the
 * stream outcome comes back through playCallback into startPlayResult(boolean, String), which
 * updates the player and then calls startPlayResult(boolean) to update the query button.
 * playControl is this fragment itself, set in onAttach, so the LivePlayCallback methods here
 * receive those calls. playStatus, recording, streamParams, fileTime and playTime are shared
 * between the click handlers, the request callbacks and messageHandler's once-a-second ticks.
 * onCreateView must run initMenuView before initViews, because initViews adds menuView to the
 * bottom layout and reads ll_menu_progress.
 */
package com.tg.yj.personal.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.utils.DensityUtils;
import com.tg.yj.personal.utils.PreferencesHelper;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.date.DatePickerUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.PlayVideoUtil;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.callback.CallBackInterface;
import com.zentalix.yuanjian.family.Utils.req.SnapshotRequest;
import com.zentalix.yuanjian.family.Utils.req.StartRecordRequest;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** 查询SD卡视频界面 */
public class SDCardFragment extends Fragment
		implements LivePlayCallback {

	/**
	 * startPlay sets REQUESTING, startPlayResult sets PLAYING or STOP, and stopPlay sets STOP;
	 * doplay treats any value other than STOP, REQUESTING included, as a request to stop.
	 */
	public static final int PLAYSTATUS_REQUESTING = 0; // 视频请求中
	public static final int PLAYSTATUS_PLAYING = 1;  // 正常播放状态
	public static final int PLAYSTATUS_STOP = -1; // 未播放; 停止

	/** 开始时间文本 */
	private String startTimeText = "";

	/** 结束时间文本 */
	private String endTimeText = "";

	/** 手机屏幕的宽度 **/
	private int screenWidth = 0;

	/** 屏幕高度 */
	private int screenHeight = 0;

	/** 结束时间 */
	private Date endDate;

	/** 开始时间 */
	private Date startDate;

	/** 视频请求失败提示文本 */
	String reRequestText;

	/** 视频类型 */
	private int recordType = 1;

	/**
	 * Set through setPlayType and read only in initViews, where 2 shows the progress row; a value
	 * set after onCreateView has no effect until the view is built again.
	 */
	protected int playType;

	/** 是否正在录像 */
	private boolean recording;

	/** 开始录像时间 **/
	private long recordStartTime;

	/**
	 * cutPicture and recordVideo act only in PLAYING, and the once-a-second message 3 updates
	 * speed and progress only in PLAYING.
	 */
	protected int playStatus = PLAYSTATUS_STOP;
	// -----------UI----------------------------------

	protected View menuView;

	private View rootView;

	protected TextView tv_record_time;

	private Button startTimeButton;
	private Button endTimeButton;
	private Spinner videoTypeSpinner;
	private ArrayAdapter<String> videoTypeAdapter;
	private TextView playButton;

	protected ImageView iv_loading;
	protected TextView tv_loadText;
	protected RelativeLayout rl_player_container;
	protected ImageView iv_thumbnail;
	protected ImageButton ib_play;
	protected SurfaceView sv_player;
	private LinearLayout replaceSurfaceLayout;

	// ----------Menu item ----------------------------

	protected LinearLayout ll_menu_progress;
	protected TextView tv_menu_progress_start;
	protected TextView tv_menu_progress_end;
	protected SeekBar sb_menu_progress;
	protected CheckBox cb_menu_play;
	protected CheckBox cb_menu_sound;
	protected ImageButton ib_menu_take_photo;
	protected CheckBox cb_menu_record_video;
	protected ImageView iv_menu_ptz;
	protected TextView tv_menu_traffic;
	protected ImageView iv_menu_traffic_anim;

	/**
	 * Set in onAttach and cleared in onDetach; startPlay, stopPlay, recordVideo, the seek bar and
	 * the PTZ button call it without a null check, so they depend on the fragment being attached.
	 */
	private LivePlayCallback playControl;

	/**
	 * Seek target pair read by updateProgress: zero in both means no pending seek, so while both
	 * are non-zero the progress display is held until playTime reaches the target, then both go
	 * back to 0.
	 */
	private int pendingSeekStart;
	private int pendingSeekEnd;

	/**
	 * Built by startRecord and reused by stopRecordVideo, so the stop request and the media-scan
	 * broadcast name the same file.
	 */
	private String recordPath;
	/**
	 * Set by cutPicture before the snapshot request and read by the message 2 branch once that
	 * request succeeds.
	 */
	private String snapshotPath;

	private LinearLayout bottomMenuLayout;

	private Activity hostActivity;

	/**
	 * Written by playCallback from the "file_time" and "play_file_time" notifications, read each
	 * second by updateProgress, and reset to 0 by stopPlay.
	 */
	public int fileTime;
	public int playTime;

	private long ipcId;
	private int channelId;

	/**
	 * Holds the params from the latest startPlay; startRecord, stopRecordVideo and cutPicture read
	 * its name and play type, so they need a prior startPlay.
	 */
	StreamParams streamParams;

	/** 流量 */
	protected double flow;

	/**
	 * Created in onCreate with "##0.00", which prints two decimals, e.g. 12.3456 becomes "12.35"
	 * and 0 becomes "0.00".
	 */
	DecimalFormat decimalFormat;

	PreferencesHelper preferencesHelper;
	private String ipcName;

	/** 初始化View */
	private void initViews() {
		replaceSurfaceLayout = (LinearLayout) rootView.findViewById(R.id.ll_replace_surface);
		startTimeButton = (Button) rootView.findViewById(R.id.btn_vod_query_start_time);
		endTimeButton = (Button) rootView.findViewById(R.id.btn_vod_query_end_time);
		startTimeButton.setOnClickListener(new DateQueryClickListener());
		endTimeButton.setOnClickListener(new DateQueryClickListener());
		// The default query window is the last hour: end is now, start is one hour earlier, both
		// written as "yyyy-MM-dd HH:mm:ss"; getPlayParams sends these texts as the stream's start
		// and end.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		endDate = calendar.getTime();
		endTimeText = format.format(endDate);
		endTimeButton.setText(endTimeText);
		// getTime returned its own Date before this shift, so endDate keeps the current time while
		// the calendar moves back an hour for startDate.
		calendar.add(Calendar.HOUR, -1);
		startDate = calendar.getTime();
		startTimeText = format.format(startDate);
		startTimeButton.setText(startTimeText);
		playButton = (TextView) rootView.findViewById(R.id.tv_play);
		playButton.setText(getString(R.string.start_play));
		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doplay();
			}
		});
		videoTypeSpinner = (Spinner) rootView.findViewById(R.id.sp_video_type);
		String[] videoTypes = getResources().getStringArray(R.array.video_type);
		videoTypeAdapter = new ArrayAdapter<>(hostActivity, android.R.layout.simple_spinner_item, videoTypes);
		videoTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		videoTypeSpinner.setAdapter(videoTypeAdapter);
		videoTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Spinner positions start at 0 and record types at 1, so the first entry (position
				// 0) gives 1, the same as the field's default.
				recordType = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		iv_loading = (ImageView) rootView.findViewById(R.id.iv_player_loading);
		tv_loadText = (TextView) rootView.findViewById(R.id.tv_player_loadText);
		rl_player_container = (RelativeLayout) rootView.findViewById(R.id.rl_player_container);
		iv_thumbnail = (ImageView) rootView.findViewById(R.id.iv_player_thumbnail);
		tv_record_time = (TextView) rootView.findViewById(R.id.tv_player_record_time);
		bottomMenuLayout = (LinearLayout) rootView.findViewById(R.id.ll_player_bottom_menu);
		// Clears the layout so the menu inflated by initMenuView is its only child; menuView must
		// already exist here.
		bottomMenuLayout.removeAllViews();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT); // 填充父
		// 添加子View
		bottomMenuLayout.addView(menuView, params);
		ib_play = (ImageButton) rootView.findViewById(R.id.ib_player_play);
		ib_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startPlay();
			}
		});
		sv_player = (SurfaceView) rootView.findViewById(R.id.vgs_player_surface);
		replaceSurfaceLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_DOWN toggles the menu, so one tap toggles once; returning false
				// leaves the event unconsumed.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 切换底部菜单的显示
					messageHandler.sendEmptyMessage(1);
				}
				return false;
			}
		});
		// Uses ll_menu_progress from initMenuView; the progress row shows only when playType is 2.
		showProgress(playType == 2);
	}

	/** 初始化菜单布局 */
	private void initMenuView() {
		// Inflated with no parent; its layout params come from addView in initViews.
		menuView = LayoutInflater.from(hostActivity).inflate(R.layout.sdcard_menu_play_video, null);
		ll_menu_progress = (LinearLayout) menuView.findViewById(R.id.ll_menu_progress);
		tv_menu_progress_start = (TextView) menuView.findViewById(R.id.tv_menu_progress_start);
		tv_menu_progress_end = (TextView) menuView.findViewById(R.id.tv_menu_progress_end);
		sb_menu_progress = (SeekBar) menuView.findViewById(R.id.sb_menu_progress);
		sb_menu_progress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Forwards a drag only while the play checkbox is checked, passing the position
				// and the maximum, both in the same units as fileTime and playTime.
				if (cb_menu_play.isChecked()) {
					playControl.onSeekBarDrag(seekBar.getProgress(), seekBar.getMax());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		cb_menu_play = (CheckBox) menuView.findViewById(R.id.cb_menu_play);
		// Starts unchecked; from then on startPlay, startPlayResult and stopPlay set its state to
		// match playStatus.
		cb_menu_play.setChecked(false);
		cb_menu_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doplay();
			}
		});
		cb_menu_sound = (CheckBox) menuView.findViewById(R.id.cb_menu_sound);
		// Mirrors the sound state PlayVideoUtil already holds, so the checkbox matches before any
		// toggle, and each change is passed straight back to it.
		cb_menu_sound.setChecked(PlayVideoUtil.getInstance().getSoundStatus());
		cb_menu_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PlayVideoUtil.getInstance().switchSound(isChecked);
			}
		});
		ib_menu_take_photo = (ImageButton) menuView.findViewById(R.id.ib_menu_take_photo);
		ib_menu_take_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cutPicture();
			}
		});
		cb_menu_record_video = (CheckBox) menuView.findViewById(R.id.cb_menu_record_video);
		// Starts unchecked; the record request callbacks, recordVideo and resetRecordVideo set it
		// from then on.
		cb_menu_record_video.setChecked(false);
		cb_menu_record_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				recordVideo();
			}
		});

		iv_menu_ptz = (ImageView) menuView.findViewById(R.id.iv_menu_ptz);
		iv_menu_ptz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playControl.showPTZ();
			}
		});
		tv_menu_traffic = (TextView) menuView.findViewById(R.id.tv_menu_traffic);
		tv_menu_traffic.setText(getString(R.string.internet_speed, "0.0"));
		iv_menu_traffic_anim = (ImageView) menuView.findViewById(R.id.iv_menu_traffic_anim);
		// Portrait styling is the default: snapshot, record and traffic icons stay hidden until
		// orientationChange gets a landscape orientation.
		cb_menu_play.setBackgroundResource(R.drawable.selector_cb_menu_play_portrait_sdcard);
		cb_menu_sound.setBackgroundResource(R.drawable.selector_cb_sound_protrait_sdcard);
		ib_menu_take_photo.setVisibility(View.GONE);
		cb_menu_record_video.setVisibility(View.GONE);
		iv_menu_traffic_anim.setVisibility(View.GONE);
	}

	private void startRecord() {
		// Ignores a second start while recording; the file name is the current time to the
		// millisecond (17 digits) followed by the stream name and ".mp4".
		if (!recording) {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault());
			String currTime = format.format(new Date());
			String fileName = currTime + streamParams.getName();
			recordPath = ToolUtils.getSDPath(hostActivity) + ToolUtils.getUserParh(hostActivity, true) + "/"
					+ fileName + ".mp4";
			File file = new File(recordPath);
			if (file != null) {
				// Removes any file already at this path before the request names it for recording.
				ToolUtils.deleteFile(file);
			}
			StartRecordRequest videoRecordRequest = new StartRecordRequest();
			videoRecordRequest.setFullFileName(recordPath);
			videoRecordRequest.setPlayType(streamParams.getPlayType());
			videoRecordRequest.setRequestCallback(new RequestCallback() {

				@Override
				public void onPostExecute(int result) {
					super.onPostExecute(result);
					// Result 0 means the recording started: the start time is stored and message 6
					// begins the once-a-second duration display.
					if (result == 0) {
						recordStartTime = System.currentTimeMillis();
						tv_record_time.setText(ToolUtils.formatTime(0));
						recording = true;
						cb_menu_record_video.setChecked(recording);
						tv_record_time.setVisibility(View.VISIBLE);
						// 开始刷新录像时长
						messageHandler.sendEmptyMessage(6);
						if (playControl != null) {
							playControl.switchRecord(true);
						}
					} else {
						// On failure the checkbox is unchecked again and recording stays false.
						cb_menu_record_video.setChecked(false);
						if (playControl != null) {
							playControl.switchRecord(false);
							ToolUtils.showTip(hostActivity, R.string.start_record_failed);
						}
					}
				}
			});
			PersonManager.getPersonManager().doStartRecord(videoRecordRequest);
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * creates the fragment; codes 1 to 6 are the messages this class posts to itself.
	 */
	Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// A tap while visible hides the menu and cancels the pending auto-hide; a tap
				// while hidden shows it and posts message 1 again in 5 s, e.g. shown at 0 s,
				// hidden at 5 s.
				case 1: // 切换底部菜单, 显示5秒后自动隐藏
					if (bottomMenuLayout.getVisibility() == View.VISIBLE) {
						bottomMenuLayout.setVisibility(View.GONE);
						messageHandler.removeMessages(1);
					} else {
						bottomMenuLayout.setVisibility(View.VISIBLE);
						messageHandler.sendEmptyMessageDelayed(1, 5000);
					}
					break;
				case 3: // 每秒更新网速和进度
					if (playStatus == PLAYSTATUS_PLAYING && playControl != null) {
						updateNetSpeed();
						updateProgress();
					}
					// Re-posts itself every second whatever the status, so the chain ends only
					// when startPlayResult or stopPlay removes message 3; startPlayResult removes
					// it before re-posting, keeping a single chain.
					messageHandler.sendEmptyMessageDelayed(3, 1000);
					break;
				case 4: // 截图动画结束
					iv_thumbnail.setVisibility(View.GONE);
					break;
				case 6: // 每秒更新录像时长
					// Shows elapsed time since recordStartTime in milliseconds, e.g. 65000 after
					// 65 s; it ticks until stopRecordVideo or resetRecordVideo removes message 6.
					tv_record_time.setText(ToolUtils.formatTime(System.currentTimeMillis() - recordStartTime));
					messageHandler.sendEmptyMessageDelayed(6, 1000);
					break;
				case 2: // 截图成功, 显示缩略图
					iv_thumbnail.setVisibility(View.VISIBLE);
					// The thumbnail is scaled to the player container's current size and zooms in,
					// and message 4 hides it 300 ms later.
					iv_thumbnail.setImageBitmap(ToolUtils.getImageThumbnail(snapshotPath, rl_player_container.getWidth(),
							rl_player_container.getHeight()));
					Animation zoomAnim = AnimationUtils.loadAnimation(hostActivity, R.anim.zoom_enter);
					iv_thumbnail.startAnimation(zoomAnim);
					messageHandler.sendEmptyMessageDelayed(4, 300);
					// The media-scanner broadcast lets other apps on the device find the new image
					// file.
					hostActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
							+ snapshotPath)));
					String desMsg = getString(R.string.image_save_to) + snapshotPath;
					ToolUtils.showTip(hostActivity, desMsg, true);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Its callback returns true for every message, so anything posted to it is consumed and
	 * nothing else happens.
	 */
	Handler noopHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return true;
		}
	});

	CallBackInterface playCallback = new CallBackInterface() {

		@Override
		public void callBack(int code) {
			// Code 0 is handled as a failed start and shows reRequestText; any other code is
			// handled as a successful start.
			if (code == 0) {
				startPlayResult(false, reRequestText);
			} else {
				startPlayResult(true, null);
			}
		}

		@Override
		public void callBackProgress(String key, int progress) {
			// Only "file_time" and "play_file_time" are stored, as fileTime and playTime; the
			// other keys are logged or ignored.
			if ("file_size".equals(key)) {

			} else if ("file_time".equals(key)) {
				LogUtil.i("Notify", "file total time-->" + progress);
				fileTime = progress;
			} else if ("play_file_pos".equals(key)) {

			} else if ("play_file_time".equals(key)) {
				LogUtil.i("Notify", "play file time-->" + progress);
				playTime = progress;
			} else if ("play_finished".equals(key)) {

			} else if ("play_time".equals(key)) {
				LogUtil.i("Notify", "play time-->" + progress);
			}
		}
	};

	// -----------public方法---------------------------------------------------------------------------

	public void cutPicture() {
		// Allowed only while PLAYING; the image goes to the SD path plus the user folder (false
		// variant) plus a generated name and ".bmp".
		if (playStatus == PLAYSTATUS_PLAYING) {
			String imagePath = ToolUtils.getSDPath(hostActivity) + ToolUtils.getUserParh(hostActivity, false);

			snapshotPath = imagePath + "/" + ToolUtils.getImageName(hostActivity) + ".bmp";
			SnapshotRequest snapshotRequest = new SnapshotRequest();
			snapshotRequest.setFullFileName(snapshotPath);
			// The snapshot names the type of the stream it is taken from (always 1 here).
			snapshotRequest.setPlayType(streamParams.getPlayType());
			snapshotRequest.setRequestCallback(new RequestCallback() {

				@Override
				public void onPostExecute(int result) {
					if (result == 0) {
						// Success is handed to messageHandler as message 2, so the thumbnail,
						// broadcast and tip run on the handler's thread.
						messageHandler.sendEmptyMessage(2);
					} else {
						ToolUtils.showTip(hostActivity, R.string.snapshot_fail);
					}
				}
			});
			PersonManager.getPersonManager().doSnapshot(snapshotRequest);
		} else {
			ToolUtils.showTip(hostActivity, R.string.cannot_cut_picture);
		}
	}

	public void doplay() {
		// Toggle: only STOP starts playback; REQUESTING and PLAYING both stop it.
		if (playStatus == PLAYSTATUS_STOP) {
			startPlay();
		} else {
			stopPlay();
		}
	}

	@Override
	public StreamParams getPlayParams() {
		// This local copy shadows the field; startPlay stores the returned object in the field.
		StreamParams streamParams = new StreamParams();
		streamParams.setNid(ipcId);
		streamParams.setCid(channelId);
		streamParams.setName(ipcName);
		streamParams.setRecordType(recordType);
		streamParams.setStarttime(startTimeText);
		streamParams.setEndtime(endTimeText);
		streamParams.setPlayType(1);

		// Sets the status startPlay switches on: 4 when either time text is empty, 1 without a
		// network, 0 otherwise.
		if (TextUtils.isEmpty(startTimeText) || TextUtils.isEmpty(endTimeText)) {
			ToolUtils.showTip(hostActivity, R.string.tip_select_period);
			streamParams.setStatus(4);
		} else if (!ToolUtils.isNetworkAvailable(hostActivity)) {
			streamParams.setStatus(1);
		} else {
			streamParams.setStatus(0);
			// Only on status 0 the button reads "stop" and is made unclickable;
			// startPlayResult(boolean) makes it clickable again once the outcome is known, so a
			// second request can't start while one is pending.
			playButton.setText(getString(R.string.stop_play));
			playButton.setClickable(false);
		}
		return streamParams;
	}

	public int getPlayStatus() {
		return playStatus;
	}

	public SurfaceView getSurfaceView() {
		return sv_player;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The class implements LivePlayCallback, so the check holds and playControl becomes this
		// fragment; reRequestText is the message later shown for a failed start.
		if (this instanceof LivePlayCallback) {
			playControl = (LivePlayCallback) this;
			reRequestText = activity.getString(R.string.re_request);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		orientationChange(newConfig.orientation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made here so updateNetSpeed can format speeds once playback runs.
		decimalFormat = new DecimalFormat("##0.00");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment must be created with an arguments Bundle; ipc_id and cid fall back to 1
		// when absent.
		hostActivity = getActivity();
		// 设置View布局
		rootView = inflater.inflate(R.layout.fragment_sdcard, container, false);
		// Keeps the screen on while this fragment is shown.
		hostActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		preferencesHelper = new PreferencesHelper(hostActivity);

		Bundle arguments = getArguments();
		ipcId = arguments.getLong("ipc_id", 1);
		channelId = arguments.getInt("cid", 1);
		ipcName = arguments.getString("ipc_name");

		LogUtil.i("play sdcard  : ipc_id " + ipcId + " ,ipcName :  " + ipcName + " , cid " + channelId);
		// initMenuView must come first: initViews adds menuView to the bottom layout and calls
		// showProgress on a menu view.
		initMenuView();
		initViews();
		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After detach the null-checked calls in the record callbacks and startPlayResult do
		// nothing.
		playControl = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen stops playback, and stopPlay also stops any recording.
		stopPlay();
	}

	@Override
	public void onSeekBarDrag(int start, int max) {
	}

	public void orientationChange(int orientation) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// The screen width is read again on each change because the portrait height is derived
		// from it.
		hostActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			cb_menu_play.setBackgroundResource(R.drawable.selector_cb_menu_play_landscape);
			cb_menu_sound.setBackgroundResource(R.drawable.selector_cb_sound_landscape);
			ib_menu_take_photo.setVisibility(View.VISIBLE);
			cb_menu_record_video.setVisibility(View.VISIBLE);
			iv_menu_traffic_anim.setVisibility(View.VISIBLE);
			// Landscape: fullscreen window, with the player filling its parent and no top margin.
			hostActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) replaceSurfaceLayout.getLayoutParams();
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			params.height = LinearLayout.LayoutParams.MATCH_PARENT;
			params.topMargin = 0;
			replaceSurfaceLayout.setLayoutParams(params);
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			cb_menu_play.setBackgroundResource(R.drawable.selector_cb_menu_play_portrait_sdcard);
			cb_menu_sound.setBackgroundResource(R.drawable.selector_cb_sound_protrait_sdcard);
			ib_menu_take_photo.setVisibility(View.GONE);
			cb_menu_record_video.setVisibility(View.GONE);
			iv_menu_traffic_anim.setVisibility(View.GONE);
			hostActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) replaceSurfaceLayout.getLayoutParams();
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			// Portrait keeps a 16:9 player with integer division, e.g. width 1080 gives 1080 * 9 /
			// 16 = 607, plus a 30 dp top margin.
			params.height = screenWidth * 9 / 16;
			params.topMargin = DensityUtils.dp2px(hostActivity, 30);
			replaceSurfaceLayout.setLayoutParams(params);
		}
	}

	public void playVideo(StreamParams streamParams) {
		// The outcome comes back through playCallback: callBack for start or failure,
		// callBackProgress for time values.
		PlayVideoUtil.getInstance().requestStream(streamParams, playCallback, sv_player);
	}

	public void recordVideo() {
		// Three cases: while recording, stop; while PLAYING, start; otherwise uncheck the box,
		// tell playControl recording is off and show a tip.
		if (recording) {
			stopRecordVideo();
		} else if (playStatus == PLAYSTATUS_PLAYING) {
			startRecord();
		} else {
			cb_menu_record_video.setChecked(false);
			playControl.switchRecord(false);
			ToolUtils.showTip(hostActivity, R.string.cannot_cut_picture);
		}
	}

	public void resetRecordVideo() {
		// Resets only the record controls and stops message 6; the recording flag is left as it
		// is.
		cb_menu_record_video.setChecked(false);
		messageHandler.removeMessages(6);
		tv_record_time.setText(ToolUtils.formatTime(0));
		tv_record_time.setVisibility(View.GONE);
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}

	/** 显示loading*/
	public void showLoading() {
		// Play is disabled while loading; startPlayResult(boolean, String) enables it again.
		cb_menu_play.setEnabled(false);
		tv_loadText.setVisibility(View.VISIBLE);
		tv_loadText.setText(getString(R.string.video_loading));
		Animation anim = AnimationUtils.loadAnimation(hostActivity, R.anim.anim_loading);
		iv_loading.startAnimation(anim);
		iv_loading.setVisibility(View.VISIBLE);
	}

	@Override
	public void showPTZ() {

	}

	public void showPTZButton(boolean show) {
		iv_menu_ptz.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showProgress(boolean isShow) {
		ll_menu_progress.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void startPlay() {
		// State and loading UI are set before asking for params, so each error branch below clears
		// them through startPlayResult.
		playStatus = PLAYSTATUS_REQUESTING;
		cb_menu_play.setChecked(true);
		ib_play.setVisibility(View.GONE);
		showLoading();

		streamParams = playControl.getPlayParams();
		switch (streamParams.getStatus()) {
			case 0:// 可以播放
				playVideo(streamParams);
				break;
			case 1:// 网络不可用
				startPlayResult(false, getString(R.string.family_networkconnent));
				break;
			case 2:// IPC离线
				startPlayResult(false, getString(R.string.camera_offline));
				break;
			case 3:// 摄像头关闭
				startPlayResult(false, getString(R.string.cam_off));
				break;
			case 4:// 请先选择时间段
				startPlayResult(false, getString(R.string.tip_select_period));
				break;
			default:
				startPlayResult(false, getString(R.string.re_request));
		}
	}

	/** 开始播放到fragment */
	@Override
	public void startPlayResult(boolean playResult) {
		// The LivePlayCallback half of the start result: the query panel's button becomes
		// clickable again and its text follows the result.
		playButton.setClickable(true);//恢复
		if (playResult) {
			playButton.setText(getString(R.string.stop_play));
		} else {
			playButton.setText(getString(R.string.start_play));
		}
	}

	/** 开始播放到界面 */
	public void startPlayResult(boolean playResult, String msg) {
		// Removes any pending tick first, so the success branch below starts the only message 3
		// chain.
		messageHandler.removeMessages(3);
		cb_menu_play.setEnabled(true);
		iv_loading.clearAnimation();
		iv_loading.setVisibility(View.GONE);
		ib_play.setVisibility(View.GONE);
		if (playResult) {
			// Resetting flow makes the first speed reading show 0.00 and store a fresh byte-count
			// baseline.
			flow = 0;
			playStatus = PLAYSTATUS_PLAYING;
			cb_menu_play.setChecked(true);
			tv_loadText.setVisibility(View.GONE);
			messageHandler.sendEmptyMessageDelayed(3, 1000);
		} else {
			playStatus = PLAYSTATUS_STOP;
			cb_menu_play.setChecked(false);
			tv_loadText.setText(msg);
			tv_loadText.setVisibility(View.VISIBLE);
		}
		if (playControl != null) {
			playControl.startPlayResult(playResult);
		}
	}

	/**
	 * 停止播放请求
	 */
	public void stopPlay() {
		// An active recording is stopped before the stream itself.
		if (recording) {
			stopRecordVideo();
		}
		ib_play.setVisibility(View.VISIBLE);
		cb_menu_play.setChecked(false);
		iv_loading.clearAnimation();
		iv_loading.setVisibility(View.GONE);
		tv_loadText.setVisibility(View.GONE);
		messageHandler.removeMessages(1);
		messageHandler.removeMessages(3);
		// After the player stops, state and the time values go back to their initial values so the
		// next start begins from zero.
		PlayVideoUtil.getInstance().stopPlay();
		playStatus = PLAYSTATUS_STOP;
		fileTime = 0;
		playTime = 0;
		playControl.stopPlayResult();
	}

	@Override
	public void stopPlayResult() {
		playButton.setText(getString(R.string.start_play));
	}

	public void stopRecordVideo() {
		if (recording) {
			// The stop request reuses StartRecordRequest with the same path and play type as the
			// start, sent through doStopRecord.
			StartRecordRequest videoRecordRequest = new StartRecordRequest();
			videoRecordRequest.setFullFileName(recordPath);
			videoRecordRequest.setPlayType(streamParams.getPlayType());
			videoRecordRequest.setRequestCallback(new RequestCallback() {

				@Override
				public void onPostExecute(int result) {
					// On success the flag, checkbox, timer and label are cleared and the file is
					// announced to the media scanner.
					if (result == 0) {
						recording = false;
						messageHandler.removeMessages(6);
						cb_menu_record_video.setChecked(recording);
						tv_record_time.setVisibility(View.GONE);
						tv_record_time.setText(ToolUtils.formatTime(0));
						if (playControl != null) {
							playControl.switchRecord(false);
							hostActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
									.parse("file://" + recordPath)));
							String desMsg = getString(R.string.record_save_to) + recordPath;
							ToolUtils.showTip(hostActivity, desMsg, true);
						}
					} else {
						// On failure the record controls are reset but recording stays true, so
						// the next recordVideo call tries to stop again.
						resetRecordVideo();
						if (playControl != null) {
							playControl.switchRecord(true);
							ToolUtils.showTip(hostActivity, R.string.record_error);
						}
					}
				}
			});
			PersonManager.getPersonManager().doStopRecord(videoRecordRequest);
		}
	}

	@Override
	public void switchRecord(boolean isRecord) {

	}

	/** 更新网络链接速度*/
	public void updateNetSpeed() {
		// The device byte counter minus the previous reading, divided by 1024, gives KB per tick,
		// e.g. 2,150,400 − 2,048,000 = 102,400 → "100.00"; the first tick after a start shows 0.00
		// and only stores the baseline.
		long totalBytes = ToolUtils.getTotalBytes(hostActivity);
		// 计算后的到流量值
		double currFlow = (totalBytes - flow) / 1024;
		if (flow == 0) {
			currFlow = 0.00;
		}
		// 把当前流量值设置为流量初始值
		flow = totalBytes;
		tv_menu_traffic.setText(getString(R.string.internet_speed, decimalFormat.format(currFlow)));
	}

	/** 更新进度条*/
	public void updateProgress() {
		// fileTime is the bar's maximum and the end label.
		int max = fileTime;
		// The notifications count seconds; formatTime takes milliseconds.
		tv_menu_progress_end.setText(ToolUtils.formatTime(max * 1000L));
		sb_menu_progress.setMax(max);
		int playFileTime = playTime;
		// With a pending seek, the display is held until playback passes the target: if start ≥
		// end it waits for playTime ≥ start, e.g. start 120 and end 60 keep it frozen until 120;
		// otherwise it waits for playTime ≤ end.
		if (pendingSeekStart != 0 && pendingSeekEnd != 0) {
			if (pendingSeekStart >= pendingSeekEnd) {
				if (playFileTime >= pendingSeekStart) {
					tv_menu_progress_start.setText(ToolUtils.formatTime(playFileTime * 1000L));
					sb_menu_progress.setProgress(playFileTime);
					pendingSeekStart = 0;
					pendingSeekEnd = 0;
				}
			} else {
				if (playFileTime <= pendingSeekEnd) {
					tv_menu_progress_start.setText(ToolUtils.formatTime(playFileTime * 1000L));
					sb_menu_progress.setProgress(playFileTime);
					pendingSeekStart = 0;
					pendingSeekEnd = 0;
				}
			}
		} else {
			// With no pending seek, both the bar and the start label follow playTime on every
			// tick.
			tv_menu_progress_start.setText(ToolUtils.formatTime(playFileTime * 1000L));
			sb_menu_progress.setProgress(playFileTime);
		}
	}

	/**
	 * Routes a click by view id to the start or end picker; both check a picked time against now
	 * and against the other end of the window.
	 */
	private class DateQueryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_vod_query_start_time:
					showStartPicker();
					break;
				case R.id.btn_vod_query_end_time:
					showEndPicker();
					break;
			}
		}

		private void showEndPicker() {
			DatePickerUtils.getInstance(hostActivity).datetimePicker(endDate,
					SDCardFragment.this.getString(R.string.query_end_time), new DatePickerUtils.OnDatetimeSetListener() {

						@Override
						public void onDatetimeSet(String strDateTime, Date date) {
							// A new end is kept only if it is not after now and strictly after
							// startDate, e.g. with start 10:00, choosing 09:30 shows
							// end_more_start and keeps the old end.
							if (date != null) {
								if (startDate != null) {
									if (date.compareTo(new Date()) <= 0) {
										if (date.compareTo(startDate) > 0) {
											endTimeButton.setText(strDateTime);
											endDate = date;
											endTimeText = strDateTime;
										} else {
											ToolUtils.showTip(hostActivity, R.string.end_more_start);
										}
									} else {
										ToolUtils.showTip(hostActivity, R.string.time_former_now);
									}
								} else {
									endTimeButton.setText(strDateTime);
									endDate = date;
									endTimeText = strDateTime;
								}
							}
						}
					});
		}

		private void showStartPicker() {
			DatePickerUtils.getInstance(hostActivity).datetimePicker(startDate,
					SDCardFragment.this.getString(R.string.query_start_time), new DatePickerUtils.OnDatetimeSetListener() {

						@Override
						public void onDatetimeSet(String strDateTime, Date date) {
							// A new start is kept only if it is not after now and strictly before
							// endDate; otherwise a tip is shown and startDate and startTimeText
							// keep their old values.
							if (date != null) {
								if (endDate != null) {
									if (date.compareTo(new Date()) <= 0) {
										if (date.compareTo(endDate) < 0) {
											startTimeButton.setText(strDateTime);
											startDate = date;
											startTimeText = strDateTime;
										} else {
											ToolUtils.showTip(hostActivity, R.string.start_less_end);
										}
									} else {
										ToolUtils.showTip(hostActivity, R.string.time_former_now);
									}
								} else {
									startTimeButton.setText(strDateTime);
									startDate = date;
									startTimeText = strDateTime;
								}
							}
						}
					});
		}
	}


}
