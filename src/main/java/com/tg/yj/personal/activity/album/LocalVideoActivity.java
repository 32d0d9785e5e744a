/*
 * Lists the user's recorded .mp4 files from a per-user folder on external storage, groups them by
 * the day they were last modified, and lets the user play one or select several and delete them.
 * getVideoFile rebuilds fileInfos, videoInfos and videoPaths from disk. groupVideosByDate then
 * fills videoGroups, and VideoAdapter turns it into one list row per date, each holding a grid fed
 * by AlbumGridAdapter. Thumbnails are cached as .jpg files in a second per-user folder;
 * ThumbnailTask creates any that are missing and then refreshes the list. The header buttons
 * switch between normal mode (a tap plays) and select mode (a tap toggles isChecked), using
 * normalMode and selectAllPending.
 */
package com.tg.yj.personal.activity.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.activity.PlayURLVideoActivity;
import com.tg.yj.personal.entity.album.FileInfo;
import com.tg.yj.personal.entity.album.VideoInfo;
import com.tg.yj.personal.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 本地视频界面 LocalVideo
 * 
 */
public class LocalVideoActivity extends BaseActivity implements View.OnClickListener {
	private ListView videoListView;
	private ArrayList<String> videoPaths = new ArrayList<>();
	private List<VideoInfo> videoInfos = new ArrayList<>();
	private ArrayList<FileInfo> fileInfos = new ArrayList<>();
	private ImageView backIcon;
	private TextView cancelButton;
	private TextView rightTitle;
	/**
	 * Chooses what the next tap on the right header button does. While true, that tap shows "全选"
	 * and clears every check; the tap after it shows "全不选" and checks every video.
	 */
	private boolean selectAllPending = true;
	/**
	 * True means a tap on a thumbnail opens the player; false means select mode, where the tap
	 * toggles that video's isChecked flag.
	 */
	private boolean normalMode = true;
	private TextView deleteButton;
	private VideoAdapter adapter;
	View noDataView;
	/**
	 * Date strings in display order, one per list row; VideoAdapter.setGroups replaces this list
	 * each time it runs.
	 */
	private ArrayList<String> dateKeys = new ArrayList<>();
	/**
	 * Maps each "yyyy-MM-dd" date to the videos modified that day. Being a LinkedHashMap, it keeps
	 * the order in which dates were first met, which is newest first because the files were sorted
	 * that way.
	 */
	private LinkedHashMap<String, ArrayList<VideoInfo>> videoGroups = new LinkedHashMap<>();
	/**
	 * Runs on the main thread. Message 0, posted by ThumbnailRunnable, regroups videoInfos so
	 * thumbnails set on a worker thread are drawn from UI code.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				groupVideosByDate(videoInfos);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Wires up the header and the delete button, installs the empty view and adapter, and then
	 * loads the files. It must finish before getVideoFile runs, because that method toggles
	 * noDataView and videoListView.
	 */
	private void initViews() {
		((TextView) findViewById(R.id.tv_head_title_center))
				.setText(getResources().getString(R.string.video_look));
		backIcon = (ImageView) findViewById(R.id.iv_head_title_left);
		backIcon.setOnClickListener(this);
		cancelButton = (TextView) findViewById(R.id.tv_head_title_left);
		cancelButton.setVisibility(View.GONE);
		cancelButton.setText(getResources().getString(R.string.cancel));
		cancelButton.setOnClickListener(this);

		rightTitle = (TextView) findViewById(R.id.tv_head_title_right);
		rightTitle.setVisibility(View.VISIBLE);
		rightTitle.setText(getResources().getString(R.string.edit));
		rightTitle.setOnClickListener(this);

		deleteButton = (TextView) findViewById(R.id.tv_delete);
		deleteButton.setOnClickListener(this);

		adapter = new VideoAdapter();
		videoListView = (ListView) findViewById(R.id.lv_video);

		noDataView = findViewById(R.id.ll_no_data);
		((ImageView) noDataView.findViewById(R.id.iv_tip))
				.setImageResource(R.drawable.no_image);
		// With an empty adapter, the ListView shows noDataView instead of the list.
		videoListView.setEmptyView(noDataView);
		videoListView.setAdapter(adapter);

		getVideoFile();
	}

