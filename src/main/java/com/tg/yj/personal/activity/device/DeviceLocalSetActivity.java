/*
 * Finds the device bound to the "ipcId" and "cId" extras on the local network, logs into it, and
 * shows the settings rows that fit its type: network, channels, hard disk, time, 24-hour
 * recording, reboot, cache clearing and sensor. Control runs from onCreate to getDeviceList, then
 * to the FindDevices2 callback, then through messageHandler's message 0, where the matching device
 * is picked, to logindevice. A successful login may then query the recording state. The static
 * deviceInfo and loginState, and one shared DeviceSetRecordTaskConfigRequest whose channel is
 * rewritten before each call, tie these steps together. Back and the title arrow log out through
 * exitDevice.
 */
package com.tg.yj.personal.activity.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.entity.ResultInfo;
import com.tg.yj.personal.inet.FindDevices2;
import com.tg.yj.personal.inet.IFindDevCallback;
import com.tg.yj.personal.inet.protocol.FindDevReply;
import com.tg.yj.personal.inet.protocol.FindDevReply2;
import com.tg.yj.personal.inject.InjectManager;
import com.tg.yj.personal.inject.InjectView;
import com.tg.yj.personal.request.DeviceClearCacheConfigRequest;
import com.tg.yj.personal.request.DeviceLoginRequest;
import com.tg.yj.personal.request.DeviceLogoutRequest;
import com.tg.yj.personal.request.DeviceReBootConfigRequest;
import com.tg.yj.personal.request.DeviceSetRecordTaskConfigRequest;
import com.tg.yj.personal.utils.DeviceListUtils;
import com.tg.yj.personal.utils.DeviceManager;
import com.tg.yj.personal.utils.PDialogListener;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.MyListView;
import com.tg.yj.personal.view.dialog.ConfirmDialog;
import com.tg.yj.personal.view.dialog.LoadingDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click listener, and it is the checked-change listener for the single
 * 24-hour checkbox. The popup rows get their own listeners in RecordConfigAdapter.
 */
public class DeviceLocalSetActivity extends BaseActivity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener {
    /**
     * The sensor row and its divider are made visible only for type 1 devices whose serial
     * contains "VS".
     */
    @InjectView(R.id.iv_sensor_setting)
    private ImageView iv_sensor_setting;
    @InjectView(R.id.ll_sensor_setting)
    private View ll_sensor_setting;
    @InjectView(R.id.v_sensor_setting)
    private View v_sensor_setting;

    /**
     * Read from the "ipcId" extra, default 0. Used with channelId to look up deviceInfo.
     */
    private long ipcId;
    /**
     * Read from the "cId" extra, default -1. Login and reboot requests send it as is; record-task
     * requests send channelId - 1.
     */
    private int channelId;
    /**
     * Reassigned by getDeviceList, setRecordTaskEnabled and queryRecordConfigs. queryRecordConfigs
     * and the login callback call methods on it, so it must already hold a dialog by then.
     */
    private LoadingDialog loadingDialog;
    /**
     * The discovered device whose serial matched deviceInfo, or null. The network and channel
     * clicks do nothing while it is null.
     */
    private FindDevReply dev;

    /**
     * Replaced as a whole on each onFound call, then read by the handler.
     */
    private List<FindDevReply> foundDevices = new ArrayList<FindDevReply>();

    /**
     * One request object serves both the get and the set calls. Each caller sets chn (and turn)
     * just before sending, so the last write decides which channel a call targets.
     */
    private DeviceSetRecordTaskConfigRequest deviceSetRecordTaskConfigRequest;
    /**
     * True only while onActivityResult runs exitDevice. In that case exitDevice logs out but does
     * not set loginState to 4 or finish.
     */
    private boolean isASConfigResultOk;
    private LoadingDialog restartDialog;
    /**
     * Static, so it outlives this instance. onDestroy resets it to false.
     */
    public static boolean search_list = false;
    private ImageView iv_head_title_left;
    private TextView tv_head_title_center;
    private RecordConfigAdapter adapter;
    private RecordConfigHolder holder;
    private MyListView pop_lv;
    private PopupWindow popupWindow;
    /**
     * The child list of deviceInfo, one entry per channel, backing the record-config popup. Each
     * entry's open flag is filled in by queryRecordConfigs.
     */
    private List<DeviceInfo> recordList;
    /**
     * The popup row whose toggle started the pending set request, or null when the main checkbox
     * started it. setRecordTaskEnabled uses this to choose what to revert on failure.
     */
    private DeviceInfo recordTaskRow;

