/*
 * Shows the users bound to the device passed in the "deviceInfo" extra and lets the current
 * account unbind the others. onCreate sets image options and views, then loadUsers starts
 * DeviceUsersTask, whose result fills userInfos, picks currentUserInfo and refreshes the header
 * and list. The adapter reads userInfos directly. A delete click records the row in deleteIndex
 * and runs DeleteUserTask, which removes that index on success. Both tasks share one loadingDialog
 * through showDialog and dissmissDialog.
 */
package com.tg.yj.personal.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tg.yj.personal.R;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.entity.DeviceUserInfo;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.DeviceUsersRequest;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.dialog.ConfirmDialog;
import com.tg.yj.personal.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetUserActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView titleView;
	private ListView userListView;
	private DeviceInfo deviceInfo;
	private LoadingDialog loadingDialog;
	/**
	 * Backing list for the adapter; both tasks change it in onPostExecute, so every change happens
	 * on the UI thread.
	 */
	private List<DeviceUserInfo> userInfos = new ArrayList<DeviceUserInfo>();
	private UserListAdapter adapter;
	private TextView accountView;
	private TextView adminView;
	protected DisplayImageOptions options;
	/**
	 * Entry whose accountId matches the logged-in user; null until loading finishes or if no entry
	 * matches, in which case every row shows a delete button.
	 */
	private DeviceUserInfo currentUserInfo;
	private ImageView defaultHeadView;
	protected ImageLoader imageLoader;
	
	/** 初始化views */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_head_title_left);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_head_title_center);
		titleView.setText(getString(R.string.device_set_user));
		userListView = (ListView) findViewById(R.id.lv_user);
		defaultHeadView = (ImageView) findViewById(R.id.iv_default_head);
		adapter = new UserListAdapter(this);
		userListView.setAdapter(adapter);
		accountView = (TextView) findViewById(R.id.tv_account);
		adminView = (TextView) findViewById(R.id.tv_admin);
		// Shows the logged-in account name until a successful load replaces it with the matched
		// entry's name.
		accountView.setText(TgApplication.getCurrentUser().getAccName());
	}

	/** 请求设备使用者 */
	private void loadUsers() {
		showDialog(getString(R.string.loading));
		DeviceUsersRequest request = new DeviceUsersRequest();
		// Ids become strings by concatenation with an empty string.
		request.setDeviceId(deviceInfo.getpId() + "");
		request.setAccId(TgApplication.getCurrentUser().getId() + "");
		request.setClientId(ToolUtils.getImei(getActivity()));
		new DeviceUsersTask(request).execute();
	}

	/**
	 * Clearing the field makes repeated calls harmless, and the next showDialog gets a fresh
	 * instance.
	 */
	public void dissmissDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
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
		setContentView(R.layout.activity_set_user);
		deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
		// Empty or failed image URIs show the default head; RGB_565 uses two bytes per pixel
		// instead of four.
		options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.iv_default_head)
			.showImageOnFail(R.drawable.iv_default_head).cacheInMemory(true)
			.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		imageLoader = ImageLoader.getInstance();
		initViews();
		loadUsers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void showDialog(String content) {
		loadingDialog = LoadingDialog.getInstance(this, content);
		loadingDialog.show();
	}

	class ViewHolder {
		private TextView nameView;
		private TextView typeView;
		private ImageView deleteButton;
	}

	/**
	 * Position of the row being unbound, set in confirmYes and read when DeleteUserTask finishes;
	 * only one pending delete is tracked.
	 */
	private int deleteIndex;

	class DeviceUsersTask extends AsyncTask<Void, Void, String> {
		DeviceUsersRequest request;

		public DeviceUsersTask(DeviceUsersRequest request) {
			this.request = request;
		}

		protected String queryUsers(Void... params) {
			return HttpUtil.queryDeviceUsers(request);
		}

		protected void handleUsersResult(String result) {
			super.onPostExecute(result);
			dissmissDialog();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					// "0" means success; a missing key throws JSONException, which is caught
					// below, leaving the list unchanged while the dialog is already dismissed.
					String rs = obj.getString("result");
					if ("0".equals(rs)) {
						JSONObject msg = obj.getJSONObject("msg");
						JSONArray recordList = msg.getJSONArray("recordList");
						// Records are appended to whatever the list already holds.
						for (int i = 0; i < recordList.length(); i++) {
							JSONObject jObj = recordList.getJSONObject(i);
							DeviceUserInfo userInfo = new DeviceUserInfo();
							userInfo.setAccIcon(jObj.getString("accIcon"));
							userInfo.setAccountId(jObj.getInt("accountId"));
							userInfo.setDeviceId(jObj.getInt("deviceId"));
							userInfo.setAccountName(jObj.getString("accountName"));
							userInfo.setManageAuth(jObj.getInt("manageAuth"));
							userInfo.setNickName(jObj.getString("nickName"));
							userInfos.add(userInfo);
						}
						// The first entry whose accountId equals the current user's id wins.
						for (DeviceUserInfo userInfo : userInfos) {
							if (userInfo.getAccountId() == TgApplication.getCurrentUser().getId()) {
								currentUserInfo = userInfo;
								break;
							}
						}
						if (currentUserInfo != null) {
							accountView.setText(currentUserInfo.getAccountName());
							// manageAuth 1 shows admin; any other value shows customer.
							if (currentUserInfo.getManageAuth() == 1) {
								adminView.setText(getString(R.string.set_user_admin));
							} else {
								adminView.setText(getString(R.string.set_user_customer));
							}
						}
						adapter.notifyDataSetChanged();
						if (currentUserInfo != null) {
							imageLoader.displayImage(currentUserInfo.getAccIcon(), defaultHeadView, options);
						}
					} else {
						String msg = obj.getString("message");
						ToolUtils.showTip(SetUserActivity.this, msg, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A null result from HttpUtil is reported as no response.
				ToolUtils.showTip(getActivity(), R.string.no_response);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return queryUsers(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleUsersResult(result);
		}
	}

	class DeleteUserTask extends AsyncTask<Void, Void, String> {
		DeviceUsersRequest request;

		public DeleteUserTask(DeviceUsersRequest request) {
			this.request = request;
		}

		protected String runDelete(Void... params) {
			return HttpUtil.deleteBindDevice(request);
		}

		protected void handleDeleteResult(String result) {
			super.onPostExecute(result);
			dissmissDialog();
			if (result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					String rs = obj.getString("result");
					// The message is shown for both success and failure, and parsing needs both
					// keys; without "message" nothing is removed.
					String msg = obj.getString("message");
					ToolUtils.showTip(getActivity(), msg, true);
					if (rs.equals("0")) {
						// Removes by stored position, so the list must not change between the
						// click and the response.
						userInfos.remove(deleteIndex);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				ToolUtils.showTip(getActivity(), R.string.no_response);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			return runDelete(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleDeleteResult(result);
		}
	}

	class UserListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context context;

		public UserListAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return userInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return userInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views only for new rows; recycled rows reuse the holder
			// from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = 
					inflater.inflate(R.layout.item_user_type, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_02);
				holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
				holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameView.setText(userInfos.get(position).getAccountName());
			if (userInfos.get(position).getManageAuth() == 1) {
				holder.typeView.setText(getString(R.string.set_user_admin));
			} else {
				holder.typeView.setText(getString(R.string.set_user_customer));
			}
			// INVISIBLE hides the current user's delete button while keeping its space, so rows
			// stay aligned.
			if (currentUserInfo != null && userInfos.get(position).getAccountId() == currentUserInfo.getAccountId()) {
				holder.deleteButton.setVisibility(View.INVISIBLE);
			} else {
				holder.deleteButton.setVisibility(View.VISIBLE);
			}
			// A new listener is set on each bind, so the captured position always matches the row
			// shown.
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ConfirmDialog confirmDialog = new ConfirmDialog(context) {
						@Override
						public void confirmYes() {
							super.confirmYes();
							deleteIndex = position;
							SetUserActivity.this.showDialog(SetUserActivity.this.getString(R.string.unbinding));
							DeviceUsersRequest request = new DeviceUsersRequest();
							// Uses the row's own account and device ids, unlike loadUsers, which
							// sends the logged-in user's id.
							request.setAccId(userInfos.get(position).getAccountId() + "");
							request.setClientId(ToolUtils.getImei(getActivity()));
							request.setDeviceId(userInfos.get(position).getDeviceId() + "");
							new DeleteUserTask(request).execute();
						}
					};
					confirmDialog.setContent(R.string.sure_delete);
					confirmDialog.show();
				}
			});
			return convertView;
		}
	}
}
