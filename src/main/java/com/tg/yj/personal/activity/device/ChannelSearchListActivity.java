/*
 * Lists the channels found for the device held in ChannelListActivity's static fields, and lets
 * the user pick one to add. loadChannels chooses a path by device type. Type 6 runs an HTTP search
 * by the device IP and drops entries whose IP is already among the existing channels. Other types
 * request the channel configuration from the device, and fall back to an SDK manual search when it
 * reports error 4 or when deleteChannel is set. Each path ends in finishRefresh and refreshList,
 * which sorts searchedChannels and rebuilds the adapter rows. Tapping a row opens
 * AddChannelActivity, whose RESULT_OK closes this screen with RESULT_OK too.
 */
package com.tg.yj.personal.activity.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.sdk.lib.NetDeviceSDK;
import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.adapter.device.ChannelListAdapter;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.ResultInfo;
import com.tg.yj.personal.entity.device.ChannelEntity;
import com.tg.yj.personal.inject.InjectManager;
import com.tg.yj.personal.inject.InjectView;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.DeviceGetIPCDeviceConfigRequest;
import com.tg.yj.personal.utils.DeviceManager;
import com.tg.yj.personal.utils.PDialogListener;
import com.tg.yj.personal.utils.RefreshTime;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.dialog.LoadingDialog;
import com.tg.yj.personal.view.swipemenu.PullToRefreshSwipeMenuListView;
import com.tg.yj.personal.view.swipemenu.pulltorefresh.interfaces.IXListViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelSearchListActivity extends BaseActivity implements
		View.OnClickListener, IXListViewListener {
	/**
	 * Broadcast action that re-runs the device search; its receiver is registered in onCreate and
	 * unregistered in onDestroy.
	 */
	public static final String ACTION_DO_MANUAL_SEARCH = "com.tg.yj.personal.DO_MANUAL_SEARCH";
	@InjectView(R.id.iv_head_title_right)
	ImageView rightIcon;
	@InjectView(R.id.iv_head_title_left)
	ImageView backIcon;
	@InjectView(R.id.tv_head_title_center)
	TextView titleText;
	@InjectView(R.id.tv_01)
	private TextView headerNumText;
	@InjectView(R.id.tv_02)
	private TextView headerIpText;
	@InjectView(R.id.tv_03)
	private TextView headerPortText;

	@InjectView(R.id.mListView)
	private PullToRefreshSwipeMenuListView listView;

	private ChannelListAdapter adapter;
	/**
	 * Rows handed to the adapter, rebuilt from searchedChannels on every refreshList.
	 */
	private List<ChannelListAdapter.ViewData> viewDataList = new ArrayList<>();

	/**
	 * Channels currently listed; after refreshList sorts it, index i is the channel on row i + 1,
	 * which openChannelEdit relies on.
	 */
	private List<ChannelEntity> searchedChannels = new ArrayList<>();
	/**
	 * Copy of ChannelListActivity.channelList taken in onCreate; only the HTTP path uses it, to
	 * filter out channels whose IP is already known.
	 */
	private List<ChannelEntity> existingChannels = new ArrayList<>();

	private LoadingDialog loadingDialog;

	private Handler handler;
	private SearchBroadcastReceiver searchReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);
		InjectManager.getInstance().injectView(this);

		// Copies the entries once at creation, so later changes to the static list are not seen
		// here.
		for (ChannelEntity channel : ChannelListActivity.channelList) {
			existingChannels.add(channel);
		}

		loadingDialog = new LoadingDialog(this);
		handler = new Handler();

		initViews();
		setupList();
		setupColumns();
		// The first load passes true to show the loading dialog; pull-to-refresh passes false
		// because the list header already shows progress.
		loadChannels(true);

		IntentFilter filter = new IntentFilter(ACTION_DO_MANUAL_SEARCH);
		searchReceiver = new SearchBroadcastReceiver();
		registerReceiver(searchReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(searchReceiver);
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
		// Posting with zero delay runs the reload on a later pass of the main thread rather than
		// inside the refresh callback. The refresh time is stored first so that finishRefresh can
		// display it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RefreshTime.setRefreshTime(getApplicationContext());
				loadChannels(false);
			}
		}, 0);
	}

	private void initViews() {
		backIcon.setOnClickListener(this);
		titleText.setText(R.string.device_list);
		rightIcon.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_title_left:
			finish();
			break;
		}
	}

	/**
	 * HTTP search used for type 6 devices; it fetches raw JSON for the device IP in the background
	 * and filters it on the main thread.
	 */
	public class DeviceThearh extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... arg0) {
			String data = HttpUtil.GetSearchDevice(ChannelListActivity.device
					.getIp());
			return data;
		}

		@Override
		protected void onPostExecute(String channelJson) {
			super.onPostExecute(channelJson);
			// The pull state and dialog end before parsing, so the spinner stops even when the
			// response is empty or malformed.
			finishRefresh();

			searchedChannels.clear();
			List<ChannelEntity> channelList = parseChannels(channelJson);
			// A searched channel is kept only if no existing channel has the same IP; three
			// results with one known IP leave two rows.
			for (ChannelEntity channel : channelList) {
				boolean found = false;
				for (ChannelEntity oldChannel : existingChannels) {
					if (oldChannel.ip.equals(channel.ip)) {
						found = true;
						break;
					}
				}
				if (!found) {
					searchedChannels.add(channel);
				}
			}
			refreshList();
			// The tip checks the unfiltered parse result, so when every found channel is already
			// known the list is empty but no tip appears.
			if (channelList.isEmpty()) {
				ToolUtils.showTip(ChannelSearchListActivity.this, R.string.no_data);
			}
		}
	}

	/**
	 * Expects a JSON array. Empty or null input gives an empty list, and malformed JSON keeps the
	 * entries parsed before the failure. Missing keys become 0 or an empty string through optInt
	 * and optString.
	 */
	private List<ChannelEntity> parseChannels(String channelJson) {
		List<ChannelEntity> channelList = new ArrayList<>();
		try {
			if (!TextUtils.isEmpty(channelJson)) {
				JSONArray jsonArray = new JSONArray(channelJson);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					ChannelEntity channel = new ChannelEntity();
					channel.factoryType = json.optInt("devtype");
					channel.gateway = json.optString("gateway");
					channel.ip = json.optString("ip");
					channel.ipversion = json.optString("ipversion");
					channel.mac = json.optString("mac");
					channel.mask = json.optString("mask");
					channel.port = json.optInt("port");
					channelList.add(channel);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return channelList;
	}

	private void setupList() {
		adapter = new ChannelListAdapter(this);
		listView.setAdapter(adapter);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setMenuCreator(null);
		listView.setXListViewListener(this);
	}

	private void setupColumns() {
		headerNumText.setText(R.string.channel_num);
		headerIpText.setText(R.string.channel_ip);
		headerPortText.setText(R.string.channel_port);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is not a channel row, so positions shift down by one and anything
				// below 0 is ignored.
				int chanPosition = position - 1;
				if (chanPosition > -1) {
					openChannelEdit(chanPosition);
				}
			}
		});
	}

	/**
	 * Opens the add screen in mode 2 with the chosen channel; its result comes back through
	 * onActivityResult with request code 0.
	 */
	private void openChannelEdit(int index) {
		Intent intent = new Intent(this, AddChannelActivity.class);
		intent.putExtra("EXTRA_ACTIVITY_TYPE", 2);
		intent.putExtra("EXTRA_CHANNEL_ENTITY",
				searchedChannels.get(index));
		startActivityForResult(intent, 0);
	}

	/**
	 * Dismisses the loading dialog only when it is showing, so every completion path can call this
	 * without checking first.
	 */
	private void finishRefresh() {
		listView.setRefreshTime(RefreshTime
				.getRefreshTime(getApplicationContext()));
		listView.stopRefresh();
		listView.stopLoadMore();
		if (loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void loadChannels(boolean showDialog) {
		if (ChannelListActivity.device.getDevType() == 6) {
			getDeviceChannalFromWS(showDialog);
		} else {
			getDeviceChannalFromSDK(showDialog);
		}
	}

	public void getDeviceChannalFromSDK(boolean showDialog) {
		// After a channel deletion, a manual search with a 40 s timeout runs instead of reading
		// the config. The flag is cleared only when that search returns a non-empty result.
		if ( ChannelListActivity.deleteChannel ) {
			startManualSearch(false, getString(R.string.delete_device_tip), 40000);
		} else {
			if (showDialog) {
				loadingDialog.show();
			}
			requestChannelConfig();
		}
	}
	
	/**
	 * Runs the SDK manual search with the device login handle in the background and parses the
	 * returned string on the main thread.
	 */
	private class ManualSearchTask extends AsyncTask<String, Void, String> {
		String searchTag;
		
		ManualSearchTask( String tag ) {
			searchTag = tag;
		}
		
		@Override
		protected String doInBackground(String... params) {
			return doManualSearch(params);
		}
		
		@Override
		protected void onPostExecute(String result) {
			onManualSearchDone(result);
		}
		
		protected String doManualSearch( String ... params ) {
			NetDeviceSDK netDeviceSDK = NetDeviceSDK.getInstance();
			int devLogonHandle = DeviceManager.getDeviceManager()
					.getDeviceLoginHandle();
			String channelList = netDeviceSDK
					.NetDevice_ManualSearch(devLogonHandle);
			return channelList;
		}
		
		/**
		 * An empty result leaves both the current list and the deleteChannel flag unchanged. A
		 * non-empty one clears the flag and replaces the list with the enabled-0 channels parsed
		 * from it.
		 */
		protected void onManualSearchDone(String result) {
			super.onPostExecute(result);
			Log.e("tag", "doManualSearch == " + result);
			closeProgressDialog();
			finishRefresh();
			if ( !TextUtils.isEmpty(result) ) {
				ChannelListActivity.deleteChannel = false;
				searchedChannels = parseSearchResult(result);
				refreshList();
				if (searchedChannels.isEmpty()) {
					ToolUtils.showTip(ChannelSearchListActivity.this, R.string.no_data);
				}
			}
		}
	}
	
	/**
	 * The progress dialog appears only for a non-empty message, and the timeout is passed through
	 * to it; both callers pass false and 40000.
	 */
	private void startManualSearch(boolean autoSearch, String message, long timeout) {
		if ( !TextUtils.isEmpty(message) ) {
			showProgressDialog(autoSearch, message, timeout);
		}
		new ManualSearchTask(message).execute();
		Log.e("tag", "doManualSearch == " + message);
	}

	/**
	 * Asks the device for its config with channel 0 and a 5000 ms wait. If the reply's "error" is
	 * 4, a manual search starts instead. Any other code is parsed, and a negative one yields an
	 * empty list and a network tip. JSON problems are printed and leave the list unchanged.
	 */
	private void requestChannelConfig() {
		DeviceGetIPCDeviceConfigRequest request = new DeviceGetIPCDeviceConfigRequest();
		request.setChn(0);
		request.setWaittime(5000);
		Log.e("tag", request.toString());
		DeviceManager.getDeviceManager().doGetDeviceChannelConfig(request,
				new PDialogListener() {
					@Override
					public void onPostExecute(ResultInfo result) {
						super.onPostExecute(result);
	
						try {
							finishRefresh();
	
							Log.e("tag", "result : " + result);
							if (!TextUtils.isEmpty(result.getMessage())) {
								JSONObject jsonObject = new JSONObject(result.getMessage());
								int errorCode = jsonObject.getInt("error");
								if ( errorCode == 4 ) {
									startManualSearch(false, getString(R.string.restart_search_channel), 40000);
								} else {
									searchedChannels = parseSearchResult(result.getMessage());
									viewDataList.clear();
									refreshList();
									if (searchedChannels.isEmpty()) {
										ToolUtils.showTip(ChannelSearchListActivity.this, R.string.no_data);
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Needs an "error" field of 0 or more and an "IPCInfo" array, and keeps only entries whose
	 * enable is 0. Entries with enable 0, 1, 0 give two channels. A negative error shows a tip and
	 * returns an empty list. A JSON failure returns whatever was collected before it.
	 */
	private List<ChannelEntity> parseSearchResult(String message) {
		List<ChannelEntity> channelList = new ArrayList<>();
		try {
			JSONObject object = new JSONObject(message);
			int tag = object.getInt("error");
			if (tag >= 0) {
				JSONArray IPCInfos = object.getJSONArray("IPCInfo");
				for (int index = 0; index < IPCInfos.length(); index++) {
					JSONObject jsonObjectItem = IPCInfos.getJSONObject(index);
					ChannelEntity channel = new ChannelEntity();
					channel.ip = jsonObjectItem.optString("ip");
					channel.port = jsonObjectItem.optInt("port");
					channel.chn_name = jsonObjectItem.optString("chn_name");
					channel.chn_no = jsonObjectItem.optInt("chn_no");
					channel.ipc_type = jsonObjectItem.optInt("ipc_type");
					channel.user_name = jsonObjectItem.optString("usr_name");
					channel.user_passwd = jsonObjectItem
							.optString("user_passwd");
					channel.factoryType = jsonObjectItem.optInt("devtype");
					channel.enable = jsonObjectItem.optInt("enable");
					if (channel.enable == 0) {
						channelList.add(channel);
					}
				}
			} else {
				ToolUtils.showTip(this, R.string.networkconnent_error);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return channelList;
	}

	/**
	 * Sorts searchedChannels in place and numbers the rows from 1, keeping row position minus one
	 * equal to the list index used when a row is tapped.
	 */
	private void refreshList() {
		Collections.sort(searchedChannels, new ChannelEntity.ChannelEntityComparator());
		viewDataList.clear();
		for (int i = 0; i < searchedChannels.size(); i++) {
			ChannelEntity channel = searchedChannels.get(i);
			viewDataList.add(new ChannelListAdapter.ViewData(String.valueOf(i + 1),
					channel.ip, "" + channel.port));
		}
		adapter.setChannelList(viewDataList);
	}

	/**
	 * On the manual-search broadcast, runs the SDK path without the loading dialog, whatever the
	 * device type.
	 */
	private class SearchBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_DO_MANUAL_SEARCH.equals(action)) {
				Log.e("tag", "---%%%%%%%%%%%%%%%%%%%%%%%--------------restartSearch");
				getDeviceChannalFromSDK(false);
			}
		}
	}

	/**
	 * Shows the loading dialog only if asked and not already showing, then starts the HTTP search.
	 */
	public void getDeviceChannalFromWS(boolean showDialog) {
		if (showDialog) {
			if (!loadingDialog.isShowing()) {
				loadingDialog.show();
			}
		}
		new DeviceThearh().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from the add screen sets the app-wide refresh flag, passes RESULT_OK back
		// and closes this screen; any other result leaves it open.
		if (resultCode == RESULT_OK) {
			TgApplication.setIsRefresh(true);
			setResult(RESULT_OK);
			finish();
		}
	}
}