    /**
     * Maps raw discovery types to the codes used in this screen: 0 becomes 1, 2 stays 2, 3 becomes
     * 6. Any other value, such as 1, is left as is. It then posts message 0, so the matching and
     * view changes run on messageHandler's thread.
     */
    IFindDevCallback findCallback = new IFindDevCallback() {
        @Override
        public void onFound(List<FindDevReply> list) {
            LogUtil.i("aaaaaaaaaa onFound list  size" + list.size());
            for (int a = 0; a < list.size(); a++) {
                if (list.get(a).getDevType() == 0) {//ipc
                    list.get(a).setDevType(1);
                } else if (list.get(a).getDevType() == 2) {//Nvr
                    list.get(a).setDevType(2);
                } else if (list.get(a).getDevType() == 3) {//ipc
                    list.get(a).setDevType(6);//6路由器
                }
                LogUtil.i("dev " + list.get(a).toString());
            }
            // The list from each callback replaces the previous one, so devices from earlier
            // rounds are not kept.
            foundDevices.clear();
            foundDevices.addAll(list);
            messageHandler.sendEmptyMessage(0);
        }
    };
    /**
     * Static. onCreate sets it and onDestroy clears it. The handler ignores every message while it
     * is null, including discovery results that arrive after the activity is destroyed.
     */
    public static DeviceInfo deviceInfo;
    /**
     * Created on the main thread with no looper argument, so handleMessage runs there and can
     * change views.
     */
    Handler messageHandler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            if (deviceInfo != null) {
                LogUtil.i("deviceInfo--11---" + deviceInfo.getpSerialNum() + "----type--.." + deviceInfo.getpDeviceType() + " isASConfigResultOk : " + isASConfigResultOk);
                // Cleared first, so a match from an earlier round cannot survive a round in which
                // the device is missing.
                dev=null;
                switch (msg.what) {
                    case 0:// 发现绑定的设备时
                        // The first entry that ToolUtils.isSerialNum accepts wins. The break at
                        // the end stops the scan.
                        for (int i = 0; i < foundDevices.size(); i++) {
                            if (ToolUtils.isSerialNum(foundDevices.get(i).getDeviceName(), foundDevices.get(i).getDevType(), deviceInfo.getpSerialNum(), deviceInfo.getpDeviceType())) {
                                dev = foundDevices.get(i);
                                // Login starts asynchronously. The rows below are shown right
                                // away, before its result arrives.
                                logindevice(dev);
                                networkLayout.setVisibility(View.VISIBLE);
                                networkDivider.setVisibility(View.VISIBLE);
                                // Type 2 shows restart, clear cache and hard disk. Types 1 and 2
                                // show time and 24-hour recording. Types 2 and 6 show channels.
                                // Network is shown for every match.
                                if (dev.getDevType() == 2) {
                                    restartLayout.setVisibility(View.VISIBLE);
                                    restartDivider.setVisibility(View.VISIBLE);

                                    rootLayout.setVisibility(View.VISIBLE);
                                    rootDivider.setVisibility(View.VISIBLE);

                                    hardDiskLayout.setVisibility(View.VISIBLE);
                                    hardDiskDivider.setVisibility(View.VISIBLE);
                                }
                                if (dev.getDevType() == 2 || dev.getDevType() == 1) {
                                    timeLayout.setVisibility(View.VISIBLE);
                                    timeDivider.setVisibility(View.VISIBLE);
                                    record24hLayout.setVisibility(View.VISIBLE);
                                    record24hDivider.setVisibility(View.VISIBLE);
                                    // For type 1 the single checkbox replaces the pull-down icon.
                                    // For type 2 both keep whatever visibility the layout gives
                                    // them.
                                    if (dev.getDevType() == 1) {
                                        pullDownIcon.setVisibility(View.GONE);
                                        record24hCheckBox.setVisibility(View.VISIBLE);
                                    }
                                }
                                if (dev.getDevType() == 2||dev.getDevType()==6) {
                                    channelLayout.setVisibility(View.VISIBLE);
                                    channelDivider.setVisibility(View.VISIBLE);
                                }

                                //序列号含VS的ipc 新增sensor
                                if (dev.getDevType() == 1 && deviceInfo.getpSerialNum().contains("VS")) {
                                    ll_sensor_setting.setVisibility(View.VISIBLE);
                                    v_sensor_setting.setVisibility(View.VISIBLE);
                                }
                                break;
                            }
                        }
                        // With no match, the loading dialog is closed and the activity finishes
                        // after a tip.
                        if (dev == null) {
                            LogUtil.e("dev----null---");
                            ToolUtils.showTip(DeviceLocalSetActivity.this, "局域网内搜索不到该设备", true);
                            loadingDialog.dismiss();
                            finish();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Static, so it survives across instances. getDeviceList resets it to 1. It becomes 3 after a
     * login callback that succeeds, and 4 after a failed login or a normal exit.
     */
    private static int loginState = 1;//1 is noLogin; 3 is logined; 4 is failed or logged out;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_setting);

        ipcId = getIntent().getLongExtra("ipcId", 0);
        channelId = getIntent().getIntExtra("cId", -1);
        // The id is passed as a string. The returned info and its child list are used without a
        // null check.
        deviceInfo = DeviceListUtils.getCameraInfoById(ipcId + "", channelId);
        // 录像配置列表
        recordList = deviceInfo.getChildList();
        adapter = new RecordConfigAdapter();

        LogUtil.i("dev-----" + deviceInfo.toString() + "");
        LogUtil.i("recordList :　" + recordList.toString());
        // Discovery starts before the views are injected. The handler touches those views only
        // once results come back.
        getDeviceList();
        InjectManager.getInstance().injectView(this);
        deviceSetRecordTaskConfigRequest = new DeviceSetRecordTaskConfigRequest();
        // 5 * 1000 gives a wait of 5000 ms on every get and set sent with this request.
        deviceSetRecordTaskConfigRequest.setWaittim(5 * 1000);
        initTitleBar();
        bindClickListeners();
    }

    /**
     * Reads the state for the channel already set on the shared request. A result of 1 means
     * enabled and anything else means disabled. The listener is detached while the box is set, so
     * the update does not send a set request.
     */
    private void queryRecordTaskState() {
        DeviceManager.getDeviceManager().doGetRecordTaskState(deviceSetRecordTaskConfigRequest, new PDialogListener() {
            @Override
            public void onPostExecute(ResultInfo result) {
                super.onPostExecute(result);
                LogUtil.i("result-----" + result.toString() + " recordTaskConfigRequest : " + deviceSetRecordTaskConfigRequest.toString());
                if (result.getResult() == 1) {
                    record24hCheckBox.setOnCheckedChangeListener(null);
                    record24hCheckBox.setChecked(true);
                    record24hCheckBox.setOnCheckedChangeListener(DeviceLocalSetActivity.this);
                } else {
                    record24hCheckBox.setOnCheckedChangeListener(null);
                    record24hCheckBox.setChecked(false);
                    record24hCheckBox.setOnCheckedChangeListener(DeviceLocalSetActivity.this);
                }
            }
        });
    }

    /**
     * The row is copied to a final local, so a later toggle that changes recordTaskRow cannot
     * redirect this callback. The caller must have set chn on the shared request already.
     */
    private void setRecordTaskEnabled(final boolean enabled) {
        final DeviceInfo row = recordTaskRow;
        loadingDialog = LoadingDialog.getInstance(DeviceLocalSetActivity.this);
        loadingDialog.show();
        // For example, enabled true sends turn 1 and false sends turn 0.
        deviceSetRecordTaskConfigRequest.setTurn(enabled ? 1 : 0);

        DeviceManager.getDeviceManager().doSetRecordTaskConfig(deviceSetRecordTaskConfigRequest, new PDialogListener() {

            @Override
            public void onPostExecute(ResultInfo result) {
                super.onPostExecute(result);
                LogUtil.i("result----" + result + " recordTaskConfigRequest--" + deviceSetRecordTaskConfigRequest.toString());
                // For the set call, 0 is success. On failure the checkbox or popup row is flipped
                // back with its listener detached, so the revert does not trigger another set request.
                if (result.getResult() == 0) {
                    ToolUtils.showTip(DeviceLocalSetActivity.this, getString(R.string.set_successfully), true);
                    if (row != null)
                        row.setRecordConfiOpen(enabled);
                } else {
                    ToolUtils.showTip(DeviceLocalSetActivity.this, getString(R.string.set_failed), true);
                    if (row != null) {
                        row.setRecordConfiOpen(!enabled);
                        // The refresh re-binds the row. getView detaches the row's listener before
                        // setChecked, so the revert sends no request.
                        adapter.notifyDataSetChanged();
                    } else {
                        record24hCheckBox.setOnCheckedChangeListener(null);
                        record24hCheckBox.setChecked(enabled ? false : true);
                        record24hCheckBox.setOnCheckedChangeListener(DeviceLocalSetActivity.this);
                    }
                }
                if (loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        });

    }

    /**
     * Needs the injected views, so it runs after injectView in onCreate.
     */
    private void bindClickListeners() {
        networkIcon.setOnClickListener(this);
        hardDiskIcon.setOnClickListener(this);
        channelIcon.setOnClickListener(this);
        record24hCheckBox.setOnCheckedChangeListener(this);
        timeIcon.setOnClickListener(this);
        restartLayout.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        iv_sensor_setting.setOnClickListener(this);
        pullDownIcon.setOnClickListener(this);
    }
    /**
     * These rows are shown by messageHandler according to the matched device type.
     */
    @InjectView(R.id.ll_network_setting)
    private View networkLayout;
    @InjectView(R.id.iv_network_setting)
    private ImageView networkIcon;
    @InjectView(R.id.v_network_setting)
    private View networkDivider;
    @InjectView(R.id.ll_hard_disk_info)
    private View hardDiskLayout;
    @InjectView(R.id.iv_hard_disk_info)
    private ImageView hardDiskIcon;
    @InjectView(R.id.v_hard_disk_info)
    private View hardDiskDivider;
    @InjectView(R.id.ll_channel_setting)
    private View channelLayout;
    @InjectView(R.id.iv_channel_setting)
    private ImageView channelIcon;
    @InjectView(R.id.v_channel_setting)
    private View channelDivider;
    @InjectView(R.id.ll_24_hours_record)
    private View record24hLayout;
    @InjectView(R.id.cb_24_hours_record)
    private CheckBox record24hCheckBox;
    @InjectView(R.id.v_24_hours_record)
    private View record24hDivider;
    @InjectView(R.id.pull_down)
    private ImageView pullDownIcon;
    @InjectView(R.id.ll_time_setting)
    private View timeLayout;
    @InjectView(R.id.iv_time_setting)
    private ImageView timeIcon;
    @InjectView(R.id.v_time_setting)
    private View timeDivider;
    @InjectView(R.id.ll_restart_device)
    private View restartLayout;
    @InjectView(R.id.v_restart_device)
    private View restartDivider;

    @InjectView(R.id.ll_root)
    private View rootLayout;
    @InjectView(R.id.v_root)
    private View rootDivider;


    private void initTitleBar() {
        iv_head_title_left = (ImageView) findViewById(R.id.iv_head_title_left);
        iv_head_title_left.setOnClickListener(this);
        tv_head_title_center = (TextView) findViewById(R.id.tv_head_title_center);
        tv_head_title_center.setText(getString(R.string.device_setting));
    }

    /**
     * Clearing the static deviceInfo makes late discovery messages no-ops.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        search_list = false;
        deviceInfo = null;
    }

    /**
     * Only the first down event of the back key, with repeat count 0, runs exitDevice. The event
     * is still passed on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitDevice();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends a logout only when loginState is 3, and only logs the result. Unless it is called from
     * onActivityResult, it then sets loginState to 4 and finishes.
     */
    private void exitDevice(){
        if (loginState==3){
            DeviceLogoutRequest deviceLogoutRequest=new DeviceLogoutRequest();
            DeviceManager.getDeviceManager().doDeviceLogout(deviceLogoutRequest,new PDialogListener(){
                @Override
                public void onPostExecute(ResultInfo result) {
                    super.onPostExecute(result);
                    if (result.getResult()==0){
                        LogUtil.i("------------退出sdk 成功");
                    }else {
                        LogUtil.i("------------退出sdk 失败");
                    }
                }
            });
        }
        if (!isASConfigResultOk){
            // State 4 makes logindevice and queryRecordConfigs skip any further device calls.
            loginState=4;
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every branch. Each case sets the target class it needs.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_head_title_left:
                exitDevice();
                break;
            case R.id.iv_channel_setting:// 通道设置
                if (dev != null) {
                    // The discovered device's fields are copied into a FindDevReply2, which is
                    // passed as the "EXTRA_DEVICE" extra.
                    FindDevReply2 findDevReply2 = new FindDevReply2();
                    findDevReply2.setIp(dev.getIp());
                    findDevReply2.setDevType(dev.getDevType());
                    findDevReply2.setDeviceName(dev.getDeviceName());
                    findDevReply2.setDeviceId(dev.getDeviceId());
                    findDevReply2.setPort(dev.getPort());
                    findDevReply2.setReserv(dev.getReserv());
                    findDevReply2.setResult(dev.getResult());
                    intent.setClass(this, ChannelListActivity.class);
                    intent.putExtra("EXTRA_DEVICE", findDevReply2);
                    startActivity(intent);
                }
                break;
            case R.id.iv_network_setting:// 网络设置
                if (dev != null) {
                    intent.setClass(this, NetWorkConfigActivity.class);
                    intent.putExtra(NetWorkConfigActivity.DEVICE_ID, dev.getDeviceId());
                    intent.putExtra(NetWorkConfigActivity.DEVICE_TYPE, dev.getDevType());
                    intent.putExtra("as_ip", dev.getIp());
                    // Started with request code 0. onActivityResult reacts to RESULT_OK without
                    // checking the code.
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.iv_hard_disk_info:// 硬盘信息
                // The hard disk, time and sensor screens are opened without extras.
                intent.setClass(this, HardDiskActivity.class);
                startActivity(intent);
                break;
            case R.id.pull_down:
                showRecordConfigPopup();
                break;
            case R.id.iv_time_setting:// 时间设置
                intent.setClass(this, TimeSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_restart_device:// 重启设备
                ConfirmDialog rebootDialog = new ConfirmDialog(DeviceLocalSetActivity.this) {

                    @Override
                    public void confirmYes() {
                        super.confirmYes();
                        // restartDialog is shared by the reboot and cache-clearing flows and is
                        // dismissed in their callbacks whatever the result.
                        restartDialog = LoadingDialog.getInstance(DeviceLocalSetActivity.this, getString(R.string.restarting_device));
                        restartDialog.show();
                        DeviceReBootConfigRequest deviceReBootConfigRequest = new DeviceReBootConfigRequest();
                        // Sends channelId unchanged, unlike the record-task requests, which send
                        // channelId - 1.
                        deviceReBootConfigRequest.setChn(channelId);
                        DeviceManager.getDeviceManager().doReBootConfig(deviceReBootConfigRequest, new PDialogListener() {
                            @Override
                            public void onPostExecute(ResultInfo result) {
                                super.onPostExecute(result);
                                restartDialog.dismiss();
                                if (result.getResult() == 0) {
                                    ToolUtils.showTip(DeviceLocalSetActivity.this, R.string.set_successfully);
                                } else {
                                    ToolUtils.showTip(DeviceLocalSetActivity.this, R.string.set_failed);
                                }
                            }
                        });
                    }

                };
                rebootDialog.setContent(R.string.restart_device);
                rebootDialog.show();
                break;
            case R.id.ll_root:// 清除缓存
                ConfirmDialog rebootRootDialog = new ConfirmDialog(DeviceLocalSetActivity.this) {

                    @Override
                    public void confirmYes() {
                        super.confirmYes();
                        restartDialog = LoadingDialog.getInstance(DeviceLocalSetActivity.this, getString(R.string.rerooting_device));
                        restartDialog.show();
                        DeviceClearCacheConfigRequest deviceReRootConfigRequest = new DeviceClearCacheConfigRequest();
                        deviceReRootConfigRequest.setChn(channelId);
                        // The clear-cache request waits 5 * 1000 = 5000 ms.
                        deviceReRootConfigRequest.setWaittime(5 * 1000);
                        DeviceManager.getDeviceManager().doClearCacheConfig(deviceReRootConfigRequest, new PDialogListener() {
                            @Override
                            public void onPostExecute(ResultInfo result) {
                                super.onPostExecute(result);
                                restartDialog.dismiss();
                                if (result.getResult() == 0) {
                                    ToolUtils.showTip(DeviceLocalSetActivity.this, R.string.set_successfully);
                                } else {
                                    ToolUtils.showTip(DeviceLocalSetActivity.this, R.string.set_failed);
                                }
                            }
                        });
                    }

                };
                rebootRootDialog.setContent(R.string.reroot_device);
                rebootRootDialog.show();
                break;

            case R.id.iv_sensor_setting:// sensor配置
                intent.setClass(this, DeviceSensorActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Lists recordList in the popup. Toggling a row sends a set request for that row's channel.
     */
    class RecordConfigAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return recordList.size();
        }

        @Override
        public Object getItem(int position) {
            return recordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DeviceInfo info = recordList.get(position);
            if (convertView == null) {
                // The holder is kept in an activity field that each getView call reassigns. The
                // convertView's tag keeps the holder for reuse.
                holder = new RecordConfigHolder();
                convertView = View.inflate(DeviceLocalSetActivity.this, R.layout.item_pop_record_config, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb);
                convertView.setTag(holder);
            } else
                holder = (RecordConfigHolder) convertView.getTag();

            holder.nameText.setText("通道" + info.getCid());
            // Detaching the listener before setChecked stops a recycled row's old listener from
            // firing a set request.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(info.isRecordConfiOpen());
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Channel ids are sent minus one. For example, a row with cid 3 sends chn 2.
                    deviceSetRecordTaskConfigRequest.setChn(info.getCid() - 1);
                    recordTaskRow = info;
                    setRecordTaskEnabled(isChecked);
                }
            });
            return convertView;
        }

    }

    class RecordConfigHolder {
        private TextView nameText;
        private CheckBox checkBox;
    }

    /**
     * 录像配置弹出框
     */
    private void showRecordConfigPopup() {
        View view = View.inflate(getApplication(), R.layout.pop_record_config, null);// 列表过长时限制高度, 否则自适应高度
        // More than 8 rows gets a fixed height of px2dip(360). At density 2.0 that is 360 * 2 +
        // 0.5, truncated to 720 px.
        if (recordList.size() > 8) {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, px2dip(getApplicationContext(), 360), true);
        } else {
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // 动画效果
        popupWindow.setAnimationStyle(R.style.Pop_AnimationFade);
        // The popup is anchored to the bottom of the window through record24hLayout.
        popupWindow.showAtLocation(record24hLayout, Gravity.BOTTOM, 0, 0);
        // The ARGB value gives a black with alpha 0x90.
        ColorDrawable dw = new ColorDrawable(0x90000000);
        popupWindow.setBackgroundDrawable(dw);
        // The activity window's alpha drops to 0.7 while the popup shows. The dismiss listener
        // sets it back to 1.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
        // A touch that reaches the popup's root view listener closes the popup and clears the
        // field. Returning false leaves the event unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });

        pop_lv = (MyListView) view.findViewById(R.id.pop_lv);
        pop_lv.setAdapter(adapter);
        // Starts the chained state queries from the first row. The rows are refreshed once the
        // last reply arrives.
        if (recordList.size() > 0) {
            queryRecordConfigs(recordList.get(0).getCid());
        }
    }
    /**
     * The row that the pending query's reply will update. It must start at 0 when a chain begins
     * and is reset to 0 after the last row.
     */
    int currentIndex = 0;
    /**
     * The channel of the query in flight, kept as its cid before the minus-one shift.
     */
    int currentChannel = 0;

    /**
     * 主动查询录像配置状态
     *
     * @param channel 通道号
     */
    private void queryRecordConfigs(int channel) {
        LogUtil.e("login-----" + loginState);
        if (loginState==4){
            LogUtil.e("SDK 已退出 ， 不再获取录像状态");
        }else {
            // A new dialog is shown only if none is showing, so each step of the chain keeps the
            // same one.
            if (!loadingDialog.isShowing()) {
                loadingDialog = LoadingDialog.getInstance(DeviceLocalSetActivity.this);
                loadingDialog.show();
            }
            currentChannel = channel;
            deviceSetRecordTaskConfigRequest.setChn(currentChannel - 1);
            DeviceManager.getDeviceManager().doGetRecordTaskState(deviceSetRecordTaskConfigRequest, new PDialogListener() {
                @Override
                public void onPostExecute(ResultInfo result) {
                    super.onPostExecute(result);
                    LogUtil.i("获取录像配置-----" + result.toString() + " recordTaskConfigRequest : " + deviceSetRecordTaskConfigRequest.toString());
                    // As in queryRecordTaskState, 1 means open and any other result means closed.
                    if (result.getResult() == 1) {
                        recordList.get(currentIndex).setRecordConfiOpen(true);
                    } else {
                        recordList.get(currentIndex).setRecordConfiOpen(false);
                    }
                    currentIndex = currentIndex + 1;
                    if (currentIndex < recordList.size()) {
                        queryRecordConfigs(recordList.get(currentIndex).getCid());
                    } else {
                        currentIndex = 0;
                        LogUtil.e("返回------刷新数据-----");
                        adapter.notifyDataSetChanged();
                        loadingDialog.dismiss();
                    }
                }
            });
        }
    }

    /*
      * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
      */
    public static int px2dip(Context context, float pxValue) {
        // Multiplies by display density and adds 0.5 before truncating, which rounds non-negative
        // results. For example, 360 at density 3.0 gives 1080.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue * scale + 0.5f);
    }

    /**
     * For the main checkbox only. recordTaskRow is cleared so a failure reverts the checkbox. The
     * request goes to the channel last set on the shared request, which logindevice sets to
     * channelId - 1.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        recordTaskRow = null;
        setRecordTaskEnabled(isChecked);
    }
    /**
     * Resets loginState to 1, so a fresh login is not blocked by an earlier state 4. Without a
     * network it shows a tip only and leaves loadingDialog unchanged.
     */
    public void getDeviceList() {
        loginState = 1;
        LogUtil.d("----------login "+loginState+"");
        boolean result = ToolUtils.isNetworkAvailable(this);
        if (result) {
            loadingDialog = LoadingDialog.getInstance(this, getString(R.string.loading_device));
            loadingDialog.show();
            // Found devices come back through findCallback, which feeds messageHandler.
            FindDevices2 findDevices = new FindDevices2(this, findCallback);
            findDevices.start();
        } else {
            ToolUtils.showTip(this, getString(R.string.family_networkconnent), true);
        }
    }
    /**
     * Builds the login from the discovered IP, port and device id plus channelId and a fixed user
     * and password. It is skipped when loginState is 4. The password is masked in the log below.
     */
    public void logindevice(FindDevReply dev) {
        DeviceLoginRequest deviceLoginRequest = new DeviceLoginRequest();
        LogUtil.i("dev.getIp() -- " + dev.getIp());
        deviceLoginRequest.setDeviceIP(dev.getIp());
        deviceLoginRequest.setDevicePort(dev.getPort());
        deviceLoginRequest.setUser("admin");
        deviceLoginRequest.setPwd("admin");
        deviceLoginRequest.setNodeID(dev.getDeviceId());
        deviceLoginRequest.setChannal(channelId);
        LogUtil.i("ip : " + deviceLoginRequest.getDeviceIP() + "  port: " + deviceLoginRequest.getDevicePort() + " user: " + deviceLoginRequest.getUser()
                + " pwd:  ***" + " nodeId:　" + deviceLoginRequest.getNodeID() + " channal: " + deviceLoginRequest.getChannal());
        LogUtil.d("login----------------  "+loginState);
        if (loginState != 4) {
            DeviceManager.getDeviceManager().doDeviceLogin(deviceLoginRequest, new PDialogListener() {
                @Override
                public void onPostExecute(ResultInfo result) {
                    super.onPostExecute(result);
                    loadingDialog.dismiss();
                    LogUtil.i("result--ligon--sdk-- " + result.toString());
                    // For login a result of 0 is handled as failure: state 4, a tip, and finish.
                    // Any other value is handled as success.
                    if (result.getResult() == 0) {
                        loginState = 4;
                        LogUtil.i("------------sdk登录失败");
                        ToolUtils.showTip(DeviceLocalSetActivity.this, R.string.loading_error);
                        finish();
                    } else {
                        loginState = 3;
                        LogUtil.i("------------sdk登录成功");
                        // Only type 1 devices make the checkbox visible, and the handler does that
                        // before this callback runs. Only they query the initial 24-hour state
                        // here.
                        if (record24hCheckBox.getVisibility() == View.VISIBLE) {
                            deviceSetRecordTaskConfigRequest.setChn(channelId - 1);
                            queryRecordTaskState();
                        }
                    }
                }
            });
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result drops the current session and runs discovery and login again.
        // isASConfigResultOk is set for the exitDevice call alone, so that it logs out without
        // closing the activity.
        if (resultCode == RESULT_OK) {
            isASConfigResultOk = true;
            exitDevice();
            isASConfigResultOk = false;
            // getDeviceList resets loginState to 1, then runs discovery and login again.
            getDeviceList();
        }
    }
}
