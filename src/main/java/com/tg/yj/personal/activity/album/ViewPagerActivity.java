/*
 * Full-screen pager for a list of pictures passed in the launching Intent, either local file paths
 * or network addresses depending on the "type" extra. Local files are decoded downsampled to the
 * screen size; network images go through Universal Image Loader with caching. From the header the
 * user can share the current picture to WeChat via the share dialog, or delete a local picture:
 * the path is broadcast, the pager is updated and the screen closes. Turning to landscape hides
 * the title and bottom bars, and turning back shows them.
 */
package com.tg.yj.personal.activity.album;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.utils.WeiChatShareUtils;
import com.tg.yj.personal.view.DialogWhiteBGinCenter;
import com.tg.yj.personal.view.dialog.ShareDialog;
import com.tg.yj.personal.zoom.PhotoView;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地图片查看activity
 * 
 */
public class ViewPagerActivity extends BaseActivity implements View.OnClickListener{
	private ViewPager viewPager;
	private RelativeLayout titleLayout;
	private RelativeLayout bottomLayout;
	private PhotoPagerAdapter pagerAdapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private ArrayList<String> filePaths;
	private int currentPosition;
	private DialogWhiteBGinCenter dialog;
	private ShareDialog shareDialog;
	int displayType = 0;// 默认为0，本地路径；为1时为网络路径

	/**
	 * Decodes in two steps. The first only reads the image size without allocating pixels. The
	 * second decodes downsampled. The target is the screen size in pixels, e.g. 1080 × 1920.
	 */
	private Bitmap decodeSampledBitmap(String pathName)
			throws Error {
		// The screen size in pixels is the downsampling target.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;  //屏幕宽（像素，如：480px）  
        int sreenheight = dm.heightPixels; //屏幕高（像素，如：800p）
        LogUtil.i("screen  width:"+screenWidth +"  sreenheight: " +sreenheight );
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		int inSampleSize = calculateInSampleSize(options, screenWidth,
				sreenheight);

		// A fresh options object is given a bounds-only pass of its own before its inSampleSize is
		// set and it is reused for the pixel decode.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, newOpts);

		// Example: a 4000 × 3000 photo on a 1080 × 1920 screen gives a sample size of 4, so the
		// decode is 1000 × 750.
		newOpts.inSampleSize = inSampleSize;

		newOpts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(pathName, newOpts);
		return bitmap;

	}

