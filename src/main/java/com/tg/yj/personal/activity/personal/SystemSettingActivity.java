/*
 * Shows the settings screen for the current user: cache size, a push-notification switch, app
 * rating, account security and update checks. onCreate reads the user cache path, loadSettings
 * sums both cache folders and reads the account's notification flag, and initViews binds the views
 * to those values. The clear-cache row opens a confirm dialog that empties both folders, measures
 * them again and redraws the row. A single dialog is shared by that confirmation and by the
 * install prompt that the handler opens when it gets a success message.
 */
package com.tg.yj.personal.activity.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.activity.RegisterActivity;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.utils.FileUtils;
import com.tg.yj.personal.utils.GetUri;
import com.tg.yj.personal.utils.PreferencesHelper;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.DialogWhiteBGinCenter;

import java.io.File;

public class SystemSettingActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * Message codes for the handler below; with the success code, obj holds the install URL.
	 */
	public static final int EVENT_CHECK_SUCCESS = 0;

	public static final int EVENT_CHECK_FAIL = 1;

	// 缓存相关
	private String cachePath;

	/**
	 * Bytes in the user cache folder plus the external cache folder; it is measured again after a
	 * clear.
	 */
	private long cacheSize;

	private View clearCacheLayout;

	private TextView cacheSizeText;

	// 是否开启通知
	private boolean notificationOpen;

	private PreferencesHelper preferences;

	private String account;

	/**
	 * Each use sets the title, text and both buttons again before showing, so the last caller
	 * decides what the buttons do.
	 */
	private DialogWhiteBGinCenter dialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{

				// The success event: obj carries the install URL as a String. A null obj
				// shows nothing.
				case EVENT_CHECK_SUCCESS:
					if (msg.obj != null)
					{
						final String apkUrl = (String) msg.obj;
						dialog.setTitle(R.string.dialog_tip);
						dialog.setContentText(R.string.install_tip);
						dialog.setButton1Text(R.string.sure,
								new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										dialog.dismiss();
										Uri uri = Uri.parse(apkUrl);
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
									}
								});
						dialog.setButton2Text(R.string.cancel,
								new View.OnClickListener()
								{

									@Override
									public void onClick(View v)
									{
										dialog.dismiss();
									}
								});
						dialog.showDialog();
					}
					break;
				// The fail event only shows the latest-version tip. No dialog is opened.
				case EVENT_CHECK_FAIL:
					ToolUtils.showTip(SystemSettingActivity.this, R.string.latest_version);
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting);
		cachePath = FileUtils.getUserCachePath(this);
		// loadSettings must run before initViews, which reads cacheSize and notificationOpen.
		loadSettings();
		initViews();
	}

	private void loadSettings()
	{
		// Example: a 2 MB user cache and a 0.5 MB external cache give a cacheSize of 2.5 MB.
		cacheSize = FileUtils.getFolderSize(new File(cachePath));
		cacheSize += FileUtils.getFolderSize(getExternalCacheDir());
		preferences = new PreferencesHelper(this);
		account = TgApplication.getCurrentUser().getAccount();
		// The key is per account and defaults to true, so an account with no stored value starts
		// with notifications on.
		notificationOpen = preferences.getBoolean("open_nitifi_" + account, true);
		Log.e("test", "openSystemNitifi = " + notificationOpen);
	}

	private void initViews()
	{
		ImageView ivHeadTitleLeft = (ImageView) findViewById(R.id.iv_head_title_left);
		TextView tvHeadTitleCenter = (TextView) findViewById(R.id.tv_head_title_center);
		tvHeadTitleCenter.setText(R.string.system_setting);
		ivHeadTitleLeft.setOnClickListener(this);
		//set app version
		TextView versionTxt=(TextView)findViewById(R.id.tv_version);
		versionTxt.setText(ToolUtils.getVersionName(this));
		//push notification switch
		CheckBox msgCheckBox=(CheckBox)findViewById(R.id.cb_message);
		// The state is set before the listener is attached, so loading the saved value neither
		// calls JPush nor writes the preference again.
		msgCheckBox.setChecked(notificationOpen);
		msgCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				notificationOpen=isChecked;
				if (notificationOpen) {
					JPushInterface.resumePush(getActivity());
				} else {
					JPushInterface.stopPush(getActivity());
				}
				// Stored under the same per-account key that loadSettings reads on the next visit.
				preferences.put("open_nitifi_" + account,notificationOpen);

			}
		});

		ImageView goAppEvaluation = (ImageView) findViewById(R.id.iv_go_app_evaluation);
		ImageView goAccountSecurity = (ImageView) findViewById(R.id.iv_go_account_security);
		ImageView goCheckAndUpdate = (ImageView) findViewById(R.id.iv_go_check_and_update);
		goAppEvaluation.setOnClickListener(this);
		goAccountSecurity.setOnClickListener(this);
		goCheckAndUpdate.setOnClickListener(this);

		clearCacheLayout = findViewById(R.id.ll_clear_cache);
		cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);
		clearCacheLayout.setOnClickListener(this);
		// setOnClickListener makes the row clickable, so updateCacheView must run after it to turn
		// that off when the cache is empty.
		updateCacheView();
		dialog = new DialogWhiteBGinCenter(this);
	}

	/**
	 * A positive size shows the formatted size and leaves the row clickable; zero shows the
	 * no-cache text and blocks the row, so the clear dialog cannot open.
	 */
	private void updateCacheView()
	{
		if (cacheSize > 0)
		{
			clearCacheLayout.setClickable(true);
			cacheSizeText.setText(FileUtils.getFormatSize(cacheSize));
		} else
		{
			clearCacheLayout.setClickable(false);
			cacheSizeText.setText(R.string.no_cache);
		}
	}

	private void showClearCacheDialog()
	{
		dialog.setTitle(R.string.dialog_tip);
		dialog.setContentText(R.string.clear_cache_tip);
		dialog.setButton1Text(R.string.sure, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
				showProgressDialog(true, getString(R.string.clear_cache_ing));
				// Both folders are cleared synchronously inside the click, on the UI thread.
				int clearCacheFlag1 = FileUtils.clearDirectory(new File(cachePath));
				int clearCacheFlag2 = FileUtils.clearDirectory(getExternalCacheDir());
				// Only 0 from both calls counts as success; for example, results 0 and 1 show the
				// failure tip.
				if (clearCacheFlag1 == 0 && clearCacheFlag2 == 0)
				{
					ToolUtils.showTip(getActivity(), R.string.clear_cache_success);
				} else
				{
					ToolUtils.showTip(getActivity(), R.string.clear_cache_fail);
				}
				// The size is measured again instead of being set to zero, so files left after a
				// partial failure still show.
				cacheSize = FileUtils.getFolderSize(new File(cachePath));
				cacheSize += FileUtils.getFolderSize(getExternalCacheDir());
				updateCacheView();
				closeProgressDialog();
			}
		});
		dialog.setButton2Text(R.string.cancel, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.showDialog();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_head_title_left:
				finish();
				break;
			case R.id.iv_go_app_evaluation:
				// Opens the store page for this app's own package, but only if
				// ToolUtils.isIntentAvailable reports an app to handle it.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (ToolUtils.isIntentAvailable(this, intent))
				{
					startActivity(intent);
				}
				break;
			case R.id.iv_go_account_security:
				Intent intentToSystemSetting = new Intent(this, RegisterActivity.class);
				// The type 2 extra and the account are passed to RegisterActivity.
				intentToSystemSetting.putExtra("EXART_ACTIVITY_TYPE", 2);
				intentToSystemSetting.putExtra("EXART_ACCOUNT", account);
				startActivity(intentToSystemSetting);
				break;
			case R.id.iv_go_check_and_update:
				Intent in = GetUri.getIntent(this);
				// The update intent is started only when GetUri.judge returns false.
				boolean rs = GetUri.judge(this, in);
				if (!rs)
				{
					startActivity(in);
				}
				break;
			case R.id.ll_clear_cache:
				showClearCacheDialog();
				break;
			default:
				break;
		}

	}

}
