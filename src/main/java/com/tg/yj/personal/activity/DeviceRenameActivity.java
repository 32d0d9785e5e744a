/*
 * Lets the user rename one camera channel. onCreate reads the node id, channel id and current name
 * from the intent and prefills the edit box. The finish button checks for a non-empty name and a
 * network, then sends a DeviceRequest through PersonManager with a loading dialog. A result of 0
 * shows a tip and returns to MainActivity with a refresh extra; 4 means no rename permission, and
 * any other value shows a rename error.
 */
package com.tg.yj.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.dialog.LoadingDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.req.DeviceRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Description：设备重命名
 */
public class DeviceRenameActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    private Button finishButton;
    private EditText deviceNameEdit;
    private long ipcId;
    private int channelId;
    private String deviceName;
    int maxNameLength = 200;

    /**
     * Relies on onCreate having read deviceName first; a null name leaves the edit box empty.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_head_title_left);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_head_title_center);
        titleView.setText(getString(R.string.device_rename));
        finishButton = (Button) findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);
        deviceNameEdit = (EditText) findViewById(R.id.et_device_name);
        if (deviceName != null) {
            deviceNameEdit.setText(deviceName);
        }
    }
    /**
     * @param s
     *            需要过滤的字符串
     * @return 已过滤掉特殊字符的字符串
     */
    public static String stringFilter(String s) throws PatternSyntaxException {
        // 清除掉所有特殊字符
        String regEx = "[/\\:*?<>|\"\n\t]";
        // The class removes / : * ? < > | " newline and tab; the backslash before the colon only
        // escapes it, so a backslash itself is kept. For example, "a/b:c" becomes "abc".
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(s);
        return m.replaceAll("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_title_left:
                finish();
                break;
            case R.id.btn_finish:
                // Only a fully empty name is refused; the text is sent as typed, with spaces and
                // no filtering.
                if (TextUtils.isEmpty(deviceNameEdit.getText())) {
                    ToolUtils.showTip(this, R.string.device_name_null);
                } else if (ToolUtils.isNetworkAvailable(this)) {
                    DeviceRequest request = new DeviceRequest();
                    request.setNodeId(ipcId);
                    request.setChnId(channelId);
                    request.setDeviceName(deviceNameEdit.getText().toString());
                    request.setLoadingDialog(LoadingDialog.getInstance(DeviceRenameActivity.this));
                    request.setRequestCallback(new RequestCallback() {
                        @Override
                        public void onPostExecute(int result) {
                            super.onPostExecute(result);
                            LogUtil.i("result : " + result);
                            if (result == 0) {
                                // The tip uses BaseActivity.getActivity() as its context, while
                                // the other two branches use this activity.
                                ToolUtils.showTip(BaseActivity.getActivity(), R.string.set_successfully);
                                //更新设备名称后，重新刷新
                                Intent intent = new Intent();
                                intent.setClass(DeviceRenameActivity.this, MainActivity.class);
                                intent.putExtra("device", "refresh");
                                // CLEAR_TOP brings an existing MainActivity to the front, removing
                                // activities above it, and the "device"="refresh" extra asks it to
                                // reload the device list.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } else if (result == 4) {
                                ToolUtils.showTip(DeviceRenameActivity.this, R.string.no_rename_permission);
                            } else {
                                ToolUtils.showTip(DeviceRenameActivity.this, R.string.device_tip_rename_error);
                            }
                        }
                    });
                    PersonManager.getPersonManager().doModifyDeviceName(request);
                } else {
                    ToolUtils.showTip(this, "family_networkconnent", false);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_device_name);
        // Missing extras default to 0 for both ids, and the request is then sent with those zeros.
        ipcId = getIntent().getLongExtra("ipcId", 0);
        channelId = getIntent().getIntExtra("cId", 0);
        deviceName = getIntent().getStringExtra("deviceName");
        initViews();
    }
}
