/*
 * Shows the current user's cloud video records as a paged list grouped by date, and lets the user
 * select records and delete them. onCreate reads the activity type, builds the views and calls
 * loadFirstPage, which posts EVENT_GET_LIST_FROM_CLOUD_START to the main-thread handler. The
 * handler starts LoadListThread, whose reply is parsed, copied by buildFileList (which also starts
 * ThumbnailThread) and appended to fileList; EVENT_LOAD_COMPLETE then regroups fileList into the
 * adapter. Edit mode is held in the static type_edit, selections arrive through selectCallback
 * into selectedList, and DeleteFilesThread reports back through handler.post so that
 * finishActivity leaves edit mode and reloads from page 1.
 */
package com.tg.yj.personal.activity.album;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.adapter.album.AlbumOderByDateAdapter;
import com.tg.yj.personal.adapter.album.AlbumOderByDateGridViewAdapter;
import com.tg.yj.personal.adapter.album.SelectItemCallback;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.album.CloudFileInfo;
import com.tg.yj.personal.entity.album.CloudFileRequest;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.utils.FileUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.DialogWhiteBGinBottom;
import com.tg.yj.personal.view.DialogWhiteBGinCenter;
import com.tg.yj.personal.view.MyListView;
import com.tg.yj.personal.view.PullToRefreshView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumVideoListActivity extends BaseActivity implements View.OnClickListener,
					PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	
	/**
	 * Page size sent with every request, and also the end-of-data test: if 25 are asked for and 12
	 * come back, noMoreData is set and later footer pulls stop asking.
	 */
	public final static int PAGE_COUNT = 25;
	/**
	 * Message codes for the handler: START launches a load, SUCCESS and ERRO carry its outcome,
	 * LOAD_COMPLETE redraws, EDIT_FILES starts deletion and THUMBNAIL_SUCCESS delivers one
	 * thumbnail.
	 */
	public static final int EVENT_GET_LIST_FROM_CLOUD_START = 2;
	public static final int EVENT_GET_LIST_FROM_CLOUD_SUCCESS = 4;
	public static final int EVENT_GET_LIST_FROM_CLOUD_ERRO = 5;
	public static final int EVENT_LOAD_COMPLETE = 6;
	public static final int EVENT_EDIT_FILES = 8;
	public static final int EVENT_GET_THUMBNAIL_SUCCESS = 10;
	/**
	 * Values of type_edit: TYPE_NORMAL means not editing, and setEditView labels the action button
	 * "upload" for any edit type other than TYPE_DELETE.
	 */
	public static final int TYPE_NORMAL = -1;
	public static final int TYPE_DELETE = 0;
	public static final int TYPE_SHARE = 1;
	public static final String EXTRA_TYPE_ACTIVITY = "EXTRA_TYPE_ACTIVITY";
	/**
	 * When activityType is TYPE_ALBUM, initViews shows the "video_look" title and the edit button;
	 * any other value gives the "video_share" title and hides editing.
	 */
	public static final int TYPE_ALBUM = 0; //相册
	public static final String TAG = AlbumVideoListActivity.class.getSimpleName();
	/**
	 * Static list that buildFileList adds each loaded record's fileUrl to; it outlives the
	 * instance until onDestroy clears it.
	 */
	public static ArrayList<String> pathList = new ArrayList<String>();

	private PullToRefreshView refreshView;
	private AlbumOderByDateAdapter adapter;
	private CloudFileRequest request;
	private DialogWhiteBGinCenter centerDialog;
	private DialogWhiteBGinBottom bottomDialog;
	/**
	 * Set when a page comes back short, reset by the reload in finishActivity, and read by
	 * onFooterRefresh.
	 */
	private boolean noMoreData;
	/**
	 * Static, so it is shared beyond this instance; finishActivity and onDestroy put it back to
	 * TYPE_NORMAL.
	 */
	public static int type_edit = TYPE_NORMAL;
	public static int activityType = TYPE_ALBUM;
	/**
	 * One-based page index: onFooterRefresh raises it before a load, and a failed load lowers it
	 * again.
	 */
	private int currentPage;
	/**
	 * fileList holds every page loaded so far in load order; selectedList holds the records ticked
	 * in edit mode, or all of fileList after select all.
	 */
	private List<CloudFileInfo> fileList = new ArrayList<CloudFileInfo>();
    private List<CloudFileInfo> selectedList = new ArrayList<CloudFileInfo>();
	private ImageView backButton;
	private TextView cancelButton;
	private TextView editButton;
	private TextView deleteButton;
	private Animation pushUpInAnim;
	private Animation pushUpOutAnim;
    /**
     * Written by DeleteFilesThread on its own thread and read by finishActivity to choose between
     * a full reload and a plain redraw.
     */
    private boolean dataChanged;
    /**
     * Set in onDestroy so that ThumbnailThread stops before its next record.
     */
    private boolean destroyed;

    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_GET_LIST_FROM_CLOUD_START:
                	LogUtil.d("-- 查询WS数据--");
                	// pageNum is taken from currentPage at send time, so callers must set
                	// currentPage before posting START.
                	showProgressDialog(false);
                	request.pageNum = String.valueOf(currentPage);
                	LoadListThread loadListThread = new LoadListThread(request);
                	loadListThread.start();
                    break;
                case EVENT_GET_LIST_FROM_CLOUD_SUCCESS:{
                	LogUtil.d("--处理从云查询回来的数据--");
                	List<CloudFileInfo> addList = new ArrayList<CloudFileInfo>();
                	// LoadListThread only sends SUCCESS with a non-empty string, so the null
                	// branch falls through to the error path.
                	if(msg.obj != null){
	                	String result = (String)msg.obj;
	                	addList.clear();
	                	List<CloudFileInfo> tmpList = parseFileInfoResult(result);
	                	// A server error also yields an empty list here, which likewise sets
	                	// noMoreData.
	                	if(tmpList.size() < PAGE_COUNT){
	                		noMoreData = true;
	                	}
	                	if(0 < tmpList.size()){
	                		// The copies built here are the same objects that ThumbnailThread
	                		// fills in later.
	                		fileList.addAll(buildFileList(tmpList));
							handler.sendEmptyMessage(EVENT_LOAD_COMPLETE);
	                	}else{
							handler.sendEmptyMessage(EVENT_LOAD_COMPLETE);
						}
                	}else{
                		handler.sendEmptyMessage(EVENT_GET_LIST_FROM_CLOUD_ERRO);
                	}
                }
                    break;
                case EVENT_GET_LIST_FROM_CLOUD_ERRO:
                	// Rolls back the page that failed so the next footer pull asks for it again: a
                	// pull from 2 to 3 that fails returns to 2, and the next pull asks for 3
                	// again.
                	if(currentPage > 1){
                		currentPage--;
                	}
                	refreshView.onFooterRefreshComplete();
                	ToolUtils.showTip(AlbumVideoListActivity.this, R.string.query_fail);
                	// Still redraws and closes the progress dialog that START opened.
                	handler.sendEmptyMessage(EVENT_LOAD_COMPLETE);
                    break;
                case EVENT_LOAD_COMPLETE:
                	LogUtil.d("--刷新适配器--");
                    // Regroups the whole of fileList each time, not just the new page.
                    refreshAdapter(fileList);
                	refreshView.onFooterRefreshComplete();
                	closeProgressDialog();
                	break;
                case EVENT_EDIT_FILES:
                    // Only delete mode does anything; other edit types are ignored here.
                    if (type_edit == TYPE_DELETE){
                    	showProgressDialog(false, getResources().getString(R.string.deleting));
                        new DeleteFilesThread().start();
                    }
                    break;
                case EVENT_GET_THUMBNAIL_SUCCESS:
                	// The thread already wrote the thumbnail into this same object; the id match
                	// stops at the first hit and triggers one redraw per thumbnail.
                	if(null != msg.obj) {
                		CloudFileInfo fileInfo = (CloudFileInfo) msg.obj;
	                    for (CloudFileInfo info : fileList){
	                        if (fileInfo.id == info.id){
	                        	info.thumbnail = fileInfo.thumbnail;
								handler.sendEmptyMessage(EVENT_LOAD_COMPLETE);
	                            break;
	                        }
	                    }
                    }
                	break;
            }
        }
    };

	/**
	 * Makes a fresh copy of each parsed record, stamped with the current user's name and id, an
	 * empty sdPath, fileType "0", type 1 and no thumbnail. It also records each fileUrl in
	 * pathList. A thumbnail thread starts even for an empty input, and then loops over nothing.
	 */
	private List<CloudFileInfo> buildFileList(List<CloudFileInfo> tmpList) {
		List<CloudFileInfo> list = new ArrayList<CloudFileInfo>();
		if(tmpList != null && tmpList.size() > 0){
			CloudFileInfo tmpInfo;
			for (CloudFileInfo info : tmpList) {
				tmpInfo = new CloudFileInfo();
				tmpInfo.date = info.date;
				tmpInfo.account = TgApplication.getCurrentUser().getAccName();
				tmpInfo.accountId = (int)TgApplication.getCurrentUser().getId();
				tmpInfo.sdPath = "";
				tmpInfo.id = info.id;
				tmpInfo.deviceId = info.deviceId;
				tmpInfo.beginTime = info.beginTime;
				tmpInfo.endTime = info.endTime;
				tmpInfo.fileName = info.fileName;
				// fileType "0" sends ThumbnailThread to the network video thumbnail branch.
				tmpInfo.fileType = "0";
				tmpInfo.fileUrl = info.fileUrl;
				tmpInfo.bucketName = info.bucketName;
				tmpInfo.fileSize = info.fileSize;
				// type 1 marks the record as a cloud file, so DeleteFilesThread deletes it through
				// the server.
				tmpInfo.type = 1;
				tmpInfo.thumbnail = null;
				
				list.add(tmpInfo);
				pathList.add(info.fileUrl);
			}
		}
		ThumbnailThread thread = new ThumbnailThread(list);
		thread.start();
		LogUtil.i("list:"+list.size());
		return list;
	}

	/**
	 * Binds the header buttons, list, empty view and dialogs; it must run after activityType is
	 * read because the title and edit-button visibility depend on it.
	 */
	private void initViews() {
        TextView titleCenterTV = (TextView)findViewById(R.id.tv_head_title_center);
        if(activityType == TYPE_ALBUM){
        	titleCenterTV.setText(getResources().getString(R.string.video_look));
        }else{
        	titleCenterTV.setText(getResources().getString(R.string.video_share));
        }
        backButton = (ImageView)findViewById(R.id.iv_head_title_left);
        backButton.setOnClickListener(this);
        cancelButton = (TextView)findViewById(R.id.tv_head_title_left);
        cancelButton.setVisibility(View.GONE);
        cancelButton.setText(getResources().getString(R.string.cancel));
        cancelButton.setOnClickListener(this);
        editButton = (TextView)findViewById(R.id.tv_head_title_right);
        if(activityType == TYPE_ALBUM){
        	editButton.setVisibility(View.VISIBLE);
        }else{
        	editButton.setVisibility(View.GONE);
        }
        editButton.setText(getResources().getString(R.string.edit));
        editButton.setOnClickListener(this);
        deleteButton = (TextView)findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(this);
        adapter = new AlbumOderByDateAdapter(this, selectCallback, TAG);
        MyListView listView = (MyListView)findViewById(R.id.lv_album);
        View view = findViewById(R.id.ll_no_data);
        ImageView imageView = (ImageView)view.findViewById(R.id.iv_tip);
        imageView.setImageResource(R.drawable.no_image);
        // The "no image" view is shown whenever the adapter has no items.
        listView.setEmptyView(view);
        listView.setAdapter(adapter);
        refreshView = (PullToRefreshView)findViewById(R.id.pull_to_refresh_view);
        // Pull-down is disabled; only footer pulls load more pages.
        refreshView.setOnHeaderRefreshListener(null);
        refreshView.setOnFooterRefreshListener(this);
        centerDialog = new DialogWhiteBGinCenter(this);
        bottomDialog = new DialogWhiteBGinBottom(this);
    }

    /**
     * Starts a fresh query at page 1 with a new request carrying account, page size, terminal id
     * and file type "0". The sort order is a one-entry JSON array serialized and URL-encoded as
     * UTF-8. If that throws, the error is logged and orderBy is left unset.
     */
    private void loadFirstPage() {
        currentPage = 1;
        request = new CloudFileRequest();
        request.accountId = ""+TgApplication.getCurrentUser().getId();
        request.pageSize = String.valueOf(PAGE_COUNT);
        request.clientId = ToolUtils.getTerminalId(this);
        request.fileType = "0";
        JSONObject obj;
	    try {
			JSONArray array = new JSONArray();
			obj = new JSONObject();
			obj.put("name", "2");
			obj.put("type", "desc");
			array.put(obj);
			String str = array.toString();
			str.replaceAll("\"", "%22");
			request.orderBy = URLEncoder.encode(str,"utf-8");
		} catch (Exception e) {
			LogUtil.e("Exception -- " + e.getMessage());
		}
        handler.sendEmptyMessage(EVENT_GET_LIST_FROM_CLOUD_START);
    }

    /**
     * Groups records by their date string: dates A, A, B give A mapped to [r1, r2] and B to [r3].
     * Within a date the records keep fileList order. The whole map replaces the adapter's data.
     */
    private void refreshAdapter(List<CloudFileInfo> list){
        HashMap<String, ArrayList<CloudFileInfo>> allImageHash = new HashMap<String, ArrayList<CloudFileInfo>>();
        ArrayList<CloudFileInfo> imageList;
        for(CloudFileInfo info : list){
            imageList = allImageHash.get(info.date);
            if (imageList == null){
                imageList = new ArrayList<CloudFileInfo>();
                imageList.add(info);
            }else{
                imageList = allImageHash.get(info.date);
                imageList.add(info);
            }
            allImageHash.put(info.date, imageList);
        }
        adapter.setAllImageHash(allImageHash);
    }

    /** 切换到编辑状态 */
    private void toggleEdit() {
        // From normal mode this goes straight into delete mode; otherwise a bottom sheet offers
        // multi-delete or cancel, and cancel only resets type_edit.
        if (type_edit == TYPE_NORMAL) {
            type_edit = TYPE_DELETE;
            setEditView();
        } else {
            bottomDialog.setPositiveButton1(R.string.more_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomDialog.dismiss();
                    type_edit = TYPE_DELETE;
                    setEditView();
                }
            });
            bottomDialog.setCancelButton(R.string.cancel,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomDialog.dismiss();
                    type_edit = TYPE_NORMAL;
                }
            });
            bottomDialog.show();
        }
    }

    /**
     * Swaps the header into edit layout and slides in the action button, labelled by type_edit.
     * The slide-in animation is loaded once and reused.
     */
    protected void setEditView() {
    	cancelButton.setVisibility(View.VISIBLE);
    	backButton.setVisibility(View.GONE);
		editButton.setText(getResources().getString(R.string.select_all));
		if(type_edit == TYPE_DELETE){
    		deleteButton.setText(getResources().getString(R.string.delete));
    	}else{
    		deleteButton.setText(getResources().getString(R.string.upload));
    	}
    	if(null == pushUpInAnim){
    		pushUpInAnim = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
    	}
    	deleteButton.startAnimation(pushUpInAnim);
    	deleteButton.setVisibility(View.VISIBLE);
	}

    /**
     * Back and cancel share this: in edit mode it leaves edit mode instead of closing, otherwise
     * it finishes the activity.
     */
    public void finishActivity() {
    	if (type_edit != TYPE_NORMAL) {
    		type_edit = TYPE_NORMAL;
	    	if(dataChanged){
                fileList.clear();
				// LOAD_COMPLETE is queued before START, so the list is drawn empty first and
				// refilled when page 1 arrives.
				handler.sendEmptyMessage(EVENT_LOAD_COMPLETE);
				currentPage = 1;
				noMoreData = false;
				request.pageNum = String.valueOf(currentPage);
				handler.sendEmptyMessage(EVENT_GET_LIST_FROM_CLOUD_START);
	    	}else{
				handler.sendEmptyMessage(EVENT_LOAD_COMPLETE);
	    	}
    		dataChanged = false;
		// Static flag shared with the grid adapter, cleared so the next edit session starts
		// unselected.
		AlbumOderByDateGridViewAdapter.selectAll = false;
		editButton.setText(getResources().getString(R.string.edit));
		cancelButton.setVisibility(View.GONE);
		backButton.setVisibility(View.VISIBLE);
		if(null == pushUpOutAnim){
			pushUpOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
		}
		deleteButton.startAnimation(pushUpOutAnim);
		deleteButton.setVisibility(View.GONE);
		selectedList.clear();
    	} else {
    		finish();
    	}
    }

    /**
     * Fetches a 200x200 thumbnail for each record in a snapshot of the given list and posts each
     * one back to the handler.
     */
    private class ThumbnailThread extends Thread {
    	List<CloudFileInfo> fileInfos = new ArrayList<CloudFileInfo>();
    	
		public ThumbnailThread(List<CloudFileInfo> fileInfos) {
			super();
			this.fileInfos = fileInfos;
		}

		@Override
		public void run() {
			super.run();
			
			List<CloudFileInfo> copyList = new ArrayList<CloudFileInfo>();
			copyList.addAll(fileInfos);

			for (CloudFileInfo info : copyList) {
				if(destroyed){
					break;
				}
                // Network video records take the thumbnail from fileUrl; any other fileType reads
                // a local image at sdPath.
                if(info.fileType.equals("0")){
                	info.thumbnail = ToolUtils.getNetWorkVideoThumbnail(info.fileUrl, 200, 200);
                }else{
                	info.thumbnail = ToolUtils.getImageThumbnail(info.sdPath, 200, 200);
                }
                LogUtil.e("获取了一张缩略图 = " + info.thumbnail);
                handler.sendMessage(handler.obtainMessage(EVENT_GET_THUMBNAIL_SUCCESS, info));
            }
		}
    }

    @SuppressLint("StringFormatInvalid")
	@Override
    public void onClick(View v) {
        // Both the back icon and the cancel text route to finishActivity; the right header button
        // is edit in normal mode and select-all toggle in edit mode.
        switch (v.getId()) {

            case R.id.iv_head_title_left:
            case R.id.tv_head_title_left:  //取消
            	finishActivity();
                break;

            case R.id.tv_head_title_right:  //抬头右侧  编辑 or 全选
                if (type_edit == TYPE_NORMAL) {
                    toggleEdit();
                } else {
                	// Select all copies the whole of fileList into selectedList and sets the
                	// adapter's static flag; pressing again clears both.
                	if(AlbumOderByDateGridViewAdapter.selectAll){
                		selectedList.clear();
                		editButton.setText(getResources().getString(R.string.select_all));
                		AlbumOderByDateGridViewAdapter.selectAll = false;
                	}else{
                		selectedList.clear();
                		selectedList.addAll(fileList);
                		editButton.setText(getResources().getString(R.string.un_select_all));
                		AlbumOderByDateGridViewAdapter.selectAll = true;
                	}
                	adapter.notifyDataSetChanged();
                }
                break;
                
            case R.id.tv_delete:
            	int selectSize = selectedList.size();
            	// At least one selection is required before the confirm dialog is shown.
            	if(0 >= selectSize){
            		ToolUtils.showTip(getActivity(), R.string.select_tip);
            	}else{
            		String message;
            		int messageId;
            		if(type_edit == TYPE_DELETE){
            			messageId = R.string.delete_tip;
            		}else{
            			messageId = R.string.upload_tip;
            		}
            		// The count fills the string's placeholder, so 3 selections put 3 into the
            		// delete or upload prompt.
            		message = String.format(getString(messageId), selectSize);
                    centerDialog.setTitle(R.string.dialog_tip);
                    centerDialog.setContentText(message);
                    centerDialog.setButton1Text(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            centerDialog.dismiss();
                            showProgressDialog(false);
                            // EDIT_FILES shows the dialog again with the "deleting" text and
                            // starts DeleteFilesThread.
                            handler.sendEmptyMessage(EVENT_EDIT_FILES);
                        }
                    });
                    centerDialog.setButton2Text(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            centerDialog.dismiss();
                        }
                    });
                    centerDialog.showDialog();
            	}
            	
            	break;
        }
    }

    /**
     * Deletes the selected records off the UI thread, then reports a status code back on the main
     * thread.
     */
    private class DeleteFilesThread extends Thread {

        @Override
        public void run() {
            super.run();
            List<Integer> needDeleteFileIds = new ArrayList<Integer>();
            // Collects the ids of cloud records (type 1); if there are none, only local files are
            // removed and success is reported directly.
            for(CloudFileInfo info : selectedList){  //先处理网络文件
            	if(info.type == 1){
            		needDeleteFileIds.add(info.id);
            	}
            }
            if(needDeleteFileIds.isEmpty()){  //直接在本地删除了
            	for(CloudFileInfo info : selectedList){
            		FileUtils.deleteFile(new File(info.sdPath));
                    // Set inside the loop, so it becomes true once at least one file was
                    // processed.
                    dataChanged = true;
            	}
            	notifyDeleteResult(0);
            }else{
	            // Status 0 means the cloud delete succeeded. Only then are local copies deleted and
	            // dataChanged set so finishActivity reloads.
	            int statusCode = HttpUtil.deleteCloudFile(needDeleteFileIds, ToolUtils.getImei(AlbumVideoListActivity.this), "0");
	            if(statusCode == 0){
	                dataChanged = true;
	            	for(CloudFileInfo info : selectedList){
	            		FileUtils.deleteFile(new File(info.sdPath));
					}
				}
                notifyDeleteResult(statusCode);
            }
        }

        /**
         * Success calls finishActivity, which reloads because dataChanged is set; any other code
         * only closes the progress dialog, leaving edit mode and the selection as they were.
         */
        private void notifyDeleteResult(final int statusCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
	                if(statusCode == 0) {
						finishActivity();
					} else {
						closeProgressDialog();
					}
                }
            });
        }
    }

    /**
     * The adapter calls these on tick and untick; add does not check for duplicates, and remove
     * drops the first equal entry.
     */
    SelectItemCallback selectCallback = new SelectItemCallback() {
        @Override
        public void selectItem(CloudFileInfo info) {
            selectedList.add(info);
        }

        @Override
        public void removeItem(CloudFileInfo info) {
            selectedList.remove(info);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_list);
        // Must be read before initViews, which uses it; if the extra is missing it falls back to
        // the album mode.
        activityType = getIntent().getIntExtra(EXTRA_TYPE_ACTIVITY, TYPE_ALBUM);
        initViews();
        loadFirstPage();
    }

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routing back to finishActivity makes the key leave edit mode first instead of closing
		// the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static fields are reset because they outlive this instance; destroyed stops any
        // running thumbnail thread.
        destroyed = true;
        type_edit = TYPE_NORMAL;
        activityType = TYPE_ALBUM;
        selectedList.clear();
        pathList.clear();
        fileList.clear();
    }

	/**
	 * Runs one list query for the given request and sends the raw reply to the handler: an empty
	 * or null reply becomes ERRO, otherwise SUCCESS with the string.
	 */
	private class LoadListThread extends Thread {

        CloudFileRequest request;

        public LoadListThread(Object data) {
            request = (CloudFileRequest) data;
        }

        @Override
        public void run() {
            super.run();
            String result = HttpUtil.getCloudFileList(request);
            if (TextUtils.isEmpty(result)) {
                handler.sendEmptyMessage(EVENT_GET_LIST_FROM_CLOUD_ERRO);
            } else {
                handler.sendMessage(handler.obtainMessage(EVENT_GET_LIST_FROM_CLOUD_SUCCESS, result));
            }
        }
    }

	/**
	 * Reads msg.recordList only when result is 0 and pageBean.recordCount is above 0. Numeric ids
	 * use optInt (0 if missing), while the string fields use getString. A JSONException stops the
	 * loop and returns the records parsed so far. For a non-zero result, the server's message is
	 * shown and an empty list is returned.
	 */
	protected List<CloudFileInfo> parseFileInfoResult(String jSonData) {
		List<CloudFileInfo> list = new ArrayList<CloudFileInfo>();
		try {
			JSONObject jSonObj = new JSONObject(jSonData);
			int result = jSonObj.getInt("result");
			if(result == 0){
				JSONObject msg = jSonObj.getJSONObject("msg");
				JSONObject pageBean = msg.getJSONObject("pageBean");
				int recordCount = pageBean.getInt("recordCount");
				if(recordCount > 0){
					JSONArray infoList = msg.getJSONArray("recordList");
					if(null != infoList && infoList.length() > 0){
						CloudFileInfo info;
						JSONObject jSonTmp;
						for(int i = 0; i < infoList.length(); i++){
							info = new CloudFileInfo();
							jSonTmp = infoList.getJSONObject(i);
							info.id = jSonTmp.optInt("id");
							info.accountId = jSonTmp.optInt("accountId");
							info.deviceId = jSonTmp.optInt("deviceId");
							info.account = TgApplication.getCurrentUser().getAccName();
							info.beginTime = jSonTmp.getString("beginTime");
							info.endTime = jSonTmp.getString("endTime");
							info.fileName = jSonTmp.getString("fileName");
							// Keeps only the text after the first slash: "a/b/c.mp4" becomes
							// "b/c.mp4".
							if(null != jSonTmp.getString("fileName") && jSonTmp.getString("fileName").contains("/")){
								info.fileName = jSonTmp.getString("fileName").substring(jSonTmp.getString("fileName").indexOf("/") + 1);
							}
							info.fileSize = jSonTmp.getDouble("fileSize");
							info.fileUrl = jSonTmp.getString("fileUrl");
							info.bucketName = jSonTmp.getString("bucketName");
							info.type = 1;
							// The date used for grouping is beginTime up to its first space, so "D
							// T" gives "D".
							info.date = info.beginTime.substring(0, info.beginTime.indexOf(" "));
							info.fileType = "0";
							info.sdPath = "";
							list.add(info);
						}
					}
				}
			} else {
				if(!jSonObj.isNull("message")){
					ToolUtils.showTip(getActivity(), jSonObj.getString("message"),  true);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
        // With page 2 loaded, a pull requests page 3; once noMoreData is set it shows a tip and
        // ends the footer animation instead.
        if(!noMoreData){
        	currentPage++;
        	request.pageNum = String.valueOf(currentPage);
        	handler.sendEmptyMessage(EVENT_GET_LIST_FROM_CLOUD_START);
        }else {
        	ToolUtils.showTip(getActivity(), R.string.not_data);
        	refreshView.onFooterRefreshComplete();
        }
	}

	/**
	 * Never called, since initViews sets the header listener to null.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {}
}
