/*
 * Stand-in for Umeng share's UMImage (com.umeng.socialize.media), which no registry serves:
 * an image to share, from a bitmap, a file or a URL.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class UMImage {
    public final Bitmap bitmap;
    public final File file;
    public final String url;

    public UMImage(Context context, Bitmap bitmap) {
        this(bitmap, null, null);
    }

    public UMImage(Context context, File file) {
        this(null, file, null);
    }

    public UMImage(Context context, String url) {
        this(null, null, url);
    }

    private UMImage(Bitmap bitmap, File file, String url) {
        this.bitmap = bitmap;
        this.file = file;
        this.url = url;
    }
}
