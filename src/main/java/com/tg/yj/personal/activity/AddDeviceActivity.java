/*
 * Shows the add-device menu and sends each choice to its own screen. onCreate inflates the layout,
 * then initViews binds the header and the four option rows, with this activity as the one click
 * listener. onClick switches on the view id: back finishes, the cloud row opens
 * CloudDeviceActivity, the carcorder row opens the QR scanner with is_sound_add set to false, the
 * LAN row opens LanSearchActivity, and the sport camera row only shows a not-available tip.
 */
package com.tg.yj.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.zxing.CaptureActivity;

public class AddDeviceActivity extends BaseActivity implements View.OnClickListener{

	private ImageView backButton;
	private TextView titleView;
	private LinearLayout sportCameraLayout;
	private LinearLayout carcorderLayout;
	private LinearLayout cloudCameraLayout;
	private LinearLayout lanSearchLayout;
	
	/**
	 * Must run after setContentView, because every lookup here reads the inflated layout and a
	 * missing view would fail on setOnClickListener.
	 */
	private void initViews(){
		backButton = (ImageView) findViewById(R.id.iv_head_title_left);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_head_title_center);
		titleView.setText(getString(R.string.device_add));
		
		cloudCameraLayout = (LinearLayout) findViewById(R.id.layout_cloud_camera);
		cloudCameraLayout.setOnClickListener(this);
		carcorderLayout = (LinearLayout) findViewById(R.id.layout_carcorder);
		carcorderLayout.setOnClickListener(this);
		sportCameraLayout = (LinearLayout) findViewById(R.id.layout_sport_camera);
		sportCameraLayout.setOnClickListener(this);
		lanSearchLayout = (LinearLayout) findViewById(R.id.layout_lan_search);
		lanSearchLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent ;
		switch (v.getId()) {
		case R.id.iv_head_title_left:
			finish();
			break;
		case R.id.layout_cloud_camera://云视讯
			startActivity(new Intent(this, CloudDeviceActivity.class));
			break;
		case R.id.layout_carcorder://行车记录仪
			intent = new Intent(this,CaptureActivity.class);
			intent.putExtra("is_sound_add", false);
			startActivity(intent);
			break;
		case R.id.layout_lan_search://局域网搜索
			
			startActivity(new Intent(this,LanSearchActivity.class));
			break;
		case R.id.layout_sport_camera://运动相机
			
			ToolUtils.showTip(this, R.string.no_function);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_device);
		initViews();
	}
}
