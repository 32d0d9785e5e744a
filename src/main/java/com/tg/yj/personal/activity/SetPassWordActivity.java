/*
 * Collects a new password, and the old one when changing it, for one of three flows chosen by an
 * intent extra: registration, password recovery or password change. It checks the input locally,
 * then hands it to the login helper. The helper answers through the shared handler: message 1003
 * reaches handleRegistResult, which on success queues EVENT_START_LOGIN to log in with the new
 * password. A later 1001 stores credentials and, for updates directly or otherwise after the
 * remember dialog, queues EVENT_GO_TO_MAIN. account, newPassword and activityType are set early
 * and read by every later step, so validateInput must pass before regist is called.
 */
package com.tg.yj.personal.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.fragment.PersonalFragment;
import com.tg.yj.personal.utils.LoginHelper;
import com.tg.yj.personal.utils.PreferencesHelper;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.DialogWhiteBGinCenter;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SetPassWordActivity extends BaseActivity implements View.OnClickListener {
	
	public static final String EXART_ACTIVITY_TYPE = "EXART_ACTIVITY_TYPE";
	public static final String EXART_VALIDATE_CODE = "EXART_VALIDATE_CODE";
	public final static int TYPE_REGIST = 0;
	public final static int TYPE_FIND_PSW = 1;
	public final static int TYPE_UPDATE_PSW = 2;
	public static final int EVENT_START_LOGIN = 1;
	public static final int EVENT_GO_TO_MAIN = 2;
	
	private String account;
	/**
	 * Also used when the extra is missing; setupViewsByType and handleRegistResult treat any value
	 * other than TYPE_REGIST or TYPE_FIND_PSW as a password update.
	 */
	private int activityType = TYPE_REGIST;
	/**
	 * Old password, written only by validateInput and passed as the last argument to regist; it
	 * stays empty until validation succeeds.
	 */
	private String password = "";
	private String newPassword = "";
	private String validateCode;
	private TextView titleView;
	private View oldPswLayout;
	private View oldPswLine;
	private EditText oldPswInput;
	private EditText newPswInput;
	private EditText againPswInput;
	private TextView pswTipView;
	private TextView loginButton;
	private LoginHelper loginHelper;
	private View registSuccessLayout;
	private TextView successText;
	private PreferencesHelper preferences;

	/** 获取传值 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		account = intent.getStringExtra("EXART_ACCOUNT");
		activityType = intent.getIntExtra(EXART_ACTIVITY_TYPE, TYPE_REGIST);
		validateCode = intent.getStringExtra(EXART_VALIDATE_CODE);
	}

	/** 初始化views */
	private void initViews() {
		ImageView backButton = (ImageView) findViewById(R.id.iv_head_title_left);
		titleView = (TextView) findViewById(R.id.tv_head_title_center);
		oldPswLayout = findViewById(R.id.ll_old_psw_input);
		oldPswLine = findViewById(R.id.line_old_pass_word);
		oldPswInput = (EditText) findViewById(R.id.et_old_pass_word);
		newPswInput = (EditText) findViewById(R.id.et_pass_word);
		againPswInput = (EditText) findViewById(R.id.et_again_pass_word);
		pswTipView = (TextView) findViewById(R.id.tv_psw_tip);
		loginButton = (TextView) findViewById(R.id.tv_login);
		registSuccessLayout = findViewById(R.id.ll_regist_success);
		successText = (TextView) findViewById(R.id.tv_success);
		backButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}
	
	/** 设置views */
	private void setupViewsByType() {
		if (activityType == TYPE_REGIST) {
			titleView.setText(R.string.resgist);
			loginButton.setText(R.string.sure_set_psw);
			oldPswLayout.setVisibility(View.GONE);
			oldPswLine.setVisibility(View.GONE);
		} else if (activityType == TYPE_FIND_PSW) {
			titleView.setText(R.string.find_psw);
			loginButton.setText(R.string.sure_set_psw);
			oldPswLayout.setVisibility(View.GONE);
			oldPswLine.setVisibility(View.GONE);
		} else {
			titleView.setText(R.string.update_psw);
			loginButton.setText(R.string.sure_set_psw);
			oldPswLayout.setVisibility(View.VISIBLE);
			oldPswLine.setVisibility(View.VISIBLE);
			newPswInput.setHint(getResources().getString(R.string.tv_new_psw_tip));
			againPswInput.setHint(getResources().getString(R.string.again_psw));
		}
	}

	/** 验证输入 */
	private boolean validateInput() {
		// Checks run in order and only the first failing one sets the tip text; the fields are
		// written only when all checks pass. The digit-only pattern runs first, so "abc123" shows
		// tv_psw_tip, and so does an empty new password, because the pattern needs at least one
		// digit and fails before the emptiness check.
		boolean result = false;
		String newPsw = newPswInput.getText().toString().trim();
		String ensurePsw = againPswInput.getText().toString().trim();
		String oldPassWord = oldPswInput.getText().toString().trim();
		Pattern pattern = Pattern.compile("[0-9]{1,}");
		Matcher matcher = pattern.matcher(newPsw);  
		if (!matcher.matches()) {
			pswTipView.setText(R.string.tv_psw_tip);
		} else if (activityType == TYPE_UPDATE_PSW && (TextUtils.isEmpty(oldPassWord) || oldPassWord.length() < 6 || oldPassWord.length() > 20)) {
			pswTipView.setText(R.string.tv_psw_tip);
		} else if (activityType == TYPE_UPDATE_PSW && !TextUtils.isEmpty(preferences.getString("lately_password")) && !oldPassWord.equals(preferences.getString("lately_password"))) {
			pswTipView.setText(R.string.tv_psw_tip_3);
		} else if (TextUtils.isEmpty(newPsw) || TextUtils.isEmpty(ensurePsw)) {
			pswTipView.setText(R.string.empty_psw);
		} else if ((TextUtils.isEmpty(newPsw)) || (newPsw.length() < 6 || newPsw.length() > 20)) {
			pswTipView.setText(R.string.tv_psw_tip);
		} else if (!newPsw.equals(ensurePsw)) {
			pswTipView.setText(R.string.tv_psw_tip_2);
		} else if (activityType == TYPE_UPDATE_PSW && newPsw.equals(preferences.getString("lately_password"))) {
			pswTipView.setText(R.string.tv_psw_tip_4);
		} else {
			newPassword = newPsw;
			password = oldPassWord;
			result = true;
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_head_title_left:
				finish();
				break;
			case R.id.tv_login:
				if (validateInput()) {
					// In the register and recovery flows the last argument comes from the hidden
					// old-password field.
					loginHelper.regist(account,newPassword,validateCode, activityType, password);
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pass_word);
		if (getIntent() == null) {
			finish();
		}
		preferences = PreferencesHelper.getInstance(this);
		// The helper gets this activity's handler, which is how every result (messages 1000 to
		// 1005) comes back.
		loginHelper = LoginHelper.getInstance(this, handler);
		loginHelper.startService();
		readIntentExtras();
		initViews();
		setupViewsByType();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Bound on each start and unbound and closed in onStop, so the helper is released whenever
		// the activity leaves the foreground.
		loginHelper.bindService();
	}

	@Override
	public void onStop() {
		super.onStop();
		loginHelper.unBindService();
		LoginHelper.closeHelper();
	}

	private void handleRegistResult(String result) {
		try {
			// The layout is shown before parsing so a failure message is visible too; an empty
			// result leaves the text unchanged.
			registSuccessLayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(result)) {
				JSONObject obj = new JSONObject(result);
				// A missing "result" key defaults to -1 and takes the failure branch.
				if (obj.optInt("result", -1) == 0) {
					if (activityType == TYPE_REGIST) {
						successText.setText(R.string.regist_success);
						handler.sendEmptyMessage(EVENT_START_LOGIN);
					} else if (activityType == TYPE_FIND_PSW) {
						successText.setText(R.string.find_psw_success);
						handler.sendEmptyMessage(EVENT_START_LOGIN);
					} else {
						successText.setText(R.string.update_psw_success);
						// For a password change the session is logged out first, and the re-login
						// is queued only when the logout callback reports task id 0.
						final BaseRequest request = new BaseRequest();
						request.setRequestCallback(new RequestCallback() {
							@Override
							public void onPostExecute(int taskId) {
								super.onPostExecute(taskId);
								if (taskId == 0) {
									handler.sendEmptyMessage(EVENT_START_LOGIN);
								}
								
							}
						});
						PersonManager.getPersonManager().doLogout(request);
					}
				} else {
					if (!TextUtils.isEmpty(obj.optString("message"))) {
						successText.setText(obj.optString("message"));
					} else {
						if (activityType == TYPE_REGIST) {
							successText.setText(R.string.register_fail);
						} else if (activityType == TYPE_FIND_PSW) {
							successText.setText(R.string.find_psw_fail);
						} else {
							successText.setText(R.string.update_psw_fail);
						}
					}
				}
			}
		} catch (Exception e) {
			if (activityType == TYPE_REGIST) {
				successText.setText(R.string.register_fail);
			} else if (activityType == TYPE_FIND_PSW) {
				successText.setText(R.string.find_psw_fail);
			} else {
				successText.setText(R.string.update_psw_fail);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case EVENT_START_LOGIN:
					// Logs in with the account and the newPassword stored by validateInput.
					loginHelper.login(account, newPassword, "");
					break;
				case EVENT_GO_TO_MAIN:
					// Refreshes the personal tab if it already exists, so it shows current data on
					// return.
					if (MainActivity.tabPersonal != null) {
						MainActivity.tabPersonal.initData();
					}
					Intent intent = new Intent(SetPassWordActivity.this, MainActivity.class);
					if (activityType == TYPE_UPDATE_PSW) {
						intent.putExtra("EXTRA_FIST_FRAGMENT", PersonalFragment.class.getSimpleName());
					}
					// CLEAR_TOP reuses an existing MainActivity and drops the activities above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
					break;
				case 1000:
					loginHelper.requestLogin();
					break;
				case 1001:
					loginHelper.dismissDialog();
					LoginHelper.closeHelper();
					// The update flow skips the dialog and keeps the existing remember choice,
					// which defaults to true.
					if (activityType == TYPE_UPDATE_PSW) {
						preferences.put("lately_account", account);
						if (preferences.getBoolean("lately_rember_pwd", true)) {
							preferences.put("lately_password", newPassword);
						} else {
							preferences.put("lately_password", "");
						}
						handler.sendEmptyMessage(EVENT_GO_TO_MAIN);
						break;
					}
					showRememberDialog();
					break;
				case 1004:
					loginHelper.dismissDialog();
					// An Integer 0 is ignored; any other Integer or a non-empty String is shown as
					// a tip.
					if (msg.obj != null && msg.obj instanceof Integer) {
						if (((Integer) msg.obj) != 0) {
							ToolUtils.showTip(SetPassWordActivity.this, ((Integer) msg.obj));
						}
					} else if (msg.obj != null && msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
						ToolUtils.showTip(SetPassWordActivity.this, (String) msg.obj, true);
					}
					break;
				case 1003:
					if (msg.obj != null) {
						// The payload is cast to String, so this case expects the raw response
						// text.
						handleRegistResult((String) msg.obj);
					}
					break;
				case 1005:
					loginHelper.showDialog((String) msg.obj);
					break;
			}
		}
		
		// Both buttons save the account and post EVENT_GO_TO_MAIN; they differ only in whether
		// newPassword and the remember flag are kept.
		private void showRememberDialog() {
			final DialogWhiteBGinCenter dialog = new DialogWhiteBGinCenter(getActivity());
			dialog.setTitle(R.string.dialog_tip);
			dialog.setContentText(R.string.remember_pwd_tip);
			dialog.setButton1Text(R.string.sure, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					preferences.put("lately_account", account);
					preferences.put("lately_password", newPassword);
					preferences.put("lately_rember_pwd", true);
					sendEmptyMessage(EVENT_GO_TO_MAIN);
				}
			});
			dialog.setButton2Text(R.string.cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					preferences.put("lately_account", account);
					preferences.put("lately_rember_pwd", false);
					preferences.put("lately_password", "");
					sendEmptyMessage(EVENT_GO_TO_MAIN);
				}
			});
			dialog.showDialog();
		}
	};
}
