/*
 * Lists one device's cloud recordings for a chosen day in a paged pull-to-refresh list, with a
 * date picker that reloads the list for the picked day. A header pull asks loadCloudFiles for page
 * 1 and replaces the rows; a footer pull asks for the page after pageBean's current one and
 * appends. Each request runs in its own CloudFileListTask, and ThumbnailTask then fetches preview
 * images for the rows. cloudFileList and adapterCloudFileList get the same entries in the same
 * order: the adapter draws the second, while item clicks read the first. Each header load raises
 * loadGeneration, which makes responses to earlier requests be ignored.
 */
package com.tg.yj.personal.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.PlayURLVideoActivity;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.album.CloudFileInfo;
import com.tg.yj.personal.entity.album.CloudFileRequest;
import com.tg.yj.personal.entity.pageBean;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.utils.DensityUtils;
import com.tg.yj.personal.utils.TimeFormat;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.MyListView;
import com.tg.yj.personal.view.PullToRefreshView;
import com.tg.yj.personal.view.TimePopupWindow;
import com.tg.yj.personal.view.pickview.WheelTime;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudStrogeFragment extends Fragment
		implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private View view;

	private PullToRefreshView mPullToRefreshView;

	/** 时间控件弹出层 */
	private TimePopupWindow pwTime;
	/** 时间文本 */
	private TextView tv_time;

	private MyListView lv;
	private CloudFileAdapter cloudAdapter;
	/**
	 * Clicked rows are looked up here by position. This works because every add and clear is
	 * mirrored in adapterCloudFileList.
	 */
	private List<CloudFileInfo> cloudFileList;
	private List<CloudFileInfo> adapterCloudFileList;
	protected CloudFileRequest cloudFileRequest = new CloudFileRequest();
	private String deviceId;
	/**
	 * Query window strings in yyyy-MM-dd HH:mm:ss form, set to a full day in onCreateView and in
	 * the date picker.
	 */
	private String beginTime, endTime, nowDate;
	/**
	 * Set just before each request and captured by the CloudFileListTask that loadCloudFiles
	 * creates, which uses it to choose between append and replace.
	 */
	private boolean isPullLoadData;
	/** Raised by each header load; responses from an earlier value are discarded. */
	private int loadGeneration;
	/**
	 * Page state from the last accepted response. Its current page drives the next footer load,
	 * and its page size fills every request.
	 */
	private pageBean pageBean = new pageBean();
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	class CloudItemHolder {
		TextView dateLabel;
		TextView durationLabel;
		View verticalLine;
		RelativeLayout titleLayout;
		ImageView thumbnailView;
		ImageView playButton;
		ImageView circleView;
	}

	/**
	 * One holder field shared by all rows; getView reassigns it on each call before using it.
	 */
	CloudItemHolder viewHolder = null;

	class CloudFileAdapter extends BaseAdapter {
		private List<CloudFileInfo> files;

		public void setFiles(List<CloudFileInfo> files) {
			this.files = files;
		}

		@Override
		public int getCount() {
			return files.size();
		}

		@Override
		public Object getItem(int position) {
			return files.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CloudFileInfo cloudFile = files.get(position);
			if (convertView == null) {
				viewHolder = new CloudItemHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_cloudstroge_fragment, parent,
						false);

				viewHolder.dateLabel = (TextView) convertView.findViewById(R.id.back_date);
				viewHolder.durationLabel = (TextView) convertView.findViewById(R.id.play_total_time);
				viewHolder.verticalLine = convertView.findViewById(R.id.back_v_line);
				viewHolder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.back_rl_title);
				viewHolder.thumbnailView = (ImageView) convertView.findViewById(R.id.back_image);
				viewHolder.playButton = (ImageView) convertView.findViewById(R.id.back_paly);
				viewHolder.circleView = (ImageView) convertView.findViewById(R.id.back_circle);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CloudItemHolder) convertView.getTag();
			}
			// The timeline line starts 9dp lower on the first row and flush on the rest, and it
			// stretches from the title block to the content block.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.verticalLine.getLayoutParams();
			if (position == 0)
				params.topMargin = DensityUtils.dp2px(getActivity(), 9.0F);
			else
				params.topMargin = 0;
			params.addRule(RelativeLayout.ALIGN_TOP, R.id.back_rl_title);
			params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.back_rl_content);
			viewHolder.verticalLine.setLayoutParams(params);

			// For a begin time in yyyy-MM-dd HH:mm:ss form, indexes 11 to 18 are the HH:mm:ss part
			// shown as the row time.
			viewHolder.dateLabel.setText(cloudFile.getBegintime().subSequence(11, 19));
			viewHolder.durationLabel.setText(TimeFormat.getTimeSubtraction(cloudFile.getEndtime(), cloudFile.getBegintime()));
			// Rows show a placeholder until ThumbnailTask has set a bitmap and notified the
			// adapter.
			if (cloudFile.thumbnail == null) {
				viewHolder.thumbnailView.setImageDrawable(getResources().getDrawable(R.drawable.video_normal_icon));
			} else {
				viewHolder.thumbnailView.setImageBitmap(cloudFile.thumbnail);
			}
			return convertView;
		}

	}

	class ThumbnailTask extends AsyncTask<Void, Void, String> {
		// Taken on the UI thread when the task is created, so later clears do not affect it.
		private final List<CloudFileInfo> files = new ArrayList<>(adapterCloudFileList);

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			cloudAdapter.notifyDataSetChanged();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The loop walks the snapshot, so the shared lists may change while it runs.
			for (int i = 0; i < files.size(); i++) {
				// Each run fetches a 200 by 200 preview for every row in the snapshot, including
				// rows whose preview an earlier run already fetched.
				files.get(i).thumbnail = ToolUtils.getNetWorkVideoThumbnail(files.get(i).fileUrl, 200, 200);
			}
			return null;
		}

	}

	public void headerRefreshing() {
		mPullToRefreshView.headerRefreshing();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_cloud_stroge, container, false);
		lv = (MyListView) view.findViewById(R.id.lv);
		mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		nowDate = TimeFormat.formatDate("yyyy-MM-dd", new Date());
		// The query covers the whole selected day, from 00:00:00 to 23:59:59.
		endTime = nowDate + " 23:59:59";
		LogUtil.e("endTime----" + endTime + "  nowDate : " + nowDate);
		beginTime = nowDate + " 00:00:00";
		tv_time.setText(nowDate);
		// A missing deviceId argument falls back to 1. The id is kept as a string for the request
		// and parsed back to a long on click.
		deviceId = getArguments().getLong("deviceId", 1L) + "";

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
		cloudFileList = new ArrayList<>();
		adapterCloudFileList = new ArrayList<>();
		headerRefreshing();
		pwTime = new TimePopupWindow(getActivity(), WheelTime.Type.YEAR_MONTH_DAY);
		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date) {
				// yyyy-MM-dd 字符串按字典序比较即为日期先后
				if (TimeFormat.formatDate("yyyy-MM-dd", date).compareTo(TimeFormat.formatDate("yyyy-MM-dd", new Date())) > 0) {
					ToolUtils.showTip(getActivity(), "查询时间应小于当前时间", true);
				} else {
					tv_time.setText(TimeFormat.formatDate("yyyy-MM-dd", date));
                    // Old rows are cleared before the request so the previous day's files do not
                    // show while loading. The header refresh then sends one request, for the
                    // picked day, whose response replaces the list.
                    adapterCloudFileList.clear();
                    cloudFileList.clear();
                    cloudAdapter.notifyDataSetChanged();
					endTime = TimeFormat.formatDate("yyyy-MM-dd", date) + " 23:59:59";
					beginTime = TimeFormat.formatDate("yyyy-MM-dd", date) + " 00:00:00";
					headerRefreshing();
				}
			}
		});

		// The adapter holds adapterCloudFileList itself, so clears and adds on that list show
		// after notifyDataSetChanged without another setFiles call.
		cloudAdapter = new CloudFileAdapter();
		cloudAdapter.setFiles(adapterCloudFileList);
		lv.setAdapter(cloudAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), PlayURLVideoActivity.class);
				intent.putExtra("EXTRA_VIDEO_PATH", cloudFileList.get(position).fileUrl);
				// PlayURLVideoActivity reads the device id as a long.
				intent.putExtra("deviceId", Long.parseLong(deviceId));
				intent.putExtra("fileId", cloudFileList.get(position).getId());
				getActivity().startActivity(intent);
			}
		});
		tv_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwTime.showAtLocation(tv_time, Gravity.BOTTOM, 0, 0, new Date());
			}
		});

		return view;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Footer loads do not raise loadGeneration, so a page 1 load started later still discards
		// this page's response.
		isPullLoadData = true;
		loadCloudFiles(isPullLoadData);
	}

	private void loadCloudFiles(boolean isNext) {

		// A fresh request object per call means a task already in flight keeps its own parameters
		// when the next load changes beginTime, endTime or the page.
		cloudFileRequest = new CloudFileRequest();
		if (isNext) {
			// Example: after page 2 has been accepted, a footer pull requests page 3.
			cloudFileRequest.pageNum = "" + (pageBean.getCurrentPage() + 1);
		} else {
			cloudFileRequest.pageNum = 1 + "";
			// The generation is raised here, before the task captures it, so every task still in
			// flight becomes stale.
			loadGeneration++;
		}
		cloudFileRequest.accountId = TgApplication.getCurrentUser().getId() + "";
		cloudFileRequest.deviceId = deviceId;
		LogUtil.i("deviceId :　" + deviceId);

		cloudFileRequest.fileType = "0";
		cloudFileRequest.fileCategory = "2";
		cloudFileRequest.beginTime = beginTime;
		cloudFileRequest.endTime = endTime;
		cloudFileRequest.pageSize = pageBean.getPageSize() + "";
		cloudFileRequest.clientId = ToolUtils.getTerminalId(getActivity());
		try {
			// The sort spec is sent as URL-encoded JSON. UTF-8 is always supported by the
			// platform, so the catch only satisfies the checked exception.
			cloudFileRequest.orderBy = URLEncoder.encode("[{\"name\":\"2\",\"type\":\"desc\"}]", "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Each load needs a new task because an AsyncTask can execute only once. Each task gets
		// its own request object, created at the start of this method.
		CloudFileListTask task = new CloudFileListTask(cloudFileRequest);
		task.execute();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isPullLoadData = false;
		loadCloudFiles(isPullLoadData);

	}

	class CloudFileListTask extends AsyncTask<Void, Void, String> {

		CloudFileRequest request;
		/**
		 * Both fields are set when the task is constructed on the UI thread, which fixes the mode
		 * and generation of this request.
		 */
		private final boolean append = isPullLoadData;
		private final int generation = loadGeneration;

		public CloudFileListTask(CloudFileRequest request) {
			this.request = request;
		}

		@Override
		protected String doInBackground(Void... params) {

			return HttpUtil.getCloudFileList(request);
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			// Example: a header load at generation 3 is in flight when a new day is picked and the
			// generation becomes 4. The reply tagged 3 fails this test and is dropped, leaving the
			// list to the newer load. A null reply is dropped as well.
			if (s != null && generation == loadGeneration) {
				LogUtil.d("play share device list" + s);
				try {
					JSONObject json = new JSONObject(s);
					// getString throws when result or message is absent; the JSONException catch
					// below then leaves the lists and page state unchanged.
					String result = json.getString("result");
					String mess = json.getString("message");
					// A nonzero result shows the server message as a tip and keeps the current
					// rows.
					if (!result.equals("0")) {
                        ToolUtils.showTip(getActivity(),mess,true);
					} else {

						JSONObject msg = json.getJSONObject("msg");
						JSONArray recordList = msg.optJSONArray("recordList");
						// An empty next page changes nothing: both lists and the page state keep
						// their previous values. An empty header load empties the list.
						if (recordList.length() > 0 || !append) {
							if (!append) {
								adapterCloudFileList.clear();
								cloudFileList.clear();
							}
							for (int i = 0; i < recordList.length(); i++) {
								JSONObject jsonObject = recordList.getJSONObject(i);

								CloudFileInfo cForDevice = new CloudFileInfo();
								cForDevice.fileName = jsonObject.optString("fileName");
								cForDevice.fileSize = jsonObject.optDouble("fileSize");
								cForDevice.fileUrl = jsonObject.optString("fileUrl");
								cForDevice.setBegintime(jsonObject.optString("beginTime"));
								cForDevice.setEndtime(jsonObject.optString("endTime"));
								cForDevice.setId(jsonObject.optInt("id"));
								cloudFileList.add(cForDevice);
								adapterCloudFileList.add(cForDevice);

							}
							cloudAdapter.setFiles(adapterCloudFileList);
							cloudAdapter.notifyDataSetChanged();
							// Started after the lists are filled, so its snapshot includes the new
							// rows.
							new ThumbnailTask().execute();

							JSONObject pageBeanNode = msg.getJSONObject("pageBean");
							if (pageBeanNode != null) {
								// The page state is replaced as a whole, so any field missing from
								// pageBean becomes 0 through optInt.
								pageBean = new pageBean();
								pageBean.setCurrentPage(pageBeanNode.optInt("currentPage"));
								pageBean.setPageCount(pageBeanNode.optInt("pageCount"));
								pageBean.setPageSize(pageBeanNode.optInt("pageSize"));
								pageBean.setRecordCount(pageBeanNode.optInt("recordCount"));
								pageBean.setBeginPageIndex(pageBeanNode.optInt("beginPageIndex"));
								pageBean.setEndPageIndex(pageBeanNode.optInt("endPageIndex"));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Both completion calls run whatever the outcome, including for dropped or failed
			// replies.
			mPullToRefreshView.onHeaderRefreshComplete();
			mPullToRefreshView.onFooterRefreshComplete();

		}
	}
}
