/*
 * Shows one device's cloud storage service state and lets the user buy or renew the service and
 * switch cloud recording on or off. The device comes from the "deviceInfo" intent extra and stays
 * in the static deviceInfo field until onDestroy clears it; refreshView redraws the screen from
 * its cloud status. On start, CloudOrderTask fetches the package list off the main thread and
 * builds the purchase dialog; a later purchase click fetches again if buyDialog is still null.
 * After a matching activity result, CloudStatusTask reloads the status, stores it on deviceInfo
 * and redraws.
 */
package com.tg.yj.personal.activity.device;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.entity.device.CloudOrder;
import com.tg.yj.personal.entity.device.CloudStatus;
import com.tg.yj.personal.inject.InjectManager;
import com.tg.yj.personal.inject.InjectView;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.net.JsonNoDataCallback;
import com.tg.yj.personal.utils.TimeFormat;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.DialogBuyCloudSev;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceCloudSevActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared by every method and both tasks; set in onCreate from the intent and reset to null in
     * onDestroy, so callbacks that finish later may see null.
     */
    public static DeviceInfo deviceInfo;
    // head
    @InjectView(R.id.iv_head_title_left)
    private ImageView backButton;
    @InjectView(R.id.tv_head_title_center)
    private TextView titleText;
    @InjectView(R.id.iv_icon)
    private ImageView statusIcon;
    @InjectView(R.id.tv_could_sev_status)
    private TextView statusText;
    @InjectView(R.id.tv_serial_num)
    private TextView serialNumText;
    @InjectView(R.id.tv_service_tip)
    private TextView serviceTipText;
    @InjectView(R.id.btn_provide_sev)
    private Button provideButton;
    // 云存储开关
    @InjectView(R.id.cb_cloud)
    private CheckBox cloudCheckBox;

    private DialogBuyCloudSev buyDialog;
    /**
     * Set by refreshView from serviceStatus and passed to the purchase dialog.
     */
    private int buyType = 0; // 0:购买的是提供服务，1：续服务

    private void initListeners() {
        // head
        backButton.setOnClickListener(this);
        titleText.setText(R.string.device_cloud_service);
        provideButton.setOnClickListener(this);
    }

    /**
     * serviceStatus 0 means no service yet: the start tip uses today's date and the switch is made
     * unclickable. Any other value shows the expiry date and enables the switch. If the dialog
     * already exists, its type is updated to match the redrawn state.
     */
    private void refreshView() {
        cloudCheckBox.setOnClickListener(this);
        // cloudSwitch 1 shows as checked; any other value shows unchecked.
        cloudCheckBox.setChecked(deviceInfo.getCloudStatus().cloudSwitch == 1);
        serialNumText.setText(deviceInfo.getpSerialNum());
        statusText.setText(deviceInfo.getCloudStatus().resStatus);
        if (deviceInfo.getCloudStatus().serviceStatus == 0) {
            // 购买服务
            statusIcon.setImageResource(R.drawable.icon_cloud_service);
            serviceTipText.setText(String.format(getString(R.string.provide_sev_start_tip), TimeFormat.formatDate("yyyy-MM-dd",
                    new Date())));
            provideButton.setText(R.string.provide_service);
            buyType = 0;
            // 提供服务前不能设置云存储的开关
            cloudCheckBox.setClickable(false);
        } else {
            // 已提供云服务
            statusIcon.setImageResource(R.drawable.icon_cloud_service_1);

            try {
                // Keeps the text before the first space, so a "yyyy-MM-dd HH:mm:ss" value yields
                // its date part. Without a space, indexOf gives -1, substring throws, and the tip
                // keeps its previous text.
                String endTime = deviceInfo.getCloudStatus().expireTime.substring(0,
                        deviceInfo.getCloudStatus().expireTime.indexOf(" "));
                serviceTipText.setText(String.format(getString(R.string.provide_sev_expire_tip), endTime));
            } catch (Exception e) {
                e.printStackTrace();
            }
            provideButton.setText(R.string.renew_service);
            buyType = 1;
            cloudCheckBox.setClickable(true);
        }
        if (buyDialog != null) {
            buyDialog.setBuyType(buyType);
        }
    }

    /**
     * Runs from the checkbox click after the box has already toggled, so isChecked is the
     * requested new state, sent as 1 or 0. On result 0 the cached device switch is updated;
     * otherwise the box is flipped back and the server message shown. The null check covers a
     * reply arriving after onDestroy cleared deviceInfo.
     */
    private void switchCloud() {
        final boolean isOn = cloudCheckBox.isChecked();
        int onState = isOn ? 1 : 0;
        showProgressDialog();
        HttpUtil.switchCloud(deviceInfo.getpId(), onState, new JsonNoDataCallback() {

            @Override
            public void resp(int result, String message) {
                closeProgressDialog();
                if (result == 0) {
                    if (deviceInfo != null) {
                        deviceInfo.setIcloudSwitch(isOn ? 1 : 0);
                    }
                    ToolUtils.showTip(getActivity(), R.string.set_successfully);
                } else {
                    cloudCheckBox.setChecked(isOn ? false : true);
                    ToolUtils.showTip(getActivity(), message, true);
                }
            }

        });
    }

    private void loadCloudStatus() {
        new CloudStatusTask().execute();
    }

    class CloudStatusTask extends AsyncTask<Void, Void, String> {

        /**
         * Captures deviceInfo when the task is created, so the background call uses that device
         * even if the static field is cleared meanwhile.
         */
        private final DeviceInfo device = deviceInfo;

        // 云存储状态
        protected String fetchStatus(Void... params) {
            String result = null;
            // Returns the raw response text synchronously; doInBackground runs it on the worker
            // thread.
            result = HttpUtil.getCloudStorageStatus(device.getpId());
            return result;
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchStatus(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onStatusResult(result);
        }

        /**
         * Runs on the main thread and closes the progress dialog first, so it goes away whatever
         * the response holds. Result code 0 copies the "datas" fields into a new CloudStatus,
         * calls setServiceLocalStatus, stores the status on deviceInfo and redraws. Other codes
         * show the server message, and a response that fails to parse is only logged.
         */
        protected void onStatusResult(String result) {
            super.onPostExecute(result);
            closeProgressDialog();
            Log.e("tag", "result" + result);

            try {
                JSONObject object = new JSONObject(result);
                int code = object.optInt("result");
                String msg = object.optString("message");
                if (code == 0) {
                    JSONObject data = object.getJSONObject("datas");
                    CloudStatus status = new CloudStatus();
                    status.cloudSwitch = data.optInt("cloudSwitch");
                    status.expireStatus = data.optInt("expireStatus");
                    status.expireTips = data.optString("expireTips");
                    status.message = data.optString("message");
                    status.serviceStatus = data.optInt("serviceStatus");
                    status.deviceId = data.optLong("deviceId");
                    status.deviceNodeid = data.optString("deviceNodeid");
                    status.serialNum = data.optString("serialNum");
                    status.expireTime = data.optString("expireTime");
                    status.reserveDays = data.optInt("reserveDays");
                    status.serviceDays = data.optInt("serviceDays");
                    status.setServiceLocalStatus();
                    deviceInfo.setCloudStatus(status);
                    refreshView();
                } else {
                    ToolUtils.showTip(getActivity(), msg, true);
                }
            } catch (Exception e) {
                LogUtil.e("Exception--" + e.getMessage());
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1000) {
            showProgressDialog();
            loadCloudStatus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_head_title_left:
            finish();
            break;
        case R.id.btn_provide_sev:
            // A null dialog means the package list has not loaded or failed to load, so it is
            // fetched again. That task only builds the dialog without showing it, so a second tap
            // opens it.
            if (buyDialog == null) {
                showProgressDialog();
                new CloudOrderTask().execute();
            } else {
                buyDialog.show();
            }
            break;
        // Reachable only once the service exists, since refreshView makes the checkbox unclickable
        // before then.
        case R.id.cb_cloud:
            switchCloud();
            break;
        }
    }

    /********************************************
     * 生命周期
     **********************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_cloud);
        InjectManager.getInstance().injectView(this);
        // 传参进来的deviceInfo有可能为空
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
        if (deviceInfo == null) {
            finish();
            return;
        }
        initListeners();
        // Draws from the status carried in the extra before fresh data arrives, then fetches the
        // package list to prepare the purchase dialog.
        refreshView();
        showProgressDialog();
        new CloudOrderTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After this, a late switchCloud reply finds deviceInfo null and skips updating it.
        deviceInfo = null;
    }

    /**
     * Loads the purchasable packages into buyDialog but does not open it.
     */
    private class CloudOrderTask extends AsyncTask<Void, Void, String> {

        protected String fetchPackageList(Void... params) {
            String result = null;
            result = HttpUtil.getCloudStoragePackageList();
            return result;
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchPackageList(params);
        }

        @Override
        protected void onPostExecute(String result) {
            onPackageListResult(result);
        }

        protected void onPackageListResult(String result) {
            super.onPostExecute(result);
            closeProgressDialog();
            Log.e("tag", "result = " + result);
            List<CloudOrder> orderList = parseOrderList(result);
            if (orderList != null) {
                // Uses buyType as it is now, and a later refreshView updates it through
                // setBuyType. A null list leaves buyDialog null, so the next purchase click
                // retries.
                buyDialog = new DialogBuyCloudSev(getActivity(), buyType, orderList);
            }
        }

        /**
         * Returns null for a non-zero result code (after showing the server message) and for a
         * parse failure (after a network-error tip). A code of 0 with an empty recordList gives an
         * empty list, which still builds a dialog.
         */
        private List<CloudOrder> parseOrderList(String result) {
            List<CloudOrder> orderList = null;

            try {
                JSONObject object = new JSONObject(result);
                int code = object.optInt("result");
                String msg = object.optString("message");
                if (code == 0) {
                    orderList = new ArrayList<CloudOrder>();
                    JSONArray array = object.getJSONArray("recordList");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        CloudOrder cloudOrder = new CloudOrder();
                        cloudOrder.id = obj.optInt("id");
                        cloudOrder.categoryId = obj.optInt("categoryId");
                        cloudOrder.createTime = obj.optString("createTime");
                        cloudOrder.fee = obj.optDouble("fee");
                        cloudOrder.packageDesc = obj.optString("packageDesc");
                        cloudOrder.packageName = obj.optString("packageName");
                        cloudOrder.packageTag = obj.optString("packageTag");
                        cloudOrder.reservedDays = obj.optInt("reservedDays");
                        cloudOrder.serviceDays = obj.optInt("serviceDays");
                        cloudOrder.state = obj.optInt("state");
                        cloudOrder.setLocalValue();
                        orderList.add(cloudOrder);
                    }
                } else {
                    ToolUtils.showTip(getActivity(), msg, true);
                }
            } catch (Exception e1) {
                // Discards any partly filled list, so a parse that fails midway never yields a
                // dialog missing some packages.
                orderList = null;
                LogUtil.e("Exception -- " + e1.getMessage());
                ToolUtils.showTip(getActivity(), R.string.networkconnent_error);
            }
            return orderList;
        }

    }

}
