/*
 * Shows the signed-in account's devices: cloud cameras and LVS entries each sit in a collapsible
 * list inside a pull-to-refresh scroll view, with a full-height empty block shown until something
 * loads. A header or footer pull, or a playVideo call, starts CameraListTask. That task fetches
 * the list over HTTP off the main thread, passes the JSON to DeviceListUtils, and then calls
 * refreshDeviceList. refreshDeviceList copies DeviceListUtils' lists into the adapter-backed
 * fields on messageHandler, reveals the list block, may show the one-time share dialog, and
 * finishes any play request that playVideo left pending. messageHandler also closes the refresh
 * indicators on failure and re-notifies the adapters after onResume.
 */
package com.tg.yj.personal.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.AddDeviceActivity;
import com.tg.yj.personal.activity.OfficeActivity;
import com.tg.yj.personal.adapter.DeviceListAdapter;
import com.tg.yj.personal.adapter.LVSListAdapter;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.CameraListRequest;
import com.tg.yj.personal.utils.DensityUtils;
import com.tg.yj.personal.utils.DeviceListUtils;
import com.tg.yj.personal.utils.PreferencesHelper;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.MyListView;
import com.tg.yj.personal.view.PullToRefreshView;
import com.tg.yj.personal.view.dialog.ShareDeviceDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click and pull listener: onClick handles both add controls, and the header and
 * footer pulls each start a camera-list request.
 */
