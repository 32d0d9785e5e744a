/*
 * Runs a call screen that plays the peer's stream and sends this side's camera and microphone, in
 * either a video layout or a voice-only layout. onResume binds MsgService. The connection
 * registers the service callback object and then requests the peer's stream onto the first surface
 * view. The local AvcSurfaceView and the shared AudioRecorder2 provide the outgoing side. One
 * Handler carries all timed work (call timer, frame watchdog, speaker retries, stream-handle
 * countdown, delayed finish), and service callbacks that change views are posted to it. onPause
 * tears everything down and then finishes, so the screen never outlives its time in the
 * foreground.
 */
package com.tg.yj.personal.activity.personal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tg.essdk.showcase.avc.AudioRecorder2;
import com.tg.essdk.showcase.avc.AvcSurfaceView;
import com.tg.essdk.showcase.avc.VideoQuality;
import com.tg.essdk.showcase.lib.LibUtil;
import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.adapter.InitStreamParams;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.PlayVideoUtil;
import com.zentalix.yuanjian.family.Utils.callback.CallBackInterface;
import com.zentalix.yuanjian.family.Utils.gl2.VideoGlSurfaceView;
import com.zentalix.yuanjian.family.Utils.req.SendMeetingRespRequest;
import com.zentalix.yuanjian.family.Utils.req.StopMeetingRequest;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;
import com.zentalix.yuanjian.family.Utils.service.MainCallbackImp;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 可视界面
 */
