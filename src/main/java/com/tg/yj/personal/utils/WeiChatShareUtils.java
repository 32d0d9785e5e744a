/*
 * Shares images, links and videos to a chosen platform through the share library's ShareAction.
 * Every share reports to one listener, which shows a toast for each outcome. A failed or cancelled
 * share also starts DeleteVideoTask, which asks the server to delete the item identified by
 * shareId, so callers set shareId before sharing when that cleanup matters. All work is tied to
 * the Activity given at construction, which supplies the toast strings and hosts the share screen.
 */
package com.tg.yj.personal.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tg.yj.personal.R;
import com.tg.yj.personal.net.HttpUtil;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

import java.io.File;

public class WeiChatShareUtils
{
    private Activity activity;
    /**
     * Sent as text in the delete request. It stays 0 until setShareId is called, so an unset id
     * goes out as "0".
     */
    private int shareId;

    public void setShareId(int shareId)
    {
        this.shareId = shareId;
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException here.
     */
    public WeiChatShareUtils(Context context)
    {
        activity = (Activity) context;
    }

    public WeiChatShareUtils(Activity activity){
        this.activity=activity;
    }

    private UMShareListener shareListener = new UMShareListener()
    {
        @Override
        public void onResult(SHARE_MEDIA platform)
        {
            // The toast text joins the platform enum's name with a localized suffix.
            Toast.makeText(activity, platform + activity.getString(R.string.share_success), Toast.LENGTH_SHORT).show();
            LogUtil.d("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t)
        {
            Toast.makeText(activity, platform + activity.getString(R.string.share_failure), Toast.LENGTH_SHORT).show();
            LogUtil.d("分享失败");
            // Failure and cancel both ask the server to delete the shared item. Success does not.
            new DeleteVideoTask().execute();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform)
        {
            Toast.makeText(activity, platform + activity.getString(R.string.share_cancle), Toast.LENGTH_SHORT).show();
            LogUtil.d("分享取消");
            new DeleteVideoTask().execute();
        }
    };

    /**
     * 分享图片
     * @param type
     * @param bitmap
     */
    public void shareImageLocal(SHARE_MEDIA type, Bitmap bitmap, String desc)
    {
        // A null bitmap passes null as the media. desc is used as the target URL, not as text.
        UMImage image = null;
        if(bitmap != null)
            image = new UMImage(activity, bitmap);
        new ShareAction(activity).setPlatform(type)
                .setCallback(shareListener)
                .withMedia(image)
                .withTargetUrl(desc)
                .share();
    }

    /**
     * 分享图片
     * @param type
     * @param file
     */
    public void shareImageLocal(SHARE_MEDIA type, File file, String desc)
    {
        // A null file passes null as the media, and desc again becomes the target URL.
        UMImage image = null;
        if(file != null)
            image = new UMImage(activity, file);
        new ShareAction(activity).setPlatform(type)
                .setCallback(shareListener)
                .withMedia(image)
                .withTargetUrl(desc)
                .share();
    }

    /**
     * 分享图片
     * @param type
     * @param strUrl
     */
    public void shareImageUrl(SHARE_MEDIA type, String strUrl)
    {
        // The same URL serves as both the image source and the link target.
        UMImage image = new UMImage(activity, strUrl);
        new ShareAction(activity).setPlatform(type)
                .setCallback(shareListener)
                .withMedia(image)
                .withTargetUrl(strUrl)
                .share();
    }

    /**
     * 分享链接
     * @param type
     * @param picRes
     * @param title
     * @param strUrl
     */
    public void shareUrl(SHARE_MEDIA type,Bitmap picRes, String title, String strUrl)
    {
        // title fills both the text and the title of the shared link.
        UMImage image = new UMImage(activity, picRes);
        new ShareAction(activity).setPlatform(type)
                .setCallback(shareListener)
                .withText(title)
                .withTitle(title)
                .withTargetUrl(strUrl)
                .withMedia(image)
                .share();
    }

    /**
     * 分享视频
     * @param type
     * @param strUrl
     */
    public void shareVideo(SHARE_MEDIA type,String strUrl){
        LogUtil.d("strUrl = " + strUrl);
        // Attaches only the video media, with no title or target link set.
        UMVideo video = new UMVideo(strUrl);
        new ShareAction(activity).setPlatform(type)
                .setCallback(shareListener)
                .withMedia(video)
                .share();
    }

    class DeleteVideoTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected String doInBackground(Void... voids)
        {
            return requestDeleteVideo(voids);
        }

        protected String requestDeleteVideo(Void... voids){
            // Runs off the main thread and reads shareId at the moment the task runs, not when the
            // share began.
            return HttpUtil.delShareVedio(shareId + "", activity);
        }
    }
}
