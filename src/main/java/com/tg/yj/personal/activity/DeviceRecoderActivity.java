/*
 * Plays one recorded clip from a camera on a SurfaceView and, on leaving, can save the current
 * frame as a thumbnail that is handed back to the caller. onCreate reads the intent extras, binds
 * the views, looks up the device and sets up volume control, then calls startPlay. startPlay
 * checks that the device is online and open, and doplay posts message 2 to the handler. The
 * handler checks the login and calls requestPlayback, whose stream callback moves playStatus from
 * REQUESTING to PLAYING or back to STOP. Cancel and back go through getLastFrame, which snapshots
 * only while the static isPlaying flag is set, and then finishes.
 */
package com.tg.yj.personal.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.entity.DeviceRecoderInfo;
import com.tg.yj.personal.utils.DeviceListUtils;
import com.tg.yj.personal.utils.FileUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.VerticalSeekBar;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.PlayVideoUtil;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.callback.CallBackInterface;
import com.zentalix.yuanjian.family.Utils.req.SnapshotRequest;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;

/**
 * 设备-录像界面
 */
public class DeviceRecoderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * playStatus states: REQUESTING is set when a stream request goes out, PLAYING when a success
     * callback arrives while still REQUESTING, and STOP on stop or failure.
     */
    public static final int PLAYSTATUS_REQUESTING = 0;// 请求播放中
    public static final int PLAYSTATUS_PLAYING = 1;// 正在播放
    public static final int PLAYSTATUS_STOP = -1;// 停止播放

    /**
     * Extra key under which the caller passes the serialized DeviceRecoderInfo; readIntentExtras
     * reads it back with getSerializable.
     */
    public static final String DEVICE_RECODE_INFO = "device_recode_info";

    protected SurfaceView surfaceView;

    /**
     * ipcId and cid come from the intent; together they look up mDeviceInfo and start the
     * thumbnail file name.
     */
    private long ipcId;
    private int cid;
    private String ipcName;
    private DeviceRecoderInfo recoderInfo;

    /**
     * Set by getLastFrame before the snapshot is requested, and read in its callback to fill the
     * result intent and recoderInfo.
     */
    private String thumbnailPath;

    /**
     * A value of 6 selects playback by time range (start, end, record type); any other value plays
     * a single file by its file id.
     */
    private int deviceType;

    /**
     * 定义当前播放状态
     */
    protected int playStatus = PLAYSTATUS_STOP;

    private RelativeLayout playVideoLayout;
    //后退按钮
    private ImageView playCancelButton, landscapeCancelButton;
    protected ImageView iv_loading;
    protected TextView tv_loadText;
    //播放按钮
    protected ImageButton ib_play;
    /**
     * doplay acts only for values other than 1 and 2, so the starting value 0 takes the branch
     * that requests a stream.
     */
    protected int playtype = 0;

    private int retryCount = 0;
    private int screenWidth, screenHeight;
    /**
     * currentVolume is kept equal to both seek bars and held within 0..maxVolume by onKeyDown;
     * originalVolume is the level at creation, restored in onDestroy.
     */
    private int currentVolume;
    private int originalVolume;
    private int maxVolume;
    private AudioManager audioManager;
    /**
     * Never null after onCreate, because a blank DeviceInfo replaces a failed lookup.
     */
    protected DeviceInfo mDeviceInfo;

    private SeekBar volumeSeekBar;
    private LinearLayout landscapeVolumeLayout;
    /**
     * Shown only in landscape; it shares volumeChangeListener with the portrait bar.
     */
    private VerticalSeekBar landscapeVolumeSeekBar;

    /**
     * 是否正在播放
     */
    public static boolean isPlaying = false;


    /**
     * ipc_id and cid default to 1 when absent, and deviceType defaults to 0, so a missing type
     * takes the file-id path in requestPlayback.
     */
    private void readIntentExtras() {
        Bundle bundle = getIntent().getExtras();
        ipcId = bundle.getLong("ipc_id", 1L);
        cid = bundle.getInt("cid", 1);
        ipcName = bundle.getString("ipc_name");
        recoderInfo = (DeviceRecoderInfo) bundle.getSerializable(DEVICE_RECODE_INFO);
        deviceType = bundle.getInt("deviceType");
        LogUtil.i("deivce   : ipc_id " + ipcId + " ,ipcName :  " + ipcName + " , cid " + cid + "deviceType : " + deviceType + " mRecoderInfo　：　" + recoderInfo);
    }

    /**
     * Shows the loading text and starts the spinner animation; every path that hides the spinner
     * also calls clearAnimation.
     */
    protected void showLoading() {
        tv_loadText.setVisibility(View.VISIBLE);
        tv_loadText.setText(getString(R.string.video_loading));
        Animation anim = AnimationUtils.loadAnimation(this,
                R.anim.anim_loading);
        iv_loading.startAnimation(anim);
        iv_loading.setVisibility(View.VISIBLE);
    }

    /**
     * Only an online and open device reaches doplay. In the other two cases the play button is
     * hidden as well, so the screen offers no retry and only shows the cam-off or offline text.
     */
    public void startPlay() {
        LogUtil.e("--------startPlay------------------");
        if (mDeviceInfo.isOnline()) {
            if (mDeviceInfo.isOpen()) {
                doplay();
                ib_play.setVisibility(View.GONE);
            } else {
                isPlaying = false;
                ib_play.setVisibility(View.GONE);
                tv_loadText.setText(getString(R.string.cam_off));
                tv_loadText.setVisibility(View.VISIBLE);
                iv_loading.setVisibility(View.GONE);
                iv_loading.clearAnimation();
            }
        } else {
            isPlaying = false;
            ib_play.setVisibility(View.GONE);
            tv_loadText.setText(getString(R.string.camera_offline));
            tv_loadText.setVisibility(View.VISIBLE);
            iv_loading.setVisibility(View.GONE);
            iv_loading.clearAnimation();
        }
    }

    /**
     * The request is not made here: message 2 is posted with a 100 ms delay, and the handler then
     * checks the login and calls requestPlayback.
     */
    protected void doplay() {
        switch (playtype) {
            case 1:
                break;
            case 2:
                break;
            default:
                handler.sendEmptyMessageDelayed(2, 100);
                break;
        }
    }

    /**
     * Setting playStatus to STOP here matters for a request still in flight: its later success
     * callback sees that it is no longer REQUESTING and stops the stream instead of showing it.
     */
    public void stopPlay() {
        if (isPlaying) {
            LogUtil.e("stopPlay-----");
            PlayVideoUtil.getInstance().stopPlay();
        }
        tv_loadText.setVisibility(View.GONE);
        iv_loading.setVisibility(View.GONE);
        iv_loading.clearAnimation();
        ib_play.setVisibility(View.VISIBLE);
        isPlaying = false;
        playStatus = PLAYSTATUS_STOP;
    }

    /**
     * 截取当前画面作为缩略图,并退出播放界面
     */
    public void getLastFrame() {
        // When nothing is playing the activity finishes with no result and no thumbnail.
        if (isPlaying) {
            String videoDirPath = FileUtils.getDeviceRecodePath(this);
            // The ids are joined with no separator. For example, ipcId 12, cid 3, record type 1
            // and start time 100 give "<dir>/123_1_100.bmp".
            String videoName = "" + ipcId + cid + "_" + recoderInfo.getRecordtype();
            thumbnailPath = videoDirPath + "/" + videoName + "_" + recoderInfo.getStarTtime() + ".bmp";
            SnapshotRequest request = new SnapshotRequest();
            request.setFullFileName(thumbnailPath);
            // The snapshot names the type of the stream playing: 1 for a time range (device type
            // 6), else 3 (one file), as requestPlayback chose.
            request.setPlayType(deviceType == 6 ? 1 : 3);
            // The callback ignores result, so the path is returned with RESULT_OK and the activity
            // finishes whether or not the snapshot succeeded.
            request.setRequestCallback(new RequestCallback() {
                @Override
                public void onPostExecute(int result) {
                    LogUtil.e(" result-----" + result);
                    recoderInfo.setThumbnailPath(thumbnailPath);
                    Intent intent = new Intent();
                    intent.putExtra("screenshotPath", thumbnailPath);
                    setResult(Activity.RESULT_OK, intent);
                    LogUtil.e(" screenshotPath-----" + thumbnailPath);
                    finish();
                }
            });
            PersonManager.getPersonManager().doSnapshot(request);
        } else {
            finish();
        }

    }

    /**
     * Both cancel buttons, portrait and landscape, snapshot and exit; the play button runs the
     * full startPlay checks again.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.paly_cancle:
            case R.id.paly_cancle_landscape:
                getLastFrame();
                break;
            case R.id.play:
                startPlay();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation is read from the current resources rather than from newConfig.
        int configUration = getResources().getConfiguration().orientation;
        if (configUration == Configuration.ORIENTATION_LANDSCAPE) {
            landscapeCancelButton.setVisibility(View.VISIBLE);
            // The cast requires playVideoLayout to sit inside a RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playVideoLayout.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            playVideoLayout.setLayoutParams(layoutParams);
            // Landscape shows the vertical volume bar and hides the horizontal one; portrait
            // reverses this, using INVISIBLE so the landscape layout keeps its space.
            landscapeVolumeLayout.setVisibility(View.VISIBLE);
            volumeSeekBar.setVisibility(View.GONE);
        } else {
            landscapeCancelButton.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playVideoLayout.getLayoutParams();
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            layoutParams.width = screenWidth;
            // Portrait keeps a 16:9 box. For example, a width of 1080 gives 1080 * 9 / 16 = 607
            // after integer division. screenWidth is measured again here in the new orientation.
            layoutParams.height = screenWidth * 9 / 16;
            playVideoLayout.setLayoutParams(layoutParams);
            landscapeVolumeLayout.setVisibility(View.INVISIBLE);
            volumeSeekBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The order matters: the extras must be read before the device lookup uses ipcId and cid, and
     * initViews must run before the seek bars are configured and startPlay touches the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_recoder);
        //横竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // screenWidth is used again in onConfigurationChanged, where it is read afresh.
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        readIntentExtras();
        initViews();
        //获取保存的设备
        mDeviceInfo = DeviceListUtils.getCameraInfoById("" + ipcId, cid);
        // The fallback keeps mDeviceInfo non-null, so startPlay and the handler can call it
        // without a null check.
        if (mDeviceInfo == null) {
            mDeviceInfo = new DeviceInfo();
        }
        LogUtil.e(" ci----" + mDeviceInfo.toString());
        //获取当前的音量
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Normal mode with the speakerphone on routes the clip's audio to the loudspeaker.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
        //获取最大音量
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The starting level is remembered so onDestroy can put it back after the user changes it
        // here.
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        currentVolume = originalVolume;
        LogUtil.e("---currentVolume = " + currentVolume);
        LogUtil.e("---maxVolume = " + maxVolume);
        // Both bars span 0..maxVolume, so a bar's progress is used directly as the STREAM_MUSIC
        // volume index.
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);
        landscapeVolumeSeekBar.setMax(maxVolume);
        landscapeVolumeSeekBar.setProgress(currentVolume);
        //设置监听
        volumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
        landscapeVolumeSeekBar.setOnSeekBarChangeListener(volumeChangeListener);
        startPlay();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the music volume that was in effect when the activity was created.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
    }

    /**
     * The volume keys step currentVolume by one within 0..maxVolume and move both bars; the
     * listener then sets the stream volume. For example, with a maximum of 15 and a current level
     * of 15, VOLUME_UP changes nothing. Returning false leaves the key event unconsumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (currentVolume < maxVolume) {
                    currentVolume += 1;
                    volumeSeekBar.setProgress(currentVolume);
                    landscapeVolumeSeekBar.setProgress(currentVolume);
                }
                result = false;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (currentVolume > 0) {
                    currentVolume -= 1;
                    volumeSeekBar.setProgress(currentVolume);
                    landscapeVolumeSeekBar.setProgress(currentVolume);
                }
                result = false;
                break;
            case KeyEvent.KEYCODE_BACK:
                // Back in landscape first forces portrait, then message 5 restores sensor rotation
                // after 300 ms. Back in portrait snapshots and exits. In both cases result stays
                // true.
                int configUration = getResources().getConfiguration().orientation;
                if (configUration == Configuration.ORIENTATION_LANDSCAPE) {
                    LogUtil.i("ORIENTATION_LANDSCAPE-----");
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    handler.sendEmptyMessageDelayed(5, 300);
                } else {
                    getLastFrame();
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground always stops playback and sets playStatus to STOP.
        stopPlay();
        surfaceView.destroyDrawingCache();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        // A transparent surface format lets the views behind the surface show until video frames
        // are drawn.
        surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        playCancelButton = (ImageView) findViewById(R.id.paly_cancle);
        playCancelButton.setOnClickListener(this);
        iv_loading = (ImageView) findViewById(R.id.loading);
        tv_loadText = (TextView) findViewById(R.id.loadText);
        ib_play = (ImageButton) findViewById(R.id.play);
        ib_play.setOnClickListener(this);
        playVideoLayout = (RelativeLayout) findViewById(R.id.rl_play_video);
        landscapeCancelButton = (ImageView) findViewById(R.id.paly_cancle_landscape);
        landscapeCancelButton.setOnClickListener(this);
        volumeSeekBar = (SeekBar) findViewById(R.id.sb_volume);
        landscapeVolumeLayout = (LinearLayout) findViewById(R.id.ll_landscape_volume);
        landscapeVolumeSeekBar = (VerticalSeekBar) findViewById(R.id.sb_landscape_volume);
    }

    /**
     * Each change, from a touch or from onKeyDown, writes the value to STREAM_MUSIC and copies it
     * to both bars, so switching orientation shows the same level.
     */
    SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            currentVolume = progress;
            LogUtil.e("---currentVolume onProgressChanged = " + currentVolume);
            volumeSeekBar.setProgress(currentVolume);
            landscapeVolumeSeekBar.setProgress(currentVolume);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * nid is ipcId, and channel comes from mDeviceInfo. isPlaying is cleared at once, so
     * getLastFrame does not snapshot while the request is pending.
     */
    private void requestPlayback(int loginHandle, long nid, int channel) {
        isPlaying = false;
        // Without a network no request is made, and the play button and network text are shown for
        // a retry.
        if (ToolUtils.isNetworkAvailable(this)) {
            showLoading();
            playStatus = PLAYSTATUS_REQUESTING;
            StreamParams params = new StreamParams();
            // The play type set here (1 for a time range, 3 for a file) must match the type
            // getLastFrame puts on its snapshot request.
            if (deviceType == 6) {
                params.setNid(nid);
                params.setCid(channel);
                params.setStarttime(recoderInfo.getStarTtime());
                params.setEndtime(recoderInfo.getEndTime());
                params.setRecordType(recoderInfo.getRecordtype());
                params.setPlayType(1);
                LogUtil.i("nid : " + nid + " cid : " + cid + " getRecordtype : " + recoderInfo.getRecordtype());
            } else {
                params.setNid(nid);
                params.setFileId(recoderInfo.getFileId());
                params.setPlayType(3);
                LogUtil.i("nid : " + nid + " fid : " + recoderInfo.getFileId());
            }
            PlayVideoUtil.getInstance().requestStream(params, new CallBackInterface() {

                @Override
                public void callBackProgress(String result, int progress) {
                }

                /**
                 * 0 :失败
                 * 其他 :成功
                 */

                @Override
                public void callBack(int result) {
                    LogUtil.i("aaaaaaaaaaaa  result :　" +result);
                    // On failure the retry text and play button appear and playStatus returns to
                    // STOP.
                    if (result == 0) {
                        playStatus = PLAYSTATUS_STOP;
                        tv_loadText.setText(getString(R.string.Re_request));
                        tv_loadText.setVisibility(View.VISIBLE);
                        iv_loading.setVisibility(View.GONE);
                        iv_loading.clearAnimation();
                        ib_play.setVisibility(View.VISIBLE);
                        isPlaying = false;
                    } else {
                        if (playStatus != PLAYSTATUS_REQUESTING) {
                            // Playback was stopped while the request was pending.
                            PlayVideoUtil.getInstance().stopPlay();
                            return;
                        }
                        // The success is only accepted while still REQUESTING; from here
                        // getLastFrame may snapshot.
                        isPlaying = true;
                        playStatus = PLAYSTATUS_PLAYING;
                        tv_loadText.setVisibility(View.GONE);
                        iv_loading.setVisibility(View.GONE);
                        iv_loading.clearAnimation();
                    }
                }
            }, surfaceView);
        } else {
            isPlaying = false;
            tv_loadText.setText(getString(R.string.family_networkconnent));
            tv_loadText.setVisibility(View.VISIBLE);
            ib_play.setVisibility(View.VISIBLE);
            iv_loading.setVisibility(View.GONE);
            iv_loading.clearAnimation();
        }
    }

    /**
     * Runs on the main thread: message 2 requests playback after the login check, and message 5
     * restores sensor rotation after back forced portrait.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    int loginHandle = PersonManager.getPersonManager().getLoginHandle();
                    // A handle of -1 means there is no login. The request is skipped and the retry
                    // text and play button are shown.
                    if (loginHandle != -1) {
                        requestPlayback(loginHandle, ipcId, mDeviceInfo.getCid());
                    } else {
                        tv_loadText.setText(getString(R.string.Re_request));
                        tv_loadText.setVisibility(View.VISIBLE);
                        iv_loading.setVisibility(View.GONE);
                        iv_loading.clearAnimation();
                        ib_play.setVisibility(View.VISIBLE);
                    }
                    break;
                case 5:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    break;
            }
        }
    };

}
