/*
 * Shows six sensor categories, each with how many child sensors of its type are bound to the
 * device, and lets the user arm or disarm the device in one step. On creation the view fields are
 * injected, the adapter is built and the six categories are added. A chain of async calls then
 * runs: the child sensor list is fetched and merged into the categories, and only after that reply
 * is the arm state fetched and the two defense buttons recolored. A RESULT_OK reply to a screen
 * started with request code 0 reruns the same chain, and the adapter holds the same list object as
 * sensorList.
 */
package com.tg.yj.personal.activity.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.entity.ResultInfo;
import com.tg.yj.personal.entity.device.DeviceChildSensor;
import com.tg.yj.personal.entity.device.DeviceSensor;
import com.tg.yj.personal.inject.InjectManager;
import com.tg.yj.personal.inject.InjectView;
import com.tg.yj.personal.request.DeviceSetAKeyArmRequest;
import com.tg.yj.personal.utils.DeviceManager;
import com.tg.yj.personal.utils.PDialogListener;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.MyListView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceSensorActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * List indexes of the categories in the order initSensorTypes adds them; each also equals the
	 * number passed to that entry's DeviceSensor constructor.
	 */
	public static final int POSITION_REMOTE = 0;
	public static final int POSITION_DOOR = 1;
	public static final int POSITION_PIR = 2;
	public static final int POSITION_SMOKE = 3;
	public static final int POSITION_GAS = 4;
	public static final int POSITION_VIBRATOR = 5;

	@InjectView(R.id.iv_head_title_left)
	private ImageView backButton;
	@InjectView(R.id.tv_head_title_center)
	private TextView titleCenterText;
	
	@InjectView(R.id.btn_set_defense)
	private Button setDefenseButton;
	@InjectView(R.id.btn_cancel_defense)
	private Button cancelDefenseButton;
	@InjectView(R.id.btn_defense_plan)
	private Button defensePlanButton;
	
	@InjectView(R.id.mListView)
	private MyListView sensorListView;
	private SensorAdapter sensorAdapter;
	
	/**
	 * Category rows; mergeChildSensors updates these objects in place and returns this same list,
	 * so the reference the adapter holds stays valid.
	 */
	private List<DeviceSensor> sensorList = new ArrayList<DeviceSensor>();
		
	/**
	 * -1 means unknown until the first arm query returns 0 or 1; while unknown, both buttons stay
	 * white and both commands can be sent.
	 */
	private int defenseState = -1; // 0 未设防   1 设防
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_sensor);
		InjectManager.getInstance().injectView(this); 
		
		// Order matters: initViews creates sensorAdapter, which initSensorTypes then fills, and
		// the injection above must set the view fields before initViews uses them.
		initViews();
		initSensorTypes();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the one both row actions in SensorAdapter use; the detail screen
		// returns RESULT_OK only after an edit or delete, so an unchanged visit skips the reload.
		if (requestCode == 0x00 && resultCode == RESULT_OK) {
			// 如果从设备传感器列表进来的 重新获取一下数据
			loadThingsDeviceInfos();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_set_defense:
			if (defenseState != 1) {
				// 未设防时，发送设防指令
				setAKeyArm(1);
			}
			break;
		case R.id.btn_cancel_defense:
			// Sent unless already disarmed, so with the state still unknown either button sends
			// its command.
			if (defenseState != 0) {
				setAKeyArm(0);
			}
			break;
		case R.id.btn_defense_plan:
			ToolUtils.showTip(this, R.string.wait);
			break;
		case R.id.iv_head_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 将子传感器数据合并为父传感器的 子列表数据
	 */
	private List<DeviceSensor> mergeChildSensors(ResultInfo mResultInfo, List<DeviceSensor> oldSensorList) {
		// Builds a fresh child list from the reply, or from the children the categories already
		// hold when the reply can't be used, then regroups them by type.
		List<DeviceChildSensor> childSensors = new ArrayList<DeviceChildSensor>();
		// Set only once the whole Infos array has been read; an empty message, a negative error or
		// any JSON exception leaves it false.
		boolean parsed = false;
		try {
			if (TextUtils.isEmpty(mResultInfo.getMessage())) {
				// 网络不稳或请求失败
				ToolUtils.showTip(this, R.string.networkconnent_error);
			} else {
				JSONObject obj = new JSONObject(mResultInfo.getMessage());
				int error = obj.getInt("error");
				if (error < 0) {
					ToolUtils.showTip(this, R.string.networkconnent_error);
				} else {
					JSONArray array = obj.getJSONArray("Infos");
					JSONObject object;
					for (int i = 0; i < array.length(); i++) {
						object = array.getJSONObject(i);
						DeviceChildSensor sensor = new DeviceChildSensor();
						sensor.setSensorType(object.optInt("devicetype"));
						sensor.setPresetId(object.optInt("presetid"));
						sensor.setName(object.optString("device_name"));
						sensor.setUuid(object.optLong("uuid"));
						sensor.setDecs("暂无描述");
						// Each child is labeled with the device name held in a static field of
						// DeviceLocalSetActivity.
						sensor.setAddFrom(DeviceLocalSetActivity.deviceInfo.getDeviceName());
						childSensors.add(sensor);					
					}
					parsed = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!parsed) {
			// 请求失败时保留原有的子传感器
			childSensors.clear();
			for (DeviceSensor deviceSensor : oldSensorList) {
				if (deviceSensor.getChildSensorList() != null) {
					childSensors.addAll(deviceSensor.getChildSensorList());
				}
			}
		}
		// 组合在父传感器下
		for (DeviceSensor deviceSensor : oldSensorList) {
			int count = 0;
			List<DeviceChildSensor> sensors = new ArrayList<DeviceChildSensor>();
			for (DeviceChildSensor sensor : childSensors) {
				if (sensor.getSensorType() == deviceSensor.getSensor_type()) {
					count ++;
					// A child with no name gets the category name followed by its uuid, e.g. uuid
					// 42 under a category named Door becomes Door42.
					if (sensor.getName().isEmpty()) {
						sensor.setName(deviceSensor.getName() + sensor.getUuid());
					}
					sensors.add(sensor);
				}
			}
			deviceSensor.setCount(count);
			deviceSensor.setChildSensorList(sensors);
		}
		return oldSensorList;
	}
	
	private void initSensorTypes() {
		// The numbers 0 to 5 match the POSITION_ constants, so each entry's list index equals its
		// number.
		DeviceSensor sensor = new DeviceSensor(0);
		sensor.setName(getString(R.string.sensor_remote));
		sensor.setDecs(getString(R.string.sensor_remote_decs));
		sensor.setIconRes(R.drawable.sensor_controler_icon);
		sensorList.add(sensor);
		sensor = new DeviceSensor(1);
		sensor.setName(getString(R.string.sensor_door));
		sensor.setDecs(getString(R.string.sensor_door_decs));
		sensor.setIconRes(R.drawable.sensor_door_icon);
		sensorList.add(sensor);
		sensor = new DeviceSensor(2);
		sensor.setName(getString(R.string.sensor_pir));
		sensor.setDecs(getString(R.string.sensor_pir_decs));
		sensor.setIconRes(R.drawable.sensor_pir_icon);
		sensorList.add(sensor);
		sensor = new DeviceSensor(3);
		sensor.setName(getString(R.string.sensor_smoke));
		sensor.setDecs(getString(R.string.sensor_smoke_decs));
		sensor.setIconRes(R.drawable.sensor_smoke_icon);
		sensorList.add(sensor);
		sensor = new DeviceSensor(4);
		sensor.setName(getString(R.string.sensor_gas));
		sensor.setDecs(getString(R.string.sensor_gas_decs));
		sensor.setIconRes(R.drawable.sensor_gas_icon);
		sensorList.add(sensor);
		sensor = new DeviceSensor(5);
		sensor.setName(getString(R.string.sensor_vibrator));
		sensor.setDecs(getString(R.string.sensor_vibrator_decs));
		sensor.setIconRes(R.drawable.sensor_shock_icon);
		sensorList.add(sensor);
		
		// The rows appear before any child data arrives; the load below then fills in the counts
		// and child lists.
		sensorAdapter.setList(sensorList);
		// 获取子传感器列表的数据
		loadThingsDeviceInfos();
	}
	
	/**
	 * 设置布防
	 * 设防状态，1－设防 0－不设防
	 */
	private void setAKeyArm(final int enable) {
		// The dialog is closed in the callback whether the command succeeds or fails.
		showProgressDialog();
		DeviceSetAKeyArmRequest request = new DeviceSetAKeyArmRequest();
		request.setEnable(enable);
		DeviceManager.getDeviceManager().doSetAKeyArm(request, new PDialogListener() {
			
			@Override
			public void onPostExecute(ResultInfo mResultInfo) {
				super.onPostExecute(mResultInfo);
				closeProgressDialog();
				// Result 0 means the command succeeded; defenseState changes only then, so a
				// failed command leaves the buttons as they were.
				if (mResultInfo.getResult() == 0) {
					if (enable == 1) {
						ToolUtils.showTip(DeviceSensorActivity.this, R.string.set_defense_success);
						defenseState = 1;
					} else {
						ToolUtils.showTip(DeviceSensorActivity.this, R.string.cancel_defense_success);
						defenseState = 0;
					}
					updateDefenseButtons();
				} else {
					if (enable == 1) {
						ToolUtils.showTip(DeviceSensorActivity.this, R.string.set_defense_fail);
					} else {
						ToolUtils.showTip(DeviceSensorActivity.this, R.string.cancel_defense_fail);
					}
				}
			}
		});
	}
	
	/**
	 * 获取子传感器列表的数据
	 */
	private void loadThingsDeviceInfos() {
		// This dialog is closed in the reply, before the arm-state query, which opens no dialog of
		// its own.
		showProgressDialog();
		DeviceManager.getDeviceManager().doGetThingsDeviceInfos(new PDialogListener() {
			
			@Override
			public void onPostExecute(ResultInfo mResultInfo) {
				super.onPostExecute(mResultInfo);
				LogUtil.e("-----getThingsDeviceInfos " + mResultInfo.toString());
				closeProgressDialog();
				// The merge runs even on a failed reply, keeping the old children, and the arm
				// query follows in either case.
				sensorList = mergeChildSensors(mResultInfo, sensorList);
				sensorAdapter.setList(sensorList);
				// 获取布防状态
				loadAKeyArmState();
			}
		});
	}

	/**
	 * 获取布防状态
	 */
	private void loadAKeyArmState() {
		DeviceManager.getDeviceManager().doGetAKeyArm(new PDialogListener() {
			
			@Override
			public void onPostExecute(ResultInfo mResultInfo) {
				super.onPostExecute(mResultInfo);
				// Here the result value is the state itself: 0 or 1 is stored, while any other
				// value keeps the previous state and shows a network tip.
				if (mResultInfo.getResult() != 0 && mResultInfo.getResult() != 1) {
					// 网络不稳或请求失败
					ToolUtils.showTip(DeviceSensorActivity.this, R.string.networkconnent_error);
				} else {
					// 状态1设防，0未设防
					defenseState = mResultInfo.getResult();
				}
				// Runs in both branches so the buttons match whatever state is now held.
				updateDefenseButtons();
			}
		});
	}
	
	private void updateDefenseButtons(){
		// The yellow button marks the current state: the disarm button when disarmed, the arm
		// button when armed, and neither when the state is unknown.
		if (defenseState == 0) {
			setDefenseButton.setTextColor(getResources().getColor(R.color.white));
			cancelDefenseButton.setTextColor(getResources().getColor(R.color.naples_yellow));
		} else if (defenseState == 1) {
			setDefenseButton.setTextColor(getResources().getColor(R.color.naples_yellow));
			cancelDefenseButton.setTextColor(getResources().getColor(R.color.white));
		} else {
			setDefenseButton.setTextColor(getResources().getColor(R.color.white));
			cancelDefenseButton.setTextColor(getResources().getColor(R.color.white));
		}
	}
	
	private void initViews() {
		backButton.setOnClickListener(this);
		titleCenterText.setText(R.string.set_sensor_title);
		setDefenseButton.setOnClickListener(this);
		cancelDefenseButton.setOnClickListener(this);
		defensePlanButton.setOnClickListener(this);
		
		sensorAdapter = new SensorAdapter(this);
		sensorListView.setAdapter(sensorAdapter);
	}
	
	/**
	 * Adapter over the category list; it keeps the list reference passed to setList rather than a
	 * copy.
	 */
	public class SensorAdapter extends BaseAdapter {
		
		private List<DeviceSensor> sensors = new ArrayList<DeviceSensor>();
		private Context context;
		
		public SensorAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return sensors.size();
		}

		@Override
		public Object getItem(int position) {
			return sensors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			SensorViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_device_sensor_listview, null);
				// The holder wires its click listeners once per inflated row; the position those
				// clicks use is refreshed below each time the row is reused.
				holder = new SensorViewHolder(convertView, position);
				convertView.setTag(holder);
				
			} else {
				holder = (SensorViewHolder) convertView.getTag();
			}
			// recycled views must point at the row they now show
			holder.position = position;
			
			// set data
			DeviceSensor sensor = sensors.get(position);
			holder.nameText.setText(sensor.getName());
			holder.decsText.setText(sensor.getDecs());
			setCountText(holder, sensor.getCount());
			holder.sensorImage.setImageResource(sensor.getIconRes());
			
			return convertView;
		}
		
		/**
		 * Stores the given list object and redraws; later in-place changes show after the next
		 * notifyDataSetChanged.
		 */
		public void setList(List<DeviceSensor> list) {
			this.sensors = list;
			notifyDataSetChanged();
		}
		
		/**
		 * Caches one row's views and handles taps on its icon, which opens the details, and on its
		 * add button.
		 */
		class SensorViewHolder implements View.OnClickListener{
			
			int position;
			
			ImageView sensorImage;
			TextView nameText;
			TextView decsText;
			TextView countText;
			TextView addSensorButton;
			
			public SensorViewHolder(View convertView, int position) {
				this.position = position;
				sensorImage = (ImageView) convertView.findViewById(R.id.img_sensor);
				sensorImage.setOnClickListener(this);
				nameText = (TextView) convertView.findViewById(R.id.txt_name);
				decsText = (TextView) convertView.findViewById(R.id.txt_decs);
				countText = (TextView) convertView.findViewById(R.id.txt_count);
				addSensorButton = (TextView) convertView.findViewById(R.id.btn_add_sensor);
				addSensorButton.setOnClickListener(this);
			}
			
			@Override
			public void onClick(View v) {
				switch (v.getId()){
				case R.id.img_sensor:
					openSensorDetail(position);
					break;
				case R.id.btn_add_sensor:
					openAddSensor(position);
					break;
				default:
					break;
				}
			}
			
			/**
			 * 打开添加传感器界面，并传递当前传感器类型
			 */
			private void openAddSensor(int position) {
				// Starts the add screen with request code 0 so a RESULT_OK reply reloads the
				// categories in onActivityResult; context must be an Activity for the cast below.
				Intent intent = new Intent();
				intent.setClass(context, AddDeviceSensorActivity.class);
				intent.putExtra(DeviceSensorDetailActivity.EXTRA_ACTIVITY_TYPE, sensors.get(position).getSensor_type());
				((Activity)context).startActivityForResult(intent, 0);
			}

			/**
			 * 打开传感器详情界面 显示列表
			 */
			private void openSensorDetail(int position) {
				// A category with no children shows a tip instead of opening an empty detail list;
				// the children come from the last merge.
				List<DeviceChildSensor> childSensorList = sensors.get(position).getChildSensorList();
				if (childSensorList.isEmpty()) {
					ToolUtils.showTip(context, R.string.add_sensor_tip);
				} else {
					Intent intent = new Intent();
					intent.setClass(context, DeviceSensorDetailActivity.class);
					intent.putExtra(DeviceSensorDetailActivity.EXTRA_ACTIVITY_TYPE, sensors.get(position).getSensor_type());
					// The whole category, with its child list, goes as a Serializable extra that
					// the detail screen reads back under the same key.
					intent.putExtra(DeviceSensorDetailActivity.EXTRA_SENSOR_ENTITY, (Serializable) sensors.get(position));
					((Activity)context).startActivityForResult(intent, 0);
				}
			}
		}
		
		/**
		 * 设置计数文本
		 */
		private void setCountText(SensorViewHolder holder, int count) {
			// Builds "prefix count suffix" with the count in the theme color at 20dp and the rest
			// in the medium text color. Example: a 4-char prefix plus its space (5 chars) and
			// count 12 put the color and size spans on indexes 5 to 7, and the suffix span on the
			// last suffix-length characters.
			int colorWhite = context.getResources().getColor(R.color.text_medium_black_2);
			int color = context.getResources().getColor(R.color.theme_color);
			String strs[] = new String[3];
			strs[0] = context.getString(R.string.already_add_sensor_count) + " ";
			strs[1] = String.valueOf(count);
			strs[2] = " " + context.getString(R.string.already_add_sensor_count_1);
			
			String all = strs[0] + strs[1] + strs[2];
			SpannableStringBuilder spanStr = new SpannableStringBuilder(all);

			spanStr.setSpan(new ForegroundColorSpan(colorWhite), 0, strs[0].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			spanStr.setSpan(new ForegroundColorSpan(color), strs[0].length(), strs[0].length()+strs[1].length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			spanStr.setSpan(new ForegroundColorSpan(colorWhite), all.length()-strs[2].length(), all.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			
			// AbsoluteSizeSpan with one int argument takes pixels, hence the dp2px conversion.
			AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(ToolUtils.dp2px(context, 20));  
			spanStr.setSpan(sizeSpan, strs[0].length(), strs[0].length() + strs[1].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			holder.countText.setText(spanStr);
					
		}
		
	}

}
