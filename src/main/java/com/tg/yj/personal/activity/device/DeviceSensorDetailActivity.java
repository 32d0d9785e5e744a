/*
 * Lists the child sensors of one category sent by DeviceSensorActivity and lets the user edit them
 * in a modify screen or delete them by swiping a row. onCreate reads the category from the intent
 * into static fields, builds the dialogs and the adapter, then shows the category's child list. A
 * delete goes to the server and removes the row only after result 0, and an edit reply updates the
 * matching row by uuid. Either one sets dataChanged, and leaving by the back key or the header
 * button then returns RESULT_OK so the category screen reloads its data.
 */
package com.tg.yj.personal.activity.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.entity.ResultInfo;
import com.tg.yj.personal.entity.device.DeviceChildSensor;
import com.tg.yj.personal.entity.device.DeviceSensor;
import com.tg.yj.personal.inject.InjectManager;
import com.tg.yj.personal.inject.InjectView;
import com.tg.yj.personal.request.DeviceDelThingsDeviceInfosRequest;
import com.tg.yj.personal.utils.DeviceManager;
import com.tg.yj.personal.utils.PDialogListener;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.DialogWhiteBGinCenter;
import com.tg.yj.personal.view.dialog.LoadingDialog;
import com.tg.yj.personal.view.swipemenu.PullToRefreshSwipeMenuListView;
import com.tg.yj.personal.view.swipemenu.bean.SwipeMenu;
import com.tg.yj.personal.view.swipemenu.bean.SwipeMenuItem;
import com.tg.yj.personal.view.swipemenu.interfaces.OnMenuItemClickListener;
import com.tg.yj.personal.view.swipemenu.interfaces.SwipeMenuCreator;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceSensorDetailActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String EXTRA_ACTIVITY_TYPE = "EXTRA_ACTIVITY_TYPE";
	public static final String EXTRA_SENSOR_ENTITY = "EXTRA_SENSOR_ENTITY";

	/**
	 * Static, so each onCreate overwrites them and other classes can read them; the row adapter
	 * takes its icon from deviceSensor.
	 */
	public static int activity_type = 0;
	public static DeviceSensor deviceSensor;

	@InjectView(R.id.iv_head_title_left)
	private ImageView backButton;
	@InjectView(R.id.tv_head_title_center)
	private TextView titleCenterText;

	@InjectView(R.id.mListView)
	private PullToRefreshSwipeMenuListView sensorListView;
	private SensorDetailAdapter sensorDetailAdapter;

	private LoadingDialog loadingDialog;
	private DialogWhiteBGinCenter whiteBgDialog;

	/**
	 * Set after a successful delete or an edit reply; decides whether RESULT_OK is returned on
	 * leaving.
	 */
	private boolean dataChanged;

	/**
	 * Points at the category's child list after refreshChildSensors; deletes remove rows from this
	 * list.
	 */
	private List<DeviceChildSensor> childSensors = new ArrayList<DeviceChildSensor>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_set_sensor);
		InjectManager.getInstance().injectView(this);
		// 获取跳转过来的activity类型和实体对象
		activity_type = getIntent().getIntExtra(EXTRA_ACTIVITY_TYPE, 0);
		deviceSensor = (DeviceSensor) getIntent().getSerializableExtra(
				EXTRA_SENSOR_ENTITY);

		loadingDialog = new LoadingDialog(this);
		whiteBgDialog = new DialogWhiteBGinCenter(this);

		initViews();
		refreshChildSensors();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 0 comes from a tap on a row icon, which opens the modify screen.
		case 0:
			if (data != null) {
				if (resultCode == RESULT_OK) {
					// 如果有修改
					dataChanged = true;
					// Only the name and preset id are copied, matched by uuid; dataChanged is set
					// even when no row matches.
					DeviceChildSensor sensor = (DeviceChildSensor) data
							.getSerializableExtra("EXTRA_CHILD_SENSOR");
					for (DeviceChildSensor child : childSensors) {
						if (child.getUuid() == sensor.getUuid()) {
							child.setName(sensor.getName());
							child.setPresetId(sensor.getPresetId());
							break;
						}
					}
					sensorDetailAdapter.setChildSensors(childSensors);
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// RESULT_OK is set only if something changed, so an unchanged visit doesn't make the
		// caller reload.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dataChanged) {
				setResult(RESULT_OK);
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_title_left:
			if (dataChanged) {
				setResult(RESULT_OK);
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Rebinds the adapter to deviceSensor's current child list; initViews must already have
	 * created the adapter.
	 */
	private void refreshChildSensors() {
		childSensors = deviceSensor.getChildSensorList();
		sensorDetailAdapter.setChildSensors(childSensors);
	}

	/**
	 * 删除 子传感器
	 */
	private void deleteChildSensor(final int position) {
		loadingDialog.show();
		DeviceDelThingsDeviceInfosRequest delRequest = new DeviceDelThingsDeviceInfosRequest();
		// The uuid comes from the row at the swiped position, read when the request is built.
		delRequest.setUuid((childSensors.get(position)).getUuid());
		LogUtil.d("delSensor " + delRequest.toString());

		DeviceManager.getDeviceManager().doDelThingsDeviceInfos(delRequest,
				new PDialogListener() {

					@Override
					public void onPostExecute(ResultInfo mResultInfo) {
						super.onPostExecute(mResultInfo);
						LogUtil.d("----doDelThingsDeviceInfos "
								+ mResultInfo.toString());
						loadingDialog.dismiss();
						// Only result 0 removes the row; on failure the list is left as it is.
						if (mResultInfo.getResult() == 0) {
							dataChanged = true;
							ToolUtils.showTip(DeviceSensorDetailActivity.this,
									R.string.delete_success);

							// The guard skips the removal on an empty list; position is the one
							// captured from the swipe callback.
							if (!childSensors.isEmpty()) {
								childSensors.remove(position);
							}
							sensorDetailAdapter.setChildSensors(childSensors);
							refreshChildSensors();
						} else {
							ToolUtils.showTip(DeviceSensorDetailActivity.this,
									R.string.delete_fail);
						}
					}
				});
	}

	private void initViews() {
		titleCenterText.setText(deviceSensor.getName());
		backButton.setOnClickListener(this);
		sensorDetailAdapter = new SensorDetailAdapter(this);
		sensorListView.setAdapter(sensorDetailAdapter);
		// Pull-to-load and pull-to-refresh are off; the list is used only for its swipe menu.
		sensorListView.setPullLoadEnable(false);
		sensorListView.setPullRefreshEnable(false);
		// 设置删除的menu
		sensorListView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// A single delete item, 50dp wide in the theme color, is the whole menu, so the
				// click handler ignores index.
				ColorDrawable mColorDraw = new ColorDrawable(getResources()
						.getColor(R.color.theme_color));
				int mWidth = ToolUtils.dp2px(DeviceSensorDetailActivity.this,
						50);
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem.setBackground(mColorDraw);
				deleteItem.setWidth(mWidth);
				deleteItem.setIcon(R.drawable.icon_delete_device);
				deleteItem.setId(0);
				menu.addMenuItem(deleteItem);
			}
		});
		sensorListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu,
					int index) {
				// Deletion waits for the user to confirm in this dialog; the cancel button only
				// dismisses it.
				whiteBgDialog.setTitle(R.string.tv_hint_dialog);
				whiteBgDialog.setContentText(R.string.sure_delete);
				// 确定按钮
				whiteBgDialog.setButton1Text(R.string.sure,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								whiteBgDialog.dismiss();
								deleteChildSensor(position);
							}
						});
				// 取消按钮
				whiteBgDialog.setButton2Text(R.string.cancel,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								whiteBgDialog.dismiss();
							}
						});
				// 显示dialog
				whiteBgDialog.showDialog();
			}
		});
	}

	/**
	 * Adapter over the child list; setChildSensors keeps the given list reference.
	 */
	public class SensorDetailAdapter extends BaseAdapter {

		private List<DeviceChildSensor> childSensors = new ArrayList<DeviceChildSensor>();
		private Context context;

		SensorDetailAdapter(Context context) {
			this.context = context;
		}

		void setChildSensors(List<DeviceChildSensor> list) {
			this.childSensors = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return childSensors.size();
		}

		@Override
		public Object getItem(int position) {
			return childSensors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {

			SensorDetailViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_sensor_detail_list, null);
				holder = new SensorDetailViewHolder(convertView, position);
				convertView.setTag(holder);
			} else {
				holder = (SensorDetailViewHolder) convertView.getTag();
			}
			// recycled views must point at the row they now show
			holder.position = position;

			// set data
			DeviceChildSensor sensor = childSensors.get(position);
			// Every row shows the category's icon, taken from the static deviceSensor.
			holder.sensorImage.setImageResource(deviceSensor.getIconRes());
			holder.nameText.setText(sensor.getName());
			holder.decsText.setText(sensor.getDecs());
			// sensor_from is a format string filled with the device name the child was added from.
			holder.fromText.setText(String.format(
					context.getString(R.string.sensor_from),
					sensor.getAddFrom()));

			return convertView;
		}

		/**
		 * Uses the same row ids as the category list; the count text and add button are hidden
		 * because these rows have neither.
		 */
		private class SensorDetailViewHolder implements View.OnClickListener {

			int position;

			ImageView sensorImage;
			TextView nameText;
			TextView decsText;
			TextView countText;
			TextView fromText;
			TextView addSensorButton;

			public SensorDetailViewHolder(View convertView, int position) {
				this.position = position;

				sensorImage = (ImageView) convertView
						.findViewById(R.id.img_sensor);
				// Only the icon gets a click listener in these rows.
				sensorImage.setOnClickListener(this);
				nameText = (TextView) convertView.findViewById(R.id.txt_name);
				decsText = (TextView) convertView.findViewById(R.id.txt_decs);
				countText = (TextView) convertView.findViewById(R.id.txt_count);
				countText.setVisibility(View.GONE);
				fromText = (TextView) convertView.findViewById(R.id.tv_from);
				addSensorButton = (TextView) convertView
						.findViewById(R.id.btn_add_sensor);
				addSensorButton.setVisibility(View.GONE);
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.img_sensor:
					// Opens the modify screen with the tapped child; its RESULT_OK reply, if it
					// carries data, updates the row in onActivityResult.
					Intent intent = new Intent(context,
							ModifyDeviceSensorActivity.class);
					intent.putExtra("EXTRA_CHILD_SENSOR",
							(Serializable) childSensors.get(position));
					((Activity) context).startActivityForResult(intent, 0);
					break;
				default:
					break;
				}
			}

		}
	}

}
