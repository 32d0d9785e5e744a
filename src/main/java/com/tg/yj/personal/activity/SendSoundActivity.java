/*
 * Sends a device's Wi-Fi name and password as sound, using DataEncoder and VoicePlayer with a
 * fixed frequency table. On open it plays a prompt clip; tapping the circle releases that clip and
 * plays the encoded tones three times: at once, then after 4 s and 8 s through handler messages 1
 * and 2. A thread advances the progress ring, and after 30 s a posted runnable re-enables the
 * circle and shows the next button. The next button passes qr_code and changeWifi on to
 * SendSoundFinishActivity and closes this screen.
 */
package com.tg.yj.personal.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.utils.DensityUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.RoundProgressBar;
import com.tg.yj.personal.view.dialog.HintHelpDialog;

import java.io.IOException;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

public class SendSoundActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText, noVoiceText, sendHintText, sendHintText2, sendingText, noVoiceOkButton;
    private ImageView backButton, helpButton, sendAnimView, circleButton, circleBorder;
    private Button nextButton;
    private AnimationDrawable sendAnimation;
    private MediaPlayer player;
    private RoundProgressBar progressBar;
    /**
     * Ring value shared by the click handler, which resets it, and the progress thread, which
     * raises it to 101.
     */
    private int progress = 0;
    /**
     * Volatile because the progress loop compares itself with this field from its own thread.
     * Replacing the field makes an older loop stop at its next check.
     */
    private volatile Thread progressThread;
    /**
     * Counts send attempts. At the third completed attempt it is reset to 0 and an error tip is
     * shown.
     */
    private int sendCount = 0;
    private boolean changeWifi;
    /**
     * Read from the launching intent. The ssid and password are encoded into sound, and qrCode is
     * passed on unchanged.
     */
    private String ssid, password, qrCode;

    static {
        // Loads the native library once, when the class is initialized, before any instance runs.
        System.loadLibrary("voiceRecog");
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_head_title_left);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_head_title_center);
        titleText.setText(getString(R.string.set_device));
        helpButton = (ImageView) findViewById(R.id.iv_head_title_right);
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setImageResource(R.drawable.btn_help);
        helpButton.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        nextButton.setVisibility(View.GONE);
        sendAnimView = (ImageView) findViewById(R.id.img_circle_send);
        sendAnimView.setImageResource(R.drawable.anim_send_sound);
        sendAnimation = (AnimationDrawable) sendAnimView.getDrawable();
        circleButton = (ImageView) findViewById(R.id.iv_circle);
        circleButton.setOnClickListener(this);
        noVoiceOkButton = (TextView) findViewById(R.id.tv_no_voice_ok);
        noVoiceOkButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noVoiceOkButton.setOnClickListener(this);
        sendHintText = (TextView) findViewById(R.id.tv_send_hint);
        sendHintText2 = (TextView) findViewById(R.id.tv_send_hint2);
        sendingText = (TextView) findViewById(R.id.tv_sending);
        sendingText.setText(getString(R.string.click_send_sound));
        progressBar = (RoundProgressBar) findViewById(R.id.round_progress);
        progressBar.setCircleColor(0xFFFE9B65);
        progressBar.setCircleProgressColor(0xFFffffff);
        progressBar.setTextColor(0xFF9A32CD);
        progressBar.setRoundWidth(DensityUtils.dp2px(this, 4));
        circleBorder = (ImageView) findViewById(R.id.iv_circle_border);
        noVoiceText = (TextView) findViewById(R.id.tv_no_voice);
        noVoiceText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Raises the ring one step every 300 ms while progress is at most 100. From 0 that makes 101
     * steps, about 30.3 s, close to the 30 s reset posted in onClick.
     */
    private void startProgressAnimation() {
        progressThread = new Thread(new Runnable() {

            @Override
            public void run() {
                while(progress <= 100 && progressThread == Thread.currentThread()) {
                    progress += 1;
                    progressBar.setProgress(progress);
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        progressThread.start();

    }

    /**
     * MediaPlayer.create returns null on failure, so that case returns early. It returns an
     * already prepared player, which is why stop is followed by prepare before start. The player
     * releases itself when playback completes.
     */
    private void playPromptSound() {
        player = MediaPlayer.create(this, R.raw.voice_note1);
        if(player == null) {
            return;
        }
        player.stop();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        try {
            player.prepare();
            player.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sound);
        ssid = getIntent().getStringExtra("ssid");
        password = getIntent().getStringExtra("password");
        qrCode = getIntent().getStringExtra("qr_code");
        changeWifi = getIntent().getBooleanExtra("changeWifi", false);
        // The encoder player and its frequency table are set up before any click can send.
        voicePlayer = new VoicePlayer();
        int[] freqs = new int[]{4000,4200,4600,4800,5000,5200,5400,5600,5800,6000,6200,6400,6600,6800,7000,7200,7400,
                7600,7800};
        voicePlayer.setFreqs(freqs);
        initViews();
        // Called after initViews so the prompt starts with the screen already laid out.
        playPromptSound();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops pending repeat plays so no tones sound after the screen is left.
        handler.removeMessages(1);
        handler.removeMessages(2);
        if(player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv_head_title_right:
            case R.id.tv_no_voice_ok:
                HintHelpDialog helpDialog = new HintHelpDialog(this);
                helpDialog.setHelpTitle(R.string.no_voice_ok);
                helpDialog.showNotSound();
                helpDialog.show();
                break;
            case R.id.iv_circle:
                // Releases the prompt clip so it does not play over the encoded tones.
                if(player != null) {
                    player.release();
                    player = null;
                }
                sendCount++;
                // Restarting at 0 with a new thread makes any running loop exit, because
                // progressThread no longer refers to it.
                progress = 0;
                startProgressAnimation();
                sendAnimView.setVisibility(View.VISIBLE);
                sendAnimation.start();
                sendingText.setText(getString(R.string.sending_sound));
                sendHintText2.setText(getString(R.string.sending_sound2));
                sendHintText.setVisibility(View.INVISIBLE);
                noVoiceOkButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                // After 30 s the screen returns to its idle state and shows the next button.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        circleButton.setEnabled(true);
                        nextButton.setVisibility(View.VISIBLE);
                        nextButton.setText(getString(R.string.listened_tone));
                        sendHintText.setVisibility(View.VISIBLE);
                        sendHintText.setText(getString(R.string.send_sound_ok));
                        sendHintText2.setText(getString(R.string.send_sound_ok2));
                        noVoiceOkButton.setVisibility(View.VISIBLE);
                        sendAnimation.stop();
                        sendAnimView.setVisibility(View.INVISIBLE);
                        sendingText.setText(getString(R.string.click_send_sound));
                        // The circle is disabled for each attempt, so sendCount rises by one per
                        // completed attempt. The third one shows the tip and starts the count
                        // again.
                        if(sendCount == 3) {
                            sendCount = 0;
                            ToolUtils.showTip(SendSoundActivity.this, R.string.voice_error);
                        }
                    }
                }, 30000);
                // Disabling the circle keeps attempts from overlapping until the 30 s runnable
                // re-enables it.
                circleButton.setEnabled(false);
                voicePlayer.play(DataEncoder.encodeSSIDWiFi(ssid, password), 1, 200);
                // Message 1 at 4 s plays again and schedules message 2 for 4 s later, giving three
                // plays per attempt.
                handler.sendEmptyMessageDelayed(1, 4000);
                break;
            case R.id.btn_next:
                Intent intent = new Intent(this, SendSoundFinishActivity.class);
                intent.putExtra("qr_code", qrCode);
                intent.putExtra("changeWifi", changeWifi);
                startActivity(intent);
                // Finishing removes this screen, so Back from the next screen does not return to
                // it.
                finish();
                break;
            case R.id.iv_head_title_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sizes are read here because views report 0 before layout. A 200×200 border gives a
        // 195×195 ring centered inside it.
        int width = circleBorder.getWidth();
        int height = circleBorder.getHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width-5, height-5);
        params.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);
    }

    VoicePlayer voicePlayer;
    /**
     * Message 1 plays and queues message 2, and message 2 plays last. removeMessages drops any
     * duplicate of the same message still pending.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case 1:
                    voicePlayer.play(DataEncoder.encodeSSIDWiFi(ssid, password), 1, 200);
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(2, 4000);
                    break;
                case 2:
                    voicePlayer.play(DataEncoder.encodeSSIDWiFi(ssid, password), 1, 200);
                    handler.removeMessages(2);
                    break;
                default:
                    break;
            }
        };
    };
}
