/*
 * Shows live entries in a two-column grid and loads them page by page from the server. A header
 * pull reloads page 1 and a footer pull asks for the page after pageBean's current one. Each load
 * builds a VideoListRequest and runs VideoListTask off the main thread. The task's result goes
 * into liveInfos, the same list the adapter draws. refreshMode is set before the task starts and
 * read when it finishes, which decides whether the list is replaced or extended; pageBean is then
 * swapped for the server's paging data.
 */
package com.tg.yj.personal.fragment;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tg.yj.personal.R;
import com.tg.yj.personal.adapter.NewLiveAdapter;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.LiveInfo;
import com.tg.yj.personal.entity.pageBean;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.VideoListRequest;
import com.tg.yj.personal.utils.LiveInfoListUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.MyGridView;
import com.tg.yj.personal.view.PullToRefreshView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NewLiveFragment extends Fragment implements
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private MyGridView gridView;
	private List<LiveInfo> liveInfos = new ArrayList<LiveInfo>();
	private NewLiveAdapter liveAdapter;
	private PullToRefreshView refreshView;

	private String keyWord;
	private VideoListRequest videoRequest;
	private pageBean pageBean = new pageBean();
	private int refreshMode = 0;// 0-刷新,1-获取更多

	/**
	 * A pull-down reload always restarts at page 1.
	 */
	private void refreshVideoList() {
		getVideoList(1);

	}

	public void getMoreVideoList() {
		// For example, if the last response reported current page 3, this requests page 4.
		int pageNum = pageBean.getCurrentPage() + 1;
		getVideoList(pageNum);

	}

	/**
	 * 获取直播列表
	 * 
	 * @param page 页码
	 */
	public void getVideoList(int page) {
		// Page 1 means the list will be cleared on success; any other page appends.
		if (page == 1) {
			this.refreshMode = 0;
		} else {
			this.refreshMode = 1;
		}

		videoRequest = new VideoListRequest();
		videoRequest.setShareType("0");
		videoRequest.setSearchType("0");
		// keyWord comes from the "videoType" argument set in onCreateView, so loads started before
		// that send a null keyword.
		videoRequest.setKeyWord(keyWord);
		videoRequest.setClientId(ToolUtils.getImei(getActivity()));
		videoRequest.setAccId("" + TgApplication.getCurrentUser().getId());
		videoRequest.setPageNum(page);
		// The page size is read from pageBean, which is the server's page info after the first
		// successful load.
		videoRequest.setPageSize(pageBean.getPageSize());
		String orderBy;
		try {
			// The sort spec is URL-encoded JSON; if UTF-8 encoding throws, the request goes out
			// with no orderBy set.
			orderBy = URLEncoder.encode("[{\"name\":\"1\",\"type\":\"desc\"}]",
					"utf-8");
			videoRequest.setOrderBy(orderBy);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		new VideoListTask(videoRequest).execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_live,
				container, false);

		gridView = (MyGridView) view.findViewById(R.id.lv_new_live);
		liveAdapter = new NewLiveAdapter(getActivity(), liveInfos);
		gridView.setAdapter(liveAdapter);
		gridView.setNumColumns(2);
		refreshView = (PullToRefreshView) view
				.findViewById(R.id.pull_to_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		this.keyWord = getArguments().getString("videoType");

		refreshView.headerRefreshing();

		return view;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		getMoreVideoList();

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshVideoList();

	}

	class VideoListTask extends AsyncTask<Void, Void, String> {
		VideoListRequest request;

		public VideoListTask(VideoListRequest request) {

			this.request = request;
		}

		@Override
		protected String doInBackground(Void... params) {

			return HttpUtil.queryVideoList(request);
		}

		@Override
		protected void onPostExecute(String results) {
			super.onPostExecute(results);

			// A null body skips parsing, but the refresh indicators below are still stopped.
			if (results != null) {
				try {
					JSONObject json_result = new JSONObject(results);
					// getString throws if either key is absent; the catch below then leaves the
					// list and pageBean unchanged.
					String result = json_result.getString("result");
					String message = json_result.getString("message");

					// 返回成功
					if (result.equals("0")) {
						JSONObject json_msg = json_result.getJSONObject("msg");
						// Parsing stores its results in LiveInfoListUtils, so the list and page
						// info must be read back after this call.
						LiveInfoListUtils.parseLoginJson(json_msg);
						List<LiveInfo> tempLiveInfos = LiveInfoListUtils
								.getLiveInfos();
						// An empty next page leaves the list untouched; a refresh replaces it.
						if (tempLiveInfos.size() > 0 || refreshMode == 0) {

							if (refreshMode == 0) {
								liveInfos.clear();
							}

							liveInfos.addAll(tempLiveInfos);

							liveAdapter.notifyDataSetChanged();

						}
						// The next getMoreVideoList counts from this page info.
						pageBean = LiveInfoListUtils.getPageBean();

					} else {// 返回失败

						// Any result other than "0" shows the server's message and keeps the
						// current list.
						ToolUtils.showTip(getActivity(), message, true);

					}

				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
			// Both indicators are ended, because only one of them is active and the task does not
			// track which.
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();

		}
	}

	/**
	 * Adds one hit to the first entry whose id matches; if none matches, nothing changes, but the
	 * grid is still redrawn.
	 */
	public void setClickNum(int liveId) {
		for (int i = 0; i < liveInfos.size(); i++) {
			if (liveInfos.get(i).getId() == liveId) {
				liveInfos.get(i).setHits(liveInfos.get(i).getHits() + 1);
				break;
			}

		}
		liveAdapter.notifyDataSetChanged();

	}
}
