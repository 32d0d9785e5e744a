/*
 * Builds a three-cell album grid of video, picture and cloud video, where each cell opens its own
 * activity. When the host activity is created, initFields makes the context and adapter.
 * loadMediaFiles then scans the user's folders for the newest tg_ image and the newest .mp4 with
 * its .jpg cover, and initViews wires up the grid, hiding it behind a login prompt when
 * MainActivity.isLoginSuccess is false. The scan results live in latestCloudPath and
 * videoThumbnail, which getView reads to draw cells 1 and 0. A RESULT_OK return with request code
 * 0 from the video or picture page reruns the scan, so the covers follow added or deleted files.
 */
package com.tg.yj.personal.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.LoginActivity;
import com.tg.yj.personal.activity.MainActivity;
import com.tg.yj.personal.activity.album.AlbumImageListActivity2;
import com.tg.yj.personal.activity.album.AlbumVideoListActivity;
import com.tg.yj.personal.activity.album.LocalVideoActivity;
import com.tg.yj.personal.entity.album.CloudFileInfo;
import com.tg.yj.personal.entity.album.FileInfo;
import com.tg.yj.personal.entity.album.VideoInfo;
import com.tg.yj.personal.utils.FileUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private Context context;
	private AlbumAdapter adapter;
	/**
	 * Order fixes the grid: position 0 is video, 1 is picture, 2 is cloud video. The click listener
	 * and the getView switch use the same positions, so reordering here means changing both.
	 */
	private int[] categoryNames = new int[] { R.string.video, R.string.picture, R.string.cloud_video, };
	/**
	 * Path of the newest tg_ image found by loadMediaFiles. It is null when none was found and
	 * empty before the first scan; getView shows the default icon in both cases through
	 * TextUtils.isEmpty.
	 */
	private String latestCloudPath = "";
	/**
	 * Decoded cover for the video cell. It is set only when the newest .mp4 has a matching .jpg,
	 * and cleared when no .mp4 exists.
	 */
	private Bitmap videoThumbnail;
	private String videoPath;
	/**
	 * Both local pages are started with request code 0 so that onActivityResult can rescan on
	 * return. The cloud video page uses startActivity and causes no rescan.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			switch (position) {
			case 0: // 本地视频
				// 我的视频页面
				Intent intentVideo = new Intent(context, LocalVideoActivity.class);
				startActivityForResult(intentVideo, 0);
				break;
			case 1: // 我的图片
				// 我的图片
				Intent intentPic = new Intent(context, AlbumImageListActivity2.class); // 我的图片页面
				startActivityForResult(intentPic, 0);
				break;
			case 2: // 云视频
				startActivity(new Intent(context, AlbumVideoListActivity.class));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Working list for getVideoFile: first filled with every file in the video folder, then
	 * replaced by its .mp4 subset.
	 */
	private ArrayList<FileInfo> fileList = new ArrayList<FileInfo>();
	private VideoInfo videoInfo = new VideoInfo();

	/**
	 * Must run before loadMediaFiles, because getVideoFile calls adapter.notifyDataSetChanged and
	 * would otherwise reach a null adapter.
	 */
	private void initFields() {
		context = getActivity();
		adapter = new AlbumAdapter();

	}

	/**
	 * Rebuilds fileList from a directory listing, newest first. A null or empty listing returns
	 * early and leaves fileList as it was; getVideoFile empties the list before calling, so in
	 * that case no video is found.
	 */
	private void loadLocalFiles(File[] files) {

		if (files == null || files.length <= 0)
			return;
		if (fileList != null) {
			fileList.clear();
		}
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			FileInfo fileInfo = new FileInfo();
			fileInfo.setName(file.getName());
			fileInfo.setPath(file.getPath());
			fileInfo.setLastModified(file.lastModified());
			fileList.add(fileInfo);
		}
		// FileComparator puts the larger lastModified first, so index 0 is the newest file.
		Collections.sort(fileList, new FileComparator()); // 文件排序
	}

	/**
	 * Runs after loadMediaFiles in onActivityCreated, so the adapter already holds the scan
	 * results when the grid is attached.
	 */
	private void initViews() {
		rootView.findViewById(R.id.iv_head_title_left).setVisibility(View.GONE);
		TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_head_title_center);
		tvTitle.setText(context.getResources().getString(R.string.tab_album));
		GridView gridview = (GridView) rootView.findViewById(R.id.gridview_album);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(itemClickListener);
		View noLoginLayout = rootView.findViewById(R.id.ll_no_login);
		Button clickLoginBtn = (Button) rootView.findViewById(R.id.btn_click_login);
		clickLoginBtn.setOnClickListener(this);
		// When not logged in, the grid is hidden and the no-login layout, with its login button,
		// is shown in its place.
		if (!MainActivity.isLoginSuccess) {
			noLoginLayout.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
		}
	}

	// 从本地源中加载，从路径读取
	private void loadMediaFiles() {

		int count;

		List<CloudFileInfo> cloudFileInfos = new ArrayList<>();
		try {
			// Two passes: pass 0 scans images and pass 1 loads the video cover. Any exception is
			// logged by the catch below and ends the scan, so a failure in pass 0 also skips the
			// video pass.
			for (count = 0; count < 2; ++count) {

				if (count == 0) {

					String clPath = FileUtils.getUserPath(getActivity(), false);
					File file[] = new File(clPath).listFiles();
					if (file != null && file.length > 0) {
						// Walks the listing from the end. A file counts as an image by a .jpg or
						// .bmp path suffix and is kept only when its name contains tg_.
						for (int i = file.length-1; i >= 0 ; --i) {
							File f = file[i];
							boolean isImg = false;
							if (f.getAbsolutePath().endsWith(".jpg") || f.getAbsolutePath().endsWith(".bmp")) {
								isImg = true;
							}
                                if(isImg&&f.getName().contains("tg_")){
                                    CloudFileInfo cloudInfo = new CloudFileInfo();
                                    cloudInfo.fileName = f.getName();
                                    cloudInfo.sdPath = f.getPath();
                                    cloudFileInfos.add(cloudInfo);
                                }

						}
					}

					// After sorting with CloudFileInfoComparator, the first entry becomes the
					// picture cell's cover.
					Collections.sort(cloudFileInfos, new CloudFileInfo.CloudFileInfoComparator());

					if (!cloudFileInfos.isEmpty()) {
						latestCloudPath = cloudFileInfos.get(0).sdPath;
					} else {
						latestCloudPath = null;
					}

				} else if (count == 1) {
					// 获取视频文件
					getVideoFile();
				}
			}

		} catch (Exception e) {
			LogUtil.e("Exception --- " + e.getMessage());
		}

	}

	/**
	 * Finds the newest .mp4 in the folder from getUserParh with true, loads its cover from the
	 * matching .jpg in the folder from getUserParh with false, and then redraws the grid.
	 */
	public void getVideoFile() {

		File path = new File(ToolUtils.getSDPath(getActivity()) + ToolUtils.getUserParh(getActivity(), true));

		fileList.clear();
		fileList = new ArrayList<FileInfo>(); // 视频文件
		LogUtil.d(" fragment fileList :" + fileList);
		loadLocalFiles(path.listFiles()); // 获取该目录下所有文件

		// 按后缀过滤文件
		fileList = ToolUtils.filterBySuffix(fileList, ".mp4");

		if (fileList.size() > 0) {

			// 获取最新文件名，并设置路径
			videoInfo.setPath(fileList.get(0).getPath());
			// The name runs from the last slash, included, up to the last dot, so a path ending
			// /rec/clip.mp4 gives /clip. That string is stored in videoInfo and reused to build
			// the thumbnail path.
			String fileName = fileList.get(0).getPath().substring(fileList.get(0).getPath().lastIndexOf("/"),
					fileList.get(0).getPath().lastIndexOf("."));
			videoInfo.setFileName(fileName);
			videoPath = fileList.get(0).getPath();
			String thumbnail_path = ToolUtils.getSDPath(getActivity()) + ToolUtils.getUserParh(getActivity(), false)
					+ "/" + videoInfo.getFileName() + ".jpg";
			File thumbnailFile = new File(thumbnail_path);
			// When the .jpg is missing, videoThumbnail keeps whatever the previous scan set.
			if (thumbnailFile.exists()) {
				videoThumbnail = BitmapFactory.decodeFile(thumbnail_path);
			}
			adapter.notifyDataSetChanged();
		} else {
			videoThumbnail = null;
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initFields();
		loadMediaFiles();
		initViews();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 covers both the local video and picture pages. Cancelled returns and
		// other codes leave the covers unchanged.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			loadMediaFiles();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_click_login:
			// The login state is checked again at click time, so a tap after logging in does
			// nothing.
			if (!MainActivity.isLoginSuccess) {
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_album, container, false);
		return rootView;
	}

	/**
	 * Parses a paged server reply. Only when result is 0 and pageBean.recordCount is above 0 does
	 * it read recordList, taking just fileUrl from each entry. Any parse error is printed and the
	 * entries gathered so far are returned, so a malformed reply gives an empty or partial list
	 * and never null.
	 */
	protected List<CloudFileInfo> parseFileInfoResult(String result) {
		List<CloudFileInfo> deviceList = new ArrayList<CloudFileInfo>();
		try {
			JSONObject json = new JSONObject(result);
			// result is read as an int and then turned into a string, so a non-numeric result
			// throws and lands in the catch.
			String resultCode = json.getInt("result") + "";
			if (resultCode.equals("0")) {
				JSONObject msg = json.getJSONObject("msg");
				int recordCount = msg.getJSONObject("pageBean").getInt("recordCount");
				if (recordCount > 0) {
					JSONArray userInfoNode = msg.getJSONArray("recordList");
					if (userInfoNode != null && userInfoNode.length() > 0) {
						for (int i = 0; i < userInfoNode.length(); i++) {
							JSONObject jsonObject = userInfoNode.getJSONObject(i);
							CloudFileInfo cloudPicInfo = new CloudFileInfo();
							cloudPicInfo.fileUrl = jsonObject.getString("fileUrl");
							deviceList.add(cloudPicInfo);
						}
					}
				}

			} else {
				if (!json.isNull("message")) {
					String message = json.getString("message");
					LogUtil.e("message = " + message);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return deviceList;
	}

	public class FileComparator implements Comparator<FileInfo> {
		@Override
		public int compare(FileInfo filea, FileInfo fileb) {
			// Example: 200 against 100 gives -1, so the file modified at 200 sorts ahead.
			return filea.getLastModified() > fileb.getLastModified() ? -1
					: (filea.getLastModified() < fileb.getLastModified() ? 1 : 0);
		}

	}

	/**
	 * One cell for each categoryNames entry. getItem returns the string resource id, not the text.
	 */
	public class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return categoryNames.length;
		}

		@Override
		public Object getItem(int position) {
			return categoryNames[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumItemHolder holder;
			// Inflated views keep their AlbumItemHolder in the tag, so recycled cells skip the
			// findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_album, null);
				holder = new AlbumItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (AlbumItemHolder) convertView.getTag();
			}
			// Cell 0 shows the video cover and cell 1 shows the newest tg_ image loaded by URI.
			// Any other cell shows the default icon.
			switch (position) {// 设置每个选项的图标
			case 0:
				if (videoThumbnail != null) {
					holder.picture.setImageBitmap(videoThumbnail);
				} else {
					holder.picture.setImageResource(R.drawable.icon_default_image);
				}
				break;
			case 1:
				if (TextUtils.isEmpty(latestCloudPath)) {
					holder.picture.setImageResource(R.drawable.icon_default_image);
				} else {
					holder.picture.setImageURI(Uri.fromFile(new File(latestCloudPath)));
				}
				break;
			default:
				holder.picture.setImageResource(R.drawable.icon_default_image);
				break;
			}
			holder.title.setText(context.getResources().getString(categoryNames[position]));
			// The count text is always hidden.
			holder.count.setVisibility(View.GONE);
			return convertView;
		}

		class AlbumItemHolder {
			public ImageView picture;
			public TextView title;
			public TextView count;

			public AlbumItemHolder(View convertView) {
				picture = (ImageView) convertView.findViewById(R.id.iv_album_picture);
				title = (TextView) convertView.findViewById(R.id.tv_album_title);
				count = (TextView) convertView.findViewById(R.id.tv_album_count);
			}
		}

	}
}
