/*
 * Turns a StreamParams into playback on a SurfaceView and offers snapshot and recording while the
 * stream plays. startPlay shows the loading state and then either asks PlayVideoUtil for the
 * stream, whose callback reports through startPlayResult, or shows the tip for a nonzero params
 * status straight away. playStatus gates cutPicture and recordVideo, whose PersonManager callbacks
 * show the saved path and send a media-scanner broadcast. onAttach fills the tips array before any
 * result can need it, and onCreateView binds the views that every display method uses.
 */
package com.tg.yj.personal.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.utils.FileUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.PlayVideoUtil;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.callback.CallBackInterface;
import com.zentalix.yuanjian.family.Utils.req.SnapshotRequest;
import com.zentalix.yuanjian.family.Utils.req.StartRecordRequest;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;

import java.io.File;
import java.text.DecimalFormat;

@SuppressLint("NewApi") public class PlayerFragment extends Fragment {
	private StreamParams streamParams;
	protected RelativeLayout rl_player_container;
	protected SurfaceView sv_player;
	private LinearLayout topMenu;
	private LinearLayout bottomMenu;
	protected PopupWindow popBottom;
	protected PopupWindow popTop;
	protected ImageView iv_loading;
	protected TextView tv_loadText;
	public static final int PLAYSTATUS_PLAYING = 1; // 播放成功
	public static final int PLAYSTATUS_STOP = -1; // 停止状态
	public static final int PLAYSTATUS_REQUESTING = 0; // 请求中
	/**
	 * Set to REQUESTING by startPlay, then to PLAYING or STOP by startPlayResult, and back to STOP
	 * by stopPlay.
	 */
	protected int playStatus = PLAYSTATUS_STOP;
	/**
	 * Stored so the asynchronous snapshot callback reads the path of the latest request.
	 */
	private String snapshotFileName;
	private DecimalFormat decimalFormat;
	protected int playType;
	private String recordFileName;
	private long recordStartTime;
	/**
	 * Changes only inside the start and stop callbacks, and only on result 0.
	 */
	private boolean isRecording;

