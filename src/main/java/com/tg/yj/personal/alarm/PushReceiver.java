/*
 * Handles JPush broadcasts. A received notification is saved as a MessageEntity in DatabaseStore
 * and announced by broadcast. An opened notification is cleared and reported; then, if the user is
 * logged in, its unread record is removed and AlarmNavigator shows the alarm's device or the
 * message page, and otherwise the login page is shown. Both paths parse the EXTRA_EXTRA JSON and
 * classify it with getMessageType. Any exception is caught and printed in onReceive.
 */
package com.tg.yj.personal.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.MainActivity;
import com.tg.yj.personal.activity.personal.MessageListActivity;
import com.tg.yj.personal.db.DatabaseStore;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.entity.MessageEntity;
import com.tg.yj.personal.utils.PreferencesHelper;
import com.tg.yj.personal.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	/**
	 * msgType is 0 when absent, and type "alarm" overrides it with 4. For example,
	 * {"msgType":2,"type":"alarm"} gives 4 and {"type":"x"} gives 0.
	 */
	private int getMessageType(JSONObject jsonObject) {

         //类型  4:告警
        int msgType = jsonObject.optInt("msgType");

        String type = jsonObject.optString("type");
		if (!TextUtils.isEmpty(type)) {

			if ("alarm".equals(type)) {
				msgType = 4;
			}

		}
        return msgType;
    }

    /**
     * 处理推送消息
     * @param context
     * @param intent
     * @throws Exception
     */
	private void handleReceivedNotification(Context context, Intent intent) throws Exception {

		Bundle bundle = intent.getExtras();
		// A missing or malformed extra makes the JSONObject constructor throw before anything is
		// stored.
		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		JSONObject jsonObject = new JSONObject(extra);
		int msgType = getMessageType(jsonObject);

		String topActivity = ToolUtils.getTopActivity(context);
		MessageEntity messageEntity = new MessageEntity();
		// The account comes from the same lately_account preference that handleOpenedNotification
		// reads.
		messageEntity.account = PreferencesHelper.getInstance(context).getString("lately_account");
		messageEntity.title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		messageEntity.content = bundle.getString(JPushInterface.EXTRA_ALERT);
		// Stored as an epoch-millisecond string, which MessageListAdapter parses back with
		// parseLong.
		messageEntity.time = String.valueOf(System.currentTimeMillis());
		// The notification id doubles as msgId, which removeRead matches when the notification is
		// opened.
		messageEntity.msgId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

		switch (msgType) {


			case 4:

				// Alarms get the alarm_title string and a DeviceInfo built from cid and nodeid. A
				// non-numeric id throws here, so that alarm is never stored.
				messageEntity.title = context.getString(R.string.alarm_title);
                int cid = Integer.parseInt(jsonObject.optString("cid"));
                String nodeid = jsonObject.optString("nodeid");
				DeviceInfo deviceInfo = new DeviceInfo();
				deviceInfo.setCid(cid);
				deviceInfo.setIpcid(Long.parseLong(nodeid));
				// 告警通知内容为设备信息
				messageEntity.msgObject = deviceInfo;
				break;

			default:
				break;
		}

		// Every received notification is stored, whatever its type.
		DatabaseStore.getInstance(context).addMessage(messageEntity);

		// The list-refresh broadcast is sent only when the message list is the top activity.
		if (topActivity != null && topActivity.equals(MessageListActivity.class.getSimpleName())) {

             context.sendBroadcast(new Intent("com.tg.yj.personal.NOTIFI_MESSAGE"));
		}

		// NOTIFI_MESSAGE_READ is sent for every stored notification, whatever activity is on top.
		context.sendBroadcast(new Intent("com.tg.yj.personal.NOTIFI_MESSAGE_READ"));
	}

	/**
	 * 处理通知打开消息
	 * @param context
     * @param intent
     * @throws Exception
     */

	private void handleOpenedNotification(Context context, Intent intent) throws Exception {


		Bundle bundle = intent.getExtras();
		int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		JSONObject jsonObject = new JSONObject(extra);
		int msgType = getMessageType(jsonObject);
		// Dismisses the tapped notification by its id and reports the open to JPush using the push
		// message id.
		JPushInterface.clearNotificationById(context,notificationId);
		JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
		String lastAccount = PreferencesHelper.getInstance(context).getString("lately_account");
		// Relies on the static login flag in MainActivity; without it the user is only sent to the
		// login page.
		if (MainActivity.isLoginSuccess) {

			LogUtil.d("接收到告警通知,当前已登录");
			// Uses the stored account and the notification id, which match the account and msgId
			// saved when the notification arrived.
			DatabaseStore.getInstance(context).removeRead(lastAccount,notificationId);

			switch (msgType) {

				// 告警打开设备页面
				case 4:

					AlarmNavigator.openDevicePage(jsonObject, context);

					break;

				default:
					AlarmNavigator.openProtocolPage(bundle, context);
					break;
			}
		}else{

			AlarmNavigator.navigateToLogin(context);
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		try {
			LogUtil.i(String.format("广播-->%s", intent.getAction()));
			// A broadcast without extras throws here, and the catch below handles it.
			LogUtil.e("extra "+intent.getExtras().getString(JPushInterface.EXTRA_EXTRA));
			if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

				handleReceivedNotification(context,intent);

			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {

				handleOpenedNotification(context,intent);

			}

		} catch (Exception e) {
			// Failures are only printed, so a notification that fails to parse is dropped without
			// any message to the user.
			e.printStackTrace();
		}
	}
}
