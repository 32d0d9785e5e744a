/*
 * Lists shared videos in a pull-to-refresh list, with paging and multi-select deletion.
 * requestVideo builds a ShareVideoListRequest, and LoadSquareVideoListTask merges the returned
 * page into videoList; a refresh also clears any leftover edit mode. Checking the edit box turns
 * on selection. Unchecking it, unless resettingEdit is set, gathers the selected rows, shows a
 * loading dialog and runs DeleteSquareVideoTask, which dismisses the dialog and removes the rows
 * once the server reports success.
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

public class ShareSquareFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {
	private MyListView listView;
	private ShareAdapter adapter;
	private PullToRefreshView refreshView;
	private ShareVideoListRequest request;
	private List<LiveInfo> videoList = new ArrayList<LiveInfo>();
	private pageBean page = new pageBean();
	private int loadMode = 0;// 0：刷新，1：加载更多
	private boolean noMoreData = false;
	private CheckBox editCheckBox;
	private LinearLayout scrollLayout;
	private List<LiveInfo> selectedVideos;
	/**
	 * A new dialog is created for each delete and stays up until DeleteSquareVideoTask finishes.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * True only around the setChecked(false) call made during a refresh, so the listener's uncheck
	 * branch does not start a delete.
	 */
	private boolean resettingEdit = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_share_weixin, container, false);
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
		editCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					editCheckBox.setText(getString(R.string.video_delete));
					editCheckBox.setTextColor(getResources().getColor(R.color.theme_color));
					adapter.setEdit(isChecked);
				} else if (!resettingEdit) {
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
		// Flag n must belong to videoList position n. Example: flags {0:true, 1:false, 2:true}
		// over ids 7, 9 and 12 give "7,12".
		for (int n = 0; n < states.size(); n++) {
			if (states.get(n)) {
				videoIds = k == 0 ? "" + videoList.get(n).getId() : videoIds + "," + videoList.get(n).getId();
				k++;
				selectedVideos.add(videoList.get(n));
			}

		}
		loadingDialog = new LoadingDialog(getActivity());
		loadingDialog.show();
		new DeleteSquareVideoTask(videoIds).execute();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// After a short page, a footer pull only shows a tip and closes the spinner.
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
		// Example: with currentPage 2 this requests page 3 in load-more mode.
		requestVideo(page.getCurrentPage() + 1);
	}

	public void headerRefreshing() {
		if (refreshView != null) {
			refreshView.headerRefreshing();
		}
	}

	public void requestVideo(int pageNum) {
		// Page 1 always replaces the list; any other page appends.
		if (pageNum == 1) {
			loadMode = 0;
		} else {
			loadMode = 1;
		}
		request = new ShareVideoListRequest();
		request.setClientId(ToolUtils.getImei(getActivity()));
		request.setAccId(TgApplication.getCurrentUser().getId() + "");
		request.setPageNum(pageNum);
		request.setPageSize(page.getPageSize());
		request.setShareTo(0);
		new LoadSquareVideoListTask(request).execute();
	}

	class LoadSquareVideoListTask extends AsyncTask<Void, Void, String> {
		ShareVideoListRequest request;

		public LoadSquareVideoListTask(ShareVideoListRequest request) {
			this.request = request;
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpUtil.queryShareVideoList(request);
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
						// The whole response object is parsed, and the rows and page info are then
						// read back from ShareLiveInfoListUtils, so parsing must come first.
						ShareLiveInfoListUtils.parseLoginJson(jsonObject);
						List<LiveInfo> list = ShareLiveInfoListUtils.getLiveInfos();
						// A short page ends paging, e.g. 3 rows with a page size of 10. A full
						// page clears the flag only on a refresh; a full load-more page can only
						// arrive while the flag is already false, because onFooterRefresh sends no
						// request when it is true.
						if (list.size() < page.getPageSize()) {
							noMoreData = true;

						} else if (loadMode == 0) {
							noMoreData = false;
						}
						// An empty next page leaves the current list on screen; a refresh replaces it.
						if (list.size() > 0 || loadMode == 0) {
							if (loadMode == 0) {
								videoList.clear();
								// The reset reads strings and resources, so it only runs while the
								// fragment is attached.
								if (isAdded()) {
									adapter.initDate();
									// The flag brackets setChecked(false) so the listener ignores
									// this uncheck; the label, colour and adapter edit mode are
									// then reset by hand.
									resettingEdit = true;
									editCheckBox.setChecked(false);
									resettingEdit = false;
									editCheckBox.setText(getString(R.string.video_edit));
									editCheckBox.setTextColor(getResources().getColor(R.color.color_333));
									adapter.setEdit(false);
									adapter.notifyDataSetChanged();
								}
							}
							videoList.addAll(list);
							adapter.moreDate();
							adapter.notifyDataSetChanged();
						}
						// Stored after parsing so the next load-more counts from the page just
						// returned.
						page = ShareLiveInfoListUtils.getPageBean();
					} else {
						ToolUtils.showTip(getActivity(), msg, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Both spinners close on every outcome, including a null result or bad JSON.
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
		}

	}

	class DeleteSquareVideoTask extends AsyncTask<Void, Void, String> {
		String videoIds;

		public DeleteSquareVideoTask(String videoIds) {
			this.videoIds = videoIds;
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpUtil.delShareVedio(videoIds, getActivity());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed first, so the dialog closes even when the result is null or fails to
			// parse.
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String ret = jsonObject.getString("result");
					String msg = jsonObject.getString("message");

					if (ret.equals("0")) {
						// removeAll matches the exact objects collected in selectedVideos.
						videoList.removeAll(selectedVideos);
					} else {
						ToolUtils.showTip(getActivity(), msg, true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The label reset needs an attached fragment; edit mode is turned off below either
			// way.
			if (isAdded()) {
				editCheckBox.setText(getString(R.string.video_edit));
				editCheckBox.setTextColor(getResources().getColor(R.color.color_333));
			}
			adapter.setEdit(false);
			adapter.notifyDataSetChanged();

		}

	}

	public void setClickNum(int videoId) {
		// Adds one hit to the first matching id. With no match the list is only redrawn.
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
		// Does nothing before onCreateView; afterwards focus moves to the outer layout each time
		// the page becomes visible.
		if (getUserVisibleHint() && scrollLayout != null) {
			scrollLayout.setFocusable(true);
			scrollLayout.setFocusableInTouchMode(true);
			scrollLayout.requestFocus();
			scrollLayout.requestFocusFromTouch();
		}
	}

}
