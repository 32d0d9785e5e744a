/*
 * Shows a two-column grid of videos for one keyword, taken from the fragment arguments under
 * "videoType", and loads it page by page through a pull-to-refresh view. A header pull asks for
 * page 1, and a footer pull asks for the page after pageInfo's current page. Each request runs in
 * a LoadVideoListTask whose result either replaces liveInfos or is appended to it; liveInfos is
 * the list the adapter reads. The firstPage flag, set just before each request, tells the task
 * which of the two to do. pageInfo is replaced after every successful response so the next footer
 * pull knows which page to ask for.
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

public class HotLiveFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener{

	private PullToRefreshView refreshView;
	private MyGridView liveGrid;

	//个人中心直播（视频）列表适配器
	private NewLiveAdapter liveAdapter;

	private VideoListRequest request;
	private List<LiveInfo> liveInfos = new ArrayList<LiveInfo>();

	/**
	 * 0 means the next result replaces the list (page 1); 1 means it is appended.
	 * LoadVideoListTask reads it only when the response arrives.
	 */
	private int firstPage = 0;
	/**
	 * Until the first successful response replaces it, the page size and current page come from
	 * pageBean's own defaults.
	 */
	private pageBean pageInfo = new pageBean();

	private String videoType;

	/**
	 * 加载视频列表第一页
	 */
	private void loadFirstPage(){
		getVideoList(1);
	}

	/**
	 * 获取更多视频列表
	 */
	public void getMoreVideoList(){
		// If the last response left pageInfo at current page 2, this requests page 3.
		getVideoList(pageInfo.getCurrentPage() + 1);
	}

	/**
	 * 获取热门视频列表
	 * @param allOrOne 页码
	 */
	public void getVideoList(int allOrOne){
		// 第一页时替换数据，其他页追加数据
		if (allOrOne == 1) {
			firstPage = 0;
		} else {
			firstPage = 1;
		}
		// A new request object is built for every page, so no setting carries over from the
		// previous call.
		request = new VideoListRequest();
		request.setShareType("0");
		request.setSearchType("0");
		request.setKeyWord(videoType);
		request.setClientId(ToolUtils.getImei(getActivity()));
		request.setAccId(TgApplication.getCurrentUser().getId() + "");
		request.setPageNum(allOrOne);
		request.setPageSize(pageInfo.getPageSize());
		try {
			// The sort order is a JSON array, sorting on the field named "2" in descending order,
			// URL-encoded as UTF-8. If the encoding throws, the request is still sent without an
			// order.
			request.setOrderBy(URLEncoder.encode("[{\"name\":\"2\",\"type\":\"desc\"}]", "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new LoadVideoListTask(request).execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_live, container, false);
		liveGrid = (MyGridView) view.findViewById(R.id.lv_new_live);

		//初始历视频表适配器
		liveAdapter = new NewLiveAdapter(getActivity(), liveInfos);
		liveGrid.setAdapter(liveAdapter);
		liveGrid.setNumColumns(2);


		refreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);

		// getVideoList uses videoType as the request keyword, so it is read here, before the
		// refresh below is started.
		videoType = getArguments().getString("videoType");

		//刷新视频列表
		refreshView.headerRefreshing();
		return view;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		//获取更多热门视频列表
		getMoreVideoList();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		//获取第一页热门视频列表
		loadFirstPage();
	}

	//加载直播（视频）列表
	class LoadVideoListTask extends AsyncTask<Void, Void,  String > {
		VideoListRequest request;

		public LoadVideoListTask(VideoListRequest request) {
			super();
			this.request = request;
		}

		@Override
		protected String doInBackground( Void... params) {
			return HttpUtil.queryVideoList( request);
		}
		protected void onPostExecute( String result) {
			super.onPostExecute(result);
			// A null result skips parsing entirely, but both refresh indicators below are still
			// stopped.
			if (result!=null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("result");
					String msg = jsonObject.getString("message");
					if(code.equals("0")){
						JSONObject msgStr = jsonObject.getJSONObject("msg");
						// The parse must come first, because the list and the page info are read
						// back from LiveInfoListUtils right after it.
						LiveInfoListUtils.parseLoginJson(msgStr);

						List<LiveInfo> infos = LiveInfoListUtils.getLiveInfos();
						// Page 1 replaces the shown list even when it is empty; an empty later page
						// leaves it as it is. pageInfo is still replaced below.
						if(infos.size()>0 || firstPage==0){

							if(firstPage==0){
								liveInfos.clear();
							}
							liveInfos.addAll(infos);
							liveAdapter.notifyDataSetChanged();

						}

						pageInfo = LiveInfoListUtils.getPageBean();
					}else{
						// On any result code other than "0", the server's message is shown and
						// neither the list nor pageInfo changes.
						ToolUtils.showTip(getActivity(),msg,true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Both indicators are stopped whichever pull started the task, so neither can stay
			// spinning.
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		}
	}

	/**
	 * Adds one to the hits of the first item whose id equals mediaId. The adapter is refreshed
	 * even when no item matches.
	 */
	public void setClickNum(int mediaId){
		for(int i=0;i<liveInfos.size();i++){
			if(liveInfos.get(i).getId()==mediaId){
				liveInfos.get(i).setHits(liveInfos.get(i).getHits() + 1);
				break;
			}
		}
		liveAdapter.notifyDataSetChanged();
	}
	
}
