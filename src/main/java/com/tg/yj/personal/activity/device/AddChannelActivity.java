/*
 * Lets the user add or edit one channel (sub-device) of the parent device stored in
 * ChannelListActivity.device, in a mode taken from the intent. For parent type 6, Save runs
 * validateAndSave and then submitDevice, which sends an add or modify web-service call; its reply
 * goes to parseDeviceInfo. In modify mode parseDeviceInfo chains a second sub-device request, and
 * wsCallback handles that reply. For parent types 2 and 4, Save runs saveChannel, which sends a
 * channel config through DeviceManager. The static lists ChannelListActivity.factoryTypeInfos and
 * cidList, plus the field factoryTypeId, are shared by the spinner, the form filling and the
 * requests.
 */
package com.tg.yj.personal.activity.device;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.entity.ResultInfo;
import com.tg.yj.personal.entity.device.ChannelEntity;
import com.tg.yj.personal.entity.device.FactoryTypeInfo;
import com.tg.yj.personal.inject.InjectManager;
import com.tg.yj.personal.inject.InjectView;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.net.WebServiceTask;
import com.tg.yj.personal.net.request.DeviceAddRequest;
import com.tg.yj.personal.net.request.ModifyDeviceChannalRequest;
import com.tg.yj.personal.net.request.ModifyIpcRequest;
import com.tg.yj.personal.request.DeviceSetIPCDeviceConfigRequest;
import com.tg.yj.personal.utils.DeviceManager;
import com.tg.yj.personal.utils.PDialogListener;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.dialog.LoadingDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddChannelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra holding one of the TYPE_ACTIVITY_* ints; a missing extra reads as 0, which is
     * add mode.
     */
    public static final String EXTRA_ACTIVITY_TYPE = "EXTRA_ACTIVITY_TYPE";
    /**
     * Serializable ChannelEntity used to prefill the form; when it is absent, fillChannelData only
     * sets the default admin credentials.
     */
    public static final String EXTRA_CHANNEL_ENTITY = "EXTRA_CHANNEL_ENTITY";

    public static final int TYPE_ACTIVITY_ADD = 0;      // 手动添加
    public static final int TYPE_ACTIVITY_MODIFY = 1;   // 修改 通道
    public static final int TYPE_ACTIVITY_AUTO_ADD = 2; // 自动添加

    @InjectView(R.id.iv_head_title_left)
    private ImageView backIcon;

    @InjectView(R.id.tv_head_title_center)
    private TextView titleView;

    @InjectView(R.id.et_channel_name)
    private EditText channelNameEdit;

    @InjectView(R.id.sp_fac_type)
    private Spinner factoryTypeSpinner;

    @InjectView(R.id.et_ip)
    private EditText ipEdit;

    @InjectView(R.id.et_port)
    private EditText portEdit;

    @InjectView(R.id.et_user_name)
    private EditText userNameEdit;

    @InjectView(R.id.et_user_pwd)
    private EditText passwordEdit;

    @InjectView(R.id.et_decs)
    private EditText descEdit;

    @InjectView(R.id.ll_decs)
    private View descLayout;

    @InjectView(R.id.iv_pull_down)
    private ImageView pullDownIcon;

    @InjectView(R.id.btn_save)
    private Button saveButton;

    /**
     * Source of ids, IP, channel number and node id for the requests; the modify and auto-add
     * paths read its fields without a null check.
     */
    private ChannelEntity channelEntity;
    private LoadingDialog loadingDialog;
    private int activityType = TYPE_ACTIVITY_ADD;

    /**
     * Id of the chosen factory type, sent as factype by submitDevice; set by the spinner listener,
     * by fillChannelData (first entry when there is no entity) and by selectFactoryType.
     */
    private int factoryTypeId;

    /**
     * 子设备添加/修改结果回调
     */
    WebServiceTask.WSCallback wsCallback = new WebServiceTask.WSCallback() {
        // Handles the reply to the sub-device add or modify sent by modifyOrAddDeviceChannalCgq;
        // the loading dialog is dismissed first whatever the outcome.
        @Override
        public void onPostExecute(String result) {
            loadingDialog.dismiss();
            // A null reply is treated as a network error rather than as a failed save.
            if (result != null) {
                int affectedRows = 0;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    affectedRows = jsonObject.optInt("affectedRows");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A reply counts as success only when affectedRows is above zero. A missing
                // field, or a reply that is not JSON, reads as 0 and is taken as failure.
                if (affectedRows > 0) {
                    if (activityType == AddChannelActivity.TYPE_ACTIVITY_ADD || activityType == TYPE_ACTIVITY_AUTO_ADD) {
                        ToolUtils.showTip(AddChannelActivity.this, R.string.submit_ok);
                    } else {
                        ToolUtils.showTip(AddChannelActivity.this, R.string.modify_ok);
                    }
                    // RESULT_OK tells the starting activity that the save succeeded before this
                    // screen closes.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (activityType == TYPE_ACTIVITY_ADD || activityType == TYPE_ACTIVITY_AUTO_ADD) {
                        ToolUtils.showTip(AddChannelActivity.this, R.string.add_fail);
                    } else {
                        ToolUtils.showTip(AddChannelActivity.this, R.string.modify_fail);
                    }
                }
            } else {
                ToolUtils.showTip(AddChannelActivity.this, R.string.networkconnent_error);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must come before injection so the @InjectView fields can be bound to the
        // inflated views; initViews uses them right after.
        setContentView(R.layout.activity_add_channel);
        InjectManager.getInstance().injectView(this);
        // The mode and entity are read before initViews because both view-setup methods switch on
        // activityType.
        activityType = getIntent().getIntExtra(EXTRA_ACTIVITY_TYPE, 0);
        channelEntity = (ChannelEntity) getIntent().getSerializableExtra(EXTRA_CHANNEL_ENTITY);
        loadingDialog = LoadingDialog.getInstance(this);
        initViews();
        // Runs after initViews so the spinner already has its adapter when selectFactoryType sets
        // a selection.
        fillChannelData();
    }

    private void initViews() {
        backIcon.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Built from the static factory-type list; if that list is empty the spinner stays empty
        // until FactoryTypeTask rebuilds the adapter.
        factoryTypeSpinner.setAdapter(getSpinnerAdapter());
        factoryTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes factoryTypeInfos directly, which works because
                // getSpinnerAdapter lists names in that same order.
                FactoryTypeInfo factoryTypeInfo = ChannelListActivity.factoryTypeInfos.get(position);
                factoryTypeId = factoryTypeInfo.getId();

                // Only for parent type 6 does a selection copy the factory's default port, and
                // outside modify mode also its user name and password, into the form.
                if (ChannelListActivity.device.getDevType() == 6) {
                    portEdit.setText(String.valueOf(factoryTypeInfo.getPort()));

                    if (activityType != TYPE_ACTIVITY_MODIFY) {
                        // 用户名密码添加的时候设置，修改的话不更改
                        userNameEdit.setText(factoryTypeInfo.getUser_name());
                        passwordEdit.setText(factoryTypeInfo.getUser_pwd());
                    }
                }
                Log.e("tag", "factoryType = " + factoryTypeId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Type 6 keeps every field editable and only sets the texts; other types lock IP, port and
        // factory type in modify and auto-add modes.
        if (ChannelListActivity.device.getDevType() == 6) {
            setupDeviceTypeViews();
        } else {
            setupReadOnlyViews();
        }

        // Factory types are fetched only when the shared cache is empty; otherwise the list filled
        // earlier is reused.
        if (ChannelListActivity.factoryTypeInfos.isEmpty()) {
            new FactoryTypeTask().execute();
        }
    }

    /**
     * Plain add mode matches no case, so the title and button keep their layout texts and all
     * fields stay editable. The two cases lock the same fields and differ only in title and button
     * text.
     */
    private void setupReadOnlyViews() {
        switch (activityType) {
            case TYPE_ACTIVITY_MODIFY:
                titleView.setText(R.string.modify_device);
                saveButton.setText(R.string.save);
                ipEdit.setBackgroundResource(R.drawable.btn_shap_white_2);
                ipEdit.setEnabled(false);
                ipEdit.setFocusable(false);
                portEdit.setBackgroundResource(R.drawable.btn_shap_white_2);
                portEdit.setEnabled(false);
                portEdit.setFocusable(false);
                pullDownIcon.setVisibility(View.GONE);
                factoryTypeSpinner.setBackgroundResource(R.drawable.btn_shap_white_2);
                factoryTypeSpinner.setClickable(false);
                descLayout.setVisibility(View.GONE);
                break;
            case TYPE_ACTIVITY_AUTO_ADD:
                titleView.setText(R.string.add_device);
                saveButton.setText(R.string.add);
                ipEdit.setBackgroundResource(R.drawable.btn_shap_white_2);
                ipEdit.setEnabled(false);
                ipEdit.setFocusable(false);
                portEdit.setBackgroundResource(R.drawable.btn_shap_white_2);
                portEdit.setEnabled(false);
                portEdit.setFocusable(false);
                pullDownIcon.setVisibility(View.GONE);
                factoryTypeSpinner.setBackgroundResource(R.drawable.btn_shap_white_2);
                factoryTypeSpinner.setClickable(false);
                descLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Every mode here wires the pull-down icon, so tapping it opens the spinner through onClick.
     */
    private void setupDeviceTypeViews() {
        switch (activityType) {
            case TYPE_ACTIVITY_ADD:
                titleView.setText(R.string.add_device);
                saveButton.setText(R.string.sure);
                pullDownIcon.setOnClickListener(this);
                break;
            case TYPE_ACTIVITY_MODIFY:
                titleView.setText(R.string.modify_device);
                saveButton.setText(R.string.save);
                pullDownIcon.setOnClickListener(this);
                break;
            case TYPE_ACTIVITY_AUTO_ADD:
                titleView.setText(R.string.add_device);
                saveButton.setText(R.string.add);
                pullDownIcon.setOnClickListener(this);
                break;
        }
    }

    /**
     * The channel name comes from device_name for type 6 and from chn_name otherwise; an empty
     * user name or password falls back to "admin". Any exception is printed and swallowed, so a
     * bad entity can leave the form partly filled.
     */
    @SuppressLint("SetTextI18n")
    private void fillChannelData() {
        try {
            if (channelEntity != null) {
                if (ChannelListActivity.device.getDevType() == 6) {
                    channelNameEdit.setText(channelEntity.device_name);
                    ipEdit.setText(channelEntity.ip);
                    descEdit.setText(channelEntity.describe);
                    portEdit.setText(String.valueOf(channelEntity.port));
                    userNameEdit.setText(TextUtils.isEmpty(channelEntity.user_name) ? "admin" : channelEntity.user_name);
                    passwordEdit.setText(TextUtils.isEmpty(channelEntity.user_passwd) ? "admin" : channelEntity.user_passwd);
                    selectFactoryType();
                } else {
                    channelNameEdit.setText(channelEntity.chn_name);
                    ipEdit.setText(channelEntity.ip);
                    descEdit.setText(channelEntity.describe);
                    portEdit.setText(String.valueOf(channelEntity.port));
                    userNameEdit.setText(TextUtils.isEmpty(channelEntity.user_name) ? "admin" : channelEntity.user_name);
                    passwordEdit.setText(TextUtils.isEmpty(channelEntity.user_passwd) ? "admin" : channelEntity.user_passwd);
                    selectFactoryType();
                }
            } else {
                if (!ChannelListActivity.factoryTypeInfos.isEmpty()) {
                    // With no entity, the id of the first entry is taken so factoryTypeId matches
                    // the spinner's default position 0.
                    factoryTypeId = ChannelListActivity.factoryTypeInfos.get(0).getId();
                }
                userNameEdit.setText("admin");
                passwordEdit.setText("admin");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linear search for the entry whose id equals channelEntity.factoryType. The loop does not
     * break, so with duplicate ids the last match wins; with no match, the selection and
     * factoryTypeId stay unchanged.
     */
    private void selectFactoryType() {
        for (int i = 0; i < ChannelListActivity.factoryTypeInfos.size(); i++) {
            FactoryTypeInfo factoryTypeInfo = ChannelListActivity.factoryTypeInfos.get(i);
            if (channelEntity != null && factoryTypeInfo.getId() == channelEntity.factoryType) {
                factoryTypeSpinner.setSelection(i);
                factoryTypeId = factoryTypeInfo.getId();
            }
        }
    }

    /**
     * Used for parent types 2 and 4; only the auto-add and modify cases build and send a request.
     */
    private void saveChannel() {
        loadingDialog.show();
        switch (activityType) {
            case TYPE_ACTIVITY_AUTO_ADD:
            case TYPE_ACTIVITY_MODIFY:
                if (TextUtils.isEmpty(channelNameEdit.getText().toString())) {
                    // The dialog shown above must be dismissed before any early return.
                    loadingDialog.dismiss();
                    ToolUtils.showTip(this, R.string.add_device_tip_chn_name);
                    return;
                }
                DeviceSetIPCDeviceConfigRequest deviceSetIPCDeviceConfigRequest = new DeviceSetIPCDeviceConfigRequest();
                JSONObject jsonObject = new JSONObject();
                try {
                    // Blank credential fields are sent as "admin", matching the defaults shown in
                    // the form.
                    jsonObject.put("usr_name", TextUtils.isEmpty(userNameEdit.getText().toString()) ? "admin" : userNameEdit.getText().toString());
                    jsonObject.put("user_passwd", TextUtils.isEmpty(passwordEdit.getText().toString()) ? "admin" : passwordEdit.getText().toString());
                    jsonObject.put("chn_name", channelNameEdit.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String strJson = jsonObject.toString();

                // Auto-add gives the channel the lowest free number from 1 to 15. For example,
                // cidList ["1","2","4"] yields chn_no 3. cidList holds strings, hence the i + ""
                // lookup.
                if (activityType == TYPE_ACTIVITY_AUTO_ADD) {
                    // 判断chn_no是否已满
                    if (ChannelListActivity.cidList.size() == 15) {
                        loadingDialog.dismiss();
                        ToolUtils.showTip(this, R.string.add_device_tip_full_cid);
                        return;
                    }
                    // 重新设置channel_no
                    for (int i = 1; i < 16; i++) {

                        if (!ChannelListActivity.cidList.contains(i + "")) {
                            channelEntity.chn_no = i;
                            break;
                        }
                    }
                }
                // The channel number and IP come from the entity, not from the form; in these
                // modes the IP field is locked for non-type-6 parents.
                deviceSetIPCDeviceConfigRequest.setChn(channelEntity.chn_no);
                deviceSetIPCDeviceConfigRequest.setStrJson(strJson);
                deviceSetIPCDeviceConfigRequest.setsIp(channelEntity.ip);
                Log.e("tag", " --Ip--" + deviceSetIPCDeviceConfigRequest.getsIp() + ",--Chn--" + deviceSetIPCDeviceConfigRequest.getChn());
                DeviceManager.getDeviceManager().doSetDeviceChannelConfig(deviceSetIPCDeviceConfigRequest,
                        new PDialogListener() {
                            @Override
                            public void onPostExecute(ResultInfo result) {
                                super.onPostExecute(result);
                                Log.e("tag", "result === " + result);
                                loadingDialog.dismiss();
                                // A result code of 0 is success; any other value is reported as an
                                // add or modify failure, depending on the mode.
                                if (result.getResult() == 0) {
                                    if (activityType == TYPE_ACTIVITY_AUTO_ADD) {
                                        ToolUtils.showTip(AddChannelActivity.this, R.string.add_success);
                                    } else {
                                        ToolUtils.showTip(AddChannelActivity.this, R.string.modify_success);
                                    }
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    if (activityType == TYPE_ACTIVITY_AUTO_ADD) {
                                        ToolUtils.showTip(AddChannelActivity.this, R.string.add_fail);
                                    } else {
                                        ToolUtils.showTip(AddChannelActivity.this, R.string.modify_fail);
                                    }
                                }
                            }

                        });
                break;
        }
    }

    /**
     * 校验输入后提交设备信息
     */
    private void validateAndSave() {
        // Add mode checks that the IP is not empty, then falls through. Every mode checks only
        // that the port is not empty before submitDevice.
        switch (activityType) {
            case TYPE_ACTIVITY_ADD:
                if (TextUtils.isEmpty(ipEdit.getText().toString())) {
                    ToolUtils.showTip(AddChannelActivity.this, R.string.add_device_tip_ip);
                    return;
                }
            case TYPE_ACTIVITY_AUTO_ADD:
            case TYPE_ACTIVITY_MODIFY:
                if (TextUtils.isEmpty(portEdit.getText().toString())) {
                    ToolUtils.showTip(AddChannelActivity.this, R.string.add_device_tip_port);
                    return;
                }
                submitDevice();
                break;
        }
    }

    /**
     * 提交 设备信息
     */
    private void submitDevice() {
        // The modify branch takes ids, serial number, type, name and description from the entity,
        // and IP, port and credentials from the form. formerIp is always the parent device's IP.
        if (activityType != TYPE_ACTIVITY_ADD && activityType != TYPE_ACTIVITY_AUTO_ADD) {
            ModifyIpcRequest modifyIpcRequest = new ModifyIpcRequest();
            modifyIpcRequest.setFormerIp(ChannelListActivity.device.getIp());
            modifyIpcRequest.setId1(channelEntity.deviceID);
            modifyIpcRequest.setNum1(channelEntity.serialNum);
            modifyIpcRequest.setDevtype1(channelEntity.type);
            modifyIpcRequest.setName1(channelEntity.deviceName);
            modifyIpcRequest.setIp1(ipEdit.getText().toString());
            // The port text is parsed as an integer; validateAndSave only checks that it is not
            // empty.
            modifyIpcRequest.setPort1(Integer.valueOf(portEdit.getText().toString()));
            modifyIpcRequest.setLoginuser1(TextUtils.isEmpty(userNameEdit.getText().toString()) ? "admin" : userNameEdit.getText().toString());
            modifyIpcRequest.setLoginpwd1(TextUtils.isEmpty(passwordEdit.getText().toString()) ? "admin" : passwordEdit.getText().toString());
            modifyIpcRequest.setDesc1(channelEntity.desc);
            modifyIpcRequest.setFactype1(factoryTypeId);
            loadingDialog.show();
            // The reply goes to parseDeviceInfo, which for a successful modify sends the follow-up
            // channel request.
            WebServiceTask.doModifyASDevice(modifyIpcRequest, new WebServiceTask.WSCallback() {

                @Override
                public void onPostExecute(String result) {
                    parseDeviceInfo(result);
                }

            });
        } else {
            DeviceAddRequest deviceAddRequest = new DeviceAddRequest();
            deviceAddRequest.setFormerIp(ChannelListActivity.device.getIp());
            // The add request always sets num to "1".
            deviceAddRequest.setNum("1");
            if (channelEntity != null) {
                // An entity type of 0 is replaced by 3 and written back into the entity; with no
                // entity the type sent is 3.
                if (channelEntity.type == 0) {
                    channelEntity.type = 3;
                }
                deviceAddRequest.setDevtype(channelEntity.type);
            } else {
                deviceAddRequest.setDevtype(3);
            }
            deviceAddRequest.setName(channelNameEdit.getText().toString());
            deviceAddRequest.setIp(ipEdit.getText().toString());
            deviceAddRequest.setPort(Integer.parseInt(portEdit.getText().toString()));
            deviceAddRequest.setLoginuser(TextUtils.isEmpty(userNameEdit.getText().toString()) ? "admin" : userNameEdit.getText().toString());
            deviceAddRequest.setLoginpwd(TextUtils.isEmpty(passwordEdit.getText().toString()) ? "admin" : passwordEdit.getText().toString());
            // In this branch the description comes from the form, whereas the modify branch sends
            // the entity's desc.
            deviceAddRequest.setDesc(descEdit.getText().toString());
            deviceAddRequest.setFactype(factoryTypeId);
            WebServiceTask.doAddASDevice(deviceAddRequest, new WebServiceTask.WSCallback() {

                @Override
                public void onPostExecute(String result) {
                    parseDeviceInfo(result);
                }

            });
        }

    }

    /**
     * Names are copied in list order so that spinner positions equal indexes into
     * factoryTypeInfos; an empty list gives an empty adapter.
     */
    public ArrayAdapter<String> getSpinnerAdapter() {
        String[] values = new String[ChannelListActivity.factoryTypeInfos.size()];
        for (int i = 0; i < ChannelListActivity.factoryTypeInfos.size(); i++) {
            values[i] = ChannelListActivity.factoryTypeInfos.get(i).getName();
        }
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.stytle_spinner,
                values);
        spinnerAdapter.setDropDownViewResource(R.layout.item_spinner);
        return spinnerAdapter;
    }

    /**
     * 提交子设备通道信息
     *
     * @param numStr 通道号
     */
    public void modifyOrAddDeviceChannalCgq(String numStr) {
        ModifyDeviceChannalRequest modifyDeviceChannalRequest = new ModifyDeviceChannalRequest();
        modifyDeviceChannalRequest.setIp(ChannelListActivity.device.getIp());
        modifyDeviceChannalRequest.setSubdevnodeid(channelEntity.nodeId);
        modifyDeviceChannalRequest.setSn4(numStr);
        modifyDeviceChannalRequest.setDevtype4(channelEntity.device_type);
        modifyDeviceChannalRequest.setName4(channelNameEdit.getText().toString());
        modifyDeviceChannalRequest.setDesc4(descEdit.getText().toString());
        modifyDeviceChannalRequest.setUpload4(channelEntity.device_upload);
        if (activityType == TYPE_ACTIVITY_ADD) {
            modifyDeviceChannalRequest.setId4(channelEntity.id);
            modifyDeviceChannalRequest.setSdcid2(channelEntity.deviceID);
            WebServiceTask.doSubDeviceAdd(modifyDeviceChannalRequest, wsCallback);
        } else {
            modifyDeviceChannalRequest.setId4(channelEntity.id);
            modifyDeviceChannalRequest.setSdcid2(channelEntity.deviceID);
            WebServiceTask.doSubDeviceModify(modifyDeviceChannalRequest, wsCallback);
        }

    }

    @Override
    public void onClick(View v) {
        // Back reports RESULT_CANCELED.
        switch (v.getId()) {
            case R.id.iv_head_title_left:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.iv_pull_down:
                // Opens the drop-down and, if the cache is still empty, starts another fetch; the
                // spinner is refreshed when that fetch finishes.
                factoryTypeSpinner.performClick();
                if (ChannelListActivity.factoryTypeInfos.isEmpty()) {
                    new FactoryTypeTask().execute();
                }
                break;
            case R.id.btn_save:
                // The save path depends on the parent device type: 2 and 4 send a channel config,
                // 6 validates and submits device info, and any other type does nothing.
                switch (ChannelListActivity.device.getDevType()) {
                    case 2:
                    case 4:
                        saveChannel();
                        break;

                    case 6:
                        validateAndSave();
                        break;
                }
                break;
        }
    }

    /**
     * Fetches factory types over HTTP on a background thread and parses them in onPostExecute on
     * the UI thread.
     */
    private class FactoryTypeTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // The request targets the parent device's IP.
            String result = HttpUtil.getFactoryType(ChannelListActivity.device.getIp());
            LogUtil.i("FactoryTypeTask - result -- " + result);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONArray deviceJsonArray = new JSONArray(result);
                // The cache is replaced only when the array is non-empty, so an empty reply keeps
                // the old list. A null or non-JSON reply throws, is caught, and leaves the spinner
                // as it was.
                if (deviceJsonArray.length() > 0) {
                    ChannelListActivity.factoryTypeInfos.clear();
                    for (int i = 0; i < deviceJsonArray.length(); i++) {
                        JSONObject obj = deviceJsonArray.getJSONObject(i);
                        FactoryTypeInfo factoryTypeInfo = new FactoryTypeInfo();
                        // Only id and name are filled here; port and default credentials keep
                        // whatever FactoryTypeInfo defaults to.
                        factoryTypeInfo.setId(obj.optInt("id"));
                        factoryTypeInfo.setName(obj.optString("name"));
                        ChannelListActivity.factoryTypeInfos.add(factoryTypeInfo);
                    }
                }
                // The adapter is rebuilt so the spinner shows the new names, then the entity's
                // factory type is reselected against the fresh list.
                factoryTypeSpinner.setAdapter(getSpinnerAdapter());
                selectFactoryType();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles replies from the add and modify web-service calls; affectedRows above zero counts as
     * success.
     */
    protected void parseDeviceInfo(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonObject = new JSONObject(result);
                int affectedRows = jsonObject.optInt("affectedRows");

                if (affectedRows > 0) {
                    if (activityType == TYPE_ACTIVITY_MODIFY) {
                        // On a successful modify, the dialog stays open while the channel request
                        // is sent; wsCallback dismisses it and closes the screen.
                        modifyOrAddDeviceChannalCgq(channelEntity.chn_no + "");
                    } else {
                        if (activityType == TYPE_ACTIVITY_ADD || activityType == TYPE_ACTIVITY_AUTO_ADD) {
                            ToolUtils.showTip(AddChannelActivity.this, R.string.submit_ok);
                        } else {
                            ToolUtils.showTip(AddChannelActivity.this, R.string.modify_ok);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    // A zero or missing affectedRows shows the same failure toast in every mode.
                    loadingDialog.dismiss();
                    Toast.makeText(this, "修改失败！", Toast.LENGTH_LONG).show();
                }
            } else {
                loadingDialog.dismiss();
                Toast.makeText(this, "修改失败！", Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            // A reply that is not JSON only dismisses the dialog, with no message shown.
            e.printStackTrace();
            loadingDialog.dismiss();
        }
    }
}