	/**
	 * Builds a new map on each call so dates from videos that have been deleted disappear.
	 * Example: three files dated 2 May, 2 May and 1 May give two keys, "2 May" with two videos and
	 * "1 May" with one, in that order.
	 */
	private void groupVideosByDate(List<VideoInfo> videoInfos) {
		videoGroups = new LinkedHashMap<>();
		ArrayList<VideoInfo> videos;
		for (VideoInfo video : videoInfos) {
			if (videoGroups.get(video.getTime()) == null) {
				videos = new ArrayList<>();
				videos.add(video);
				dateKeys.add(video.getTime());
			} else {
				videos = videoGroups.get(video.getTime());
				videos.add(video);
			}
			// The put also runs for an existing key; it stores the same list again and does no
			// harm.
			videoGroups.put(video.getTime(), videos);
		}
		// setGroups rebuilds dateKeys from the map's keys, so the keys added in the loop above are
		// replaced here.
		adapter.setGroups(videoGroups);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 读取文件
	 * 
	 * @param files
	 */
	private void loadFiles(File[] files) {
		// File.listFiles returns null when the folder does not exist or cannot be read. In that
		// case, or when the folder is empty, fileInfos keeps whatever the caller left in it, which
		// is an empty list when called from getVideoFile.
		if (files != null && files.length > 0) {
			if (fileInfos != null) {
				fileInfos.clear();
				fileInfos = new ArrayList<FileInfo>();
			}
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				FileInfo fileInfo = new FileInfo();
				fileInfo.setName(file.getName());
				fileInfo.setPath(file.getPath());
				fileInfo.setLastModified(file.lastModified());
				fileInfos.add(fileInfo);
			}
			Collections.sort(fileInfos, new FileComparator());
		}
	}

	// 降序 时间从大到小

