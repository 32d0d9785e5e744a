package com.tg.yj.personal.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tg.yj.personal.R;

/**
 * The image loader's display options for the app's kinds of pictures.
 */
public class DisplayImageOptionsBuilder {

    /** Pictures in general: the default image while loading, for no URI and on failure. */
    public static DisplayImageOptions getDefaultOptions() {
        return build(R.drawable.icon_default_image);
    }

    /** Avatars: the default head while loading, for no URI and on failure. */
    public static DisplayImageOptions getUserHeadOptions() {
        return build(R.drawable.iv_default_head);
    }

    /** Album thumbnails (cloud and local files). */
    public static DisplayImageOptions getAlbumThumbOptions() {
        return build(R.drawable.icon_default_image);
    }

    private static DisplayImageOptions build(int defaultImage) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImage)
                .showImageForEmptyUri(defaultImage)
                .showImageOnFail(defaultImage)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
    }
}
