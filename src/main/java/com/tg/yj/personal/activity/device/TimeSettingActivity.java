/*
 * Shows a device's clock and lets the user send a new time to it. On creation the current device
 * time is fetched through DeviceManager and displayed. The user then picks a source from a
 * drop-down popup: the phone's own clock, or a query to a public NTP server that runs on a
 * background thread and posts its result back to the main thread. The chosen text and its
 * millisecond value are kept in selectedTime and selectedMillis. Saving sends them, with a weekday
 * derived from the millis, in one DeviceSetDeviceTimeRequest, and is refused until a source has
 * been picked and a time is present.
 */
package com.tg.yj.personal.activity.device;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.entity.ResultInfo;
import com.tg.yj.personal.inject.InjectManager;
import com.tg.yj.personal.inject.InjectView;
import com.tg.yj.personal.request.DeviceSetDeviceTimeRequest;
import com.tg.yj.personal.utils.DeviceManager;
import com.tg.yj.personal.utils.PDialogListener;
import com.tg.yj.personal.utils.TimeFormat;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.dialog.LoadingDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备时间设置
 */

public class TimeSettingActivity extends BaseActivity implements View.OnClickListener {


    @InjectView(R.id.iv_head_title_left)
    private ImageView backIcon;

    @InjectView(R.id.tv_head_title_center)
    private TextView titleText;

    @InjectView(R.id.tv_time_zone)
    private TextView timeZoneText;

    @InjectView(R.id.tv_check_time)
    private TextView checkTimeText;

    @InjectView(R.id.save_time)
    private TextView saveTimeText;

    @InjectView(R.id.pull_down)
    private ImageView pullDownIcon;

    @InjectView(R.id.tv_device_time)
    private TextView deviceTimeText;

    /**
     * Created anew on each tap of the pull-down icon, each time wrapping the same popupView.
     */
    private PopupWindow checkTimePopup;
    /**
     * Inflated once in initViews and reused by every popup, so the two option views found inside
     * it are the same objects each time.
     */
    private View popupView;
    private TextView manualCheckText;
    private TextView ntpCheckText;

    /**
     * Created in initTimeInfo; its time and weekday are overwritten before each save.
     */
    private DeviceSetDeviceTimeRequest setTimeRequest;

    /**
     * Time text shown and sent to the device; filled by the device fetch, the phone clock or NTP,
     * and null while an NTP query is pending.
     */
    private String selectedTime;
    /**
     * Milliseconds matching selectedTime when it came from the phone or NTP; read only to derive
     * the weekday when saving.
     */
    private long selectedMillis;

    private Calendar calendar;

    /**
     * Width of checkTimeText, captured after the first layout pass so the popup matches the width
     * of that row.
     */
    private int popupWidth;
    private LoadingDialog loadingDialog;
    /**
     * Set only when the user picks a source in the popup, so the time fetched from the device
     * alone does not enable saving.
     */
    private boolean timeChecked;
    /**
     * Created on the main thread, so runnables posted to it from the NTP thread run on the UI
     * thread and may touch views.
     */
    private Handler mainHandler = new Handler();

    /**
     * Fetches the device clock and shows it. The reply message is read as JSON: an error value of
     * 0 means success, and the time string is then shown and kept in selectedTime; any other value
     * shows a failure tip.
     */
    private void loadDeviceTime() {
        loadingDialog = LoadingDialog.getInstance(this);
        loadingDialog.show();
        DeviceManager.getDeviceManager().doGetDeviceTime(null, new PDialogListener() {
            @Override
            public void onPostExecute(ResultInfo resultInfo) {
                super.onPostExecute(resultInfo);
                LogUtil.i("result-----" + resultInfo.toString() + " message--" + resultInfo.getMessage());
                // A null message skips parsing entirely, so neither the time nor the failure tip
                // is shown.
                if (resultInfo.getMessage() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultInfo.getMessage());
                        if (jsonObject.getInt("error") == 0) {
                            selectedTime = jsonObject.getString("time");
                            deviceTimeText.setText(selectedTime);
                        } else {
                            ToolUtils.showTip(TimeSettingActivity.this, getString(R.string.get_device_time_fail), true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.i("e---" + e.getMessage());
                    }

                }
                // Reached on every path, including a JSONException, which is only logged.
                loadingDialog.dismiss();
            }
        });
    }


    /**
     * Runs once in onCreate. The weekday is set again from the chosen time when saving.
     */
    private void initTimeInfo() {
        //获取系统时区
        TimeZone tz = TimeZone.getDefault();
        // Builds text such as (CST)Asia/Shanghai: the short standard-time name in brackets, then
        // the zone ID; false asks for the non-daylight name.
        String timeString = "(" + tz.getDisplayName(false, TimeZone.SHORT) + ")" + tz.getID();
        timeZoneText.setText(timeString);
        setTimeRequest = new DeviceSetDeviceTimeRequest();
        calendar = Calendar.getInstance();
        int currentWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives 0 to 6
        // with Sunday as 0; a Wednesday gives 4 - 1 = 3.
        setTimeRequest.setWeekday(currentWeekDay - 1);
    }

    private void initViews() {
        popupView = View.inflate(getApplication(), R.layout.pop_check_time, null);

        backIcon.setOnClickListener(this);
        titleText.setText(R.string.time_config);
        pullDownIcon.setOnClickListener(this);
        saveTimeText.setOnClickListener(this);
    }

