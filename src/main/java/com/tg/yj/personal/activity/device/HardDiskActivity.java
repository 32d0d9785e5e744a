/*
 * Shows the device's total and free storage. onCreate sets up the title bar and immediately
 * queries storage through DeviceManager, with a loading dialog open. The JSON reply must hold
 * error 0 before both sizes are formatted with ToolUtils.formatSize and written to their labels.
 * Any other error code shows a no-device tip, and a JSON parse failure only logs the stack trace.
 * Only the back icon is acted on in onClick.
 */
package com.tg.yj.personal.activity.device;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.entity.ResultInfo;
import com.tg.yj.personal.entity.device.HardDiskInfo;
import com.tg.yj.personal.inject.InjectManager;
import com.tg.yj.personal.inject.InjectView;
import com.tg.yj.personal.utils.DeviceManager;
import com.tg.yj.personal.utils.PDialogListener;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.dialog.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class HardDiskActivity extends BaseActivity implements OnClickListener {
	@InjectView(R.id.iv_head_title_left)
	private ImageView backIcon;
	@InjectView(R.id.tv_head_title_center)
	private TextView titleCenterText;
	@InjectView(R.id.tv_head_title_right)
	private TextView titleRightText;
	@InjectView(R.id.tv_total_size)
	private TextView totalSizeText;
	@InjectView(R.id.tv_surplus_size)
	private TextView surplusSizeText;
	private HardDiskInfo diskInfo;
	private LoadingDialog loadingDialog;

	private void loadDiskInfo() {
		loadingDialog = LoadingDialog.getInstance(this, getString(R.string.querying));
		loadingDialog.show();
		// The first argument is null here; the listener runs once the storage query returns.
		DeviceManager.getDeviceManager().doGetStorageInf(null, new PDialogListener() {
			@Override
			public void onPostExecute(ResultInfo resultInfo) {
				super.onPostExecute(resultInfo);
				// The dialog is dismissed before parsing, so it closes even when the reply is
				// null, has no message, or fails to parse.
				loadingDialog.dismiss();
				// diskInfo is replaced on every reply, so a failed reply leaves it empty and the
				// labels keep their previous text.
				diskInfo = new HardDiskInfo();
				if (resultInfo != null && resultInfo.getMessage() != null) {
					try {
						JSONObject obj = new JSONObject(resultInfo.getMessage());
						int resultCode = obj.getInt("error");
						if (resultCode == 0) {
							diskInfo.setFree_capacity(ToolUtils.formatSize(obj.getLong("free_capacity")));
							diskInfo.setTotal_capacity(ToolUtils.formatSize(obj.getLong("total_capacity")));
							totalSizeText.setText(diskInfo.getTotal_capacity());
							surplusSizeText.setText(diskInfo.getFree_capacity());
						} else {
							// A non-zero error code counts as no device info, unlike a parse
							// failure, which shows nothing to the user.
							ToolUtils.showTip(HardDiskActivity.this, getString(R.string.no_device_ifo), true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	private void initView() {
		backIcon.setOnClickListener(this);
		titleCenterText.setText(R.string.set_hard_disk_info);
		titleRightText.setText(R.string.save);
		titleRightText.setOnClickListener(this);
		titleRightText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_title_left:
			finish();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hard_disk);
		InjectManager.getInstance().injectView(this);
		initView();
		loadDiskInfo();
	}

}
