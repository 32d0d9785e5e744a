/*
 * Binds a child sensor, passed in EXTRA_CHILD_SENSOR, to one of the device's preset positions
 * chosen from a spinner. initView fills the spinner with a single placeholder entry of id 0, and
 * loadPresets then replaces the list with the placeholder plus every enabled preset, selecting the
 * sensor's current one. Save sends the selected preset id through DeviceManager, where position 0
 * means removing the binding. After any successful bind, leaving by the back icon or back key
 * returns the updated sensor with RESULT_OK.
 */
package com.tg.yj.personal.activity.device;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.entity.ResultInfo;
import com.tg.yj.personal.entity.device.DevSensorPreset;
import com.tg.yj.personal.entity.device.DeviceChildSensor;
import com.tg.yj.personal.inject.InjectManager;
import com.tg.yj.personal.inject.InjectView;
import com.tg.yj.personal.request.DeviceSetThingsDeviceInfosRequest;
import com.tg.yj.personal.utils.DeviceManager;
import com.tg.yj.personal.utils.PDialogListener;
import com.tg.yj.personal.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** 修改设备探测器 */
public class ModifyDeviceSensorActivity extends BaseActivity implements OnClickListener {
	@InjectView(R.id.iv_head_title_left)
	private ImageView backIcon;
	@InjectView(R.id.tv_head_title_center)
	private TextView titleCenterText;
	@InjectView(R.id.tv_head_title_right)
	private TextView titleRightText;
	@InjectView(R.id.sp_bind_position)
	private Spinner bindPositionSpinner;
	@InjectView(R.id.iv_bind_position)
	private ImageView bindPositionIcon;
	/**
	 * The same key is used both to receive the sensor and to return it in the result.
	 */
	public static final String EXTRA_CHILD_SENSOR = "EXTRA_CHILD_SENSOR";
	private DeviceChildSensor childSensor;
	/**
	 * Index 0 is always the placeholder with id 0; spinner positions map directly to indexes in
	 * this list.
	 */
	private List<DevSensorPreset> presets = new ArrayList<DevSensorPreset>();
	/**
	 * Set only after a successful bind; it decides whether leaving the screen returns the sensor
	 * to the caller.
	 */
	private boolean changed;