public class FacetimeActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Set true only after a stream request is issued in startMainPlay, and stopPlay checks it
     * before stopping playback.
     */
    private boolean playing = false;
    VideoGlSurfaceView videoSurface;
    TextView loadingText;
    ImageView loadingImage;

    LinearLayout cameraLayout;

    /**
     * Filled from the "phone" extra and replaced by "" when absent, so it is never null
     * afterwards; it is sent as the username in meeting responses and in the stop request.
     */
    private String phone = "";
    /**
     * Read from the "device_id" extra with a default of 0; it is used as the node id of the
     * requested stream and as the user id of the stop request.
     */
    private long deviceId = 0;
    private int channel = 0;
    /**
     * resizeSurface reads its resX and resY to size the local preview.
     */
    private VideoQuality videoQuality = new VideoQuality(320 * 2, 240 * 2, 10, 500000);

    AvcSurfaceView avcSurface;

    private boolean soundOff = false;
    private boolean handsFree = false;
    /**
     * Set after the first hang-up tap so a repeated tap does not call finish a second time.
     */
    private boolean hangUpPressed;
    /**
     * From the "dial_type" extra: 3 opens the video layout in landscape and starts the camera once
     * its surface exists, 4 opens the voice layout in portrait, and any other value keeps the
     * layout defaults set in bindViews.
     */
    private int dialType;
    /**
     * Reset on every onResume; the timer messages show the time elapsed since this value.
     */
    private long callStartTime = 0;

    /**
     * Set when the peer ends the meeting, so stopPlay does not send a stop request back.
     */
    private boolean remoteStopped = false;

    private MsgService msgService;

    /**
     * After any toggle, only 1 is treated as success; every caller changes button, flag and volume
     * stream only on 1.
     */
    private int speakerState = 0; //toggleSpeaker的返回值，0表示还没有更改过speaker状态

    private AudioManager audioManager;

    private RelativeLayout facetimeLayout; //可视通话布局
    private RelativeLayout voiceLayout;
    private TextView voiceToast;
    private ImageButton voiceSoundButton;
    private ImageButton handsFreeButton;
    private TextView callTime; //通话时间
    private TextView videoCallTime; //可视的通话时间

    /**
     * Makes recording start only once, either in onCreate for voice calls or in the
     * surface-created callback.
     */
    private boolean needStartRecord;
    /**
     * Cleared when the peer hangs up, so stopPlay then leaves the library and recorder send flags
     * as they are.
     */
    private boolean sendStreamEnabled = true; //结束时是否需要停止发送码流

    private boolean headsetPlugged = false; //耳机是否接入

    /**
     * Read once in onCreate and then kept by onKeyDown itself, so volume changes made elsewhere
     * are not seen here.
     */
    private int currentVolume = 0; //当前music音量
    private int maxVolume = 0; //music最大音量

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // Each tick reposts itself after 1000 ms until onPause removes code 2; for
                    // example, a tick 65000 ms after callStartTime passes 65000 to formatTime for
                    // both labels.
                    callTime.setText(ToolUtils.formatTime(System.currentTimeMillis() - callStartTime));
                    videoCallTime.setText(ToolUtils.formatTime(System.currentTimeMillis() - callStartTime));
                    handler.sendEmptyMessageDelayed(2, 1000);
                    break;
                case 3:
                    // Sent with a 1000 ms delay after the peer hangs up or a wait times out, so
                    // the closing message stays visible for a moment.
                    FacetimeActivity.this.finish();
                    break;

                case 4: //尝试打开扬声器
                    // Runs only while the speaker has never been toggled, no headset is in and
                    // hands-free is off. A toggle returning 0 (no sound from the peer yet) leaves
                    // speakerState at 0, so the message is resent and tried again a second later.
                    // Any other value other than 1 stops the retries.
                    if (speakerState == 0 && !headsetPlugged && !handsFree) {
                        speakerState = PlayVideoUtil.getInstance().toggleSpeaker(FacetimeActivity.this);
                        if (speakerState == 1) {
                            handsFree = true;
                            setVolumeControlStream(AudioManager.STREAM_MUSIC);
                            handsFreeButton.setImageResource(R.drawable.hands_free_on);
                            showVoiceToast(R.string.is_hands_free);
                            handler.removeMessages(4);
                            break;
                        }
                        handler.sendEmptyMessageDelayed(4, 1000);
                        break;
                    }
                    break;
                case 5: //等待自己的StreamHandle
                    // One tick per second; if no handle arrives for 20 ticks (about 20 seconds),
                    // the closing message is shown and finish follows one second later.
                    // onStartSendStream removes code 5 and resets the count, which ends the wait.
                    liveWaitCount++;
                    if (liveWaitCount < 20) {
                        Message liveMsg = handler.obtainMessage(5);
                        handler.sendMessageDelayed(liveMsg, 1000);
                    } else {
                        showVoiceToast(R.string.over_chat);

                        LogUtil.d("8223 ES_STOP_LIVE");
                        Message finishMsg = handler.obtainMessage(3);
                        handler.sendMessageDelayed(finishMsg, 1000);
                    }
                    break;
                case 6: //耳机插拔
                    // arg1 carries the broadcast's "state" extra; 1 is handled as plugged in, and
                    // any other value is handled as unplugged.
                    if (msg.arg1 == 1) {
                        LogUtil.d("耳机检测：插入");
                        //插入
                        headsetPlugged = true;
                        // Plugging in while hands-free turns the speaker off so sound goes to the
                        // headset. The toast then shows the mute notice if muted, or hides.
                        if (handsFree) {
                            speakerState = PlayVideoUtil.getInstance().toggleSpeaker(FacetimeActivity.this);
                            //关闭扬声器
                            if (speakerState == 1) {
                                handsFreeButton.setImageResource(R.drawable.hands_free_off);
                                handsFree = !handsFree;
                                setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                                if (soundOff) {
                                    showVoiceToast(R.string.is_sound_off);
                                } else {
                                    voiceToast.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {
                        LogUtil.d("耳机检测：没有插入");
                        //没有插入
                        if (headsetPlugged && !handsFree) { //之前是插入的
                            speakerState = PlayVideoUtil.getInstance().toggleSpeaker(FacetimeActivity.this);
                            //打开扬声器
                            if (speakerState == 1) {
                                handsFreeButton.setImageResource(R.drawable.hands_free_on);
                                handsFree = true;
                                setVolumeControlStream(AudioManager.STREAM_MUSIC);
                                if (soundOff) {
                                    showVoiceToast(R.string.is_sound_off_hands_free);
                                } else {
                                    showVoiceToast(R.string.is_hands_free);
                                }
                            }
                        }
                        headsetPlugged = false;
                    }
                    break;
                case 7: //检查是否超时30秒
                    // onResume sets lastFrameTime to 0 and the check is skipped while it stays 0.
                    // Once it is set, a gap over 30000 ms finishes the screen; for example, a last
                    // frame at t and a check at t + 31000 finishes.
                    long lastFrameTime = PlayVideoUtil.lastFrameTime;
                    if (lastFrameTime != 0) {
                        if (System.currentTimeMillis() - lastFrameTime > 30 * 1000) {
                            LogUtil.d("frame time finish");
                            FacetimeActivity.this.finish();
                        }
                    }
                    // Reposted every second, even after a timeout, until onPause removes code 7.
                    handler.sendEmptyMessageDelayed(7, 1000);
                    break;
            }
        }
    };

    /**
     * Runs once the local preview surface exists, which is the earliest point the camera can start
     * for a video call. Outgoing audio is switched on here, and recording starts if onCreate has
     * not already started it. cameraLayout is shown when the camera is not open after this.
     */
    private AvcSurfaceView.SurfaceCreated surfaceCreatedCallback = new AvcSurfaceView.SurfaceCreated() {
        @Override
        public void onCreated() {
            LogUtil.d("----------------------------");
            if (dialType == 3) {
                avcSurface.start();
            }
            AudioRecorder2.getInstance().setIsSendStream(true);
            if (needStartRecord) {
                AudioRecorder2.getInstance().startRecord();
                needStartRecord = false;
            }
            if ((avcSurface.isCameraOpen() == false) && cameraLayout != null)
                cameraLayout.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Both hang-up buttons share one path; finish leads to onPause, which does the teardown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_dial_hand_up:
            case R.id.img_voice_hand_up:
                if (hangUpPressed) {
                    break;
                }
                finish();
                hangUpPressed = true;
                break;

            case R.id.switch_video: //语音通话切换成可视通话
                showVideoLayout(true);
                break;

            case R.id.img_voice_sound: //是否静音
                // soundOff true means muted. The "voice_sound_off" drawable is shown while sound
                // is on. Unmuting restarts the recorder and re-enables sending. Muting only stops
                // sending and leaves the recorder running.
                if (soundOff) {
                    voiceSoundButton.setImageResource(R.drawable.voice_sound_off);
                    soundOff = !soundOff;
                    AudioRecorder2.getInstance().setIsSendStream(true);
                    AudioRecorder2.getInstance().startRecord();
                    LogUtil.d("关闭静音");
                    if (handsFree) {
                        showVoiceToast(R.string.is_hands_free);
                    } else {
                        voiceToast.setVisibility(View.GONE);
                    }
                } else {
                    voiceSoundButton.setImageResource(R.drawable.voice_sound_on);
                    soundOff = !soundOff;
                    AudioRecorder2.getInstance().setIsSendStream(false);
                    LogUtil.d("打开静音");
                    if (handsFree) {
                        showVoiceToast(R.string.is_sound_off_hands_free);
                    } else {
                        showVoiceToast(R.string.is_sound_off);
                    }
                }
                break;
            case R.id.img_voice_hands_free: //是否扬声器
                // The speaker cannot be toggled by hand while a headset is in. When toggleSpeaker
                // returns anything but 1, the button, flag and stream are left as they were.
                if (headsetPlugged) {
                    ToolUtils.showTip(FacetimeActivity.this, R.string.headset);
                    break;
                }
                speakerState = PlayVideoUtil.getInstance().toggleSpeaker(FacetimeActivity.this);
                if (speakerState == 1) {
                    if (handsFree) {
                        handsFreeButton.setImageResource(R.drawable.hands_free_off);
                        handsFree = !handsFree;
                        // The volume keys follow the voice-call stream without hands-free and the
                        // music stream with it, matching refreshHandsFree and onKeyDown.
                        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                        if (soundOff) {
                            showVoiceToast(R.string.is_sound_off);
                        } else {
                            voiceToast.setVisibility(View.GONE);
                        }
                    } else {
                        handsFreeButton.setImageResource(R.drawable.hands_free_on);
                        handsFree = !handsFree;
                        setVolumeControlStream(AudioManager.STREAM_MUSIC);
                        if (soundOff) {
                            showVoiceToast(R.string.is_sound_off_hands_free);
                        } else {
                            showVoiceToast(R.string.is_hands_free);
                        }
                    }
                }
                break;
            case R.id.img_to_voice: //可视通话切换成语音通话
                showVoiceLayout(true);
                break;
            case R.id.img_cut_photo: // 切换摄像头
                avcSurface.switchCamera();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on and full-screen for the length of the call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_facetime);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Starts every new instance with recording still to be started and no hang-up yet.
        needStartRecord = true;
        hangUpPressed = false;
        // Set true here and set false again in onPause, bracketing the time this screen is up.
        TgApplication.setDial(true);
        phone = getIntent().getStringExtra("phone");
        if (phone == null) {
            phone = "";
        }
        deviceId = getIntent().getLongExtra("device_id", 0);
        channel = getIntent().getIntExtra("channel", 0);
        dialType = getIntent().getIntExtra("dial_type", 0);

        // Must come before the dialType branch and refreshHandsFree, which both use the views it
        // looks up.
        bindViews();
        // Video calls only set landscape here; the camera and recording start later in the
        // surface-created callback.
        if (dialType == 3) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //设置横屏
            }
        } else if (dialType == 4) {
            facetimeLayout.setVisibility(View.INVISIBLE);
            voiceLayout.setVisibility(View.VISIBLE);
            LibUtil.getInstance().setSendStream(false);
            AudioRecorder2.getInstance().setIsSendStream(true);
            if (needStartRecord) {
                AudioRecorder2.getInstance().startRecord();
                needStartRecord = false;
            }
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 锁定屏幕方向为竖屏
            }
        }
        // Syncs hands-free with the system speakerphone state and, for video calls, schedules the
        // first automatic speaker attempt.
        refreshHandsFree();

        //music audio 最大音量与当前音量
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        LogUtil.d("MUSIC max : " + maxVolume + " current : " + currentVolume);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only in hands-free mode are the volume keys handled here, stepping the music stream by
        // one within 0..maxVolume. The key is consumed even at a bound; for example, with max 15
        // and current 15, volume up changes nothing but still returns true. Otherwise the default
        // handling applies to the voice-call stream.
        if (handsFree) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (currentVolume < maxVolume) {
                        currentVolume++;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);
                        LogUtil.d("handFree +1 " + currentVolume);
                    }
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (currentVolume > 0) {
                        currentVolume--;
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);
                        LogUtil.d("handFree -1 " + currentVolume);
                    }
                    return true;

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Ends the call: the stop request and stream shutdown come first, then the service is
        // unbound and the camera stopped. Repeating handler codes 2, 4, 5 and 7 are cleared and
        // the receiver registered in onResume is unregistered before finishing.
        super.onPause();
        stopPlay();
        unbindService(serviceConnection);
        avcSurface.stop();
        TgApplication.setDial(false);
        handler.removeMessages(2);
        handler.removeMessages(4);
        handler.removeMessages(5);
        handler.removeMessages(7);
        unregisterReceiver(headsetReceiver);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also rebinds the service, whose connection starts playback; restarts the timer base;
        // starts the timer and watchdog; and registers the headset receiver that onPause
        // unregisters.
        PlayVideoUtil.lastFrameTime = 0; //开始计时
        bindService(new Intent(this, MsgService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        callStartTime = System.currentTimeMillis();
        handler.sendEmptyMessage(2);
        handler.sendEmptyMessage(7);
        IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, headsetFilter);
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The callback is registered before startMainPlay so no service event for this call is
            // missed.
            msgService = ((MsgService.MyBinder) service).getService();
            msgService.setCallback(mainCallback);
            startMainPlay();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            msgService.removeCallback(null);
        }
    };


    //*****************************************************callback*****************************************************

    private MainCallbackImp mainCallback = new MainCallbackImp() {
        @Override
        public void onError(int errorCode) {

        }

        @Override
        public void onGetMeetingResponse(final JSONObject result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleMeetingResponse(result);
                }
            });
        }

        @Override
        public void onGetMeetingRequest(final JSONObject result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleMeetingRequest(result);
                }
            });
        }

        @Override
        public void onStartSendStream(JSONObject result) {
            if (result != null) {
                // The handle is used only when it is non-empty and all digits; "8223" becomes
                // 8223, while "-1" or "" is ignored. A valid handle enables video and audio
                // sending and ends the countdown.
                String streamHandleValue = result.optString("streamhandle");
                if (!TextUtils.isEmpty(streamHandleValue)) {
                    if (TextUtils.isDigitsOnly(streamHandleValue)) {
                        int streamHandle = Integer.parseInt(streamHandleValue);
                        LibUtil.getInstance().setStreamHandle(streamHandle);
                        LibUtil.getInstance().setSendStream(true);
                        AudioRecorder2.getInstance().setIsSendStream(true);
                        handler.removeMessages(5);
                        liveWaitCount = 0;
                    }
                }
            }
        }

        @Override
        public void onStopSendStream(int streamHandle) {
            // Only handle 8223 restarts the countdown; other handles are ignored. Restarting
            // clears any pending tick, resets the count and fires at once, so the first tick
            // counts 1.
            if (streamHandle == 8223) {
                //重新开始等待自己的StreamHandle，超时后退出
                handler.removeMessages(5);
                liveWaitCount = 0;
                handler.sendEmptyMessage(5);
            }
        }

        @Override
        public void onStopMeetingRequest(JSONObject result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getDialStopResult();
                }
            });
        }

        @Override
        public void onCloudStorageQuery(JSONObject result) {

        }
    };

    /**
     * Counts code-5 ticks since the last reset; it is reset by both stream start and stop events.
     */
    private int liveWaitCount = 0;

    /**
     * Result of the request for the peer's stream: the loading animation ends, and a failure is
     * told in its place.
     */
    private CallBackInterface playCallback = new CallBackInterface() {
        @Override
        public void callBack(int res) {
            loadingImage.clearAnimation();
            loadingImage.setVisibility(View.GONE);
            // Only 0 is treated as failure; any other value just hides the loading animation.
            if (res == 0) {
                loadingText.setText(R.string.tip_play_fail);
                loadingText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void callBackProgress(String key, int value) {
        }
    };

    /**
     * 耳机插入检测    注册广播
     */
    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        // Hands the change to the handler as code 6 so it is handled with the rest of the speaker
        // logic. A missing "state" extra counts as 0, meaning unplugged.
        @Override
        public void onReceive(Context context, Intent intent) {
            Message msg;
            if (intent.getAction().equals(
                    Intent.ACTION_HEADSET_PLUG)) {
                msg = handler.obtainMessage();
                msg.what = 6;
                msg.arg1 = intent.getIntExtra("state", 0);
                handler.sendMessage(msg);
            }
        }
    };


    /**
     * Answers an incoming meeting request with status 2, copying username, channel and context
     * from it. A missing key throws into the catch, so no reply is sent. Offline, the reply is
     * skipped with no tip, unlike sendMeetingResponse.
     */
    private void handleMeetingRequest(JSONObject result) {
        try {
            String username = result.getString("username");

            int channel = result.getInt("channel");
            int context = result.getInt("context");
            SendMeetingRespRequest req = new SendMeetingRespRequest();
            req.setChannel(channel);
            int responsestatus = 2;
            req.setStatus(responsestatus);
            req.setUserid(0);
            req.setUsername(username);
            req.setContext(context);
            if (ToolUtils.isNetworkAvailable(this)) {
                PersonManager.getPersonManager().doSendMeetingResp(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the local user asks to switch, which sends status 3 first. False when the peer's
     * response asked for it, so no response is echoed back. Either way video sending and the
     * camera turn on and landscape is set.
     */
    private void showVideoLayout(boolean sendRequest) {
        if (sendRequest) {
            sendMeetingResponse(3);
        }
        facetimeLayout.setVisibility(View.VISIBLE);
        voiceLayout.setVisibility(View.GONE);
        LibUtil.getInstance().setSendStream(true);
        avcSurface.start();
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); //设置横屏
        }
    }

    /**
     * Status 4 switches to voice and 3 to video, without sending anything back; other values and a
     * missing status change nothing.
     */
    private void handleMeetingResponse(JSONObject result) {
        try {
            int status = result.getInt("status");
            if (status == 4) {
                showVoiceLayout(false);
            } else if (status == 3) {
                showVideoLayout(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送通话响应
     */
    private void sendMeetingResponse(int type) {
        // Unlike handleMeetingRequest, this always uses channel 1 and context 0, and it tells the
        // user when there is no network.
        SendMeetingRespRequest req = new SendMeetingRespRequest();
        req.setChannel(1);
        req.setStatus(type); // 3：可视、 4：语音
        req.setUserid(0);
        req.setUsername(phone);
        req.setContext(0);
        LogUtil.d("status " + type);
        LogUtil.d("phone " + phone);
        if (ToolUtils.isNetworkAvailable(FacetimeActivity.this))
            PersonManager.getPersonManager().doSendMeetingResp(req);
        else
            ToolUtils.showTip(FacetimeActivity.this, R.string.family_networkconnent);
    }

    /**
     * 显示语音布局 true:发送请求
     */
    private void showVoiceLayout(boolean sendRequest) {
        // Stops the camera and video sending but leaves audio sending as it is, so the call
        // continues as voice.
        if (sendRequest) {
            sendMeetingResponse(4);
        }
        facetimeLayout.setVisibility(View.GONE);
        voiceLayout.setVisibility(View.VISIBLE);
        avcSurface.stop();
        LibUtil.getInstance().setSendStream(false);
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 锁定屏幕方向为竖屏
        }
    }

    /**
     * Runs when the peer ends the meeting. The two flags make stopPlay skip the stop request and
     * leave the send flags alone. The closing message goes to whichever layout is showing, and
     * finish follows after 1000 ms through code 3.
     */
    protected void getDialStopResult() {
        try {
            //对方已挂断
            remoteStopped = true;
            sendStreamEnabled = false;
            if (facetimeLayout.getVisibility() == View.VISIBLE) {
                loadingText.setVisibility(View.VISIBLE);
                loadingText.setText(R.string.over_chat);
            } else {
                showVoiceToast(R.string.over_chat);
            }
            LogUtil.d("getDialStopResult");
            Message msg = handler.obtainMessage(3);
            handler.sendMessageDelayed(msg, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up views and wires click handling; surface_2 is the local preview drawn on top of the
     * remote surface_1. facetimeLayout starts visible and voiceLayout hidden, which onCreate
     * reverses for voice calls.
     */
    private void bindViews() {
        videoSurface = (VideoGlSurfaceView) findViewById(R.id.surface_1);
        loadingText = (TextView) findViewById(R.id.tv_loadText);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        avcSurface = (AvcSurfaceView) findViewById(R.id.surface_2);
        avcSurface.setCallback(surfaceCreatedCallback);
        avcSurface.setZOrderOnTop(true);

        ImageButton toVoiceCallButton = (ImageButton) findViewById(R.id.img_to_voice);
        toVoiceCallButton.setOnClickListener(this);

        ImageButton dialHandUpButton = (ImageButton) findViewById(R.id.img_dial_hand_up);
        dialHandUpButton.setOnClickListener(this);

        //切换摄像头
        ImageButton cutPhotoButton = (ImageButton) findViewById(R.id.img_cut_photo);
        cutPhotoButton.setOnClickListener(this);

        facetimeLayout = (RelativeLayout) findViewById(R.id.layout_dial_facetime);
        facetimeLayout.setVisibility(View.VISIBLE);
        voiceLayout = (RelativeLayout) findViewById(R.id.layout_dial_voice);
        voiceLayout.setVisibility(View.GONE);

        voiceToast = (TextView) findViewById(R.id.txt_voice_toast);
        voiceSoundButton = (ImageButton) findViewById(R.id.img_voice_sound);
        voiceSoundButton.setOnClickListener(this);

        // soundOff starts false on a new instance, so the unmuted icon is set.
        if (soundOff) {
            voiceSoundButton.setImageResource(R.drawable.voice_sound_on);
            showVoiceToast(R.string.is_sound_off);
        } else {
            voiceSoundButton.setImageResource(R.drawable.voice_sound_off);
        }

        handsFreeButton = (ImageButton) findViewById(R.id.img_voice_hands_free);
        handsFreeButton.setOnClickListener(this);

        ImageButton handUpButton = (ImageButton) findViewById(R.id.img_voice_hand_up);
        handUpButton.setOnClickListener(this);

        callTime = (TextView) findViewById(R.id.tv_call_time);
        videoCallTime = (TextView) findViewById(R.id.tv_video_call_time);

        cameraLayout = (LinearLayout) findViewById(R.id.layout_dial_camera);

        /*
         * 切换为可视通话
         */
        TextView switchVideo = (TextView) findViewById(R.id.switch_video);
        switchVideo.setOnClickListener(this);
    }

    /**
     * 显示一个语音请求的toast
     *
     * @param rid 所要显示的文字的资源id
     */
    private void showVoiceToast(int rid) {
        // Used for the mute, hands-free and closing notices; each call makes the label visible
        // again.
        voiceToast.setVisibility(View.VISIBLE);
        voiceToast.setText(rid);
    }

    /**
     * 根据扬声器状态设置通话模式
     */
    private void refreshHandsFree() {
        // Reads the system speakerphone state rather than the field. Hands-free uses normal mode
        // with the music stream. Otherwise in-call mode with the voice-call stream is used, and
        // for video calls a speaker attempt is scheduled after 1000 ms.
        handsFree = audioManager.isSpeakerphoneOn();
        LogUtil.d("isHandsFree " + handsFree);
        if (handsFree) {
            audioManager.setMode(AudioManager.MODE_NORMAL); //扬声器效果
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            handsFreeButton.setImageResource(R.drawable.hands_free_on);
            showVoiceToast(R.string.is_hands_free);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL); //用于通话
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            handsFreeButton.setImageResource(R.drawable.hands_free_off);
            if (dialType == 3) {
                //1秒后尝试打开扬声器
                handler.sendEmptyMessageDelayed(4, 1000);
            }
        }
    }

    /**
     * Makes the preview full screen width and sets its height to width times resX over resY. If
     * resX were 640 and resY 480, a 1080-pixel-wide screen would give a height of 1440.
     */
    public void resizeSurface() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) avcSurface.getLayoutParams();
        p.width = screenWidth;
        p.height = screenWidth * videoQuality.resX / videoQuality.resY;

        avcSurface.setLayoutParams(p);
    }

    /**
     * Offline, no request is made: playing stays false and the network message replaces the
     * loading animation. Online, the peer's stream is requested with deviceId and channel, and the
     * animation runs until playCallback reports.
     */
    public void startMainPlay() {
        if (ToolUtils.isNetworkAvailable(this)) {
            InitStreamParams initParams = new InitStreamParams();
            initParams.setSurface(videoSurface);
            initParams.setNid("" + deviceId);
            initParams.setCid(channel);
            initParams.setLoginHandle(PersonManager.getPersonManager().getLoginHandle());
            // The peer's picture and sound: the real stream of its user id, drawn on surface_1.
            StreamParams params = new StreamParams();
            params.setNid(deviceId);
            params.setCid(initParams.getCid());
            PlayVideoUtil.getInstance().requestStream(params, playCallback, initParams.getSurface());
            //显示动画
            Animation loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_loading);
            loadingImage.startAnimation(loadingAnimation);
            loadingImage.setVisibility(View.VISIBLE);
            playing = true;
            LogUtil.d("deviceId " + deviceId + " ,channel " + channel);
        } else {
            playing = false;
            loadingText.setText(getString(R.string.family_networkconnent));
            loadingText.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
            loadingImage.clearAnimation();
        }
    }

    /**
     * Three independent steps: a stop request unless the peer already stopped and only when
     * online, playback stop only if a request was made, and the send flags cleared unless the peer
     * hung up.
     */
    public void stopPlay() {
        if (!remoteStopped) { //不是收到对方挂断命令时，才发送停止请求。
            if (ToolUtils.isNetworkAvailable(this)) {
                LogUtil.d("facetime stopmeeting");
                StopMeetingRequest req = new StopMeetingRequest();
                req.setChannel(channel);
                req.setUserid(deviceId);
                req.setUsername(phone);
                PersonManager.getPersonManager().doStopMeetingReq(req);
            }
        }

        if (playing) {
            PlayVideoUtil.getInstance().stopPlay();
        }
        playing = false;
        if (sendStreamEnabled) {
            LibUtil.getInstance().setSendStream(false);
            AudioRecorder2.getInstance().setIsSendStream(false);
        }
    }
}