	public class FileComparator implements Comparator<FileInfo> {
		/**
		 * Sorts newest first. Example: lastModified values 100 and 200 return 1, so the file
		 * stamped 200 comes first; equal stamps return 0 and keep their relative order.
		 */
		@Override
		public int compare(FileInfo o1, FileInfo o2) {
			if (o1.getLastModified() > o2.getLastModified()) {
				return -1;
			} else if (o1.getLastModified() < o2.getLastModified()) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * Creates the thumbnail in memory on a plain thread. ThumbnailRunnable then posts message 0 so
	 * the grouping is redone on the main thread.
	 */
	public void getThumbnail(final VideoInfo videoInfo) {

		new Thread(new ThumbnailRunnable(videoInfo)).start();

	}

	// 异步线程任务，用于保存截图
	class ThumbnailTask extends AsyncTask<Void, Void, String> {

		private VideoInfo videoInfo;

		public ThumbnailTask(VideoInfo info) {
			videoInfo = info;
		}

		/**
		 * Works on a background thread. It writes the thumbnail file only when none exists yet. If
		 * the video yields no frame, nothing is saved and the next time the cell is bound it tries
		 * again.
		 */
		@Override
		protected String doInBackground(Void... params) {
			Bitmap thumbnail = ToolUtils.getVideoThumbnail(videoInfo.getPath(),
					200, 200, MediaStore.Images.Thumbnails.MINI_KIND);
			String path = ToolUtils.getSDPath(BaseActivity.getActivity())
					+ ToolUtils.getUserParh(BaseActivity.getActivity(), false)
					+ "/" + videoInfo.getFileName() + ".jpg";			
			if(new File(path).exists()){
				LogUtil.e("存在====");
			}else{
				LogUtil.e(" doInBackground imagePath : " + path);
				if (thumbnail != null) {
					ToolUtils.saveBitmap(thumbnail, path);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread after the save. Refreshing the outer list rebinds the cells,
			// which now find the .jpg file and decode it.
			adapter.notifyDataSetChanged();
		}

	}

	// 异步线程，用于获取视频缩略图
	class ThumbnailRunnable implements Runnable {

		VideoInfo videoInfo;

		public ThumbnailRunnable(VideoInfo info) {
			videoInfo = info;
		}

		/**
		 * Skips decoding when the video file has been removed, but still posts message 0, so the
		 * list is regrouped in either case.
		 */
		@Override
		public void run() {
			if (new File(videoInfo.getPath()).exists()) {
				Bitmap thumbnail = ToolUtils.getVideoThumbnail(
						videoInfo.getPath(), 200, 200,
						MediaStore.Images.Thumbnails.MINI_KIND);
				if (videoInfos != null && videoInfos.size() > 0) {
					videoInfo.setThumbnail(thumbnail);
				}
			}
			handler.obtainMessage(0, 0, 0).sendToTarget();
		}

	}

	/**
	 * Each call rebuilds everything from disk, so it is the refresh path after a delete as well as
	 * the first load.
	 */
	public void getVideoFile() {
		File fileDir = new File(ToolUtils.getSDPath(this) + ToolUtils.getUserParh(this,true));
		videoInfos.clear();
		videoInfos = new ArrayList<>();
		fileInfos.clear();
		fileInfos = new ArrayList<FileInfo>();
		// loadFiles fills fileInfos newest first. Only the .mp4 entries are kept by the line after
		// it.
		loadFiles(fileDir.listFiles());
		File thumbNailFile = new File(ToolUtils.getSDPath(this)+ ToolUtils.getUserParh(this, false));
		fileInfos = ToolUtils.filterBySuffix(fileInfos, ".mp4");
		videoInfos = new ArrayList<VideoInfo>();
		videoPaths = new ArrayList<String>();

		if (fileInfos.size() <= 0) {
			noDataView.setVisibility(View.VISIBLE);
			videoListView.setVisibility(View.GONE);
		} else {
			videoListView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
			// Dates use local time at day precision, so every file modified on the same calendar
			// day falls into the same group.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			for (int i = 0; i < fileInfos.size(); i++) {
				VideoInfo videoInfo = new VideoInfo();
				videoInfo.setPath(fileInfos.get(i).getPath());
				videoInfo.setTime(sdf.format(new Date(fileInfos.get(i)
						.getLastModified())));
				// Takes the text from the last "/" up to the last ".", keeping the slash. Example:
				// ".../video/clip1.mp4" gives "/clip1", which becomes part of the cached
				// thumbnail's path.
				videoInfo.setFileName(videoInfo.getPath().substring(videoInfo
						.getPath().lastIndexOf("/"), videoInfo.getPath()
						.lastIndexOf(".")));
				videoInfos.add(videoInfo);
				videoPaths.add(videoInfo.getPath());
			}
			LogUtil.d("videoInfos : " + videoInfos.size());
			groupVideosByDate(videoInfos);
		}
	}

	public class GridViewViewHolder {
		ImageView pictureView;
		ImageView selectView;

		public GridViewViewHolder(View convertView) {
			pictureView = (ImageView) convertView
					.findViewById(R.id.iv_picture);
			selectView = (ImageView) convertView.findViewById(R.id.iv_select);
		}
	}

	/**
	 * Fills the grid for one date with that date's VideoInfo list. The same objects live in
	 * videoInfos, so check flags set here are the ones the delete action reads.
	 */
	private class AlbumGridAdapter extends BaseAdapter {
		private ArrayList<VideoInfo> groupVideos;

		public void setVideos(ArrayList<VideoInfo> groupVideos) {
			this.groupVideos = groupVideos;
		}

		@Override
		public int getCount() {
			return groupVideos == null ? 0 : groupVideos.size();
		}

		@Override
		public Object getItem(int paramInt) {
			return groupVideos == null ? 0 : groupVideos.get(paramInt);
		}

		@Override
		public long getItemId(int paramInt) {
			return paramInt;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup parent) {
			GridViewViewHolder holder = null;
			if (arg1 == null) {
				arg1 = LayoutInflater.from(LocalVideoActivity.this).inflate(
						R.layout.item_gridview_albun_oderby_date, null);
				holder = new GridViewViewHolder(arg1);
				arg1.setTag(holder);
			} else {
				holder = (GridViewViewHolder) arg1.getTag();
			}
			final VideoInfo info = groupVideos.get(position);
			// The cached thumbnail path is built the same way as in ThumbnailTask, so the two must
			// stay in step for the cache to be found.
			String path = ToolUtils.getSDPath(BaseActivity.getActivity())
					+ ToolUtils.getUserParh(BaseActivity.getActivity(), false)
					+ "/" + info.getFileName() + ".jpg";
			if (new File(path).exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				holder.pictureView.setImageBitmap(bitmap);
			} else {
				holder.pictureView
						.setImageResource(R.drawable.icon_default_image);
				// Shows a placeholder and starts a task to create the file; a cell bound several
				// times before the file exists can start several tasks.
				new ThumbnailTask(info).execute();
			}
			if (info.getIsChecked()) {
				holder.selectView.setVisibility(View.VISIBLE);
			} else {
				holder.selectView.setVisibility(View.GONE);
			}
			holder.pictureView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener reads normalMode when tapped, not when bound, so a mode change
					// takes effect without rebinding.
					if (normalMode) {
						Intent intent = new Intent(LocalVideoActivity.this,
								PlayURLVideoActivity.class);
						intent.putExtra("LOCAL_VIDEO_PATH", info.getPath());
						startActivity(intent);
					} else {
						LogUtil.e("处于选择状态");
						if (info.getIsChecked()) {
							info.setIsChecked(false);
						} else {
							info.setIsChecked(true);
						}
						notifyDataSetChanged();
					}
				}
			});
			return arg1;
		}
	}

