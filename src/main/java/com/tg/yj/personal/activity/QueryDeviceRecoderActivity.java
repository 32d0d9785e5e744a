/*
 * Lets the user choose a recording type (alarm or normal) and a start and end time, then asks for
 * the matching device recordings and hands a non-empty result back to the calling screen. The
 * query goes out through PersonManager.doSendVideoListReq, and the answer comes back through the
 * callback registered on the bound MsgService. That service is bound in onResume and unbound in
 * onPause, so results only reach this screen while it is in the foreground. The isQuerying flag
 * decides whether incoming results are handled. handleQueryResult ends either with a tip or with
 * setResult plus finish.
 */
package com.tg.yj.personal.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.date.DatePickerUtils;
import com.tg.yj.personal.view.dialog.LoadingDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.constant.VideoType;
import com.zentalix.yuanjian.family.Utils.req.SendVideoListRequest;
import com.zentalix.yuanjian.family.Utils.service.MainCallbackImp;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明 : 录像查询界面
 */
public class QueryDeviceRecoderActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Created anew in each submitQuery, so it stays null until the first query; every dismiss is
	 * guarded by a null check.
	 */
	private LoadingDialog loadingDialog;
	private ImageView backButton;
	private TextView titleText;
	private TextView queryButton;
	private Button startTimeButton;
	private Button endTimeButton;
	private ImageView pullDownIcon;
	private TextView recoderTypeText;
	private LinearLayout recodeTypeLayout;
	private TextView alarmRecoderText;
	private TextView normalRecoderText;

	private String startTimeText = "";
	private String endTimeText = "";
	private Date startTime;
	private Date endTime;
	/**
	 * 1 means alarm recordings and 2 means normal ones; initViews presets 2, so the 0 check in
	 * submitQuery only matters before initViews runs.
	 */
	private int recodeType;
	private long ipcId ;
	private int cid;
	private int deviceType;

	/**
	 * Set true by the query button and false by the back button; the callbacks ignore results
	 * while it is false.
	 */
	private boolean isQuerying;
	/**
	 * Created during construction, so it is bound to the main looper; callbacks post UI work
	 * through it.
	 */
	private Handler handler = new Handler();

	private MsgService msgService;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			LogUtil.i("aaaaaaaaaa  绑定信息回调");
			// This only runs after bindService in onResume, so the callback is registered anew on
			// each resume.
			msgService = ((MsgService.MyBinder)service).getService();
			msgService.setCallback(callback);
		}

		public void onServiceDisconnected(ComponentName className) {
			msgService.removeCallback(null);
		}
	};

	/**
	 * 信息数据回调接口
	 */
	MainCallbackImp callback = new MainCallbackImp() {

		/**
		 * 查询录像回调接口方法
		 * @param queryData 查询的录像文件信息
		 */
		@Override
		public void onCloudStorageQuery(final JSONObject queryData) {
			super.onCloudStorageQuery(queryData);
			// A null payload or a result arriving when no query is active is dropped without
			// dismissing the loading dialog.
			if (queryData !=null && isQuerying) {
				LogUtil.e("onCloudStorageQuery---"+queryData.toString());
				handler.post(new Runnable() {
					@Override
					public void run() {
						handleQueryResult(queryData);
					}
				});
			}
		}

		@Override
		public void onError(final int errCode) {
			LogUtil.i("get error : "+ errCode);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Error code 1 is shown as "no recordings in this period"; every other code
					// goes to ToolUtils.getErrorInfo for its message.
					if (errCode == 1) {
						ToolUtils.showTip(QueryDeviceRecoderActivity.this, "该时间段无录像", true);
					} else {
						ToolUtils.getErrorInfo(QueryDeviceRecoderActivity.this, errCode);
					}
				}
			});
			// This dismiss runs right away, not through the handler, so the dialog closes before
			// the posted tip appears.
			if (loadingDialog != null && isQuerying) {
				loadingDialog.dismiss();
			}
		}

		/**
		 * 获取AS上录像回调接口方法
		 */
		@Override
		public void onGetASQuery(final JSONObject gasqueryData) {
			LogUtil.e( "onGetASQuery-query--- "+gasqueryData);
			if (gasqueryData !=null && isQuerying) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						handleQueryResult(gasqueryData);
					}
				});
			}
		}
	};
	
	/**
	 * submitQuery parses the picker texts with this pattern; if parsing fails, the exception is
	 * only printed and the query is still sent without the one-day check.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

	private void readIntentExtras() {
		Intent intent = getIntent();
		// Missing extras fall back to ipcId 0, cid 1 and deviceType 0 (0 leaves paging off in
		// submitQuery).
		ipcId = intent.getLongExtra("ipc_id", 0);
		cid = intent.getIntExtra("cid", 1);
		deviceType = intent.getIntExtra("deviceType", 0);
		// recodeType is still 0 here, because initViews runs after this method.
		LogUtil.i("recodeType---"+recodeType+ " ipcId :　"+ipcId);
	}

	/**
	 * A null result, an empty "fileList" or a result with no "fileList" key all end in the "no
	 * recordings" tip; a JSONException recurses once with null to reach that branch.
	 */
	private  void handleQueryResult(JSONObject result) {
		if (result == null) {
			ToolUtils.showTip(QueryDeviceRecoderActivity.this, recodeType == 1 ? R.string.no_alarm_recode_message : R.string.no_nomal_recode_message);
			if (loadingDialog != null && isQuerying) {
				loadingDialog.dismiss();
			}
		} else {
			try {
				JSONArray fileList = result.getJSONArray("fileList");
				if (fileList.length() > 0) {
					Intent intent = new Intent();
					// The caller receives the whole JSON as text, together with the type and the
					// exact time strings that were queried.
					intent.putExtra("json", result.toString());
					intent.putExtra("recodeType", recodeType);
					intent.putExtra("startTime", startTimeText);
					intent.putExtra("endTime", endTimeText);
					setResult(RESULT_OK, intent);
	
					// finish() does not stop this method, so the dialog dismiss below still runs.
					finish();
					if (loadingDialog != null && isQuerying) {
						loadingDialog.dismiss();
					}
				} else {
					ToolUtils.showTip(QueryDeviceRecoderActivity.this, recodeType == 1 ? R.string.no_alarm_recode_message : R.string.no_nomal_recode_message);
					if (loadingDialog != null && isQuerying) {
						loadingDialog.dismiss();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handleQueryResult(null);
			}
		}
	}

	private void initViews() {

		backButton = (ImageView)findViewById(R.id.iv_head_title_left);
		backButton.setOnClickListener(this);
		titleText = (TextView)findViewById(R.id.tv_head_title_center);
		titleText.setText(R.string.device_recode_query);

		queryButton = (TextView)findViewById(R.id.start_query);
		queryButton.setOnClickListener(this);
		
		startTimeButton = (Button)findViewById(R.id.start_time);
		startTimeButton.setOnClickListener(this);
		
		endTimeButton = (Button)findViewById(R.id.end_time);
		endTimeButton.setOnClickListener(this);
		
		pullDownIcon = (ImageView)findViewById(R.id.pull_down);
		pullDownIcon.setOnClickListener(this);
		
		recodeTypeLayout = (LinearLayout)findViewById(R.id.ll_recode_type);
		
		recoderTypeText = (TextView)findViewById(R.id.tv_recoder_type);
		
		alarmRecoderText = (TextView)findViewById(R.id.alarm_recoder);
		alarmRecoderText.setOnClickListener(this);
		
		normalRecoderText = (TextView)findViewById(R.id.nomal_recoder);
		normalRecoderText.setOnClickListener(this);
		
		// The default selection is normal recordings, with the type dropdown hidden.
		recoderTypeText.setText(R.string.nomal_recoder);
		recodeType = 2;
		recodeTypeLayout.setVisibility(View.GONE);
		pullDownIcon.setVisibility(View.VISIBLE);
	}

	/**
	 * A start time is accepted only if it is not in the future and is strictly before any chosen
	 * end time. For example, with the end at 10:00, picking 10:00 as the start is rejected.
	 */
	private void pickStartTime() {
		DatePickerUtils.getInstance(this)
		.datetimePicker(startTime, getString(R.string.query_start_time), new DatePickerUtils.OnDatetimeSetListener() {
			@Override
			public void onDatetimeSet(String datetime, Date date) {
				if (date != null) {
					LogUtil.e("date : "+date +"new Date() : "+new Date() );
					// compareTo <= 0 also allows a time exactly equal to now.
					if (date.compareTo(new Date())<=0) {
						if (endTime != null) {
							if (date.compareTo(endTime)<0) {
								startTimeButton.setText(datetime);
								startTime = date;
								startTimeText =datetime;
							} else {
								ToolUtils.showTip(QueryDeviceRecoderActivity.this, R.string.start_less_end);
							}
						} else {
							startTimeButton.setText(datetime);
							startTime = date;
							startTimeText = datetime;
						}
					} else{
						ToolUtils.showTip(QueryDeviceRecoderActivity.this, R.string.time_former_now);
					}
				}
			}
		});
	}

	/**
	 * Mirrors pickStartTime: the end time must not be in the future and must be strictly after any
	 * chosen start time.
	 */
	private void pickEndTime() {
		DatePickerUtils.getInstance(this)
		.datetimePicker(endTime, getString(R.string.query_end_time), new DatePickerUtils.OnDatetimeSetListener() {
			@Override
			public void onDatetimeSet(String datetime, Date date) {
				if (date != null) {
					if (date.compareTo(new Date())<=0) {
						if (startTime != null) {
							if (date.compareTo(startTime)>0) {
								endTimeButton.setText(datetime);
								endTime = date;
								endTimeText =datetime;
							} else {
								ToolUtils.showTip(QueryDeviceRecoderActivity.this, R.string.end_more_start);
							}
						} else {
							endTimeButton.setText(datetime);
							endTime = date;
							endTimeText = datetime;
						}
					} else{
						ToolUtils.showTip(QueryDeviceRecoderActivity.this, R.string.time_former_now);
					}
				}
			}
		});
	}

	private void submitQuery() {
		if (recodeType == 0) {
			ToolUtils.showTip(this, R.string.choose_device_recoder_type);
		} else if (TextUtils.isEmpty(startTimeText) || TextUtils.isEmpty(endTimeText)) {
			ToolUtils.showTip(this, R.string.tip_select_period);
		} else {
			try {
				Date startDate = dateFormat.parse(startTimeText);
				Date endDate = dateFormat.parse(endTimeText);
				// Integer division rounds down. A span of 23h59m gives 0 and is allowed, while
				// exactly 24h gives 1 and is rejected.
				long leatDay = (endDate.getTime() - startDate.getTime()) / (1000 * 60 * 60 * 24);
				if (leatDay >= 1) {
					ToolUtils.showTip(this, "查询的时间不能大于一天", true);
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			SendVideoListRequest request = new SendVideoListRequest();
			request.setDeviceid(ipcId);
			request.setCid(cid);
			// Only deviceType 1 sends paging fields (page 1, 100 items); other device types send
			// none.
			if (deviceType == 1) {
				request.setPageIndex(1);
				request.setPageSize(100);
			}
			request.setStarttime(startTimeText);
			request.setEndtime(endTimeText);

			// The dialog shows before the request is sent and is closed later by a callback or by
			// handleQueryResult.
			loadingDialog = LoadingDialog.getInstance(QueryDeviceRecoderActivity.this, getString(R.string.querying));
			loadingDialog.show();

			// Any type other than 1 (here 2) is sent as the normal recording type.
			if (recodeType == 1) {
				request.setType(VideoType.VIDEO_TYPE_ALARM.getType());
			} else {
				request.setType(VideoType.VIDEO_TYPE_FORMAT.getType());
			}

			LogUtil.d(" request Type :　"+request.getType()+" ipcId : "+ipcId+" cid :　"+ cid + " startTime : "+ startTimeText + " endTime :　"+ endTimeText);
			// Returns at once; the answer arrives later through onCloudStorageQuery, onGetASQuery
			// or onError.
			PersonManager.getPersonManager().doSendVideoListReq(request);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The dropdown closes again when a type is chosen or when a touch reaches onTouchEvent.
		case R.id.pull_down :
			recodeTypeLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.start_time:
			pickStartTime();
			break;
		case R.id.end_time :
			pickEndTime();
			break;
		case R.id.alarm_recoder :
			recodeTypeLayout.setVisibility(View.GONE);
			recoderTypeText.setText(R.string.alarm_recoder);
			recodeType = 1;
			break;
		case R.id.nomal_recoder :
			recodeTypeLayout.setVisibility(View.GONE);
			recoderTypeText.setText(R.string.nomal_recoder);
			recodeType = 2;
			break;
		case R.id.start_query :
			// The flag is set before validation, so it stays true even when submitQuery only shows
			// a tip.
			isQuerying = true;
			submitQuery();
			break;
		case R.id.iv_head_title_left:
			isQuerying = false;
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_query_device_recoder);
		readIntentExtras();
		initViews();
	}
	@Override
	protected void onPause() {
		// The callback is removed before unbinding; each pause unbinds the binding made by the
		// matching onResume.
		super.onPause();
		if (msgService != null) {
			msgService.removeCallback(callback);
		}
		unbindService(serviceConnection);
	}
	@Override
	protected void onResume() {
		super.onResume();

		Intent it = new Intent(this, MsgService.class);
		bindService(it, serviceConnection, BIND_AUTO_CREATE);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Only touches that no child view consumes reach this method and close the type dropdown.
		recodeTypeLayout.setVisibility(View.GONE);

		return super.onTouchEvent(event);
	}
}
