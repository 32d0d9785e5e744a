/*
 * Lists a device's alarm records under date headers, fetched from the server page by page, and
 * lets the user delete them singly or by selection. Pulling the header reloads page 1 and pulling
 * the footer asks for the next page. GetAlarmInfoThread parses each reply on the UI thread, adds
 * the records, sorts them and redraws. alarmInfos and checkedStates are parallel lists, and every
 * path that reorders or trims one brings the other back in step. Edit mode, held in the static
 * type_edit, swaps the header buttons and makes row taps toggle a check instead of opening
 * playback.
 */
package com.tg.yj.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tg.yj.personal.R;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.EventReminderInfo;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.AlarmInfoRequest;
import com.tg.yj.personal.utils.TimeFormat;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.MyListView;
import com.tg.yj.personal.view.PullToRefreshView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** [警报列表]
 *
 */
public class AlarmListActivity extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{

	public static final String ACTION_NOTIFI_MESSAGE = "com.tg.yj.admin.NOTIFI_MESSAGE";
	

	/**
	 * 应用界面类型
	 * */
	public static final String EXTRA_ACTIVITY_TYPE = "EXTRA_ACTIVITY_TYPE";
	public static final String EXTRA_DEVICE_ID = "EXTRA_DEVICE_ID";
	public static final String EXTRA_DEVICE_TYPE = "EXTRA_DEVICE_TYPE";
	
	public static final int TYPE_EVENT = 0;//事件提醒
	public static final int TYPE_ALBUM = 1;//相册
	
	public static final int PAGE_SIZE = 10;
	
	public static final int TYPE_NORMAL = -1;
	public static final int TYPE_DELETE = 0;
	
	public static final int EVENT_UPDATE_LIST = 0;
	/**
	 * Static, so its value is shared by every instance of this screen and is not reset by
	 * onCreate; TYPE_DELETE means edit mode is on.
	 */
	public static int type_edit = TYPE_NORMAL;
	
	private ImageView backButton;
	private TextView titleView;
	private TextView rightTitleView;
	private TextView leftTitleView;
	private AlarmInfoRequest request = new AlarmInfoRequest();

	/***按日期排序的比较器**/
	EventReminderInfo.DateComparator dateComparator;
	/*** 数据**/
	private List<EventReminderInfo> alarmInfos = new ArrayList<EventReminderInfo>();
	/**
	 * Holds one flag per entry of alarmInfos at the same index; the delete reply removes the rows
	 * whose flag is true.
	 */
	private List<Boolean> checkedStates = new ArrayList<Boolean>();
	
	/**
	 * True while select-all is on; getView then hides each row's delete icon and disables its play
	 * icon.
	 */
	private  boolean allSelected;	

	private int deviceId ;
	private int deviceType;
	private String imei;
	private MyListView listView;
	private Button deleteButton;
	private DateAdapter adapter;
	/**
	 * The one-based page to request next; the footer listener raises it and the header listener
	 * resets it to 1.
	 */
	private int pageNum = 1;
	private PullToRefreshView refreshView;
	private int activityType = TYPE_EVENT;
	/**
	 * Set once a page comes back shorter than PAGE_SIZE, so later footer pulls only show a tip.
	 */
	private boolean noMoreData = false;
	private String selectedIds = "";
	
	
	/**
	 * Missing extras fall back to TYPE_EVENT, device id 0 and device type 0; the device type
	 * decides which screen a row opens.
	 */
	private void readIntentExtras(){
		Intent intent = getIntent();
		activityType = intent.getIntExtra(EXTRA_ACTIVITY_TYPE, TYPE_EVENT);
		deviceId = intent.getIntExtra(EXTRA_DEVICE_ID, 0);
		LogUtil.i("event  deviceId : " + deviceId);
		deviceType = intent.getIntExtra(EXTRA_DEVICE_TYPE, 0);
		imei = ToolUtils.getImei(this);
	}
	
