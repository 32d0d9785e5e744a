/*
 * Shows a device's playback in two tabs that share one content container: cloud storage and
 * on-device recordings. Each tab switch hides both fragments, then adds the chosen one on first
 * use under a fixed tag or shows the existing one. onCreate builds the views, reads the intent
 * extras, looks up the DeviceInfo, re-finds fragments by tag after recreation and opens the cloud
 * tab. The search icon opens QueryDeviceRecoderActivity for a result; onActivityResult turns the
 * returned JSON file list into DeviceRecoderInfo entries, links any thumbnail files found on disk,
 * and hands them to the recorder fragment.
 */
package com.tg.yj.personal.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.entity.DeviceRecoderInfo;
import com.tg.yj.personal.fragment.CloudStrogeFragment;
import com.tg.yj.personal.fragment.DeviceRecoderFragment;
import com.tg.yj.personal.utils.DeviceListUtils;
import com.tg.yj.personal.utils.FileUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoLookBackAcitivity extends BaseActivity implements View.OnClickListener {
    private TextView recordTab;
    private TextView cloudTab;
    private FrameLayout contentLayout;
    private FragmentManager fragmentManager;
    private CloudStrogeFragment cloudFragment;
    private DeviceRecoderFragment recorderFragment;
    /**
     * No code changes this field, so onCreate always opens the cloud tab first.
     */
    private boolean defaultCloud = true;
    private ImageView leftBackIcon,rightSearchIcon;
    private TextView titleText;
    public LinearLayout linear_head;
    public View include_head_title;

    /**
     * Defaults when the extras are missing: ipcId 0, cid 1, deviceId 1.
     */
    private long ipcId;
    private String ipcName;
    private int cid;
    protected DeviceInfo mDeviceInfo;
    private long deviceId;

    private void loadIntentArgs(){
        Intent intent = getIntent();
        ipcId = intent.getLongExtra("ipc_id",0);
        ipcName = intent.getStringExtra("ipc_name");
        cid = intent.getIntExtra("cid",1);
        deviceId = intent.getLongExtra("deviceId", 1);
        // The id is passed as a string, so ipcId 1234 becomes "1234". The device type from this
        // object drives the recorder arguments, the search request and whether the record tab is
        // shown.
        mDeviceInfo=DeviceListUtils.getCameraInfoById(ipcId+"",cid);
        LogUtil.i("play  look back : ipc_id "  + ipcId + " ,ipcName :  "  + ipcName + " , cid " + cid + " , deviceId : " + deviceId);
    }

    /**
     * Called at the start of each switch so that only the fragment shown next stays visible.
     */
    private void hideFragments(FragmentTransaction transaction){
        if (cloudFragment != null) {
            transaction.hide(cloudFragment);
        }
        if (recorderFragment != null) {
            transaction.hide(recorderFragment);
        }
    }

    /**
     * The search icon is hidden here because it opens a recorder query; the cloud tab gets the
     * pressed style and the record tab the normal one.
     */
    private void showCloudStorage() {
        rightSearchIcon.setVisibility(View.GONE);
        recordTab.setBackgroundResource(R.drawable.right_normal);
        recordTab.setTextColor(getResources().getColor(R.color.color_333));
        cloudTab.setBackgroundResource(R.drawable.left_press);
        cloudTab.setTextColor(getResources().getColor(R.color.white));
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        // The "cloud" tag lets onCreate find this fragment again after the activity is recreated,
        // so it is shown instead of being added a second time.
        if (cloudFragment == null) {
            cloudFragment = new CloudStrogeFragment();
            Bundle args = new Bundle();
            args.putLong("deviceId",deviceId);
            cloudFragment.setArguments(args);
            transaction.add(R.id.content, cloudFragment, "cloud");
        } else {
            transaction.show(cloudFragment);
        }
        transaction.commit();
    }

    private void showRecorder() {
        rightSearchIcon.setVisibility(View.VISIBLE);
        recordTab.setBackgroundResource(R.drawable.right_press);
        recordTab.setTextColor(getResources().getColor(R.color.white));
        cloudTab.setBackgroundResource(R.drawable.left_normal);
        cloudTab.setTextColor(getResources().getColor(R.color.color_333));

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        // The recorder fragment gets the camera ids, name and device type; the cloud fragment
        // above gets only deviceId.
        if (recorderFragment == null) {
            recorderFragment = new DeviceRecoderFragment();
            Bundle args = new Bundle();
            args.putLong("ipc_id",ipcId);
            args.putInt("cid",cid);
            args.putString("ipc_name",ipcName);
            args.putInt("deviceType",mDeviceInfo.getpDeviceType());
            recorderFragment.setArguments(args);
            transaction.add(R.id.content, recorderFragment, "recorder");
        } else {
            transaction.show(recorderFragment);
        }
        transaction.commit();
    }

    /**
     * Must run before showCloudStorage or showRecorder, since both change the tab and search views
     * found here.
     */
    private void initViews() {
        leftBackIcon =(ImageView)findViewById(R.id.iv_head_title_left);
        titleText =(TextView)findViewById(R.id.tv_head_title_center);
        titleText.setText(getResources().getString(R.string.vedio_lookback));
        leftBackIcon.setOnClickListener(this);
        rightSearchIcon = (ImageView)findViewById(R.id.iv_head_title_right);
        rightSearchIcon.setImageResource(R.drawable.tab_search);
        rightSearchIcon.setOnClickListener(this);
        include_head_title = findViewById(R.id.include_head_title);
        linear_head = (LinearLayout) findViewById(R.id.linear_heard);
        recordTab = (TextView) findViewById(R.id.tv_recoder);
        cloudTab = (TextView) findViewById(R.id.cloud_storage);
        contentLayout = (FrameLayout) findViewById(R.id.content);
        recordTab.setOnClickListener(this);
        cloudTab.setOnClickListener(this);
    }

    /**
     * Kept from the last query result and passed to the recorder fragment with each new list.
     */
    private String startTime;
    private String endTime;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e("onActivityResult-1 :　" + DateFormat.format("kk:mm:ss",System.currentTimeMillis()).toString());
        if(resultCode== RESULT_OK){
            String path = FileUtils.getDeviceRecodePath(this);
            String json = data.getStringExtra("json");
            int type = data.getIntExtra("recodeType",0);
            startTime = data.getStringExtra("startTime");
            endTime = data.getStringExtra("endTime");
            // recorderFragment already exists here: the search icon that starts this request is
            // hidden by showCloudStorage in onCreate and only shown by showRecorder, which creates
            // the fragment.
            recorderFragment.setTime(startTime,endTime);
            // recodeType 2 picks the normal-recording label; any other value, including the
            // default 0, picks the alarm label.
            recorderFragment.setRecodeText((type==2) ? getString(R.string.nomal_recoder) : getString(R.string.alarm_recoder));
            List<DeviceRecoderInfo> list = new ArrayList<>();//设置到adapter里，显示在列表中
            // A parse error ends the loop, but entries read before it stay in the list, which is
            // still passed to the fragment below.
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray array = jsonObject.getJSONArray("fileList");
                for(int i=0; i<array.length(); i++){
                    DeviceRecoderInfo info = new DeviceRecoderInfo();
                    JSONObject object = array.getJSONObject(i);
                    info.setFileId(object.getLong("fileid"));
                    info.setFileSize(object.getInt("filesize"));
                    info.setRecordtype(object.getInt("recordtype"));
                    info.setEndTime(object.getString("endtime"));
                    info.setStarTtime(object.getString("starttime"));
                    // The camera id and cid are joined with no separator, so ipcId 12, cid 3 and
                    // recordtype 2 look for path/123_2_ followed by the starttime and .bmp; the
                    // thumbnail is set only if that file exists.
                    String filname = ipcId+""+cid+"_"+info.getRecordtype();
                    String savePath = (path+"/"+filname+"_"+info.getStarTtime()+".bmp");
                    if(new File(savePath).exists()){
                        info.setThumbnailPath(savePath);
                    }
                    list.add(info);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            recorderFragment.setList(list);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cloud_storage:
                showCloudStorage();
                break;
            case R.id.tv_recoder:
                showRecorder();
                break;
            case R.id.iv_head_title_left:
                finish();
                break;
            case R.id.iv_head_title_right:
                Intent intent = new Intent(VideoLookBackAcitivity.this,QueryDeviceRecoderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("ipc_id",ipcId);
                bundle.putInt("cid",cid);
                bundle.putInt("deviceType",mDeviceInfo.getpDeviceType());
                intent.putExtras(bundle);
                // Ends the fragment's refresh state before the query screen opens.
                recorderFragment.refreshComplete();
                // Request code 1; onActivityResult does not check it and reacts to any RESULT_OK.
                startActivityForResult(intent,1);
                break;
            default:
                break;
        }
    }

    /**
     * Landscape hides the title bar and tab bar so the content fills the screen; portrait brings
     * both back, and any other orientation leaves them unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            include_head_title.setVisibility(View.GONE);
            linear_head.setVisibility(View.GONE);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            include_head_title.setVisibility(View.VISIBLE);
            linear_head.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_lookback);
        initViews();
        loadIntentArgs();
        fragmentManager = getFragmentManager();
        // After recreation the FragmentManager restores the fragments itself; re-finding them by
        // tag fills the fields so the show methods reuse them instead of adding duplicates.
        if (savedInstanceState != null) {
            cloudFragment = (CloudStrogeFragment) fragmentManager.findFragmentByTag("cloud");
            recorderFragment = (DeviceRecoderFragment) fragmentManager.findFragmentByTag("recorder");
        }
        if (defaultCloud) {
            showCloudStorage();
        } else {
            showRecorder();
        }
        // For device type 2 the record tab is hidden, leaving only the cloud tab.
        if(mDeviceInfo.getpDeviceType()== 2)
            recordTab.setVisibility(View.GONE);
    }
}
