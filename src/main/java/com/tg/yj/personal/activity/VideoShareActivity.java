/*
 * Runs a video-sharing screen. It reads the device id, a thumbnail path, a video URL and a file id
 * from the launching Intent, and shows a thumbnail: either decoded from the local path, or fetched
 * from the URL by ThumbnailLoader and saved to the user cache. The user picks a category from a
 * popup and toggles four preset tags. The share button then joins the tags, fills the one shared
 * ShareVideoRequest, compresses the thumbnail with Luban when the file exists, and uploads it
 * through ShareVideoTask. The response's "result" field picks the hint dialog text, and 0 closes
 * the screen once the dialog button is pressed.
 */
package com.tg.yj.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.ShareVideoRequest;
import com.tg.yj.personal.utils.FileUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.dialog.VideoShareHintDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class VideoShareActivity extends BaseActivity implements View.OnClickListener {

    private TextView titlt;
    private ImageView back;
    private TextView videoType;
    private ImageView pullDown;
    private ImageView image;
    private TextView videoTour;
    private TextView videoPet;
    private TextView videoInterest;
    private TextView videoSight;
    private EditText customLable;
    private EditText briefInput;
    private EditText videoName;
    private Button shareButton;
    private PopupWindow mPopupWindow;
    private View popupView;
    private TextView petType;
    private TextView foodType;
    private TextView workType;
    private TextView passionType;
    private TextView tripType;
    private TextView loveType;
    private TextView lessonType;
    private TextView otherType;
    /**
     * Intent extra key for sourceType. It is public so a launching screen can use the same key;
     * when the extra is absent, sourceType is -1.
     */
    public static final String SOURCE_TYPE = "source_type";
    /**
     * The four toggle flags for the preset tag views. Each flag that is on when sharing adds its
     * view's text to customTags.
     */
    private boolean sightSelected;
    private boolean tourSelected;
    private boolean petSelected;
    private boolean interestSelected;
    /**
     * Width of videoType, measured after its first layout pass. It stays 0 until then, and it sets
     * the width of the category popup.
     */
    private int popWidth;
    /**
     * Local thumbnail path. "0" marks that no local image exists; initView and ThumbnailLoader
     * then show the default device icon.
     */
    private String imagePath;
    private String customTags = "";//要上传的标签
    private String briefText = "";//要上传的简介
    /**
     * Remote video address. When it is present, initView starts ThumbnailLoader to fetch a frame
     * from it.
     */
    private String fileUrl;
    /**
     * Created on each share click. The upload result shows it, and its button callback reads
     * resultCode.
     */
    private VideoShareHintDialog hintDialog;
    /**
     * Holds the "result" value of the last response, or -1 when that field is missing. The dialog
     * callback reads it again when the button is pressed.
     */
    private int resultCode = -1;
    /**
     * Stays true until the first tag is stored, so the joined string gets no leading comma.
     */
    private boolean firstTag = true;
    /**
     * One request object reused across share attempts. A field set on an earlier attempt, such as
     * the description, stays set unless a later attempt overwrites it.
     */
    private ShareVideoRequest request = new ShareVideoRequest();
    /**
     * Created with the activity on the main thread; ThumbnailLoader posts its UI work through it.
     */
    private Handler handler = new Handler();
    private int sourceType;
    /**
     * Narrowed to int from a long extra, with a default of 1 when the extra is absent.
     */
    private int deviceId;
    private int fileId;

    /**
     * 拼接标签
     *
     * @param textView 每部分内容
     * @return 拼接好的字符串
     */
    private String getTagString(TextView textView) {
        // Skips empty text and text already contained in customTags. The check is on substrings:
        // after "cat" is stored, "ca" is skipped. For texts "A" then "B", the first call stores
        // "A" and the second gives "A,B".
        if (!TextUtils.isEmpty(textView.getText().toString()) && !customTags.contains(textView.getText().toString())) {
            if (firstTag) {
                customTags = textView.getText().toString();
                firstTag = false;
            } else {
                customTags += "," + textView.getText().toString();
            }

        }

        return customTags;
    }
    private void initIntentData(){
        // Fields keep their defaults when extras are missing: imagePath and fileUrl stay null,
        // fileId stays 0, and sourceType becomes -1.
        Intent intent = getIntent();
        deviceId = (int)intent.getLongExtra("deviceId", 1L);
        if (intent.getStringExtra("imagePath") != null) {
            imagePath = intent.getStringExtra("imagePath");
        }
        if (intent.getStringExtra("fileUrl") != null){
            fileUrl = intent.getStringExtra("fileUrl");
            LogUtil.e("fileUrl-----" + fileUrl);
        }
        if (intent.getIntExtra("fileId",-1) != -1){
            fileId  = intent.getIntExtra("fileId",-1);
            LogUtil.e("fileId--share---" + fileId);
        }
        sourceType = intent.getIntExtra(SOURCE_TYPE,-1);
        LogUtil.e("res  deviceId : " + deviceId);
    }
    private void initView() {
        back = (ImageView) findViewById(R.id.iv_head_title_left);
        titlt = (TextView) findViewById(R.id.tv_head_title_center);
        titlt.setText(getResources().getString(R.string.share));
        back.setOnClickListener(this);

        videoType = (TextView) findViewById(R.id.video_type);
        pullDown = (ImageView) findViewById(R.id.pull_down);
        image = (ImageView) findViewById(R.id.image);
        customLable = (EditText) findViewById(R.id.custom_lable);
        briefInput = (EditText) findViewById(R.id.et_video_brief);
        videoName = (EditText) findViewById(R.id.video_name);
        shareButton = (Button) findViewById(R.id.bt_share);
        videoTour = (TextView) findViewById(R.id.video_tour);
        videoPet = (TextView) findViewById(R.id.video_pet);
        videoInterest = (TextView) findViewById(R.id.video_interest);
        videoSight = (TextView) findViewById(R.id.video_sight);
        customLable = (EditText) findViewById(R.id.custom_lable);
        briefInput = (EditText) findViewById(R.id.et_video_brief);
        // The progress dialog stays up until ThumbnailLoader's posted Runnable closes it, which
        // both of its branches do.
        if (fileUrl != null) {
            showProgressDialog(false);
            new ThumbnailLoader(image, fileUrl).start();
        }
        // If a local path and a URL are both given, the local image shows first and the fetched
        // thumbnail replaces it later.
        if (!TextUtils.isEmpty(imagePath)){
            if (imagePath.equals("0")) {
                image.setImageResource(R.drawable.device_normal_icon);
            }else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                image.setImageBitmap(bitmap);
            }
        }
        shareButton.setOnClickListener(this);
        pullDown.setOnClickListener(this);
        videoType.setOnClickListener(this);
        videoTour.setOnClickListener(this);
        videoPet.setOnClickListener(this);
        videoInterest.setOnClickListener(this);
        videoSight.setOnClickListener(this);
        // The default share type is 1, the same value the type_pet popup entry sets.
        request.setShareType(1);//默认为宠物
        // Inflated once; every PopupWindow built in showTypePopup reuses this view.
        popupView = View.inflate(getApplication(), R.layout.pop_video_type, null);
        // The width is unknown before layout, so it is read in the first global-layout callback.
        // The listener then removes itself so the read happens only once.
        videoType.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                popWidth = videoType.getWidth();
                LogUtil.i("popWidth : " + popWidth);
                videoType.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        LogUtil.e("initView finied----");

    }

    /**
     * 展示视频类型选择的 popupWindow
     */
    private void showTypePopup() {
        // A new PopupWindow is built on each opening around the same popupView, sized to the
        // measured width of videoType.
        mPopupWindow = new PopupWindow(popupView, popWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] location = new int[2];
        videoType.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        LogUtil.i(" x  :" + x + "  y :" + y + " ; ");
        // A background drawable together with focusable lets a touch outside the popup or the back
        // key dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setFocusable(true);

        int yoffSet = y - mPopupWindow.getHeight() + px2dip(getApplicationContext(), 5.0F);
        mPopupWindow.showAsDropDown(videoType);

        // Because popupView is reused, its child views are looked up and given listeners only on
        // the first opening.
        if (petType == null) {
            petType = (TextView) popupView.findViewById(R.id.type_pet);
            foodType = (TextView) popupView.findViewById(R.id.type_food);
            workType = (TextView) popupView.findViewById(R.id.type_work);
            passionType = (TextView) popupView.findViewById(R.id.type_passion);
            tripType = (TextView) popupView.findViewById(R.id.type_trip);
            loveType = (TextView) popupView.findViewById(R.id.type_love);
            lessonType = (TextView) popupView.findViewById(R.id.type_lesson);
            otherType = (TextView) popupView.findViewById(R.id.type_other);
            petType.setOnClickListener(this);
            foodType.setOnClickListener(this);
            workType.setOnClickListener(this);
            passionType.setOnClickListener(this);
            tripType.setOnClickListener(this);
            loveType.setOnClickListener(this);
            lessonType.setOnClickListener(this);
            otherType.setOnClickListener(this);
        }
    }

    //按当前屏幕密度缩放数值（乘以 density），四舍五入取整
    public static int px2dip(Context context, float pxValue) {
        // With density 1.5 and pxValue 5, the result is 7.5 + 0.5 = 8.0, cast to 8. With density
        // 2.0 it is 10.5, which truncates to 10.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (scale * pxValue + 0.5f);   //四舍五入
    }

    /**
     * 分享视频
     */
    class ShareVideoTask extends AsyncTask<Void, Void, String> {
        /**
         * The request and the compressed (or empty) file are captured when the task is built.
         * imagePath is still read from the activity at upload time.
         */
        ShareVideoRequest request;
        File file;

        public ShareVideoTask(ShareVideoRequest request, File file) {
            this.request = request;
            this.file = file;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on the AsyncTask worker thread and returns the raw response text, or null, to
            // onPostExecute.
            return HttpUtil.saveShareVideo(request,imagePath,file);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A null response counts as a failure: the progress dialog closes and a failure tip
            // shows.
            if (s != null) {
                JSONObject jsonObject;
                String message;
                try {
                    jsonObject = new JSONObject(s);
                    // A missing "result" field becomes -1, so only an explicit 0 counts as
                    // success.
                    resultCode = jsonObject.optInt("result", -1);
                    message = jsonObject.optString("message");
                    LogUtil.e("share video list : " + s);
                    // The hint dialog is used only when ToolUtils reports this activity's simple
                    // class name as the top activity.
                    String topActivity = ToolUtils.getTopActivity(VideoShareActivity.this);
                    if (topActivity != null && topActivity.equals(VideoShareActivity.class.getSimpleName())) {
                        if (resultCode == 0) {
                            hintDialog.setText("分享成功");
                            hintDialog.show();
                        } else {
                            hintDialog.setText("分享失败");
                            hintDialog.show();
                        }
                        closeProgressDialog();
                        // On success the button closes the dialog and finishes the screen. On
                        // failure it only closes the dialog, so the user can edit the form and
                        // share again.
                        hintDialog.setCallBack(new VideoShareHintDialog.CallBack() {
                            @Override
                            public void btCallBack() {
                                if (resultCode == 0) {
                                    hintDialog.dismiss();
                                    VideoShareActivity.this.finish();
                                } else {
                                    hintDialog.dismiss();
                                }
                            }
                        });
                    }

                } catch (JSONException e) {
                    // Response text that is not valid JSON is treated like a null response.
                    e.printStackTrace();
                    closeProgressDialog();
                    ToolUtils.showTip(VideoShareActivity.this, R.string.share_failure);
                }

            } else {
                closeProgressDialog();
                ToolUtils.showTip(VideoShareActivity.this, R.string.share_failure);
            }
        }
    }

    public void getShareVideoList() {

        // Sets the fixed request fields. deviceId and fileId are set only when positive, so the
        // Intent defaults of 1 for deviceId and 0 for fileId follow that rule.
        request.setType(0);
        request.setSourceType(sourceType);
        request.setShareTo(0);
        if (deviceId>0) {
            request.setDeviceId(deviceId);
        }
        if (fileId>0) {
            request.setFileId(fileId);
        }
        LogUtil.i("deviceId--------" + deviceId + " imagePaht ---" + imagePath
                + " , fileUrl : " + fileUrl + " fileId :" + fileId);
        // customTags must already be rebuilt by the share click before this call;
        // getShareVideoList does not build it.
        request.setShareTags(customTags);
        request.setShareStatus(1);
        // 365 × 24 × 3600 = 31,536,000 seconds.
        request.setExpired(365 * 24 * 3600);//一年失效
        // The current user's id is narrowed to int to fit the request field.
        request.setAccountId((int) TgApplication.getCurrentUser().getId());
        request.setClientId(ToolUtils.getImei(this));
        LogUtil.i("request : " + request.toString());
        File file = new File(imagePath);
        // If the thumbnail file exists, Luban compresses it at THIRD_GEAR and the upload starts
        // only in onSuccess. A compression error closes the progress dialog and shows the failure
        // tip.
        if (file.exists()) {
            LogUtil.d("file exists");
            Luban.get(this).load(file).putGear(Luban.THIRD_GEAR).setCompressListener(new OnCompressListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(File file) {
                    LogUtil.d("file " + file.getAbsolutePath());
                    new ShareVideoTask(request, file).execute();

                }

                @Override
                public void onError(Throwable e) {
                    closeProgressDialog();
                    ToolUtils.showTip(VideoShareActivity.this, R.string.share_failure);
                }
            }).launch();
        }else{
            LogUtil.d("file not exists");
            // With no usable file, such as an imagePath of "0" that names no existing file, the
            // upload goes ahead with a File built from an empty path.
            new ShareVideoTask(request, new File("")).execute();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pull_down:
                showTypePopup();
                break;
            // The type_* ids belong only to the popup view. These cases therefore run only after
            // showTypePopup has set mPopupWindow. Share types 1 to 8 follow the popup order.
            case R.id.type_pet:
                videoType.setText(petType.getText().toString());
                request.setShareType(1);
                mPopupWindow.dismiss();
                break;
            case R.id.type_food:
                videoType.setText(foodType.getText().toString());
                request.setShareType(2);
                mPopupWindow.dismiss();
                break;
            case R.id.type_work:
                videoType.setText(workType.getText().toString());
                request.setShareType(3);
                mPopupWindow.dismiss();
                break;
            case R.id.type_passion:
                videoType.setText(passionType.getText().toString());
                request.setShareType(4);
                mPopupWindow.dismiss();
                break;
            case R.id.type_trip:
                videoType.setText(tripType.getText().toString());
                request.setShareType(5);
                mPopupWindow.dismiss();
                break;
            case R.id.type_love:
                videoType.setText(loveType.getText().toString());
                request.setShareType(6);
                mPopupWindow.dismiss();
                break;
            case R.id.type_lesson:
                videoType.setText(lessonType.getText().toString());
                request.setShareType(7);
                mPopupWindow.dismiss();
                break;
            case R.id.type_other:
                videoType.setText(otherType.getText().toString());
                request.setShareType(8);
                mPopupWindow.dismiss();
                break;
            case R.id.video_tour:
                // Each preset tag toggles between red (selected) and color_666, and its flag
                // decides whether getTagString includes it.
                if (tourSelected) {
                    tourSelected = false;
                    videoTour.setTextColor(getResources().getColor(R.color.color_666));
                } else {
                    tourSelected = true;
                    videoTour.setTextColor(Color.RED);
                }
                break;
            case R.id.video_pet:
                if (petSelected) {
                    petSelected = false;
                    videoPet.setTextColor(getResources().getColor(R.color.color_666));
                } else {
                    petSelected = true;
                    videoPet.setTextColor(Color.RED);
                }
                break;
            case R.id.video_interest:
                if (interestSelected) {
                    interestSelected = false;
                    videoInterest.setTextColor(getResources().getColor(R.color.color_666));
                } else {
                    interestSelected = true;
                    videoInterest.setTextColor(Color.RED);
                }
                break;
            case R.id.video_sight:
                if (sightSelected) {
                    sightSelected = false;
                    videoSight.setTextColor(getResources().getColor(R.color.color_666));
                } else {
                    sightSelected = true;
                    videoSight.setTextColor(Color.RED);
                }
                break;
            case R.id.bt_share:
                //先对选择的标签内容做一个拼接
                customTags = "";
                // Both are reset so each press rebuilds the tag string from scratch instead of
                // adding to an earlier attempt.
                firstTag = true;
                // The custom label goes first, then tour, pet, sight and interest. A later tag
                // whose text is already contained in the string is dropped.
                getTagString(customLable);
                if (tourSelected) {
                    getTagString(videoTour);
                }
                if (petSelected) {
                    getTagString(videoPet);
                }
                if (sightSelected) {
                    getTagString(videoSight);
                }
                if (interestSelected) {
                    getTagString(videoInterest);
                }
                // The description is sent only when the field is non-empty. Otherwise an earlier
                // value stays on the reused request.
                if (!TextUtils.isEmpty(briefInput.getText().toString())) {
                    briefText = briefInput.getText().toString();
                    request.setShareDesc(briefText);
                }
                LogUtil.i("strCustonLable : " + customTags + " , strVedioBrief : " + briefText);

                // The name is always set, even when the field is empty.
                request.setShareName(videoName.getText().toString());
                // The progress dialog is closed by the compression error path, by onPostExecute on
                // failure, or when the result dialog is shown.
                showProgressDialog();
                getShareVideoList();

                // Built after the upload starts. onPostExecute runs on the main thread only after
                // this click handler returns, so the dialog exists by the time it is used.
                hintDialog = new VideoShareHintDialog(this);

                break;

            case R.id.iv_head_title_left:
                finish();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_share);
        // Must run before initView, because initView reads fileUrl and imagePath to decide how to
        // show the thumbnail.
        initIntentData();
        initView();
    }

    /**
     * A worker thread that fetches a thumbnail from a remote video and hands the UI and imagePath
     * updates to the main thread through handler.
     */
    private class ThumbnailLoader extends Thread {
        private ImageView imageView;
        private String videoUrl;
        private Bitmap thumbnail = null;

        public ThumbnailLoader(ImageView imageView, String videoUrl) {
            this.imageView = imageView;
            this.videoUrl = videoUrl;
        }

        @Override
        public void run() {
            super.run();
            // A network fetch of a frame bounded to 300×300, done off the main thread. It yields
            // null when no frame is obtained.
            thumbnail = ToolUtils.getNetWorkVideoThumbnail(videoUrl, 300, 300);
            // View updates and the write to imagePath happen on the main thread, where onClick and
            // the upload code also read imagePath.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (thumbnail != null) {
                        imageView.setImageBitmap(thumbnail);
                        // The thumbnail is saved under one fixed file name in the user cache, so
                        // each load overwrites the last. If saving fails, imagePath falls back to
                        // "0".
                        String savePicCacheDir = FileUtils.getUserCachePath(VideoShareActivity.this);
                        String starPicPath = savePicCacheDir + "/" + "sharethumbimagePath.jpg";
                        imagePath = FileUtils.savePicToSdcard(thumbnail, starPicPath);
                        if (imagePath == null) {
                            imagePath = "0";
                        }
                        LogUtil.e("imagePath--22----" + imagePath);
                        closeProgressDialog();
                    } else {
                        // With no thumbnail, the default icon shows and imagePath becomes "0", so
                        // sharing takes the no-image upload path when no file named "0" exists.
                        imageView.setImageDrawable(getResources().getDrawable(R.drawable.device_normal_icon));
                        imagePath = "0";
                        closeProgressDialog();
                    }
                }
            });
        }
    }
}
