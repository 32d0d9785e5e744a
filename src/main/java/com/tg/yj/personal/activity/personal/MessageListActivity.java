/*
 * Lists the current account's stored messages from DatabaseStore and lets the user open or clear
 * them. Every refresh goes through messageHandler's EVENT_UPDATE_LIST message. It is sent on open,
 * after an item tap, after clearing, and whenever an ACTION_NOTIFI_MESSAGE broadcast arrives.
 * Tapping an item updates its record via removeRead, then opens either a device view or a text
 * view of the message. Leaving the screen broadcasts ACTION_NOTIFI_MESSAGE_READ, so listeners
 * elsewhere can react after messages were read.
 */
package com.tg.yj.personal.activity.personal;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.activity.MainActivity;
import com.tg.yj.personal.activity.OfficeActivity;
import com.tg.yj.personal.adapter.personal.MessageListAdapter;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.db.DatabaseStore;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.entity.MessageEntity;
import com.tg.yj.personal.fragment.DeviceFragment;
import com.tg.yj.personal.utils.DeviceListUtils;
import com.tg.yj.personal.view.DialogWhiteBGinCenter;

import java.util.List;

public class MessageListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The broadcast action that pushReceiver listens for; each such broadcast triggers a list
     * reload.
     */
    public final static String ACTION_NOTIFI_MESSAGE = "com.tg.yj.personal.NOTIFI_MESSAGE";
    /**
     * Broadcast from onDestroy once this screen goes away.
     */
    public final static String ACTION_NOTIFI_MESSAGE_READ = "com.tg.yj.personal.NOTIFI_MESSAGE_READ";
    public final static String EXTRA_MESSAGE_ENTITY = "EXTRA_MESSAGE_ENTITY";
    /**
     * The only message code messageHandler acts on; other codes are ignored.
     */
    public static final int EVENT_UPDATE_LIST = 0;

    private MessageListAdapter messageAdapter;
    private DialogWhiteBGinCenter clearDialog;
    /**
     * Replaced on every refresh and indexed by position on item clicks, so it must be the same
     * list last given to the adapter.
     */
    private List<MessageEntity> messageList;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_UPDATE_LIST:
                    // Reloads the full list for the logged-in account rather than patching it, so
                    // deletes and read changes made elsewhere show up too.
                    messageList = DatabaseStore
                            .getInstance(MessageListActivity.this)
                            .getMessageList(
                                    TgApplication.getCurrentUser().getAccount());
                    messageAdapter.setList(messageList);
                    break;
                default:
                    break;
            }
        }
    };

    private void initData() {
        messageAdapter = new MessageListAdapter(this);
        clearDialog = new DialogWhiteBGinCenter(this);
    }

    private void initViews() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_head_title_left);
        TextView tv_title = (TextView) findViewById(R.id.tv_head_title_center);
        TextView tv_right = (TextView) findViewById(R.id.tv_head_title_right);
        tv_title.setText(R.string.system_message);
        tv_right.setText(getResources().getString(R.string.clear_message));
        tv_right.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        ListView lv_message = (ListView) findViewById(R.id.lv_message);
        lv_message.setAdapter(messageAdapter);
        lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Updates the tapped message's record before navigating, so the refresh at the end
                // of this handler sees the change.
                DatabaseStore.getInstance(BaseActivity.getActivity()).removeRead(
                        messageList.get(position).account,
                        messageList.get(position).msgId);
                // Device messages carry a DeviceInfo in msgObject; all other messages are treated
                // as text.
                if (messageList.get(position).msgObject instanceof DeviceInfo) {
                    DeviceInfo deviceInfo = (DeviceInfo) messageList.get(position).msgObject;
                    // Looks the device up in the current device list by its ipc id (as a string)
                    // and cid.
                    DeviceInfo listCamera = DeviceListUtils.getCameraInfoById(deviceInfo.getIpcid() + "", deviceInfo.getCid());
                    // When the device is not found, the app goes back to MainActivity on
                    // DeviceFragment with the ids instead of opening the device view.
                    if (listCamera == null) {
                        Intent intent = new Intent(MessageListActivity.this,
                                MainActivity.class);
                        // NEW_TASK together with CLEAR_TASK drops the existing back stack,
                        // including this screen, before MainActivity starts.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("EXTRA_FIST_FRAGMENT",
                                DeviceFragment.class.getSimpleName());
                        intent.putExtra("ipc_id",
                                deviceInfo.getIpcid());
                        intent.putExtra("cid",
                                deviceInfo.getCid());
                        startActivity(intent);
                    } else {
                        // A known device opens OfficeActivity in live mode with the ids from the
                        // device-list entry.
                        Intent intent = new Intent(MessageListActivity.this,
                                OfficeActivity.class);
                        intent.putExtra("ipc_id",
                                listCamera.getIpcid());
                        intent.putExtra("cid",
                                listCamera.getCid());
                        intent.putExtra("ipc_name", "");
                        intent.putExtra("is_live", true);
                        startActivity(intent);
                    }
                } else {
                    // Text messages open ProtocolActivity, which receives the message title and
                    // content as extras.
                    Intent intent = new Intent(MessageListActivity.this,
                            ProtocolActivity.class);
                    intent.putExtra("EXTRA_TYPEA_CTIVITY", 5);
                    intent.putExtra("EXTRA_MESSAGE_TITLE",
                            messageList.get(position).title);
                    intent.putExtra("EXTRA_MESSAGE_CONTENT",
                            messageList.get(position).content);
                    startActivity(intent);
                }
                // Queued rather than run inline, so the reload happens after this click handler
                // returns.
                messageHandler.sendEmptyMessage(EVENT_UPDATE_LIST);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);
        initData();
        initViews();
        // The list loads on open, and again when PushReceiver stores a push while this screen is on top.
        messageHandler.sendEmptyMessage(EVENT_UPDATE_LIST);
        // Registered here and unregistered in onDestroy, keeping the receiver tied to this
        // activity's lifetime.
        registerReceiver(pushReceiver, new IntentFilter(ACTION_NOTIFI_MESSAGE));
    }

    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            messageHandler.sendEmptyMessage(EVENT_UPDATE_LIST);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(pushReceiver);
        // Sent after unregistering, so this screen's own receiver does not react to it.
        sendBroadcast(new Intent(ACTION_NOTIFI_MESSAGE_READ));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_head_title_left:
                finish();
                break;
            case R.id.tv_head_title_right:
                // The single dialog from initData is reused, and its texts and button listeners
                // are set again on each tap.
                clearDialog.setTitle(R.string.dialog_tip);
                clearDialog.setContentText(R.string.clear_tip);
                clearDialog.setButton1Text(R.string.sure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearDialog.dismiss();
                        // Deletes every message of the current account, then the refresh below
                        // empties the list.
                        DatabaseStore
                                .getInstance(MessageListActivity.this)
                                .deleteAllMessageByAccount(
                                        TgApplication
                                                .getCurrentUser()
                                                .getAccount());
                        messageHandler.sendEmptyMessage(EVENT_UPDATE_LIST);
                    }
                });
                clearDialog.setButton2Text(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearDialog.dismiss();
                    }
                });
                clearDialog.showDialog();
                break;
            default:
                break;
        }
    }
}
