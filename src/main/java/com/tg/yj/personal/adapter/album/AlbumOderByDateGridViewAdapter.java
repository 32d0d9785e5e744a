/*
 * Fills one date's grid of album thumbnails and handles taps on them. When the owning list
 * activity reports an edit type other than -1, a tap toggles the file's selection. Otherwise the
 * tap opens the file: images in ViewPagerActivity, videos in PlayURLVideoActivity or a share
 * dialog, depending on AlbumVideoListActivity.activityType. Selection state is static and shared
 * by all grids: selectAll sets the default, and the toggled map overrides it per file until
 * selectAll changes or edit mode ends, both detected on the next getView. Each tap-driven
 * selection or removal is reported to the SelectItemCallback.
 */
package com.tg.yj.personal.adapter.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.PlayURLVideoActivity;
import com.tg.yj.personal.activity.VideoShareActivity;
import com.tg.yj.personal.activity.album.AlbumImageListActivity2;
import com.tg.yj.personal.activity.album.AlbumVideoListActivity;
import com.tg.yj.personal.activity.album.ViewPagerActivity;
import com.tg.yj.personal.entity.album.CloudFileInfo;
import com.tg.yj.personal.utils.DisplayImageOptionsBuilder;
import com.tg.yj.personal.utils.WeiChatShareUtils;
import com.tg.yj.personal.view.dialog.ShareDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AlbumOderByDateGridViewAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<CloudFileInfo> files;
	private SelectItemCallback callback;
	private String tagName;
	/**
	 * Written from outside this class; a change takes effect on the next bind, which drops all
	 * per-file toggles.
	 */
	public static boolean selectAll;
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader;
	/**
	 * Per-file selection toggled by taps, valid while selectAll keeps the value in toggledFor.
	 * Static like selectAll, since a date row may come back in another row's grid.
	 */
	private static final Map<CloudFileInfo, Boolean> toggled = new HashMap<CloudFileInfo, Boolean>();
	/**
	 * Value of selectAll when toggled was last cleared; getView compares the two to notice a
	 * change.
	 */
	private static boolean toggledFor;

	/**
	 * Package-private: grids are created by the date list adapter, which supplies the callback and
	 * tag shared by all rows.
	 */
	AlbumOderByDateGridViewAdapter(Context context, SelectItemCallback callback, String tagName) {
		this.context = context;
		this.callback = callback;
		this.tagName = tagName;
		options = DisplayImageOptionsBuilder.getAlbumThumbOptions();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Built on each bind with the cell's current position and select icon, since grid cells are
	 * recycled.
	 */
	private class GridItemClickListener implements View.OnClickListener {
		ImageView selectView;
		int position;
		GridItemClickListener(ImageView selectView, int position){
			this.position = position;
			this.selectView = selectView;
		}
		@Override
		public void onClick(View view) {
			int type = editType();
			if(type != -1){
				// Selection is read from the icon's visibility, which a rebind restores from the
				// toggled state, or from selectAll for files not toggled.
				if(selectView.getVisibility() == View.VISIBLE){
					selectView.setVisibility(View.GONE);
					toggled.put(files.get(position), false);
					callback.removeItem(files.get(position));
					LogUtil.d("removeItem --- " + position + " : " + files.get(position).sdPath);
				}else{
					selectView.setVisibility(View.VISIBLE);
					toggled.put(files.get(position), true);
					callback.selectItem(files.get(position));
					LogUtil.d("selectItem --- " + position + " : " + files.get(position).sdPath);
				}
			}else{
				if(tagName.equals(AlbumImageListActivity2.TAG)){
					Intent intent = new Intent(context, ViewPagerActivity.class);
					// pathList holds sdPath values in display order, filled by the date adapter;
					// indexOf gives -1 if this file's path is not in it.
					intent.putExtra("position", AlbumImageListActivity2.pathList.indexOf(files.get(position).sdPath));
					intent.putStringArrayListExtra("filelist", AlbumImageListActivity2.pathList);
					context.startActivity(intent);
				}else if(tagName.equals(AlbumVideoListActivity.TAG) && AlbumVideoListActivity.activityType == 0){
					Intent intent = new Intent(context, PlayURLVideoActivity.class);
					intent.putExtra("EXTRA_VIDEO_PATH", files.get(position).fileUrl);
					intent.putExtra("deviceId", (long) files.get(position).deviceId); // read as a long
					intent.putExtra("fileId", files.get(position).id);
					context.startActivity(intent);
				}else if(tagName.equals(AlbumVideoListActivity.TAG) && AlbumVideoListActivity.activityType == 1){
					showShareDialog(files.get(position).fileUrl, files.get(position).id);
				}
			}
		}
	}
	
	/**
	 * Returns the owning activity's static edit type for this tag, or -1 for any other tag; -1
	 * means browse mode both in taps and in getView.
	 */
	private int editType() {
		if(tagName.equals(AlbumImageListActivity2.TAG)){
			return AlbumImageListActivity2.type_edit;
		}else if(tagName.equals(AlbumVideoListActivity.TAG)){
			return AlbumVideoListActivity.type_edit;
		}
		return -1;
	}

	/**
	 * The dialog is shown before its buttons' visibility is set, with the third hidden. Each
	 * action dismisses it, and the video share passes source_type 1 and deviceId -1 with the
	 * file's URL and id.
	 */
	private void showShareDialog(final String fileUrl, final int fileId){
		final ShareDialog dialog = new ShareDialog(context);
		dialog.show();
		dialog.setVisibale(View.VISIBLE, View.VISIBLE, View.GONE,
				View.VISIBLE);
		dialog.setCallBack(new ShareDialog.MyCallBack() {
			@Override
			public void shareWeichatMoments() {
				new WeiChatShareUtils(context).shareVideo(SHARE_MEDIA.WEIXIN_CIRCLE, fileUrl);
				dialog.dismiss();
			}

			@Override
			public void shareWeichat() {
				new WeiChatShareUtils(context).shareVideo(SHARE_MEDIA.WEIXIN, fileUrl);
				dialog.dismiss();
			}

			@Override
			public void shareVedio() {
				dialog.dismiss();
				Intent intent = new Intent(context,
						VideoShareActivity.class);
				intent.putExtra("source_type", 1);
				intent.putExtra("deviceId", -1L); // read as a long
				intent.putExtra("fileUrl", fileUrl);
				intent.putExtra("fileId", fileId);
				context.startActivity(intent);
			}
		});
	}
	
	/**
	 * Kept by reference; the date adapter passes the map's list for this date.
	 */
	void setFiles(ArrayList<CloudFileInfo> files) {
		this.files = files;
		notifyDataSetChanged();
	}

	public class ViewHolder {
		ImageView pictureView;
		ImageView selectIcon;
		ImageView cloudIcon;

		public ViewHolder(View view) {
			pictureView = (ImageView) view.findViewById(R.id.iv_picture);
			selectIcon = (ImageView) view.findViewById(R.id.iv_select);
			cloudIcon = (ImageView) view.findViewById(R.id.iv_cloud);
		}
	}

	@Override
	public int getCount() {
		return files == null ? 0 : files.size();
	}

	@Override
	public Object getItem(int position) {
		return files == null ? null : files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gridview_albun_oderby_date, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CloudFileInfo fileInfo = files.get(position);
		// The in-memory bitmap wins, then the file URL through the image loader; with neither, a
		// default icon is shown.
		if(fileInfo.thumbnail != null ){
			holder.pictureView.setImageBitmap(fileInfo.thumbnail);
		}else if(!TextUtils.isEmpty(fileInfo.fileUrl)){
			imageLoader.displayImage(fileInfo.fileUrl, holder.pictureView, options);
		}else{
			holder.pictureView.setImageResource(R.drawable.icon_default_image);
		}
		
		holder.pictureView.setOnClickListener(new GridItemClickListener(holder.selectIcon, position));
		
		// Per-file toggles hold only in edit mode and only for the selectAll value they were made
		// under. Example: with selectAll false, tapping file A stores A->true, and A stays
		// selected on rebind. Once selectAll becomes true, the next bind clears the map and
		// records true, so every file shows selected.
		if(selectAll != toggledFor || editType() == -1){
			toggled.clear();
			toggledFor = selectAll;
		}
		// Keyed on the CloudFileInfo object; a file with no entry falls back to selectAll.
		Boolean picked = toggled.get(fileInfo);
		if(picked != null ? picked : selectAll){
			holder.selectIcon.setVisibility(View.VISIBLE);
		}else{
			holder.selectIcon.setVisibility(View.GONE);
		}
		// Type 1 shows the cloud badge; any other value hides it.
		if(fileInfo.type == 1){
			holder.cloudIcon.setVisibility(View.VISIBLE);
		}else{
			holder.cloudIcon.setVisibility(View.GONE);
		}
		return convertView;
	}
}
