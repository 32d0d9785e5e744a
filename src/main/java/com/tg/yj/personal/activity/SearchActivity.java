/*
 * Runs a search screen that keeps recent keywords, queries a remote video list and shows the
 * matches. Keywords are stored in a private SharedPreferences file under index keys "0" to "9".
 * HistoryThread reads them off the main thread and hands the list to uiHandler, which fills
 * historyList for HistoryAdapter. A tab click sets selectedTab. A search from the input box or a
 * history row goes through getVideoList, which builds a VideoListRequest and runs SearchTask.
 * SearchTask parses the JSON reply into liveInfos and swaps the history panels for the result
 * list.
 */
package com.tg.yj.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.LiveInfo;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.VideoListRequest;
import com.tg.yj.personal.utils.LiveInfoListUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.MultipleTextViewGroup;
import com.tg.yj.personal.view.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [搜索界面]
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, MultipleTextViewGroup.OnMultipleTVItemClickListener {
    private TextView cancelButton, clearHistoryButton, closeButton, searchTitle, liveTab, splendidTab, shareTab, collectTab;
    private ListView historyListView, resultListView;
    private HistoryAdapter historyAdapter;
    private EditText searchInput;
    private ImageView clearButton, searchButton;
    private LinearLayout typeLayout, historyLayout, searchLayout;
    private LiveResultAdapter resultAdapter;
    /**
     * Name of the preferences file for the history. loadHistory and saveHistory take its entry
     * count as the number of stored keywords, so the file should hold only the index keys.
     */
    public static final String SEARCH_HISTORY = "zentalix_shared_search";
    //历史记录列表
    private List<String> historyList = new ArrayList<>();
    /**
     * Results shown by resultAdapter. They are replaced only by a non-empty successful reply in
     * SearchTask and emptied by the close button.
     */
    private List<LiveInfo> liveInfos = new ArrayList<>();
    /**
     * Chosen category tab as set in onClick: 0 live, 1 splendid, 2 share, 3 collect. getVideoList
     * turns it into request fields, and the default 0 searches live videos.
     */
    private int selectedTab = 0;
    /**
     * Keyword sent by getVideoList, copied from the input box or from a tapped history row just
     * before the call.
     */
    private String keyWord;

    /**
     * 加载搜索记录
     */
    private List<String> loadHistory(Context context) {
        // Reads keys from size-1 down to 0, so the newest keyword comes first: entries "0","1","2"
        // load as "2","1","0". The keywords are returned in a new list, and every stored entry is
        // expected to be one of these index keys.
        SharedPreferences sp = context.getSharedPreferences(SEARCH_HISTORY, MODE_PRIVATE);
        int size = sp.getAll().size();
        List<String> loaded = new ArrayList<>();
        for(int i = size; i > 0; i--) {
            String key = sp.getString(""+(i-1), "");
            loaded.add(key);
        }
        return loaded;
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        searchInput = (EditText) findViewById(R.id.edit_search);
        // Hides the title label once the input gains focus. Nothing in this class shows it again.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                    searchTitle.setVisibility(View.GONE);
                }
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimmed text decides the mode. Typing "  " trims to length 0 and keeps the
                // history view. Any real character swaps the cancel button for the clear and
                // search buttons. Setting the text to "", as the clear and close buttons do, also
                // runs this branch and returns to the tab and history panels.
                if(searchInput.getText().toString().trim().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                }else {
                    clearButton.setVisibility(View.GONE);
                    searchButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                    typeLayout.setVisibility(View.VISIBLE);
                    historyLayout.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {}

            public void afterTextChanged(Editable s) {

            }

        });
        cancelButton = (TextView) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        // Item clicks in this tag group go to onMultipleTVItemClick.
        historyTags = (MultipleTextViewGroup) findViewById(R.id.main_rl);
        historyTags.setOnMultipleTVItemClickListener(this);
        historyListView = (ListView) findViewById(R.id.list_search_history);
        // Both adapters read the activity's own lists directly, so notifyDataSetChanged is enough
        // after historyList or liveInfos changes.
        historyAdapter = new HistoryAdapter(this);
        historyListView.setAdapter(historyAdapter);
        searchTitle = (TextView) findViewById(R.id.tv_search_title);
        clearButton = (ImageView) findViewById(R.id.iv_clear);
        clearButton.setOnClickListener(this);
        liveTab = (TextView) findViewById(R.id.tv_live);
        liveTab.setOnClickListener(this);
        splendidTab = (TextView) findViewById(R.id.tv_splendid);
        splendidTab.setOnClickListener(this);
        shareTab = (TextView) findViewById(R.id.tv_share);
        shareTab.setOnClickListener(this);
        collectTab = (TextView) findViewById(R.id.tv_collect);
        collectTab.setOnClickListener(this);
        searchButton = (ImageView) findViewById(R.id.iv_search);
        searchButton.setOnClickListener(this);
        typeLayout = (LinearLayout) findViewById(R.id.ll_type);
        historyLayout = (LinearLayout) findViewById(R.id.ll_history);
        searchLayout = (LinearLayout) findViewById(R.id.ll_search);
        resultListView = (ListView) findViewById(R.id.lv_search);
        resultAdapter = new LiveResultAdapter(this);
        resultListView.setAdapter(resultAdapter);
        closeButton = (TextView) findViewById(R.id.tv_close);
        closeButton.setOnClickListener(this);
        clearHistoryButton = (TextView) findViewById(R.id.tv_clear_history);
        clearHistoryButton.setOnClickListener(this);
    }

    /**
     * Appends a keyword and keeps at most 10 entries, with the oldest at key "0". With 3 entries,
     * the keyword goes to key "3". With 10 entries, keys "1".."9" move down to "0".."8", which
     * drops the old "0", and the keyword goes to "9".
     */
    private void saveHistory(Context context, String keyword) {
        SharedPreferences sp = context.getSharedPreferences(SEARCH_HISTORY, MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        Map<String, ?> sps = sp.getAll();
        if(sps.size() < 10) {
            // The next free index equals the current entry count.
            edit.putString(""+sps.size(), keyword);
            edit.commit();
        }else {
            // Shifts each value one key down; sps is a snapshot taken before these writes, so its
            // size stays 10 throughout.
            for(int i = 0; i < sps.size()-1; i++) {
                String key = sp.getString((i+1)+"", "");
                edit.putString(i+"", key);
                edit.commit();
            }
            // Writes the newest keyword to the last key, "9" when the file is full.
            edit.putString((sps.size()-1)+"", keyword);
            edit.commit();
        }
    }

    /**
     * Opens the player screen with the whole LiveInfo and, as a separate extra, its source type.
     */
    private void playLiveInfo(LiveInfo liveInfo) {
        Intent playIntent = new Intent(SearchActivity.this, PlayLiveVideoActivity.class);
        playIntent.putExtra("live_info", liveInfo);
        playIntent.putExtra("share_type", liveInfo.getSourceType());
        startActivity(playIntent);
    }

    /**
     * Greys all four tabs so the caller can highlight just the chosen one.
     */
    private void resetTabColors() {
        liveTab.setTextColor(getResources().getColor(R.color.color_666));
        splendidTab.setTextColor(getResources().getColor(R.color.color_666));
        shareTab.setTextColor(getResources().getColor(R.color.color_666));
        collectTab.setTextColor(getResources().getColor(R.color.color_666));
    }

    /**
     * 清空搜索记录
     */
    private void clearHistory(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SEARCH_HISTORY, MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        // clear() removes every key in the history file. The in-memory list is emptied as well,
        // and the caller must refresh the adapter.
        edit.clear();
        edit.commit();
        historyList.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Views must exist before the thread starts, because its message is handled with
        // historyAdapter.
        initViews();
        HistoryThread thread = new HistoryThread(this);
        thread.start();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.iv_clear:
                searchInput.setText("");
                break;
            case R.id.iv_search:
                if(!TextUtils.isEmpty(searchInput.getText())) {
                    // The keyword is saved before the request starts. The on-screen history is not
                    // reloaded here, so the new entry shows on the next onCreate.
                    saveHistory(this, searchInput.getText().toString().trim());
                    keyWord = searchInput.getText().toString();
                    getVideoList();
                }else {
                    ToolUtils.showTip(this, R.string.input_search);
                }
                break;
            case R.id.tv_clear_history:
                clearHistory(this);
                // The list was emptied inside clearHistory, so this refresh shows an empty
                // history.
                historyAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_close:
                // Clearing the text triggers the TextWatcher's empty branch, which hides the
                // result panel.
                liveInfos.clear();
                searchInput.setText("");
                break;
            case R.id.tv_live:
                // A tab click only records the choice and recolors the tabs. No request is sent
                // until the next search.
                selectedTab = 0;
                resetTabColors();
                liveTab.setTextColor(getResources().getColor(R.color.theme_color));
                break;
            case R.id.tv_splendid:
                selectedTab = 1;
                resetTabColors();
                splendidTab.setTextColor(getResources().getColor(R.color.theme_color));
                break;
            case R.id.tv_share:
                selectedTab = 2;
                resetTabColors();
                shareTab.setTextColor(getResources().getColor(R.color.theme_color));
                break;
            case R.id.tv_collect:
                selectedTab = 3;
                resetTabColors();
                collectTab.setTextColor(getResources().getColor(R.color.theme_color));
                break;
            default:
                break;
        }
    }

    /**
     * Created during activity construction with no looper argument, so it runs on the main thread.
     * Message 0 carries the list loaded by HistoryThread.
     */
    private Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                // Appends rather than replaces. One load per onCreate keeps the list in stored
                // newest-first order.
                historyList.addAll((List<String>) msg.obj);
                historyAdapter.notifyDataSetChanged();
            }
        };
    };

    @Override
    public void onMultipleTVItemClick(View view, int position) {
        // Tag clicks only show the tapped position as a tip.
        ToolUtils.showTip(this, "position "+position, true);
    }

    /**
     * Loads history through loadHistory and then posts it with message 0 so historyList is filled
     * and the adapter refreshes on the main thread.
     */
    class HistoryThread extends Thread {
        Context context;

        public HistoryThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            super.run();
            List<String> loaded = loadHistory(context);
            uiHandler.obtainMessage(0, loaded).sendToTarget();
        }
    }

    /**
     * Row holder shared by both adapters, since both inflate the same row layout and fill the same
     * TextView.
     */
    class ViewHolder {
        private TextView historyText;
    }

    class HistoryAdapter extends BaseAdapter {
        Context context;

        public HistoryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return historyList.size();
        }

        @Override
        public Object getItem(int position) {
            return historyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and tags a holder only for a new row. A recycled row reuses the holder
            // stored in its tag.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, null);
                holder.historyText = (TextView) convertView.findViewById(R.id.txt_history);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.historyText.setText(historyList.get(position));
            // The listener is replaced on every bind, so a recycled row uses the keyword at its
            // current position. This search does not save the keyword to history again.
            holder.historyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyWord = historyList.get(position);
                    getVideoList();
                }
            });
            return convertView;
        }

    }

    /**
     * Lists liveInfos in the same row layout as the history. Each row shows the description, and a
     * tap opens playback of that item.
     */
    class LiveResultAdapter extends BaseAdapter {
        Context context;

        public LiveResultAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return liveInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return liveInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, null);
                holder.historyText = (TextView) convertView.findViewById(R.id.txt_history);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.historyText.setText(liveInfos.get(position).getDescription());
            holder.historyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playLiveInfo(liveInfos.get(position));
                }
            });
            return convertView;
        }

    }

    /**
     * The HTTP query runs in doInBackground off the main thread, and the reply string is handled
     * in onPostExecute on the main thread.
     */
    class SearchTask extends AsyncTask<Void, Void, String> {

        VideoListRequest request;

        public SearchTask(VideoListRequest request) {
            this.request = request;
        }

        @Override
        protected String doInBackground(Void... params) {
            return HttpUtil.queryVideoList(request);
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            // The dialog is dismissed first, so it closes on every outcome, including a null reply
            // or a parse error.
            dissmissDialog();
            if(response == null) {
                ToolUtils.showTip(SearchActivity.this, R.string.family_networkconnent);
            }else {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String result = jsonObject.getString("result");
                    String msg = jsonObject.getString("message");
                    // Any result other than "0" counts as failure. The server's message is shown
                    // and the current results stay as they are.
                    if(!result.equals("0")){
                        ToolUtils.showTip(getActivity(), msg, true);
                        return;
                    }

                    JSONObject objmsg = jsonObject.getJSONObject("msg");
                    objmsg.optJSONArray("recordList");
                    // LiveInfoListUtils parses the "msg" object, and getLiveInfos then returns the
                    // parsed items.
                    LiveInfoListUtils.parseLoginJson(objmsg);
                    List<LiveInfo> list = LiveInfoListUtils.getLiveInfos();
                    // An empty list leaves both the previous results and the visible panel
                    // unchanged.
                    if(list.size() > 0) {
                        liveInfos.clear();
                        liveInfos.addAll(list);
                        resultAdapter.notifyDataSetChanged();
                        typeLayout.setVisibility(View.GONE);
                        historyLayout.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // getString and getJSONObject throw when "result", "message" or "msg" is
                    // missing or has the wrong type. The exception is only printed.
                    e.printStackTrace();
                }
            }
        }
    }

    private LoadingDialog loadingDialog;
    public void showDialog(String message) {
        loadingDialog = LoadingDialog.getInstance(this, message);
        loadingDialog.show();
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    public void dissmissDialog() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 调用远程接口查询直播列表信息
     */
    public void getVideoList() {
        // The dialog is opened here and closed in SearchTask.onPostExecute.
        showDialog(getString(R.string.loading));
        VideoListRequest request = new VideoListRequest();
        // Maps the tab to fields. Tab 2 (share) sends shareType "0" with shareAccountId set to the
        // user id. Tab 3 (collect) sends "2" with accId set to the user id. Tabs 0 and 1 send "0"
        // and "1" with both ids empty.
        if(selectedTab == 0 || selectedTab == 2) {
            request.setShareType("0");
        }else if(selectedTab == 1) {
            request.setShareType("1");
        }else if(selectedTab == 3) {
            request.setShareType("2");
        }
        // The search type is fixed at "3" for every tab.
        request.setSearchType("3");
        request.setKeyWord(keyWord);
        request.setClientId(ToolUtils.getImei(getActivity()));
        if(selectedTab == 3) {
            // Tabs 2 and 3 need a current user, because the result of getCurrentUser() is
            // dereferenced.
            request.setAccId(TgApplication.getCurrentUser().getId()+"");
        }else {
            request.setAccId("");
        }
        if(selectedTab == 2) {
            request.setShareAccountId(TgApplication.getCurrentUser().getId()+"");
        }else {
            request.setShareAccountId("");
        }
        SearchTask task = new SearchTask(request);
        // Each search starts a new task. An AsyncTask instance can run only once.
        task.execute();
    }

    /**
     * Tag group looked up in initViews.
     */
    private MultipleTextViewGroup historyTags;
}
