/*
 * Collects an account and password, checks them locally, and hands the login to LoginHelper, which
 * reports back by posting messages to this activity's Handler. On success (code 1001) the account,
 * and the password if the remember box is ticked, go into preferences before MainActivity opens
 * and this screen finishes. Tapping the logo more than three times reveals a panel for editing the
 * login and web server addresses. onCreate must build LoginHelper before initViews, which reads
 * addresses from it; onStart binds its service and onStop unbinds it, releases the shared helper
 * and nulls the field.
 */
package com.tg.yj.personal.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.utils.LoginHelper;
import com.tg.yj.personal.utils.PreferencesHelper;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.dialog.ConfirmDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Implements OnClickListener so one onClick switch serves every clickable view set up in
 * initViews, including those in the hidden address panel.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra keys; loadAccount uses the intent values only when both are non-empty, and the
	 * forget and register flows send the account under EXART_ACCOUNT.
	 */
	public static final String EXART_ACCOUNT = "EXART_ACCOUNT";
	public static final String EXART_PSW = "EXART_PSW";
	private EditText accountEdit;
	private EditText passwordEdit;
	private EditText addressEdit;
	private EditText webAddressEdit;
	private CheckBox rememberCheckBox;
	private View addressLayout;

	private PreferencesHelper preferences;
	private LoginHelper loginHelper;
	/**
	 * Counts logo taps toward revealing the address panel; reset to 0 when the panel opens and on
	 * each valid login attempt.
	 */
	private int logoClickCount = 0;
	/**
	 * Set from the intent or preferences by loadAccount, then overwritten by validateInput; the
	 * success branch of the handler saves these exact values.
	 */
	private String account;
	private String password;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000://请求登录
				loginHelper.requestLogin();
				break;

			case 1001://登录成功
				// loginHelper is null between onStop and the next onStart, so a late result must
				// not dereference it.
				if (loginHelper != null) {
					loginHelper.dismissDialog();
				}
				LoginHelper.closeHelper();
				preferences.put("lately_account", account);
				// When unticked, an empty password is stored so an earlier saved password is wiped
				// rather than left behind.
				if (rememberCheckBox.isChecked()) {
					preferences.put("lately_rember_pwd", true);
					preferences.put("lately_password", password);
				} else {
					preferences.put("lately_rember_pwd", false);
					preferences.put("lately_password", "");
				}
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				startActivity(intent);
				LoginActivity.this.finish();
				break;

			case 1004://登录失败
				if (loginHelper != null) {
					loginHelper.dismissDialog();
				}
				// An Integer payload is treated as a string resource id, with 0 meaning no tip; a
				// String payload is shown only when non-empty. Any other payload just closes the
				// dialog.
				if (msg.obj != null && msg.obj instanceof Integer) {
					if ((int) msg.obj != 0) {
						ToolUtils.showTip(LoginActivity.this, (int) msg.obj);
					}
				} else if (msg.obj != null && msg.obj instanceof String) {
					String errorStr = (String) msg.obj;
					if (!TextUtils.isEmpty(errorStr)) {
						ToolUtils.showTip(LoginActivity.this, errorStr, true);
					}
				}
				
				break;

			case 1005://显示提示对话框
				if (loginHelper != null) {
					loginHelper.showDialog((String) msg.obj);
				}
				break;
			}
		};
	};

	private void loadAccount() {
		account = getIntent().getStringExtra(EXART_ACCOUNT);
		password = getIntent().getStringExtra(EXART_PSW);
		// Both values fall back to preferences together, so an intent with an account but no
		// password still shows the last saved pair.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			account = preferences.getString("lately_account");
			password = preferences.getString("lately_password");
		}
		
	}

	private void initViews() {
		accountEdit = (EditText) findViewById(R.id.et_account);
		passwordEdit = (EditText) findViewById(R.id.et_pass_word);
		rememberCheckBox = (CheckBox) findViewById(R.id.cb_remember_psw);
		TextView rememberTv = (TextView) findViewById(R.id.tv_remember_psw);
		TextView forgetTv = (TextView) findViewById(R.id.tv_forget_psw);
		TextView loginTv = (TextView) findViewById(R.id.tv_login);
		TextView registeredTv = (TextView) findViewById(R.id.tv_register);
		
		if (!TextUtils.isEmpty(account))
			accountEdit.setText(account);
		if (!TextUtils.isEmpty(password))
			passwordEdit.setText(password);
		// Defaults to ticked when nothing has been saved yet.
		rememberCheckBox.setChecked(preferences.getBoolean("lately_rember_pwd", true));
		forgetTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);; //下划线
        forgetTv.getPaint().setAntiAlias(true);//抗锯齿  
       
		rememberTv.setOnClickListener(this);
		forgetTv.setOnClickListener(this);
		loginTv.setOnClickListener(this);
		registeredTv.setOnClickListener(this);
		//登录地址设置
		ImageView logoIv = (ImageView)findViewById(R.id.iv_app_logo);
		addressLayout = findViewById(R.id.ll_address_input);
		TextView addressSureTv = (TextView)findViewById(R.id.tv_sure_address);
		addressLayout.setVisibility(View.GONE);
		addressEdit = (EditText) findViewById(R.id.et_address);
		// An empty argument makes LoginHelper return its current address, which fills the field.
		addressEdit.setText(loginHelper.getAddress(""));
		logoIv.setOnClickListener(this);
		addressSureTv.setOnClickListener(this);
		//网页地址设置
		webAddressEdit = (EditText) findViewById(R.id.et_web_address);
		webAddressEdit.setText(loginHelper.getWebAddress(""));
		TextView webAddrSure = (TextView)findViewById(R.id.tv_sure_web_address);
		webAddrSure.setOnClickListener(this);
		//重置
		TextView resetTv = (TextView)findViewById(R.id.tv_reset);
		resetTv.setOnClickListener(this);
		
	}
	
	/**
	 * Trims both fields and stores them in the account and password fields as a side effect, which
	 * login and the success handler rely on. The account must be exactly 11 characters and the
	 * password 6 to 20 inclusive; for example a 5-character password shows the second error tip.
	 */
	private boolean validateInput() {
		boolean validateSuc = false;
		account = accountEdit.getText().toString().trim();
		password = passwordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			ToolUtils.showTip(getActivity(), R.string.empty_account_or_psw);
		} else {
				if (account.length()!=11 || password.length() < 6
						|| password.length() > 20) {
				ToolUtils.showTip(getActivity(), R.string.erro_account_or_psw_2);
			} else {
				validateSuc = true;
			}
		}
		return validateSuc;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_app_logo:
			logoClickCount++;
			// The check is greater than 3, so the fourth tap opens the panel.
			if(logoClickCount > 3){
				addressLayout.setVisibility(View.VISIBLE);
				logoClickCount = 0;
			}
			break;
		// The label toggles the checkbox so tapping the text works like tapping the box.
		case R.id.tv_remember_psw:
			if (rememberCheckBox.isChecked()) {
				rememberCheckBox.setChecked(false);
			} else {
				rememberCheckBox.setChecked(true);
			}
			break;
		case R.id.tv_forget_psw:
			// Re-reads the edit field so the reset-password screen gets what is typed now; type 1
			// there, versus 0 for register below.
			account = accountEdit.getText().toString().trim();
			Intent forgetIntent = new Intent(this, RegisterActivity.class);
			forgetIntent.putExtra("EXART_ACTIVITY_TYPE", 1);
			forgetIntent.putExtra(EXART_ACCOUNT, account);
			startActivity(forgetIntent);
			break;
		case R.id.tv_login:
			if (validateInput()) {
				logoClickCount = 0;
				addressLayout.setVisibility(View.GONE);
				loginHelper.login(account, password, addressEdit.getText().toString());
				LogUtil.e("strAccount = " + account
						+ ", etAddress = " + addressEdit.getText().toString());
			}
			break;
		case R.id.tv_register:
			Intent registerIntent = new Intent(this, RegisterActivity.class);
			registerIntent.putExtra("EXART_ACTIVITY_TYPE", 0);
			// Sends the account field as last loaded or validated, not the current text in the
			// edit box.
			registerIntent.putExtra(EXART_ACCOUNT, account);
			startActivity(registerIntent);
			break;
		case R.id.tv_sure_address:
			// Saves whatever getAddress returns for the typed text, then hides the panel.
			preferences.put("login_ip_addr", loginHelper.getAddress(addressEdit.getText().toString().trim()));
			addressLayout.setVisibility(View.GONE);
			break;
		case R.id.tv_sure_web_address:
			// An empty web address field is ignored and the panel stays open.
			if (!TextUtils.isEmpty(webAddressEdit.getText())) {
				preferences.put("login_web_ip_addr", loginHelper.getWebAddress(webAddressEdit.getText().toString()));
				addressLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_reset://重置
			// After resetIP both fields are reloaded from LoginHelper so they show the addresses
			// now in effect.
			loginHelper.resetIP();
			webAddressEdit.setText(loginHelper.getWebAddress(""));
			addressEdit.setText(loginHelper.getAddress(""));
			addressLayout.setVisibility(View.GONE);
			break;
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Must precede initViews, which calls getAddress and getWebAddress on the helper.
		loginHelper = LoginHelper.getInstance(this, handler);
		loginHelper.startService();
		preferences = new PreferencesHelper(this);
		loadAccount();
		initViews();
		Intent intent = getIntent();
		// When set, a confirm-only dialog shows the current time in the login_other_place message.
		boolean loginInOtherPlace = intent.getBooleanExtra("account_login_in_other_place", false);
		if (loginInOtherPlace) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA);
			Date currentTime = new Date();
			String time = format.format(currentTime);
			String dataPatter = getString(R.string.login_other_place);
			String result = String.format(dataPatter, time);
			ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setTitle(R.string.account_anomaly);
			dialog.setContent(result);
			dialog.setCancelVisibilityGone();
			dialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the shared flag on MainActivity each time this screen comes forward.
		MainActivity.isLoginSuccess = false;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Needed because onStop nulls the field; a restart gets a fresh helper bound to this
		// handler.
		if (loginHelper == null) {
			loginHelper = LoginHelper.getInstance(this, handler);
		}
		loginHelper.bindService();
	}

	@Override
	public void onStop() {
		super.onStop();
		loginHelper.unBindService();
		LoginHelper.closeHelper();
		loginHelper = null;
	}
	
	
}
