package com.tg.yj.personal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * File helpers: the account's folders, sizes, copies, picture files and the camera, gallery and
 * crop pickers.
 */
public class FileUtils {

    /** Request codes of the pickers; the avatar screen reads the results under these. */
    private static final int REQUEST_CAMERA = 1000;
    private static final int REQUEST_GALLERY = 1001;
    private static final int REQUEST_CROP = 1002;

    /** Root of the external storage (see ToolUtils.getSDPath). */
    public static String getSDPath(Context context) {
        return ToolUtils.getSDPath(context);
    }

    /**
     * Full path of the account's recordings folder (isVideo) or pictures folder; the same
     * folders as ToolUtils.getSDPath + ToolUtils.getUserParh.
     */
    public static String getUserPath(Context context, boolean isVideo) {
        return ToolUtils.getSDPath(context) + ToolUtils.getUserParh(context, isVideo);
    }

    /** Full path of the account's cache folder. */
    public static String getUserCachePath(Context context) {
        return ToolUtils.getSDPath(context) + ToolUtils.getAccountParh(context, Constants.CACHE_FILEDIR);
    }

    /**
     * Full path of the account's device folder: device videos (isVideo) or the last pictures of
     * the devices, named &lt;ipcId&gt;&lt;cid&gt;.bmp.
     */
    public static String getDevicePath(Context context, boolean isVideo) {
        return ToolUtils.getSDPath(context) + ToolUtils.getAccountParh(context,
                "device" + Constants.OBLIQUE + (isVideo ? Constants.VIDEO_FILEDIR : Constants.IMAGE_FILEDIR));
    }

    /** Full path of the folder for the pictures of device recordings. */
    public static String getDeviceRecodePath(Context context) {
        return ToolUtils.getSDPath(context) + ToolUtils.getAccountParh(context, Constants.RECODE_FILEDIR);
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deleteFile(File file) {
        return ToolUtils.deleteFile(file);
    }

    /** Total size in bytes of a file or of everything below a folder; 0 for null. */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /** A size in bytes as "KB", "MB" or "GB" with two decimals; "0KB" when empty. */
    public static String getFormatSize(double size) {
        DecimalFormat format = new DecimalFormat("0.00");
        double kb = size / 1024;
        if (kb < 1) {
            return "0KB";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return format.format(kb) + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return format.format(mb) + "MB";
        }
        return format.format(gb) + "GB";
    }

    /**
     * Deletes everything inside a folder and keeps the folder. Returns 0 when all is gone, else
     * the number of entries left; 0 for a missing folder.
     */
    public static int clearDirectory(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        int left = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!ToolUtils.deleteFile(child)) {
                    left++;
                }
            }
        }
        return left;
    }

    /** Copies a file, making the target's folder. */
    public static boolean copyFile(String fromPath, String toPath) {
        if (fromPath == null || toPath == null || !new File(fromPath).isFile()) {
            return false;
        }
        if (new File(fromPath).getAbsolutePath().equals(new File(toPath).getAbsolutePath())) {
            return true;
        }
        File target = new File(toPath);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromPath);
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            LogUtil.e("copyFile " + e.getMessage());
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /** Writes the bitmap as JPEG to path; returns path, or null when it could not be written. */
    public static String savePicToSdcard(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return null;
        }
        return ToolUtils.saveBitmap(bitmap, path) ? path : null;
    }

    /** The picture of a drawable resource as a bitmap. */
    public static Bitmap drawableToBitmap(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * A blurred copy of the bitmap: each pixel becomes the mean of the (2 radius + 1) square
     * around it, done as a horizontal and a vertical box pass.
     */
    public static Bitmap fastblur(Context context, Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1 || bitmap == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        boxBlur(pix, tmp, w, h, radius, true);
        boxBlur(tmp, pix, w, h, radius, false);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, red = 0, g = 0, b = 0;
            int count = 0;
            // Sums over the window [i - r, i + r], clipped to the line.
            for (int k = 0; k <= Math.min(r, len - 1); k++) {
                int c = in[index(line, k, w, horizontal)];
                a += c >>> 24; red += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
                count++;
            }
            for (int i = 0; i < len; i++) {
                out[index(line, i, w, horizontal)] = (int) (a / count) << 24 | (int) (red / count) << 16
                        | (int) (g / count) << 8 | (int) (b / count);
                int add = i + r + 1;
                if (add < len) {
                    int c = in[index(line, add, w, horizontal)];
                    a += c >>> 24; red += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
                    count++;
                }
                int remove = i - r;
                if (remove >= 0) {
                    int c = in[index(line, remove, w, horizontal)];
                    a -= c >>> 24; red -= (c >> 16) & 0xFF; g -= (c >> 8) & 0xFF; b -= c & 0xFF;
                    count--;
                }
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }

    /** Opens the camera to take a picture into uri; the result comes back as REQUEST_CAMERA. */
    public static void openCamera(Activity activity, Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** Opens the gallery to pick a picture; the result comes back as REQUEST_GALLERY. */
    public static void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Opens the cropper on the picture at uri, writing a width x height crop back to uri; the
     * result comes back as REQUEST_CROP.
     */
    public static void openCROP(Activity activity, Uri uri, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** The file path of the picture a gallery pick returned, or null. */
    public static String getPathFromCursor(Activity activity, Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column >= 0 && cursor.moveToFirst()) {
                return cursor.getString(column);
            }
        } finally {
            cursor.close();
        }
        return null;
    }
}
