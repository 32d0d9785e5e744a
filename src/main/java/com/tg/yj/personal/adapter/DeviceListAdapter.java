/*
 * Binds a list of DeviceInfo to rows that show a 16:9 thumbnail, online or open status, the device
 * name and an unread marker. Each row has four buttons: alarm events, device info, settings and
 * share. Events, info and share act only when the parent device type is 1 or the child device type
 * is 4, and otherwise show a tip. Sharing to a WEIXIN platform first fills the adapter's request
 * and thumbnail fields in getShareVideoList, then runs WeixinShareTask, which reads those fields
 * in the background and passes the returned URL to WeiChatShareUtils. refreshRead sets the unread
 * flags from the database but does not redraw the list itself.
 */
package com.tg.yj.personal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.AlarmListActivity;
import com.tg.yj.personal.activity.DeviceInfoActivity;
import com.tg.yj.personal.activity.DeviceSetActivity;
import com.tg.yj.personal.activity.VideoShareActivity;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.db.DatabaseStore;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.entity.MessageEntity;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.ShareWeixinRequest;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.utils.WeiChatShareUtils;
import com.tg.yj.personal.view.dialog.LoadingDialog;
import com.tg.yj.personal.view.dialog.ShareDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListAdapter extends BaseAdapter {
	
	private LayoutInflater inflater = null;
	private Context context;
	/**
	 * One shared holder reference is reassigned on every getView call; the click listeners capture
	 * position and the list, not this field.
	 */
	private DeviceViewHolder viewHolder = null;
	private List<DeviceInfo> deviceList;
	private int screenWidth;

	/**
	 * These share fields are written by getShareVideoList and read later by WeixinShareTask, so
	 * they always hold the values from the most recent call.
	 */
	private int deviceId;
	private int expiredSeconds;
	private String imei;
	private int accountId;
	private ShareWeixinRequest shareRequest;
	private String thumbnailPath;

	/**
	 * Replaced on every showShareDialog call; the callbacks and onPostExecute dismiss whichever
	 * dialog is current at that moment.
	 */
	private ShareDialog shareDialog;
	private LoadingDialog loadingDialog;

	/**
	 * The list is kept by reference, so the caller's changes to it appear after
	 * notifyDataSetChanged. The cast to Activity for the display metrics means context must be an
	 * Activity.
	 */
	public DeviceListAdapter(Context context, List<DeviceInfo> list) {
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.deviceList = list;

		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
	}

	@Override
	public int getCount() {
		return deviceList.size();
	}

	@Override
	public Object getItem(int position) {
		return deviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			viewHolder = new DeviceViewHolder();
			convertView = inflater.inflate(R.layout.item_device, null);
			viewHolder.llEvent = (FrameLayout)convertView.findViewById(R.id.ll_event);
			viewHolder.readIcon = (ImageView)convertView.findViewById(R.id.iv_read);
			viewHolder.llChat = (LinearLayout)convertView.findViewById(R.id.ll_chat);
			viewHolder.llSet = (LinearLayout)convertView.findViewById(R.id.ll_set);
			viewHolder.llShare = (LinearLayout)convertView.findViewById(R.id.ll_share);
			viewHolder.onlineText = (TextView)convertView.findViewById(R.id.tv_online);
			viewHolder.cameraText = (TextView)convertView.findViewById(R.id.tv_camera);
			viewHolder.thumbnail = (ImageView)convertView.findViewById(R.id.iv_item);

			FrameLayout.LayoutParams layoutparams = (FrameLayout.LayoutParams)viewHolder.thumbnail.getLayoutParams();
			layoutparams.width = screenWidth;
			// Fixes a 16:9 box at full screen width, for example 1080 px wide gives 1080 * 9 / 16
			// = 607 px high after integer division.
			layoutparams.height = screenWidth * 9 / 16;
			viewHolder.thumbnail.setLayoutParams(layoutparams);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (DeviceViewHolder)convertView.getTag();
		}

		// 填充显示数据
		if(deviceList.size() > 0) {
			// Offline shows not_online; online and open shows online; online but closed shows
			// close_status. Both non-live states use the grey background.
			if(deviceList.get(position).isOnline()) {
				if(deviceList.get(position).isOpen()) {
					viewHolder.onlineText.setText(context.getString(R.string.online));
					viewHolder.onlineText.setBackgroundResource(R.drawable.online_bg);
				} else {
					viewHolder.onlineText.setText(context.getString(R.string.close_status));
					viewHolder.onlineText.setBackgroundResource(R.drawable.not_online_bg);
				}
			} else {
				viewHolder.onlineText.setText(context.getString(R.string.not_online));
				viewHolder.onlineText.setBackgroundResource(R.drawable.not_online_bg);
			}
			viewHolder.cameraText.setText("" + deviceList.get(position).getDeviceName());

			// A decode is made on every bind. When there is no file at the path, the default
			// device icon is shown instead, so a recycled view never keeps another row's picture.
			if(new File(deviceList.get(position).getThumbnailPath()).exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 3;// width，hight设为原来的三分一
				Bitmap bitmap = BitmapFactory.decodeFile(deviceList.get(position).getThumbnailPath(), options);
				viewHolder.thumbnail.setImageBitmap(bitmap);
			} else {
				viewHolder.thumbnail.setImageResource(R.drawable.device_normal_icon);
			}

			// refreshRead sets hasRead to true for devices that have unread messages, so a visible
			// icon marks unread events, and the event button clears it.
			if(deviceList.get(position).getHasRead()) {
				viewHolder.readIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.readIcon.setVisibility(View.INVISIBLE);
			}

		}

		// All four listeners are set again on each bind so that a recycled view acts on its
		// current position.
		viewHolder.llEvent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.d("event");
				if (deviceList.get(position).getpDeviceType() == 1
						|| deviceList.get(position).getChildDeviceType() == 4) {
					Intent intent = new Intent(context, AlarmListActivity.class);
					// The child id is narrowed with an int cast to match the extra type the
					// receiving screen reads.
					intent.putExtra("EXTRA_DEVICE_ID", (int)deviceList.get(position).getChildId());
					intent.putExtra("EXTRA_ACTIVITY_TYPE", 0);
					intent.putExtra("EXTRA_DEVICE_TYPE", 1);
					context.startActivity(intent);
				} else {
					ToolUtils.showTip(context, context.getString(R.string.no_child_device), true);
				}
				// This runs whether the alarm list opened or the tip was shown. It deletes this
				// device's unread records for the current account, clears the flag, and redraws
				// the list so the icon disappears.
				DatabaseStore.getInstance(context).removeReadByIpcId(TgApplication.getCurrentUser().getAccount(), deviceList.get(position).getIpcid());
				deviceList.get(position).setHasRead(false);
				notifyDataSetChanged();
			}
		});

		viewHolder.llChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.d("chat");
				if (deviceList.get(position).getpDeviceType() == 1
						|| deviceList.get(position).getChildDeviceType() == 4) {
					Intent intent = new Intent(context, DeviceInfoActivity.class);
					intent.putExtra("deviceinfo", (Serializable)deviceList.get(position));
					context.startActivity(intent);
				} else {
					ToolUtils.showTip(context, context.getString(R.string.no_child_device), true);
				}
			}
		});

		viewHolder.llSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.d("set");
				// Settings opens for every device type, with no parent or child type check.
				Intent intent = new Intent(context, DeviceSetActivity.class);
				intent.putExtra("ipcId", deviceList.get(position).getIpcid());
				intent.putExtra("cId", deviceList.get(position).getCid());
				context.startActivity(intent);
			}
		});

		viewHolder.llShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.d("share");
				LogUtil.e("list.get(position).getChildId(): " + deviceList.get(position).getChildId());
				if (deviceList.get(position).getpDeviceType() == 1
						|| deviceList.get(position).getChildDeviceType() == 4) {
					showShareDialog(position);

				} else {
					ToolUtils.showTip(context, context.getString(R.string.no_child_device), true);
				}
			}
		});

		return convertView;
	}

	/**
	 * Each callback captures position; the two WEIXIN choices go through the server share request,
	 * while the video choice opens VideoShareActivity directly.
	 */
	private void showShareDialog(final int position) {
		ShareDialog.MyCallBack dialogCallBack = new ShareDialog.MyCallBack() {

			@Override
			public void shareWeichat() {
				getShareVideoList(position, SHARE_MEDIA.WEIXIN);
				shareDialog.dismiss();
			}

			@Override
			public void shareWeichatMoments() {
				getShareVideoList(position, SHARE_MEDIA.WEIXIN_CIRCLE);
				shareDialog.dismiss();
			}

			@Override
			public void shareVedio() {
				Intent intent = new Intent(context, VideoShareActivity.class);
				if(new File(deviceList.get(position).getThumbnailPath()).exists()) {
					intent.putExtra("imagePath", deviceList.get(position).getThumbnailPath());
				} else {
					// The string "0" stands in for a missing thumbnail, the same convention that
					// getShareVideoList uses.
					intent.putExtra("imagePath", "0");
				}
				intent.putExtra("deviceId", deviceList.get(position).getChildId()); // 摄像头id
				intent.putExtra("source_type", 0);
				context.startActivity(intent);
				shareDialog.dismiss();
			}
		};
		shareDialog = new ShareDialog(context);
		shareDialog.setVisibale(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
		shareDialog.setCallBack(dialogCallBack);
		shareDialog.show();
	}

	/**
	 * Builds the share request and resolves the thumbnail into fields, shows a loading dialog, and
	 * then starts the task that reads them. Calling it again before a task finishes replaces those
	 * fields.
	 */
	public void getShareVideoList(int position, SHARE_MEDIA platform) {
		deviceId = (int)deviceList.get(position).getChildId(); // 获看摄像头id
		// 365 days * 86400 seconds = 31536000 seconds.
		expiredSeconds = 31536000; // 一年
		imei = ToolUtils.getImei(context);
		accountId = (int)TgApplication.getCurrentUser().getId();

		shareRequest = new ShareWeixinRequest();
		shareRequest.setDeviceId(deviceId);
		shareRequest.setExpired(expiredSeconds);
		shareRequest.setClientId(imei);
		shareRequest.setAccountId(accountId);

		if(new File(deviceList.get(position).getThumbnailPath()).exists()) {
			thumbnailPath = deviceList.get(position).getThumbnailPath();
		} else {
			thumbnailPath = "0";
		}

		// Shown before execute so the user sees progress; onPostExecute dismisses it whatever the
		// outcome.
		loadingDialog = new LoadingDialog(context);
		loadingDialog.show();
		new WeixinShareTask(platform).execute();
	}

	/**
	 * Runs the compression and upload off the UI thread, then interprets the JSON reply on the UI
	 * thread. media chooses between a chat share and a moments share.
	 */
	class WeixinShareTask extends AsyncTask<Void, Void, String> {

		private SHARE_MEDIA media;

		public WeixinShareTask(SHARE_MEDIA media) {
			this.media = media;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Reads the adapter's thumbnailPath and shareRequest fields as they are when the
			// background work runs.
			String compressImagePath = ToolUtils.compressImage(TgApplication.getContext(), thumbnailPath);
			String response = HttpUtil.shareWeixinWithThumbnail(shareRequest, compressImagePath);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// A null response and a JSON parse failure both give the same network tip.
			if(result != null) {
				try {
					JSONObject jsonData = new JSONObject(result);
					int resultCode = jsonData.optInt("result");
					String message = jsonData.optString("message");
					// optInt returns 0 when "result" is missing, so a reply without that key takes
					// the success branch. getJSONObject then throws when "datas" is missing, and
					// the catch handles it.
					if(resultCode == 0) {
						JSONObject jsonObject = jsonData.getJSONObject("datas");
						jsonObject.optString("hls");
						int shareId = jsonObject.optInt("shareId");
						String weixinUrl = jsonObject.optString("url");// 视频播放地址
						LogUtil.d("weixinUrl " + weixinUrl);
						// 调用分享功能，完成分享
						WeiChatShareUtils share = new WeiChatShareUtils((Activity)context);
						share.shareVideo(media, weixinUrl);
						share.setShareId(shareId);
						shareDialog.dismiss();
					} else {
						ToolUtils.showTip(context, message, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToolUtils.showTip(context, R.string.family_networkconnent);
				}
			} else {
				ToolUtils.showTip(context, R.string.family_networkconnent);
			}
		}

	}

	/**
	 * For each device, the unread messages are scanned in order. A match sets the flag to true and
	 * stops, and each non-matching message before it sets false, so a device ends true only when
	 * some message's DeviceInfo has its ipcid. Messages with no DeviceInfo are skipped. With an
	 * empty unread list, all flags stay as they were. Call notifyDataSetChanged afterwards to show
	 * the result.
	 */
	public void refreshRead(Context context) {
		List<MessageEntity> unReadList = DatabaseStore.getInstance(context).hasUnReadMessage(TgApplication.getCurrentUser().getAccount());
		LogUtil.d("unReadList " + unReadList.size());
		if(unReadList.size() > 0) {
			for (int i = 0; i < deviceList.size(); i++) {
				for (MessageEntity item : unReadList) {
					DeviceInfo pushVideoInfo = (DeviceInfo)item.msgObject;
					if(pushVideoInfo == null)
						continue;
					if(deviceList.get(i).getIpcid() == pushVideoInfo.getIpcid()) {
						LogUtil.d("ipcId " + pushVideoInfo.getIpcid() + " i " + i);
						deviceList.get(i).setHasRead(true);
						break;
					} else {
						LogUtil.d("ipcId false " + pushVideoInfo.getIpcid() + " i " + i);
						deviceList.get(i).setHasRead(false);
					}
				}
			}
		}
	}

	/**
	 * Caches the row's views in the tag so findViewById runs only when a row is first inflated.
	 */
	class DeviceViewHolder {
		private FrameLayout llEvent;
		private ImageView readIcon;
		private LinearLayout llChat;
		private LinearLayout llSet;
		private LinearLayout llShare;
		private TextView onlineText;
		private TextView cameraText;
		private ImageView thumbnail;
	}
}
