/*
 * Shows the preparation step for one of three cloud device types, chosen by the
 * "cloud_device_type" extra (default 1), and then hands off to the QR scanner. onCreate reads the
 * type before initViews, which picks the texts and the indicator image. For type 2 it also plays a
 * voice prompt and hides the second line and the error link. The check button starts
 * CaptureActivity with an "is_sound_add" flag derived from the type, and the underlined error link
 * opens a help dialog. The prompt's media player is released by its completion listener when
 * playback ends, or in onStop.
 */
package com.tg.yj.personal.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.view.dialog.HintHelpDialog;
import com.tg.yj.personal.zxing.CaptureActivity;

import java.io.IOException;

public class CheckDeviceActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView backButton;
    private TextView titleView;
    private TextView checkTextFirst;
    private TextView checkTextSecond;
    private TextView errorText;
    private LinearLayout helpHintLayout;
    private Button checkButton;
    private ImageView exitImage;
    // 云设备类型：1、2、3
    private int deviceType;
    private ImageView lightImage;
    /**
     * Non-null only after a type 2 prompt was created; onStop releases it and clears the field.
     */
    private MediaPlayer mediaPlayer;

    private void initViews()
    {
        backButton = (ImageView) findViewById(R.id.iv_head_title_left);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_head_title_center);
        titleView.setText(getString(R.string.connect_device));

        checkButton = (Button) findViewById(R.id.btn_check_device);
        checkButton.setOnClickListener(this);

        errorText = (TextView) findViewById(R.id.txt_device_error);
        // The underline marks the error text as a link; clicking it opens the help dialog.
        errorText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        errorText.setOnClickListener(this);

        helpHintLayout = (LinearLayout) findViewById(R.id.layout_help_hint);
        exitImage = (ImageView) findViewById(R.id.img_exit);
        exitImage.setOnClickListener(this);

        checkTextFirst = (TextView) findViewById(R.id.tv_check1);
        checkTextSecond = (TextView) findViewById(R.id.tv_check2);
        lightImage = (ImageView) findViewById(R.id.iv_light);

        // Type 1 keeps both instruction lines and the error link visible, while type 2 hides the
        // second line and the error link.
        if (deviceType == 1)
        {
            checkTextFirst.setText(R.string.check_device);
            checkTextSecond.setText(R.string.check_device_light);
            checkButton.setText(R.string.check_device_ok);
            errorText.setText(R.string.check_device_error);
            lightImage.setImageResource(R.drawable.camera_light);
        }
        else if (deviceType == 2)
        {
            playVoice();
            checkTextFirst.setText(R.string.check_device2);
            checkTextSecond.setText(R.string.check_device_light2);
            checkTextSecond.setVisibility(View.INVISIBLE);
            checkButton.setText(R.string.check_device_ok3);
            errorText.setText(R.string.check_device_error2);
            errorText.setVisibility(View.INVISIBLE);
            lightImage.setImageResource(R.drawable.vs_light);
        }
        else if (deviceType == 3)
        {
            checkTextFirst.setText(R.string.check_device3);
            checkTextSecond.setText(R.string.check_device_light3);
            checkButton.setText(R.string.check_device_ok2);
            errorText.setText(R.string.check_device_error2);
            lightImage.setImageResource(R.drawable.ts_light);
        }
    }


    private void playVoice() {
        // MediaPlayer.create returns null when the resource cannot be loaded; in that case no
        // prompt plays and the field stays null.
        mediaPlayer = MediaPlayer.create(this, R.raw.voice_note2);
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.stop();
        // The completion listener releases the player once playback ends.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        // Failures in prepare or start are only printed, so the screen still works without sound.
        try {
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_head_title_left:
                finish();
                break;

            case R.id.btn_check_device:
            {
                Intent intent = new Intent(this, CaptureActivity.class);
                // Types 1 and 2 set is_sound_add to true and type 3 sets it to false; any other
                // type sends no extra, so CaptureActivity falls back to its own default.
                if (deviceType == 1
                        || deviceType == 2) {
                    intent.putExtra("is_sound_add", true);
                }else if (deviceType == 3){
                    intent.putExtra("is_sound_add", false);
                }
                startActivity(intent);
            }
                break;

            case R.id.txt_device_error:
            {
                HintHelpDialog helpDialog = new HintHelpDialog(this);

                // Type 1 gets its own help title, and every other type shares check_device_error2.
                if (deviceType == 1)
                {
                    helpDialog.setHelpTitle(R.string.check_device_error);
                }
                else
                {
                    helpDialog.setHelpTitle(R.string.check_device_error2);
                }
                helpDialog.showNotLight();
                helpDialog.show();
            }
                break;

            case R.id.img_exit:
                // Closing the hint only hides its layout; nothing else changes.
                helpHintLayout.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_device);

        // Read before initViews because initViews branches on it.
        deviceType = getIntent().getIntExtra("cloud_device_type", 1);
        initViews();
    }

    @Override
    public void onStop() {
        // Releases the prompt player when the screen stops so it does not keep holding media
        // resources; clearing the field makes a later onStop skip this.
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
