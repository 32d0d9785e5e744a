/*
 * Stand-in for Umeng share's ShareAction (com.umeng.socialize), which no registry serves. Only
 * the members the app calls. share() hands the content off to the WeChat app as the SDK does
 * (an ACTION_SEND intent for package com.tencent.mm, extra "share_media" naming the target), then
 * calls the listener back: onResult once the hand-off is taken, onError when it can't be made
 * (no WeChat app key set, no WeChat app).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

public class ShareAction {
    static final String WEIXIN_PACKAGE = "com.tencent.mm";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private UMImage image;
    private UMVideo video;
    private String targetUrl;
    private String text;
    private String title;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMVideo video) {
        this.video = video;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public void share() {
        try {
            if (TextUtils.isEmpty(PlatformConfig.weixinAppId)) {
                throw new IllegalStateException("no WeChat app key (PlatformConfig.setWeixin)");
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(WEIXIN_PACKAGE);
            intent.putExtra("share_media", platform.name());
            StringBuilder body = new StringBuilder();
            for (String part : new String[]{text, targetUrl, video != null ? video.url : null,
                    image != null ? image.url : null}) {
                if (!TextUtils.isEmpty(part)) {
                    body.append(body.length() > 0 ? "\n" : "").append(part);
                }
            }
            intent.putExtra(Intent.EXTRA_TEXT, body.toString());
            if (title != null) {
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
            }
            if (image != null && image.file != null) {
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image.file));
            } else {
                intent.setType("text/plain");
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
            return;
        }
        if (listener != null) {
            listener.onResult(platform);
        }
    }
}
