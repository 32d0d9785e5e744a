package com.tg.yj.personal.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.tg.yj.personal.R;
import com.tg.yj.personal.entity.album.FileInfo;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: tips, device and network facts, the user's media
 * folders, time and size texts, thumbnails and list heights.
 */
public class ToolUtils {

    private static final String KEY_TERMINAL_ID = "terminal_id";

    private static Toast toast;

    /**
     * Shows a short tip with the text of a string resource. Safe to call from any thread.
     */
    public static void showTip(Context context, int resId) {
        if (context == null) {
            return;
        }
        showTip(context, context.getString(resId), true);
    }

    /**
     * Shows a short tip. With isText false, tip is taken as the name of a string resource and
     * its text is shown (the name itself when no such resource exists).
     */
    public static void showTip(final Context context, String tip, boolean isText) {
        if (context == null || tip == null) {
            return;
        }
        if (!isText) {
            int id = context.getResources().getIdentifier(tip, "string", context.getPackageName());
            if (id != 0) {
                tip = context.getString(id);
            }
        }
        final String text = tip;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showToast(context, text);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToast(context, text);
                }
            });
        }
    }

    private static void showToast(Context context, String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shows the tip for an error code the SDK reported, and returns its text.
     */
    public static String getErrorInfo(Context context, int errCode) {
        if (context == null) {
            return null;
        }
        String text;
        if (!isNetworkAvailable(context)) {
            text = context.getString(R.string.errcode_network_error);
        } else {
            text = context.getString(R.string.query_fail) + "(" + errCode + ")";
        }
        showTip(context, text, true);
        return text;
    }

    /**
     * The phone's IMEI, or when the system does not give it, the Android id, or else an id made
     * once and kept in the preferences. Sent as clientId on every web call.
     */
    public static String getImei(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            // No permission or no telephony.
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences(PreferencesHelper.DEFAULT_NAME,
                    Context.MODE_PRIVATE);
            id = sp.getString(KEY_TERMINAL_ID, null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString(KEY_TERMINAL_ID, id).commit();
            }
        }
        return id;
    }

    /** The terminal id the cloud storage calls send; the same id as getImei. */
    public static String getTerminalId(Context context) {
        return getImei(context);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** An 11-digit mainland mobile number. */
    public static boolean isPhone(String phone) {
        return phone != null && phone.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Simple class name of the activity in front, or null when it is not known.
     */
    public static String getTopActivity(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                String name = tasks.get(0).topActivity.getClassName();
                return name.substring(name.lastIndexOf('.') + 1);
            }
        } catch (Exception e) {
            // Not allowed on this system; fall back below.
        }
        // BaseActivity records the activity that was resumed last.
        try {
            Activity current = (Activity) Class.forName("com.tg.yj.personal.activity.BaseActivity")
                    .getMethod("getActivity").invoke(null);
            if (current != null && !current.isFinishing() && !current.isDestroyed()) {
                return current.getClass().getSimpleName();
            }
        } catch (Exception e) {
            // Not present.
        }
        return null;
    }

    /** Height of the status bar in px, 0 when unknown. */
    public static int getStatusHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Reads the newest SMS in the inbox and returns the 4-digit verification code in it, or null.
     */
    public static String getsmsyzm(Activity activity) {
        ContentResolver resolver = activity.getContentResolver();
        Cursor cursor = resolver.query(Uri.parse("content://sms/inbox"), new String[] { "body" }, null, null,
                "date desc");
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                String body = cursor.getString(0);
                if (body != null) {
                    Matcher m = Pattern.compile("(?<!\\d)\\d{4}(?!\\d)").matcher(body);
                    if (m.find()) {
                        return m.group();
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }

    // ------------------------------ 路径 ------------------------------

    /** Root of the external storage, without a trailing "/". */
    public static String getSDPath(Context context) {
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The current account's folder below the root, "/.TGFamily/&lt;account&gt;/TGVideo" for
     * recordings (isVideo) or ".../TGImage" for pictures; the folder is made if missing.
     */
    public static String getUserParh(Context context, boolean isVideo) {
        return getAccountParh(context, isVideo ? Constants.VIDEO_FILEDIR : Constants.IMAGE_FILEDIR);
    }

    /** "/.TGFamily/&lt;account&gt;/&lt;dirName&gt;", made if missing. */
    static String getAccountParh(Context context, String dirName) {
        String account = context.getSharedPreferences(PreferencesHelper.DEFAULT_NAME, Context.MODE_PRIVATE)
                .getString(PreferencesHelper.LATELY_ACCOUNT, "");
        String path = Constants.ROOT_PATH + (TextUtils.isEmpty(account) ? "" : account + Constants.OBLIQUE)
                + dirName;
        new File(getSDPath(context) + path).mkdirs();
        return path;
    }

    /** Name for a new snapshot: "tg_" and the time to the millisecond, no suffix. */
    public static String getImageName(Context context) {
        return "tg_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.getDefault()).format(new Date());
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /** The entries whose path ends with suffix, in the same order. */
    public static ArrayList<FileInfo> filterBySuffix(ArrayList<FileInfo> files, String suffix) {
        ArrayList<FileInfo> result = new ArrayList<FileInfo>();
        if (files != null) {
            for (FileInfo info : files) {
                if (info.getPath() != null && info.getPath().endsWith(suffix)) {
                    result.add(info);
                }
            }
        }
        return result;
    }

    // ------------------------------ 缩略图 ------------------------------

    /** A frame of a local video scaled to width x height, or null. */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** A picture file decoded at reduced size and cut to width x height, or null. */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        if (imagePath == null || width <= 0 || height <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int scale = Math.min(options.outWidth / width, options.outHeight / height);
        options.inSampleSize = Math.max(scale, 1);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** The first frame of a video at a URL (or a path) scaled to width x height, or null. */
    public static Bitmap getNetWorkVideoThumbnail(String url, int width, int height) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http")) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            bitmap = retriever.getFrameAtTime();
        } catch (Exception e) {
            LogUtil.e("getNetWorkVideoThumbnail " + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // ignored
            }
        }
        if (bitmap == null) {
            return null;
        }
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /** Writes the bitmap as JPEG to path, making its folder. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            LogUtil.e("saveBitmap " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
    }

    /**
     * Makes a small JPEG copy (at most 200 px a side) of a picture in the cache folder and
     * returns its path; the given path when the picture cannot be read.
     */
    public static String compressImage(Context context, String imagePath) {
        Bitmap bitmap = getImageThumbnailKeepRatio(imagePath, 200);
        if (bitmap == null) {
            return imagePath;
        }
        String out = new File(context.getCacheDir(), "compress_" + new File(imagePath).getName() + ".jpg")
                .getAbsolutePath();
        return saveBitmap(bitmap, out) ? out : imagePath;
    }

    private static Bitmap getImageThumbnailKeepRatio(String imagePath, int maxSide) {
        if (imagePath == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int side = Math.max(options.outWidth, options.outHeight);
        if (side <= 0) {
            return null;
        }
        options.inSampleSize = Math.max(side / maxSide, 1);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    // ------------------------------ 列表高度 ------------------------------

    /** Sets the list's height to the sum of its rows, so it can sit inside a scroll view. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int total = 0;
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = total + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /** Sets the grid's height to the sum of its rows, so it can sit inside a list. */
    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        int columns = Math.max(gridView.getNumColumns(), 1);
        int rows = (adapter.getCount() + columns - 1) / columns;
        int total = 0;
        for (int row = 0; row < rows; row++) {
            View item = adapter.getView(row * columns, null, gridView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            total += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = total + gridView.getVerticalSpacing() * Math.max(rows - 1, 0);
        gridView.setLayoutParams(params);
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    // ------------------------------ 文本 ------------------------------

    /** A duration in milliseconds as "mm:ss", or "HH:mm:ss" from one hour on. */
    public static String formatTime(long millis) {
        long seconds = Math.max(millis, 0) / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", m, s);
    }

    /** The time as "HH:mm" for today, "MM-dd HH:mm" for this year, else "yyyy-MM-dd"; "" for null. */
    public static String format(Date date) {
        if (date == null) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String pattern;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            pattern = "yyyy-MM-dd";
        } else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR)) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * A play count as text. Mode 1 writes 10000 and more in units of ten thousand with one
     * decimal ("1.2万"); other modes write the plain number.
     */
    public static String conversion(int count, int mode) {
        if (mode == 1 && count >= 10000) {
            return new DecimalFormat("0.#").format(count / 10000.0) + "万";
        }
        return String.valueOf(count);
    }

    /** A size in bytes as "B", "KB", "MB", "GB" or "TB" with up to two decimals. */
    public static String formatSize(long bytes) {
        String[] units = { "B", "KB", "MB", "GB", "TB" };
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##").format(size) + units[unit];
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss". */
    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * "¥" and the amount (at most two decimals), the amount in textSize dp.
     */
    public static SpannableString getTotalMoneyText(float money, Activity activity, int textSize) {
        String amount = new DecimalFormat("0.##").format(money);
        SpannableString text = new SpannableString("¥" + amount);
        text.setSpan(new AbsoluteSizeSpan(textSize, true), 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    // ------------------------------ 设备与网络 ------------------------------

    /**
     * Whether two devices are the same: the same type and the same serial number (case and
     * surrounding blanks ignored). The order of the two devices does not matter.
     */
    public static boolean isSerialNum(String serial1, int type1, String serial2, int type2) {
        if (serial1 == null || serial2 == null || type1 != type2) {
            return false;
        }
        return serial1.trim().equalsIgnoreCase(serial2.trim());
    }

    /** The addresses of every interface that is up, loopback left out. */
    public static List<InterfaceAddress> getInterfaceAddress() throws SocketException {
        List<InterfaceAddress> addresses = new ArrayList<InterfaceAddress>();
        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
        for (NetworkInterface ni : interfaces) {
            if (ni.isUp() && !ni.isLoopback()) {
                addresses.addAll(ni.getInterfaceAddresses());
            }
        }
        return addresses;
    }

    /** Bytes as hex pairs, 16 to a line. */
    public static String asHex(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < buf.length; i++) {
            sb.append(String.format("%02X", buf[i] & 0xFF));
            sb.append((i % 16 == 15) ? '\n' : ' ');
        }
        return sb.toString();
    }

    /** Bytes this app has received so far, 0 when the system does not count them. */
    public static long getTotalBytes(Context context) {
        long bytes = TrafficStats.getUidRxBytes(context.getApplicationInfo().uid);
        return bytes == TrafficStats.UNSUPPORTED ? 0 : bytes;
    }
}
