/*
 * Lets the user type a device serial by hand. A non-empty value is forwarded as the qr_code extra,
 * to SetWifiActivity when the screen was opened for a sound add, and to DeviceNameActivity
 * otherwise.
 */
package com.tg.yj.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.utils.ToolUtils;

public class SerialActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private ImageView backButton;
    private Button finishButton;
    private EditText deviceNameEdit;
    /**
     * From the "is_sound_add" extra, defaulting to false. It chooses which screen receives the
     * serial.
     */
    private boolean isSoundAdd;

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_head_title_left);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.tv_head_title_center);
        titleText.setText(getString(R.string.handle_input));
        finishButton = (Button) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);
        deviceNameEdit = (EditText) findViewById(R.id.et_device_name);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serial);
        isSoundAdd = getIntent().getBooleanExtra("is_sound_add", false);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btn_finish:
                // isEmpty is true for null or zero-length text only, so a value of spaces passes
                // and is forwarded.
                if(TextUtils.isEmpty(deviceNameEdit.getText())) {
                    ToolUtils.showTip(this, R.string.device_serial_null);
                }else {
                    // The text is forwarded untrimmed, and this screen stays open under the next
                    // one.
                    String qrCode = deviceNameEdit.getText().toString();
                    if(isSoundAdd ) {
                        Intent intent = new Intent(this, SetWifiActivity.class);
                        intent.putExtra("qr_code", qrCode);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(this, DeviceNameActivity.class);
                        intent.putExtra("qr_code", qrCode);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.iv_head_title_left:
                finish();
                break;
            default:
                break;
        }
    }
}
