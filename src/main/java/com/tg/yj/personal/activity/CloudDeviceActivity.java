/*
 * Lets the user pick one of three cloud device kinds and opens CheckDeviceActivity with the
 * matching "cloud_device_type": the hk layout sends 1, vs sends 2 and ts sends 3. The header back
 * arrow only finishes this screen.
 */
package com.tg.yj.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.yj.personal.R;

public class CloudDeviceActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView backButton;
    private TextView titleView;
    private LinearLayout hkLayout;
    private LinearLayout vsLayout;
    private LinearLayout tsLayout;

    private void initViews()
    {
        backButton = (ImageView) findViewById(R.id.iv_head_title_left);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_head_title_center);
        titleView.setText(getString(R.string.cloud_camera));

        hkLayout = (LinearLayout) findViewById(R.id.layout_device_hk);
        hkLayout.setOnClickListener(this);
        vsLayout = (LinearLayout) findViewById(R.id.layout_device_vs);
        vsLayout.setOnClickListener(this);
        tsLayout = (LinearLayout) findViewById(R.id.layout_device_ts);
        tsLayout.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        switch (v.getId())
        {
            case R.id.iv_head_title_left:
                finish();
                break;

            // These numbers must match the branches in CheckDeviceActivity, which handles 1, 2 and
            // 3 differently and uses 1 when the extra is missing.
            case R.id.layout_device_hk:
                intent = new Intent(this, CheckDeviceActivity.class);
                intent.putExtra("cloud_device_type", 1);
                startActivity(intent);
                break;

            case R.id.layout_device_vs:
                intent = new Intent(this, CheckDeviceActivity.class);
                intent.putExtra("cloud_device_type", 2);
                startActivity(intent);
                break;

            case R.id.layout_device_ts:
                intent = new Intent(this, CheckDeviceActivity.class);
                intent.putExtra("cloud_device_type", 3);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById returns null until it is
        // inflated.
        setContentView(R.layout.activity_add_cloud_device);

        initViews();
    }

}
