/*
 * Plays one video, from a remote URL or a local path taken from the launching intent, on a
 * SurfaceView with a play/pause button, seek bar, time text and a share dialog. Creating the
 * surface calls playVideo, which prepares a new player asynchronously. onPrepared then starts
 * playback, sizes the seek bar and launches a thread that copies the position into the seek bar
 * while progressRunning is true. seekPosition is the shared resume point, written on pause, seek
 * and state save and read by onPrepared and onResume, with -1 meaning none. Each release path
 * nulls mediaPlayer and clears progressRunning, and orientation changes resize the play area in
 * place.
 */
package com.tg.yj.personal.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.utils.WeiChatShareUtils;
import com.tg.yj.personal.view.dialog.ShareDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class PlayURLVideoActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {

    /**
     * Prefix for the link shared through the dialog; strUrl is appended to it unencoded.
     */
    private static final String HLS_BASE_URL = "http://hlsplayer.example/hls.htm?hls=";

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    public String strUrl;
    private ImageView pauseButton;
    private ImageView collectButton;
    public ImageView share;
    private ImageView cancelButton;
    private ImageView cancelLandscapeButton; //取消全屏显示按钮
    private RelativeLayout playLayout;
    private SeekBar seekBar;
    /**
     * Total length in milliseconds, set in onPrepared and used by onCompletion to fill the seek
     * bar.
     */
    private long duration;
    /**
     * Set by onCompletion; tells togglePlayPause to rebuild the player instead of resuming it.
     */
    private boolean isCompleted;

    private TextView timeText;
    private ProgressBar progressBar;
    private TextView offlineText; //离线提示
    private long deviceId;
    private String imagePath;
    private int fileId;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    public static final String EXTRA_LOCAL_VIDEO_PATH = "LOCAL_VIDEO_PATH";

    private ShareDialog shareDialog;

    private int screenWidth;
    private int screenHeight;

    /**
     * Volatile because the progress thread reads it while the main thread writes it; setting it
     * false ends that thread's loop.
     */
    private volatile boolean progressRunning = false;
    /**
     * Playback position in milliseconds to resume from; -1 means there is nothing to resume.
     */
    private int seekPosition = -1;
    /**
     * Set in onPrepared so surfaceDestroyed only calls stop on a player that finished preparing.
     */
    private boolean isPrepared = false;

    /**
     * Created on the main thread during construction, so its messages run there; code 458 comes
     * from initViews and reveals the surface.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 458:
                    surfaceView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Loops until progressRunning is false, writing the current position into the seek bar
     * whenever the player is playing; positions map directly because onPrepared sets the bar's max
     * to the duration in milliseconds. Any exception ends the thread.
     */
    private Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                while (progressRunning) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        seekBar.setProgress(mediaPlayer.getCurrentPosition());

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Formatted total length, reused by each time text update in SeekListener.
     */
    private String durationText;

    /**
     * A local path overrides a remote path when both extras are present. deviceId is read only
     * with the remote path and defaults to -1, and fileId keeps its default of 0 unless the extra
     * is 0 or more.
     */
    private void readIntentData() {
        if (getIntent() != null && getIntent().getStringExtra(EXTRA_VIDEO_PATH) != null) {
            strUrl = getIntent().getStringExtra(EXTRA_VIDEO_PATH);
            deviceId = getIntent().getLongExtra("deviceId", -1);
        }

        if (getIntent() != null && getIntent().getStringExtra(EXTRA_LOCAL_VIDEO_PATH) != null) {
            strUrl = getIntent().getStringExtra(EXTRA_LOCAL_VIDEO_PATH);
        }

        if (getIntent().getStringExtra("imagePath") != null) {
            imagePath = getIntent().getStringExtra("imagePath");
        }

        if (getIntent().getIntExtra("fileId", -1) > -1) {
            fileId = getIntent().getIntExtra("fileId", -1);
        }
        LogUtil.e("strUrl = " + strUrl + " deviceId :" + deviceId + "imagePath : " + imagePath + " , fileId :" + fileId);
    }

    private void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.paly_surfaceView);
        // The surface becomes visible 1.5 seconds after the views are set up, through message 458.
        messageHandler.sendEmptyMessageDelayed(458, 1500);
        pauseButton = (ImageView) findViewById(R.id.paly_pause);
        collectButton = (ImageView) findViewById(R.id.paly_collect);
        share = (ImageView) findViewById(R.id.paly_share);
        cancelButton = (ImageView) findViewById(R.id.paly_cancle);
        cancelLandscapeButton = (ImageView) findViewById(R.id.paly_cancle_landscape);//取消全屏播放按钮
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        timeText = (TextView) findViewById(R.id.paly_time);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        offlineText = (TextView) findViewById(R.id.tv_not_online);
        playLayout = (RelativeLayout) findViewById(R.id.rl_play_video);

        //默认隐藏
        cancelLandscapeButton.setVisibility(View.GONE);
        // Local videos have no share link, so the share button is hidden for them.
        if (getIntent() != null && getIntent().getStringExtra(EXTRA_LOCAL_VIDEO_PATH) != null) {
            share.setVisibility(View.GONE);
        }

        pauseButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        share.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        cancelLandscapeButton.setOnClickListener(this);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Playback is tied to the surface: each creation builds and prepares a new player, and
        // each destruction releases it.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder1) {
                LogUtil.e("surfaceCreated-----");
                playVideo();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder1) {
                LogUtil.e("surfaceDestroyed-----");
                if (mediaPlayer != null) {
                    LogUtil.e("surfaceDestroyed---bot null--");
                    // stop is skipped for a player that is still preparing or already paused;
                    // release follows either way.
                    if (isPrepared == true && mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        LogUtil.e("surfaceDestroyed--stop---");
                    }

                    // seekPosition is kept so that the player built in surfaceCreated resumes
                    // there. onResume leaves that rebuild to surfaceCreated while the surface is
                    // gone, so only one player is created.
                    // Detached before release so that a prepareAsync still pending does not reach
                    // onPrepared for this discarded player.
                    mediaPlayer.setOnPreparedListener(null);
                    mediaPlayer.release();
                    mediaPlayer = null;
                    progressRunning = false;
                }
            }
        });
    }

    /**
     * Builds a fresh player each time, so every caller releases and nulls the previous one first
     * or finds it null. An IOException from setDataSource shows the offline text in place of the
     * spinner.
     */
    private void playVideo() {
        LogUtil.e("playVideo-----");
        progressBar.setVisibility(View.VISIBLE);
        pauseButton.setImageResource(R.drawable.playvideo_pause2);
        offlineText.setVisibility(View.GONE);
        seekBar.setProgress(0);
        isCompleted = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(strUrl);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();

            offlineText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Handles three states. A playing video is paused with its position saved. A completed video
     * gets its player released and rebuilt from the start. A paused video resumes at the saved
     * position, which happens only when seekPosition is 0 or more.
     */
    private void togglePlayPause() {
        if (mediaPlayer.isPlaying()) {
            //正在播放时点击则暂停
            seekPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            pauseButton.setImageResource(R.drawable.palyvideo_stop1);
        } else if (isCompleted == true) {
            //播放完成时，点击播放
            try {
                if (mediaPlayer != null) {
                    LogUtil.e("play paly_pause 22");
                    progressRunning = false;
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // Cleared so that onPrepared does not seek and the rebuilt player starts from 0.
            seekPosition = -1;
            playVideo();
        } else {
            //暂停播放时,点击播放
            if (seekPosition >= 0) {
                mediaPlayer.seekTo(seekPosition);
                mediaPlayer.start();
                pauseButton.setImageResource(R.drawable.playvideo_pause2);
            }
        }
    }


    /**
     * Pauses and saves the position before the dialog opens, so the play button or onResume can
     * continue from there.
     */
    private void showShareDialog() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            seekPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            pauseButton.setImageResource(R.drawable.palyvideo_stop1);
        }

        shareDialog = new ShareDialog(this);
        shareDialog.show();
        shareDialog.setVisibale(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);

        shareDialog.setCallBack(new ShareDialog.MyCallBack() {

            @Override
            public void shareVedio() {
                shareDialog.dismiss();

                // The detail share screen receives the device, thumbnail, URL and file id read in
                // readIntentData.
                Intent videoShareIntent = new Intent(PlayURLVideoActivity.this, VideoShareActivity.class);
                videoShareIntent.putExtra("source_type", 1);
                videoShareIntent.putExtra("deviceId", deviceId);
                if (imagePath != null) {
                    videoShareIntent.putExtra("imagePath", imagePath);
                }
                videoShareIntent.putExtra("fileUrl", strUrl);
                videoShareIntent.putExtra("fileId", fileId);
                startActivity(videoShareIntent);
            }

            @Override
            public void shareWeichat() {
                // The two quick-share actions send the same link, differing only in the
                // SHARE_MEDIA target.
                new WeiChatShareUtils(PlayURLVideoActivity.this).shareVideo(SHARE_MEDIA.WEIXIN, HLS_BASE_URL + strUrl);
                shareDialog.dismiss();
            }

            @Override
            public void shareWeichatMoments() {
                new WeiChatShareUtils(PlayURLVideoActivity.this).shareVideo(SHARE_MEDIA.WEIXIN_CIRCLE, HLS_BASE_URL + strUrl);
                shareDialog.dismiss();
            }
        });
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * Both close buttons finish the activity, and the player is released in onDestroy.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.paly_pause:
                togglePlayPause();
                break;
            case R.id.paly_share:
                showShareDialog();
                break;
            case R.id.paly_cancle_landscape:
            case R.id.paly_cancle:
                finish();
                break;
        }
    }

    /**
     * Fills the seek bar to the end, stops the progress thread and marks completion so the next
     * button tap rebuilds the player.
     */
    @Override
    public void onCompletion(MediaPlayer arg0) {
        isCompleted = true;
        // duration came from the int returned by getDuration, so the conversion back to int cannot
        // overflow.
        seekBar.setProgress(Integer.parseInt(String.valueOf(duration)));
        progressRunning = false;
        pauseButton.setImageResource(R.drawable.palyvideo_stop1);

    }

    /**
     * Formats a millisecond position for display. The hour form is used once whole minutes
     * reach 60. For example, 3,599,999 ms gives 59 and uses mm:ss, while 3,600,000 ms gives 60
     * and uses HH:mm:ss.
     */
    @SuppressLint("SimpleDateFormat")
    public String getShowTime(long time) {
        // Formatting in UTC makes the result a plain duration whatever the device zone: 125,000 ms
        // gives 02:05.
        final Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(time);
        SimpleDateFormat format;
        if (time / 60000 >= 60) {
            format = new SimpleDateFormat("HH:mm:ss");
        } else {
            format = new SimpleDateFormat("mm:ss");
        }
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(mCalendar.getTime());
    }

    /**
     * Landscape makes the play area fill its parent and shows the landscape close button. Portrait
     * restores a 16:9 area as wide as the screen, so a width of 1080 gives a height of 1080 * 9 /
     * 16 = 607.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //横屏
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            cancelLandscapeButton.setVisibility(View.VISIBLE);
            //设置视频通长
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playLayout.getLayoutParams();
            lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            playLayout.setLayoutParams(lp);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            cancelLandscapeButton.setVisibility(View.GONE);
            //恢复原样式
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) playLayout.getLayoutParams();
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            lp.width = screenWidth;
            lp.height = screenWidth * 9 / 16;
            playLayout.setLayoutParams(lp);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_palyeventremindervideo);
        // Lets the sensor rotate the screen to any orientation, and each rotation leads to
        // onConfigurationChanged.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        //获取屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // strUrl must be read before initViews registers the surface callback, whose
        // surfaceCreated passes it to setDataSource.
        readIntentData();
        initViews();
    }

    /**
     * progressRunning is cleared first so the polling thread stops. An IllegalStateException from
     * isPlaying or stop, such as one from a player left in an error state, is logged and does not
     * escape.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.e("onDestroy--------");

        try {
            if (mediaPlayer != null) {
                progressRunning = false;
                LogUtil.e("onDestroy---not null-----");
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    LogUtil.e("onDestroy----isplaying----");
                }
                seekPosition = -1;
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the offline text and resets the player to idle for server-died and unknown errors.
     * Returning false makes MediaPlayer call onCompletion next, which sets isCompleted, so the
     * next play tap rebuilds the player.
     */
    @Override
    public boolean onError(MediaPlayer mp, int whatError, int arg2) {
        LogUtil.e("onError----------");
        offlineText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        switch (whatError) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * Saving the position here is what gives onResume a seekPosition of 0 or more to restart from.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.e("play onPause ");
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            try {
                seekPosition = mediaPlayer.getCurrentPosition();
                mediaPlayer.pause();
                progressRunning = false;
                pauseButton.setImageResource(R.drawable.palyvideo_stop1);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The null check covers a prepare that completes after the field was cleared. The saved
     * position is applied before start and then cleared, so a later onResume does not seek back
     * unless playback is paused again.
     */
    @Override
    public void onPrepared(MediaPlayer arg0) {
        progressBar.setVisibility(View.GONE);
        LogUtil.e("onPrepared----------");
        if (mediaPlayer == null) {
            LogUtil.e("onPrepared-----mediaPlayer null-----");
            return;
        }
        pauseButton.setImageResource(R.drawable.playvideo_pause2);
        if (seekPosition >= 0) {
            mediaPlayer.seekTo(seekPosition);
            seekPosition = -1;
        }
        progressRunning = true;
        seekBar.setMax(mediaPlayer.getDuration());
        duration = mediaPlayer.getDuration();

        durationText = getShowTime(duration);
        timeText.setText("00:00:00/" + durationText);

        // The listener is attached only after preparation, so user seeks never reach a player that
        // is still preparing.
        seekBar.setOnSeekBarChangeListener(new SeekListener());
        isPrepared = true;
        mediaPlayer.start();
        mediaPlayer.setDisplay(surfaceHolder);

        new Thread(progressRunnable).start();

        mediaPlayer.setScreenOnWhilePlaying(true);
        surfaceHolder.setKeepScreenOn(true);
    }

    @Override
    protected void onResume() {
        LogUtil.e("play onResume------playPosition : " + seekPosition);
        pauseButton.setImageResource(R.drawable.playvideo_pause2);
        // A positive seekPosition means playback was interrupted. The player is resumed if it
        // still exists, and rebuilt otherwise, with onPrepared seeking to the saved position.
        // While the surface is gone, surfaceCreated does the rebuild.
        super.onResume();
        if (seekPosition >= 0) {
            if (mediaPlayer != null) {
                LogUtil.e("play onResume----bou null : " + seekPosition);
                // Starts a new polling thread only if none is running, so two threads never update
                // the seek bar at once.
                if (!progressRunning) {
                    progressRunning = true;
                    new Thread(progressRunnable).start();
                }
                mediaPlayer.seekTo(seekPosition);
                mediaPlayer.start();
                pauseButton.setImageResource(R.drawable.playvideo_pause2);
            } else if (surfaceHolder.getSurface() != null && surfaceHolder.getSurface().isValid()) {
                LogUtil.e("play onResume------playvideo : " + seekPosition);
                playVideo();
                pauseButton.setImageResource(R.drawable.playvideo_pause2);
            }
        }
    }

    /**
     * The position is kept in the field, not in outState, so it only lasts as long as this
     * instance.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mediaPlayer != null) {
            seekPosition = mediaPlayer.getCurrentPosition();
        }
    }

    /**
     * A drag by the user seeks the player and records the position. Every progress change,
     * including the thread's updates, refreshes the time text, so 65,000 ms of a 200,000 ms video
     * shows 01:05/03:20.
     */
    class SeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress >= 0) {
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                    seekPosition = progress;
                }
                timeText.setText(getShowTime(progress) + "/" + durationText);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Forwards results to UMShareAPI so that shares started from the dialog can deliver their
     * callbacks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