	/** 
	 * [请求警报列表]
	 */
	private void requestAlarmList(){
		
		LogUtil.i("currentPage----"+pageNum);
		// The shared request object is refilled on every call, so header and footer loads differ
		// only in the page number.
		request.setCurrentPersonId((int)TgApplication.getCurrentUser().getId());
		request.setDeviceId(deviceId);
		request.setPageNum(String.valueOf(pageNum));
		request.setPageSize(String.valueOf(PAGE_SIZE));
		request.setClientId(imei);
		try {
			// The sort clause is a JSON array that is URL-encoded before it is set; UTF-8 is a
			// charset every Java runtime supports, so the catch is not reached in practice.
			request.setOrderBy(URLEncoder.encode("[{\"name\":\"2\",\"type\":\"desc\"}]", "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		LogUtil.e("request : "+request.toString());
		// The fetch runs in the background, and its reply is handled in
		// GetAlarmInfoThread.onPostExecute on the UI thread.
		new GetAlarmInfoThread(request).execute();
	}
	
	private void initViews(){
		
		listView = (MyListView) findViewById(R.id.lv_list);
		refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
		deleteButton = (Button) findViewById(R.id.delete);
		
		backButton = (ImageView) findViewById(R.id.iv_head_title_left);
		rightTitleView = (TextView) findViewById(R.id.tv_head_title_right);
		titleView = (TextView) findViewById(R.id.tv_head_title_center);
		if(activityType == TYPE_EVENT){
			titleView.setText(getString(R.string.event_reminder));
		}else{
			titleView.setText(getString(R.string.alarm_look));	
		}
		
		rightTitleView.setText(getString(R.string.tv_edit));
		
		backButton.setVisibility(View.VISIBLE);
		rightTitleView.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		
		leftTitleView = (TextView) findViewById(R.id.tv_head_title_left);
		leftTitleView.setVisibility(View.GONE);
		leftTitleView.setText(getResources().getString(R.string.cancel));
		
		leftTitleView.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		rightTitleView.setOnClickListener(this);	
		
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		// onCreate builds the adapter only after this method returns, so the list gets a working
		// adapter when the first page is applied; the item listener reads the adapter field at
		// click time.
		listView.setAdapter(adapter);		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				EventReminderInfo tempEventReminderInfo = (EventReminderInfo) adapter.getItem(position);
				
				
				// In edit mode a tap only flips the row's check, both on the item and in
				// checkedStates, and then redraws.
				if(type_edit==TYPE_DELETE){
					if(tempEventReminderInfo.isCheck()){
						tempEventReminderInfo.setCheck(false);
						checkedStates.set(position, false);
					}else{
						tempEventReminderInfo.setCheck(true);
						checkedStates.set(position, true);
					}
					adapter.notifyDataSetChanged();
				}else{
					// Device type 1 expects deviceNodeid as two numbers joined by an underscore:
					// 123_4 opens OfficeActivity with ipc_id 123 and cid 4, while any other shape
					// or a parse failure does nothing.
					if(deviceType == 1){
						String deviceNodeId = tempEventReminderInfo.getDeviceNodeid();
						if(deviceNodeId != null){
							String[] ids = deviceNodeId.split("_");
							if(ids.length == 2){
								try {
									long ipcid = Long.valueOf(ids[0]);
									int cid = Integer.valueOf(ids[1]);
									Intent intent = new Intent(AlarmListActivity.this, OfficeActivity.class);
									intent.putExtra("ipc_id", ipcid);
									intent.putExtra("cid", cid);
									startActivity(intent);
								} catch (Exception e) {

								}
							}
						}
						
					}else{
						Intent intent = new Intent(AlarmListActivity.this,PlayAlarmActivity.class);
						intent.putExtra("EXTRA_ALARM_INFO", tempEventReminderInfo);
						startActivity(intent);
					}
				}
				
			}
		});
	}
	
	/**
	 * Joins the ids of the checked rows with commas, so checked ids 5 and 9 give 5,9, and sends
	 * them in one request; local rows are removed only when the reply succeeds.
	 */
	private void deleteSelected(){
		int j = 0;
		// Nothing checked sends nothing: the ids of an earlier delete are not sent again.
		selectedIds = "";
		for(int i = 0;i < alarmInfos.size();i++){
			if(alarmInfos.get(i).isCheck()){
				if(j == 0){
					selectedIds = "" + alarmInfos.get(i).getId();
				}else{
					selectedIds += ("," + alarmInfos.get(i).getId());
				}
				j++;
			}
		}
		
		if(TextUtils.isEmpty(selectedIds)){
			Toast.makeText(this, "没有选中要删除的警报", Toast.LENGTH_SHORT).show();
		}else{
			new DeleteAlarmInfoThread(selectedIds).execute();
		}
		
	}
	
