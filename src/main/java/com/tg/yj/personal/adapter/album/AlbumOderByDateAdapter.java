/*
 * Shows cloud album files grouped by key: each list row is a date header over a grid that an
 * AlbumOderByDateGridViewAdapter fills with that key's files. setAllImageHash is the only data
 * entry point. It takes the key-to-files map, drops empty keys and sorts the rest in descending
 * numeric order. It then rewrites the static pathList of the image or video list activity chosen
 * by tagName, so that list matches the on-screen order. Until it is called the adapter reports
 * zero rows.
 */
package com.tg.yj.personal.adapter.album;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.album.AlbumImageListActivity2;
import com.tg.yj.personal.activity.album.AlbumVideoListActivity;
import com.tg.yj.personal.entity.album.CloudFileInfo;
import com.tg.yj.personal.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class AlbumOderByDateAdapter extends BaseAdapter {

	private ArrayList<String> dateList;
	private HashMap<String, ArrayList<CloudFileInfo>> dateToFiles;
	private Context context;
	private SelectItemCallback callback;
	private String tagName;

	public AlbumOderByDateAdapter(Context context, SelectItemCallback callback, String tagName){
		this.context = context;
		this.callback = callback;
		this.tagName = tagName;
	}
	
	//排序
	private void sortAndFillPaths(){
		
		Collections.sort(dateList, new Comparator<Object>() {

			@Override
			public int compare(Object first, Object second) {
				if(Integer.parseInt(first.toString().replace("-", "")) < Integer.parseInt(second.toString().replace("-", ""))){
					return 1;
				}
				else if(Integer.parseInt(first.toString().replace("-", "")) == Integer.parseInt(second.toString().replace("-", ""))){
					return 0;
				}
				return -1;
			}
		});
		
		if(tagName.equals(AlbumImageListActivity2.TAG)){
			AlbumImageListActivity2.pathList.clear();
			for (String date : dateList) {
				for (CloudFileInfo fileInfo : dateToFiles.get(date)) {
					AlbumImageListActivity2.pathList.add(fileInfo.sdPath);
				}
			}
		}
		else if(tagName.equals(AlbumVideoListActivity.TAG)){
			AlbumVideoListActivity.pathList.clear();
			for (String date : dateList) {
				for (CloudFileInfo fileInfo : dateToFiles.get(date)) {
					AlbumVideoListActivity.pathList.add(fileInfo.sdPath);
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		return dateList == null ? 0 : dateList.size();
	}

	@Override
	public Object getItem(int position) {
		return dateList == null ? null : dateList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_list_albun_oderby_date, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.dateText.setText(dateList.get(position));
		// The row's grid adapter is reused across recycled rows, so this key's list is swapped in
		// and the adapter set again before the height helper runs.
		holder.gridAdapter.setFiles(dateToFiles.get(dateList.get(position)));
		holder.gridView.setAdapter(holder.gridAdapter);
		ToolUtils.setGridViewHeightBasedOnChildren(holder.gridView);
		
		return convertView;
	}
	
	/**
	 * Each inflated row owns one grid adapter, built with this adapter's callback and tag.
	 */
	public class ViewHolder{
		TextView dateText;
		GridView gridView;
		AlbumOderByDateGridViewAdapter gridAdapter;
		
		public ViewHolder(View view){
			dateText = (TextView) view.findViewById(R.id.tv_date);
			gridView = (GridView) view.findViewById(R.id.gv_album);
			gridAdapter = new AlbumOderByDateGridViewAdapter(context, callback, tagName);
		}
	}

	/**
	 * For image lists, each key's files are sorted in place with CloudFileInfoComparator, which
	 * also reorders the caller's lists. This runs before the empty-key check, so files under an
	 * empty key are sorted but never shown.
	 */
	public void setAllImageHash(HashMap<String, ArrayList<CloudFileInfo>> imasgeHash) {
		dateList = new ArrayList<String>();
		for (Map.Entry<String, ArrayList<CloudFileInfo>> file : imasgeHash.entrySet()) {
			
			String key = file.getKey();
			
			if(tagName.equals(AlbumImageListActivity2.TAG)){
				Collections.sort(file.getValue(), new CloudFileInfo.CloudFileInfoComparator());
			}
			LogUtil.d("---" + key);
			if(TextUtils.isEmpty(key)){
				continue;
			}
			dateList.add(key);
		}
		// Must be stored before sortAndFillPaths, which reads it.
		dateToFiles = imasgeHash;
		sortAndFillPaths();
		notifyDataSetChanged();
	}

}
