/*
 * Reads a LAN device's address settings, lets the user edit them and writes them back. onCreate
 * picks the path by device type: type 6 reads through GetAsConfigTask, and any other type through
 * getDeviceNetwork. Both paths end in showNetwork, which fills the form and keeps the values read
 * in current. save checks the form, compares it with current, and sends it through SetAsConfigTask
 * or the SDK setting request; both report to onSaved. The shared loadingDialog is shown before
 * each request and dismissed in its callback, and save sends nothing until a read has succeeded.
 */
package com.tg.yj.personal.activity.device;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.entity.ResultInfo;
import com.tg.yj.personal.entity.device.MutiNetWorkInfo;
import com.tg.yj.personal.inject.InjectManager;
import com.tg.yj.personal.inject.InjectView;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.DeviceMutiNerworkGettingRequest;
import com.tg.yj.personal.request.DeviceMutiNerworkSettingRequest;
import com.tg.yj.personal.utils.DeviceManager;
import com.tg.yj.personal.utils.PDialogListener;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.dialog.LoadingDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network settings of the device found on the LAN (started by DeviceLocalSetActivity for a
 * result). A camera or recorder is reached through the SDK by its device id and login; the
 * router kind (type 6) through its HTTP API at as_ip. A saved change answers RESULT_OK, and the
 * caller then finds the device and logs in again.
 */
