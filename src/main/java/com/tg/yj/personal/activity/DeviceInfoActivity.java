/*
 * Shows the details of a device passed as a serializable DeviceInfo under the "deviceinfo" extra.
 * onCreate reads the device, initViews binds the views, and showDeviceInfo fills in the name and
 * serial number and blanks the version, network, storage and update fields. The rename image opens
 * DeviceRenameActivity with the device's ipcId, cId and current name, and the back arrow finishes
 * the screen.
 */
package com.tg.yj.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.entity.DeviceInfo;

public class DeviceInfoActivity extends BaseActivity implements View.OnClickListener
{
    TextView titleView;
    ImageView backButton;
    TextView deviceNameText;
    ImageView renameButton;
    TextView serialNumberText;
    TextView firmwareVersionText;
    TextView hardwareVersionText;
    TextView networkAddressText;
    TextView networkDelayText;
    TextView storageSpaceText;
    TextView freeSpaceText;
    TextView updateTimeText;
    /**
     * Taken from the intent in onCreate; showDeviceInfo and the rename click both dereference it,
     * so the extra is required.
     */
    private DeviceInfo deviceInfo;

    private void initViews()
    {
        titleView = (TextView) findViewById(R.id.tv_head_title_center);
        backButton = (ImageView) findViewById(R.id.iv_head_title_left);
        deviceNameText = (TextView) findViewById(R.id.tv_device_name);
        renameButton = (ImageView) findViewById(R.id.iv_device_name);
        serialNumberText = (TextView) findViewById(R.id.tv_serial_number);
        firmwareVersionText = (TextView) findViewById(R.id.tv_firmware_version);
        hardwareVersionText = (TextView) findViewById(R.id.tv_hardware_version);
        networkAddressText = (TextView) findViewById(R.id.tv_network_adress);
        networkDelayText = (TextView) findViewById(R.id.tv_network_delay);
        storageSpaceText = (TextView) findViewById(R.id.tv_storage_space);
        freeSpaceText = (TextView) findViewById(R.id.tv_free_space);
        updateTimeText = (TextView) findViewById(R.id.tv_update_time);
    }

    /**
     * Also attaches the click listeners, so it must run after initViews has bound the views.
     */
    private void showDeviceInfo()
    {
        titleView.setText(getResources().getString(R.string.device_info_title));
        backButton.setOnClickListener(this);
        deviceNameText.setText(deviceInfo.getDeviceName());
        renameButton.setOnClickListener(this);
        serialNumberText.setText(deviceInfo.getpSerialNum());
        // These fields are set to empty strings; no value from deviceInfo is shown in them.
        firmwareVersionText.setText("");
        hardwareVersionText.setText("");
        networkAddressText.setText("");
        networkDelayText.setText("");
        storageSpaceText.setText("");
        freeSpaceText.setText("");
        updateTimeText.setText("");
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_head_title_left:
                finish();
                break;

            case R.id.iv_device_name:
            {
                // The name passed on is read from deviceInfo at click time.
                Intent intent = new Intent(this, DeviceRenameActivity.class);
                intent.putExtra("ipcId", deviceInfo.getIpcid());
                intent.putExtra("cId", deviceInfo.getCid());
                intent.putExtra("deviceName", deviceInfo.getDeviceName());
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
        setContentView(R.layout.activity_device_info);
        // Read before showDeviceInfo, which uses it.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceinfo");
        initViews();
        showDeviceInfo();
    }

}
