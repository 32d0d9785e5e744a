/*
 * Plays one video on a SurfaceView with MediaPlayer and lets the user pause, seek, collect, share
 * and rotate. When the share type extra is 1, the link is fetched from the cloud file service;
 * otherwise it comes from the LiveInfo extra. onCreate reads the intent, starts the background
 * requests for device status, video info and view reporting, and builds the views. The surface
 * callback then creates the player and calls playVideo, and onPrepared starts playback. The device
 * status, video info and share worker threads report back through the handler, whose message codes
 * drive control-bar auto-hide, orientation release, collect state, offline text and the delayed
 * surface reveal. playPosition is shared between the surface callback, togglePlayPause, the seek
 * bar and onPrepared: -1 means start from scratch, and any other value is a resume point in
 * milliseconds.
 */
package com.tg.yj.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.LiveInfo;
import com.tg.yj.personal.entity.VideoInfo;
import com.tg.yj.personal.entity.album.CloudFileInfo;
import com.tg.yj.personal.entity.album.CloudFileRequest;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.DeviceStatusRequest;
import com.tg.yj.personal.request.OpreaShareVideoRequest;
import com.tg.yj.personal.request.QueryVideoInfoRequest;
import com.tg.yj.personal.utils.DensityUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.utils.WeiChatShareUtils;
import com.tg.yj.personal.view.CircleImageView;
import com.tg.yj.personal.view.dialog.ShareDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放视频
 */
public class PlayLiveVideoActivity extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        View.OnClickListener {
    /**
     * Intent extra key for the share type; onCreate reads it with a default of -1.
     */
    public static final String SHARE_TYPE = "share_type";
    /**
     * Format mode passed to ToolUtils.conversion when the hit count is shown.
     */
    private final int displayMode = 1;

    /**
     * A value of 1 selects cloud-file playback with a fetched link and a visible seek bar; any
     * other value plays the link from liveInfo. The same value is sent as the share type in every
     * share request.
     */
    public int shareType = -1; // 判断是否是分享的数据

    private RelativeLayout playLayout; // 视频播放区域

    private LinearLayout userLayout; // 视频点赞数量，名称地点显示的布局
    private CircleImageView headImage; // 摄像头头像
    private TextView nameText; // 摄像头名字

    private LinearLayout titleLayout; // 这一块 只有客意在在浏览视频的时候才显示
    private TextView titleText; // 视频标题
    private TextView timesText; // 视频点击数

    private TextView descriptionText; // 视频描述信息
    private ImageView collectButton; // 查看的时候   可以进行收藏操作
    private ImageView pauseButton; // 播放的时候  可以对视频进行 播放暂停操作
    public ImageView zoomIn; // 视频可以放大 全屏播放

    private LinearLayout bottomLayout; // 底部 mediacontroll 视频 播放 暂停
    private SeekBar seekBar;
    private ProgressBar progressBar;

    private View titleView; // 竖屏的时候顶部的标题布局
    private ImageView backButton; // 竖屏的时候 返回按钮
    private TextView centerTitle; // 竖屏的时候 title

    private View landscapeTitleLayout; // 横屏的时候，标题布局
    private ImageView landscapeBackButton; // 横屏的时候 返回按钮
    private TextView landscapeTitle;
    private ImageView landscapeShareButton; // 横屏的时候 分享按钮

    /**
     * Filled from the server's isCollected flag by handler message 123 and flipped by message 456;
     * the collect click reads it to choose between operation 4 and operation 3.
     */
    private boolean isCollected; // 视频是否被收藏
    /**
     * While true, message 1 leaves both control bars untouched; a touch on the play area clears it
     * and shows the bottom bar.
     */
    private boolean isShareShowing = false;
    /**
     * Updated from the device status reply in message 457. The defaults mean file mode, which
     * sends no status request, never shows offline text, and playVideo shows the loading bar only
     * while this is true.
     */
    private boolean isOnline = true;
    private boolean isDeviceOn = false;
    private TextView offlineText; // 点击播放的时候 显示 连接错误信息

    /**
     * The media source handed to MediaPlayer. It is set from liveInfo in onCreate or by
     * CloudFileTask once the file link arrives; while it is null, playVideo either waits for the
     * callback or shows a toast.
     */
    public String strUrl; // 点击的时候 视频文件的播放连接

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    /**
     * Set by onCompletion and cleared by playVideo; togglePlayPause reloads from the start instead
     * of resuming while it is set.
     */
    private boolean isCompleted;
    /**
     * Loop condition of progressUpdater. onPrepared sets it; completion, reset and surface
     * destruction clear it, which ends the loop.
     */
    private boolean isPlaying = false;
    private boolean isPortrait = true;
    /**
     * Resume point in milliseconds, or -1 when there is none. It is recorded on pause, seek and
     * share dialog and consumed by onPrepared or togglePlayPause.
     */
    private int playPosition = -1;
    /**
     * Set in onPrepared. togglePlayPause uses it to treat a paused non-file stream as finished,
     * and destoryMediaPlayer uses it to choose between direct release and reset-and-release on a
     * worker thread.
     */
    private boolean isPrepared = false; // if mediaplayer  onPrepared(MediaPlayer mp) method

    /**
     * Duration in milliseconds from onPrepared, used to fill the seek bar to its end on
     * completion.
     */
    private long duration;

