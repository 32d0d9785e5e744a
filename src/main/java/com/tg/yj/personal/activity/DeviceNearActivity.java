/*
 * Passes Wi-Fi settings and the scanned code on to SendSoundActivity. onCreate copies the "ssid",
 * "password", "qr_code" and "changeWifi" extras into fields, and the next button forwards them
 * unchanged under the same keys, so a missing extra arrives there as null or false.
 */
package com.tg.yj.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;

public class DeviceNearActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView backButton;
    private TextView titleView;
    private Button nextButton;

    private String wifiSsid;
    private String wifiPassword;
    private String qrCode;
    private boolean changeWifi;

    private void initViews()
    {
        backButton = (ImageView) findViewById(R.id.iv_head_title_left);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_head_title_center);
        titleView.setText(getString(R.string.set_device));

        nextButton = (Button) findViewById(R.id.btn_device_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_head_title_left:
                finish();
                break;

            case R.id.btn_device_next:
            {
                // Uses the same keys that onCreate reads, so each value passes through as
                // received.
                Intent intent = new Intent(this, SendSoundActivity.class);
                intent.putExtra("ssid", wifiSsid);
                intent.putExtra("password", wifiPassword);
                intent.putExtra("qr_code", qrCode);
                intent.putExtra("changeWifi", changeWifi);
                startActivity(intent);
            }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_near);

        wifiSsid = getIntent().getStringExtra("ssid");
        wifiPassword = getIntent().getStringExtra("password");
        qrCode = getIntent().getStringExtra("qr_code");
        // Defaults to false when the extra is absent.
        changeWifi = getIntent().getBooleanExtra("changeWifi", false);
        initViews();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