	/**
	 * Multiplies by the display density and rounds by adding 0.5 before truncating: 9 at density
	 * 3.0 gives 27.5, then 27.
	 */
	public static int px2dip(Context context, float pxValue) {  
        final float scale = context.getResources().getDisplayMetrics().density;  
        return (int) (pxValue * scale + 0.5f);  
    }  
	
	/**
	 * Shared by the back key, the back icon and the cancel text: in edit mode it leaves edit mode
	 * and clears every check instead of closing the screen.
	 */
	public void finishActivity() {
		if(type_edit != TYPE_NORMAL){
			allSelected = false;
			type_edit=TYPE_NORMAL;
			deleteButton.setVisibility(View.GONE);
			leftTitleView.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			rightTitleView.setText(getString(R.string.edit));
			// Indexes alarmInfos by the positions of checkedStates, which works because the two
			// lists are kept the same length.
			for (int i = 0; i < checkedStates.size(); i++) {
				checkedStates.set(i, false);
				alarmInfos.get(i).setCheck(false);
			}
			adapter.notifyDataSetChanged();
		}else{
			finish();
		}	
	}
	
	
	
	/**
	 * Copies each record's own check flag into checkedStates; this is needed after sorting,
	 * because the sort reorders alarmInfos but leaves checkedStates in the old order.
	 */
	private void syncCheckedStates(){
		for(int i = 0; i < checkedStates.size(); i++){
			checkedStates.set(i, alarmInfos.get(i).isCheck());
		}
	}
	
	public void headerRefreshing(){
		refreshView.headerRefreshing();
	}
	
	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
			// The right header text cycles: outside edit mode it enters edit mode with nothing
			// selected; in edit mode it alternates between checking and unchecking every row.
			case R.id.tv_head_title_right:
				
				
				/** 编辑**/
				if(type_edit == TYPE_NORMAL){
					
					leftTitleView.setVisibility(View.VISIBLE);
					backButton.setVisibility(View.GONE);
					LogUtil.e("--进入编辑状态--");
					type_edit = TYPE_DELETE;
					rightTitleView.setText(getString(R.string.selectAll));
					allSelected = false;
					deleteButton.setVisibility(View.VISIBLE);
					
				}else{
					/** 全选事件**/
					if(!allSelected){
						LogUtil.e("--进入全选状态--");
						LogUtil.i("play selelctall eventReminderInfos : "+alarmInfos.size() + ", delList :"+checkedStates.size());
						rightTitleView.setText(getString(R.string.un_select_all));
						allSelected = true;
						for(int i=0; i<checkedStates.size(); i++){
							checkedStates.set(i, allSelected);
							alarmInfos.get(i).setCheck(true);
						}
						
						
						adapter.notifyDataSetChanged();
						
					/** 退出全选事件**/
					}else{
						LogUtil.e("--退出全选状态--");
						allSelected = false;
						rightTitleView.setText(getString(R.string.selectAll));
						deleteButton.setVisibility(View.VISIBLE);
						
						for(int i=0; i<checkedStates.size(); i++){
							checkedStates.set(i, allSelected);
							alarmInfos.get(i).setCheck(false);
						}
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case R.id.iv_head_title_left:
			case R.id.tv_head_title_left:
				finishActivity();
				break;
			/** 删除选中项**/
			case R.id.delete:
				// Clearing allSelected first lets getView show each row's delete and play controls
				// again once the list changes.
				allSelected=false;
				deleteSelected();		
				break;
			default:
				break;
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_reminder);
		readIntentExtras();
		initViews();
		dateComparator = new EventReminderInfo.DateComparator();
		adapter = new DateAdapter();
		// The comparator and the adapter must exist before the first reply arrives, because
		// onPostExecute sorts with one and redraws the other.
		headerRefreshing();
	}


