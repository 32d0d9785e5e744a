/*
 * Binds a list of LiveInfo rows to item_new_live views. Each row shows the description, a
 * formatted hit count, a thumbnail loaded through the shared ImageLoader, and a collect icon.
 * Tapping the video area opens PlayLiveVideoActivity for that row. Tapping the collect icon builds
 * a share request and runs it on a new thread through ShareVideoTask, which posts the reply to the
 * handler. The handler flips the row's collected flag and redraws on success, or shows a tip
 * otherwise. liveInfos is the caller's list, read in place, and the context must be an Activity
 * for the player launch.
 */
package com.tg.yj.personal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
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
import com.tg.yj.personal.utils.ToolUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播列表适配器
 */
public class NewLiveAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<LiveInfo> liveInfos;
    private Context context;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;
    /**
     * Row of the last tapped collect icon. The click listener sets it just before calling
     * shareVideo, which hands its value to the task so the later reply can find its row.
     */
    private int selectedPosition;
    /**
     * Intent extra key for the share type. openPlayer puts 0 under it, while SplendidAdapter puts
     * 1 when it opens the same activity.
     */
    public static final String SHARE_TYPE = "share_type";

    public NewLiveAdapter(Context context, List<LiveInfo> liveInfos) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.liveInfos = liveInfos;
        // live_icon is shown while loading, for an empty URI and on failure. Bitmaps are cached in
        // memory and on disc, decoded as RGB_565 (2 bytes per pixel instead of 4) and downsampled
        // by an integer factor.
        displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.live_icon)
                .showImageForEmptyUri(R.drawable.live_icon)
                .showImageOnFail(R.drawable.live_icon).cacheInMemory(true)
                .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Passes the row under "live_info" with share type 0 and starts the player for result with
     * request code 11, so the host activity's onActivityResult receives it. The cast requires the
     * adapter's context to be an Activity.
     */
    private void openPlayer(LiveInfo liveInfo) {
        Intent intent = new Intent(context, PlayLiveVideoActivity.class);
        intent.putExtra("live_info", liveInfo);
        intent.putExtra(SHARE_TYPE, 0);
        Activity activity = (Activity) context;
        if (activity != null) {
            activity.startActivityForResult(intent, 11);
        }
    }

    /**
     * Sends type 3 for a row whose collected flag is 0 and type 4 otherwise. Because the handler
     * flips the flag on success, the next tap on that row sends the other type.
     */
    private void shareVideo(LiveInfo liveInfo) {
        OpreaShareVideoRequest shareRequest = new OpreaShareVideoRequest();
        shareRequest.setShareType(1);
        shareRequest.setShareId(liveInfo.getId());
        if (liveInfo.isCollected() == 0) {
            shareRequest.setType(3);
        } else {
            shareRequest.setType(4);
        }
        shareRequest.setAccountId((int) TgApplication.getCurrentUser().getId());
        shareRequest.setClientId(ToolUtils.getImei(context));
        // The position is copied into the task now rather than when the thread runs, so a later
        // tap that changes selectedPosition cannot redirect this reply to another row.
        new Thread(new ShareVideoTask(shareRequest, selectedPosition)).start();
    }

    /**
     * Keeps the HTTP call off the thread that owns the handler. The result string, which may be
     * null, goes back as a message.
     */
    class ShareVideoTask implements Runnable {
        private final OpreaShareVideoRequest request;
        private final int position;

        ShareVideoTask(OpreaShareVideoRequest request, int position) {
            this.request = request;
            this.position = position;
        }

        @Override
        public void run() {
            String result = HttpUtil.getOperaShareVideo(request);
            Message msg = handler.obtainMessage();
            // 456 is the only code handleMessage acts on, and arg1 carries the row position back.
            msg.what = 456;
            msg.arg1 = position;
            msg.obj = result;
            handler.sendMessage(msg);
        }
    }

    /**
     * Built with the no-argument constructor, it delivers messages on the looper of the thread
     * that created the adapter. The list and the redraw are therefore touched only there, never on
     * the task thread.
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
                            // missing field throws JSONException, which is only printed, so
                            // neither a tip nor a toggle happens.
                            JSONObject object = new JSONObject(result);
                            String code = object.getString("result");
                            String message = object.getString("message");
                            if (code.equals("0")) {
                                // The reply is applied to the row that was tapped for this
                                // request.
                                if (liveInfos.get(msg.arg1).isCollected() == 0) {
                                    liveInfos.get(msg.arg1).setCollected(1);
                                } else {
                                    liveInfos.get(msg.arg1).setCollected(0);
                                }
                                NewLiveAdapter.this.notifyDataSetChanged();
                            } else {
                                // A non-zero code leaves the collected flag unchanged and shows
                                // the server's message.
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
        // Size is read from the live list, so rows appended to the caller's list appear after
        // notifyDataSetChanged.
        return liveInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return liveInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when rows shift.
        return position;
    }

    /**
     * Reuses a recycled view through the holder stored in its tag. The listeners are set again on
     * every bind because a recycled view still carries the listener for its previous position.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        NewLiveViewHolder holder;
        if (view == null) {
            holder = new NewLiveViewHolder();
            view = inflater.inflate(R.layout.item_new_live, null);
            holder.imageLabel = (ImageView) view.findViewById(R.id.img_lable);
            holder.videoLayout = (FrameLayout) view.findViewById(R.id.layout_video);
            holder.titleText = (TextView) view.findViewById(R.id.tv_02);
            holder.descText = (TextView) view.findViewById(R.id.tv_shareDesc);
            holder.pvText = (TextView) view.findViewById(R.id.tv_pv);
            holder.thumbImage = (ImageView) view.findViewById(R.id.iv_shareThumb);
            holder.collectImage = (ImageView) view.findViewById(R.id.iv_collect);
            view.setTag(holder);
        } else {
            holder = (NewLiveViewHolder) view.getTag();
        }
        holder.videoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayer(liveInfos.get(position));
            }
        });
        holder.descText.setText(liveInfos.get(position).getDescription());
        holder.pvText.setText(ToolUtils.conversion(liveInfos.get(position).getHits(), 1));
        imageLoader.displayImage(liveInfos.get(position).getShareThumb(), holder.thumbImage, displayOptions);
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
                // Must be set before shareVideo, because shareVideo reads it when constructing the
                // task.
                selectedPosition = position;
                shareVideo(liveInfos.get(position));
            }
        });
        return view;
    }

    /**
     * Caches the findViewById lookups once per inflated view, stored as the view's tag.
     */
    class NewLiveViewHolder {
        private ImageView imageLabel;
        private FrameLayout videoLayout;
        private TextView descText;
        private TextView titleText;
        private TextView pvText;
        private ImageView thumbImage;
        private ImageView collectImage;
    }

}
