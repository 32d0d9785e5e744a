/*
 * Shows the current user's shared videos in a pull-to-refresh list, loads them page by page from
 * the server and lets the user delete a selection. A header pull calls requestVideo(1), and a
 * footer pull asks for the page after page.getCurrentPage(). LoadVideoListTask then replaces or
 * extends videoList and stores the server's page info. The edit checkbox works in two steps:
 * checking it turns on selection in ShareAdapter, and unchecking it collects the selected rows and
 * runs DeleteVideoTask, which removes them from videoList on success and always leaves edit mode.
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
import com.tg.yj.personal.request.VideoListRequest;
import com.tg.yj.personal.utils.LiveInfoListUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.MyListView;
import com.tg.yj.personal.view.PullToRefreshView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	private MyListView listView;
	private ShareAdapter adapter;
	private PullToRefreshView refreshView;
	private VideoListRequest request;
	/**
	 * Backing list handed to ShareAdapter; after that it is only cleared, filled or trimmed in
	 * place, never reassigned.
	 */
	private List<LiveInfo> videoList = new ArrayList<LiveInfo>();
	/**
	 * Starts as a default pageBean and is replaced by the server's page info after each successful
	 * load. Its page size sets both the request size and the end-of-data threshold.
	 */
	private pageBean page = new pageBean();
	/**
	 * Chosen in requestVideo from the page number and read in onPostExecute to decide between
	 * replacing and appending.
	 */
	private int loadMode = 0;// 0：刷新，1：加载更多
	private boolean noMoreData = false;
	private CheckBox editCheckBox;
	private LinearLayout scrollLayout;
	/**
	 * Rows picked for deletion, kept so DeleteVideoTask can remove exactly these objects once the
	 * server confirms.
	 */
	private List<LiveInfo> selectedVideos;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_share, container, false);
		listView = (MyListView) view.findViewById(R.id.lv_share);
		adapter = new ShareAdapter(getActivity(), videoList);
		listView.setAdapter(adapter);
		refreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		editCheckBox = (CheckBox) view.findViewById(R.id.cb_edit_video);
		scrollLayout = (LinearLayout) view.findViewById(R.id.ll_scroll);
		scrollLayout.setFocusable(true);
		scrollLayout.setFocusableInTouchMode(true);
		scrollLayout.requestFocus();
		scrollLayout.requestFocusFromTouch();
		// Checking enters edit mode. Unchecking is the confirm step that deletes whatever is
		// selected; with nothing selected, the task still runs with an empty id string.
		editCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					editCheckBox.setText(getString(R.string.video_delete));
					editCheckBox.setTextColor(getResources().getColor(R.color.theme_color));
					adapter.setEdit(isChecked);
				} else {
					deleteSelectedVideos();
				}
			}
		});

		headerRefreshing();
		return view;
	}

	private void deleteSelectedVideos() {
		HashMap<Integer, Boolean> states = adapter.getIsSelected();
		selectedVideos = new ArrayList<LiveInfo>();
		String videoIds = "";
		int k = 0;
		// Walks the selection flags by row index 0..size-1, so flag n must belong to videoList
		// position n. Example: flags {0:true, 1:false, 2:true} over ids 7, 9 and 12 give "7,12"; k
		// only tracks whether a comma is needed.
		for (int n = 0; n < states.size(); n++) {
			if (states.get(n)) {
				videoIds = k == 0 ? "" + videoList.get(n).getId() : videoIds + "," + videoList.get(n).getId();
				k++;
				selectedVideos.add(videoList.get(n));
			}

		}
		new DeleteVideoTask(videoIds).execute();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Once a short page has been seen, a footer pull only shows a tip and closes the footer
		// spinner without sending a request.
		if (noMoreData) {
			ToolUtils.showTip(getActivity(), R.string.not_data);
			refreshView.onFooterRefreshComplete();
		} else {
			getMoreVideoList();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getVideoList();
	}

	public void getVideoList() {
		requestVideo(1);
	}

	public void getMoreVideoList() {
		// Example: after page 2 has loaded, currentPage is 2 and this requests page 3 in load-more
		// mode.
		requestVideo(page.getCurrentPage() + 1);
	}

	public void headerRefreshing() {
		if (refreshView != null) {
			refreshView.headerRefreshing();
		}
	}

	/**
	 * 请求视频列表
	 * 
	 * @param pageNum 页码
	 */
	public void requestVideo(int pageNum) {
		// Page 1 always means a refresh that replaces the list; any other page appends to it.
		if (pageNum == 1) {
			loadMode = 0;
		} else {
			loadMode = 1;
		}
		request = new VideoListRequest();
		request.setShareType("0");
		request.setClientId(ToolUtils.getImei(getActivity()));
		request.setAccId(TgApplication.getCurrentUser().getId() + "");
		request.setShareAccountId(TgApplication.getCurrentUser().getId() + "");
		request.setPageNum(pageNum);
		request.setPageSize(page.getPageSize());

		try {
			// The sort clause is URL-encoded as UTF-8 before it is set. If encoding fails, this
			// fresh request goes out with no order set.
			request.setOrderBy(URLEncoder.encode("[{\"name\":\"1\",\"type\":\"desc\"}]", "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new LoadVideoListTask(request).execute();
	}

	class LoadVideoListTask extends AsyncTask<Void, Void, String> {
		VideoListRequest request;

		public LoadVideoListTask(VideoListRequest request) {
			this.request = request;
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpUtil.queryVideoList(request);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String ret = jsonObject.getString("result");
					String msg = jsonObject.getString("message");

					if (ret.equals("0")) {
						JSONObject json = jsonObject.getJSONObject("msg");
						// The "msg" sub-object is parsed first; the rows and page info are read
						// back from LiveInfoListUtils afterwards, so this call must come before
						// those reads.
						LiveInfoListUtils.parseLoginJson(json);
						List<LiveInfo> list = LiveInfoListUtils.getLiveInfos();
						// A page shorter than the page size marks the end, e.g. 4 rows with a page
						// size of 10. A full page clears the flag again on any load.
						noMoreData = list.size() < page.getPageSize();
						// An empty next page leaves the current list on screen; a refresh replaces it.
						if (list.size() > 0 || loadMode == 0) {
							if (loadMode == 0) {
								videoList.clear();
							}
							videoList.addAll(list);
							adapter.moreDate();
							adapter.notifyDataSetChanged();
						}
						// Stored after parsing so the next load-more counts from the page the
						// server just returned.
						page = LiveInfoListUtils.getPageBean();
					} else {
						ToolUtils.showTip(getActivity(), msg, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Both spinners are closed whichever pull started the load, also when the result is
			// null or the JSON fails to parse.
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		}

	}

	class DeleteVideoTask extends AsyncTask<Void, Void, String> {
		String videoIds;

		public DeleteVideoTask(String videoIds) {
			this.videoIds = videoIds;
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpUtil.delShareVedio(videoIds, getActivity());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String ret = jsonObject.getString("result");
					String msg = jsonObject.getString("message");

					if (ret.equals("0")) {
						// removeAll matches the LiveInfo objects gathered in selectedVideos.
						videoList.removeAll(selectedVideos);
					} else {
						ToolUtils.showTip(getActivity(), msg, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// getString and getResources need the fragment to be attached, so the label reset is
			// skipped after detach. Edit mode is still turned off below.
			if (isAdded()) {
				editCheckBox.setText(getString(R.string.video_edit));
				editCheckBox.setTextColor(getResources().getColor(R.color.color_333));
			}
			adapter.setEdit(false);
			adapter.notifyDataSetChanged();

		}

	}

	public void setClickNum(int videoId) {
		// Adds one hit to the first row whose id matches. With no match the list stays unchanged
		// but is still redrawn.
		for (int i = 0; i < videoList.size(); i++) {
			if (videoList.get(i).getId() == videoId) {
				videoList.get(i).setHits(videoList.get(i).getHits() + 1);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// scrollLayout is null until onCreateView runs, so a hint that arrives earlier does
		// nothing. After that, focus moves back to the outer layout each time the page becomes
		// visible.
		if (getUserVisibleHint() && scrollLayout != null) {
			scrollLayout.setFocusable(true);
			scrollLayout.setFocusableInTouchMode(true);
			scrollLayout.requestFocus();
			scrollLayout.requestFocusFromTouch();
		}
	}

}
