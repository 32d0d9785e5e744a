/*
 * Reads both extras once in onCreate and branches on changeWifi when the finish button is pressed;
 * the back arrow in the head only finishes this screen.
 */
package com.tg.yj.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tg.yj.personal.R;

/**
 * After the tones were heard: a new camera goes on to naming and binding with its "qr_code"; a
 * camera whose Wi-Fi was changed (changeWifi) goes back to the refreshed device list.
 */
public class SendSoundFinishActivity extends BaseActivity implements View.OnClickListener {
    private String qrCode;
    /**
     * True only when the caller says the camera's Wi-Fi is being changed; a missing extra means a
     * new camera.
     */
    private boolean changeWifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sound_finish);
        // Null when the caller passed no code, as on the Wi-Fi change path, which never reads it.
        qrCode = getIntent().getStringExtra("qr_code");
        changeWifi = getIntent().getBooleanExtra("changeWifi", false);
        findViewById(R.id.iv_head_title_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_head_title_center)).setText(R.string.set_device);
        findViewById(R.id.btn_finish).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_title_left:
                finish();
                break;
            case R.id.btn_finish:
                if (changeWifi) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.putExtra("device", "refresh");
                    // CLEAR_TOP finishes the set-up screens above an existing MainActivity in the
                    // task, which gets the refresh extra.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    // Without finish, the back key from naming returns here.
                    startActivity(new Intent(this, DeviceNameActivity.class).putExtra("qr_code", qrCode));
                }
                break;
            default:
                break;
        }
    }
}
