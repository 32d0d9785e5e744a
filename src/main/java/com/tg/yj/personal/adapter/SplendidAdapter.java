/*
 * Binds LiveInfo rows to item_splendid views. Each row has a 16:9 thumbnail sized from the screen
 * width, a description, a hit count, a formatted start time and a collect icon. A row tap opens
 * PlayLiveVideoActivity with share type 1. A tap on the collect icon records the position, fills a
 * fresh request and starts ShareVideoTask on a new thread. The task copies shareRequest and
 * selectedPosition into its own fields when constructed, performs the HTTP call, and posts the
 * reply to the handler. The handler flips that row's collected flag and redraws, or shows a tip on
 * failure or no reply. The context must be an Activity.
 */
package com.tg.yj.personal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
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
import com.tg.yj.personal.activity.PlayLiveVideoActivity;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.LiveInfo;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.OpreaShareVideoRequest;
import com.tg.yj.personal.utils.DensityUtils;
import com.tg.yj.personal.utils.ToolUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精彩直播适配器
 */
public class SplendidAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<LiveInfo> liveInfos;
    private Context context;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    /**
     * Pixel width for every thumbnail: the screen width minus 33dp.
     */
    private int itemWidth;
    /**
     * Set by the collect click listener before shareVideo runs, and read by the field initializer
     * of the task that shareVideo constructs.
     */
    private int selectedPosition;
    /**
     * Intent extra key for the share type. This adapter sends 1, while NewLiveAdapter and
     * ShareAdapter send 0.
     */
    public static final String SHARE_TYPE = "share_type";

    public SplendidAdapter(Context context, List<LiveInfo> liveInfos) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.liveInfos = liveInfos;
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        itemWidth = metrics.widthPixels - DensityUtils.dp2px(context, 33);
        // video_normal_icon is shown while loading, for an empty URI and on failure. Bitmaps are
        // cached in memory and on disc, decoded as RGB_565 and downsampled by an integer factor.
        displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.video_normal_icon)
                .showImageForEmptyUri(R.drawable.video_normal_icon)
                .showImageOnFail(R.drawable.video_normal_icon).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * shareVideo fills a new request object for each tap, and each task keeps the one it was
     * started with.
     */
    private OpreaShareVideoRequest shareRequest = new OpreaShareVideoRequest();

    private void shareVideo(LiveInfo liveInfo) {
        // Replacing the object instead of refilling it keeps the request held by an earlier, still
        // running task unchanged.
        shareRequest = new OpreaShareVideoRequest();
        shareRequest.setShareType(1);
        shareRequest.setShareId(liveInfo.getId());
        // Sends type 3 when the row's collected flag is 0 and type 4 otherwise. The handler flips
        // the flag on success, so the next tap sends the other type.
        if (liveInfo.isCollected() == 0) {
            shareRequest.setType(3);
        } else {
            shareRequest.setType(4);
        }
        shareRequest.setAccountId((int) TgApplication.getCurrentUser().getId());
        shareRequest.setClientId(ToolUtils.getImei(context));
        // The task's field initializers copy shareRequest and selectedPosition at this point. Both
        // must therefore be set before this line, and later taps cannot change what this task
        // sends or where its reply lands.
        new Thread(new ShareVideoTask()).start();
    }

    class ShareVideoTask implements Runnable {
        /**
         * Initializers run during construction in shareVideo on the tapping thread, not when the
         * background thread starts.
         */
        private final OpreaShareVideoRequest request = shareRequest;
        private final int position = selectedPosition;

        @Override
        public void run() {
            String result = HttpUtil.getOperaShareVideo(request);
            Message msg = handler.obtainMessage();
            msg.what = 456;
            msg.arg1 = position;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * The no-argument constructor ties it to the looper of the thread that created the adapter, so
     * the list and the redraw are touched only there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 456:
                    String result = (String) msg.obj;
                    if (result != null) {
                        try {
                            // The reply must be JSON with string fields "result" and "message". A
                            // missing field throws JSONException, which is only printed, so no tip
                            // or toggle follows.
                            JSONObject object = new JSONObject(result);
                            String code = object.getString("result");
                            String message = object.getString("message");
                            if (code.equals("0")) {
                                // The position travels in arg1, so the toggle lands on the row
                                // whose tap sent this request.
                                if (liveInfos.get(msg.arg1).isCollected() == 0) {
                                    liveInfos.get(msg.arg1).setCollected(1);
                                } else {
                                    liveInfos.get(msg.arg1).setCollected(0);
                                }
                                SplendidAdapter.this.notifyDataSetChanged();
                            } else {
                                // A non-zero code leaves the flag unchanged and shows the server's
                                // message.
                                ToolUtils.showTip(context, message, true);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A null result means no reply came back, and the no_response text is
                        // shown.
                        ToolUtils.showTip(context, R.string.no_response);
                    }
                default:
                    break;
            }
        }
    };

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
        // The position serves as the id, so ids change when rows shift.
        return position;
    }

    /**
     * Reuses a recycled view through its tagged holder. The listeners and the collect icon are set
     * again on every bind because a recycled view still carries the state of its previous
     * position.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        SplendidViewHolder holder;
        if (view == null) {
            holder = new SplendidViewHolder();
            view = inflater.inflate(R.layout.item_splendid, null);
            holder.thumbImage = (ImageView) view.findViewById(R.id.iv_item);
            // The cast requires iv_item's parent in item_splendid to be a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.thumbImage
                    .getLayoutParams();
            layoutParams.width = itemWidth;
            // Integer division truncates the height: a width of 981 gives 8829/16 = 551 pixels.
            layoutParams.height = itemWidth * 9 / 16;
            holder.thumbImage.setLayoutParams(layoutParams);
            holder.itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
            holder.titleText = (TextView) view.findViewById(R.id.tv_02);
            holder.descText = (TextView) view.findViewById(R.id.tv_shareDesc);
            holder.pvText = (TextView) view.findViewById(R.id.tv_pv);
            holder.timeText = (TextView) view.findViewById(R.id.tv_shareTime);
            holder.collectImage = (ImageView) view.findViewById(R.id.iv_collect);
            view.setTag(holder);
        } else {
            holder = (SplendidViewHolder) view.getTag();
        }
        imageLoader.displayImage(liveInfos.get(position).getShareThumb(), holder.thumbImage, displayOptions);
        holder.descText.setText(liveInfos.get(position).getDescription());
        holder.pvText.setText(ToolUtils.conversion(liveInfos.get(position)
                .getHits(), 1));

        // Parsed as "yyyy-MM-dd HH:mm:ss". On a ParseException, date1 stays null and is passed to
        // ToolUtils.format as it is.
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
                Intent intent = new Intent(context,
                        PlayLiveVideoActivity.class);
                intent.putExtra("live_info", (Parcelable) liveInfos.get(position));
                intent.putExtra(SHARE_TYPE, 1);
                Activity activity = (Activity) context;
                if (activity != null) {
                    activity.startActivityForResult(intent, 11);
                }
            }
        });
        // Only a collected value of 1 shows the selected icon, and any other value shows the
        // normal one.
        if (liveInfos.get(position).isCollected() == 1) {
            holder.collectImage.setImageResource(R.drawable.collect_selected);
        } else {
            holder.collectImage.setImageResource(R.drawable.collect_normal);
        }
        holder.collectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must precede shareVideo, whose task captures selectedPosition at construction.
                selectedPosition = position;
                shareVideo(liveInfos.get(position));
            }
        });
        return view;
    }

    /**
     * Caches the view lookups per inflated row, stored as the view's tag.
     */
    class SplendidViewHolder {
        private LinearLayout itemLayout;
        private ImageView thumbImage;
        private TextView titleText;
        private TextView timeText;
        private TextView pvText;
        private TextView descText;
        private ImageView collectImage;
    }

}