	public class DateAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return alarmInfos.size();
		}

		@Override
		public Object getItem(int arg0) {
			return alarmInfos.get(arg0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			// Each row view is inflated once and reused through the ViewHolder tag; every field is
			// rebound below because a recycled view still shows the previous row's state.
			final EventReminderInfo tempEventReminderInfo = alarmInfos.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_time_line, parent, false);
				
				holder.dateTimeText = (TextView) convertView.findViewById(R.id.txt_date_time);
				holder.contentImage = (ImageView) convertView.findViewById(R.id.txt_date_content);
				holder.checkImage = (ImageView) convertView.findViewById(R.id.check);
				holder.playImage = (ImageView) convertView.findViewById(R.id.paly);
				holder.deleteImage = (ImageView) convertView.findViewById(R.id.item_delete);
				holder.line = convertView.findViewById(R.id.v_line);	
				holder.titleLayout = (RelativeLayout)convertView.findViewById(R.id.rl_title);
				holder.alarmText = (TextView) convertView.findViewById(R.id.tv_alarm);			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}		
			holder.alarmText.setText(alarmInfos.get(position).getAlarmContext());
			
			// The listener is replaced on each bind so it captures this row's position; it opens
			// the same screens as an item tap outside edit mode.
			holder.playImage.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					if(deviceType == 1){
						String deviceNodeId = alarmInfos.get(position).getDeviceNodeid();
						if(deviceNodeId != null){
							String[] ids = deviceNodeId.split("_");
							if(ids.length == 2){
								try {
									long ipcid = Long.valueOf(ids[0]);
									int cid = Integer.valueOf(ids[1]);
									Intent intent = new Intent(AlarmListActivity.this, OfficeActivity.class);
									intent.putExtra("ipc_id", ipcid);
									intent.putExtra("cid", cid);
									startActivity(intent);
								} catch (Exception e) {

								}
							}
						}
						
					}else{
						Intent intent = new Intent(AlarmListActivity.this,PlayAlarmActivity.class);
						intent.putExtra("EXTRA_ALARM_INFO", alarmInfos.get(position));
						startActivity(intent);
					}
					
				}
			});
			holder.deleteImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Flags this row so that a successful reply removes it locally; only this
					// row's id is sent.
					checkedStates.set(position, true);
					new DeleteAlarmInfoThread(""+alarmInfos.get(position).getId()).execute();
				}
			});
			RelativeLayout.LayoutParams lpLine = (RelativeLayout.LayoutParams) holder.line.getLayoutParams();
			// Rows are drawn as a timeline: a date header appears on the first row and wherever
			// the day differs from the row above, so rows from the same day must be adjacent.
			if(position == 0){
				
				/** 设置时间的头部**/
				holder.titleLayout.setVisibility(View.VISIBLE);
				// The first 10 characters of alarmTime, a yyyy-MM-dd date, are compared with
				// today's date; otherwise characters 5 to 9, the MM-dd part, become the header.
				if(alarmInfos.get(0).getAlarmTime().subSequence(0, 10).equals(TimeFormat.formatDate("yyyy-MM-dd", new Date()))){
					holder.dateTimeText.setText(getResources().getString(R.string.today));
				}else{
					holder.dateTimeText.setText(alarmInfos.get(0).getAlarmTime().subSequence(5, 10));
				}

				
				/** 设置线条的样称**/
				lpLine.topMargin = px2dip(getApplicationContext(),9);
				// addRule keeps one slot per verb, so the reused layout params take the new
				// anchors instead of piling them up; every branch sets both ALIGN_TOP and
				// ALIGN_BOTTOM.
				lpLine.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_title);
				lpLine.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.txt_date_content);
				
			}else{
				
				// If the row falls on the same day as the previous one, the header is hidden and
				// the connecting line spans only this row's content.
				String currentDate = alarmInfos.get(position).getAlarmTime();
				/** 如果与上一条的时间相同**/
				if(currentDate.substring(0, 10).equals(alarmInfos.get(position-1).getAlarmTime().substring(0, 10))){
					
					/** 隐藏掉平常的时间**/
					holder.titleLayout.setVisibility(View.GONE);
					lpLine.addRule(RelativeLayout.ALIGN_TOP, R.id.txt_date_content);
					lpLine.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.txt_date_content);
					lpLine.topMargin = 0;
					

				}else{
					
					/** 设置时间的头部**/
					holder.titleLayout.setVisibility(View.VISIBLE);			
					holder.dateTimeText.setText(alarmInfos.get(position).getAlarmTime().subSequence(5, 10));
						
					/** 设置线条的样称**/
					lpLine.addRule(RelativeLayout.ALIGN_TOP, R.id.rl_title);
					lpLine.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.txt_date_content);
					lpLine.topMargin = 0;
				}
				
			}		
			// With select-all on, the per-row delete icon is hidden and play is disabled.
			if(!allSelected){
				
				holder.deleteImage.setVisibility(View.VISIBLE);
				holder.playImage.setEnabled(true);
			}else{
				holder.deleteImage.setVisibility(View.GONE);
				holder.playImage.setEnabled(false);
			}
			if(tempEventReminderInfo.isCheck()){
				holder.checkImage.setVisibility(View.VISIBLE);
			}else{
				holder.checkImage.setVisibility(View.GONE);
			}
			
			holder.line.setLayoutParams(lpLine);
			
			return convertView;		
		}
	}

	public class ViewHolder {
		
		TextView dateTimeText;
		ImageView contentImage;
		ImageView deleteImage;
		ImageView checkImage;
		ImageView playImage;
		View line;
		RelativeLayout titleLayout;
		TextView alarmText;
	}	
	
	/** [获取预警列表线程]
	 *
	 */
	protected class GetAlarmInfoThread extends AsyncTask<Void,Void,String>{

		AlarmInfoRequest request;
		
		public GetAlarmInfoThread(AlarmInfoRequest request) {
			this.request = request;
		}
		@Override
		protected String doInBackground(Void... arg0) {
			return HttpUtil.getAlarmInfo(request);	
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);	
			if (result != null) {
				try {
					// A result of 0 means success, and the records sit under msg.recordList; any
					// other result shows the server's message as a tip.
					JSONObject resultRoot = new JSONObject(result);
					String resultStr = resultRoot.getString("result");
					String message = resultRoot.getString("message");
					if(resultStr.equals("0")){
						JSONObject msgJsonObject = resultRoot.getJSONObject("msg");
						JSONArray jsonArray = msgJsonObject.optJSONArray("recordList");
						if (jsonArray != null) {
							// Page 1 replaces the list; later pages append to it.
							if(pageNum==1){
								alarmInfos.clear();
								checkedStates.clear();
							}
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject item = jsonArray.getJSONObject(i);		
								EventReminderInfo eventReminderInfo = new EventReminderInfo();
								eventReminderInfo.setId(item.optInt("id"));
								eventReminderInfo.setAccountId(item.optInt("accountId"));
								eventReminderInfo.setDeviceId(item.optInt("deviceId"));
								// getString and getInt throw JSONException when the key is absent,
								// so one incomplete record ends the loop; records already added
								// are still sorted and shown by the catch block.
								eventReminderInfo.setSerialNum(item.getString("serialNum"));
								eventReminderInfo.setDeviceName(item.getString("deviceName"));
								eventReminderInfo.setAlarmTime(item.getString("alarmTime"));
								eventReminderInfo.setAlarmDuration(item.getString("alarmDuration"));
								eventReminderInfo.setAlarmType(item.getInt("alarmType"));
								eventReminderInfo.setAlarmStatus(item.optInt("alarmStatus"));
								eventReminderInfo.setAlarmContext(item.getString("alarmContext"));
								eventReminderInfo.setFileSize(item.optInt("fileSize"));
								eventReminderInfo.setAlarmLevel(item.optInt("alarmLevel"));
								eventReminderInfo.setLastPushtime(item.getString("lastPushtime"));
								eventReminderInfo.setHandlePersonId(item.optInt("handlePersonId"));
								eventReminderInfo.setHandlePersonName(item.getString("handlePersonName"));
								eventReminderInfo.setRemark(item.getString("remark"));
								eventReminderInfo.setDeviceNodeid(item.optString("deviceNodeid"));
								// deviceNodeid is split again here so the record also carries
								// ipcid and cid; a malformed number is logged and leaves them
								// unset.
								if(eventReminderInfo.getDeviceNodeid() != null){
									String[] mms = eventReminderInfo.getDeviceNodeid().split("_");
									if(mms.length == 2){
										try {
											eventReminderInfo.setIpcid(Long.valueOf(mms[0]));
											eventReminderInfo.setCid(Integer.valueOf(mms[1]));
										} catch (NumberFormatException e) {
											e.printStackTrace();
										}
									}
								}
								
								alarmInfos.add(eventReminderInfo);
								// Each new record starts unchecked, which keeps checkedStates the
								// same length as alarmInfos.
								checkedStates.add(false);
							}
							// A short page marks the end: 7 records with a PAGE_SIZE of 10 stop
							// further footer loads until the next header refresh.
							if(jsonArray.length() < PAGE_SIZE){
								noMoreData = true;
							}
							//排序
							Collections.sort(alarmInfos, dateComparator);
							// Follows the sort of the whole accumulated list, which merges
							// separate pages into one order and leaves checkedStates in the old
							// order.
							syncCheckedStates();
							listView.setAdapter(adapter);
							
							LogUtil.i("eventReminderInfos---"+alarmInfos.size());
							adapter.notifyDataSetChanged();
						}						
					}else{
						ToolUtils.showTip(getApplicationContext(), message,true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Collections.sort(alarmInfos, dateComparator);
					syncCheckedStates();
					adapter.notifyDataSetChanged();
				}
			}else if(pageNum > 1){
				pageNum--;
			}
			// Both refresh indicators are ended, whichever one started the load.
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
			// Runs after every reply, including failures, so an empty list shows the no-alarm tip.
			if(alarmInfos.size() == 0){
				ToolUtils.showTip(AlarmListActivity.this, "暂无报警消息",true);
			}
			
		}
		
	}
	
	/** [删除预警信息]
	 *
	 */
	protected class DeleteAlarmInfoThread extends AsyncTask<Void,Void, String>{

		String ids;
		public DeleteAlarmInfoThread( String ids) {
			this.ids = ids;
		}
		@Override
		protected String doInBackground(Void... arg0) {
			// Sends the comma-joined ids together with the imei read in readIntentExtras.
			return HttpUtil.deleteAlarmInfo(ids, imei);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if(result!=null){
					JSONObject resultRoot = new JSONObject(result);
					String resultStr = resultRoot.getString("result");
					String message = resultRoot.getString("message");
					if(resultStr.equals("0")){
						if(checkedStates.size()>0){
							// i moves on only when a row is kept, because removing a row shifts
							// the later rows down: flags true,false,true remove index 0, keep the
							// new index 0, then remove the last.
							for(int i = 0; i<checkedStates.size(); ){
								if(checkedStates.get(i)){
									checkedStates.remove(i);
									alarmInfos.remove(i);
								}else{
									i++;
								}
							}
						}
						// Hides the delete button, resets the right title and leaves edit mode.
						type_edit = TYPE_NORMAL;
						leftTitleView.setVisibility(View.GONE);
						backButton.setVisibility(View.VISIBLE);
						deleteButton.setVisibility(View.GONE);
						rightTitleView.setText(getString(R.string.edit));
						adapter.notifyDataSetChanged();
					}else{				
						ToolUtils.showTip(getApplicationContext(), message,true);
					}
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs on every outcome, so the flags match each record's check state before the next
			// action.
			syncCheckedStates();
		}
		
	}
	
	/** [点击back键事件]
	 *
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through finishActivity, so in edit mode it only leaves edit mode.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/** [底部加载更多的监听]
	 *
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Once the last page has been seen, it only shows a tip and ends the footer refresh.
		if(!noMoreData){
			// The page number is raised before the request and lowered again if no response
			// arrives.
			pageNum++;
			requestAlarmList();
		}else{
			ToolUtils.showTip(this.getActivity(), R.string.not_data);
			refreshView.onFooterRefreshComplete();
		}
	}

	/**下拉刷新监听
	 * @see com.tg.yj.personal.view.PullToRefreshView.OnHeaderRefreshListener#onHeaderRefresh(com.tg.yj.personal.view.PullToRefreshView)
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The list itself is not cleared here; the page-1 reply replaces it when it arrives.
		pageNum=1;
		noMoreData = false;
		requestAlarmList();
	}
}
