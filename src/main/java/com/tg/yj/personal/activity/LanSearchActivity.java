/*
 * Lists cameras found on the local network and lets the user add those not yet on the account. If
 * the cached camera list is empty, CameraListTask first fetches it over HTTP and then starts the
 * LAN search; otherwise the search starts at once. Search results arrive in findCallback, which
 * remaps the type codes, replaces foundDevices and posts message 0. handler then dismisses the
 * loading dialog and refreshes DeviceAdapter. For each found device, the adapter hides the add
 * button if the device matches a camera in cameraList. The add button asks for confirmation and
 * then opens DeviceNameActivity.
 */
package com.tg.yj.personal.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tg.yj.personal.R;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.inet.FindDevices2;
import com.tg.yj.personal.inet.IFindDevCallback;
import com.tg.yj.personal.inet.protocol.FindDevReply;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.CameraListRequest;
import com.tg.yj.personal.utils.DeviceListUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.dialog.ConfirmDialog;
import com.tg.yj.personal.view.dialog.LoadingDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LanSearchActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;

	private Button searchButton;
	private ListView deviceListView;
	private DeviceAdapter deviceAdapter;
	private LoadingDialog loadingDialog;
	/***********
	 * 设备信息
	 ***********/
	private List<DeviceInfo> cameraList;
	/**
	 * Replaced as a whole on each search result and read by DeviceAdapter; it starts empty, so the
	 * list stays blank until the first result.
	 */
	private List<FindDevReply> foundDevices = new ArrayList<FindDevReply>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lan_search);
		cameraList = DeviceListUtils.getCameraList();
		initViews();
		// An empty cache means the account's cameras must be fetched first, so already-added
		// devices can be recognised.
		if (cameraList.size() == 0) {
			getDeviceListForNoList();
		} else {
			getDeviceList();
		}

	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_head_title_left);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_head_title_center);
		titleView.setText(R.string.device_list);
		searchButton = (Button) findViewById(R.id.btn_search_device);
		searchButton.setOnClickListener(this);
		deviceListView = (ListView) findViewById(R.id.lv_device);
		deviceAdapter = new DeviceAdapter();
		deviceListView.setAdapter(deviceAdapter);
	}

	public void getCameraList(int requestType) {
	}

	/**
	 * The loading dialog shown here is dismissed only by handler message 0. Without a network,
	 * only a toast is shown and no search starts.
	 */
	public void getDeviceList() {
		if (ToolUtils.isNetworkAvailable(this)) { // 查看是否连接上网络
			loadingDialog = LoadingDialog.getInstance(this,getString(R.string.loading_device));
			loadingDialog.show();
			new FindDevices2(this, findCallback).start();
		} else {
			Toast.makeText(this, R.string.family_networkconnent, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds the request from the current user's id and the device IMEI. Request type 1 is passed
	 * on to DeviceListUtils.parseLoginJson.
	 */
	public void getDeviceListForNoList(){
		if (ToolUtils.isNetworkAvailable(this)) { // 查看是否连接上网络
			loadingDialog = LoadingDialog.getInstance(this,getString(R.string.loading_device));
			loadingDialog.show();
			CameraListRequest cameraListRequest = new CameraListRequest();
			cameraListRequest.setAccountId(TgApplication.getCurrentUser().getId());
			cameraListRequest.setClientId(ToolUtils.getImei(getActivity()));
			CameraListTask cameraListTask = new CameraListTask(cameraListRequest,1);
			cameraListTask.execute();
		} else {
			Toast.makeText(this, R.string.family_networkconnent, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_search_device:// 搜索
			getDeviceList();
			break;

		case R.id.iv_head_title_left:// 后退
			this.finish();
			break;
		}
	}

	/**
	 * Runs the HTTP camera-list request off the UI thread and handles the JSON reply in
	 * onPostExecute.
	 */
	class CameraListTask extends AsyncTask<Void, Void, String> {

		CameraListRequest request;
		int requestType;

		public CameraListTask(CameraListRequest request, int requestType) {
			this.request = request;
			this.requestType = requestType;
		}

		@Override
		protected String doInBackground(Void... params) {
			return requestCameraList();
		}

		@Override
		protected void onPostExecute(String result) {
			handleCameraListResponse(result);
		}

		protected String requestCameraList(Void... params) {
			return HttpUtil.getCameraList(request);
		}

		/**
		 * A non-null reply is parsed into cameraList, and the LAN search starts even if parsing
		 * threw; the dialog is then closed by the search callback. A null reply closes the dialog,
		 * shows a tip and skips the search.
		 */
		protected void handleCameraListResponse(String jsonData) {
			super.onPostExecute(jsonData);
			if (jsonData != null) {
				try {
					JSONObject jsonObject = new JSONObject(jsonData);

					DeviceListUtils.parseLoginJson(jsonObject, requestType);
					cameraList = DeviceListUtils.getCameraList();

				} catch (JSONException e) {
					e.printStackTrace();
				}
				new FindDevices2(LanSearchActivity.this, findCallback).start();
			} else {
				loadingDialog.dismiss();
				ToolUtils.showTip(getActivity(), R.string.no_response);
			}
		}
	}

	/**
	 * Message 0 is posted by onFound, so the dialog dismissal and list refresh run on the thread
	 * that created the activity, whatever thread onFound is called on.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loadingDialog.dismiss();
				deviceAdapter.notifyDataSetChanged();
				break;
			}
		};
	};
	IFindDevCallback findCallback = new IFindDevCallback() {

		@Override
		public void onFound(List<FindDevReply> list) {
			LogUtil.i("aaaaaaaaaa onFound list  size" + list.size());
			for (int i = 0; i < list.size(); i++) {
				// Type codes are remapped: 0 becomes 1, 3 becomes 6, and 2 and any other code stay
				// unchanged. For example, a reply with type 3 is shown and later passed on as type
				// 6.
				if (list.get(i).getDevType() == 0) {
					list.get(i).setDevType(1);
				} else if (list.get(i).getDevType() == 2) {
					list.get(i).setDevType(2);
				} else if (list.get(i).getDevType() == 3) {
					list.get(i).setDevType(6);
				}
				LogUtil.i("dev " + list.get(i).toString());
			}
			// Clearing first means each search result replaces the previous list rather than
			// adding to it.
			foundDevices.clear();
			foundDevices.addAll(list);
			handler.sendEmptyMessage(0);
		}
	};

	/**
	 * Presents foundDevices, one row per reply, with an add button for devices not yet in
	 * cameraList.
	 */
	class DeviceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return foundDevices.size();
		}

		@Override
		public Object getItem(int i) {
			return foundDevices.get(i);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		class ViewHolder {
			TextView ipView;
			TextView serialView;
			ImageView addButton;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder stored in the tag, so each view lookup runs only
			// once per row view.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(LanSearchActivity.this)
						.inflate(R.layout.list_item_lan_search, null);
				holder.ipView = (TextView) convertView.findViewById(R.id.tv_03);
				holder.serialView = (TextView) convertView
						.findViewById(R.id.tv_serial_number);
				holder.addButton = (ImageView) convertView
						.findViewById(R.id.iv_add_device);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.ipView.setText(foundDevices.get(position).getIp());
			holder.serialView.setText(LanSearchActivity.this
					.getString(R.string.device_type)
					+ foundDevices.get(position).getDeviceName());

			// A device counts as added when ToolUtils.isSerialNum matches it against any cached
			// camera's serial number and type; the loop stops at the first match. A null or empty
			// cameraList leaves the button visible.
			boolean isAddedDevice = false;
			if(cameraList != null && cameraList.size()>0){
				for (DeviceInfo cameraInfo : cameraList) {
					if (ToolUtils.isSerialNum(cameraInfo.getpSerialNum(),cameraInfo.getpDeviceType(),foundDevices.get(position).getDeviceName(),foundDevices.get(position).getDevType())) {
						isAddedDevice = true;
						break;
					}
				}
				if (isAddedDevice) {
					holder.addButton.setVisibility(View.GONE);
				} else {
					holder.addButton.setVisibility(View.VISIBLE);
				}
			}else{
				holder.addButton.setVisibility(View.VISIBLE);
			}

			// A new listener is set on every getView call, so a recycled row always acts on its
			// current position.
			holder.addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ConfirmDialog dialog = new ConfirmDialog(LanSearchActivity.this) {
						@Override
						public void confirmYes() {
							super.confirmYes();
							Intent intent = new Intent(LanSearchActivity.this, DeviceNameActivity.class);
							// DeviceNameActivity receives the found device name under "qr_code",
							// along with the remapped type and the device id.
							intent.putExtra("qr_code", foundDevices.get(position).getDeviceName());
							intent.putExtra("device_type", foundDevices.get(position).getDevType());
							intent.putExtra("device_id",foundDevices.get(position).getDeviceId());
							LanSearchActivity.this.startActivity(intent);
						}
					};
					dialog.setContent(R.string.is_add);
					dialog.show();
				}
			});
			return convertView;
		}
	}
}