    /**
     * 收藏一个截屏
     * 
     * @param fullFileName 文件保存路径全名
     */
    public void cutPicture(String fullFileName) {
        // Snapshots are refused with a tip unless the stream is playing, and in that case nothing
        // is sent to PersonManager.
        if (playStatus == PLAYSTATUS_PLAYING) {
            SnapshotRequest snapshotRequest = new SnapshotRequest();
            snapshotFileName = fullFileName;
            snapshotRequest.setFullFileName(snapshotFileName);
            snapshotRequest.setPlayType(playType);
            snapshotRequest.setRequestCallback(new RequestCallback() {
                @Override
                public void onPostExecute(int result) {
                    // A result of 0 triggers a media-scanner broadcast for the image so it shows
                    // up for other apps, then a tip with its path.
                    if (result == 0) {
                        getActivity().sendBroadcast(
                                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                                        + snapshotFileName)));
                        ToolUtils.showTip(getActivity(), getString(R.string.tip_image_save_to) + snapshotFileName,
                                true);
                    } else {
                        ToolUtils.showTip(getActivity(), R.string.tip_snapshot_fail);
                    }
                }
            });
            PersonManager personManager = PersonManager.getPersonManager();
            personManager.doSnapshot(snapshotRequest);
        }else{
            ToolUtils.showTip(getActivity(), R.string.tip_video_not_play);
        }
    }

    /**
     * PlayVideoUtil calls this with the final code. 0 is failure, shown with tips[0], and any
     * nonzero code counts as success.
     */
    CallBackInterface callback = new CallBackInterface() {
		@Override
		public void callBackProgress(String jsonstr, int progress) {
		}

		@Override
		public void callBack(int errCode) {
			// 0 表示播放失败
			if (errCode == 0) {
				startPlayResult(false, tips[0]);
			} else {
				startPlayResult(true, null);
			}
		}
	};

	/**
	 * 提示信息
	 */
	public String[] tips;

    /**
     * 录制视频
     */
    public void recordVideo(String fullFileName) {
        // Works as a toggle. An active recording is always stopped, and a new one needs a playing
        // stream.
        if (isRecording) {
            stopRecordVideo();
        } else if(playStatus==PLAYSTATUS_PLAYING){
            startRecord(fullFileName);
        }else{
            ToolUtils.showTip(getActivity(), R.string.tip_video_not_play);
        }
    }

	/**
	 * 播放视频
	 */
	public void playVideo() {
        // Uses the streamParams stored by startPlay. The outcome arrives asynchronously through
        // the callback.
        PlayVideoUtil.getInstance().requestStream(streamParams, callback, sv_player);
	}

	public SurfaceView getSurfaceView() {
		return sv_player;
	}

	/**
	 * 获取播放状态
	 * 
	 * @return 0 请求中 -1 停止播放 1 播放成功
	 */
	public int getPlayStatus() {
		return playStatus;
	}

	/**
	 * 加载提示信息
	 */
	public void initTipString(Activity activity) {
		// Seven tips indexed by StreamParams status, 0 through 6. Entries 0 and 6 hold the same
		// play-failed text.
		tips = new String[7];
		tips[0] = getString(R.string.tip_play_fail);
		tips[1] = getString(R.string.tip_net_exception);
		tips[2] = getString(R.string.tip_camera_offline);
		tips[3] = getString(R.string.tip_camera_closed);
		tips[4] = getString(R.string.tip_select_period);
		tips[5] = getString(R.string.tip_param_error);
		tips[6] = getString(R.string.tip_play_fail);
	}

	/**
	 * 初始化视图
	 */
	public void initView(View contentView) {
		// Later view methods dereference these fields without checks, so this binding must happen
		// before them.
		rl_player_container = (RelativeLayout) contentView.findViewById(R.id.rl_player_container);
		sv_player = (SurfaceView) contentView.findViewById(R.id.vgs_player_surface);
		iv_loading = (ImageView) contentView.findViewById(R.id.iv_player_loading);
		tv_loadText = (TextView) contentView.findViewById(R.id.tv_player_loadText);
		topMenu = (LinearLayout) contentView.findViewById(R.id.ll_player_top_menu);
		bottomMenu = (LinearLayout) contentView.findViewById(R.id.ll_player_bottom_menu);
	}

	/*
	 * 处理信息
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (bottomMenu.getVisibility() == View.VISIBLE) {
					bottomMenu.setVisibility(View.GONE);
					handler.removeMessages(1);
				} else {
					bottomMenu.setVisibility(View.VISIBLE);
					handler.sendEmptyMessageDelayed(1, 5000);
				}
				break;
			case 6: // 录制
				handler.sendEmptyMessageDelayed(6, 1000);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        // Called after super.onAttach so that getString can resolve resources through the attached
        // activity. The activity argument is not read.
        initTipString(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		decimalFormat = new DecimalFormat("##0.00");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent view. The framework adds the returned view to the container.
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_player, null);
		initView(contentView);
		return contentView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * 屏幕旋转
	 * 
	 * @param isLandscape
	 *            true为横屏，false为竖屏
	 */
	public void orientationChanged(boolean isLandscape) {
	}

	/**
	 * 录制视频
	 * 
	 * @param fullFileName
	 *            文件保存路径全名
	 */
	private void startRecord(String fullFileName) {
		if (isRecording == false) {
			// An existing file at the path is removed before the start request is sent.
			File file = new File(fullFileName);
			if (file != null) {
				FileUtils.deleteFile(file);
			}
			recordFileName = fullFileName;
			StartRecordRequest startRecordRequest = new StartRecordRequest();
			startRecordRequest.setFullFileName(recordFileName);
			startRecordRequest.setPlayType(playType);
			startRecordRequest.setRequestCallback(new RequestCallback() {

				@Override
				public void onPostExecute(int result) {
					super.onPostExecute(result);
					// Only a 0 result marks recording as started, stores the start time and begins
					// the message 6 loop.
					if (result == 0) {
						recordStartTime = System.currentTimeMillis();
						isRecording = true;
						handler.sendEmptyMessage(6);
					}
				}
			});
			PersonManager personManager = PersonManager.getPersonManager();
			personManager.doStartRecord(startRecordRequest);
		}
	}

	/**
	 * 设置当前播放类型
	 * 
	 * @param playType
	 *            播放类型
	 */
	public void setPlayType(int playType) {
		this.playType = playType;
	}

	/**
	 * 显示加载动画和加载提示
	 */
	public void showLoading() {
		tv_loadText.setVisibility(View.VISIBLE);
		tv_loadText.setText(getString(R.string.video_loading));
		Animation loadingAni = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_loading);
		iv_loading.startAnimation(loadingAni);
		iv_loading.setVisibility(View.VISIBLE);
	}

	/**
	 * 开始播放视频
	 */
	public void startPlay(StreamParams streamParams) {
		// The status and spinner are set before the check, so both branches finish through
		// startPlayResult or the stream callback.
		playStatus = PLAYSTATUS_REQUESTING;
		showLoading();
		this.streamParams = streamParams;
		// Status 0 requests the stream. Any other status fails at once without contacting
		// PlayVideoUtil: for example, status 2 shows tips[2], the camera-offline text, and sets
		// playStatus to STOP.
		if (this.streamParams.getStatus() == 0) {
			playVideo();
		} else {
			// PLAY_STATUS_OTHER (-1) has no tip of its own: it takes the last one, "play failed".
			int status = this.streamParams.getStatus();
			startPlayResult(false, tips[status < 0 ? tips.length - 1 : status]);
		}
	}

	/**
	 * 播放视频结果，播放回调，显示loadText
	 * 
	 * @param result
	 *            是否成功
	 * @param tip
	 *            提示信息
	 */
	public void startPlayResult(boolean result, String tip) {
		// Removes any queued message 3, and success queues exactly one for 1000 ms later.
		handler.removeMessages(3);
		iv_loading.clearAnimation();
		iv_loading.setVisibility(View.GONE);

		if (result) {
			playStatus = PLAYSTATUS_PLAYING;
			tv_loadText.setVisibility(View.GONE);
			handler.sendEmptyMessageDelayed(3, 1000);
		} else {
			// Failure leaves the tip text visible in place of the spinner.
			playStatus = PLAYSTATUS_STOP;
			tv_loadText.setText(tip);
			tv_loadText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 停止播放调用
	 */
	public void stopPlay() {
		// Any recording is stopped first, so its stop request goes out before PlayVideoUtil stops
		// the stream.
		if (isRecording) {
			stopRecordVideo();
		}
		iv_loading.clearAnimation(); // 移除动画
		iv_loading.setVisibility(View.GONE); // 隐藏进度
		tv_loadText.setVisibility(View.GONE); // 隐藏文本
		// Pending menu and message 3 callbacks are cancelled so they cannot act on a stopped
		// player.
		handler.removeMessages(1);
		handler.removeMessages(3);
		PlayVideoUtil.getInstance().stopPlay();
		playStatus = PLAYSTATUS_STOP;
	}

	/**
	 * 停止录制视频
	 */
	public void stopRecordVideo() {
		if (isRecording == true) {
			// Stopping sends a StartRecordRequest type to doStopRecord, carrying the stored file
			// name and play type.
			StartRecordRequest startRecordRequest = new StartRecordRequest();
			startRecordRequest.setFullFileName(recordFileName);
			startRecordRequest.setPlayType(playType);
			startRecordRequest.setRequestCallback(new RequestCallback() {

				@Override
				public void onPostExecute(int result) {
					// On a non-zero result isRecording stays true, so recordVideo will try to stop
					// again rather than start.
					if (result == 0) {
						isRecording = false;
						handler.removeMessages(6);
						getActivity().sendBroadcast(
								new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
										+ recordFileName)));
						ToolUtils.showTip(getActivity(), getString(R.string.tip_record_save_to) + recordFileName, true);
					} else {
						ToolUtils.showTip(getActivity(), R.string.tip_record_error);
					}
				}
			});
			PersonManager personManager = PersonManager.getPersonManager();
			personManager.doStopRecord(startRecordRequest);
		}
	}

}
