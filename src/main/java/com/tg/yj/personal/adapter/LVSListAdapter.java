package com.tg.yj.personal.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.AlarmListActivity;
import com.tg.yj.personal.activity.DeviceInfoActivity;
import com.tg.yj.personal.activity.DeviceSetActivity;
import com.tg.yj.personal.activity.OfficeActivity;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.db.DatabaseStore;
import com.tg.yj.personal.entity.DeviceInfo;
import com.tg.yj.personal.entity.MessageEntity;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.utils.WeiChatShareUtils;
import com.tg.yj.personal.view.MyListView;
import com.tg.yj.personal.view.dialog.ShareDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's devices. Each row shows status, thumbnail and action buttons, plus a nested
 * list of the device's child channels. The context must be an Activity, because the constructor
 * and ShareTask both cast it.
 */
public class LVSListAdapter extends BaseAdapter {
    private Context context;
    private List<DeviceInfo> devices;
    private LayoutInflater inflater;
    private DeviceViewHolder viewHolder = null;
    private ShareDialog shareDialog;
    private int screenWidth;


    private int shareType;
    private int deviceId;
    private int userId;
    private String imei;


    /**
     * Screen width is read once here. Every device and channel thumbnail is then sized from it, so
     * a rotation after construction does not resize them.
     */
    public LVSListAdapter(Context context, List<DeviceInfo> devices) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.devices = devices;
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;


    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * ShareTask reads deviceId, userId, shareType and imei from the adapter's fields, not from its
     * own state. They must therefore be set before execute(). A second call before the first task
     * runs overwrites them. A current user must exist or getId() fails.
     */
    public void getShareVideoList(int devId, SHARE_MEDIA type) {
        deviceId = devId;
        shareType = 7;
        imei = ToolUtils.getImei(context);
        userId = (int) TgApplication.getCurrentUser().getId();
        // The empty Void[] matters: doInBackground casts its array to Void[], so execute must be
        // given a Void[].
        new ShareTask(type).execute(new Void[0]);
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            viewHolder = new DeviceViewHolder();
            view = inflater.inflate(R.layout.item_lvs_device, null);
            viewHolder.eventLayout = (FrameLayout) view.findViewById(R.id.ll_event);
            viewHolder.readIcon = (ImageView) view.findViewById(R.id.iv_read);
            viewHolder.chatLayout = (LinearLayout) view.findViewById(R.id.ll_chat);
            viewHolder.setLayout = (LinearLayout) view.findViewById(R.id.ll_set);
            viewHolder.shareLayout = (LinearLayout) view.findViewById(R.id.ll_share);
            viewHolder.onlineText = (TextView) view.findViewById(R.id.tv_online);
            viewHolder.cameraText = (TextView) view.findViewById(R.id.tv_camera);
            viewHolder.thumbImage = (ImageView) view.findViewById(R.id.iv_item);
            // Height is 9/16 of the screen width, giving a 16:9 box; for 1080 px that is 1080 * 9
            // / 16 = 607. The multiplication comes first, because 9 / 16 alone is 0 in integer
            // arithmetic.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.thumbImage.getLayoutParams();
            layoutParams.width = screenWidth;
            layoutParams.height = screenWidth * 9 / 16;
            viewHolder.thumbImage.setLayoutParams(layoutParams);
            viewHolder.channelList = (MyListView) view.findViewById(R.id.lv_lvs_channel);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DeviceViewHolder) view.getTag();
        }

        if (devices.size() > 0) {
            // Offline wins over the open flag. The "online" label appears only when the device is
            // both online and open; online but not open shows the closed status.
            if (devices.get(position).isOnline()) {
                if (devices.get(position).isOpen()) {
                    viewHolder.onlineText.setText(context.getString(R.string.online));
                    viewHolder.onlineText.setBackgroundResource(R.drawable.online_bg);
                } else {
                    viewHolder.onlineText.setText(context.getString(R.string.close_status));
                    viewHolder.onlineText.setBackgroundResource(R.drawable.not_online_bg);
                }

            } else {
                viewHolder.onlineText.setText(context.getString(R.string.not_online));
                viewHolder.onlineText.setBackgroundResource(R.drawable.not_online_bg);
            }

            // Concatenating with "" passes a String to setText; a null name shows as the text
            // "null".
            viewHolder.cameraText.setText(devices.get(position).getDeviceName() + "");

            File file = new File(devices.get(position).getThumbnailPath());
            if (file.exists()) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Android rounds inSampleSize down to a power of two, so 3 decodes at half size,
                // for example 1920x1080 to 960x540. The decode runs on the UI thread on every
                // bind.
                opts.inSampleSize = 3;
                Bitmap bm = BitmapFactory.decodeFile(devices.get(position).getThumbnailPath(), opts);
                viewHolder.thumbImage.setImageBitmap(bm);
            } else {
                viewHolder.thumbImage.setImageResource(R.drawable.device_normal_icon);
            }

            // A new ChannelAdapter is set on every bind, so a recycled row never shows another
            // device's channels.
            viewHolder.channelList.setAdapter(new ChannelAdapter(devices.get(position).getChildList()));
            // The click looks up the child by the captured device position at click time, so the
            // device list must not shrink while the row is visible.
            viewHolder.channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int channelPosition, long l) {
                    Intent intent = new Intent(context, OfficeActivity.class);
                    intent.putExtra("ipc_id", devices.get(position).getChildList().get(channelPosition).getIpcid());
                    intent.putExtra("cid", devices.get(position).getChildList().get(channelPosition).getCid());
                    intent.putExtra("ipc_name", devices.get(position).getChildList().get(channelPosition).getDeviceName());
                    intent.putExtra("is_live", true);
                    context.startActivity(intent);
                }
            });


            // The icon shows when the flag is true. refreshRead sets it true for devices that have
            // an unread message, and the event click clears it.
            if (devices.get(position).getHasRead()) {
                viewHolder.readIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.readIcon.setVisibility(View.INVISIBLE);
            }

        }


        // Listeners are rebound on every bind because rows are recycled and each listener captures
        // this row's position.
        viewHolder.eventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.d("event");
                // Only device types 2 and 6 open the alarm list; any other type only shows a tip.
                if (devices.get(position).getpDeviceType() == 2 || devices.get(position).getpDeviceType() == 6) {
                    Intent intent = new Intent(context, AlarmListActivity.class);
                    intent.putExtra("EXTRA_DEVICE_ID", (int) devices.get(position).getpId());
                    intent.putExtra("EXTRA_ACTIVITY_TYPE", 0);
                    // The device type extra is always 6, even for a type 2 device.
                    intent.putExtra("EXTRA_DEVICE_TYPE", 6);
                    context.startActivity(intent);
                } else {
                    ToolUtils.showTip(context, context.getString(R.string.no_child_device), true);
                }
                // The unread state is cleared on every event click, whichever branch ran. The
                // database entries go first, then the in-memory flag. notifyDataSetChanged then
                // hides the icon without reloading the list.
                DatabaseStore.getInstance(context).removeReadByIpcId(TgApplication.getCurrentUser().getAccount(), devices.get(position).getIpcid());
                devices.get(position).setHasRead(false);
                notifyDataSetChanged();
            }
        });
        viewHolder.chatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.d("chat");
                if (devices.get(position).getpDeviceType() == 2 || devices.get(position).getpDeviceType() == 6) {
                    Intent intent = new Intent(context, DeviceInfoActivity.class);
                    intent.putExtra("deviceinfo", (Serializable) devices.get(position));
                    context.startActivity(intent);
                } else {
                    ToolUtils.showTip(context, context.getString(R.string.no_child_device), true);
                }
            }
        });
        viewHolder.setLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.d("set");
                Intent intent = new Intent(context, DeviceSetActivity.class);
                intent.putExtra("ipcId", devices.get(position).getIpcid());
                intent.putExtra("cId", devices.get(position).getCid());
                context.startActivity(intent);
            }
        });
        // The device-level share button only logs the child id.
        viewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.d("share");

                LogUtil.e("list.get(position).getChildId(): " + devices.get(position).getChildId());
            }
        });
        return view;
    }

    class DeviceViewHolder {
        private FrameLayout eventLayout;
        private ImageView readIcon;
        private LinearLayout chatLayout;
        private LinearLayout setLayout;
        private LinearLayout shareLayout;
        private TextView onlineText;
        private TextView cameraText;
        private ImageView thumbImage;
        private MyListView channelList;
    }


    /**
     * Lists one device's child channels. It uses the outer adapter's inflater, context and
     * screenWidth. Its devices field shadows the outer list and holds only the children.
     */
    class ChannelAdapter extends BaseAdapter {
        private List<DeviceInfo> devices;
        private ChannelViewHolder holder = null;


        public ChannelAdapter(List<DeviceInfo> devices) {
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                holder = new ChannelViewHolder();
                view = inflater.inflate(R.layout.item_lvs_channel, null);
                holder.statusText = (TextView) view.findViewById(R.id.tv_online);
                holder.nameText = (TextView) view.findViewById(R.id.tv_camera);
                holder.thumbImage = (ImageView) view.findViewById(R.id.iv_item);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.thumbImage.getLayoutParams();
                layoutParams.width = screenWidth;
                layoutParams.height = screenWidth * 9 / 16;
                holder.thumbImage.setLayoutParams(layoutParams);
                holder.shareLayout = (LinearLayout) view.findViewById(R.id.ll_share);
                view.setTag(holder);
            } else {
                holder = (ChannelViewHolder) view.getTag();
            }

            if (devices.get(position).isOnline()) {
                if (devices.get(position).isOpen()) {
                    holder.statusText.setText(context.getString(R.string.online));
                    holder.statusText.setBackgroundResource(R.drawable.online_bg);
                } else {
                    holder.statusText.setText(context.getString(R.string.close_status));
                    holder.statusText.setBackgroundResource(R.drawable.not_online_bg);
                }

            } else {
                holder.statusText.setText(context.getString(R.string.not_online));
                holder.statusText.setBackgroundResource(R.drawable.not_online_bg);
            }

            holder.nameText.setText(devices.get(position).getDeviceName() + "");
            File file = new File(devices.get(position).getThumbnailPath());
            if (file.exists()) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 3;
                Bitmap bm = BitmapFactory.decodeFile(devices.get(position).getThumbnailPath(), opts);
                holder.thumbImage.setImageBitmap(bm);
            } else {
                holder.thumbImage.setImageResource(R.drawable.device_normal_icon);
            }

            // Channel sharing always ends in the "no share" tip.
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.d("share");
                    LogUtil.e("list.get(position).getChildId(): " + devices.get(position).getChildId());
                    ToolUtils.showTip(context, context.getString(R.string.device_no_share), true);
                }
            });
            return view;
        }
    }

    class ChannelViewHolder {
        private TextView statusText;
        private TextView nameText;
        private ImageView thumbImage;
        private LinearLayout shareLayout;
    }


    /**
     * Flags the devices that have unread messages in the database.
     */
    public void refreshRead(Context context) {
        // For each device, the messages are scanned in order. The first message with the same
        // ipcId sets the flag true and stops the scan; each non-matching message before it sets
        // the flag false. A device with no match ends false. An empty unread list leaves every
        // flag unchanged. Messages whose msgObject is null are skipped. The view is not refreshed
        // here, so callers must call notifyDataSetChanged.
        List<MessageEntity> unReadList = DatabaseStore.getInstance(context).hasUnReadMessage(TgApplication.getCurrentUser().getAccount());
        LogUtil.d("unReadList " + unReadList.size());
        if (unReadList.size() > 0) {
            for (int i = 0; i < devices.size(); i++) {
                for (MessageEntity msg : unReadList) {
                    final DeviceInfo deviceRead = (DeviceInfo) msg.msgObject;
                    if (deviceRead == null) {
                        continue;
                    }
                    if (devices.get(i).getIpcid() == deviceRead.getIpcid()) {
                        LogUtil.d("ipcId " + deviceRead.getIpcid() + " i " + i);
                        devices.get(i).setHasRead(true);
                        break;
                    } else {
                        LogUtil.d("ipcId false " + deviceRead.getIpcid() + " i " + i);
                        devices.get(i).setHasRead(false);
                    }
                }
            }
        }
    }


    /**
     * Posts a share request for the adapter's current share fields off the UI thread. On success
     * it hands the returned link to the share helper for the chosen media.
     */
    class ShareTask extends AsyncTask {
        private SHARE_MEDIA media;

        public ShareTask(SHARE_MEDIA media) {
            this.media = media;
        }

        protected String requestShare(Void... params) {
            return HttpUtil.shareWeichat(deviceId, userId, shareType, imei);
        }

        protected void handleShareResult(String result) {
            super.onPostExecute(result);
            // A null response does nothing, with no tip shown.
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing "result" defaults to -1 and counts as failure, so the server's
                    // message is shown. A missing "message" or "datas" becomes "".
                    int intResult = json.optInt("result", -1);
                    String strUrl = json.optString("datas");
                    String msg = json.optString("message");
                    LogUtil.d("devices  list : " + result + " , intResult : " + intResult + ", strUrl :" + strUrl);
                    // Only result 0 is success. The returned "datas" value is appended to the
                    // player link as the hls parameter.
                    if (intResult == 0) {
                        WeiChatShareUtils share = new WeiChatShareUtils((Activity) context);
                        share.shareVideo(media, "http://hlsplayer.example/hls.htm?hls=" + strUrl);
                        if (shareDialog != null) {
                            shareDialog.dismiss();
                        }
                    } else {
                        ToolUtils.showTip(context, msg, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] a) {
            // The array is the one given to execute, a Void[] from getShareVideoList. Any other
            // array type would fail this cast.
            return requestShare((Void[]) a);
        }

        @Override
        protected void onPostExecute(Object paramObject) {
            handleShareResult((String) paramObject);
        }
    }


}
