/*
 * Plays recorded video for one alarm event. It takes a window from 15 s before the alarm time to
 * 45 s after the alarm's duration ends, and streams it through PlayVideoUtil into the SurfaceView.
 * playStatus moves from STOP to REQUESTING when a stream is asked for, then to PLAYING or back to
 * STOP when the callback answers, and to PAUSE when the user pauses. While playing, a Handler
 * ticks every second to advance playPosition and the seek bar, both in milliseconds since the
 * window start. Pausing records pauseTime, and the next start requests a fresh stream from that
 * time.
 */
package com.tg.yj.personal.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.entity.EventReminderInfo;
import com.tg.yj.personal.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.PlayVideoUtil;
import com.zentalix.yuanjian.family.Utils.callback.CallBackInterface;
import com.zentalix.yuanjian.family.Utils.req.SeekVodRequest;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 报警录像播放界面
 */
@SuppressLint("HandlerLeak")
public class PlayAlarmActivity extends Activity implements View.OnClickListener {
    //播放SurfaceView容器
    private RelativeLayout surfaceContainer;

    /**
     * 以下是控制条布局
     */
    private ImageView cancelButton, landscapeCancelButton;

    private ImageView playButton;

    private TextView timeText;

    private SeekBar seekBar;

    /**
     * 以下是播放布局
     */
    private View playAlarmView;

    /**
     * The constants run -1, 0, 1, 2; onClick has no branch for REQUESTING, so play taps are
     * ignored while a stream request is pending.
     */
    public static final int PLAYSTATUS_STOP = -1;
    public static final int PLAYSTATUS_REQUESTING = PLAYSTATUS_STOP + 1;
    public static final int PLAYSTATUS_PLAYING = PLAYSTATUS_REQUESTING + 1;
    public static final int PLAYSTATUS_PAUSE = PLAYSTATUS_PLAYING + 1;

    public static final String EXTRA_ALARM_INFO = "EXTRA_ALARM_INFO";

    //播放用参数
    protected long nid;

    /**
     * Copied from the alarm info in initData and sent with nid in every stream request.
     */
    protected int cid;

    /**
     * Refreshed in onCreate and on each rotation, because the portrait height of the video area is
     * computed from it.
     */
    private int screenWidth;

    private ImageView loadingIcon;

    private TextView loadingText;

    private SurfaceView surfaceView;
    //播放控制参数
    private int playStatus = PLAYSTATUS_STOP;
    /**
     * Milliseconds since startTime, the same unit as the seek bar, whose max is the window
     * duration.
     */
    private long playPosition = 0;

    public static final int EVENT_TIMMER = 0;
    /**
     * 消息Handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each EVENT_TIMMER message posts the next one, so the chain lasts only while
            // playStatus is PLAYING; resetPlayer removes pending ticks, and startPlayResult starts
            // a new chain.
            switch (msg.what) {
                case EVENT_TIMMER:
                    if (playStatus == PLAYSTATUS_PLAYING) {
                        // At the window's end, playback stops and the position and bar rewind to
                        // 0, e.g. after 90 ticks for a 90000 ms window.
                        if (playPosition >= duration) {
                            stopPlay();

                            playPosition = 0;
                            seekBar.setProgress((int) playPosition);
                            return;
                        }
                        // The position is estimated as one second per tick rather than read from
                        // the player.
                        playPosition += 1000;
                        //total: 总共seekbar的进度；移动多少进度
                        LogUtil.d("aaaaaaaaaaaaaaaaaaaaa" + " total : " + duration);
                        LogUtil.d("aaaaaaaaaaaaaaaaaaaaa" + " current : " + playPosition);
                        seekBar.setProgress((int) playPosition);
                        timeText.setText(ToolUtils.formatTime(playPosition) + "/" + ToolUtils.formatTime(duration));
                        handler.sendEmptyMessageDelayed(EVENT_TIMMER, 1000);
                    }
                    break;
                case 5:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    break;
            }
        }
    };
    private String startTime;
    private String endTime;
    private String pauseTime;
    private long duration;
    /**
     * Offsets are in seconds and relative to the alarm time: the window opens 15 s earlier and
     * closes 45 s after the alarm duration.
     */
    public final int offsetStartTime = -15;
    public final int offsetEndTime = 45;
    /**
     * Shared by initData and pausePlay; it uses the same pattern as shiftTime, so the times it
     * parses and formats stay interchangeable.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

    /**
     * callBack decides the outcome: res 0 shows the re-request tip as a failure, and any other
     * value counts as the stream having started.
     */
    CallBackInterface callback = new CallBackInterface() {
        @Override
        public void callBackProgress(String serial, int index) {
        }

        @Override
        public void callBack(int res) {
            LogUtil.d("result " + res);
            if (res == 0) {
                // 请求失败，提示重新请求
                startPlayResult(false, getString(R.string.Re_request));
            } else {
                //开启正常视频播放
                startPlayResult(true, null);
            }
        }
    };
    StreamParams streamParams;

