/*
 * Supplies an endlessly repeating banner strip. getCount reports Integer.MAX_VALUE so the host can
 * keep scrolling, and every position is reduced modulo the three-entry arrays to pick an image and
 * a stream. Tapping an image builds a LiveInfo from the matching HLS URL and channel name and
 * starts PlayLiveVideoActivity for a result. getSize gives the real number of streams, which
 * callers need to map a virtual position back to an entry.
 */
package com.tg.yj.personal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.PlayLiveVideoActivity;
import com.tg.yj.personal.entity.LiveInfo;

public class BannerAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * bannerIcons, hlsUrls, channelNames and deviceIds are parallel arrays: one index selects one
	 * banner in all of them, so they must keep the same length and order.
	 */
	private final static int[] bannerIcons = { R.drawable.banner_icon_0, R.drawable.banner_icon1, R.drawable.banner_icon2 };
	private static String[] hlsUrls = { "http://hls.media-stream.example:9000/0_1_2032725779_3521_144115188075866244_1.m3u8",
			"http://hls.media-stream.example:8000/0_1_2032725779_3521_144115188075856110_1.m3u8",
			"http://hls.media-stream.example:8000/0_1_2032725779_3521_144115188075856982_1.m3u8" };

	private String[] channelNames = { "科苑路口", "幼儿园", "生态农牧业" };
	private String[] deviceIds = { "144115188075866244_1", "144115188075856110_1", "144115188075856982_1" };

	public BannerAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
	}

	public static int getSize(){
		return hlsUrls.length;
	}

	@Override
	public int getCount() {
		// The view is given an effectively unbounded count so it can scroll without end; real data
		// comes only from the modulo lookups.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// getCount() is unbounded, so wrap the position like getView() does
		return hlsUrls[position % hlsUrls.length];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BannerViewHolder holder;
		if (convertView == null) {
			holder = new BannerViewHolder();
			convertView = inflater.inflate(R.layout.item_banner, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.img_banner);
			convertView.setTag(holder);
		} else {
			holder = (BannerViewHolder) convertView.getTag();
		}
		// Position 7 gives 7 % 3 = 1, which selects the second icon.
		holder.imageView.setImageResource(bannerIcons[position%bannerIcons.length]);
		// The listener is set again on each bind, so a recycled view opens the stream for its
		// current position and not for the one it showed before.
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, PlayLiveVideoActivity.class);
				LiveInfo liveInfo = new LiveInfo();
				liveInfo.setHLS(hlsUrls[position%hlsUrls.length]);
				// The names and device ids are indexed with the modulus of hlsUrls.length, which
				// stays aligned only while all the arrays have equal length.
				liveInfo.setName(channelNames[position%hlsUrls.length]);
				intent.putExtra("live_info", liveInfo);
				intent.putExtra("share_type", 0);
				intent.putExtra("isBanner",true);
				intent.putExtra("deviceNum", deviceIds[position%hlsUrls.length]);
				// The cast requires the adapter to be built with an Activity; any other Context
				// throws ClassCastException here, before the null check runs.
				Activity activity = (Activity) context;
				if (activity != null) {
					activity.startActivityForResult(intent, 11);
				}
			}
		});
		
		
		return convertView;
	}

	class BannerViewHolder {
		private ImageView imageView;
	}

}
