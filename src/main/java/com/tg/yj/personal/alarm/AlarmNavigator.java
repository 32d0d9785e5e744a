/*
 * Holds the static navigation steps PushReceiver takes when a notification is tapped: go to login,
 * open the protocol message page, or open a camera's video. Because they start activities from a
 * receiver's context, each started intent carries FLAG_ACTIVITY_NEW_TASK.
 */
package com.tg.yj.personal.alarm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.tg.yj.personal.activity.LoginActivity;
import com.tg.yj.personal.activity.MainActivity;
import com.tg.yj.personal.activity.OfficeActivity;
import com.tg.yj.personal.activity.personal.ProtocolActivity;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.fragment.DeviceFragment;
import com.tg.yj.personal.utils.DeviceListUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import org.json.JSONObject;

class AlarmNavigator {

	/**
	 *  导航到登录页面
	 * @param context
	 */
    static void navigateToLogin(Context context){

        // Compares the simple class name of the top activity, so nothing is started when the login
        // page is already in front.
        String topActivity = ToolUtils.getTopActivity(context);
        if(topActivity != null && topActivity.equals(LoginActivity.class.getSimpleName())){

            LogUtil.i("当前在登录页面");

        }else{

            Intent intent1 = new Intent(context, LoginActivity.class);
            // CLEAR_TOP brings an existing login activity forward and removes any activities above
            // it in its task.
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent1);
        }
    }

	/***
	 * 协议消息打开详情页面
	 * @param bundle
	 * @param context
     */
    static void openProtocolPage(Bundle bundle, Context context){


        String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        String content = bundle.getString(JPushInterface.EXTRA_ALERT);
        Intent intent = new Intent(context,ProtocolActivity.class);
        // Passes type value 5 under this key, along with the notification title and alert text.
        intent.putExtra("EXTRA_TYPEA_CTIVITY", 5);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_MESSAGE_TITLE",title);
        intent.putExtra("EXTRA_MESSAGE_CONTENT",content);

        context.startActivity(intent);
        // Sends the same NOTIFI_MESSAGE_READ broadcast that PushReceiver sends after storing a
        // received message.
        context.sendBroadcast(new Intent("com.tg.yj.personal.NOTIFI_MESSAGE_READ"));

    }

	/***
	 * 告警信息打开页面播放视频
	 * @param jsonObject
	 * @param context
     */
    static void openDevicePage(JSONObject jsonObject, Context context){


        String topActivity = ToolUtils.getTopActivity(context);
        // Both ids arrive as strings. A missing key yields an empty string, which makes parsing
        // throw; PushReceiver.onReceive catches that exception.
        long nodeid = Long.parseLong(jsonObject.optString("nodeid"));
        int cid = Integer.parseInt(jsonObject.optString("cid"));
        // The camera is looked up by the node id as a string together with the channel id.
        DeviceInfo info = DeviceListUtils.getCameraInfoById(nodeid + "", cid);
        // For a known camera, OfficeActivity opens directly with its ids, name and online flag.
        if (info != null) {
            Intent intent2 = new Intent(context, OfficeActivity.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.putExtra("ipc_id", info.getIpcid());
            intent2.putExtra("cid", info.getCid());
            intent2.putExtra("ipc_name", info.getDeviceName());
            intent2.putExtra("is_live", info.isOnline());
            context.startActivity(intent2);

        }else{

            // For an unknown camera, if MainActivity is on top it is asked by broadcast to play
            // the video. Otherwise MainActivity is restarted in a cleared task with DeviceFragment
            // first and the raw ids attached.
            if (topActivity != null && topActivity.equals(MainActivity.class.getSimpleName())) {


                Intent intent2 = new Intent("com.tg.yj.personal.PLAY_VIDEO");
                intent2.putExtra("ipc_id", nodeid);
                intent2.putExtra("cid", cid);
                context.sendBroadcast(intent2);
            } else {

                Intent intent2 = new Intent(context, MainActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent2.putExtra("EXTRA_FIST_FRAGMENT", DeviceFragment.class.getSimpleName());
                intent2.putExtra("ipc_id", nodeid);
                intent2.putExtra("cid", cid);
                context.startActivity(intent2);
            }
        }
    }
}