    /**
     * Parses srcTime, moves it by offset seconds and formats it again, e.g. 10:00:00 with -15
     * gives 09:59:45; a time that cannot be parsed yields "".
     */
    private String shiftTime(String srcTime, int offset) {
        String res = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        try {
            Date date = format.parse(srcTime);
            long time = date.getTime();
            time = time / 1000;
            time = time + offset;
            time = time * 1000;
            date.setTime(time);
            res = format.format(date);
        } catch (ParseException e) {
            LogUtil.e(e.getMessage());
        }
        return res;
    }

    private void initData() {

        EventReminderInfo alarmInfo = (EventReminderInfo) getIntent().getSerializableExtra(EXTRA_ALARM_INFO);
        nid = alarmInfo.getIpcid();
        cid = alarmInfo.getCid();
        startTime = shiftTime(alarmInfo.getAlarmTime(), offsetStartTime);
        // The alarm duration is parsed as whole seconds, e.g. 30 puts the end 75 s after the
        // alarm.
        endTime = shiftTime(alarmInfo.getAlarmTime(), Integer.parseInt(alarmInfo.getAlarmDuration()) + offsetEndTime);
        LogUtil.d("startTime = " + startTime + ", endTime = " + endTime);

        try {
            Date start = dateFormat.parse(startTime);
            Date end = dateFormat.parse(endTime);
            // Window length in milliseconds; with the 30 s example, 75 s minus -15 s gives 90000.
            // If either time fails to parse, duration stays 0.
            duration = end.getTime() - start.getTime();
            LogUtil.d("duration = " + duration);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Makes seek-bar progress equal to milliseconds into the window, which the timer and seek
        // listener rely on.
        seekBar.setMax((int) duration);
    }

    private void initViews() {


        // Runs before initData, which needs seekBar to set its max.
        surfaceContainer = (RelativeLayout) findViewById(R.id.ll_replace_surface);

        // 返回按钮
        cancelButton = (ImageView) findViewById(R.id.paly_cancle);
        cancelButton.setOnClickListener(this);
        // 横屏模式下的返回按钮
        landscapeCancelButton = (ImageView) findViewById(R.id.paly_cancle_landscape);
        // Shown only in landscape by orientationChange.
        landscapeCancelButton.setVisibility(View.GONE);
        landscapeCancelButton.setOnClickListener(this);

        // 播放、暂停按钮
        playButton = (ImageView) findViewById(R.id.iv_paly_button);
        playButton.setOnClickListener(this);

        timeText = (TextView) findViewById(R.id.paly_time);
        // 进度条
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener());

        playAlarmView = findViewById(R.id.fragment_play_alarm);
        loadingIcon = (ImageView) playAlarmView.findViewById(R.id.iv_player_loading);
        loadingText = (TextView) playAlarmView.findViewById(R.id.tv_player_loadText);
        surfaceView = (SurfaceView) playAlarmView.findViewById(R.id.vgs_player_surface);
    }

    /**
     * Shared by pause and stop: it clears the loading UI, shows the play icon, cancels pending
     * ticks so playPosition freezes, and stops the stream.
     */
    private void resetPlayer() {

        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
        playButton.setImageResource(R.drawable.playvideo_play2);

        // 停止计时
        handler.removeMessages(EVENT_TIMMER);
        PlayVideoUtil.getInstance().stopPlay();
    }

    /**
     * Builds the request for startPlay. A paused clip resumes at pauseTime, and anything else
     * starts at the window start. Status 1 marks no network and 0 lets startPlay request the
     * stream.
     */
    public StreamParams getPlayParams() {
        StreamParams p = new StreamParams();
        p.setNid(nid);
        p.setCid(cid);
        if (playStatus == PLAYSTATUS_PAUSE) {
            p.setStarttime(pauseTime);
            LogUtil.d("pauseTime --" + pauseTime);
        } else {
            p.setStarttime(startTime);
            LogUtil.d("startTime --" + startTime);
        }
        p.setEndtime(endTime);
        p.setPlayType(1);
        p.setRecordType(3);

        if (!ToolUtils.isNetworkAvailable(this)) {
            p.setStatus(1);
        } else {
            p.setStatus(0);
        }
        return p;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.paly_cancle:
            case R.id.paly_cancle_landscape:
                finish();
                break;
            case R.id.iv_paly_button:
                LogUtil.e("click_play-----" + playStatus);
                // 播放状态
                switch (playStatus) {
                    case PLAYSTATUS_STOP: {
                        startPlay();
                    }
                    break;
                    case PLAYSTATUS_PLAYING: {
                        pausePlay();
                    }
                    break;
                    case PLAYSTATUS_PAUSE: {
                        startPlay();
                    }
                    break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-lays out the video area for the new orientation.
        orientationChange(newConfig.orientation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.play_alarm_activity);
        // Keeps the display awake while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        // Order matters: views first, then data, which sets the seek-bar max, then the first
        // automatic stream request.
        initViews();
        initData();
        startPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the handler does not touch views after destruction.
        handler.removeMessages(EVENT_TIMMER);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back in landscape rotates to portrait instead of leaving; a repeat count of 0 ignores
        // auto-repeats from a held key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {

                handler.removeMessages(EVENT_TIMMER);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops playback outright, so coming back shows the play button, and
        // the next start begins at the window start.
        stopPlay();
        surfaceView.destroyDrawingCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * The width is read again because it changes with rotation; landscape fills the screen, and
     * portrait uses a 16:9 box.
     */
    public void orientationChange(int orientation) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 切换为横屏的UI
            landscapeCancelButton.setVisibility(View.VISIBLE);

            // 隐藏状态栏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
            l.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            l.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            surfaceContainer.setLayoutParams(l);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 切换为竖屏的UI
            landscapeCancelButton.setVisibility(View.GONE);

            // 显示状态栏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) surfaceContainer.getLayoutParams();
            l.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // Portrait keeps a 16:9 box based on the screen width read above, e.g. 1080 px wide
            // gives 607 px after integer division.
            l.height = screenWidth * 9 / 16;
            surfaceContainer.setLayoutParams(l);
        }
    }

