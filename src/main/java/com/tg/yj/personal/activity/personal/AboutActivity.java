/*
 * Builds the about screen and routes taps on its entries to other apps or screens. initViews fills
 * the logo, name, version, contact rows and three underlined notice links from resources, and
 * registers the activity as the click listener for each one. onClick then dispatches on the view
 * ID. The share and telephone entries open a bottom dialog whose buttons start a WeChat share, the
 * SMS app or the dialer, while the website and email rows hand off to a browser or a mail chooser.
 * onActivityResult passes results on to the Umeng share SDK.
 */
package com.tg.yj.personal.activity.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.utils.FileUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.utils.WeiChatShareUtils;
import com.tg.yj.personal.view.DialogWhiteBGinBottom;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 关于
 */

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These view fields are bound in initViews and stay null until onCreate has called it.
     */
    ImageView backIcon;
    TextView titleText;
    ImageView shareIcon;

    ImageView appLogo;
    TextView appNameText;
    TextView appVersionText;
    TextView telephoneText;
    TextView websiteText;
    TextView emailText;
    TextView serviceTermsText;
    TextView useNoticeText;
    TextView privacyNoticeText;

    /**
     * Replaced with a new dialog each time share or telephone is tapped; the button listeners read
     * this field, so they close the latest instance.
     */
    DialogWhiteBGinBottom bottomDialog;

    /**
     * Set when the share icon is tapped and read by each share button, including the SMS text.
     */
    String shareUrl;

    @SuppressLint("SetTextI18n")
    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.iv_head_title_left);
        titleText = (TextView) findViewById(R.id.tv_head_title_center);
        shareIcon = (ImageView) findViewById(R.id.iv_head_title_right);

        shareIcon.setImageResource(R.drawable.icon_share);
        // The share icon is hidden here, and nothing in this class makes it visible again.
        shareIcon.setVisibility(View.GONE);
        titleText.setText(getResources().getString(R.string.about));

        backIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);

        appLogo = (ImageView) findViewById(R.id.iv_app_logo);
        appNameText = (TextView) findViewById(R.id.tv_app_name);
        appVersionText = (TextView) findViewById(R.id.tv_app_version);
        appLogo.setImageResource(R.drawable.icon_about_app);
        appNameText.setText(getResources().getString(R.string.app_name_1));
        // The version label is the resource prefix followed by the version name returned by
        // ToolUtils.
        appVersionText.setText(getResources().getString(R.string.version_namber) + ToolUtils.getVersionName(this));

        telephoneText = (TextView) findViewById(R.id.tv_app_telephone_value);
        websiteText = (TextView) findViewById(R.id.tv_app_website_value);
        emailText = (TextView) findViewById(R.id.tv_app_email_value);
        // These texts also serve as data for the click actions: the dial number, the browser URI
        // and the mail address are read back from them.
        telephoneText.setText(getResources().getString(R.string.official_telephone_url));
        websiteText.setText(getResources().getString(R.string.official_website_url));
        emailText.setText(getResources().getString(R.string.official_email_url));

        telephoneText.setOnClickListener(this);
        websiteText.setOnClickListener(this);
        emailText.setOnClickListener(this);

        serviceTermsText = (TextView) findViewById(R.id.tv_app_service_terms);
        useNoticeText = (TextView) findViewById(R.id.tv_app_use_notice);
        privacyNoticeText = (TextView) findViewById(R.id.tv_app_privacy_notice);

        // Each notice label is the app name followed by the notice title.
        serviceTermsText.setText(getResources().getString(R.string.app_name_1) + getResources().getString(R.string.service_terms));
        useNoticeText.setText(getResources().getString(R.string.app_name_1) + getResources().getString(R.string.use_notice));
        privacyNoticeText.setText(getResources().getString(R.string.app_name_1) + getResources().getString(R.string.privacy_notice));

        // setFlags replaces the whole flag set rather than adding to it, so the existing flags
        // are combined with the underline flag.
        serviceTermsText.getPaint().setFlags(serviceTermsText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        useNoticeText.getPaint().setFlags(useNoticeText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyNoticeText.getPaint().setFlags(privacyNoticeText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);

        serviceTermsText.setOnClickListener(this);
        useNoticeText.setOnClickListener(this);
        privacyNoticeText.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the share SDK so it can finish share flows it launched from
        // this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            //返回
            case R.id.iv_head_title_left:
                finish();
                break;
            case R.id.iv_head_title_right:

                shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=sampleapp_v" + ToolUtils.getVersionName(this) + ".apk";
                // The link shared by every button is an app store page built from the package
                // name; it overwrites the value set just above.
                shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=" + getPackageName();
                LogUtil.e("shareUrl = " + shareUrl);

                // A fresh bottom dialog with three share targets and a cancel button. Both WeChat
                // buttons share an image made from the share_app drawable, the app name as title,
                // and shareUrl.
                bottomDialog = new DialogWhiteBGinBottom(this);
                bottomDialog.setPositiveButton1(R.string.wechat, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new WeiChatShareUtils(AboutActivity.this).shareUrl(SHARE_MEDIA.WEIXIN, FileUtils.drawableToBitmap(getActivity(), R.drawable.share_app), getResources().getString(R.string.app_name), shareUrl);
                        bottomDialog.dismiss();
                    }
                });
                bottomDialog.setPositiveButton2(R.string.wechat_moments, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new WeiChatShareUtils(AboutActivity.this).shareUrl(SHARE_MEDIA.WEIXIN_CIRCLE, FileUtils.drawableToBitmap(getActivity(), R.drawable.share_app), getResources().getString(R.string.app_name), shareUrl);
                        bottomDialog.dismiss();
                    }
                });
                bottomDialog.setPositiveButton3(R.string.short_message, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomDialog.dismiss();
                        // Opens the SMS app by its MIME type, with sms_body prefilling the message
                        // with the invitation text and shareUrl.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setType("vnd.android-dir/mms-sms");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("sms_body", "我发现了一个很好玩的应用!点击链接下载：" + shareUrl);
                        startActivity(intent);
                    }
                });
                bottomDialog.setCancelButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomDialog.dismiss();
                    }
                });
                bottomDialog.show();
                break;
            case R.id.tv_app_telephone_value:
                bottomDialog = new DialogWhiteBGinBottom(this);
                // ACTION_DIAL only fills the dialer with the number, so no call permission is
                // needed and the user still places the call.
                bottomDialog.setPositiveButton1(R.string.call, R.drawable.icon_call, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephoneText.getText().toString()));
                        startActivity(intent);
                    }
                });
                bottomDialog.setCancelButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomDialog.dismiss();
                    }
                });
                bottomDialog.show();
                break;
            case R.id.tv_app_website_value:
                // The website text is parsed as it stands, so the resource must hold a full URI
                // with a scheme for a browser to match it.
                Uri uriS = Uri.parse(websiteText.getText().toString());
                Intent intentS = new Intent(Intent.ACTION_VIEW, uriS);
                intentS.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentS);
                break;
            case R.id.tv_app_email_value:
                // The mailto URI carries the address, and ACTION_SENDTO with mailto limits the
                // chooser to mail apps.
                Uri uriU = Uri.parse("mailto:" + emailText.getText().toString());
                // CC holds one empty address, and subject and body are empty, so the mail app
                // opens with only the recipient filled in.
                String[] email = {""};
                Intent intentE = new Intent(Intent.ACTION_SENDTO, uriU);
                intentE.putExtra(Intent.EXTRA_CC, email); // 抄送人
                intentE.putExtra(Intent.EXTRA_SUBJECT, ""); // 主题
                intentE.putExtra(Intent.EXTRA_TEXT, ""); // 正文（邮件内容）
                startActivity(Intent.createChooser(intentE, getResources().getString(R.string.select_email_tip)));
                break;

            case R.id.tv_app_service_terms:
                // Each notice link opens ProtocolActivity with a different value for the same
                // extra key: 2 for service terms, 3 for the use notice, 4 for the privacy notice.
                Intent intent = new Intent(this, ProtocolActivity.class);
                intent.putExtra("EXTRA_TYPEA_CTIVITY", 2);
                startActivity(intent);
                break;
            case R.id.tv_app_use_notice:
                // Reuses the variable declared in the previous case, since all cases of the switch
                // share one scope.
                intent = new Intent(this, ProtocolActivity.class);
                intent.putExtra("EXTRA_TYPEA_CTIVITY", 3);
                startActivity(intent);
                break;
            case R.id.tv_app_privacy_notice:
                intent = new Intent(this, ProtocolActivity.class);
                intent.putExtra("EXTRA_TYPEA_CTIVITY", 4);
                startActivity(intent);
                break;
        }

    }
}
