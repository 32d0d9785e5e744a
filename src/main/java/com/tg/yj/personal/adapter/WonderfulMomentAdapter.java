/*
 * Lists shared live-video clips, one row per LiveInfo, each with a 16:9 thumbnail, a description
 * and a formatted hit count. Tapping the zan icon or the thumbnail builds an
 * OpreaShareVideoRequest in getOpreaShareVideo and posts it on a ShareVideoTask. The thumbnail tap
 * also opens PlayLiveVideoActivity for a result. The fromPlay field carries which tap started a
 * request from the click listener into the task. On a successful zan request the task asks the
 * RemoveCallBack to drop that row, so setCallBack must be called before the first zan tap or the
 * removal is only logged.
 */
package com.tg.yj.personal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.PlayLiveVideoActivity;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.LiveInfo;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.OpreaShareVideoRequest;
import com.tg.yj.personal.utils.DensityUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WonderfulMomentAdapter extends BaseAdapter {

	private Context context;

	private LayoutInflater inflater;

	/**
	 * item的宽度
	 */
	private int itemWidth;
	/**
	 * Last holder bound in getView; every bind reassigns it, so it points at whichever row was
	 * drawn most recently.
	 */
	MomentViewHolder holder = null;
	private List<LiveInfo> liveInfos;
	/**
	 * Item bound by the most recent getView call; the task's success log reads this, not the item
	 * that was tapped.
	 */
	private LiveInfo currentInfo;
	/**
	 * Holds the request of the latest call. Each call creates a new one before starting a
	 * task.
	 */
	private OpreaShareVideoRequest shareRequest = new OpreaShareVideoRequest();

	private DisplayImageOptions imageOptions;
	private ImageLoader imageLoader;
	/** 是否来自点击播放 */
	private boolean fromPlay;

	public interface RemoveCallBack {

		public void removeItem(int position);
	}

	private RemoveCallBack removeCallBack;

	/**
	 * The context must be an Activity, because it is cast here to read the display metrics and
	 * later to start the player. The list is kept by reference, so changes the caller makes appear
	 * after notifyDataSetChanged.
	 */
	public WonderfulMomentAdapter(Context context, List<LiveInfo> liveInfos2) {
		super();
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		liveInfos = liveInfos2;
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Screen width minus 33dp; on a 1080px screen at density 3 that is 1080 - 99 = 981px.
		itemWidth = dm.widthPixels - DensityUtils.dp2px(context, 33);
		// Loading, empty-URI and failed thumbnails all show the same video icon; RGB_565 uses 2
		// bytes per pixel, and sampled scaling reduces decoded bitmap size.
		imageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.video_normal_icon)
				.showImageForEmptyUri(R.drawable.video_normal_icon)
				.showImageOnFail(R.drawable.video_normal_icon)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();

		imageLoader = ImageLoader.getInstance();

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

	/**
	 * Type 4 comes from the zan button and type 2 from a play tap. A source type other than 0 or 1
	 * leaves the share type unset.
	 */
	public void getOpreaShareVideo(int position, ImageView view) {
		shareRequest = new OpreaShareVideoRequest();
		if (!fromPlay) {
			shareRequest.setType(4);
		} else {
			shareRequest.setType(2);
		}
		if (liveInfos.get(position).getSourceType() == 0) {
			shareRequest.setShareType(0);
		} else if (liveInfos.get(position).getSourceType() == 1) {
			shareRequest.setShareType(1);
		}
		shareRequest.setShareId(liveInfos.get(position).getId());
		// The current user's id is narrowed to int, and the client id comes from
		// ToolUtils.getImei.
		shareRequest
				.setAccountId((int) TgApplication.getCurrentUser().getId() + 0);
		shareRequest.setClientId(ToolUtils.getImei(context));
		// Each tap starts its own task, which keeps the request, view and position it was created
		// with.
		new ShareVideoTask(shareRequest, view, position).execute();
	}

	class ShareVideoTask extends AsyncTask<Void, Integer, String> {

		OpreaShareVideoRequest request;
		ImageView imageView;
		int position = -1;
		/**
		 * Copied when the task is constructed, because the next tap overwrites the adapter field,
		 * possibly before this task finishes.
		 */
		boolean fromPlay = WonderfulMomentAdapter.this.fromPlay;

		public ShareVideoTask(OpreaShareVideoRequest request,
				ImageView imageView, int position) {
			this.request = request;
			this.imageView = imageView;
			this.position = position;
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpUtil.getOperaShareVideo(request);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject jobjs;
			try {
				// A null response does nothing and shows no tip.
				if (result != null) {
					String message;
					jobjs = new JSONObject(result);
					String success = jobjs.getString("result");
					message = jobjs.getString("message");
					// Any result other than "0" counts as failure and shows the server message as
					// a tip. A missing result or message key throws JSONException, which is caught
					// and printed.
					if (!success.equals("0")) {
						ToolUtils.showTip(context, message, true);
					} else {
						// 不是点击播放而引发的才删除
						if (!fromPlay) {
							// Only zan-started requests remove a row; the callback gets the
							// position captured when the row was tapped.
							if (removeCallBack != null) {
								removeCallBack.removeItem(position);
							} else {
								LogUtil.i("removeItem  null  position :  "
										+ position);
							}
						}

						LogUtil.i(" info : " + currentInfo.toString());
						// Rows are redrawn even when nothing was removed, as after a play-tap
						// request.
						notifyDataSetChanged();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		currentInfo = liveInfos.get(position);
		if (convertView == null) {
			holder = new MomentViewHolder();
			convertView = inflater.inflate(R.layout.item_wonderfulmoment, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.zanView = (ImageView) convertView.findViewById(R.id.zan);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.playCountView = (TextView) convertView
					.findViewById(R.id.play_count);

			// Sized once per inflated row: width itemWidth and height 9/16 of it, so 981px wide
			// gives 981*9/16 = 551px after integer division. Recycled rows keep this size.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.image
					.getLayoutParams();
			params.width = itemWidth;
			params.height = itemWidth * 9 / 16;
			holder.image.setLayoutParams(params);

			convertView.setTag(holder);
		} else {
			holder = (MomentViewHolder) convertView.getTag();
		}

		// Listeners are set on every bind, not only on inflation, because a recycled row shows a
		// different position each time.
		holder.zanView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fromPlay = false;
				getOpreaShareVideo(position, holder.zanView);
			}
		});

		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before the request so that getOpreaShareVideo picks type 2 and the task
				// keeps the play flag, which skips row removal.
				fromPlay = true;
				getOpreaShareVideo(position, holder.zanView);
				Intent intent = new Intent(context,
						PlayLiveVideoActivity.class);
				intent.putExtra("live_info", (Parcelable) liveInfos.get(position));
				// share_type follows the source type the same way the request does; any other
				// source type sends no extra.
				if (liveInfos.get(position).getSourceType() == 0) {
					intent.putExtra("share_type", 0);
				} else if (liveInfos.get(position).getSourceType() == 1) {
					intent.putExtra("share_type", 1);
				}
				Activity activity = (Activity) context;
				if (activity != null) {
					// Request code 11 identifies the player's result to the hosting activity.
					activity.startActivityForResult(intent, 11);
				}

			}
		});
		holder.contentView.setText(currentInfo.getDescription());
		holder.playCountView.setText(ToolUtils.conversion(
				currentInfo.getHits(), 1));
		imageLoader.displayImage(currentInfo.getShareThumb(), holder.image,
				imageOptions);
		return convertView;
	}

	public void setCallBack(RemoveCallBack removeCallBack) {
		this.removeCallBack = removeCallBack;
	}

	class MomentViewHolder {

		ImageView image, zanView;
		TextView titleView, contentView, playCountView;

	}

}
