/*
 * Shows the recordings of one device channel as a list that is filled page by page from replies of
 * a bound MsgService. onResume binds the service, and onServiceConnected registers the callback
 * and starts a header refresh while the list is empty. A header or footer pull sets loadingMore
 * and calls requestRecordList, which sends a SendVideoListRequest through PersonManager. Replies
 * come back on the callback, are posted to the handler and parsed by handleQueryResult into
 * recordList, which the adapter draws. The label in typeText picks alarm or normal recordings, and
 * tapping a row opens DeviceRecoderActivity, whose returned screenshot becomes that row's
 * thumbnail.
 */
package com.tg.yj.personal.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.DeviceRecoderActivity;
import com.tg.yj.personal.entity.DeviceRecoderInfo;
import com.tg.yj.personal.utils.DensityUtils;
import com.tg.yj.personal.utils.FileUtils;
import com.tg.yj.personal.utils.TimeFormat;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.PullToRefreshView;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.constant.VideoType;
import com.zentalix.yuanjian.family.Utils.req.SendVideoListRequest;
import com.zentalix.yuanjian.family.Utils.service.MainCallbackImp;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pulling the header reloads from page 1 and replaces the rows; pulling the footer asks for the
 * next page and appends its rows.
 */
public class DeviceRecoderFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener {
    private View rootView;
    public static final int DEVICE_RECODER_TYPE_ALARM = 1;
    public static final int DEVICE_RECODER_TYPE_NOMAL = 2;
    private ListView listView;
    private TextView typeText;
    private TextView emptyView;
    private PullToRefreshView pullToRefreshView;
    private RecordAdapter adapter;
    private List<DeviceRecoderInfo> recordList;
    private long ipcId;
    private int cid;
    private int deviceType;
    /**
     * True after a footer pull and false after a header pull; it is not reset when a load
     * finishes, so it keeps its value until the next pull.
     */
    private boolean loadingMore;
    /**
     * The query window; initArguments sets the default and setTime replaces it, and if either end
     * is empty requestRecordList sends nothing.
     */
    private String startTime = "";
    private String endTime = "";
    /**
     * The Bundle from getArguments, kept so a row click can add to it and pass the device keys on
     * to the player activity.
     */
    Bundle arguments;
    /**
     * Directory searched for thumbnail .bmp files while replies are parsed; onCreateView sets it
     * before any request can be made.
     */
    String recordDir;
    /**
     * Shared by every getView call; it holds the holder of the row being bound at that moment.
     */
    ViewHolder viewHolder = null;
    private MsgService msgService;
    /**
     * Created with the fragment, so service callbacks post their view work to the thread that
     * built the fragment instead of touching views on the service's thread.
     */
    private Handler handler = new Handler();
    /**
     * Row last opened from the list; onActivityResult writes the returned thumbnail into that row.
     */
    private int selectedIndex;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.i("aaaaaaaaaa  绑定信息回调");
            // The cast works only for a binder returned by MsgService in this process.
            MsgService.MyBinder myBinder = (MsgService.MyBinder) service;
            msgService = myBinder.getService();
            msgService.setCallback(callback);
            // The first list is asked for once its reply can reach this fragment (a reply that
            // comes before the callback is set is lost).
            if (recordList.isEmpty()) {
                pullToRefreshView.headerRefreshing();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            msgService.removeCallback(null);
        }
    };

    /**
     * Both query replies go through handleQueryResult, and each is posted to the handler before
     * any view is touched.
     */
    MainCallbackImp callback = new MainCallbackImp() {
        @Override
        public void onCloudStorageQuery(final JSONObject object) {
            super.onCloudStorageQuery(object);
            LogUtil.e("onCloudStorageQuery---" + object.toString());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleQueryResult(object);
                }
            });
        }
        @Override
        public void onError(int errorCode) {
            final int errCode = errorCode;
            LogUtil.i("get error : " + errorCode);
            // A failed first-page load shows the empty view; a failed load-more leaves the rows
            // already shown.
            if (!loadingMore) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }
            handler.post(new Runnable() {
                @Override
                public void run() {

                    pullToRefreshView.onHeaderRefreshComplete();
                    pullToRefreshView.onFooterRefreshComplete();
                    // Error code 1 gets its own tip about the time window; every other code is
                    // turned into a message by ToolUtils.getErrorInfo. Both refresh indicators are
                    // stopped first, so a failure always ends the spinner.
                    if (errCode == 1) {
                        ToolUtils.showTip(getActivity(), "该时间段无录像", true);
                    } else {
                        ToolUtils.getErrorInfo(getActivity(), errCode);
                    }
                }
            });

        }
        @Override
        public void onGetASQuery(final JSONObject object) {
            LogUtil.e("onGetASQuery--recoder-- " + object.toString());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handleQueryResult(object);
                }
            });
        }
    };
    /**
     * pageSize is the rows per page, pageIndex the page being requested and currentPage the last
     * page whose rows arrived. Example: a header pull sets currentPage 1 and pageIndex 1; a footer
     * pull asks for page 2; if page 2 has rows currentPage becomes 2, and if it is empty
     * currentPage stays 1, so the next footer pull asks for page 2 again.
     */
    private int pageSize = 100;
    private int pageIndex = 1;
    private int currentPage = 1;
    /**
     * Builds the list and its listeners; typeText starts on the normal label, which
     * requestRecordList reads to pick the request type.
     */
    private void initViews() {
        listView = (ListView) rootView.findViewById(R.id.lv);
        typeText = (TextView) rootView.findViewById(R.id.tv_device_recoder_type);
        typeText.setText(R.string.nomal_recoder);
        emptyView = (TextView) rootView.findViewById(R.id.enptyView);
        pullToRefreshView = (PullToRefreshView) rootView.findViewById(R.id.pull_to_refresh_view);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);

        // Starts empty, which is what makes onServiceConnected start the first load.
        recordList = new ArrayList<DeviceRecoderInfo>();


        emptyView.setVisibility(View.GONE);

        adapter = new RecordAdapter();
        adapter.setRecordList(recordList);
        listView.setAdapter(adapter);

        // The chosen row and the device type are added to the same arguments Bundle, so ipc_id and
        // cid travel with them; request code 1 is used, but onActivityResult only checks the
        // result code.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DeviceRecoderActivity.class);
                arguments.putSerializable("device_recode_info", (Serializable) recordList.get(position));
                arguments.putInt("deviceType", deviceType);
                selectedIndex = position;
                intent.putExtras(arguments);
                startActivityForResult(intent, 1);
            }
        });

        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty view retries with the same header refresh used for the first
                // load.
                pullToRefreshView.headerRefreshing();
            }
        });
    }

    /**
     * Turns a query reply into rows. A null reply is handled like an empty result: empty view, a
     * tip chosen by the current label, and both indicators stopped.
     */
    private void handleQueryResult(JSONObject object) {

        if (object == null) {
            emptyView.setVisibility(View.VISIBLE);

            if(typeText.getText().toString().equals(getString(R.string.alarm_recoder))){
                ToolUtils.showTip(getActivity(), getString(R.string.no_alarm_recode_message), true);
            }else{
                ToolUtils.showTip(getActivity(), getString(R.string.no_nomal_recode_message), true);
            }

            pullToRefreshView.onHeaderRefreshComplete();
            pullToRefreshView.onFooterRefreshComplete();
            return;
        }
        // A header load replaces the rows; a footer load keeps them and appends the new page.
        if (!loadingMore) {
            recordList.clear();
        }
        try {
            JSONArray jsonArray = object.getJSONArray("fileList");
            if (jsonArray.length() > 0) {
                emptyView.setVisibility(View.GONE);
                // currentPage moves forward only when a load-more page really holds rows.
                if (loadingMore) {
                    currentPage = pageIndex;
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    DeviceRecoderInfo info = new DeviceRecoderInfo();
                    JSONObject obj = jsonArray.getJSONObject(i);
                    info.setFileId(obj.getLong("fileid"));
                    info.setFileSize(obj.getInt("filesize"));
                    info.setRecordtype(obj.getInt("recordtype"));
                    info.setEndTime(obj.getString("endtime"));
                    info.setStarTtime(obj.getString("starttime"));
                  
                    // The thumbnail name joins ipcId and cid with no separator, then the record
                    // type and start time. Example: ipcId 12, cid 34, recordtype 2 and start time
                    // S give recordDir/1234_2_S.bmp.
                    String fileName = ipcId+"";
                    fileName +=cid+"_";
                    fileName +=info.getRecordtype()+"";

                    String thumbnailFile = recordDir + "/" + fileName +"_"+ info.getStarTtime() + ".bmp";

                    // The path is set only when the file exists; otherwise the row keeps the
                    // thumbnail path DeviceRecoderInfo already holds.
                    if (new File(thumbnailFile).exists())
                        info.setThumbnailPath(thumbnailFile);

                    recordList.add(info);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
                if (loadingMore) {
                    ToolUtils.showTip(getActivity(), getString(R.string.not_data), true);
                } else {
                    if(typeText.getText().toString().equals(getString(R.string.alarm_recoder))){
                        ToolUtils.showTip(getActivity(), getString(R.string.no_alarm_recode_message), true);
                    }else{
                        ToolUtils.showTip(getActivity(), getString(R.string.no_nomal_recode_message), true);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.e("nomalList : "+recordList.size());
        // From here on the ListView itself shows emptyView whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        adapter.setRecordList(recordList);
        adapter.notifyDataSetChanged();

        pullToRefreshView.onHeaderRefreshComplete();
        pullToRefreshView.onFooterRefreshComplete();
    }

    /**
     * The default window runs from 00:00:00 today until now, in "yyyy-MM-dd HH:mm:ss" form. The
     * fragment expects arguments that hold ipc_id and cid.
     */
    private void initArguments() {
        arguments = getArguments();
        ipcId = arguments.getLong("ipc_id");
        cid = arguments.getInt("cid");
        deviceType = arguments.getInt("deviceType",0);
        startTime = TimeFormat.formatDate("yyyy-MM-dd", new Date());
        startTime = startTime + " 00:00:00";
        endTime = TimeFormat.formatDate("yyyy-MM-dd HH:mm:ss", new Date());
        LogUtil.i("deviceType---"+ deviceType +" ipcId :　" + ipcId + " startTime ：　"+startTime + " endTime : "+endTime);
    }

    /**
     * Works out the page to ask for from loadingMore, then sends one query for the current window
     * and label.
     */
    private void requestRecordList() {


        // currentPage is the last page loaded. It advances when that page's rows arrive, so the
        // following footer load asks for the page after it.
        if (loadingMore) {
            // Example: with currentPage 3, a footer pull asks for page 4.
            pageIndex = (currentPage + 1);
        } else {
            pageSize = 100;
            currentPage = 1;
            pageIndex = (currentPage);
        }
        LogUtil.e("pageSize :　"+pageSize + " , pageIndex : "+pageIndex + " , currentPage : "+currentPage);

        // The paging fields are already updated when this check stops the request.
        if (TextUtils.isEmpty(startTime) || TextUtils.isEmpty(endTime)) {
            ToolUtils.showTip(getActivity(), R.string.tip_select_period);
            return;
        }

        SendVideoListRequest request = new SendVideoListRequest();
        request.setDeviceid(ipcId);
        request.setCid(cid);

        // Only deviceType 1 sends paging fields. Other devices get one query without them, so a
        // footer pull on them just shows the no-more-data tip and stops the footer.
        if(deviceType == 1){
            request.setPageSize(pageSize);
            request.setPageIndex(pageIndex);
        } else if (loadingMore) {
            ToolUtils.showTip(getActivity(), getString(R.string.not_data), true);
            pullToRefreshView.onFooterRefreshComplete();
            return;
        }
        request.setStarttime(startTime);
        request.setEndtime(endTime);

        // The label text decides the type: the alarm label asks for alarm recordings, and any
        // other text asks for the normal type.
        if (typeText.getText().toString().equals(getString(R.string.alarm_recoder))) {
            request.setType(VideoType.VIDEO_TYPE_ALARM.getType());
        } else {
            request.setType(VideoType.VIDEO_TYPE_FORMAT.getType());
        }

        LogUtil.d(" request Type :　" + request.getType() + " ipcId : " + ipcId + " cid :　" + cid + " startTime : " + startTime + " endTime :　" + endTime);
        // No result comes back from this call; the reply arrives later on the registered callback.
        PersonManager.getPersonManager().doSendVideoListReq(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Only a RESULT_OK return changes the list; the row at selectedIndex gets the screenshot
        // path and is redrawn.
        if (resultCode == activity.RESULT_OK) {
            String path = data.getStringExtra("screenshotPath");
            recordList.get(selectedIndex).setThumbnailPath(path);
            adapter.setRecordList(recordList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds its own reference to the list; it is the same object as the fragment's recordList
     * until setList or setRecordList hands it another.
     */
    private class RecordAdapter extends BaseAdapter {
        private List<DeviceRecoderInfo> recordList;

        public void setRecordList(List<DeviceRecoderInfo> recordList) {
            this.recordList = recordList;
        }

        @Override
        public int getCount() {
            return this.recordList.size();
        }

        @Override
        public Object getItem(int position) {
            return recordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final DeviceRecoderInfo recordInfo = recordList.get(position);

            // A new row is inflated only when no recycled view is offered; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_device_recoder_fragment, parent, false);
                viewHolder.dateText = (TextView) convertView.findViewById(R.id.back_date);
                viewHolder.totalTimeText = (TextView) convertView.findViewById(R.id.play_total_time);
                viewHolder.verticalLine = convertView.findViewById(R.id.back_v_line);
                viewHolder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.back_rl_title);
                viewHolder.thumbnailImage = (ImageView) convertView.findViewById(R.id.back_image);
                viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.back_paly);
                viewHolder.circleIcon = (ImageView) convertView.findViewById(R.id.back_circle);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The timeline line of the first row starts 9dp lower, and every other row's line
            // starts at the top; both rules stretch it from the title block to the content block.
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) viewHolder.verticalLine.getLayoutParams();
            if (position == 0) {
                linearParams.topMargin = DensityUtils.dp2px(getActivity(), 9.0F);
            } else {
                linearParams.topMargin = 0;
            }
           
            linearParams.addRule(RelativeLayout.ALIGN_TOP, R.id.back_rl_title);
            linearParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.back_rl_content);
            viewHolder.verticalLine.setLayoutParams(linearParams);
            
            viewHolder.dateText.setText(recordInfo.getStarTtime());
            // The duration text is worked out by TimeFormat.getTimeSubtraction from the end and
            // start strings.
            viewHolder.totalTimeText.setText(TimeFormat.getTimeSubtraction(recordInfo.getEndTime(), recordInfo.getStarTtime()));
          

            // The file is checked at draw time as well, so a thumbnail deleted after parsing falls
            // back to the default icon; decoding uses inSampleSize 3 to keep the bitmap small.
            if(new File(recordInfo.getThumbnailPath()).exists()){

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 3;
                Bitmap bitmap = BitmapFactory.decodeFile(recordInfo.getThumbnailPath(), options);
                viewHolder.thumbnailImage.setImageBitmap(bitmap);
                LogUtil.e("info.getThumbnailPath()-- "+recordInfo.getThumbnailPath());
            }else{
                viewHolder.thumbnailImage.setImageResource(R.drawable.device_normal_icon);
            }

            return convertView;
        }
    }

    /**
     * Caches the row's child views so getView does not look them up again for recycled rows.
     */
    class ViewHolder {
        RelativeLayout titleLayout;
        TextView dateText;
        TextView totalTimeText;
        View verticalLine;
        ImageView thumbnailImage;
        ImageView playIcon;
        ImageView circleIcon;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // recordDir is set before initViews so it is ready before the first reply can be parsed.
        rootView = inflater.inflate(R.layout.fragment_device_recoder, container, false);
        recordDir = FileUtils.getDeviceRecodePath(getActivity());
        initArguments();
        initViews();
        return rootView;
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // The flag is set before the request so the request, the reply and error handling all see
        // the same mode.
        loadingMore = true;
        requestRecordList();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadingMore = false;
        requestRecordList();
    }
    @Override
    public void onPause() {
        super.onPause();
        // The callback is removed and the service unbound on each pause, so replies that arrive
        // while paused are not handled here.
        if (msgService != null) {
            msgService.removeCallback(callback);
            msgService = null;
        }
        getActivity().unbindService(serviceConnection);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds again on each resume; onServiceConnected then registers the callback again and
        // reloads only if the list is still empty.
        getActivity().bindService(new Intent(getActivity(), MsgService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Lets the host stop both refresh indicators without loading.
     */
    public void refreshComplete() {
        LogUtil.e("refreshComplete---");
        pullToRefreshView.onHeaderRefreshComplete();
        pullToRefreshView.onFooterRefreshComplete();
    }
    /**
     * Replaces the list object for both the fragment and the adapter; a later header load clears
     * and refills this new list.
     */
    public void setList(List<DeviceRecoderInfo> recordList) {
        this.recordList = recordList;
        adapter.setRecordList(recordList);
        adapter.notifyDataSetChanged();
    }
    /**
     * The label is also the type selector: setting the alarm label makes the next request and the
     * empty tips use the alarm type.
     */
    public void setRecodeText(String text) {
        typeText.setText(text);
    }

    /**
     * Only stores the window; nothing is requested until the next refresh.
     */
    public void setTime(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
