package com.tg.yj.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.utils.ToolUtils;

/**
 * A camera's Wi-Fi, opened from the device settings: shows the Wi-Fi network the phone is on
 * and leads into the sound-wave set-up (SetWifiActivity with changeWifi) that sends the camera
 * a new network and password.
 */
public class DeviceWifiActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    private TextView currentWifiText;
    private Button changeWifiButton;

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_head_title_left);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_head_title_center);
        titleView.setText(getString(R.string.device_set_wifi));
        currentWifiText = (TextView) findViewById(R.id.tv_current_wifi);
        changeWifiButton = (Button) findViewById(R.id.btn_change_wifi);
        changeWifiButton.setOnClickListener(this);
    }

    /**
     * The network name as SetWifiActivity shows it (without the quotes getSSID adds), or the
     * "no Wi-Fi" text when the phone is not on a Wi-Fi network.
     */
    private void showCurrentWifi() {
        String ssid = null;
        if (ToolUtils.isWifiConnected(this)) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ssid = wifiManager.getConnectionInfo().getSSID();
            if (ssid != null && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        currentWifiText.setText(ssid == null ? getString(R.string.network_no_wifi) : ssid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_title_left:
                finish();
                break;
            case R.id.btn_change_wifi:
                Intent intent = new Intent(this, SetWifiActivity.class);
                intent.putExtra("changeWifi", true);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_wifi);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The phone may have joined another network while the user was away.
        showCurrentWifi();
    }
}
