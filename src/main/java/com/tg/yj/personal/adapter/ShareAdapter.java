/*
 * Binds LiveInfo rows to item_share views. Each row has a 16:9 thumbnail sized from the screen
 * width, a description, a hit count and a formatted start time. Outside edit mode a row tap opens
 * PlayLiveVideoActivity. In edit mode the tap flips the row's entry in selectedMap and redraws,
 * and the checkbox is visible only for selected rows. selectedMap is keyed by position and reset
 * to all false by initDate, which runs from the constructor and from setEdit. moreDate extends the
 * map after rows are appended, and getIsSelected hands the same map to the caller. The context
 * must be an Activity because the constructor reads its window metrics.
 */
package com.tg.yj.personal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.PlayLiveVideoActivity;
import com.tg.yj.personal.entity.LiveInfo;
import com.tg.yj.personal.utils.DensityUtils;
import com.tg.yj.personal.utils.ToolUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 分享列表适配器,编辑模式下可选择条目
 */
public class ShareAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater inflater;
    private List<LiveInfo> liveInfos;
    private Context context;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    private boolean editMode = false;
    /**
     * Pixel width for every thumbnail: the screen width minus 33dp.
     */
    private int itemWidth;
    /**
     * Maps each position to its selected state. initDate and moreDate fill keys contiguously from
     * 0 up to the list size minus one.
     */
    private HashMap<Integer, Boolean> selectedMap;

    public ShareAdapter(Context context, List<LiveInfo> liveInfos) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.liveInfos = liveInfos;
        // Must run after liveInfos is assigned, since the map is sized from that list.
        initDate();
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        itemWidth = metrics.widthPixels - DensityUtils.dp2px(context, 33);
        displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.video_normal_icon)
                .showImageForEmptyUri(R.drawable.video_normal_icon)
                .showImageOnFail(R.drawable.video_normal_icon).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return liveInfos.size();
    }

    /**
     * Returns the adapter's own map, so changes the caller makes to it affect what getView draws.
     */
    public HashMap<Integer, Boolean> getIsSelected() {
        return selectedMap;
    }

    @Override
    public Object getItem(int position) {
        return liveInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ShareViewHolder holder;
        if (view == null) {
            holder = new ShareViewHolder();
            view = inflater.inflate(R.layout.item_share, null);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cb_choose);
            holder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
            holder.thumbImage = (ImageView) view.findViewById(R.id.iv_item);
            // The cast requires iv_item's parent in item_share to be a FrameLayout. The size is
            // set only at inflation because it is the same for every row.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.thumbImage
                    .getLayoutParams();
            layoutParams.width = itemWidth;
            // Integer division truncates the height: a width of 981 gives 981*9/16 = 8829/16 =
            // 551.
            layoutParams.height = itemWidth * 9 / 16;
            holder.thumbImage.setLayoutParams(layoutParams);
            holder.titleText = (TextView) view.findViewById(R.id.tv_02);
            holder.descText = (TextView) view.findViewById(R.id.tv_shareDesc);
            holder.pvText = (TextView) view.findViewById(R.id.tv_pv);
            holder.timeText = (TextView) view.findViewById(R.id.tv_shareTime);
            view.setTag(holder);
        } else {
            holder = (ShareViewHolder) view.getTag();
        }
        imageLoader.displayImage(liveInfos.get(position).getShareThumb(),
                holder.thumbImage, displayOptions);
        holder.descText.setText(liveInfos.get(position).getDescription());
        holder.pvText.setText(ToolUtils.conversion(liveInfos.get(position)
                .getHits(), 1));

        // Start times are parsed as "yyyy-MM-dd HH:mm:ss". If parsing fails, date1 stays null and
        // is passed to ToolUtils.format as it is.
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = null;
        try {
            date1 = sdf1.parse(liveInfos.get(position).getStartTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        holder.timeText.setText(ToolUtils.format(date1));

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    // Since keys run contiguously from 0, a size greater than position means the
                    // key exists, so get is non-null before unboxing. Otherwise the row counts as
                    // unselected and is put as true.
                    if (selectedMap.size() > position
                            && selectedMap.get(position)) {
                        selectedMap.put(position, false);
                    } else {
                        selectedMap.put(position, true);
                    }
                    // The redraw lets the visibility block below show or hide this row's checkbox.
                    ShareAdapter.this.notifyDataSetChanged();
                } else {
                    Intent intent = new Intent(context,
                            PlayLiveVideoActivity.class);
                    // The Parcelable cast selects that putExtra overload, so LiveInfo must
                    // implement it. Share type 0 matches NewLiveAdapter.
                    intent.putExtra("live_info", (Parcelable) liveInfos.get(position));
                    intent.putExtra("share_type", 0);
                    Activity activity = (Activity) context;
                    if (activity != null) {
                        activity.startActivityForResult(intent, 11);
                    }
                }
            }
        });

        // Both branches set the visibility because a recycled view keeps the last visibility it
        // was given.
        if (editMode) {
            if (selectedMap.size() > position && selectedMap.get(position)) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Clears every selection. setEdit calls it, so entering or leaving edit mode starts with
     * nothing selected.
     */
    public void initDate() {
        selectedMap = new HashMap<Integer, Boolean>();
        for (int i = 0; i < liveInfos.size(); i++) {
            selectedMap.put(i, false);
        }
    }

    /**
     * Call this after appending to liveInfos to add false entries for the new positions. An empty
     * map is filled from position 0.
     */
    public void moreDate() {
        if (selectedMap.size() < liveInfos.size()) {
            // For example, with a map of 10 entries and a list of 25, this adds keys 10 to 24 as
            // false and keeps the existing selections.
            for (int i = selectedMap.size(); i < liveInfos.size(); i++) {
                selectedMap.put(i, false);
            }
        }
    }

    /**
     * Does not redraw by itself, so the caller must call notifyDataSetChanged for the mode change
     * to show.
     */
    public void setEdit(boolean editMode) {
        this.editMode = editMode;
        initDate();
    }

    /**
     * Caches the view lookups per inflated row, stored as the view's tag.
     */
    class ShareViewHolder {
        private LinearLayout itemLayout;
        private CheckBox checkBox;
        private ImageView thumbImage;
        private TextView timeText;
        private TextView titleText;
        private TextView pvText;
        private TextView descText;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

}
