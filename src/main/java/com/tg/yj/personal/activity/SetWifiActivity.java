/*
 * Collects a Wi-Fi network name and password and passes them, with the QR code and changeWifi flag
 * from the starting intent, to DeviceNearActivity. onCreate reads those extras, takes the
 * WifiManager and its current connection info, creates an empty scan list and the preferences
 * helper, and only then calls initTitle and initView, because initView reads both wifiInfo and
 * preferences. The scanResults field is shared by the list adapter, the list's item click and the
 * network chooser dialog; tapping the switch text replaces it with a fresh scan and tells the
 * adapter to redraw. The password can be saved under the "wifi_pwd" preference and is filled back
 * in on the next visit.
 */
package com.tg.yj.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.utils.PreferencesHelper;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.dialog.ChooseWifiDialog;
import com.tg.yj.personal.view.dialog.HintHelpDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SetWifiActivity extends BaseActivity {
    private ImageView backButton;
    private TextView titleText;
    EditText ssidEdit;
    EditText pwdEdit;
    CheckBox showPwdCheck;
    TextView switchWifiText;
    ListView wifiListView;
    Button nextButton;
    WifiListAdapter adapter;

    /**
     * Starts as an empty list, so the list view shows no rows until the switch text is tapped;
     * that handler assigns a new list rather than filling this one, and the adapter and item click
     * read the field each time, so they follow the swap.
     */
    List<ScanResult> scanResults;
    WifiManager wifiManager;
    WifiInfo wifiInfo;
    private CheckBox savePwdCheck;
    private PreferencesHelper preferences;
    private TextView connectErrorText;
    private String qrCode;
    /**
     * Read with a default of false and forwarded to DeviceNearActivity unchanged.
     */
    private boolean changeWifi;

    /**
     * The back arrow only finishes this activity and returns no result.
     */
    public void initTitle() {
        backButton = (ImageView) findViewById(R.id.iv_head_title_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleText = (TextView) findViewById(R.id.tv_head_title_center);
        titleText.setText(getString(R.string.lan));
    }

    public void initView() {
        ssidEdit = (EditText) findViewById(R.id.et_wifi_ssid);
        // WifiManager reports the SSID in double quotes when it is a UTF-8 name, so the quotes are
        // removed only when both ends carry one; for example "\"Home\"" becomes Home, while an
        // unquoted name is kept as is.
        String ssid = wifiInfo.getSSID();
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length()-1);
        }
        ssidEdit.setText(ssid);
        pwdEdit = (EditText) findViewById(R.id.et_wifi_pwd);

        showPwdCheck = (CheckBox) findViewById(R.id.cb_wifi_show_password);
        showPwdCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Moves the cursor back to the end of the text after the transformation
                    // switches between plain and masked display.
                    pwdEdit.setSelection(pwdEdit.getText().toString().length());
                    showPwdCheck.setText(getString(R.string.hide_pwd));
                } else {
                    pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    pwdEdit.setSelection(pwdEdit.getText().toString().length());
                    showPwdCheck.setText(getString(R.string.show_pwd));
                }
            }
        });
        // Set after the listener is attached, so a change to checked runs it and the password
        // starts out visible with the hide label.
        showPwdCheck.setChecked(true);

        switchWifiText = (TextView) findViewById(R.id.tv_switch_wifi);
        // setFlags replaces every paint flag with the underline flag alone, so anti-aliasing has
        // to be turned back on next.
        switchWifiText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        switchWifiText.getPaint().setAntiAlias(true);
        switchWifiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ToolUtils.isWifiConnected(SetWifiActivity.this)) {
                    scanResults = wifiManager.getScanResults();
                    adapter.notifyDataSetChanged();
                    // An empty scan is tipped as a location permission issue, but the chooser
                    // dialog is still shown.
                    if (scanResults.size() == 0) {
                        ToolUtils.showTip(SetWifiActivity.this, R.string.permit_location);
                    }
                    ChooseWifiDialog dialog = new ChooseWifiDialog(SetWifiActivity.this, scanResults);
                    dialog.setCallBack(new ChooseWifiDialog.CallBack() {
                        @Override
                        public void onCallBack(String name) {
                            ssidEdit.setText(name);
                        }
                    });
                    dialog.show();
                } else {
                    ToolUtils.showTip(SetWifiActivity.this, R.string.wifi_not_open);
                }
            }
        });

        wifiListView = (ListView) findViewById(R.id.lv_wifi);
        adapter = new WifiListAdapter();
        wifiListView.setAdapter(adapter);
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes scanResults directly, since the adapter builds its rows
                // from that list in the same order.
                ssidEdit.setText(scanResults.get(position).SSID);
            }
        });

        nextButton = (Button) findViewById(R.id.btn_wifi_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the SSID is required; an empty password is still sent on.
                if (TextUtils.isEmpty(ssidEdit.getText())) {
                    ToolUtils.showTip(SetWifiActivity.this, R.string.ssid_is_empty);
                } else {
                    Intent intent = new Intent(SetWifiActivity.this, DeviceNearActivity.class);
                    intent.putExtra("ssid", ssidEdit.getText().toString());
                    intent.putExtra("password", pwdEdit.getText().toString());
                    intent.putExtra("qr_code", qrCode);
                    intent.putExtra("changeWifi", changeWifi);
                    startActivity(intent);

                    // Runs after startActivity; the stored value is trimmed, while the intent
                    // above carries the untrimmed text. Unchecking the box deletes any saved
                    // password.
                    if (savePwdCheck.isChecked()) {
                        preferences.put("wifi_pwd", pwdEdit.getText().toString().trim());
                    } else {
                        preferences.remove("wifi_pwd");
                    }
                }
            }
        });

        // Found after the next button's listener is attached, but before any click can reach it.
        // The box starts checked, and a saved non-empty password is filled into the field.
        savePwdCheck = (CheckBox) findViewById(R.id.cb_wifi_save_pwd);
        savePwdCheck.setChecked(true);
        if (!TextUtils.isEmpty(preferences.getString("wifi_pwd"))) {
            pwdEdit.setText(preferences.getString("wifi_pwd"));
        }
        connectErrorText = (TextView) findViewById(R.id.tv_connect_error);
        connectErrorText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        connectErrorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HintHelpDialog dialog = new HintHelpDialog(SetWifiActivity.this);
                dialog.setHelpTitle(R.string.camera_connect_error);
                dialog.showNotConnect();
                dialog.show();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wifi);

        // qrCode stays null when the extra is absent, and is forwarded as is.
        qrCode = getIntent().getStringExtra("qr_code");
        changeWifi = getIntent().getBooleanExtra("changeWifi", false);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        scanResults = new ArrayList<>();
        preferences = new PreferencesHelper(this);
        initTitle();
        initView();
    }

    /**
     * Every method reads scanResults live, so after notifyDataSetChanged the rows match the latest
     * scan.
     */
    class WifiListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return scanResults.size();
        }

        @Override
        public Object getItem(int position) {
            return scanResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Keeps the row views in a holder stored as the view's tag, so a recycled row skips
            // the findViewById lookups.
            WifiItemHolder itemHolder = null;
            if (convertView == null) {
                itemHolder = new WifiItemHolder();
                convertView = LayoutInflater.from(SetWifiActivity.this).inflate(R.layout.list_item_wifi, null);
                itemHolder.signalImage = (ImageView) convertView.findViewById(R.id.list_item_iv_wifi_signal);
                itemHolder.nameText = (TextView) convertView.findViewById(R.id.list_item_tv_wifi_name);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (WifiItemHolder) convertView.getTag();
            }

            // The row shows the raw SSID; a hidden network with an empty SSID gets a blank name.
            itemHolder.nameText.setText(scanResults.get(position).SSID);
            // level is in dBm and is negative, so its magnitude picks the icon: 0 gives wifi_0,
            // 1-24 wifi_1, 25-49 wifi_2, 50-74 wifi_3, 75-99 wifi_4. For example, -60 becomes 60
            // and shows wifi_3. A magnitude of 100 or more clears the icon.
            int level = Math.abs(scanResults.get(position).level);
            LogUtil.i("aaaaaaaaaaaa level : " + level);
            if (level == 0 ) {
                itemHolder.signalImage.setImageResource(R.drawable.wifi_0);
            } else if (level < 25){
                itemHolder.signalImage.setImageResource(R.drawable.wifi_1);
            } else if (level < 50) {
                itemHolder.signalImage.setImageResource(R.drawable.wifi_2);
            } else if (level < 75) {
                itemHolder.signalImage.setImageResource(R.drawable.wifi_3);
            } else if ((level < 100)) {
                itemHolder.signalImage.setImageResource(R.drawable.wifi_4);
            } else {
                itemHolder.signalImage.setImageDrawable(null);
            }

            return convertView;
        }

        class WifiItemHolder {
            public TextView nameText;
            public ImageView signalImage;
        }
    }
}
