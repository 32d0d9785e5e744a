/*
 * Final step of adding a device: the user names it, and the activity sends an add request through
 * PersonManager. The QR code, the device type (default 1) and the node id (default 0) come from
 * the intent. On submit, an empty name or a missing network only shows a tip. Otherwise the serial
 * number and type are normalized from the code's prefix and sent with channel 0. The callback maps
 * each result code to a tip, and for results 0 and 4 it returns to MainActivity with a refresh
 * extra.
 */
package com.tg.yj.personal.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.utils.Constants;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.dialog.LoadingDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.req.DeviceRequest;

public class DeviceNameActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Changed on submit: an "AS" prefix is removed and the result is stored back here, so a later
     * submit starts from the shortened code.
     */
    private String qrCode;
    /**
     * Starts from the "device_type" extra and may be replaced on submit by the type inferred from
     * the QR prefix.
     */
    private int deviceType;
    private long deviceId;
    private ImageView backButton;
    private TextView titleView;
    private Button finishButton;
    private EditText deviceNameEdit;

    private void initViews()
    {
        backButton = (ImageView) findViewById(R.id.iv_head_title_left);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_head_title_center);
        titleView.setText(getString(R.string.device_add_name));

        finishButton = (Button) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);

        deviceNameEdit = (EditText) findViewById(R.id.et_device_name);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_head_title_left:
                finish();
                break;

            case R.id.btn_finish:
                LogUtil.d("qrCode = " + qrCode);
                LogUtil.d("device type " + deviceType);
                LogUtil.d("device id " + deviceId);
                // TextUtils.isEmpty treats null and zero-length text as empty; a name made only of
                // spaces passes this check.
                if (TextUtils.isEmpty(deviceNameEdit.getText()))
                {
                    ToolUtils.showTip(this, R.string.device_name_null);
                }
                else
                {
                    if (ToolUtils.isNetworkAvailable(this))
                    {
                        DeviceRequest request = new DeviceRequest();
                        // If the type is already AS, only the prefix is removed. Otherwise the
                        // prefix decides the type, checked in order: "AS123" becomes "123" with
                        // DEVICE_TYPE_AS, "ELVS9" gives LVS, "VS7" gives IPC, and a code with none
                        // of these prefixes keeps the type from the intent.
                        if ( deviceType == Constants.DEVICE_TYPE_AS){
                            //序列号以"AS"开头时去掉"AS"后传到服务器
                            if (qrCode.startsWith("AS")) {
                                qrCode = qrCode.substring(2);
                                LogUtil.d("qrCode = " + qrCode);
                            }
                        } else {
                            //根据序列号前缀确定设备类型
                            if (qrCode.startsWith("AS")) {
                                qrCode = qrCode.substring(2);
                                deviceType = Constants.DEVICE_TYPE_AS;
                            }else if (qrCode.startsWith("LVS") || qrCode.startsWith("ELVS")) {
                                deviceType = Constants.DEVICE_TYPE_LVS;
                            } else if (qrCode.startsWith("IPC") || qrCode.startsWith("VS")) {
                                deviceType = Constants.DEVICE_TYPE_IPC;
                            }
                        }
                        request.setSerrialNum(qrCode);
                        request.setDeviceName(deviceNameEdit.getText().toString());
                        request.setNodeId(deviceId);
                        request.setChnId(0);
                        request.setDeviceType(deviceType);
                        LogUtil.d("device type " + deviceType);
                        // The loading dialog is built for the static current activity from
                        // BaseActivity, not explicitly for this instance.
                        request.setLoadingDialog(LoadingDialog.getInstance(getActivity()));
                        request.setRequestCallback(new RequestCallback()
                        {
                            @Override
                            public void onPostExecute(int result)
                            {
                                super.onPostExecute(result);
                                LogUtil.d("result = " + result);
                                // The tips and the finish call go to whichever activity is current
                                // when the result arrives.
                                Activity activity = BaseActivity.getActivity();
                                if (result == 0)
                                {
                                    ToolUtils.showTip(activity, R.string.addevice_tip_success);
                                    Intent intent = new Intent(DeviceNameActivity.this, MainActivity.class);
                                    //设备成功加入账户,通知主页刷新设备列表
                                    intent.putExtra("device", "refresh");
                                    // If MainActivity is already in the task, CLEAR_TOP finishes
                                    // the activities above it instead of stacking a new copy.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    DeviceNameActivity.this.startActivity(intent);
                                    activity.finish();

                                } else if (result == 1) {
                                    ToolUtils.showTip(activity, R.string.addevice_tip_user_not_exist);
                                } else if (result == 2) {
                                    ToolUtils.showTip(activity, R.string.addevice_tip_device_not_exist);
                                } else if (result == 3) {
                                    ToolUtils.showTip(activity, R.string.addevice_tip_device_binded);
                                } else if (result == 4) {
                                    // Result 4 shows the no-owner-permission tip but still
                                    // refreshes the main device list and leaves, just as on
                                    // success.
                                    ToolUtils.showTip(activity, R.string.addevice_tip_no_owner_permission);
                                    Intent intent = new Intent(DeviceNameActivity.this, MainActivity.class);
                                    intent.putExtra("device", "refresh");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    DeviceNameActivity.this.startActivity(intent);
                                    activity.finish();
                                } else
                                {
                                    ToolUtils.showTip(activity, R.string.addevice_tip_failed);
                                }
                            }
                        });
                        PersonManager.getPersonManager().doAddUserDevice(request);
                    }
                    else
                    {
                        ToolUtils.showTip(getActivity(), "family_networkconnent", false);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_name);

        qrCode = getIntent().getStringExtra("qr_code");
        // If the extras are absent, the type defaults to 1 and the node id to 0.
        deviceType = getIntent().getIntExtra("device_type", 1);
        deviceId = getIntent().getLongExtra("device_id", 0L);
        initViews();
    }

}
