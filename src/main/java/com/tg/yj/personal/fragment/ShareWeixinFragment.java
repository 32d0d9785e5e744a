/*
 * Shows a paged, pull-to-refresh list of the user's shared videos and lets the user select and
 * delete entries. A header pull asks for page 1 and replaces the list. A footer pull asks for the
 * page after pageInfo's current page, unless the last page came back short. ShareListTask runs the
 * HTTP query in the background and merges the rows on the main thread. Checking the edit box puts
 * the adapter in edit mode; unchecking it by hand sends the adapter's selected rows to
 * ShareDeleteTask.
 */
package com.tg.yj.personal.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.tg.yj.personal.R;
import com.tg.yj.personal.adapter.ShareAdapter;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.LiveInfo;
import com.tg.yj.personal.entity.pageBean;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.ShareVideoListRequest;
import com.tg.yj.personal.utils.ShareLiveInfoListUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.MyListView;
import com.tg.yj.personal.view.PullToRefreshView;
import com.tg.yj.personal.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 微信分享
public class ShareWeixinFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private MyListView listView;
	private ShareAdapter adapter;
	private PullToRefreshView refreshView;
	
	private ShareVideoListRequest request;

	/**
	 * Shared by reference with ShareAdapter, so changes here must be followed by
	 * notifyDataSetChanged to show up.
	 */
	private List<LiveInfo> videos = new ArrayList<LiveInfo>();
	/**
	 * Replaced by the page bean from each successful response; its page size sizes every request,
	 * and its current page is the base for the next page.
	 */
	private pageBean pageInfo = new pageBean();
	
	// 0-第一次进来或者刷新，1-翻页
	private int refreshMode = 0;
	
	// 没有更多数据
	private boolean noMoreData = false;
	
	private CheckBox editCheckBox;
	// true while a refresh unchecks the edit box, so the listener does not delete
	private boolean resettingEdit = false;
	private LinearLayout scrollLayout;
	private LoadingDialog loadingDialog;
	/**
	 * Rows picked for the pending delete, kept so that a successful response removes exactly these
	 * rows from videos.
	 */
	private List<LiveInfo> selectedVideos;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_share_weixin, container, false);
		listView = (MyListView) view.findViewById(R.id.lv_share);
		adapter = new ShareAdapter(getActivity(), videos);
		listView.setAdapter(adapter);
		
		refreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		
		editCheckBox = (CheckBox) view.findViewById(R.id.cb_edit_video);
		scrollLayout = (LinearLayout) view.findViewById(R.id.ll_scroll);
		// Gives the wrapping layout focus when the view is built, as setUserVisibleHint does later
		// when the page becomes visible.
		scrollLayout.setFocusable(true);
		scrollLayout.setFocusableInTouchMode(true);
		scrollLayout.requestFocus();
		scrollLayout.requestFocusFromTouch();

		editCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isChecked:true编辑,false删除
				if (isChecked) {
					editCheckBox.setText(getString(R.string.video_delete));
					editCheckBox.setTextColor(getResources().getColor(R.color.theme_color));
					adapter.setEdit(isChecked);
				} else if (!resettingEdit) {
					deleteSelected();
				}
			}
		});
		
		// Starts the header refresh through the pull view, after its listeners are registered
		// above.
		headerRefreshing();
		return view;
	}
	
	/**
	 * Adds one hit to the first row whose id matches; with no match the data is unchanged, but the
	 * list is still redrawn.
	 */
	public void setClickNum(int id) {
		for (int i = 0; i < videos.size(); i++) {
			if (videos.get(i).getId() == id) {
				videos.get(i).setHits(videos.get(i).getHits()+1);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	public void headerRefreshing() {
		// refreshView exists only after onCreateView, so calls made earlier do nothing.
		if (refreshView != null) {
			refreshView.headerRefreshing();
		}
	}
	
	public void getVideoList() {
		requestVideo(1);
	}
	
	// 加载更多
	public void getMoreVideoList() {
		// For example, a current page of 2 requests page 3.
		requestVideo(pageInfo.getCurrentPage() + 1);
	}

	public void requestVideo(int pageNum) {
		// Page 1 means a refresh, so the end-of-data flag is cleared and the result will replace
		// the list.
		if (pageNum == 1) {
			refreshMode = 0;
			noMoreData = false;
		} else {
			refreshMode = 1;
		}
		
		request = new ShareVideoListRequest();
		request.setClientId(ToolUtils.getImei(getActivity()));
		request.setAccId(TgApplication.getCurrentUser().getId() + "");
		request.setPageNum(pageNum);
		request.setPageSize(pageInfo.getPageSize());
		request.setShareTo(1);
		
		// A new task starts on every call, and nothing cancels a task that is still running.
		new ShareListTask(request).execute();
	}
	
	class ShareListTask extends AsyncTask<Void, Void, String> {
		ShareVideoListRequest request;
		
		public ShareListTask(ShareVideoListRequest req) {
			request = req;
		}

		@Override
		protected String doInBackground(Void... param) {
			return HttpUtil.queryShareVideoList(request);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject videosObj = new JSONObject(result);
					
					// getString throws JSONException when a key is missing; the catch below
					// swallows it and skips any list update.
					String code = videosObj.getString("result");
					String message = videosObj.getString("message");
					
					if (!code.equals("0")) {
						ToolUtils.showTip(getActivity(), message, true);
					} else {
						// The parser keeps its results in the utility's own state, which is read
						// back just below.
						ShareLiveInfoListUtils.parseLoginJson(videosObj);
						List<LiveInfo> list = ShareLiveInfoListUtils.getLiveInfos();
						
						// A short page marks the end: with a page size of 10, a reply of 7 rows
						// blocks further footer loads.
						if (list.size() < pageInfo.getPageSize()) {
							noMoreData = true;
						}
						// An empty next page leaves the current list as it is; a refresh replaces it.
						if (list.size() > 0 || refreshMode == 0) {
							if (refreshMode == 0) {
								videos.clear();
								
								// getString and getResources need an attached activity, so the
								// edit-box reset runs only while the fragment is added.
								if (isAdded()) {
									adapter.initDate();
									resettingEdit = true;
									editCheckBox.setChecked(false);
									resettingEdit = false;
									editCheckBox.setText(getString(R.string.video_edit));
									editCheckBox.setTextColor(getResources().getColor(R.color.color_333));
									adapter.setEdit(false);
									adapter.notifyDataSetChanged();
								}
							}
							videos.addAll(list);
							adapter.moreDate();
							adapter.notifyDataSetChanged();
						}
						// The page bean is taken even when the reply had no rows.
						pageInfo = ShareLiveInfoListUtils.getPageBean();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Both spinners are stopped on every outcome, including a null result or a parse
			// error.
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getVideoList();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Once the end is reached, the footer pull only shows a tip and closes its spinner,
		// without sending a request.
		if (noMoreData) {
			ToolUtils.showTip(getActivity(), R.string.not_data);
			refreshView.onFooterRefreshComplete();
		} else {
			getMoreVideoList();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) { // 已经显示出来
			if (scrollLayout != null) {
				scrollLayout.setFocusable(true);
				scrollLayout.setFocusableInTouchMode(true);
				scrollLayout.requestFocus();
				scrollLayout.requestFocusFromTouch();
			}
		}
	}
	
	private void deleteSelected() {
		// Keys 0 to size-1 are read as row positions in videos. Selected ids are joined with
		// commas: rows 0 and 2 with ids 5 and 9 give "5,9".
		HashMap<Integer, Boolean> selectedMap = adapter.getIsSelected();
		selectedVideos = new ArrayList<LiveInfo>();
		String shareIds = "";
		int delNum = 0;
		for (int i = 0; i < selectedMap.size(); i++) {
			if (selectedMap.get(i)) {
				if (delNum == 0) {
					shareIds = "" + videos.get(i).getId();
				} else {
					shareIds += ("," + videos.get(i).getId());
				}
				delNum++;
				selectedVideos.add(videos.get(i));
			}
		}
		
		// The dialog stays up until ShareDeleteTask's onPostExecute dismisses it.
		loadingDialog = new LoadingDialog(getActivity());
		loadingDialog.show();
		new ShareDeleteTask(shareIds).execute();
	}
	
	class ShareDeleteTask extends AsyncTask<Void, Void, String> {
		String shareIds;
		
		public ShareDeleteTask(String str) {
			shareIds = str;
		}

		@Override
		protected String doInBackground(Void... param) {
			return HttpUtil.delShareVedio(shareIds, getActivity());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result != null) {
				try {
					JSONObject object = new JSONObject(result);
					String code = object.getString("result");
					String message = object.getString("message");
					if (code.equals("0")) { // 删除成功
						// removeAll matches rows by LiveInfo.equals, so the exact objects picked
						// in deleteSelected are removed.
						videos.removeAll(selectedVideos);
					} else {
						ToolUtils.showTip(getActivity(), message, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Edit mode is turned off whether the delete succeeded or not, but only while the
			// fragment is attached.
			if (isAdded()) {
				editCheckBox.setText(getString(R.string.video_edit));
				editCheckBox.setTextColor(getResources().getColor(R.color.color_333));
				adapter.setEdit(false);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
}
