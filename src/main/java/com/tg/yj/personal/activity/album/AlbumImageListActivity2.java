/*
 * Shows the current user's pictures in one list grouped by day, combining image files found in the
 * user's local folder with records fetched page by page from the cloud service. Loading runs
 * through messages to a main-thread Handler: a local scan and a cloud request each run on a worker
 * thread, each marks its source as loaded, and mergeAndSync proceeds only once both are marked. It
 * then downloads cloud files missing locally and posts the combined list for regrouping. Edit
 * mode, chosen from a bottom dialog, collects selections in selectedFiles for DeleteThread or
 * UploadThread, which report back through the Handler and leave edit mode via finishActivity.
 * Broadcasts can trigger a reload or delete one picture by path.
 */
package com.tg.yj.personal.activity.album;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.tg.yj.personal.utils.DownLoadUtil;
import com.tg.yj.personal.utils.FileUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.DialogWhiteBGinBottom;
import com.tg.yj.personal.view.DialogWhiteBGinCenter;
import com.tg.yj.personal.view.MyListView;
import com.tg.yj.personal.view.PullToRefreshView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumImageListActivity2 extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener,
		DownLoadUtil.DownloadCloudFileCallback {
	/**
	 * Also handed to the list adapter as an identifier.
	 */
	public static final String TAG = AlbumImageListActivity2.class.getSimpleName();
	/**
	 * Page size sent to the server; a cloud page with fewer records than this sets noMoreData.
	 */
	public static final int PAGE_COUNT = 25;
	/**
	 * Handler message codes; they are only compared against each other in handleMessage.
	 */
	public static final int EVENT_GET_LIST_FROM_SD_START = 1;
	public static final int EVENT_GET_LIST_FROM_CLOUD_START = 2;
	public static final int EVENT_GET_LIST_FROM_CLOUD_SUCCESS = 4;
	public static final int EVENT_LOAD_COMPLETE = 6;
	public static final int EVENT_EDIT_FILES = 8;
	/**
	 * Both actions are registered in onCreate. UPDATE_ALBUM reloads both sources; DELETE_PIC
	 * carries a "path" extra naming a local file to remove.
	 */
	public static final String ACTION_UPDATE_ALBUM = "com.tg.yj.personal.UPDATE_ALBUM";
	public static final String ACTION_DELETE_PIC = "com.tg.yj.personal.DELETE_PIC";

	// editType
	public static final int TYPE_DELETE = 0; // 删除
	public static final int TYPE_UPLOAD = 1; // 上传
	public static final int TYPE_NORMAL = -1; // 非编辑模式

	/**
	 * One-based cloud page number: reset to 1 in startLoad and after a delete, and raised by
	 * footer refresh.
	 */
	private int pageIndex;
	private CloudFileRequest request;
	/**
	 * Static, so it is shared by all instances; onDestroy and finishActivity put it back to
	 * TYPE_NORMAL.
	 */
	public static int type_edit = TYPE_NORMAL;
	/**
	 * Once true, footer refresh only shows a tip instead of requesting another page.
	 */
	private boolean noMoreData;
	/**
	 * Set by the delete and upload threads; finishActivity uses it to choose a full reload over
	 * re-merging the lists already held.
	 */
	private boolean dataChanged;
	/**
	 * Checked by ThumbnailThread so it stops producing thumbnails after onDestroy.
	 */
	private boolean destroyed;

	private PullToRefreshView refreshView;
	private ImageView backIcon;
	private TextView cancelText, rightTitle;
	private Animation pushUpInAnim, pushUpOutAnim;
	private TextView deleteButton;

	/**
	 * Day key to files for that day; replaced on every groupByDate call and read by
	 * collectUploadCandidates.
	 */
	private HashMap<String, ArrayList<CloudFileInfo>> imagesByDate;
	private AlbumOderByDateAdapter adapter;
	/**
	 * Local-only items (type 0) gathered when upload mode starts; select-all in upload mode copies
	 * from here.
	 */
	private List<CloudFileInfo> uploadCandidates = new ArrayList<CloudFileInfo>();

	private DialogWhiteBGinCenter centerDialog;
	private DialogWhiteBGinBottom bottomDialog;

	private UpdateReceiver receiver;

	/**
	 * Filled by the adapter callbacks and by select-all, and passed by reference to DeleteThread
	 * or UploadThread.
	 */
	private List<CloudFileInfo> selectedFiles = new ArrayList<CloudFileInfo>();
	/**
	 * Local files get their day key from their modification time in this pattern.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);

	/**
	 * Cloud records build up across pages with duplicates skipped; localFiles is replaced on each
	 * scan.
	 */
	private List<CloudFileInfo> cloudFiles = new ArrayList<CloudFileInfo>();
	private List<CloudFileInfo> localFiles = new ArrayList<CloudFileInfo>();

	public static ArrayList<String> pathList = new ArrayList<String>();
	/**
	 * Gate for mergeAndSync: it does nothing until both flags are true, and it clears both before
	 * merging.
	 */
	private boolean localLoaded = false;
	private boolean cloudLoaded = false;

	/**
	 * Turned off while paused so tips are not shown in the background.
	 */
	private boolean tipEnabled = true;

	/**
	 * Combines the two sources in one of four cases. With cloud {a,b} and local {b,c}, it
	 * downloads a and shows {a,b,c}, cloud entries first. Membership tests use List.contains, so
	 * they follow CloudFileInfo's equals.
	 */
	private void mergeAndSync() {
		if (cloudLoaded && localLoaded) {
			// Clearing the flags first makes the next merge wait for both sources again.
			cloudLoaded = false;
			localLoaded = false;
			List<CloudFileInfo> downloadInfos = new ArrayList<CloudFileInfo>();
			// Posting the empty list still clears the adapter and closes the progress dialog.
			if (localFiles.isEmpty() && cloudFiles.isEmpty()) {
				handler.sendMessage(handler.obtainMessage(EVENT_LOAD_COMPLETE, cloudFiles));
			} else if (localFiles.isEmpty() && !cloudFiles.isEmpty()) {
				// Nothing local: every cloud file is downloaded, and the cloud records are listed
				// while the download runs.
				downloadInfos.addAll(cloudFiles);
				// 同步
				if (downloadInfos.size() > 0) {
					showProgressDialog(false, getResources().getString(R.string.sync_file));
					// The task reports back through the onDownload callbacks of this activity.
					DownLoadUtil.DownloadCloudFileTask task = new DownLoadUtil.DownloadCloudFileTask(this, this);
					task.execute(downloadInfos);
				}
				handler.sendMessage(handler.obtainMessage(EVENT_LOAD_COMPLETE, cloudFiles));
			} else if (cloudFiles.isEmpty() && !localFiles.isEmpty()) {
				handler.sendMessage(handler.obtainMessage(EVENT_LOAD_COMPLETE, localFiles));
				new ThumbnailThread(localFiles).start();
			} else {
				// Gathers the cloud files that have no equal entry locally, so only those are
				// downloaded.
				for (CloudFileInfo cloudFile : cloudFiles) {
					if (localFiles.contains(cloudFile))
						continue;
					else {
						downloadInfos.add(cloudFile);
						LogUtil.i("Start download file ：" + cloudFile.fileName);
					}
				}
				// 同步
				if (downloadInfos.size() > 0) {
					LogUtil.e("downloadInfos.size() = " + downloadInfos.size());
					showProgressDialog(false, getResources().getString(R.string.sync_file));
					DownLoadUtil.DownloadCloudFileTask task = new DownLoadUtil.DownloadCloudFileTask(this, this);
					task.execute(downloadInfos);
				}
				// Union of both lists: all cloud entries, then each local entry not equal to a
				// cloud one.
				List<CloudFileInfo> all = new ArrayList<CloudFileInfo>();
				all.addAll(cloudFiles);
				for (CloudFileInfo localFile : localFiles) {
					if (all.contains(localFile))
						continue;
					all.add(localFile);
				}
				handler.sendMessage(handler.obtainMessage(EVENT_LOAD_COMPLETE, all));
				// Thumbnails load in the background, and each finished one triggers a regroup.
				new ThumbnailThread(all).start();
			}
		}
	}

	/**
	 * Shows the tip only while tipEnabled is set.
	 */
	private void showResTip(int resId) {
		if (tipEnabled) {
			ToolUtils.showTip(this, resId);
		}
	}

	private void showMessageTip(String tip) {
		if (tipEnabled) {
			ToolUtils.showTip(this, tip, true);
		}
	}

	/**
	 * Created on the activity's main thread, so every case here runs on the UI thread and can
	 * touch views and shared lists without locks.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_GET_LIST_FROM_SD_START:
				showProgressDialog(false);
				// The folder scan runs off the main thread; its result is handed back through
				// post.
				new Thread(new Runnable() {
					@Override
					public void run() {
						LogUtil.d("--遍历SD卡--");
						final List<CloudFileInfo> scanned = scanLocalFiles();
						// The merge shows dialogs and starts the download task: back on the UI thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								// The local list is replaced, not appended to.
								localFiles.clear();
								localFiles.addAll(scanned);
								localLoaded = true;
								mergeAndSync();
							}
						});
					}
				}).start();
				break;
			case EVENT_GET_LIST_FROM_CLOUD_START:
				LogUtil.d("-- 查询WS数据--");
				showProgressDialog(false);
				// Uses the request built in startLoad, so this message must not be handled before
				// startLoad has run.
				request.pageNum = String.valueOf(pageIndex);
				new CloudListThread(request).start();
				break;
			case EVENT_LOAD_COMPLETE:
				LogUtil.d("--刷新适配器--");
				// A null list skips regrouping but still ends the footer refresh and closes
				// progress.
				if (msg.obj != null) {
					List<CloudFileInfo> imageList = (List<CloudFileInfo>) msg.obj;
					groupByDate(imageList);
				}
				refreshView.onFooterRefreshComplete();
				closeProgressDialog();
				break;
			case EVENT_GET_LIST_FROM_CLOUD_SUCCESS:
				// A null response still marks the cloud side as loaded, so the merge goes on with
				// the records already held.
				if (msg.obj == null){
					showResTip(R.string.no_response);
				}else {
					String res = (String) msg.obj;
					List<CloudFileInfo> infos = parseFileInfoResult(res);
					for (CloudFileInfo info : infos){
						// Records already held from earlier pages are skipped.
						if (!cloudFiles.contains(info)){
							cloudFiles.add(info);
						}
					}
					// For example, a page of 10 records against a page size of 25 means there are
					// no further pages.
					if (infos.size() < PAGE_COUNT){
						noMoreData = true;
					}
				}
				cloudLoaded = true;
				mergeAndSync();
				break;
			case EVENT_EDIT_FILES:
				// Both branches pass the live selectedFiles list to the worker thread.
				if (type_edit == TYPE_DELETE) {
					showProgressDialog(false, getResources().getString(R.string.deleting));
					new DeleteThread(selectedFiles).start();
				}else{
					showProgressDialog(false, getResources().getString(R.string.uploading));
					new UploadThread(selectedFiles).start();
				}
				break;
			}
		}
	};

	/**
	 * Rebuilds the day map from the given list and keeps input order within each day, then
	 * replaces the adapter's data. For example, items keyed A, B, A give two buckets, with A
	 * holding the first and third.
	 */
	private void groupByDate(List<CloudFileInfo> imageList) {
		imagesByDate = new HashMap<String, ArrayList<CloudFileInfo>>();
		for (CloudFileInfo image : imageList) {
			ArrayList<CloudFileInfo> files = null;
			// For an existing day the put stores the same list again, which leaves the map
			// unchanged.
			if (imagesByDate.get(image.date) == null) {
				files = new ArrayList<CloudFileInfo>();
				files.add(image);
			} else {
				files = imagesByDate.get(image.date);
				files.add(image);
			}
			imagesByDate.put(image.date, files);
		}
		adapter.setAllImageHash(imagesByDate);
	}

	/**
	 * Header refresh is turned off by passing null, so only footer refresh (the next page) is
	 * active. The two dialogs are created once and reused.
	 */
	private void initViews() {
		((TextView) findViewById(R.id.tv_head_title_center)).setText(getResources().getString(R.string.pic_look));
		backIcon = (ImageView) findViewById(R.id.iv_head_title_left);
		backIcon.setOnClickListener(this);

		cancelText = (TextView) findViewById(R.id.tv_head_title_left);
		cancelText.setVisibility(View.GONE);
		cancelText.setText(getResources().getString(R.string.cancel));
		cancelText.setOnClickListener(this);

		rightTitle = (TextView) findViewById(R.id.tv_head_title_right);
		rightTitle.setVisibility(View.VISIBLE);
		rightTitle.setText(getResources().getString(R.string.edit));
		rightTitle.setOnClickListener(this);

		deleteButton = (TextView) findViewById(R.id.tv_delete);
		deleteButton.setOnClickListener(this);

		adapter = new AlbumOderByDateAdapter(this, selectCallback, TAG);
		MyListView lv = (MyListView) findViewById(R.id.lv_album);
		View emptyView = findViewById(R.id.ll_no_data);
		ImageView iv_tip = (ImageView) emptyView.findViewById(R.id.iv_tip);
		iv_tip.setImageResource(R.drawable.no_image);
		lv.setEmptyView(emptyView);
		lv.setAdapter(adapter);
		refreshView = (PullToRefreshView) findViewById(R.id.pull_to_refresh_view);
		refreshView.setOnHeaderRefreshListener(null);
		refreshView.setOnFooterRefreshListener(this);
		centerDialog = new DialogWhiteBGinCenter(this);
		bottomDialog = new DialogWhiteBGinBottom(this);

	}

	/**
	 * The adapter reports taps here; remove follows CloudFileInfo's equals.
	 */
	SelectItemCallback selectCallback = new SelectItemCallback() {

		@Override
		public void selectItem(CloudFileInfo image) {
			selectedFiles.add(image);
		}

		@Override
		public void removeItem(CloudFileInfo image) {
			selectedFiles.remove(image);
		}

	};

	/**
	 * Both messages are queued on the main thread, so request is fully built before the cloud
	 * message is handled, even though it is created after the first send.
	 */
	private void startLoad() {
		pageIndex = 1;
		handler.sendEmptyMessage(EVENT_GET_LIST_FROM_SD_START);// 1.查询SD卡图片信息
		// 2.查询服务器
		request = new CloudFileRequest();
		request.accountId = "" + TgApplication.getCurrentUser().getId();
		request.pageSize = String.valueOf(PAGE_COUNT);
		request.clientId = ToolUtils.getTerminalId(this);
		// Cloud records are also given fileType "1"; ThumbnailThread treats "0" as video.
		request.fileType = "1";
		try {
			// orderBy is a JSON array holding one sort spec, URL-encoded as UTF-8.
			JSONArray array = new JSONArray();
			JSONObject jo = new JSONObject();
			jo.put("name", "2");
			jo.put("type", "desc");
			array.put(jo);
			String json = array.toString();
			json.replaceAll("\"", "%22");
			request.orderBy = URLEncoder.encode(json, "utf-8");
		} catch (Exception e) {
			LogUtil.e("Exception -- " + e.getMessage());
		}
		handler.sendEmptyMessage(EVENT_GET_LIST_FROM_CLOUD_START);
	}
	
	/**
	 * 遍历本地目录，获取本地图片对象集合
	 */
	private List<CloudFileInfo> scanLocalFiles() {
		// Keeps files ending in .jpg or .bmp whose names contain "tg_", walking the array from
		// last to first. Each is marked type 0, meaning local.
		List<CloudFileInfo> imageList = new ArrayList<CloudFileInfo>();
		try {
			String path = FileUtils.getUserPath(this, false);
			File targetFile = new File(path);
			File[] images = targetFile.listFiles();

			// listFiles returns null if the folder is missing or unreadable, which yields an empty
			// list.
			if (images != null && images.length > 0) {
				for (int i = images.length - 1; i >= 0; i--) {
					boolean isAvailable = false;
					File image = images[i];
					if (image.getAbsolutePath().endsWith(".jpg") || image.getAbsolutePath().endsWith(".bmp")) {
						isAvailable = true;
					}
					if (isAvailable && image.getName().contains("tg_")) {
						Date date = new Date(image.lastModified());
						String text = dateFormat.format(date);
						CloudFileInfo file = new CloudFileInfo();
						file.account = TgApplication.getCurrentUser().getAccName();
						file.accountId = (int) TgApplication.getCurrentUser().getId();
						file.date = text;
						file.sdPath = image.getPath();
						file.fileName = image.getName();
						file.fileType = "1";
						file.type = 0;
						imageList.add(file);
					}
				}
			}
		} catch (Exception e) {
			// Any exception returns whatever was collected before it.
			LogUtil.e("Exception --- " + e.getMessage());
		}
		LogUtil.i("imageList:" + imageList.size());
		return imageList;
	}

	/**
	 * Reads the type 0 entries in the grouped map. A file present in both sources appears in the
	 * merge as its cloud entry, so this yields the local files with no matching cloud record.
	 */
	private void collectUploadCandidates() {
		uploadCandidates.clear();
		// Null before the first grouping, giving no candidates.
		if (imagesByDate != null) {
			Iterator<Map.Entry<String, ArrayList<CloudFileInfo>>> it = imagesByDate.entrySet().iterator();
			while (it.hasNext()) {
				ArrayList<CloudFileInfo> infos = it.next().getValue();
				for (CloudFileInfo info : infos) {
					if (info.type == 0) {
						uploadCandidates.add(info);
					}
				}
			}
		}
	}

	/**
	 * Each option sets type_edit before setEditView so the action button shows the right label.
	 */
	private void showEditOptions() {
		bottomDialog.setPositiveButton1(R.string.more_delete, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomDialog.dismiss();
				type_edit = TYPE_DELETE;
				setEditView();
			}
		});
		bottomDialog.setPositiveButton2(R.string.more_upload, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bottomDialog.dismiss();
				type_edit = TYPE_UPLOAD;
				setEditView();
				// Candidates must be collected from the full map before groupByDate replaces it
				// with the candidates alone.
				collectUploadCandidates();
				groupByDate(uploadCandidates);
			}
		});
		bottomDialog.setCancelButton(R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomDialog.dismiss();
				// Cancel leaves normal mode in place without touching the views.
				type_edit = TYPE_NORMAL;
			}
		});
		bottomDialog.show();
	}

	@Override
	@SuppressLint("StringFormatInvalid")
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_head_title_left:
		case R.id.tv_head_title_left:
			// Back and Cancel both go through finishActivity, which leaves edit mode or closes the
			// screen.
			finishActivity();
			break;

		case R.id.tv_delete:
			// This one button carries out both delete and upload, depending on type_edit.
			int selectedFileCount = selectedFiles.size();
			if (selectedFileCount <= 0) {
				showResTip(type_edit == TYPE_DELETE ? R.string.select_tip : R.string.select_tip_2);
			} else {
				int prompt = (type_edit == TYPE_DELETE ? R.string.delete_tip : R.string.upload_tip);
				centerDialog.setTitle(R.string.dialog_tip);
				// The prompt resource is formatted with the number of selected files.
				centerDialog.setContentText(String.format(getString(prompt), selectedFileCount));
				centerDialog.setButton1Text(R.string.sure, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						centerDialog.dismiss();
						showProgressDialog(false);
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
		// In normal mode this opens the edit options; in edit mode it toggles select-all through
		// the grid adapter's static selectAll flag.
		case R.id.tv_head_title_right:
			if (type_edit == TYPE_NORMAL) {
				showEditOptions();
			} else {
				if (AlbumOderByDateGridViewAdapter.selectAll) {
					selectedFiles.clear();
					rightTitle.setText(getResources().getString(R.string.select_all));
					AlbumOderByDateGridViewAdapter.selectAll = false;
				} else {
					selectedFiles.clear();
					if (type_edit == TYPE_UPLOAD) {
						selectedFiles.addAll(uploadCandidates);
					} else {
						// Delete mode selects the same union as the merge: cloud entries plus
						// local ones not equal to any of them.
						selectedFiles.addAll(cloudFiles);
						for (CloudFileInfo file : localFiles) {
							if (selectedFiles.contains(file))
								continue;
							selectedFiles.add(file);
						}
					}
					rightTitle.setText(getResources().getString(R.string.un_select_all));
					AlbumOderByDateGridViewAdapter.selectAll = true;
				}
				// Redraws the grid so the checked state follows the flag.
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * The receiver is registered before loading starts and unregistered in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_album_list);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_UPDATE_ALBUM);
		intentFilter.addAction(ACTION_DELETE_PIC);
		receiver = new UpdateReceiver();
		registerReceiver(receiver, intentFilter);
		initViews();
		startLoad();
	}

	/**
	 * Static fields are reset so the next instance starts in normal mode with no stale paths.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		type_edit = TYPE_NORMAL;
		selectedFiles.clear();
		pathList.clear();
		unregisterReceiver(receiver);
	}

	/**
	 * Runs on the main thread, so it can read localFiles and cloudFiles directly.
	 */
	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_UPDATE_ALBUM.equals(intent.getAction())) {
				showProgressDialog(false);
				handler.sendEmptyMessage(EVENT_GET_LIST_FROM_SD_START);// 1.查询SD卡图片信息
				handler.sendEmptyMessage(EVENT_GET_LIST_FROM_CLOUD_START);
			} else if (ACTION_DELETE_PIC.equals(intent.getAction())) {
				// Matches local entries by sdPath and remembers the matched file name, then adds
				// cloud entries with that name so the server record is deleted too.
				String path = intent.getStringExtra("path");
				List<CloudFileInfo> delList = new ArrayList<CloudFileInfo>();
				String fileName = "";
				for (CloudFileInfo info : localFiles) {
					if (info.sdPath.equals(path)) {
						delList.add(info);
						fileName = info.getFileName();
					}
				}
				for (CloudFileInfo info : cloudFiles) {
					if (info.getFileName().equals(fileName)) {
						delList.add(info);
					}
				}
				new DeleteThread(delList).start();
			}
		}

	}

	@Override
	public void onDownloadStart(int child_count) {
		LogUtil.i("child_count:" + child_count);
	}

	@Override
	public void onDownloadProgress(int child_progress) {
		LogUtil.i("child_progress:" + child_progress);
		LogUtil.d("已同步" + child_progress + "个文件！");
	}

	@Override
	public void onDownloadEnd(List<CloudFileInfo> downloadInfos) {
		// A non-empty result triggers a full reload so downloaded files show as local. An empty
		// one only closes progress, and null does nothing.
		if (downloadInfos != null) {
			if (downloadInfos.size() != 0) {
				showResTip(R.string.sync_success);
				handler.sendEmptyMessage(EVENT_GET_LIST_FROM_SD_START);
				handler.sendEmptyMessage(EVENT_GET_LIST_FROM_CLOUD_START);
			} else {
				closeProgressDialog();
			}
		}
	}

	/**
	 * Header refresh is not registered in initViews.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

	}

	/**
	 * Loads the next cloud page. localLoaded is set so the merge runs when only the cloud reply
	 * arrives, reusing the local files already held.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (noMoreData) {
			showResTip(R.string.not_data);
			refreshView.onFooterRefreshComplete();
		} else {
			pageIndex += 1;
			request.pageNum = String.valueOf(pageIndex);
			localLoaded = true;
			handler.sendEmptyMessage(EVENT_GET_LIST_FROM_CLOUD_START);
		}
	}

	/**
	 * Back goes through finishActivity, so it leaves edit mode before closing the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * In edit mode it restores the normal views and either reloads (data changed) or re-merges the
	 * held lists; setting both flags lets them pass the merge gate. Otherwise it returns RESULT_OK
	 * and finishes.
	 */
	public void finishActivity() {
		if (type_edit != TYPE_NORMAL) {
			if (type_edit == TYPE_UPLOAD){
				uploadCandidates.clear();
			}
			type_edit = TYPE_NORMAL;
			if (dataChanged) {
				handler.sendEmptyMessage(EVENT_GET_LIST_FROM_SD_START);
				handler.sendEmptyMessage(EVENT_GET_LIST_FROM_CLOUD_START);
			} else {
				localLoaded = true;
				cloudLoaded = true;
				mergeAndSync();
			}
			dataChanged = false;
			// Static flag shared with the grid adapter; it must be cleared or the next edit
			// session would begin with everything selected.
			AlbumOderByDateGridViewAdapter.selectAll = false;
			rightTitle.setText(getResources().getString(R.string.edit));
			cancelText.setVisibility(View.GONE);
			backIcon.setVisibility(View.VISIBLE);
			if (pushUpOutAnim == null)
				pushUpOutAnim = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
			deleteButton.startAnimation(pushUpOutAnim);
			deleteButton.setVisibility(View.GONE);
			selectedFiles.clear();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Iterates over a copy of the list but writes thumbnails into the shared CloudFileInfo
	 * objects. After each one it posts the copy for regrouping, so the grid fills in
	 * progressively.
	 */
	private class ThumbnailThread extends Thread {
		List<CloudFileInfo> files = new ArrayList<CloudFileInfo>();

		ThumbnailThread(List<CloudFileInfo> files) {
			this.files = files;
		}

		@Override
		public void run() {
			super.run();
			List<CloudFileInfo> infos = new ArrayList<CloudFileInfo>();
			infos.addAll(files);
			for (CloudFileInfo info : infos) {
				if (destroyed) {
					break;
				}
				// Type "0" gets a 200x200 thumbnail from the network URL; every other type is read
				// from sdPath.
				if(info.fileType.equals("0")){
					info.thumbnail = ToolUtils.getNetWorkVideoThumbnail(info.fileUrl, 200, 200);
				}else{
					info.thumbnail = ToolUtils.getImageThumbnail(info.sdPath, 200, 200);
				}
				
				LogUtil.e("获取了一张缩略图 = " + info.thumbnail);
				handler.sendMessage(handler.obtainMessage(EVENT_LOAD_COMPLETE, infos));
			}
		}
	}

	/**
	 * Performs the blocking HTTP call and passes the raw response string, possibly null, to the
	 * handler.
	 */
	private class CloudListThread extends Thread {
		CloudFileRequest request;

		CloudListThread(CloudFileRequest request) {
			this.request = request;
		}

		@Override
		public void run() {
			super.run();
			String res = HttpUtil.getCloudFileList(request);
			handler.sendMessage(handler.obtainMessage(EVENT_GET_LIST_FROM_CLOUD_SUCCESS, res));
		}
	}

	/**
	 * With no cloud ids, only the local files are deleted. Otherwise the server delete runs first,
	 * and local copies are removed only when it returns 0.
	 */
	private class DeleteThread extends Thread {
		List<CloudFileInfo> files = new ArrayList<CloudFileInfo>();

		DeleteThread(List<CloudFileInfo> files) {
			this.files = files;
		}

		/**
		 * Posted to the main thread. On success it clears both lists and resets paging, then
		 * reloads in normal mode (the broadcast path) or leaves edit mode. tipEnabled is forced on
		 * for the success tip, then turned off.
		 */
		private void reportResult(final int resultCode) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (resultCode == 0) {
						cloudFiles.clear();
						localFiles.clear();
						pageIndex = 1;
						request.pageNum = String.valueOf(pageIndex);
						if (type_edit == TYPE_NORMAL) {
							tipEnabled = true;
							showResTip(R.string.delete_success);
							tipEnabled = false;
							closeProgressDialog();
							handler.sendEmptyMessage(EVENT_GET_LIST_FROM_SD_START);
							handler.sendEmptyMessage(EVENT_GET_LIST_FROM_CLOUD_START);
						} else {
							showResTip(R.string.delete_success);
							finishActivity();
						}
					} else {
						closeProgressDialog();
					}
				}
			});
		}

		@Override
		public void run() {
			super.run();
			List<Integer> ids = new ArrayList<Integer>();
			for (CloudFileInfo info : files) {
				// Type 1 marks records that came from the cloud list.
				if (info.type == 1) {
					ids.add(info.id);
				}
			}
			if (ids.isEmpty()) {
				for (CloudFileInfo info : files) {
					FileUtils.deleteFile(new File(info.sdPath));
					dataChanged = true;
				}
				reportResult(0);
			} else {
				int resultCode = HttpUtil.deleteCloudFile(ids, ToolUtils.getImei(AlbumImageListActivity2.this),
						"1");
				if (resultCode == 0) {
					dataChanged = true;
					for (CloudFileInfo info : files) {
						FileUtils.deleteFile(new File(info.sdPath));
					}
				}
				reportResult(resultCode);
			}
		}
	}

	/**
	 * Uploads the files one after another. Each result posts a runnable that compares success plus
	 * failure counts with the total, and the one that reaches it ends edit mode; with 3 files,
	 * that is whichever posted check sees a sum of 3.
	 */
	private class UploadThread extends Thread {

		private List<CloudFileInfo> files;

		UploadThread(List<CloudFileInfo> files) {
			this.files = files;
		}

		@Override
		public void run() {
			super.run();
			// The counters are activity fields, reset at the start of each batch.
			uploadSuccessCount = 0;
			uploadFailCount = 0;
			for (int i = 0; i < files.size(); i++) {
				CloudFileInfo info = files.get(i);
				int resultCode = HttpUtil.uploadCloudFileList(TgApplication.getCurrentUser().getId(), "",
						ToolUtils.getImei(AlbumImageListActivity2.this) + i, 1, info);
				if (resultCode == 0) {
					uploadSuccessCount++;
					dataChanged = true;
					handler.post(new Runnable() {
						@Override
						public void run() {
							String prompt = String.format(getString(R.string.upload_success_count), uploadSuccessCount);
							showProgressDialog(false, prompt);
							if (uploadSuccessCount + uploadFailCount == files.size()) {
								showResTip(R.string.upload_success);
								closeProgressDialog();
								finishActivity();
							}
						}
					});
				} else {
					uploadFailCount++;
					handler.post(new Runnable() {
						@Override
						public void run() {
							showResTip(R.string.upload_erro);
							if (uploadSuccessCount + uploadFailCount == files.size()) {
								closeProgressDialog();
								finishActivity();
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Switches the header to edit mode and slides in the action button; the animation is loaded
	 * once on first use.
	 */
	protected void setEditView() {
		cancelText.setVisibility(View.VISIBLE);
		backIcon.setVisibility(View.GONE);
		rightTitle.setText(getResources().getString(R.string.select_all));
		if (type_edit == TYPE_DELETE) {
			deleteButton.setText(getResources().getString(R.string.delete));
		} else {
			deleteButton.setText(getResources().getString(R.string.upload));
		}
		if (pushUpInAnim == null)
			pushUpInAnim = AnimationUtils.loadAnimation(this, R.anim.push_up_in);
		deleteButton.startAnimation(pushUpInAnim);
		deleteButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Shared between UploadThread and the runnables it posts.
	 */
	int uploadSuccessCount = 0;
	int uploadFailCount = 0;

	/**
	 * Expects result 0, then msg.pageBean.recordCount above zero, then msg.recordList. Any other
	 * result shows the server's message, and a JSON error returns the records parsed so far.
	 */
	protected List<CloudFileInfo> parseFileInfoResult(String result) {
		List<CloudFileInfo> infos = new ArrayList<CloudFileInfo>();
		try {
			JSONObject resultObj = new JSONObject(result);
			if (resultObj.getInt("result") == 0) {
				JSONObject msg = resultObj.getJSONObject("msg");
				JSONObject pageBean = msg.getJSONObject("pageBean");
				if (pageBean.getInt("recordCount") > 0) {
					JSONArray recordList = msg.getJSONArray("recordList");
					if (recordList != null && recordList.length() > 0) {
						for (int i = 0; i < recordList.length(); i++) {
							CloudFileInfo info = new CloudFileInfo();

							JSONObject fileObj = recordList.getJSONObject(i);

							info.id = fileObj.optInt("id");
							info.accountId = fileObj.optInt("accountId");
							info.account = TgApplication.getCurrentUser().getAccName();
							info.beginTime = fileObj.optString("beginTime");
							info.endTime = fileObj.optString("endTime");
							info.fileName = fileObj.optString("fileName");
							// Keeps only the text after the first "/", so "abc/tg_1.jpg" becomes
							// "tg_1.jpg".
							if (fileObj.optString("fileName") != null
									&& fileObj.optString("fileName").contains("/")) {
								info.fileName = fileObj.optString("fileName").substring(
										fileObj.optString("fileName").indexOf("/") + 1);
							}
							info.fileSize = fileObj.optDouble("fileSize");
							info.fileUrl = fileObj.optString("fileUrl");
							info.bucketName = fileObj.optString("bucketName");

							info.type = 1;
							// The day key is the beginTime text before its first space, so
							// beginTime must contain a space.
							info.date = info.beginTime.substring(0, info.beginTime.indexOf(" "));
							info.fileType = "1";
							// fileType is "1", so this is the same non-video folder that
							// scanLocalFiles reads.
							String userPath = FileUtils.getUserPath(this, info.fileType
									.equals("0"));
							info.sdPath = userPath + "/" + info.fileName;
							// Records whose resolved path would fall outside the user folder, for
							// example names containing "..", are skipped.
							if (!isWithinFolder(new File(userPath), new File(info.sdPath))) {
								LogUtil.e("Skip file outside user folder: " + info.fileName);
								continue;
							}
							infos.add(info);
						}
					}
				}
			} else {
				if (!resultObj.isNull("message")) {
					showMessageTip(resultObj.getString("message"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. The trailing separator stops a sibling
	 * folder such as "/x/user2" from matching "/x/user", and an I/O error counts as outside.
	 */
	private static boolean isWithinFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tips are suppressed while the screen is not in the foreground.
		tipEnabled = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		tipEnabled = true;
	}
}