    private void showCheckTimePopup() {

        // The width comes from the layout listener in onCreate; the height wraps the two options.
        checkTimePopup = new PopupWindow(popupView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] location = new int[2];
        checkTimeText.getLocationInWindow(location); //获取在当前窗口内的绝对坐标

        // A background drawable together with focusable lets the popup close on a touch outside it
        // or on the back key.
        checkTimePopup.setBackgroundDrawable(new BitmapDrawable());
        checkTimePopup.setFocusable(true);

        checkTimePopup.showAsDropDown(checkTimeText);

        // Looked up after showing; because popupView is the same each time, these return the same
        // views and the listeners are simply set again.
        manualCheckText = (TextView) popupView.findViewById(R.id.pop_check_time_manual);
        ntpCheckText = (TextView) popupView.findViewById(R.id.pop_check_time_ntp);

        manualCheckText.setOnClickListener(this);
        ntpCheckText.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_title_left:
                finish();
                break;
            case R.id.pull_down:
                showCheckTimePopup();
                break;
            case R.id.pop_check_time_manual:
                // Phone clock option: the current system time becomes the value to send, both as
                // text and as millis.
                timeChecked = true;
                checkTimeText.setText(R.string.check_time_manual);
                selectedMillis = System.currentTimeMillis();
                selectedTime = TimeFormat.dateTimeLong2String(selectedMillis);
                deviceTimeText.setText(selectedTime);
                checkTimePopup.dismiss();
                break;
            case R.id.pop_check_time_ntp:
                timeChecked = true;
                checkTimeText.setText(R.string.check_time_ntp);
                // Clearing the text and selectedTime blocks a save until the NTP answer arrives,
                // since the save check treats null as empty.
                deviceTimeText.setText("");
                selectedTime = null;
                // Network I/O may not run on the main thread, so the query runs on a new thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        NTPUDPClient ntpClient = new NTPUDPClient();
                        try {
                            // Waits at most 10000 ms, ten seconds, for the reply before the call
                            // fails with an IOException.
                            ntpClient.setDefaultTimeout(10000);
                            ntpClient.open();
                            // A host name lookup failure is also an IOException and takes the same
                            // failure path as a timeout.
                            InetAddress inetAddress = InetAddress.getByName("pool.ntp.org");
                            TimeInfo timeInfo = ntpClient.getTime(inetAddress);
                            // Uses the server's transmit timestamp from the reply, converted to
                            // Java epoch milliseconds; the round-trip delay is not subtracted.
                            final long ntpMillis = timeInfo.getMessage().getTransmitTimeStamp().getTime();
                            final String ntpTime = TimeFormat.dateTimeLong2String(ntpMillis);
                            LogUtil.i(" getReturnTime " + timeInfo.getReturnTime() + " time1 " + ntpTime);
                            // Fields and views are changed only inside the posted runnable, on the
                            // main thread.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    selectedMillis = ntpMillis;
                                    selectedTime = ntpTime;
                                    deviceTimeText.setText(selectedTime);
                                }
                            });


                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtil.i("Exception--" + e.getMessage());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {

                                    ToolUtils.showTip(TimeSettingActivity.this, getString(R.string.get_ntp_failed), true);
                                }
                            });
                        } finally {
                            // Closes the UDP socket on both success and failure.
                            ntpClient.close();
                        }
                    }
                }.start();

                // Dismissed right away; the NTP result fills the time text later.
                checkTimePopup.dismiss();
                break;

            case R.id.save_time:
                // Both checks are needed: timeChecked shows a source was picked, and the empty
                // check covers an NTP query that is pending or failed.
                if (!TextUtils.isEmpty(selectedTime) && timeChecked) {
                    setTimeRequest.setTime(selectedTime);
                    // The shared calendar is reset to the chosen millis so the weekday matches the
                    // time being sent, not the day the screen opened.
                    calendar.setTimeInMillis(selectedMillis);
                    setTimeRequest.setWeekday(calendar.get(Calendar.DAY_OF_WEEK) - 1);
                    loadingDialog = LoadingDialog.getInstance(this, getString(R.string.waiting));
                    loadingDialog.show();
                    DeviceManager.getDeviceManager().doSetDeviceTime(setTimeRequest, new PDialogListener() {
                        @Override
                        public void onPostExecute(ResultInfo resultInfo) {
                            super.onPostExecute(resultInfo);
                            LogUtil.i("result---" + resultInfo + " request :　" + setTimeRequest.toString());
                            // A result of 0 counts as success; any other value shows the
                            // save-failed tip.
                            if (resultInfo.getResult() == 0) {
                                ToolUtils.showTip(TimeSettingActivity.this, getString(R.string.save_success), true);
                            } else {
                                ToolUtils.showTip(TimeSettingActivity.this, getString(R.string.save_fail), true);
                            }
                            loadingDialog.dismiss();
                        }
                    });
                } else {
                    ToolUtils.showTip(this, getString(R.string.select_check_time), true);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_setting);

        // Must run before initViews, which uses the injected views.
        InjectManager.getInstance().injectView(this);
        initViews();
        // View widths are zero before layout, so the width is read in the first global layout
        // callback, and the listener then removes itself so it runs once.
        checkTimeText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                popupWidth = checkTimeText.getWidth();
                checkTimeText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Creates the request and calendar that the save path relies on, before the device fetch
        // starts.
        initTimeInfo();
        loadDeviceTime();
    }
}