public class DeviceFragment extends Fragment implements View.OnClickListener,
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    /**
     * play the requested camera once the list has been refreshed
     */
    private boolean pendingPlay = false;
    /**
     * Camera id and channel saved by playVideo and read back by refreshDeviceList while
     * pendingPlay is set; each playVideo call overwrites them, so only the latest request stays
     * pending.
     */
    long videoCameraId;
    int videoChannel;

    public static final String ACTION_PLAY_VIDEO = "com.tg.yj.personal.PLAY_VIDEO";
    private ImageView ivAdd;
    private Button btnAdd;
    private TextView tvTitle;
    private MyListView lvDevice, lvCarcorder, lvSportCamera;
    private DeviceListAdapter deviceAdapter;
    private LVSListAdapter lvsAdapter;
    private DeviceListAdapter sportCameraAdapter;
    private CheckBox cbCloudCamera, cbCarcorder, cbSportCamera;
    private PullToRefreshView mPullToRefreshView;
    private LinearLayout llNoDevice, llDeviceList, llScroll;
    private ScrollView svLayout;
    private CameraListRequest cameraListRequest;
    private List<DeviceInfo> listSportCamera = new ArrayList<DeviceInfo>();
    private List<DeviceInfo> listCloud = new ArrayList<DeviceInfo>();
    private List<DeviceInfo> listLVS = new ArrayList<DeviceInfo>();
    /**
     * Holds the list returned by DeviceListUtils.getCloudList on the last refresh; its entries are
     * copied into listCloud, the list deviceAdapter was built with.
     */
    private volatile List<DeviceInfo> listCloudLoad = new ArrayList<DeviceInfo>();

    /**
     * Changed only through setShare; together with the stored device_first flag it gates
     * showShareDialog.
     */
    private boolean showShare = false;

    private void showShareDialog() {
        // The preference defaults to true when it was never written, so the dialog appears the
        // first time both conditions hold; know() below writes false, after which this method no
        // longer shows it.
        if (PreferencesHelper.getInstance(getActivity()).getBoolean(
                "device_first", true) && showShare) {
            svLayout.fullScroll(ScrollView.FOCUS_UP); // 滚动到顶部
            new ShareDeviceDialog(getActivity()) {
                @Override
                public void know() {
                    super.know();
                    PreferencesHelper.getInstance(DeviceFragment.this.getActivity()).put(
                            "device_first", false);
                }
            }.show();
        }
    }

    /**
     * 获取摄像机信息失败
     */
    public void getCameraInfoFail() {
        // Posts to messageHandler rather than touching the views directly, so the refresh
        // indicators are stopped on the handler's thread whichever thread calls this.
        messageHandler.sendEmptyMessage(MSG_PULLTOREFRESH_CHEIE_COMPLETE);
    }

    // 获取摄像头列表
    public void getCameraList(int pageNo) {
        // Each call replaces cameraListRequest with a new request carrying the current user's id
        // and a client id from ToolUtils.getImei; TgApplication.getCurrentUser() must be non-null
        // here or the call throws.
        cameraListRequest = new CameraListRequest();
        cameraListRequest.setAccountId(TgApplication.getCurrentUser().getId());
        cameraListRequest.setClientId(ToolUtils.getImei(getActivity()));
        // The task is built with page 1, and that is the value it later passes to
        // DeviceListUtils.parseLoginJson.
        new CameraListTask(cameraListRequest, 1).execute();
    }

    public void getMoreCameraList() {
        // Asks for one past the page that DeviceListUtils.getPageBean() reports as current; for
        // example, current page 2 gives 3.
        getCameraList(DeviceListUtils.getPageBean().getCurrentPage() + 1);
    }

    public void getRefreshCameraList() {
        getCameraList(1);
    }

    /**
     * Lets code outside the fragment put the pull view into its header-refreshing state.
     */
    public void headerRefreshing() {
        mPullToRefreshView.headerRefreshing();
    }

    /**
     * MSG_REFRESH_READ only re-notifies both adapters; MSG_PULLTOREFRESH_CHEIE_COMPLETE closes
     * both refresh indicators.
     */
    private final static int MSG_REFRESH_READ = 1;
    private final static int MSG_PULLTOREFRESH_CHEIE_COMPLETE = 3;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header's left icon and the empty-state add button both open AddDeviceActivity;
            // any other id falls through with no action.
            case R.id.iv_head_title_left:
            case R.id.btn_add_device:
                startActivity(new Intent(getActivity(), AddDeviceActivity.class));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogUtil.d("device onCreateView");
        DeviceListUtils.clearList();
        View view = inflater.inflate(R.layout.fragment_device,
                container, false);
        ivAdd = (ImageView) view.findViewById(R.id.iv_head_title_left);
        ivAdd.setImageResource(R.drawable.add_device);
        // The add icon stays hidden until refreshDeviceList finds at least one device; until then
        // the empty-state button is the way to add one.
        ivAdd.setVisibility(View.GONE);
        ivAdd.setOnClickListener(this);
        tvTitle = (TextView) view.findViewById(R.id.tv_head_title_center);
        tvTitle.setText(getString(R.string.my_divice));
        llScroll = (LinearLayout) view.findViewById(R.id.ll_scroll);
        llScroll.setFocusable(true);
        llScroll.setFocusableInTouchMode(true);
        llScroll.requestFocus();
        llScroll.requestFocusFromTouch();
        llNoDevice = (LinearLayout) view.findViewById(R.id.ll_not_device);
        llNoDevice.setVisibility(View.VISIBLE);
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) llNoDevice
                .getLayoutParams();
        // Sizes the empty block to fill the screen below the header. From KitKat on it is the
        // screen height minus 109 dp; before that, it is the screen height minus 86.5 dp and minus
        // ToolUtils.getStatusHeight. For example, a 1920 px screen where 109 dp converts to 327 px
        // gives 1593 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            linearParams.height = screenHeight - DensityUtils.dp2px(getActivity(), 109f);
        } else {
            int navigationBarHeight = ToolUtils.getStatusHeight(getActivity());
            linearParams.height = screenHeight - DensityUtils.dp2px(getActivity(), 86.5f) - navigationBarHeight;
        }
        llNoDevice.setLayoutParams(linearParams);
        btnAdd = (Button) view.findViewById(R.id.btn_add_device);
        btnAdd.setOnClickListener(this);
        llDeviceList = (LinearLayout) view.findViewById(R.id.ll_device_list);
        llDeviceList.setVisibility(View.GONE);
        lvDevice = (MyListView) view.findViewById(R.id.lv_device);
        // Each adapter gets the field list itself; refreshDeviceList later clears and refills
        // these same list objects instead of assigning new ones.
        deviceAdapter = new DeviceListAdapter(getActivity(), listCloud);
        lvDevice.setAdapter(deviceAdapter);
        cbCloudCamera = (CheckBox) view
                .findViewById(R.id.cb_cloud_camera_show);
        // Checked expands the cloud list with the up arrow, and unchecked collapses it with the
        // down arrow; the carcorder and sport camera checkboxes below follow the same pattern for
        // their lists.
        cbCloudCamera
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            lvDevice.setVisibility(View.VISIBLE);
                            cbCloudCamera
                                    .setBackgroundResource(R.drawable.arrows_up);
                        } else {
                            lvDevice.setVisibility(View.GONE);
                            cbCloudCamera
                                    .setBackgroundResource(R.drawable.arrows_down);
                        }
                    }
                });
        // Called after the listener is attached, so if this changes the state, the listener also
        // applies the expanded list and arrow.
        cbCloudCamera.setChecked(true);
        lvCarcorder = (MyListView) view.findViewById(R.id.lv_carcorder);
        lvsAdapter = new LVSListAdapter(getActivity(), listLVS);
        lvCarcorder.setAdapter(lvsAdapter);
        cbCarcorder = (CheckBox) view.findViewById(R.id.cb_carcorder_show);
        cbCarcorder
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            lvCarcorder.setVisibility(View.VISIBLE);
                            cbCarcorder
                                    .setBackgroundResource(R.drawable.arrows_up);
                        } else {
                            lvCarcorder.setVisibility(View.GONE);
                            cbCarcorder
                                    .setBackgroundResource(R.drawable.arrows_down);
                        }
                    }
                });
        cbCarcorder.setChecked(true);
        lvSportCamera = (MyListView) view.findViewById(R.id.lv_sport_camera);
        sportCameraAdapter = new DeviceListAdapter(getActivity(),
                listSportCamera);
        lvSportCamera.setAdapter(sportCameraAdapter);
        cbSportCamera = (CheckBox) view
                .findViewById(R.id.cb_sport_camera_show);
        cbSportCamera
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            lvSportCamera.setVisibility(View.VISIBLE);
                            cbSportCamera
                                    .setBackgroundResource(R.drawable.arrows_up);
                        } else {
                            lvSportCamera.setVisibility(View.GONE);
                            cbSportCamera
                                    .setBackgroundResource(R.drawable.arrows_down);
                        }
                    }
                });
        cbSportCamera.setChecked(true);
        ToolUtils.setListViewHeightBasedOnChildren(lvDevice);
        ToolUtils.setListViewHeightBasedOnChildren(lvCarcorder);
        ToolUtils.setListViewHeightBasedOnChildren(lvSportCamera);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // Only cloud entries respond to taps. An entry opens OfficeActivity when its pDeviceType
        // is 1 or its childDeviceType is 4, always with is_live set to true; any other entry shows
        // the no_child_device tip.
        lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listCloud.get(position).getpDeviceType() == 1 || listCloud.get(position).getChildDeviceType() == 4) {
                    Intent intent = new Intent(getActivity(), OfficeActivity.class);
                    intent.putExtra("ipc_id", listCloud.get(position).getIpcid());
                    intent.putExtra("cid", listCloud.get(position).getCid());
                    intent.putExtra("ipc_name", listCloud.get(position).getDeviceName());
                    intent.putExtra("is_live", true);
                    startActivity(intent);
                } else {
                    ToolUtils.showTip(getActivity(), getString(R.string.no_child_device), true);
                }
            }
        });
        // svLayout is assigned just after this; showShareDialog reads it, and CameraListTask
        // results reach it only through onPostExecute on the main thread, after this method has
        // returned.
        mPullToRefreshView.headerRefreshing();
        svLayout = (ScrollView) view.findViewById(R.id.sv_layout);
        return view;
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // A footer pull goes through getMoreCameraList and a header pull through
        // getRefreshCameraList; both end in a new CameraListTask.
        getMoreCameraList();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        getRefreshCameraList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing any queued MSG_REFRESH_READ first makes rapid resumes collapse into one adapter
        // refresh, 100 ms after the last resume.
        messageHandler.removeMessages(MSG_REFRESH_READ);
        messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_READ, 100);
        // llScroll is null if onResume runs before onCreateView has built the view; otherwise this
        // repeats the focus request made there.
        if (llScroll != null) {
            llScroll.setFocusable(true);
            llScroll.setFocusableInTouchMode(true);
            llScroll.requestFocus();
            llScroll.requestFocusFromTouch();
        }
    }

    /**
     * Stores the target first so a pending play can be completed later. If DeviceListUtils has no
     * entry for this id (sent as its decimal string) and channel, it sets pendingPlay and starts a
     * fresh fetch, and refreshDeviceList then opens the camera or shows the not-exist tip. A found
     * entry opens OfficeActivity at once, with is_live taken from isOnline.
     */
    public void playVideo(long cameraId, int channel) {
        this.videoCameraId = cameraId;
        this.videoChannel = channel;
        try {
            DeviceInfo deviceInfo = DeviceListUtils.getCameraInfoById("" + cameraId, channel);
            if (deviceInfo == null) {
                pendingPlay = true;
                getRefreshCameraList();
            } else {
                Intent intent = new Intent(getActivity(), OfficeActivity.class);
                intent.putExtra("ipc_id", deviceInfo.getIpcid());
                intent.putExtra("cid", deviceInfo.getCid());
                intent.putExtra("ipc_name", deviceInfo.getDeviceName());
                intent.putExtra("is_live", deviceInfo.isOnline());
                getActivity().startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshDeviceList() {
        // Posting to messageHandler runs the list changes and view updates on the handler's
        // thread, in order with its other messages.
        messageHandler.post(new Runnable() {
            @Override
            public void run() {
                // listCloud and listLVS are rebuilt from DeviceListUtils every time, so any entry
                // absent from its current lists disappears here.
                listCloud.clear();
                listCloudLoad = DeviceListUtils.getCloudList();
                listCloud.addAll(listCloudLoad);
                LogUtil.i("refreshDeviceList lci size " + listCloudLoad.size());
                listLVS.clear();
                listLVS.addAll(DeviceListUtils.getLVSList());
                LogUtil.i("refreshDeviceList listLVS size " + listLVS.size());
                // The list block is revealed and the share dialog attempted only when at least one
                // list has entries; with both lists empty, the views keep their current
                // visibility.
                if (listCloud.size() > 0 || listLVS.size() > 0) {
                    llNoDevice.setVisibility(View.GONE);
                    ivAdd.setVisibility(View.VISIBLE);
                    llDeviceList.setVisibility(View.VISIBLE);
                    showShareDialog();
                }
                deviceAdapter.refreshRead(getActivity());
                lvsAdapter.refreshRead(getActivity());
                lvsAdapter.notifyDataSetChanged();
                deviceAdapter.notifyDataSetChanged();
                // pendingPlay is cleared before the lookup, so a camera still missing after this
                // refresh produces one tip and is not retried. This code runs only after a
                // non-null response, so a failed fetch leaves the request pending until the next
                // successful refresh.
                if (pendingPlay) {
                    pendingPlay = false;
                    DeviceInfo deviceInfo = DeviceListUtils.getCameraInfoById(
                            "" + videoCameraId, videoChannel);
                    if (deviceInfo == null) {
                        ToolUtils.showTip(getActivity(), R.string.addevice_tip_device_not_exist);
                    } else {
                        Intent intent = new Intent(getActivity(), OfficeActivity.class);
                        intent.putExtra("ipc_id", deviceInfo.getIpcid());
                        intent.putExtra("cid", deviceInfo.getCid());
                        intent.putExtra("ipc_name", deviceInfo.getDeviceName());
                        intent.putExtra("is_live", deviceInfo.isOnline());
                        getActivity().startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Called from outside this class; the null checks cover calls made before onCreateView has
     * created the adapters.
     */
    public void refreshRead(Context context) {
        LogUtil.d("refresh read");
        if (deviceAdapter != null) {
            deviceAdapter.refreshRead(context);
            deviceAdapter.notifyDataSetChanged();
        }
        if (lvsAdapter != null) {
            lvsAdapter.refreshRead(context);
            lvsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs one HTTP request per instance, with doInBackground off the main thread and
     * onPostExecute on it; pageNo is used only by DeviceListUtils.parseLoginJson.
     */
    class CameraListTask extends AsyncTask<Void, Void, String> {

        CameraListRequest request;
        int pageNo;

        public CameraListTask(CameraListRequest request, int pageNo) {
            this.request = request;
            this.pageNo = pageNo;
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpUtil.getCameraList(request);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means no response, so a tip is shown and the lists are not updated. A
            // JSON parse error is printed, yet refreshDeviceList still runs with whatever
            // DeviceListUtils holds.
            if (result != null) {
                try {
                    DeviceListUtils.parseLoginJson(new JSONObject(result), pageNo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                refreshDeviceList();
            } else {
                ToolUtils.showTip(getActivity(), R.string.no_response);
            }
            // Both indicators are closed on every outcome, since the same task serves header and
            // footer pulls.
            mPullToRefreshView.onHeaderRefreshComplete();
            mPullToRefreshView.onFooterRefreshComplete();
        }

    }

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * fragment; every message and posted Runnable here runs on that thread.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_READ:
                    deviceAdapter.notifyDataSetChanged();
                    lvsAdapter.notifyDataSetChanged();
                break;
                case MSG_PULLTOREFRESH_CHEIE_COMPLETE:
                    mPullToRefreshView.onHeaderRefreshComplete();
                    mPullToRefreshView.onFooterRefreshComplete();
                    // Drops any duplicate completion messages already queued, so a burst of
                    // failures closes the indicators only once.
                    removeMessages(MSG_PULLTOREFRESH_CHEIE_COMPLETE);
                break;
            }
        }
    };

    /**
     * If devices are already loaded, the dialog is tried now; otherwise the next refreshDeviceList
     * that finds devices tries it. Passing false stops later attempts.
     */
    public void setShare(boolean isShare) {
        showShare = isShare;
        if (listCloud.size() > 0 || listLVS.size() > 0) {
            showShareDialog();
        }
    }
}