	/**
	 * Sets the bars for the orientation at start-up. The delete button is shown only for local
	 * files (type 0), since network pictures have no file to remove here.
	 */
	private void initViews() {
		titleLayout = (RelativeLayout) findViewById(R.id.include_picture_title);
		bottomLayout = (RelativeLayout) findViewById(R.id.rl_picture_bottom);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			showLandscapeView();
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			showPortraitView();
		}
		ImageView deleteButton = (ImageView) findViewById(R.id.iv_picture_delete);
		deleteButton.setOnClickListener(this);
		if (displayType != 0)
		{
			deleteButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 分享
	 */
	private void showShareDialog() {
		// Both targets share the page on screen, then close the dialog.
		currentPosition = viewPager.getCurrentItem();
		ShareDialog.MyCallBack callBack = new ShareDialog.MyCallBack() {

			@Override
			public void shareWeichat() {
				// 微信分享
				sharePage(SHARE_MEDIA.WEIXIN);
			}

			@Override
			public void shareWeichatMoments() {
				// 微信sns分享
				sharePage(SHARE_MEDIA.WEIXIN_CIRCLE);
			}
		};
		shareDialog.setVisibale(View.GONE, View.VISIBLE, View.GONE, View.VISIBLE);
		shareDialog.setCallBack(callBack);
		shareDialog.show();
	}
	/**
	 * Shares the page on screen to the target: a local file, or the address of a network picture.
	 */
	private void sharePage(SHARE_MEDIA media) {
		WeiChatShareUtils shareUtils = new WeiChatShareUtils(this);
		// currentPosition was read from the pager when the dialog opened, so the shared item is
		// the page visible at that time.
		if (displayType == 1) {
			shareUtils.shareImageUrl(media, filePaths.get(currentPosition));
		} else {
			shareUtils.shareImageLocal(media, new File(
					filePaths.get(currentPosition)),
					filePaths.get(currentPosition));
		}
		shareDialog.dismiss();
	}
	/**
	 * Returns the larger of the rounded height and width ratios, or 1 when the image already fits.
	 * Example: outHeight 3000 and outWidth 4000 with target 1080 × 1920 give heightRatio
	 * round(1.56) = 2 and widthRatio round(3.70) = 4, so the result is 4.
	 */
	public static int calculateInSampleSize(

			BitmapFactory.Options options, int reqWidth, int reqHeight) {

		// 源图片的高度和宽度

		final int height = options.outHeight;

		final int width = options.outWidth;

		int inSampleSize = 1;

		// When both sides fit within the target, the sample size stays at 1 and the image is not
		// shrunk.
		if (height > reqHeight || width > reqWidth) {

			// 计算出实际宽高和目标宽高的比率

			final int heightRatio = Math.round((float) height / (float) reqHeight);

			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// 选择宽和高中最大的比率作为inSampleSize的值

			inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;

		}

		return inSampleSize;

	}

	/**
	 * Shows the share icon in the right header slot, whose click opens the share dialog.
	 */
	public void initTitle() {
		ImageView backIcon = (ImageView) findViewById(R.id.iv_head_title_left);
		backIcon.setOnClickListener(this);
		TextView titleTextView = (TextView) findViewById(R.id.tv_head_title_center);
		titleTextView.setText(getString(R.string.album_look));
		ImageView shareIcon = (ImageView) findViewById(R.id.iv_head_title_right);
		shareIcon.setVisibility(View.VISIBLE);
		shareIcon.setImageResource(R.drawable.icon_share);
		shareIcon.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Asks for confirmation first. On "sure", the path is sent out in a
		// "com.tg.yj.personal.DELETE_PIC" broadcast and the page is removed locally; the file
		// itself is not touched in this class.
		case R.id.iv_picture_delete:
			dialog.setTitle(R.string.dialog_tip);
			dialog.setContentText(getString(R.string.delete_tip));

			dialog.setButton1Text(R.string.sure, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// 删除当前的文件
					currentPosition = viewPager.getCurrentItem();

					Intent intent = new Intent("com.tg.yj.personal.DELETE_PIC");
					intent.putExtra("path", filePaths.get(currentPosition));
					sendBroadcast(intent);
					// When the last page is being removed, the pager steps back one first.
					// Example: with 3 paths and index 2 showing, it moves to index 1.
					if (currentPosition == filePaths.size() - 1) {
						viewPager.setCurrentItem(filePaths.size() - 2);
					} else {
						viewPager.setCurrentItem(currentPosition);
					}

					// Removes by the index read before the pager moved. Because getItemPosition
					// returns POSITION_NONE, the notify that follows rebuilds every page.
					filePaths.remove(currentPosition);
					pagerAdapter.notifyDataSetChanged();
					// The screen closes right after the delete, whatever pages remain.
					finish();
				}
			});
			dialog.setButton2Text(R.string.cancel, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.showDialog();

			break;
		case R.id.iv_head_title_left:
			finish();
			break;
		case R.id.iv_head_title_right:
			// 分享
			showShareDialog();
			break;

		default:
			break;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape hides both bars for a full-screen view; any other orientation shows them
		// again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			showLandscapeView();
		} else {
			showPortraitView();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		if (getIntent() == null) {
			finish();
		} else {
			// Reads the "filelist" paths, the start "position" and the "type" (0 for local, 1 for
			// network). A missing "filelist" leaves filePaths null, which the pager adapter needs
			// to be non-null.
			filePaths = getIntent().getStringArrayListExtra("filelist");
			currentPosition = getIntent().getIntExtra("position", 0);
			displayType = getIntent().getIntExtra("type", 0);
			imageLoader = ImageLoader.getInstance();
			// Used only for network pictures: placeholder and error images, memory and disk
			// caching, and RGB_565 to halve the memory per pixel.
			displayOptions = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.no_image)
					.showImageForEmptyUri(R.drawable.no_image)
					.showImageOnFail(R.drawable.no_image).cacheInMemory(true)
					.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			viewPager = (ViewPager) findViewById(R.id.pa_picture);
			pagerAdapter = new PhotoPagerAdapter();
			viewPager.setAdapter(pagerAdapter);
			// Must follow setAdapter; before an adapter is set, the pager has no pages to move to.
			viewPager.setCurrentItem(currentPosition);
			initTitle();
			initViews();
			// Both dialogs are created here, after the views are set up; the click handlers assume
			// they already exist.
			dialog = new DialogWhiteBGinCenter(ViewPagerActivity.this);
			shareDialog = new ShareDialog(ViewPagerActivity.this);
		}

	}

	public void showLandscapeView() {
		titleLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
	}

	public void showPortraitView() {
		titleLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds each page on demand as a zoomable PhotoView.
	 */
	class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return filePaths.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = createPage(container, position);
			return view;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager discard and recreate every page on
			// notifyDataSetChanged, so a removed path does not leave a stale page behind.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		public View createPage(ViewGroup container, int position) {
			PhotoView view = new PhotoView(container.getContext());
			// Type 0 decodes the local file on the main thread; type 1 hands the address to the
			// image loader, which fills the view later.
			if (displayType == 0) {
				try {
					view.setImageBitmap(decodeSampledBitmap(filePaths
							.get(position)));
				} catch (Error e) {
					// Catching Error covers failures such as running out of memory while decoding;
					// the page then stays blank instead of crashing the screen.
					e.printStackTrace();
				}
			} else if (displayType == 1) {
				imageLoader
						.displayImage(filePaths.get(position), view,
								displayOptions);
			}
			// The page is attached to the container here, and destroyItem detaches it; the
			// returned view is the key that isViewFromObject compares.
			container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return view;
		}

	}

}