    /**
     * Read from the display in onCreate; orientationChange refreshes the width when it returns to
     * portrait.
     */
    private int screenWidth;
    private int screenHeight;

    /**
     * Filled by loadCloudFile just before CloudFileTask sends it.
     */
    protected CloudFileRequest cloudFileRequest = new CloudFileRequest();
    /**
     * Source id from liveInfo in file mode; it becomes the requested fileId.
     */
    private int sourceId;

    /**
     * From the isBanner extra. When true, the title block is kept hidden, the device check uses
     * the deviceNum extra with type 2, and the video info query and view report are skipped.
     */
    public boolean isBanner = false; // 是否是banner进来的

    private LiveInfo liveInfo;
    private VideoInfo videoInfo;

    private AudioManager audioManager;

    private ShareDialog shareDialog;
    /**
     * Built on the thread that constructs the activity, the main thread, so every case below runs
     * on the UI thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Codes used here: 1 toggles the control bars, 5 hands orientation back to the sensor,
            // 123 carries a VideoInfo, 456 flips the collect state, 457 carries the device status
            // and 458 reveals the surface.
            switch (msg.what) {
                case 1:
                    if (!isShareShowing) { // 分享界面没有显示
                        LogUtil.i("isPortrait : " + isPortrait + " , isShareButoom :　" + isShareShowing);
                        // In portrait only the bottom bar toggles. A hidden bar is shown and
                        // another message 1 is queued 5 s later, so it hides itself: a tap at 0 s
                        // shows it, and it is gone at 5 s.
                        if (isPortrait) {
                            // 如果bottom显示  隐藏 提示  播放进度条隐藏 播放视频的时候显示  开控隐藏视屏
                            if (bottomLayout.getVisibility() == View.VISIBLE) {
                                bottomLayout.setVisibility(View.GONE);
                                // Dropping queued message 1 keeps a pending auto-hide from showing
                                // the bar again right after a manual hide.
                                handler.removeMessages(1);
                            } else { // 竖屏 显示标题  显示videolistcontrol
                                bottomLayout.setVisibility(View.VISIBLE);
                                handler.sendEmptyMessageDelayed(1, 5000);
                            }
                        } else { //横屏 终端或者隐藏 标题布局  videolistcontrol
                            // In landscape the title bar and bottom bar move together; if either
                            // is visible, both are hidden.
                            if (landscapeTitleLayout.getVisibility() == View.VISIBLE || bottomLayout.getVisibility() == View.VISIBLE) {
                                landscapeTitleLayout.setVisibility(View.GONE);
                                bottomLayout.setVisibility(View.GONE);
                                handler.removeMessages(1);
                            } else {
                                landscapeTitleLayout.setVisibility(View.VISIBLE);
                                bottomLayout.setVisibility(View.VISIBLE);
                                handler.sendEmptyMessageDelayed(1, 5000);
                            }

                        }
                    }

                    break;
                // Queued 3 s after a forced rotation so that the sensor decides the orientation
                // again and the user can turn the device freely.
                case 5:
                    // 方式1：SCREEN_ORIENTATION_FULL_SENSOR 由物理感应器决定显示方向
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    break;
                // Sent by QueryVideoInfoTask after a successful reply; msg.obj is always a
                // VideoInfo here.
                case 123: // videoinfo
                    videoInfo = (VideoInfo) msg.obj;
                    LogUtil.i("result  videoInfo---" + videoInfo.toString());
                    // The collect button is made visible here, after the server has said whether
                    // the video is collected.
                    collectButton.setVisibility(View.VISIBLE); // 于服务器交互过后  才判断是否显示
                    // Only 0 counts as not collected; any other value shows the collected icon.
                    if (videoInfo.getIsCollected() == 0) { // 取消收藏  传入 4  CANCEL_COLLECT = 4;
                        collectButton.setImageResource(com.tg.yj.personal.R.drawable.palyvideo_uncollected1);
                        isCollected = false;
                    } else {
                        collectButton.setImageResource(com.tg.yj.personal.R.drawable.palyvideo_collected1);
                        isCollected = true;
                    }
                    break;
                // Sent by ShareVideoTask after a successful collect or uncollect request. The
                // local state and icon are flipped rather than read again from the server.
                case 456: //OPREATE_COLLECT_VIDEO	 = 3;  进行了操作  收藏 或者 取消收藏 的时候 进行判断图标的显示
                    if (isCollected) { // 取消 收藏的过程中
                        isCollected = false;
                        collectButton.setImageResource(com.tg.yj.personal.R.drawable.palyvideo_uncollected1);
                    } else { // 表示 未收藏 返回 开始收藏的过程
                        isCollected = true;
                        collectButton.setImageResource(com.tg.yj.personal.R.drawable.palyvideo_collected1);
                    }
                    LogUtil.i("isClection :　" + isCollected);
                    break;
                case 457:
                    // msg.obj is null when the request or parsing failed or the msg array was
                    // empty, so the previous isOnline and isDeviceOn values are kept.
                    if (null != msg.obj) {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        // optString gives an empty string for a missing key, so a missing field
                        // counts as offline or off.
                        isOnline = jsonObject.optString("online").equals("yes");
                        isDeviceOn = jsonObject.optString("deviceStatus").equals("on");
                    }
                    // Offline takes priority: the device-off text appears only when the camera is
                    // online but its status is not on. Either case hides the loading bar.
                    if (!isOnline) {
                        offlineText.setText(com.tg.yj.personal.R.string.camera_offline);
                        offlineText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else if (!isDeviceOn) { // if isOnline  判断摄像头是否在线
                        offlineText.setText(com.tg.yj.personal.R.string.cam_off);
                        offlineText.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
                // Sent 1.5 s after initViews looks up the surface view.
                case 458:
                    surfaceView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * 为防止其他应用播放时弹出, 请求获取音频焦点
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
        }
    };

    /**
     * The AudioManager is fetched lazily. Full focus on the music stream is requested, and the
     * method returns true only when it is granted; onCreate ignores the result, and the listener
     * does nothing on focus changes, so playback is not paused on loss.
     */
    private boolean requestAudioFocus() {

        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        int result = audioManager.requestAudioFocus(
                audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    // 请求视频资料的操作 ：是否收藏  点赞
    private QueryVideoInfoRequest videoInfoRequest = new QueryVideoInfoRequest();
    // 配置请求分享的参数
    private OpreaShareVideoRequest shareVideoRequest = new OpreaShareVideoRequest();

    // 初始化标题部分
    private void initTitleViews() {
        // Portrait title bar; orientationChange later toggles titleView, so this must run before
        // any configuration change.
        titleView = findViewById(com.tg.yj.personal.R.id.include_play_video_title);
        backButton = (ImageView) findViewById(com.tg.yj.personal.R.id.iv_head_title_left);
        centerTitle = (TextView) findViewById(com.tg.yj.personal.R.id.tv_head_title_center);
        centerTitle.setText(com.tg.yj.personal.R.string.video_detail);

        // 按钮监听事件
        backButton.setOnClickListener(this);

        centerTitle.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * 初始化View
     */
    private void initViews() {

        // Needs liveInfo and shareType set by onCreate, because the hit count, nickname,
        // description and seek bar visibility depend on them.
        userLayout = (LinearLayout) findViewById(com.tg.yj.personal.R.id.ll_live_play_user);
        headImage = (CircleImageView) findViewById(com.tg.yj.personal.R.id.iv_live_play_head);
        nameText = (TextView) findViewById(com.tg.yj.personal.R.id.tv_live_play_name);

        titleLayout = (LinearLayout) findViewById(com.tg.yj.personal.R.id.ll_live_play_title);

        // A banner entry hides the title block here, and orientationChange keeps it hidden on
        // return to portrait.
        if (isBanner) { // 进入之后 不显示标题  但是点击播放分享项目后  回退 显示标题
            titleLayout.setVisibility(View.GONE);
        }

        titleText = (TextView) findViewById(com.tg.yj.personal.R.id.tv_live_play_title);
        timesText = (TextView) findViewById(com.tg.yj.personal.R.id.tv_live_play_times);

        // Adds one to count the current view, so a video with 41 hits is shown as the conversion
        // of 42.
        timesText.setText(ToolUtils.conversion(liveInfo.getHits() + 1, displayMode));

        // The landscape title bar starts hidden; orientationChange or message 1 in landscape shows
        // it.
        landscapeTitleLayout = findViewById(com.tg.yj.personal.R.id.fm_include_play_video_title);
        landscapeTitleLayout.setVisibility(View.GONE);
        landscapeBackButton = (ImageView) findViewById(com.tg.yj.personal.R.id.iv_landscape_head_title_left);
        landscapeBackButton.setOnClickListener(this);
        landscapeTitle = (TextView) findViewById(com.tg.yj.personal.R.id.tv_landscape_head_title_center);
        landscapeTitle.setText(getString(com.tg.yj.personal.R.string.video_details));
        landscapeShareButton = (ImageView) findViewById(com.tg.yj.personal.R.id.iv_landscape_head_title_right);
        // Shown with its parent, the landscape title bar, which portrait keeps hidden.
        landscapeShareButton.setVisibility(View.VISIBLE);
        landscapeShareButton.setImageResource(com.tg.yj.personal.R.drawable.icon_share); // 设置图片
        landscapeShareButton.setOnClickListener(this);

        surfaceView = (SurfaceView) findViewById(com.tg.yj.personal.R.id.paly_surfaceView);
        // The surface stays as laid out for 1.5 s before message 458 makes it visible.
        handler.sendEmptyMessageDelayed(458, 1500); // 延迟1.5秒之后显示

        descriptionText = (TextView) findViewById(com.tg.yj.personal.R.id.tv_live_player_description);
        pauseButton = (ImageView) findViewById(com.tg.yj.personal.R.id.paly_pause);
        collectButton = (ImageView) findViewById(com.tg.yj.personal.R.id.paly_collect);
        zoomIn = (ImageView) findViewById(com.tg.yj.personal.R.id.zoom_in);
        seekBar = (SeekBar) findViewById(com.tg.yj.personal.R.id.seekbar);
        // The seek bar is used only for cloud files. Other sources get INVISIBLE, which keeps its
        // space in the layout.
        if (shareType != 1) {
            seekBar.setVisibility(View.INVISIBLE);
        }
        progressBar = (ProgressBar) findViewById(com.tg.yj.personal.R.id.progressBar);

        bottomLayout = (LinearLayout) findViewById(com.tg.yj.personal.R.id.layout_bottom);

        playLayout = (RelativeLayout) findViewById(com.tg.yj.personal.R.id.rl_play_video);
        // Touches anywhere in the play area toggle the control bars through touchListener.
        playLayout.setOnTouchListener(touchListener);

        pauseButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        zoomIn.setOnClickListener(this);

        if (!TextUtils.isEmpty(liveInfo.getAccNickName())) {
            nameText.setText(liveInfo.getAccNickName());
        } else {
            nameText.setText(getString(com.tg.yj.personal.R.string.unknow_user));
        }
        descriptionText.setText(liveInfo.getDescription());

        // Transparent format and the holder callback below tie the player's lifecycle to the
        // surface.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        // This call is deprecated and has no effect from API level 11, where the type is set
        // automatically.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // 通过CallBack来响应Surface的创建和变化
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // A new player is created on every surface creation, both the first time and when
                // the surface comes back. A recorded position is resumed directly; otherwise
                // playVideo loads the source.
                LogUtil.e("surfaceCreated-----");
                // 先创建后播放
                initMediaPlayer();
                pauseButton.setImageResource(com.tg.yj.personal.R.drawable.playvideo_pause2);
                if (playPosition >= 0 && mediaPlayer != null) { // 记住播放到当前进度
                    LogUtil.e("play onResume----bou null : " + playPosition);

                    isPlaying = true;
                    mediaPlayer.seekTo(playPosition);
                    mediaPlayer.start();

                    pauseButton.setImageResource(com.tg.yj.personal.R.drawable.playvideo_pause2);
                } else { // 返回键播放的时候 返回键 surfaceholder 创建 然后再次播放
                    LogUtil.e("play onResume------playvideo : " + playPosition);
                    playVideo();
                    pauseButton.setImageResource(com.tg.yj.personal.R.drawable.playvideo_pause2);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Clearing the position first makes the next surfaceCreated go through playVideo.
                // Clearing isPlaying ends the progress loop.
                playPosition = -1;
                destoryMediaPlayer();
                isPlaying = false;
            }
        });

        offlineText = (TextView) findViewById(com.tg.yj.personal.R.id.tv_not_online);

    }

    private void playVideo() {

        /**
         * 在视频结束时调用 重新播放
         */
        LogUtil.e("playVideo-----");
        // Without a link the flow stops at the toast. With one, prepareAsync returns at once and
        // onPrepared later hides the loading bar and starts playback.
        if (isOnline) {
            progressBar.setVisibility(View.VISIBLE); // 进度条显示
        }

        pauseButton.setImageResource(com.tg.yj.personal.R.drawable.playvideo_pause2);
        seekBar.setProgress(0);
        isCompleted = false;

        // Returns the player to the idle state so setDataSource is allowed again; it needs the
        // player that initMediaPlayer created in surfaceCreated.
        resetMediaPlayer();
        try {
            if (shareType == 1) { // 播放文件
                // The link is not known yet, so only a callback is stored; CloudFileTask calls it
                // from onPostExecute on the UI thread when the link arrives. If the link arrived
                // first, strUrl is already set and the else branch runs.
                if (null == strUrl) {
                    LogUtil.e("strUrl --- null--- 请求文件的播放链接");
                    callBack = new UrlCallback() {
                        @Override
                        public void onUrlReceived(String strUrl) {
                            try {
                                PlayLiveVideoActivity.this.strUrl = strUrl;
                                if (PlayLiveVideoActivity.this.strUrl == null) {
                                    Toast.makeText(PlayLiveVideoActivity.this, "视频地址为空 strUrl " + PlayLiveVideoActivity.this.strUrl, Toast.LENGTH_SHORT).show();
                                } else {
                                    LogUtil.e("strUrl---callBack------" + PlayLiveVideoActivity.this.strUrl);
                                    // Runs on the UI thread from CloudFileTask, on the player
                                    // prepared by the earlier reset.
                                    mediaPlayer.setDataSource(PlayLiveVideoActivity.this.strUrl);
                                    mediaPlayer.prepareAsync();
                                }

                            } catch (IOException e) {
                                e.printStackTrace();
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    };
                } else { // 设置url
                    LogUtil.e("strUrl---------" + strUrl);
                    mediaPlayer.setDataSource(strUrl); // cloudFileInfo
                    mediaPlayer.prepareAsync(); // 准备同步
                }
            } else { // 播放直播
                // Only a non-null link is prepared; a null one just shows a toast and leaves the
                // loading bar up.
                if (null == strUrl) {
                    Toast.makeText(this, "视频地址为空 strUrl " + strUrl, Toast.LENGTH_SHORT).show();
                } else {
                    mediaPlayer.setDataSource(strUrl); // hls
                    mediaPlayer.prepareAsync(); // 准备同步
                }

            }
        } catch (IOException e) {
            // setDataSource failures end here; the loading bar is hidden, and no other message is
            // shown.
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
            LogUtil.d("加载视频错误！");
        }
    }

    /**
     * Assigned by playVideo or setMyCallBack and called by CloudFileTask for each received file
     * link.
     */
    UrlCallback callBack;

    interface UrlCallback {
        void onUrlReceived(String result);
    }

    /**
     * Replaces any callback that playVideo installed.
     */
    public void setMyCallBack(UrlCallback callback) {
        callBack = callback;
    }


    // 发送分享请求
    private void sendShareRequest() {
        // The caller sets the operation type first: onCreate uses 2 for the view report, and the
        // collect button uses 3 or 4. The long account id is narrowed to int for this request.
        shareVideoRequest.setShareType(shareType);
        shareVideoRequest.setShareId(liveInfo.getId()); //ID
        shareVideoRequest.setAccountId((int) TgApplication.getCurrentUser().getId());
        shareVideoRequest.setClientId(ToolUtils.getImei(this));
        // Runs on a plain thread; any UI result comes back through the handler.
        new Thread(new ShareVideoTask()).start();
    }

    // 请求视频文件 资料
    class QueryVideoInfoTask implements Runnable {
        VideoInfo videoInfo;

        @Override
        public void run() {
            // Runs on a worker thread. A null reply is ignored, so the collect button stays as
            // laid out.
            String result = HttpUtil.queryVideoInfo(videoInfoRequest); //　点击视频的时候请求详细信息
            if (result != null) {
                try {
                    videoInfo = new VideoInfo();
                    JSONObject jsObj = new JSONObject(result);
                    final String message = jsObj.getString("message");
                    String strResult = jsObj.getString("result");
                    // The string "0" in result means success. The collected and liked flags and
                    // the numeric id are read from the msg object; any missing key throws
                    // JSONException, which is caught below.
                    if (strResult.equals("0")) { // result为0 表示成功
                        JSONObject msgJson = jsObj.getJSONObject("msg");
                        if (null != msgJson) {
                            int isCollected = msgJson.getInt("isCollected");
                            int isLiked = msgJson.getInt("isLiked"); // 是否喜欢该视频
                            String id = msgJson.getString("id");
                            videoInfo.setId(Integer.valueOf(id));
                            videoInfo.setIsCollected(isCollected);
                            videoInfo.setIsLiked(isLiked);
                            LogUtil.i("videoInfoRequest result -----" + result);
                            Message msg = new Message();
                            msg.obj = videoInfo;
                            msg.what = 123;
                            handler.sendMessage(msg);
                        }

                    } else {
                        // On failure, the server message is shown through the handler because this
                        // thread has no UI access.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToolUtils.showTip(getApplicationContext(), message, true);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 数据交互线程  操作分享
    class ShareVideoTask implements Runnable {
        @Override
        public void run() {
            // A successful reply for any operation other than 2 sends 456, so the view report made
            // in onCreate never flips the collect icon.
            String result = HttpUtil.getOperaShareVideo(shareVideoRequest);
            if (result != null) {
                try {
                    JSONObject jsObj = new JSONObject(result);
                    String strResult = jsObj.optString("result");
                    final String message = jsObj.optString("message");
                    if (strResult.equals("0")) {
                        if (shareVideoRequest.getType() != 2) {
                            handler.sendEmptyMessage(456); // 收藏操作完毕  或者取消收藏操作
                        }
                    } else { // result 不是0　　进行提示　操作失败
                        // A plain Thread has no Looper, so showTip runs on the main thread
                        // through the handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToolUtils.showTip(getApplicationContext(), message, true);
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 暂停键和播放功能
     */
    private void togglePlayPause() {
        // Requires a player. While playing, the position is stored and playback pauses. Otherwise
        // it resumes from playPosition, and a completed video reloads from the start through
        // playVideo.
        offlineText.setVisibility(View.GONE);
        if (mediaPlayer.isPlaying()) {
            pauseButton
                    .setImageResource(com.tg.yj.personal.R.drawable.palyvideo_stop1);

            playPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
        } else {
            LogUtil.e("pouse : playPosition : " + playPosition + " isComplted : " + isCompleted);
            // Once prepared, a paused non-file stream counts as finished. For example, pausing at
            // 30000 ms stores 30000; on play, the player seeks there and starts, then the
            // completed flag sends it through playVideo, which reloads the link.
            if (shareType != 1 && isPrepared) { // mediaplayer prepared 之后 设置直播 完成  播放完毕 没有拖动进度条
                isCompleted = true;
            }
            // Set only by a pause here, a seek bar drag or the share dialog; -1 skips the direct
            // resume.
            if (playPosition >= 0) { // 设置播放位置开始播放
                mediaPlayer.seekTo(playPosition);
                mediaPlayer.start();
                pauseButton.setImageResource(com.tg.yj.personal.R.drawable.playvideo_pause2);
            }
            if (isCompleted) {
                playPosition = -1;
                playVideo();
            }

        }
    }


    /**
     * 摄像头在线状态请求任务
     */
    class DeviceStatusTask implements Runnable {
        /**
         * Always sends message 457, with a null obj when the request or parsing fails, so the
         * handler falls back to the current flags.
         */
        DeviceStatusRequest request;

        public DeviceStatusTask(DeviceStatusRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            JSONObject jsonObject = null;
            String result = HttpUtil.getDeviceStatus(request);
            if (result != null) {
                try {
                    JSONObject jsonResult = new JSONObject(result);
                    // Only the first entry of the msg array is used as the device status.
                    JSONArray array = jsonResult.getJSONArray("msg");
                    if (array != null && array.length() > 0) {
                        jsonObject = array.getJSONObject(0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Message msg = handler.obtainMessage();
            msg.what = 457;
            msg.obj = jsonObject;
            handler.sendMessage(msg);

        }
    }


    /**
     * SeekBar点击响应
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {

            // Only user drags seek. Progress is in milliseconds because onPrepared sets the
            // maximum to the duration, and it is also stored so that a later pause and resume
            // continues from there.
            if (progress >= 0 && fromUser) {
                mediaPlayer.seekTo(progress);
                playPosition = progress;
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
     * 分享对话框
     */
    private void showShareDialog() {
        // 显示弹出分享框
        if (mediaPlayer.isPlaying()) {
            // The video pauses while the dialog is open. The stored position lets togglePlayPause
            // resume at the same point.
            playPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            pauseButton.setImageResource(com.tg.yj.personal.R.drawable.palyvideo_stop1);
        }

        shareDialog = new ShareDialog(this);
        shareDialog.show();
        shareDialog.setVisibale(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE);
        // 微信分享   微信朋友圈
        shareDialog.setCallBack(new ShareDialog.MyCallBack() {
            @Override
            public void shareWeichat() {
                // Nothing happens while the link is null, and the dialog stays open. Otherwise the
                // link is shared to WeChat inside a web player address and the dialog closes.
                if (strUrl != null) {
                    new WeiChatShareUtils(PlayLiveVideoActivity.this).shareVideo(SHARE_MEDIA.WEIXIN,
                            "http://hlsplayer.example/hls.htm?hls=" + strUrl);
                    shareDialog.dismiss();
                }
            }

            @Override
            public void shareWeichatMoments() {
                // Same as above, but the target is the WeChat Moments feed.
                if (strUrl != null) {
                    new WeiChatShareUtils(PlayLiveVideoActivity.this).shareVideo(SHARE_MEDIA.WEIXIN_CIRCLE,
                            "http://hlsplayer.example/hls.htm?hls=" + strUrl);
                    shareDialog.dismiss();
                }
            }

        });
    }

    /**
     * 请求文件地址的 播放连接
     */
    private void loadCloudFile() {
        // The fileId is the source id from liveInfo, and the remaining fields are fixed request
        // values. The clientId is the terminal id.
        cloudFileRequest.fileId = String.valueOf(sourceId);
        cloudFileRequest.fileType = "0";
        cloudFileRequest.fileCategory = "2";
        cloudFileRequest.clientId = ToolUtils.getTerminalId(getActivity());
        new CloudFileTask(cloudFileRequest).execute();
    }

    /**
     * doInBackground does the network call off the UI thread; onPostExecute parses the reply on
     * the UI thread, so it may call the player and views directly.
     */
    class CloudFileTask extends AsyncTask<Void, Void, String> {
        CloudFileRequest request;

        public CloudFileTask(CloudFileRequest request) {
            this.request = request;
        }

        @Override
        protected String doInBackground(Void... params) {
            LogUtil.i("请求文件的播放链接---");
            return HttpUtil.getCloudFileList(request);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (null != result) {
                LogUtil.d("getCloudFileList result" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String strResult = jsonObject.getString("result");
                    String message = jsonObject.getString("message");
                    if (strResult.equals("0")) {
                        // Each recordList entry overwrites strUrl and fires the callback once, so
                        // the link kept in strUrl is the last entry's. A missing list leaves both
                        // unchanged.
                        JSONArray array = jsonObject.getJSONObject("msg").optJSONArray("recordList");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                jsonObject = array.getJSONObject(i);
                                CloudFileInfo fileInfo = new CloudFileInfo();
                                fileInfo.fileUrl = jsonObject.optString("fileUrl");
                                strUrl = fileInfo.fileUrl;
                                LogUtil.e("strUrl cloud -----" + strUrl);
                                if (null != callBack) {
                                    LogUtil.i("strUrl--callBack-JSONObject-" + fileInfo.fileUrl);
                                    callBack.onUrlReceived(fileInfo.fileUrl);
                                }
                            }
                        }
                    } else {
                        // A result other than "0" shows the server message as a tip.
                        ToolUtils.showTip(BaseActivity.getActivity(), message, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on its own thread, started by each onPrepared. It keeps copying the current position to
     * the seek bar while isPlaying is true and ends once that flag is cleared.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            try {
                while (isPlaying) {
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
     * ACTION_DOWN in the play area sends message 1 to toggle the bars. Returning false leaves the
     * event for other handlers.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int id = view.getId();
            if (id == com.tg.yj.personal.R.id.rl_play_video) { // 点击视频区域
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isShareShowing){
                        isShareShowing = false;
                        bottomLayout.setVisibility(View.VISIBLE);
                        }
                    handler.sendEmptyMessage(1);
                }
            }
            return false;
        }
    };

    /**
     * 点击响应
     */
    @Override
    public void onClick(View v) {
        // Dispatches every button click of the screen. Collect and share go to the server or
        // dialog, and the two orientation buttons force a rotation that is released after 3 s.
        switch (v.getId()) {
            case com.tg.yj.personal.R.id.paly_pause: // 暂停播放
                togglePlayPause();
                break;
            case com.tg.yj.personal.R.id.paly_collect: // 收藏
                // 未收藏则收藏  已收藏则取消收藏  传递参数到服务器
                if (isCollected) {
                    shareVideoRequest.setType(4);
                } else {
                    shareVideoRequest.setType(3);
                }
                sendShareRequest();
                break;
            case com.tg.yj.personal.R.id.zoom_in: // 横竖屏切换
                // Forces landscape. Message 5, 3 s later, returns control to the sensor, so
                // turning the device back to portrait works again.
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    handler.sendEmptyMessageDelayed(5, 3000); // 3秒后恢复由感应器决定方向
                }
                break;
            case com.tg.yj.personal.R.id.iv_head_title_left: // 退出
                // Returns result code 12 with the liveInfo id, the same as a hardware back press.
                Intent toMain = new Intent();
                toMain.putExtra("id", liveInfo.getId());
                setResult(12, toMain);
                finish();
                break;
            case com.tg.yj.personal.R.id.iv_landscape_head_title_left: // 横屏切换至竖屏
                // Forces portrait only when the current configuration is landscape, with the same
                // 3 s hand-back to the sensor.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 当前为　横屏变为竖屏
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    handler.sendEmptyMessageDelayed(5, 3000);

                }
                break;
            case com.tg.yj.personal.R.id.iv_landscape_head_title_right: // 横屏时点击分享
                showShareDialog();
                break;
        }
    }

    /**
     * 横竖屏切换时的配置变化
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // orientationChange takes its mode from the current resources configuration, which at this
        // point reflects newConfig.
        orientationChange(newConfig.orientation);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不设置强制旋转  当前方向跟随屏幕旋转发生变化
        // 方式1：SCREEN_ORIENTATION_FULL_SENSOR 由物理感应器决定显示方向
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        // The sensor orientation is requested before setContentView, so the first layout already
        // follows the device.
        super.onCreate(savedInstanceState);
        setContentView(com.tg.yj.personal.R.layout.activity_play_live);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // 请求焦点
        requestAudioFocus();

        Intent intent = getIntent();
        // The live_info extra must be present; liveInfo is dereferenced without a null check
        // throughout onCreate and initViews.
        isBanner = intent.getBooleanExtra("isBanner", false);
        String DeviceNum = intent.getStringExtra("deviceNum"); // banner里面的deviceNum
        liveInfo = (LiveInfo) intent.getParcelableExtra("live_info");
        shareType = intent.getIntExtra(SHARE_TYPE, -1);
        LogUtil.d("shareType = "+shareType);

        // In file mode the play link is fetched asynchronously. Otherwise the link comes from
        // liveInfo, and the camera status is checked: banner entries send the deviceNum extra with
        // type 2, and others send the source id with type 3.
        if (shareType == 1) {
            sourceId = liveInfo.getSourceId(); // 资源ID
            LogUtil.i("sourceId ----" + sourceId);
            loadCloudFile();
        } else {
            strUrl = liveInfo.getHLS(); // 视频播放链接
            LogUtil.i("HLS ----" + strUrl);
            // 点击视频进行播放的时候  请求此操作

            DeviceStatusRequest mRequest = new DeviceStatusRequest();
            if (isBanner) {
                // bannner进来之后 进行播放的时候 判断摄像头是否在线
                mRequest.setDeviceNum(DeviceNum);
                mRequest.setType(2);
            } else {
                mRequest.setDeviceNum(liveInfo.getSourceId() + "");
                mRequest.setType(3);
            }

            new Thread(new DeviceStatusTask(mRequest)).start();

        }

        LogUtil.i("liveInfo : " + liveInfo.toString());
        initTitleViews();
        initViews();

        // First auto-hide of the controls, 5 s after start.
        handler.sendEmptyMessageDelayed(1, 5000);

        // 向服务器发送信息
        videoInfoRequest.setShareId("" + liveInfo.getId()); // liveInfo ID

        videoInfoRequest.setAccountId(String.valueOf(TgApplication.getCurrentUser().getId()));
        videoInfoRequest.setClientId(ToolUtils.getImei(this));

        // Non-banner entries query the collect state and report the view as operation 2, whose
        // success does not change the collect icon.
        if (!isBanner) { // liveInfo 进来则这样 于服务器进行交互
            new Thread(new QueryVideoInfoTask()).start();
            // 请求交互  发送观看信息
            shareVideoRequest.setType(2); // 设置向数据交互的时候 操作的参数是什么
            sendShareRequest();
        }
    }


    @Override
    protected void onDestroy() {
        // Gives up the focus taken in onCreate.
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        super.onDestroy();
    }


    /**
     * 播放完毕后回调
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        // The seek bar is filled to the full duration, and the pause icon is shown. The progress
        // loop stops, and the next play click reloads from the start.
        isCompleted = true; // 播放完毕
        seekBar.setProgress(Integer.parseInt(String.valueOf(duration)));
        isPlaying = false;
        pauseButton.setImageResource(com.tg.yj.personal.R.drawable.palyvideo_stop1);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only an already recorded position is refreshed to the player's current one; -1 stays -1.
        if (mediaPlayer != null && playPosition >= 0) { // so  记住进度 以变为 小窗口播放
            playPosition = mediaPlayer.getCurrentPosition();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.e("play onPause ");
    }

    @Override
    protected void onResume() {
        LogUtil.e("play onResume------playPosition : " + playPosition);
        super.onResume();
    }


    // 按键监听设置
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press, with repeat count 0, is consumed. It returns result code 12 with
        // the liveInfo id and finishes; other keys go to the default handling.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) { // 退出
            ret = true;
            Intent toMain = new Intent();
            toMain.putExtra("id", liveInfo.getId());
            setResult(12, toMain);
            finish();
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }


    /**
     * 销毁surface是停止播放 并回收资源
     */
    public void destoryMediaPlayer() {

        // A playing player is stopped first. A prepared player is released on the calling thread;
        // otherwise reset and release run on a new thread, away from the UI thread.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (isPrepared == true) {
                mediaPlayer.release();
            } else {
                final MediaPlayer player = mediaPlayer;
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        player.reset();
                        player.release();
                    }
                }.start();
            }

        }
    }

    /**
     * 初始化mediaPlayer
     */
    public void initMediaPlayer() {

        // A new player is created on each call, with this activity as its completion, prepared,
        // buffering and error listener. setDisplay needs the holder's surface, which is why this
        // runs from surfaceCreated.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setDisplay(surfaceHolder);

    }

    /**
     * 重置mediaPlayer
     */
    public void resetMediaPlayer() {
        // Stop errors are caught and printed. The reset then runs regardless and returns the
        // player to idle; listeners and display are applied again afterwards.
        try {
            if (mediaPlayer != null) {
                isPlaying = false;
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setDisplay(surfaceHolder);
    }

    /**
     * Buffering progress is not shown.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * OnError
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) { // 播放视屏发生错误的时候  报错

        // Any error shows the failure text and hides the loading bar. An unknown error or an
        // unsupported or timed-out extra resets the player, and a dead media server reloads
        // through playVideo. Returning false makes MediaPlayer call onCompletion next, which marks
        // the video completed.
        LogUtil.e("onError----------");
        LogUtil.e("what : " + what + " extra : " + extra);
        offlineText.setVisibility(View.VISIBLE);
        offlineText.setText("播放失败");
        progressBar.setVisibility(View.GONE);
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN: // 当视频文件未关闭存在的时候，只会报错错误码为1，此时显示文件不在线或者为关闭状态
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED: // 视频文件开启，后台不再返回视频数据是，报错错误码为100
                playVideo();
                break;
            default:
                break;
        }

        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }

                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                }
                break;
            default:
                break;

        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Both the loading bar and the offline text are hidden as soon as the source is ready.
        progressBar.setVisibility(View.GONE);
        offlineText.setVisibility(View.GONE);
        LogUtil.e("onPrepared----------");
        if (null == mediaPlayer) {
            LogUtil.e("onPrepared-----mediaPlayer null-----");
        } else {
            pauseButton.setImageResource(com.tg.yj.personal.R.drawable.playvideo_pause2);
            // 恢复进度条
            if (playPosition >= 0) {
                mediaPlayer.seekTo(playPosition);
                playPosition = -1;
            }

            isPlaying = true;
            // Because the maximum is the duration in milliseconds, seek bar progress values map
            // directly to player positions.
            seekBar.setMax(mediaPlayer.getDuration());
            duration = mediaPlayer.getDuration();

            seekBar.setOnSeekBarChangeListener(new SeekBarListener());
            mediaPlayer.setScreenOnWhilePlaying(true);
            surfaceHolder.setKeepScreenOn(true);
            isPrepared = true;
            mediaPlayer.start();
            // Each preparation starts its own progress thread.
            new Thread(progressUpdater).start();
        }
    }

    /**
     * 此方法用于在横竖屏切换时改变控件的大小和位置
     *
     */
    public void orientationChange(int o) {

        // The mode is read from the current configuration. Landscape hides the details and
        // portrait title and shows the translucent landscape title, and the play area fills the
        // parent with zero side margins.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;
            zoomIn.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE); // 视频描述信息
            userLayout.setVisibility(View.GONE); // 视频点赞数量，名称地点显示的布局
            titleLayout.setVisibility(View.GONE);

            landscapeTitleLayout.setVisibility(View.VISIBLE); // 标题 布局
            titleView.setVisibility(View.GONE); // 上面的布局消失 // 竖屏的标题在横屏那里

            landscapeTitleLayout.setBackgroundColor(getResources().getColor(com.tg.yj.personal.R.color.transparent_50));
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) playLayout
                    .getLayoutParams();
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
            lp.leftMargin = DensityUtils.px2dp(this, 0);
            lp.rightMargin = DensityUtils.px2dp(this, 0);

            playLayout.setLayoutParams(lp);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            // Portrait restores the detail views and title; the title block is still hidden for
            // banner entries.
            isPortrait = true;
            titleView.setVisibility(View.VISIBLE);
            zoomIn.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.VISIBLE);
            if (isBanner) {
                titleLayout.setVisibility(View.GONE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
            }

            landscapeTitleLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) playLayout
                    .getLayoutParams();
            // Portrait size comes from the screen width in the new orientation. For example, with
            // 1080 px the width is 1080*43/45 = 1032 and the height is 1080*9/16 = 607.
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            lp.width = screenWidth * 43 / 45;
            lp.height = screenWidth * 9 / 16;

            playLayout.setLayoutParams(lp);

            // Schedules the next control auto-hide, 5 s after returning to portrait.
            handler.sendEmptyMessageDelayed(1, 5000);
        }

    }

    @Override
    public void onStop() {
        // Only logs; playback ends through surfaceDestroyed, not here.
        LogUtil.d("onstop");
        super.onStop();
    }

}