public class NetWorkConfigActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys set by the caller; a missing id or type reads as 0 and a missing as_ip as
     * null.
     */
    public static final String DEVICE_ID = "DEVICE_ID";
    public static final String DEVICE_TYPE = "DEVICE_TYPE";
    public static final String EXTRA_AS_IP = "as_ip";

    /**
     * Fixed login sent with every SDK get and set request.
     */
    private static final String USER = "admin";
    private static final String PASSWORD = "admin";
    /**
     * Values of the device's alloc_type field: 0 a fixed address, 1 an address obtained
     * automatically.
     */
    private static final int ALLOC_FIXED = 0;
    private static final int ALLOC_AUTO = 1;
    private static final String IP_PATTERN = "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";

    @InjectView(R.id.iv_head_title_left)
    private ImageView backIcon;
    @InjectView(R.id.tv_head_title_center)
    private TextView titleText;
    @InjectView(R.id.ll_network_type)
    private View networkTypeLayout;
    @InjectView(R.id.cb_auto_get)
    private CheckBox autoGetBox;
    @InjectView(R.id.cb_fixed_ip)
    private CheckBox fixedIpBox;
    @InjectView(R.id.et_ip_address)
    private EditText ipEdit;
    @InjectView(R.id.et_subnet_mask)
    private EditText maskEdit;
    @InjectView(R.id.et_gateway)
    private EditText gatewayEdit;
    @InjectView(R.id.ll_mac_address)
    private View macLayout;
    @InjectView(R.id.et_mac_address)
    private EditText macEdit;
    @InjectView(R.id.btn_save)
    private Button saveButton;

    private long deviceId;
    private int deviceType;
    private String asIp;
    private LoadingDialog loadingDialog;
    /** The settings as read from the device, to tell whether anything changed. */
    private MutiNetWorkInfo current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_config);
        InjectManager.getInstance().injectView(this);
        deviceId = getIntent().getLongExtra(DEVICE_ID, 0);
        deviceType = getIntent().getIntExtra(DEVICE_TYPE, 0);
        asIp = getIntent().getStringExtra(EXTRA_AS_IP);

        titleText.setText(R.string.set_network_setting);
        backIcon.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // The two boxes mirror each other, and setChecked calls a listener only when the state
        // changes, so the pair settles after one round: checking fixed unchecks auto, whose
        // listener sets fixed again (no change) and enables the fields.
        autoGetBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fixedIpBox.setChecked(!isChecked);
                setFieldsEnabled(!isChecked);
            }
        });
        fixedIpBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoGetBox.setChecked(!isChecked);
            }
        });
        // the router keeps a fixed address and tells no MAC address
        if (deviceType == 6) {
            networkTypeLayout.setVisibility(View.GONE);
            macLayout.setVisibility(View.GONE);
        }
        // The MAC address is only shown, never sent.
        macEdit.setEnabled(false);
        loadingDialog = LoadingDialog.getInstance(this, getString(R.string.querying));
        loadingDialog.show();
        if (deviceType == 6) {
            new GetAsConfigTask().execute();
        } else {
            getDeviceNetwork();
        }
    }

    private void setFieldsEnabled(boolean enabled) {
        ipEdit.setEnabled(enabled);
        maskEdit.setEnabled(enabled);
        gatewayEdit.setEnabled(enabled);
    }

    private void showNetwork(MutiNetWorkInfo info) {
        current = info;
        ipEdit.setText(info.getIp());
        maskEdit.setText(info.getMask());
        gatewayEdit.setText(info.getGwip());
        macEdit.setText(info.getMac());
        // Only the value 1 counts as automatic; any other alloc_type is shown as a fixed address.
        boolean auto = info.getAlloc_type() == ALLOC_AUTO;
        autoGetBox.setChecked(auto);
        fixedIpBox.setChecked(!auto);
        setFieldsEnabled(!auto);
    }

    private void getDeviceNetwork() {
        DeviceMutiNerworkGettingRequest request = new DeviceMutiNerworkGettingRequest();
        request.setUserName(USER);
        request.setPassword(PASSWORD);
        request.setDeviceid(deviceId);
        // The SDK answers JSON in the message text. error must be 0 and Infos non-empty, and only
        // the first entry is shown; any other answer, including a missing key, falls through to
        // the failure tip and leaves current unset.
        DeviceManager.getDeviceManager().doMutiNerworkGetting(request, new PDialogListener() {
            @Override
            public void onPostExecute(ResultInfo result) {
                super.onPostExecute(result);
                loadingDialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(result.getMessage());
                    JSONArray infos = obj.getJSONArray("Infos");
                    if (obj.getInt("error") == 0 && infos.length() > 0) {
                        JSONObject item = infos.getJSONObject(0);
                        MutiNetWorkInfo info = new MutiNetWorkInfo();
                        info.setIp(item.optString("ip"));
                        info.setMac(item.optString("mac"));
                        info.setMask(item.optString("mask"));
                        info.setGwip(item.optString("gwip"));
                        info.setAlloc_type(item.optInt("alloc_type"));
                        showNetwork(info);
                        return;
                    }
                } catch (JSONException e) {
                    LogUtil.e("network config : " + result.getMessage());
                }
                ToolUtils.showTip(NetWorkConfigActivity.this, R.string.get_net_config_failed);
            }
        });
    }

    /** The router's settings, {"netip","netmask","netgate"}, from its getNet. */
    private class GetAsConfigTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            return HttpUtil.getASConfig(asIp);
        }

        @Override
        protected void onPostExecute(String result) {
            loadingDialog.dismiss();
            try {
                JSONObject obj = new JSONObject(result);
                MutiNetWorkInfo info = new MutiNetWorkInfo();
                info.setIp(obj.getString("netip"));
                info.setMask(obj.getString("netmask"));
                info.setGwip(obj.getString("netgate"));
                // The router's answer has no allocation mode, so it is always shown as fixed. This
                // also makes save check all three fields for the router.
                info.setAlloc_type(ALLOC_FIXED);
                showNetwork(info);
            } catch (JSONException | NullPointerException e) {
                ToolUtils.showTip(NetWorkConfigActivity.this, R.string.get_net_config_failed);
            }
        }
    }

    private class SetAsConfigTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return HttpUtil.setASConfig(asIp, params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(String result) {
            int rows = 0;
            try {
                // The router counts a save as done when affectedRows is above 0; an absent key or
                // an unparsable answer leaves 0 and reports failure.
                rows = new JSONObject(result).optInt("affectedRows");
            } catch (JSONException | NullPointerException e) {
                LogUtil.e("set AS config : " + result);
            }
            onSaved(rows > 0);
        }
    }

    private void onSaved(boolean ok) {
        loadingDialog.dismiss();
        if (ok) {
            ToolUtils.showTip(this, R.string.save_success);
            // RESULT_OK tells the caller to search for the device and log in again.
            setResult(RESULT_OK);
            finish();
        } else {
            ToolUtils.showTip(this, R.string.set_net_config_failed);
        }
    }

    private void save() {
        // current stays null until a read succeeds, so a form the device never filled is not sent.
        if (current == null) {
            ToolUtils.showTip(this, R.string.get_net_config_failed);
            return;
        }
        String ip = ipEdit.getText().toString().trim();
        String mask = maskEdit.getText().toString().trim();
        String gateway = gatewayEdit.getText().toString().trim();
        int allocType = autoGetBox.isChecked() ? ALLOC_AUTO : ALLOC_FIXED;
        // In automatic mode the fields are not checked, and they are not sent to an SDK device.
        if (allocType == ALLOC_FIXED) {
            if (!ip.matches(IP_PATTERN)) {
                ToolUtils.showTip(this, R.string.invalid_format_of_the_ip);
                return;
            }
            if (!mask.matches(IP_PATTERN)) {
                ToolUtils.showTip(this, R.string.invalid_format_of_the_mask);
                return;
            }
            if (!gateway.matches(IP_PATTERN)) {
                ToolUtils.showTip(this, R.string.invalid_format_of_the_gateway);
                return;
            }
        }
        // Compares the mode and the three trimmed fields with the values read. For example, auto
        // mode with untouched fields gives the no-change tip, while switching only from fixed to
        // auto passes.
        if (allocType == current.getAlloc_type() && ip.equals(current.getIp()) && mask.equals(current.getMask())
                && gateway.equals(current.getGwip())) {
            ToolUtils.showTip(this, R.string.no_change_tip);
            return;
        }
        // A new dialog without text replaces the query dialog; onSaved dismisses it.
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
        if (deviceType == 6) {
            // The router gets the three values as params[0], params[1] and params[2], in the order
            // ip, mask, gateway.
            new SetAsConfigTask().execute(ip, mask, gateway);
            return;
        }
        // An SDK device gets the setting as JSON, e.g. {"alloc_type":1} for auto, or alloc_type 0
        // plus ip, mask and gwip for fixed.
        JSONObject config = new JSONObject();
        try {
            config.put("alloc_type", allocType);
            if (allocType == ALLOC_FIXED) {
                config.put("ip", ip);
                config.put("mask", mask);
                config.put("gwip", gateway);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DeviceMutiNerworkSettingRequest request = new DeviceMutiNerworkSettingRequest();
        request.setUserName(USER);
        request.setPassword(PASSWORD);
        request.setDeviceid(deviceId);
        request.setDwCommand(0);
        request.setSetconfig(config.toString());
        DeviceManager.getDeviceManager().doMutiNerworkSetting(request, new PDialogListener() {
            @Override
            public void onPostExecute(ResultInfo result) {
                super.onPostExecute(result);
                // The SDK reports success as result 0.
                onSaved(result.getResult() == 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_title_left:
                // Leaving by the back icon sets no result.
                finish();
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }
}