    /**
     * resetPlayer first stops the ticks, so pauseTime is startTime plus the frozen position, e.g.
     * 09:59:45 plus 20000 ms gives 10:00:05.
     */
    public void pausePlay() {
        resetPlayer();
        playStatus = PLAYSTATUS_PAUSE;
        try {
            Date start = dateFormat.parse(startTime);
            pauseTime = dateFormat.format(new Date(start.getTime() + playPosition));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public void playVideo(StreamParams params) {
        // The outcome arrives through callback.callBack, which calls startPlayResult.
        PlayVideoUtil.getInstance().requestStream(params, callback, surfaceView);
    }

    /**
     * 显示加载
     */
    public void showLoading() {
        loadingText.setVisibility(View.VISIBLE);
        loadingText.setText(getString(R.string.video_loading));
        Animation loadingAnim = AnimationUtils.loadAnimation(this, R.anim.anim_loading);
        loadingIcon.startAnimation(loadingAnim);
        loadingIcon.setVisibility(View.VISIBLE);
    }


    /**
     * From STOP the position rewinds to 0, and from PAUSE it is kept so the timer continues from
     * where it stopped.
     */
    public void startPlay() {

        showLoading();
        if (playStatus == PLAYSTATUS_STOP) {
            playPosition = 0;
        }
        // getPlayParams must run before playStatus becomes REQUESTING, because it checks for PAUSE
        // to choose pauseTime.
        streamParams = getPlayParams();
        playStatus = PLAYSTATUS_REQUESTING;
        // Statuses 1 to 4 and unknown values end at once in startPlayResult(false) with a matching
        // message, so the state returns to STOP.
        switch (streamParams.getStatus()) {

            case 0: {
                // 播放条件OK，启动SDK播放
                playVideo(streamParams);

            }
            break;
            case 1: {
                // 无网络
                startPlayResult(false, getString(R.string.family_networkconnent));
            }
            break;
            case 2: {
                // 请求服务器，发现摄像机不在线
                startPlayResult(false, getString(R.string.camera_offline));
            }
            break;
            case 3: {
                // 请求服务器，摄像机处于关闭的状态
                startPlayResult(false, getString(R.string.cam_off));
            }
            break;
            case 4: {
                // 未选择有效时间段
                startPlayResult(false, getString(R.string.tip_select_period));
            }
            break;
            default: {
                startPlayResult(false, getString(R.string.re_request));
            }
            break;
        }
    }

    /**
     * Success moves to PLAYING and starts the one-second tick chain; failure moves to STOP and
     * leaves msg visible in the loading text.
     */
    public void startPlayResult(boolean ret, String msg) {

        // The spinner stops in both outcomes, while loadingText is reused to show the failure
        // message.
        loadingIcon.clearAnimation();
        loadingIcon.setVisibility(View.GONE);
        if (ret) {
            // 播放成功
            playStatus = PLAYSTATUS_PLAYING;

            loadingText.setVisibility(View.GONE);

            playButton.setImageResource(R.drawable.playvideo_pause2);

            // 开始计时
            handler.sendEmptyMessageDelayed(EVENT_TIMMER, 1000);
        } else {

            // 播放失败
            playStatus = PLAYSTATUS_STOP;
            loadingText.setText(msg);
            LogUtil.e("msg --- " + msg);
            playButton.setImageResource(R.drawable.playvideo_play2);
            loadingText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike pausePlay, this keeps no pauseTime, and the next startPlay rewinds to the window
     * start.
     */
    public void stopPlay() {
        resetPlayer();
        playStatus = PLAYSTATUS_STOP;
    }

    /**
     * 滚动条监听
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks only while playing, and only when the user lets go of the bar, not on every
            // progress change.
            if (playStatus == PLAYSTATUS_PLAYING) {
                SeekVodRequest request = new SeekVodRequest();
                // Integer percentage of the window, e.g. progress 45000 of max 90000 gives 50.
                request.setFilePercent(seekBar.getProgress() * 100 / seekBar.getMax());
                request.setSeekTime("");
                PersonManager.getPersonManager().doSeekVod(request);
                // The timer then counts on from the seek target.
                playPosition = seekBar.getProgress();
            }
        }
    }
}
