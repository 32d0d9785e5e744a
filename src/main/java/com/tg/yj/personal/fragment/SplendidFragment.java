/*
 * Loads a paged list of videos into a pull-to-refresh list: page 1 replaces the content and later
 * pages are appended. requestVideo builds a VideoListRequest with share type "1" and a URL-encoded
 * JSON order clause. VideoListTask fetches it in the background and parses the reply's "msg"
 * object on the main thread. The pageInfo from each successful response supplies the page size and
 * the next page number.
 */
package com.tg.yj.personal.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tg.yj.personal.R;
import com.tg.yj.personal.adapter.SplendidAdapter;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

// 精彩列表
public class SplendidFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private MyListView listView;
	private SplendidAdapter adapter;
	private PullToRefreshView refreshView;
	
	private VideoListRequest request;

	/**
	 * Replaced after each successful load; its current page is the base for getMoreVideoList.
	 */
	private pageBean pageInfo = new pageBean();
	
	// 0-第一次进来或者刷新，1-翻页
	private int refreshMode = 0;
	
	/**
	 * Shared by reference with SplendidAdapter, so each change is followed by
	 * notifyDataSetChanged.
	 */
	private List<LiveInfo> videos = new ArrayList<LiveInfo>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_splendid, container, false);
		listView = (MyListView) view.findViewById(R.id.lv_splendid);
		adapter = new SplendidAdapter(getActivity(), videos);
		listView.setAdapter(adapter);
		
		refreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		
		return view;
	}

	/**
	 * Adds one hit to the first row with a matching id, then redraws the list whether or not a row
	 * matched.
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
		// There is no null check here, so this must not be called before onCreateView has set
		// refreshView.
		refreshView.headerRefreshing();
	}
	
	public void getVideoList() {
		requestVideo(1);
	}
	
	// 加载更多
	public void getMoreVideoList() {
		// For example, a current page of 1 requests page 2.
		requestVideo(pageInfo.getCurrentPage() + 1);
	}
	
	public void requestVideo(int pageNum) {
		if (pageNum == 1) {
			refreshMode = 0;
		} else {
			refreshMode = 1;
		}
		
		request = new VideoListRequest();
		request.setShareType("1");
		request.setClientId(ToolUtils.getImei(getActivity()));
		request.setAccId(TgApplication.getCurrentUser().getId() + "");
		request.setPageNum(pageNum);
		request.setPageSize(pageInfo.getPageSize());
		try {
			// UTF-8 is a charset every Java platform must support, so this catch is not expected
			// to run.
			request.setOrderBy(URLEncoder.encode("[{\"name\":\"1\",\"type\":\"desc\"}]", "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		new VideoListTask(request).execute();
	}
	
	class VideoListTask extends AsyncTask<Void, Void, String> {
		VideoListRequest request;
		
		public VideoListTask(VideoListRequest req) {
			request = req;
		}

		@Override
		protected String doInBackground(Void... param) {
			return HttpUtil.queryVideoList(request);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject videosObj = new JSONObject(result);
					
					String code = videosObj.getString("result");
					String message = videosObj.getString("message");
					
					if (code.equals("0")) {
						// The list and page data sit under the "msg" key of the reply.
						LiveInfoListUtils.parseLoginJson(videosObj.getJSONObject("msg"));
						List<LiveInfo> list = LiveInfoListUtils.getLiveInfos();
						// An empty next page keeps the current list; a refresh replaces it.
						if (list.size() > 0 || refreshMode == 0) {
							if (refreshMode == 0) {
								videos.clear();
							}
							videos.addAll(list);
							adapter.notifyDataSetChanged();
						}
						// The page bean is taken even when the page came back empty.
						pageInfo = LiveInfoListUtils.getPageBean();
					} else {
						ToolUtils.showTip(getActivity(), message, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Both spinners are stopped whatever happened, including a null result or a parse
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
		// There is no end-of-data check, so every footer pull sends a request.
		getMoreVideoList();
	}
	
}