	/**
	 * One row per date. Each row's ViewHolder owns its own AlbumGridAdapter, which is handed that
	 * date's videos on every bind.
	 */
	private class VideoAdapter extends BaseAdapter {
		public void setGroups(
				LinkedHashMap<String, ArrayList<VideoInfo>> videoGroups) {
			dateKeys = new ArrayList<>();
			LocalVideoActivity.this.videoGroups = videoGroups;
			Iterator<Map.Entry<String, ArrayList<VideoInfo>>> entries = LocalVideoActivity.this.videoGroups
					.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, ArrayList<VideoInfo>> entry = entries.next();
				String key = entry.getKey();
				// Empty date strings are left out of dateKeys, so their videos are never shown.
				if (!TextUtils.isEmpty(key)) {
					dateKeys.add(key);
				}
			}
		}

		@Override
		public int getCount() {
			return dateKeys == null ? 0 : dateKeys.size();
		}

		@Override
		public Object getItem(int position) {
			return dateKeys == null ? null : dateKeys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(LocalVideoActivity.this)
						.inflate(R.layout.item_list_albun_oderby_date, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.dateView.setText(dateKeys.get(position));
			// The grid adapter is set again and then notified, so a recycled row shows the new
			// date's videos rather than the previous ones.
			holder.gridAdapter.setVideos(videoGroups.get(dateKeys
					.get(position)));
			holder.gridView.setAdapter(holder.gridAdapter);
			holder.gridAdapter.notifyDataSetChanged();
			ToolUtils.setGridViewHeightBasedOnChildren(holder.gridView);
			return convertView;
		}

		public class ViewHolder {
			TextView dateView;
			GridView gridView;
			AlbumGridAdapter gridAdapter;

			public ViewHolder(View convertView) {
				dateView = (TextView) convertView
						.findViewById(R.id.tv_date);
				gridView = (GridView) convertView
						.findViewById(R.id.gv_album);
				gridAdapter = new AlbumGridAdapter();
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_local_video);
		initViews();
	}

	/**
	 * The back icon and the cancel text share the left header slot; only one of them is visible at
	 * a time.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_title_left:
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.tv_head_title_right:
			cancelButton.setVisibility(View.VISIBLE);
			backIcon.setVisibility(View.GONE);
			normalMode = false;
			deleteButton.setVisibility(View.VISIBLE);
			// Trace: on the first tap the flag is true, so the label becomes "全选", the flag
			// becomes false, and every video is unchecked. On the next tap the label becomes
			// "全不选", the flag becomes true, and every video is checked.
			if (selectAllPending) {
				rightTitle.setText("全选");
				selectAllPending = false;
			} else {
				rightTitle.setText("全不选");
				selectAllPending = true;
			}
			for (VideoInfo videoInfo : videoInfos) {
				videoInfo.setIsChecked(selectAllPending);
			}
			adapter.setGroups(videoGroups);
			adapter.notifyDataSetChanged();
			break;
		// Deletes each checked file that still exists and ignores the result of File.delete. It
		// then leaves select mode and reloads from disk, so the list reflects what is actually
		// left.
		case R.id.tv_delete:
			backIcon.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			rightTitle.setText("编辑");
			normalMode = true;
			selectAllPending = true;
			LogUtil.d("tv_delete  videoInfos :\u3000" + videoInfos.size());
			for (VideoInfo videoInfo : videoInfos) {
				if (videoInfo.getIsChecked()) {
					File file = new File(videoInfo.getPath());
					if (file.exists()) {
						file.delete();
					}
				}
			}
			getVideoFile();
			break;
		// Leaves select mode without deleting anything. All checks are cleared first so they are
		// not carried into the next edit session.
		case R.id.tv_head_title_left:
			for (VideoInfo videoInfo : videoInfos) {
				videoInfo.setIsChecked(false);
			}
			adapter.setGroups(videoGroups);
			adapter.notifyDataSetChanged();
			backIcon.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			rightTitle.setText("编辑");
			normalMode = true;
			selectAllPending = true;
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 点击返回键后关闭当前界面
		case KeyEvent.KEYCODE_BACK:
			// Reports RESULT_OK to the caller and closes, the same as the back icon; the key event
			// is then still passed to the superclass.
			setResult(RESULT_OK);
			finish();
			break;

		}
		return super.onKeyDown(keyCode, event);
	}
}