	/**
	 * Always returns at least the placeholder entry. An empty message, an error code below 0, or
	 * any exception shows a network error tip and returns only that entry. Codes of 0 or above are
	 * read from the "Infos" array, and presets whose enable is not 1 are dropped.
	 */
	private List<DevSensorPreset> parsePresets(ResultInfo resultInfo) {
		List<DevSensorPreset> result = new ArrayList<DevSensorPreset>();
		DevSensorPreset preset = new DevSensorPreset();
		preset.setId(0);
		preset.setName(getString(R.string.select_tip_3));
		preset.setEnable(1);
		result.add(preset);
		try {
			if (TextUtils.isEmpty(resultInfo.getMessage())) {
				ToolUtils.showTip(this, R.string.networkconnent_error);
			} else {
				JSONObject obj = new JSONObject(resultInfo.getMessage());
				int resultCode = obj.getInt("error");
				// Only negative codes count as failure, so a positive code still parses the array.
				if (resultCode < 0) {
					ToolUtils.showTip(this, R.string.networkconnent_error);
				} else {
					JSONArray jsonArray = obj.getJSONArray("Infos");
					for (int i = 0; i < jsonArray.length(); i++) {
						preset = new DevSensorPreset();
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						preset.setId(jsonObject.optInt("presetid"));
						preset.setName(jsonObject.optString("preset_name"));
						preset.setEnable(jsonObject.optInt("enable"));
						if (preset.getEnable() == 1) {
							result.add(preset);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			ToolUtils.showTip(this, R.string.networkconnent_error);
		}
		return result;
	}

	private void loadPresets() {
		showProgressDialog(false);
		DeviceManager.getDeviceManager().doGetPresets(new PDialogListener() {
			@Override
			public void onPostExecute(ResultInfo result) {
				super.onPostExecute(result);
				LogUtil.e("-----doGetPresets---" + result.getMessage());
				closeProgressDialog();
				presets = parsePresets(result);
				bindPositionSpinner.setAdapter(getSpinnerAdapter(presets));
				// The loop does not stop at a match, so the last preset with the sensor's id wins.
				// With no match, the spinner keeps its default first position, the placeholder.
				for (int i = 0; i < presets.size(); i++) {
					if (childSensor.getPresetId() == presets.get(i).getId()) {
						bindPositionSpinner.setSelection(i);
					}
				}
			}
		});
	}

	/**
	 * The position indexes presets, so it must come from the adapter built from the current list.
	 * The sensor's preset id changes locally only when the reply's result is 0.
	 */
	private void bindPreset(final int position) {
		try {
			showProgressDialog(false);
			DeviceSetThingsDeviceInfosRequest req = new DeviceSetThingsDeviceInfosRequest();
			req.setPresetid(presets.get(position).getId());
			req.setUuid(childSensor.getUuid());
			req.setDevice_type(childSensor.getSensorType());
			req.setDevice_name(childSensor.getName());
			LogUtil.e("--doSetThingsDeviceInfos-" + req.toString());
			DeviceManager.getDeviceManager().doSetThingsDeviceInfos(req, new PDialogListener() {
				public void onPostExecute(ResultInfo result) {
					super.onPostExecute(result);
					closeProgressDialog();
					if (result.getResult() == 0) {
						childSensor.setPresetId(presets.get(position).getId());
						// Position 0 is the placeholder with id 0, so success here reports an
						// unbind rather than a bind.
						if (position == 0) {
							ToolUtils.showTip(ModifyDeviceSensorActivity.this, R.string.cancel_bind_success);
						} else {
							ToolUtils.showTip(ModifyDeviceSensorActivity.this, R.string.bind_success);
						}
						changed =true;
					} else {
						if (position == 0) {
							ToolUtils.showTip(ModifyDeviceSensorActivity.this, R.string.cancel_bind_fail);
						} else {
							ToolUtils.showTip(ModifyDeviceSensorActivity.this, R.string.bind_fail);
						}
					}

				};
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		// The title is formatted with the name from DeviceSensorDetailActivity's static
		// deviceSensor, not from the sensor received in the extra.
		titleCenterText.setText(String.format(getString(R.string.modify_sensor), DeviceSensorDetailActivity.deviceSensor.getName()));
		backIcon.setOnClickListener(this);
		titleRightText.setText(R.string.save);
		titleRightText.setOnClickListener(this);
		bindPositionIcon.setOnClickListener(this);

		DevSensorPreset preset = new DevSensorPreset();
		preset.setId(0);
		preset.setName(getString(R.string.select_tip_3));
		preset.setEnable(1);
		presets.add(preset);
		bindPositionSpinner.setAdapter(getSpinnerAdapter(presets));
	}

	/**
	 * Turns the presets into an array of their names in list order, keeping the spinner positions
	 * aligned with the list indexes.
	 */
	public ArrayAdapter<String> getSpinnerAdapter(List<DevSensorPreset> presets) {

		String[] strPresetNames = new String[presets.size()];
		for (int i = 0; i < presets.size(); i++) {
			strPresetNames[i] = presets.get(i).getName();
		}
		ArrayAdapter<String> bindPositionSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.stytle_spinner, strPresetNames);
		bindPositionSpinnerAdapter.setDropDownViewResource(R.layout.item_spinner);
		return bindPositionSpinnerAdapter;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_title_left:
			if(changed){
				Intent data = new Intent();
				data.putExtra(EXTRA_CHILD_SENSOR,childSensor);
				setResult(RESULT_OK,data);
			}
			finish();
			break;
		case R.id.iv_bind_position:
			bindPositionSpinner.performClick();
			break;
		case R.id.tv_head_title_right:
			int position = bindPositionSpinner.getSelectedItemPosition();
			// Saving the preset the sensor already has only shows a tip and sends nothing.
			if (childSensor.getPresetId() == presets.get(position).getId()) {
				ToolUtils.showTip(this, R.string.no_change_tip);
				return;
			}
			bindPreset(bindPositionSpinner.getSelectedItemPosition());
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_sensor);
		InjectManager.getInstance().injectView(this);
		childSensor = (DeviceChildSensor) getIntent().getSerializableExtra(EXTRA_CHILD_SENSOR);

		initView();
		loadPresets();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back icon: a successful change is returned before finishing, and the key is
		// still passed to the superclass afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(changed){
				Intent data = new Intent();
				data.putExtra(EXTRA_CHILD_SENSOR,childSensor);
				setResult(RESULT_OK,data);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
