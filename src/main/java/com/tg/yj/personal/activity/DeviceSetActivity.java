/*
 * Settings screen for one camera channel. onCreate reads the "ipcId" and "cId" extras, looks up
 * the matching DeviceInfo, and finishes at once if there is none. Each onResume fetches the
 * device's user list in a background task. Whether the current account has manageAuth 1 then
 * decides which rows are shown, and managers also trigger a cloud storage status query. The cloud
 * status text doubles as a loaded flag. Back, the title arrow and a successful telecontrol result
 * all leave through exitToMain, which returns to MainActivity with a refresh only when the global
 * refresh flag is set.
 */
package com.tg.yj.personal.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.device.DeviceCloudSevActivity;
import com.tg.yj.personal.activity.device.DeviceLocalSetActivity;
import com.tg.yj.personal.activity.device.DeviceTelecontrolActivity;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.entity.DeviceUserInfo;
import com.tg.yj.personal.entity.device.CloudStatus;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.DeviceUsersRequest;
import com.tg.yj.personal.utils.DeviceListUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.dialog.ConfirmDialog;
import com.tg.yj.personal.view.dialog.LoadingDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.req.SwitchCameraRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备设置
 */
public class DeviceSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for DeviceTelecontrolActivity. onActivityResult treats it, together with
     * RESULT_OK, as the signal to leave this screen as well.
     */
    public static final int REQUEST_TELECONTROL = 1000;
    /**
     * Extra key for the DeviceInfo passed to the user management and telecontrol screens. The
     * cloud service launch uses the same literal, while the info screen uses a different key.
     */
    public static final String EXTRA_DEVICE_INFO = "deviceInfo";
    /**
     * Set in onCreate from DeviceListUtils. When it is null the activity finishes before
     * initViews, so the rest of the code reads it without null checks.
     */
    private DeviceInfo deviceInfo;
    private LinearLayout switchLayout;
    private View switchDivider;
    /**
     * Its checked state mirrors deviceInfo.isOpen(). The listener attached in initViews rolls it
     * back when the switch request fails.
     */
    private CheckBox switchCheckBox;

    private LinearLayout cloudLayout;
    private ImageView cloudButton;
    private TextView cloudStatusText;
    /**
     * An empty text here means the cloud status is not known yet, and onClick refuses to open the
     * cloud service screen in that case.
     */
    private View cloudDivider;


    /**
     * Called on the manager path before each status query. Clearing the text blocks the cloud
     * row's click until CloudStatusTask writes a new status.
     */
    private void resetCloudServiceViews() {
        cloudLayout.setVisibility(View.VISIBLE);
        cloudButton.setVisibility(View.VISIBLE);
        cloudStatusText.setVisibility(View.VISIBLE);
        cloudDivider.setVisibility(View.VISIBLE);
        cloudStatusText.setText("");
    }

    private LinearLayout telecontrolLayout;
    private View telecontrolDivider;

    private ImageView backButton;
    private TextView titleView;
    private LinearLayout contentLayout;

    private LinearLayout userLayout;
    private View userDivider;
    private ImageView userButton;

    private ImageView wifiButton;
    private TextView wifiText;

    private LinearLayout infoLayout;
    private View infoDivider;
    private ImageView infoButton;

    private LinearLayout nightLayout;
    private View nightDivider;

    private LinearLayout sportLayout;
    private View sportDivider;

    private LinearLayout verticalLayout;
    private View verticalDivider;

    private LinearLayout horizontalLayout;
    private View horizontalDivider;

    private LinearLayout voiceLayout;
    private View voiceDivider;

    private LinearLayout videoLayout;
    private View videoDivider;

    private LinearLayout lightLayout;
    private View lightDivider;

    private LinearLayout settingLayout;
    private View settingDivider;

    private ImageView settingButton;

    private TextView unbindButton;

    /**
     * Rebuilt by DeviceUsersTask on each successful response. Its size gates unbinding in onClick.
     */
    private List<DeviceUserInfo> deviceUsers = new ArrayList<DeviceUserInfo>();

    /**
     * Binds every view and click listener. Needs deviceInfo to be non-null because the switch is
     * seeded from it. The content area starts hidden until the user query picks the manager or
     * unbound layout.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_head_title_left);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_head_title_center);
        titleView.setText(getString(R.string.device_set_title));

        contentLayout = (LinearLayout) findViewById(R.id.ll_show);
        contentLayout.setVisibility(View.GONE);
        userLayout = (LinearLayout) findViewById(R.id.ll_user);
        userDivider = findViewById(R.id.v_user);
        userButton = (ImageView) findViewById(R.id.iv_set_user);
        userButton.setOnClickListener(this);

        wifiButton = (ImageView) findViewById(R.id.iv_set_wifi);
        wifiButton.setOnClickListener(this);
        wifiText = (TextView) findViewById(R.id.tv_set_wifi);
        wifiText.setOnClickListener(this);

        infoLayout = (LinearLayout) findViewById(R.id.ll_info);
        infoDivider = findViewById(R.id.v_info);
        infoButton = (ImageView) findViewById(R.id.iv_set_info);
        infoButton.setOnClickListener(this);

        nightLayout = (LinearLayout) findViewById(R.id.ll_night);
        nightDivider = findViewById(R.id.v_night);

        sportLayout = (LinearLayout) findViewById(R.id.ll_sport);
        sportDivider = findViewById(R.id.v_sport);

        verticalLayout = (LinearLayout) findViewById(R.id.ll_vertical);
        verticalDivider = findViewById(R.id.v_vertical);

        horizontalLayout = (LinearLayout) findViewById(R.id.ll_hozizontal);
        horizontalDivider = findViewById(R.id.v_horizontal);

        voiceLayout = (LinearLayout) findViewById(R.id.ll_voice);
        voiceDivider = findViewById(R.id.v_voice);

        videoLayout = (LinearLayout) findViewById(R.id.ll_video);
        videoDivider = findViewById(R.id.v_video);

        lightLayout = (LinearLayout) findViewById(R.id.ll_light);
        lightDivider = findViewById(R.id.v_light);

        settingLayout = (LinearLayout) findViewById(R.id.ll_setting);
        settingDivider = findViewById(R.id.v_setting);
        settingButton = (ImageView) findViewById(R.id.iv_setting);
        settingButton.setOnClickListener(this);

        cloudLayout = (LinearLayout) findViewById(R.id.ll_cloud_service);
        cloudDivider = findViewById(R.id.v_cloud_service);
        cloudButton = (ImageView) findViewById(R.id.iv_cloud_service);
        cloudStatusText = (TextView) findViewById(R.id.tv_cloud_service);

        cloudButton.setOnClickListener(this);
        cloudStatusText.setOnClickListener(this);

        switchLayout = (LinearLayout) findViewById(R.id.ll_device_switch);
        switchDivider = findViewById(R.id.v_device_switch);
        switchCheckBox = (CheckBox) findViewById(R.id.cb_device_switch);
        // The checked state is set before the listener is attached, so this initial value does not
        // send a switch request.
        switchCheckBox.setChecked(deviceInfo.isOpen());
        switchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
                // Keeps a reference to this listener so it can be re-attached after a failed
                // request is rolled back.
                final CompoundButton.OnCheckedChangeListener listener = this;
                SwitchCameraRequest request = new SwitchCameraRequest();
                request.setCid(cameraId);
                request.setIpcId(deviceInfo.getIpcid());
                // The flag is inverted: turning the switch on sends 0 and turning it off sends 1.
                request.setnTurnOff(checked ? 0 : 1);
                request.setRequestCallback(new RequestCallback() {
                    @Override
                    public void onPostExecute(int requestCode) {
                        super.onPostExecute(requestCode);
                        LogUtil.d("doSwitchCamera " + requestCode);
                        // Only requestCode 0 counts as success, and only then is deviceInfo
                        // updated. That keeps isOpen() as the last state the device confirmed.
                        if (requestCode == 0) {
                            deviceInfo.setOpen(checked);
                            ToolUtils.showTip(DeviceSetActivity.this, R.string.set_successfully);
                        } else {
                            // The listener is detached while the box is reset to
                            // deviceInfo.isOpen(). Otherwise setChecked would fire
                            // onCheckedChanged and send another switch request. It is re-attached
                            // right after.
                            compoundButton.setOnCheckedChangeListener(null);
                            compoundButton.setChecked(deviceInfo.isOpen());
                            compoundButton.setOnCheckedChangeListener(listener);
                            ToolUtils.showTip(DeviceSetActivity.this, R.string.set_failed);
                        }
                    }
                });
                PersonManager.getPersonManager().doSwitchCamera(request);
            }
        });
        telecontrolLayout = (LinearLayout) findViewById(R.id.ll_telecontrol);
        telecontrolDivider = findViewById(R.id.v_telecontrol);
        // The telecontrol icon is not kept in a field; only its click is wired.
        findViewById(R.id.iv_telecontrol).setOnClickListener(this);

        unbindButton = (TextView) findViewById(R.id.btn_common_unbind);
        unbindButton.setOnClickListener(this);
    }

    private LoadingDialog loadingDialog;
    /**
     * Taken from the "ipcId" extra, defaulting to 0. It is also forwarded unchanged to
     * DeviceLocalSetActivity.
     */
    private long ipcId;

    /**
     * Taken from the "cId" extra, defaulting to 1. It is used in the device lookup, the switch
     * request and the local settings launch.
     */
    private int cameraId;

    /**
     * Layout for an account without manage rights. It hides the user, info, night, sport,
     * direction, voice, video, light, switch and telecontrol rows and their dividers, and keeps
     * the unbind button visible. It does not change the cloud, wifi or setting rows.
     */
    private void showUnboundView() {
        contentLayout.setVisibility(View.VISIBLE);
        userLayout.setVisibility(View.GONE);
        userDivider.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        infoDivider.setVisibility(View.GONE);
        nightLayout.setVisibility(View.GONE);
        nightDivider.setVisibility(View.GONE);
        sportLayout.setVisibility(View.GONE);
        sportDivider.setVisibility(View.GONE);
        verticalLayout.setVisibility(View.GONE);
        verticalDivider.setVisibility(View.GONE);
        horizontalLayout.setVisibility(View.GONE);
        horizontalDivider.setVisibility(View.GONE);
        voiceLayout.setVisibility(View.GONE);
        voiceDivider.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        videoDivider.setVisibility(View.GONE);
        lightLayout.setVisibility(View.GONE);
        lightDivider.setVisibility(View.GONE);
        unbindButton.setVisibility(View.VISIBLE);

        switchLayout.setVisibility(View.GONE);
        switchDivider.setVisibility(View.GONE);
        telecontrolLayout.setVisibility(View.GONE);
        telecontrolDivider.setVisibility(View.GONE);
    }

    /**
     * Layout for a managing account. It shows the content, resets the cloud row and starts the
     * cloud status query.
     */
    private void showManagerView() {
        contentLayout.setVisibility(View.VISIBLE);
        resetCloudServiceViews();
        queryCloudStatus();
    }

    /**
     * Common exit path for the back key, the title arrow and the telecontrol result. The activity
     * finishes in every case.
     */
    private void exitToMain() {
        if (TgApplication.isRefresh()) { // 需要刷新时跳转到首页并且刷新界面
            Intent intent = new Intent(DeviceSetActivity.this, MainActivity.class);
            intent.putExtra("device", "refresh");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The global flag is cleared before MainActivity starts, so later exits from other
            // screens do not trigger a second refresh.
            TgApplication.setIsRefresh(false);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are required: cancelling or backing out of the telecontrol screen leaves
        // this screen open.
        if (resultCode == RESULT_OK && requestCode == REQUEST_TELECONTROL) {
            exitToMain();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_set_user: // 用户管理
                intent = new Intent(this, SetUserActivity.class);
                intent.putExtra(EXTRA_DEVICE_INFO, deviceInfo);
                startActivity(intent);
                break;
            case R.id.iv_set_info: // 设备信息
                intent = new Intent(this, DeviceInfoActivity.class);
                intent.putExtra("deviceinfo", deviceInfo); // the key DeviceInfoActivity reads
                startActivity(intent);
                break;
            case R.id.iv_set_wifi:
            case R.id.tv_set_wifi:
                intent = new Intent(this, DeviceWifiActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_cloud_service:
            case R.id.iv_cloud_service:
                // An empty status text means the query is still running or has failed. In that
                // case only a tip is shown.
                if (TextUtils.isEmpty(cloudStatusText.getText().toString())) {
                    ToolUtils.showTip(getActivity(), R.string.query_cloud_sev_status);
                    break;
                }
                intent = new Intent(getActivity(), DeviceCloudSevActivity.class);
                // The literal key matches EXTRA_DEVICE_INFO.
                intent.putExtra("deviceInfo", deviceInfo);
                startActivity(intent);
                break;
            case R.id.iv_setting:
                intent = new Intent(this, DeviceLocalSetActivity.class);
                // Passes the raw ids instead of the DeviceInfo object, using the same extra keys
                // that onCreate reads.
                intent.putExtra("ipcId", ipcId);
                intent.putExtra("cId", cameraId);
                startActivity(intent);
                break;
            case R.id.iv_telecontrol:
                intent = new Intent(getActivity(), DeviceTelecontrolActivity.class);
                intent.putExtra(EXTRA_DEVICE_INFO, deviceInfo);
                // Started for a result so that a RESULT_OK return closes this screen through
                // onActivityResult.
                startActivityForResult(intent, REQUEST_TELECONTROL);
                break;
            case R.id.btn_common_unbind:
                // Unbinding is refused while the loaded list has more than one user. With zero or
                // one user, a confirmation dialog is shown.
                if (deviceUsers.size() > 1) {
                    ToolUtils.showTip(this, R.string.unbind_user);
                } else {
                    final ConfirmDialog confirmDialog = new ConfirmDialog(this) {
                        @Override
                        public void confirmYes() {
                            super.confirmYes();
                            // The dialog is stored in loadingDialog and dismissed when UnbindTask
                            // finishes.
                            DeviceSetActivity.this.showDialog(DeviceSetActivity.this.getString(R.string.unbinding));
                            DeviceUsersRequest request = new DeviceUsersRequest();
                            // Ids are turned into strings by concatenation because the request
                            // takes strings.
                            request.setAccId(TgApplication.getCurrentUser().getId() + "");
                            request.setClientId(ToolUtils.getImei(BaseActivity.getActivity()));
                            request.setDeviceId(deviceInfo.getpId() + "");
                            new UnbindTask(request).execute();
                        }
                    };

                    confirmDialog.setContent(R.string.sure_unbind);
                    confirmDialog.show();
                }
                break;
            case R.id.iv_head_title_left: // 返回
                exitToMain();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_set);
        // The same extras are reused for DeviceLocalSetActivity in onClick.
        ipcId = getIntent().getLongExtra("ipcId", 0);
        cameraId = getIntent().getIntExtra("cId", 1);
        // The lookup key is ipcId as a string, so an absent extra searches for "0".
        deviceInfo = DeviceListUtils.getCameraInfoById(ipcId + "", cameraId);
        // 没有获取到设备信息，关闭界面
        if (deviceInfo == null) {
            finish();
        } else {
            initViews();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // 系统返回键的拦截
        // Only the first ACTION_DOWN of the back key triggers exitToMain. super.onKeyDown is still
        // called afterwards for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitToMain();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example after user management. The user list
        // and the choice of layout are refreshed each time.
        loadDeviceUsers();
    }

    private void loadDeviceUsers() {
        // The dialog is tracked in loadingDialog and closed by DeviceUsersTask.onPostExecute.
        showDialog(getString(R.string.loading));
        DeviceUsersRequest request = new DeviceUsersRequest();
        request.setDeviceId(deviceInfo.getpId() + "");
        request.setAccId(TgApplication.getCurrentUser().getId() + "");
        request.setClientId(ToolUtils.getImei(getActivity()));
        new DeviceUsersTask(request).execute();
    }

    private void queryCloudStatus() {
        // Paired with closeProgressDialog in CloudStatusTask. This is separate from the
        // loadingDialog used by showDialog.
        showProgressDialog();
        new CloudStatusTask().execute();
    }

    public void showDialog(String title) {
        // Replaces any earlier reference held in loadingDialog.
        loadingDialog = LoadingDialog.getInstance(this, title);
        loadingDialog.show();
    }

    /**
     * The field is cleared after dismiss, so repeated calls do nothing.
     */
    public void dissmissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Sends the unbind request off the main thread and reports the outcome on the main thread.
     */
    class UnbindTask extends AsyncTask<Void, Integer, String> {

        DeviceUsersRequest request;

        public UnbindTask(DeviceUsersRequest request) {
            this.request = request;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return HttpUtil.deleteBindDevice(request);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed before parsing, so it closes on every outcome, including
            // malformed JSON.
            dissmissDialog();
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    String resultString = json.optString("result");
                    String message = json.optString("message");
                    // The string "0" means success. An empty server message is replaced with a
                    // local string on both branches.
                    if ("0".equals(resultString)) {
                        if (message.equals("")) {
                            message = getString(R.string.unbind_success);
                        }
                        ToolUtils.showTip(getActivity(), message, true);
                        // On success MainActivity is always refreshed, whatever the global refresh
                        // flag says, because this device's binding has changed.
                        Intent intent = new Intent(DeviceSetActivity.this, MainActivity.class);
                        intent.putExtra("device", "refresh");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        if (message.equals("")) {
                            message = getString(R.string.unbind_error);
                        }
                        ToolUtils.showTip(getActivity(), message, true);
                    }

                } catch (JSONException e) {
                    // Malformed JSON is only printed; the user gets no tip in that case.
                    e.printStackTrace();
                }
            } else {
                ToolUtils.showTip(getActivity(), R.string.no_response);
            }
        }
    }

    /**
     * Loads the accounts bound to this device and decides which layout to show.
     */
    class DeviceUsersTask extends AsyncTask<Void, Integer, String> {

        DeviceUsersRequest request;

        public DeviceUsersTask(DeviceUsersRequest request) {
            this.request = request;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return HttpUtil.queryDeviceUsers(request);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            dissmissDialog();
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    boolean isManager = false;
                    // getString throws when "result" is missing. The JSONException is caught below
                    // and no layout is chosen, so the content area stays hidden.
                    if ("0".equals(json.getString("result"))) {
                        // Expected shape: msg.recordList is an array of user objects.
                        JSONArray records = json.getJSONObject("msg").getJSONArray("recordList");

                        // Cleared only after a successful result, so a failed response keeps the
                        // previous list for the unbind check.
                        deviceUsers.clear();

                        for (int i = 0; i < records.length(); i++) {
                            JSONObject jsonObject = records.getJSONObject(i);
                            DeviceUserInfo deviceUserInfo = new DeviceUserInfo();
                            deviceUserInfo.setAccountId(jsonObject.getInt("accountId"));
                            deviceUserInfo.setDeviceId(jsonObject.getInt("deviceId"));
                            deviceUserInfo.setAccountName(jsonObject.getString("accountName"));
                            deviceUserInfo.setManageAuth(jsonObject.getInt("manageAuth"));
                            deviceUserInfo.setNickName(jsonObject.getString("nickName"));
                            deviceUsers.add(deviceUserInfo);
                            // Once isManager is true it stays true. Example: records {accountId 7,
                            // manageAuth 0} and {accountId 9, manageAuth 1} with current id 9 give
                            // true; current id 7 gives false. A record missing any field throws
                            // and leaves the list partly filled.
                            if (!isManager && deviceUserInfo.getAccountId() == TgApplication.getCurrentUser().getId()) {
                                if (deviceUserInfo.getManageAuth() == 1) {
                                    isManager = true;
                                }
                            }
                        }
                        if (isManager) {
                            showManagerView();
                        } else {
                            showUnboundView();
                        }

                    } else {
                        // On a non-zero result the server's message is shown as is.
                        String message = json.getString("message");
                        ToolUtils.showTip(DeviceSetActivity.this, message, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToolUtils.showTip(getActivity(), R.string.no_response);
            }
        }
    }


    /**
     * Fetches the cloud storage status for deviceInfo's pId, stores it on deviceInfo and shows its
     * text. That non-empty text unblocks the cloud service click.
     */
    class CloudStatusTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {
            return HttpUtil.getCloudStorageStatus(deviceInfo.getpId());
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            closeProgressDialog();
            // Any parse or shape failure, including a null response, is caught here and only
            // logged. The status text stays empty, so the cloud screen stays blocked.
            try {
                JSONObject object = new JSONObject(result);
                // optInt returns 0 when "result" is absent, so that case goes to the success
                // branch. There, a missing "datas" object throws and is caught.
                int resultCode = object.optInt("result");
                String message = object.optString("message");
                if (resultCode == 0) {
                    JSONObject object2 = object.getJSONObject("datas");
                    CloudStatus status = new CloudStatus();
                    status.cloudSwitch = object2.optInt("cloudSwitch");
                    status.expireStatus = object2.optInt("expireStatus");
                    status.expireTips = object2.optString("expireTips");
                    status.message = object2.optString("message");
                    status.serviceStatus = object2.optInt("serviceStatus");
                    status.deviceId = object2.optLong("deviceId");
                    status.deviceNodeid = object2.optString("deviceNodeid");
                    status.serialNum = object2.optString("serialNum");
                    status.expireTime = object2.optString("expireTime");
                    status.reserveDays = object2.optInt("reserveDays");
                    status.serviceDays = object2.optInt("serviceDays");
                    // Called after every field is filled and before resStatus is read on the next
                    // line.
                    status.setServiceLocalStatus();
                    deviceInfo.setCloudStatus(status);
                    // A non-empty text here allows the cloud row's click to open
                    // DeviceCloudSevActivity.
                    cloudStatusText.setText(status.resStatus);

                } else {
                    ToolUtils.showTip(getActivity(), message, true);
                }
            } catch (Exception e) {
                LogUtil.e("Exception" + "--" + e.getMessage());
            }
        }
    }

}
