/*
 * Shows the channels of one device passed in through the intent, and lets the user add, edit,
 * delete and share them. A device whose type is 6 is loaded from a web service in two stages:
 * first its list of sub-devices, then one channel request per sub-device, whose replies are merged
 * and drawn after the last one arrives. Any other device type is loaded through DeviceManager,
 * falling back to an SDK manual search when the reply reports error 4. Each change made through
 * the swipe menu reloads the list through refreshChannels. The device, channel and factory lists
 * are static, so they outlive an instance until onDestroy clears them.
 */
package com.tg.yj.personal.activity.device;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.sdk.lib.NetDeviceSDK;
import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.adapter.device.ChannelListAdapter;
import com.tg.yj.personal.adapter.device.ChannelListAdapter.ViewData;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.ResultInfo;
import com.tg.yj.personal.entity.device.ChannelEntity;
import com.tg.yj.personal.entity.device.FactoryTypeInfo;
import com.tg.yj.personal.entity.device.SubDevice;
import com.tg.yj.personal.inet.protocol.FindDevReply2;
import com.tg.yj.personal.inject.InjectManager;
import com.tg.yj.personal.inject.InjectView;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.net.WebServiceTask;
import com.tg.yj.personal.net.WebServiceTask.WSCallback;
import com.tg.yj.personal.net.request.DeviceDelRequest;
import com.tg.yj.personal.net.request.GetASDeviceRequest;
import com.tg.yj.personal.net.request.GetDeviceChannalRequest;
import com.tg.yj.personal.request.DeviceDelIPCDeviceConfigRequest;
import com.tg.yj.personal.request.DeviceGetIPCDeviceConfigRequest;
import com.tg.yj.personal.utils.DeviceManager;
import com.tg.yj.personal.utils.PDialogListener;
import com.tg.yj.personal.utils.RefreshTime;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.DialogWhiteBGinCenter;
import com.tg.yj.personal.view.dialog.AddPopupWindow;
import com.tg.yj.personal.view.dialog.LoadingDialog;
import com.tg.yj.personal.view.swipemenu.PullToRefreshSwipeMenuListView;
import com.tg.yj.personal.view.swipemenu.bean.SwipeMenu;
import com.tg.yj.personal.view.swipemenu.bean.SwipeMenuItem;
import com.tg.yj.personal.view.swipemenu.interfaces.OnMenuItemClickListener;
import com.tg.yj.personal.view.swipemenu.interfaces.SwipeMenuCreator;
import com.tg.yj.personal.view.swipemenu.pulltorefresh.interfaces.IXListViewListener;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelListActivity extends BaseActivity implements OnClickListener, IXListViewListener {
    /**
     * Key for the serialized FindDevReply2 read in onCreate. Callers must supply it, because
     * onCreate and most later calls read device.getDevType() without a null check.
     */
    public static final String EXTRA_DEVICE = "EXTRA_DEVICE";
    /**
     * onActivityResult does not look at the request code: any child that finishes with RESULT_OK,
     * including the search screen started with code 1, triggers a reload.
     */
    public static final int REQUEST_CODE_ADD_DEVICE = 1000;
    public static final int REQUEST_CODE_MODIFY_DEVICE = 2000;

    /**
     * Set in onCreate and nulled in onDestroy; refreshChannels and the web-service callbacks
     * return early when it is null, so replies that arrive after the screen closes are dropped.
     */
    protected static FindDevReply2 device;
    /**
     * onCreate appends to this list without clearing it, so it relies on onDestroy having emptied
     * it after the previous instance.
     */
    protected static List<FactoryTypeInfo> factoryTypeInfos = new ArrayList<FactoryTypeInfo>();
    /**
     * Menu positions index this list directly, so it must stay in the same order as the adapter
     * rows; updateChannelList sorts it before building those rows.
     */
    protected static List<ChannelEntity> channelList = new ArrayList<ChannelEntity>();
    /**
     * Holds the chn_no of each enabled channel as a string; it is rebuilt on every
     * parseChannelList call, so only the non-type-6 path fills it.
     */
    protected static List<String> cidList = new ArrayList<String>();
    /**
     * Set to true only after a successful delete on the non-type-6 path, and reset in onDestroy.
     */
    protected static boolean deleteChannel = false;

    @InjectView(R.id.iv_head_title_left)
    ImageView leftIcon;
    @InjectView(R.id.tv_head_title_center)
    TextView titleText;
    @InjectView(R.id.iv_head_title_right)
    ImageView rightIcon;
    @InjectView(R.id.tv_01)
    private TextView channelIdText;
    @InjectView(R.id.tv_02)
    private TextView channelNameText;
    @InjectView(R.id.tv_03)
    private TextView channelIpText;
    @InjectView(R.id.mListView)
    private PullToRefreshSwipeMenuListView listView;
    @InjectView(R.id.tvNoData)
    private TextView noDataText;
    private ChannelListAdapter adapter;
    private AddPopupWindow addPopupWindow;
    DialogWhiteBGinCenter dialog;
    private LoadingDialog loadingDialog;
    private Handler handler;
    /**
     * The one list object handed to the adapter; it is cleared and refilled in place rather than
     * replaced.
     */
    private List<ChannelListAdapter.ViewData> viewDataList = new ArrayList<ChannelListAdapter.ViewData>();

    // number of sub-device channel requests still awaiting a reply
    int pendingCount;

    /**
     * The loading dialog must exist before refreshChannels runs, because that call checks
     * isShowing on it. The view injection must also run before initTitleBar and initViews touch
     * the injected fields. For type 6 the factory types come from the server asynchronously;
     * otherwise the first two entries of R.array.fac_type get ids 0 and 1, and nothing is added if
     * the array has fewer than two entries.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        InjectManager.getInstance().injectView(this);
        device = (FindDevReply2) getIntent().getSerializableExtra(EXTRA_DEVICE);
        loadingDialog = new LoadingDialog(this);
        handler = new Handler();
        initTitleBar();
        initViews();
        initColumnHeaders();
        refreshChannels(true);
        if (device.getDevType() == 6) {
            new FactoryTypeTask().execute();
        } else {
            String[] factories = getResources().getStringArray(R.array.fac_type);
            if (factories.length >= 2) {
                factoryTypeInfos.add(new FactoryTypeInfo(0, factories[0]));
                factoryTypeInfos.add(new FactoryTypeInfo(1, factories[1]));
            }
        }
    }

    /**
     * Clears all the static state so the next instance starts empty, and nulls device so that
     * pending callbacks and reloads stop at their null checks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        factoryTypeInfos.clear();
        device = null;
        channelList.clear();
        cidList.clear();
        deleteChannel = false;
    }

    /**
     * Deletes the channel at the given position in channelList and, on success, reloads the list.
     * Type-6 devices are handled through the web service and return early; every other type goes
     * through DeviceManager using the channel's number and IP.
     */
    private void deleteChannelAt(final int position) {
        // showDeleteDialog has usually shown the dialog already, so the isShowing check prevents a
        // second show call.
        loadingDialog.setTitle(R.string.deleting);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        if (device.getDevType() == 6) {
            // A channel whose device_upload is 2, the value for which the share dialog offers
            // cancel sharing, is not sent for deletion; the dialog is closed and a tip is shown
            // instead.
            if (channelList.get(position).device_upload == 2) {
                loadingDialog.dismiss();
                ToolUtils.showTip(ChannelListActivity.this, R.string.delete_device_upload);
                return;
            }
            DeviceDelRequest delDeviceRequest = new DeviceDelRequest();
            delDeviceRequest.setFromerIp(device.getIp());
            // The request names the parent sub-device's id (deviceID), copied in from the
            // sub-device by parseDeviceChannalInfo, not the channel's own id.
            delDeviceRequest.setDevlist(channelList.get(position).deviceID + "");
            WebServiceTask.doDeleteASDevice(delDeviceRequest, new WSCallback() {
                @Override
                public void onPostExecute(String result) {
                    LogUtil.i("result----" + result);
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            JSONObject jo = new JSONObject(result);
                            // Success returns before the dismiss at the end, so the loading dialog
                            // stays up through the reload and closes in stopRefreshing. An empty
                            // reply, an unparsable reply or zero affected rows falls through,
                            // shows a tip and dismisses the dialog.
                            if (jo.optInt("affectedRows") > 0) {
                                ToolUtils.showTip(ChannelListActivity.this, R.string.delete_ok);
                                refreshChannels(true);
                                return;
                            }
                            ToolUtils.showTip(ChannelListActivity.this, R.string.operation_error);
                        } else {
                            ToolUtils.showTip(ChannelListActivity.this, R.string.networkconnent_error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToolUtils.showTip(ChannelListActivity.this, R.string.networkconnent_error);
                    }
                    loadingDialog.dismiss();
                }
            });
            return;
        }
        DeviceDelIPCDeviceConfigRequest delReq = new DeviceDelIPCDeviceConfigRequest();
        delReq.setChn(channelList.get(position).chn_no);
        delReq.setsIp(channelList.get(position).ip);
        Log.e("tag", " --Ip--" + delReq.getsIp() + ",--Chn--" + delReq.getChn());
        DeviceManager.getDeviceManager().doDelDeviceChannel(delReq, new PDialogListener() {
            @Override
            public void onPostExecute(ResultInfo info) {
                super.onPostExecute(info);
                Log.e("tag", "result : " + info);
                // A result code of 0 means success. The dialog is dismissed right after the reload
                // starts, so the reload runs without it.
                if (info.getResult() == 0) {
                    ToolUtils.showTip(ChannelListActivity.this, R.string.delete_success);
                    refreshChannels(true);
                    loadingDialog.dismiss();
                    deleteChannel = true;
                } else {
                    ToolUtils.showTip(ChannelListActivity.this, R.string.delete_fail);
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * The three header labels sit above the list columns, in the same order as the fields of each
     * ViewData row.
     */
    private void initColumnHeaders() {
        channelIdText.setText(R.string.channel_id);
        channelNameText.setText(R.string.channel_name);
        channelIpText.setText(R.string.channel_ip);
    }

    /**
     * Fetches the factory list for a type-6 device off the main thread and appends one
     * FactoryTypeInfo per element of a JSON array of {id, name} objects.
     */
    private class FactoryTypeTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String result = HttpUtil.getFactoryType(device.getIp());
            LogUtil.i("FactoryTypeTask - result -- " + result);
            return result;
        }

        /**
         * Any failure is caught and only logged. Entries parsed before a bad element stay in the
         * list, and an empty or malformed reply leaves the list unchanged.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONArray ja = new JSONArray(result);
                if (ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        FactoryTypeInfo info = new FactoryTypeInfo();
                        info.setId(jo.optInt("id"));
                        info.setName(jo.optString("name"));
                        factoryTypeInfos.add(info);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Expects an object holding an int "error" and an "IPCInfo" array. A negative error shows a
     * tip and yields an empty list. A missing key throws JSONException, which is caught, so the
     * entries collected so far are returned. cidList is cleared first, even when parsing then
     * fails.
     */
    private List<ChannelEntity> parseChannelList(String result) {
        ChannelEntity channelEntity;
        cidList.clear();
        List<ChannelEntity> entities = new ArrayList<ChannelEntity>();
        try {

            JSONObject jsonObject = new JSONObject(result);
            int error = jsonObject.getInt("error");
            if (error < 0) {
                ToolUtils.showTip(this, R.string.networkconnent_error);
            } else {
                JSONArray jsonArray = jsonObject.getJSONArray("IPCInfo");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonItem = jsonArray.getJSONObject(i);
                    channelEntity = new ChannelEntity();
                    channelEntity.ip = jsonItem.optString("ip");
                    channelEntity.port = jsonItem.optInt("port");
                    channelEntity.chn_no = jsonItem.optInt("chn_no");
                    channelEntity.chn_name = jsonItem.optString("chn_name");
                    channelEntity.ipc_type = jsonItem.optInt("ipc_type");
                    channelEntity.user_name = jsonItem.optString("usr_name");
                    channelEntity.user_passwd = jsonItem.optString("user_passwd");
                    channelEntity.factoryType = jsonItem.optInt("devtype");
                    channelEntity.enable = jsonItem.optInt("enable");
                    // Only enabled channels are kept. Items with enable 1, 0, 1 and chn_no 1, 2, 3
                    // yield two entities and a cidList of "1" and "3".
                    if (channelEntity.enable == 1) {
                        entities.add(channelEntity);
                        cidList.add(channelEntity.chn_no + "");
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return entities;
    }

    /**
     * Both title icons are routed to this activity's onClick, which tells them apart by view id.
     */
    private void initTitleBar() {
        leftIcon.setOnClickListener(this);
        titleText.setText(R.string.set_channel);
        rightIcon.setOnClickListener(this);
        rightIcon.setImageResource(R.drawable.add_device);
        rightIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Builds each row's swipe menu. The onMenuItemClick listener passes the item's index in the
     * menu as the action id to handleMenuItem, and items are added in id order 0, 1, 2, so index
     * and id agree. The share item exists only for type-6 devices.
     */
    public SwipeMenuCreator creator = new SwipeMenuCreator() {

        @Override
        public void create(SwipeMenu menu) {
            createMenuItem(menu, R.string.update, 0);
            createMenuItem(menu, R.string.delete, 1);
            if (device.getDevType() == 6) {
                createMenuItem(menu, R.string.share_control, 2);
            }
        }

        // All items share the theme colour and white 12-size titles. Width grows with the title
        // text: a 6-character title gets 6 × 15 + 20 = 110 dp, and an empty title gets a fixed 50
        // dp.
        private void createMenuItem(SwipeMenu menu, int stringId, int id) {
            ColorDrawable mGreyWall = new ColorDrawable(getResources().getColor(
                    R.color.theme_color));
            int width;
            if (!TextUtils.isEmpty(getString(stringId))) {
                width = ToolUtils.dp2px(ChannelListActivity.this,
                        (getString(stringId).length() * 15) + 20);
            } else {
                width = ToolUtils.dp2px(ChannelListActivity.this, 50);
            }
            SwipeMenuItem item = new SwipeMenuItem(getApplicationContext());
            item.setBackground(mGreyWall);
            item.setWidth(width);
            item.setTitle(getString(stringId));
            item.setTitleColor(getResources().getColor(R.color.white));
            item.setTitleSize(12);
            item.setId(id);
            menu.addMenuItem(item);
        }
    };

    /**
     * Reuses the single dialog instance and overwrites both buttons on every call, so no listener
     * from an earlier use survives. The captured position is the row that was swiped.
     */
    private void showDeleteDialog(final int position) {
        dialog.setButton1Text(getString(R.string.sure),
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (!loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                        deleteChannelAt(position);
                    }
                });
        dialog.setButton2Text(getString(R.string.cancel), new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setTitle(getString(R.string.dialog_title));
        dialog.setContentText(getString(R.string.sure_delete));
        dialog.showDialog();

    }

    /**
     * Action 0 opens AddChannelActivity in edit mode (type 1) with the row's ChannelEntity. Action
     * 1 asks for confirmation before deleting. Action 2 shows the share state and offers a single
     * toggle.
     */
    private void handleMenuItem(int id, final int position) {
        switch (id) {
            case 0:
                Intent intent = new Intent(this, AddChannelActivity.class);
                intent.putExtra("EXTRA_ACTIVITY_TYPE", 1);
                intent.putExtra("EXTRA_CHANNEL_ENTITY", channelList.get(position));
                startActivityForResult(intent, REQUEST_CODE_MODIFY_DEVICE);
                break;
            case 1:
                showDeleteDialog(position);
                break;
            case 2:
                String buttonLeftText = "";
                // For device_upload 0 or 3 the button offers sharing, and for 2 it offers to
                // cancel sharing. For 1 or any other value the text stays empty, and a tap starts
                // neither task.
                if (channelList.get(position).device_upload == 0 || channelList.get(position).device_upload == 3) {
                    buttonLeftText = getString(R.string.share_device);
                } else if (channelList.get(position).device_upload == 2) {
                    buttonLeftText = getString(R.string.cancel_share_device);
                }
                dialog.setButton1Text(buttonLeftText,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                if (!loadingDialog.isShowing()) {
                                    loadingDialog.show();
                                }
                                // The state is read again at tap time. Sharing sends action 2 and
                                // cancelling sends action 3, each with the channel's own id.
                                if (channelList.get(position).device_upload == 0 || channelList.get(position).device_upload == 3) {
                                    new ShareUploadTask().execute(2, channelList.get(position).id);
                                } else if (channelList.get(position).device_upload == 2) {
                                    new ShareUploadTask().execute(3, channelList.get(position).id);
                                }
                            }
                        });
                // The second button gets empty text and no listener, so the dialog offers only the
                // share toggle.
                dialog.setButton2Text("", null);
                dialog.setTitle(getString(R.string.share_status));
                dialog.setContentText(getShareStatusText(channelList.get(position).device_upload));
                dialog.showDialog();
        }
    }

    /**
     * Sends a share change for one channel: params[0] is the action (2 shares, 3 cancels) and
     * params[1] is the channel id, sent as a string.
     */
    private class ShareUploadTask extends AsyncTask<Integer, Void, String> {

        @Override
        protected String doInBackground(Integer... params) {
            String result = HttpUtil.SetUpload(device.getIp(), params[0], "" + params[1]);
            return result;
        }

        /**
         * On affectedRows > 0 it shows a tip and reloads, leaving the loading dialog up for the
         * reload. An empty, malformed or zero-row reply dismisses the dialog and reports failure.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            LogUtil.e("onPostExecute --- " + result);
            try {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jo = new JSONObject(result);
                    if (jo.optInt("affectedRows") > 0) {
                        ToolUtils.showTip(ChannelListActivity.this, R.string.control_success);
                        refreshChannels(true);
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loadingDialog.dismiss();
            ToolUtils.showTip(ChannelListActivity.this, R.string.control_fail);
        }
    }

    /**
     * setResult decides only whether the loading dialog is shown. Pull-to-refresh passes false
     * because the list shows its own indicator. The device type decides which source is queried.
     */
    private void refreshChannels(boolean setResult) {
        if (device == null) {
            return;
        }
        if (!loadingDialog.isShowing() && setResult) {
            loadingDialog.show();
        }
        TgApplication.setIsRefresh(true);
        if (device.getDevType() == 6) {
            getDeviceChannelFromWS();
        } else {
            loadDeviceChannelConfig();
        }
    }

    /**
     * The progress dialog opens only when strTips is non-empty, and ManualSearchTask applies its
     * result under the same condition. The one caller always passes a non-empty string.
     */
    private void startManualSearch(boolean showProgress, String strTips, long time) {
        if (!TextUtils.isEmpty(strTips)) {
            showProgressDialog(showProgress, strTips, time);
        }
        new ManualSearchTask(showProgress, strTips, time).execute();
        Log.e("tag", "doManualSearch == " + strTips);
    }

    /**
     * Runs the SDK manual search on a background thread using the login handle held by
     * DeviceManager, then parses the reply the same way as a normal configuration reply.
     */
    private class ManualSearchTask extends AsyncTask<String, Void, String> {
        String tips;
        boolean isCancel;
        long secDelay;

        ManualSearchTask(boolean isC, String strTips, long time) {
            tips = strTips;
            isCancel = isC;
            secDelay = time;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = NetDeviceSDK.getInstance()
                    .NetDevice_ManualSearch(DeviceManager.getDeviceManager().getDeviceLoginHandle());
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("tag", "doManualSearch == " + result);
            // Closing the progress dialog and applying the result both depend on tips, matching
            // the check in startManualSearch. An empty result keeps the old list.
            if (!TextUtils.isEmpty(tips)) {
                closeProgressDialog();
                if (!TextUtils.isEmpty(result)) {
                    channelList = parseChannelList(result);
                    updateChannelList();
                }
            }
        }
    }

    /**
     * Maps device_upload to a status label. Values 1 and 2 share the same in-progress label, and
     * any value outside 0 to 3 falls back to the not-shared label.
     */
    private String getShareStatusText(int uploadType) {
        String statusText = getString(R.string.share_not);
        switch (uploadType) {
            case 0:
                statusText = getString(R.string.share_not);
                break;
            case 1:
                statusText = getString(R.string.share_ing);
                break;
            case 2:
                statusText = getString(R.string.share_ing);
                break;
            case 3:
                statusText = getString(R.string.share_cancel);
                break;
        }
        return statusText;
    }

    /**
     * Creates the shared dialog and popup, wires the adapter to the list, and enables
     * pull-to-refresh only. Pull-to-load is turned off, and swipe-menu clicks close the menu
     * before the action runs.
     */
    private void initViews() {
        dialog = new DialogWhiteBGinCenter(this);
        addPopupWindow = new AddPopupWindow(this);
        adapter = new ChannelListAdapter(this);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setMenuCreator(creator);
        listView.setXListViewListener(this);
        listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                listView.closeSwipeMenu();
                handleMenuItem(index, position);
            }
        });
    }

    private void loadDeviceChannelConfig() {

        DeviceGetIPCDeviceConfigRequest request = new DeviceGetIPCDeviceConfigRequest();
        // Asks for channel 0 with a wait time of 5000, using the units DeviceManager expects.
        request.setChn(0);
        request.setWaittime(5000);
        Log.e("tag", request.toString());
        DeviceManager.getDeviceManager().doGetDeviceChannelConfig(request,
                new PDialogListener() {
                    @Override
                    public void onPostExecute(ResultInfo result) {
                        super.onPostExecute(result);
                        try {
                            Log.e("tag", "result : " + result);
                            // stopRefreshing runs before anything else, so the pull indicator and
                            // loading dialog close whatever the outcome.
                            stopRefreshing();
                            if (TextUtils.isEmpty(result.getMessage())) {
                                ToolUtils.showTip(ChannelListActivity.this,
                                        R.string.networkconnent_error);
                                return;
                            }
                            if (!TextUtils.isEmpty(result.getMessage())) {
                                JSONObject jsonObject = new JSONObject(result.getMessage());
                                int error = jsonObject.getInt("error");
                                // Error 4 triggers a manual SDK search, passing 40000 as its time;
                                // any other code is parsed as a channel list. A reply without
                                // "error", or invalid JSON, lands in the catch and shows a network
                                // tip.
                                if (error == 4) {
                                    startManualSearch(false,
                                            getString(R.string.restart_search_channel), 40000);
                                } else {
                                    channelList = parseChannelList(result.getMessage());
                                    updateChannelList();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToolUtils.showTip(ChannelListActivity.this, R.string.networkconnent_error);
                        }
                    }
                });
    }

    /**
     * Turns channelList into adapter rows. An empty list shows the no-data text and returns before
     * viewDataList is touched, so the hidden adapter keeps its previous rows.
     */
    private void updateChannelList() {
        if (channelList.isEmpty()) {
            noDataText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return;
        }

        noDataText.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Sorting happens before the rows are built, so row i of the adapter always describes
        // channelList.get(i), which the menu handlers rely on.
        sortChannelList();
        viewDataList.clear();
        for (int i = 0; i < channelList.size(); i++) {
            ChannelEntity channelEntity = channelList.get(i);
            // Type-6 rows show the channel's device_name and carry device_upload as the row type.
            // Other rows show chn_name. Both use chn_no and the IP as text.
            if (device.getDevType() == 6) {
                ViewData viewData = new ViewData("" + channelEntity.chn_no,
                        channelEntity.device_name, "" + channelEntity.ip);
                viewData.setType(channelEntity.device_upload);
                viewDataList.add(viewData);
            } else {
                viewDataList.add(new ViewData("" + channelEntity.chn_no,
                        channelEntity.chn_name, "" + channelEntity.ip));
            }
        }
        adapter.setChannelList(viewDataList);
    }

    /**
     * Shows the last saved refresh time, ends both pull states, and closes the loading dialog only
     * if it is open, so it can be called more than once.
     */
    private void stopRefreshing() {
        listView.setRefreshTime(RefreshTime.getRefreshTime(getApplicationContext()));
        listView.stopRefresh();
        listView.stopLoadMore();
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Sorts in place with ChannelEntity's own comparator; the order it defines is the order rows
     * appear in.
     */
    private void sortChannelList() {
        Collections.sort(channelList, new ChannelEntity.ChannelEntityComparator());
    }

    /**
     * Requests the sub-devices of the type-6 device. An empty or unparsable reply ends the refresh
     * with a no-channel tip. Otherwise one channel request is sent per sub-device, and the merged
     * list is drawn once pendingCount reaches zero.
     */
    public void getDeviceChannelFromWS() {
        GetASDeviceRequest asDeviceRequest = new GetASDeviceRequest();
        asDeviceRequest.setIp(device.getIp());
        WebServiceTask.doGetDeviceList(asDeviceRequest, new WSCallback() {
            @Override
            public void onPostExecute(String result) {
                // A reply that arrives after onDestroy finds device null and is ignored.
                if (device == null) {
                    return;
                }
                final List<SubDevice> subDevices = parseDeviceInfoWS(result);
                if (subDevices.isEmpty()) {
                    stopRefreshing();
                    ToolUtils.showTip(ChannelListActivity.this, R.string.no_channel);
                } else {
                    for (final SubDevice subDevice : subDevices) {
                        GetDeviceChannalRequest channalRequest = new GetDeviceChannalRequest();
                        channalRequest.setIp(device.getIp());
                        channalRequest.setType(0);
                        channalRequest.setId(subDevice.getId());
                        // These resets run before each request is sent, so the merged list starts
                        // empty and the counter equals the number of sub-devices. With 3
                        // sub-devices the counter starts at 3 and the list is drawn after the
                        // third reply. The adapter shares viewDataList, so it is told of the
                        // clearing, and the list drawn meanwhile shows no rows.
                        channelList.clear();
                        pendingCount = subDevices.size();
                        viewDataList.clear();
                        adapter.notifyDataSetChanged();
                        WebServiceTask.doGetSubDeviceList(channalRequest, new WSCallback() {
                            @Override
                            public void onPostExecute(String result) {
                                if (device == null) {
                                    return;
                                }
                                // Every reply counts down, even one that fails to parse, because
                                // parseDeviceChannalInfo then returns an empty list. The drawing
                                // step still runs once all sub-devices have answered.
                                pendingCount--;
                                Log.e("tag", "re -- " + result);
                                // Channels are appended in reply order, not request order;
                                // updateChannelList sorts them afterwards.
                                channelList.addAll(parseDeviceChannalInfo(result, subDevice));
                                if (pendingCount == 0) {
                                    updateChannelList();
                                    stopRefreshing();
                                }
                            }
                        });
                    }
                }

            }
        });

    }

    /**
     * RESULT_OK from any child screen, whether add, edit or search, reloads the list with the
     * loading dialog shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            refreshChannels(true);
        }
    }

    /**
     * The reload is posted to the main-thread handler with zero delay, so it runs after the
     * current callback returns. The refresh time is saved before reloading, and the loading dialog
     * is skipped because the list shows its own indicator.
     */
    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RefreshTime.setRefreshTime(getApplicationContext());
                refreshChannels(false);
            }
        }, 0);
    }

    /**
     * Left empty because initViews turns pull-to-load off.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * The left icon closes the screen. The right icon fills the popup for this device type before
     * showing it below the icon: type 6 gets add (activity type 0) and search, and other types get
     * search only.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_title_left:
                finish();
                break;
            case R.id.iv_head_title_right:
                if (device.getDevType() == 6) {
                    addPopupWindow.setButton01(getString(R.string.add_device_1), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addPopupWindow.dismissPopupWindow();
                            Intent intent = new Intent(ChannelListActivity.this, AddChannelActivity.class);
                            intent.putExtra("EXTRA_ACTIVITY_TYPE", 0);
                            startActivityForResult(intent, REQUEST_CODE_ADD_DEVICE);

                        }
                    });
                    addPopupWindow.setButton02(getString(R.string.search), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addPopupWindow.dismissPopupWindow();
                            startActivityForResult(new Intent(ChannelListActivity.this, ChannelSearchListActivity.class), 1);
                        }
                    });
                } else {
                    addPopupWindow.setButton01(getString(R.string.search), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addPopupWindow.dismissPopupWindow();
                            startActivityForResult(new Intent(ChannelListActivity.this, ChannelSearchListActivity.class), 1);
                        }
                    });
                }
                addPopupWindow.showPopWindow(rightIcon);
                break;
        }
    }

    /**
     * Builds one ChannelEntity per element of a JSON array. Connection and identity fields are
     * copied from the parent sub-device, and channel fields come from the element. A null reply
     * returns an empty list.
     */
    public List<ChannelEntity> parseDeviceChannalInfo(String info, SubDevice parentDevice) {
        List<ChannelEntity> entities = new ArrayList<ChannelEntity>();
        if (info != null) {
            try {
                JSONArray array = new JSONArray(info);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    ChannelEntity ce = new ChannelEntity();
                    ce.ip = parentDevice.getIp();
                    ce.deviceID = parentDevice.getId();
                    ce.user_name = parentDevice.getUser();
                    ce.user_passwd = parentDevice.getPwd();
                    ce.port = parentDevice.getPort();
                    ce.factoryType = parentDevice.getFactory();
                    ce.deviceName = parentDevice.getName();
                    ce.nodeId = parentDevice.getNodeId();
                    ce.serialNum = parentDevice.getSerialNum();
                    ce.desc = parentDevice.getDesc();
                    ce.type = parentDevice.getType();
                    ce.id = obj.optInt("id");
                    // chn_no comes from the string "device_sn": "3" gives 3. A missing or
                    // non-numeric value throws NumberFormatException, which ends the loop and
                    // returns the channels parsed before it.
                    ce.chn_no = Integer.parseInt(obj.optString("device_sn"));
                    ce.describe = obj.optString("device_desc");
                    ce.device_type = obj.optInt("device_type");
                    ce.device_name = obj.optString("device_name");
                    ce.device_upload = obj.optInt("device_upload");
                    ce.join_time = obj.optString("join_time");
                    ce.device_desc = obj.optString("device_desc");
                    ce.alarm_bind = obj.optString("alarm_bind");
                    ce.upper_threshold = obj.optString("upper_threshold");
                    entities.add(ce);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return entities;
    }

    /**
     * Parses the sub-device array strictly with getInt and getString, so one missing field ends
     * parsing and only the sub-devices before it are returned. A null or malformed reply yields an
     * empty list, which the caller reports as no channels.
     */
    public List<SubDevice> parseDeviceInfoWS(String result) {
        List<SubDevice> subDevices = new ArrayList<SubDevice>();
        try {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                SubDevice sd = new SubDevice();
                sd.setId(json.getInt("id"));
                sd.setNodeId(json.getString("device_nodeid"));
                sd.setSerialNum(json.getString("serial_num"));
                sd.setType(json.getInt("device_type"));
                sd.setName(json.getString("device_name"));
                sd.setIp(json.getString("device_ip"));
                sd.setPort(json.getInt("device_port"));
                sd.setUser(json.getString("device_loginuser"));
                sd.setPwd(json.getString("device_loginpwd"));
                sd.setDesc(json.getString("device_desc"));
                sd.setFactory(json.getInt("device_factory"));
                subDevices.add(sd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subDevices;
    }

}
