package com.tg.yj.personal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.HotLiveActivity;
import com.tg.yj.personal.activity.PlayLiveVideoActivity;
import com.tg.yj.personal.entity.LiveAdapterInfo;
import com.tg.yj.personal.entity.LiveInfo;
import com.tg.yj.personal.utils.ToolUtils;

import java.util.List;

/**
 * Each row is one category holding up to two live videos side by side, with a "more" link that
 * opens the category's hot list.
 */
public class LiveAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<LiveAdapterInfo> items;

    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;

    public LiveAdapter(Context context, List<LiveAdapterInfo> items) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.items = items;
        // The live icon stands in while loading, for an empty URI and on failure. RGB_565 uses 2
        // bytes per pixel instead of 4. Images are cached in memory and on disk.
        imageOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.live_icon) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.live_icon) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.live_icon) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // The shared ImageLoader must already be initialised by the application; displayImage
        // throws otherwise.
        imageLoader = ImageLoader.getInstance();


    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private void openHotLive(int videoType) {
        Intent intent = new Intent(context, HotLiveActivity.class);
        intent.putExtra("videoType", videoType);
        context.startActivity(intent);
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LiveViewHolder viewHolder;
        if (view == null) {
            viewHolder = new LiveViewHolder();
            view = inflater.inflate(R.layout.item_live, null);
            viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
            viewHolder.moreText = (TextView) view.findViewById(R.id.txt_more);
            viewHolder.moreImage = (ImageView) view.findViewById(R.id.img_more);
            viewHolder.labelImage = (ImageView) view.findViewById(R.id.img_lable);
            viewHolder.video1Layout = (FrameLayout) view.findViewById(R.id.layout_video1);
            viewHolder.video2Layout = (FrameLayout) view.findViewById(R.id.layout_video2);
            viewHolder.name1Text = (TextView) view.findViewById(R.id.tv_name1);
            viewHolder.name2Text = (TextView) view.findViewById(R.id.tv_name2);
            viewHolder.typeText = (TextView) view.findViewById(R.id.tv_type);
            viewHolder.typeImage = (ImageView) view.findViewById(R.id.iv_type);
            viewHolder.rightLayout = (LinearLayout) view.findViewById(R.id.ll_right);
            viewHolder.shareDesc1 = (TextView) view.findViewById(R.id.tv_shareDesc1);
            viewHolder.shareDesc2 = (TextView) view.findViewById(R.id.tv_shareDesc2);
            viewHolder.pv1Text = (TextView) view.findViewById(R.id.tv_pv1);
            viewHolder.pv2Text = (TextView) view.findViewById(R.id.tv_pv2);
            viewHolder.shareThumb1 = (ImageView) view.findViewById(R.id.iv_shareThumb1);
            viewHolder.shareThumb2 = (ImageView) view.findViewById(R.id.iv_shareThumb2);
            view.setTag(viewHolder);
        } else {
            viewHolder = (LiveViewHolder) view.getTag();
        }

        // Rebound on every bind, since the recycled row must open this position's category.
        viewHolder.moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHotLive(items.get(position).getType());
            }
        });
        viewHolder.moreImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHotLive(items.get(position).getType());
            }
        });

        // When the category has no videos, the views are not touched, so a recycled row keeps the
        // previous binding's content.
        if (items.size() > 0) {
            final List<LiveInfo> liveInfos = items.get(position).getLiveInfos();
            if (liveInfos.size() > 0) {
                // Only types 1 to 4 set a label; any other type keeps whatever label the row last
                // had.
                if (items.get(position).getType() == 1) {
                    viewHolder.typeText.setText(context.getString(R.string.type_pet));
                    viewHolder.typeImage.setImageResource(R.drawable.type_pet);
                } else if (items.get(position).getType() == 2) {
                    viewHolder.typeText.setText(context.getString(R.string.type_food));
                    viewHolder.typeImage.setImageResource(R.drawable.type_food);
                } else if (items.get(position).getType() == 3) {
                    viewHolder.typeText.setText(context.getString(R.string.type_work));
                    viewHolder.typeImage.setImageResource(R.drawable.type_work);
                } else if (items.get(position).getType() == 4) {
                    viewHolder.typeText.setText(context.getString(R.string.type_passion));
                    viewHolder.typeImage.setImageResource(R.drawable.type_passion);
                }
                viewHolder.shareDesc1.setText(liveInfos.get(0).getDescription());
                viewHolder.pv1Text.setText(ToolUtils.conversion(liveInfos.get(0).getHits(), 1));
                imageLoader.displayImage(liveInfos.get(0).getShareThumb(), viewHolder.shareThumb1, imageOptions);


                // With one video, the right slot is made INVISIBLE rather than GONE, so it still
                // takes space. The row background also switches to white instead of main_bg.
                if (liveInfos.size() > 1) {
                    viewHolder.rightLayout.setVisibility(View.VISIBLE);
                    viewHolder.shareDesc2.setText(liveInfos.get(1).getDescription());
                    viewHolder.pv2Text.setText(ToolUtils.conversion(liveInfos.get(1).getHits(), 1));
                    imageLoader.displayImage(liveInfos.get(1).getShareThumb(), viewHolder.shareThumb2, imageOptions);
                    viewHolder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.main_bg));
                } else {
                    viewHolder.rightLayout.setVisibility(View.INVISIBLE);
                    viewHolder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                }

                viewHolder.video1Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playLive(liveInfos.get(0));
                    }
                });
                viewHolder.video2Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        playLive(liveInfos.get(1));
                    }
                });
            }
        }
        return view;
    }

    /**
     * Started for result with request code 11, so the host Activity's onActivityResult receives
     * the outcome. The context must be an Activity or the cast throws; the null check only covers
     * a null context.
     */
    private void playLive(LiveInfo liveInfo) {
        Intent intent = new Intent(context, PlayLiveVideoActivity.class);
        intent.putExtra("live_info", liveInfo);
        intent.putExtra("share_type", 0);
        Activity activity = (Activity) context;
        if (null != activity) {
            activity.startActivityForResult(intent, 11);
        }
    }

    class LiveViewHolder {
        private LinearLayout itemLayout;
        private TextView moreText;
        private ImageView moreImage;
        private ImageView labelImage;
        private FrameLayout video1Layout;
        private FrameLayout video2Layout;
        private TextView name1Text;
        private TextView name2Text;
        private TextView typeText;
        private ImageView typeImage;
        private LinearLayout rightLayout;
        private TextView shareDesc1;
        private TextView shareDesc2;
        private TextView pv1Text;
        private TextView pv2Text;
        private ImageView shareThumb1;
        private ImageView shareThumb2;
    }
}
