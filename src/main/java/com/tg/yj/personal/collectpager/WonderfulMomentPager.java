/*
 * Shows a pull-to-refresh list of the moments clips, the videos with source type 1, loaded from
 * the server in pages. A header or footer pull records loadingMore and calls getVideoList. That
 * method asks for page 1 or for the page after the one last reported, then starts
 * WonderfulLoadTask. When the task finishes on the main thread, it clears or keeps liveInfoList,
 * adds the matching rows, stores the new paging info and closes both indicators. The views, list
 * and adapter come from initViews, which must run before the first load.
 */
package com.tg.yj.personal.collectpager;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.tg.yj.personal.R;
import com.tg.yj.personal.adapter.WonderfulMomentAdapter;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.LiveInfo;
import com.tg.yj.personal.entity.pageBean;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.VideoListRequest;
import com.tg.yj.personal.utils.LiveInfoListUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.MyListView;
import com.tg.yj.personal.view.PullToRefreshView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WonderfulMomentPager extends BasePager
        implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

    private MyListView listView;
    private PullToRefreshView refreshView;
    private WonderfulMomentAdapter adapter;
    private List<LiveInfo> liveInfoList;

    /**
     * Chooses append over replace when a response is handled; one field serves all loads, so the
     * most recent pull wins.
     */
    private boolean loadingMore;
    /**
     * A new request object is created for every load, and each call sets its fields before
     * starting a task.
     */
    private VideoListRequest videoListRequest = new VideoListRequest();
    /**
     * Starts as a default pageBean whose page size goes out with the first request; it is replaced
     * only after a successful response.
     */
    private pageBean pageInfo = new pageBean();
    public View view;

    public WonderfulMomentPager(Activity activity) {
        super(activity);
    }

    /**
     * 获取视频列表
     *
     * @param isFooterRefresh 是否上拉加载下一页
     */
    public void getVideoList(boolean isFooterRefresh) {

        videoListRequest = new VideoListRequest();
        if (isFooterRefresh) {
            // Example: after a response reporting current page 4, the next footer pull requests
            // page 5; a header pull sends page 1.
            videoListRequest.setPageNum(pageInfo.getCurrentPage() + 1);
        } else {
            videoListRequest.setPageNum(1);

        }

        videoListRequest.setShareType("2");
        videoListRequest.setClientId(ToolUtils.getImei(mActivity));
        // The current user's id is read without a null check, so loading needs a signed-in user.
        videoListRequest.setAccId(TgApplication.getCurrentUser().getId() + "");

        try {
            String order = "[{\"name\":\"1\",\"type\":\"desc\"}]";
            // URL-encoded before it is set on the request; on an encoding failure the order field
            // is left empty and the load still starts.
            videoListRequest.setOrderBy(URLEncoder.encode(order, "utf-8"));
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }

        videoListRequest.setPageSize(pageInfo.getPageSize());

        new WonderfulLoadTask(videoListRequest).execute();

    }

    /**
     * 主动刷新
     */
    public void headerRefreshing() {
        refreshView.headerRefreshing();
    }

    @Override
    public void initData() {
        super.initData();

    }

    @Override
    public View initViews() {
        view = View.inflate(mActivity, R.layout.fragment_wondermoment, null);
        listView = (MyListView) view.findViewById(R.id.lv_Wonderful_moment);
        refreshView = (PullToRefreshView) view.findViewById(R.id.collect_pull_to_refresh_view);

        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);

        liveInfoList = new ArrayList<LiveInfo>();
        adapter = new WonderfulMomentAdapter(mActivity, liveInfoList);
        adapter.setCallBack(new WonderfulMomentAdapter.RemoveCallBack() {
            @Override
            public void removeItem(int position) {
                // The index refers to liveInfoList, which backs the adapter, so the list is edited
                // and then redrawn.
                LogUtil.i("position ---> " + position);
                liveInfoList.remove(position);
                adapter.notifyDataSetChanged();
            }
        });
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        loadingMore = true;
        getVideoList(loadingMore);

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        loadingMore = false;
        getVideoList(loadingMore);

    }

    // 设置点击量
    public void setClickNum(int id) {
        // Only the first item with this id gains one hit; the redraw happens whether or not a
        // match was found.
        for (int i = 0; i < liveInfoList.size(); i++) {
            if (liveInfoList.get(i).getId() == id) {
                liveInfoList.get(i).setHits(liveInfoList.get(i).getHits() + 1);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }


    // 加载精彩瞬间列表
    class WonderfulLoadTask extends AsyncTask<Void, Void, String> {

        VideoListRequest request;

        public WonderfulLoadTask(VideoListRequest request) {
            this.request = request;
        }

        @Override
        protected String doInBackground(Void... params) {

            // Only the network call happens in the background; the response is handled later on
            // the main thread.
            return queryVideos(params);
        }

        protected String queryVideos(Void... params) {
            return HttpUtil.queryVideoList(request);
        }

        protected void handleResponse(String response) {
            super.onPostExecute(response);
            if (response != null) {
                LogUtil.d("play share device list" + response);

                try {
                    JSONObject json = new JSONObject(response);
                    // A missing key throws JSONException, which is caught below; the refresh
                    // indicators still close after that.
                    String result = json.getString("result");
                    String message = json.getString("message");

                    // A non-"0" result only shows the message, so the current rows and paging stay
                    // as they were.
                    if (!result.equals("0")) {
                        ToolUtils.showTip(mActivity, message, true);
                    } else {
                        // 微视频列表信息解析
                        JSONObject jsonData = json.getJSONObject("msg");
                        // After parsing, the clip list and paging info are fetched with the static
                        // getters that follow.
                        LiveInfoListUtils.parseLoginJson(jsonData);
                        List<LiveInfo> liveInfos = LiveInfoListUtils.getLiveInfos();

                        if (liveInfos.size() >= 0) {
                            // Pulling the header starts the list fresh, while a footer pull keeps
                            // the rows already shown.
                            if (!loadingMore) {
                                liveInfoList.clear();
                            }

                            // 精彩瞬间 筛选1
                            for (int j = 0; j < liveInfos.size(); j++) {
                                // Only type 1 survives, so a full page from the server may add few
                                // or no rows. Example: types 1, 0, 1 add two.
                                if (liveInfos.get(j).getSourceType() == 1) {
                                    liveInfoList.add(liveInfos.get(j));
                                }
                            }

                            adapter.notifyDataSetChanged();
                        }

                        // Kept unchanged on errors, so a retry after a failed footer load requests
                        // the same next page.
                        pageInfo = LiveInfoListUtils.getPageBean();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Reached after success, error or a null response alike, closing both pull indicators.
            refreshView.onHeaderRefreshComplete();
            refreshView.onFooterRefreshComplete();
        }

        @Override
        protected void onPostExecute(String response) {

            // Runs on the main thread, so all list and adapter changes happen there.
            handleResponse(response);
        }

    }

}
