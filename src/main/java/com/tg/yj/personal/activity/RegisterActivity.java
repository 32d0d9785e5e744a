/*
 * Verifies a phone number by SMS for three flows chosen by activityType: registration with a
 * protocol checkbox, finding a password, and updating a password. A random four-digit code is
 * generated on the device and sent with the number through HttpUtil.putIdentifyCode. On success, a
 * 60-second countdown blocks new requests. A ContentObserver on SMS content fills the code field
 * via the handler. When the typed code and number match, the user moves to SetPassWordActivity.
 * activityType, verifyCode and account survive recreation through the saved state.
 */
package com.tg.yj.personal.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.personal.ProtocolActivity;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.net.JsonNoDataCallback;
import com.tg.yj.personal.request.PutIdentifyCodeRequest;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.ProgressDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.security.SecureRandom;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = RegisterActivity.class
			.getSimpleName();
	
	/**
	 * Both are 0; onActivityResult checks only the result code and never the request code.
	 */
	public static final int REQUEST_CODE_PROTOCOL = 0; //用户协议请求码
	public static final int RESULT_CODE_PROTOCOL = 0; //本Activity返回码
	
	private ImageView backButton;
	private TextView titleText;	//标题栏
	private EditText accountInput;
	private EditText authCodeInput;	//验证码输入框
	private TextView getAuthButton; //获取验证码按钮
	private TextView authTipText;//验证信息提示区域
	private View protocolLayout;//协议相关区域
	private CheckBox protocolCheckBox;//勾选框
	private TextView agreeProtocolText;//同意协议
	private TextView protocolLink;//协议连接
	private TextView nextButton;//下一步按钮
	
	private String account;	//手机号
	private String inputAuthCode;//输入的验证码
	/**
	 * 定义验证码计时器
	 */
	private AuthCodeTimer countDownTimer;
	private ProgressDialog progressDialog;
	
	/**
	 * Stays 0 until a code is generated, and validateInput rejects input while it is 0.
	 */
	private int verifyCode;	//生成的验证码
	/**
	 * 0 means register, 1 means find password, and any other value means update password.
	 */
	private int activityType = 0;
	private int retryCount=3;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private ContentObserver co;
	private void initExtras(){
		account = getIntent().getStringExtra("EXART_ACCOUNT");
		activityType = getIntent().getIntExtra("EXART_ACTIVITY_TYPE", 0);
		//定义计时器对象参数（毫秒1000=1秒）
		countDownTimer = new AuthCodeTimer(60 * 1000, 1000);
	}

	private void initViews() {
		backButton = (ImageView)findViewById(R.id.iv_head_title_left);
		titleText = (TextView)findViewById(R.id.tv_head_title_center);
		accountInput = (EditText)findViewById(R.id.et_account);
		authCodeInput = (EditText)findViewById(R.id.et_auth);
		getAuthButton = (TextView)findViewById(R.id.tv_get_auth);
		authTipText = (TextView)findViewById(R.id.tv_auth_tip);
		protocolLayout = findViewById(R.id.ll_check_box_protocol);
		protocolCheckBox = (CheckBox)findViewById(R.id.cb_agree_protocol);
		agreeProtocolText = (TextView)findViewById(R.id.tv_agree_protocol);
		protocolLink = (TextView)findViewById(R.id.tv_protocol);
		nextButton = (TextView)findViewById(R.id.tv_next);
		
		// Only the registration flow makes the protocol area visible.
		if(activityType == 0){
			titleText.setText(R.string.resgist);
			protocolLayout.setVisibility(View.VISIBLE);
		}else if(activityType ==1){
			titleText.setText(R.string.find_psw);
		}else {
			titleText.setText(R.string.update_psw);
		}
		accountInput.setText(account);
		// The protocol link text is drawn underlined and anti-aliased.
		protocolLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		protocolLink.getPaint().setAntiAlias(true);
		
		backButton.setOnClickListener(this);
		accountInput.setOnClickListener(this);
		authCodeInput.setOnClickListener(this);
		getAuthButton.setOnClickListener(this);
		agreeProtocolText.setOnClickListener(this);
		protocolLink.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Checking is driven by the "EXTRA_AGREE_PROTOCOL" extra returned from ProtocolActivity;
		// without data, the box is left as it is.
		if(resultCode == RESULT_CODE_PROTOCOL && data != null){
			protocolCheckBox.setChecked(data.getBooleanExtra("EXTRA_AGREE_PROTOCOL", false));
		}
	}
	
	/**
	 * 异步请求，获取验证码
	 */
	private void sendAuthCode(){
		// nextInt(9000) gives 0 to 8999, so the code ranges from 1000 to 9999 and always has four
		// digits. Each request replaces the previous code.
		verifyCode = new SecureRandom().nextInt(9000)+1000;
		PutIdentifyCodeRequest request = new PutIdentifyCodeRequest();
		PackageManager pm = getPackageManager();
		request.setAppName(this.getApplicationInfo().loadLabel(pm).toString());
		request.setAppType(26);
		request.setCode(verifyCode+"");
		request.setTelephone(accountInput.getText().toString());
		HttpUtil.putIdentifyCode(request, new JsonNoDataCallback() {
			@Override
			public void resp(int code, String result) {
				// progressDialog is created in onClick just before this method is called, so it is
				// non-null here.
				progressDialog.dismiss();
				if(code == 0){
					// The countdown starts only on success; after a failure the button stays
					// clickable for another try.
					countDownTimer.start();
					authTipText.setText(R.string.send_successful);
					retryCount=3;
				}else {
					authTipText.setText(R.string.get_auth_code_error);
				}
			}
		});
	}
	
	/**
	 * 定义验证码计时器
	 *
	 */
	class AuthCodeTimer extends CountDownTimer{

		/**
		 * @param millisInFuture 毫秒单位计时
		 * @param countDownInterval 毫秒单位间隔
		 */
		AuthCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Runs when the 60 seconds are up and makes the button usable again.
			getAuthButton.setText(R.string.get_auth_code);
			getAuthButton.setClickable(true);
		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onTick(long millisUntilFinished) {
			getAuthButton.setClickable(false);
			// Whole seconds are shown, rounded down; 59999 ms displays as "59s".
			getAuthButton.setText(millisUntilFinished / 1000+"s");
		}
	}
	@SuppressLint("HandlerLeak")
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 2 is posted by the SMS observer on any change, and each one rereads the code
			// through ToolUtils.getsmsyzm.
			case 2:
				String smsyz = null;
				try {
					smsyz = ToolUtils.getsmsyzm(RegisterActivity.this);		
					authCodeInput.setText(smsyz);
				} catch (Exception e) {
					LogUtil.e("Exception---" + smsyz );
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Checks run in order and only the first failure is reported: phone format, protocol consent
	 * (registration only), an empty code, a code mismatch, then a number changed since the code
	 * was requested.
	 */
	private boolean validateInput(){
	
		boolean isValid = false;
		String phoneCode = accountInput.getText().toString().trim();
		String validateNuber = authCodeInput.getText().toString().trim();
		this.inputAuthCode = validateNuber;
		
		if(ToolUtils.isPhone(phoneCode) == false){
			authTipText.setText(R.string.erro_account);
		}else if(!protocolCheckBox.isChecked() && activityType == 0){
			authTipText.setText(R.string.protocol_tip);
		}else if(TextUtils.isEmpty(inputAuthCode)){
			authTipText.setText(R.string.auth_hint);
		}else if(verifyCode == 0 || !validateNuber.equals(verifyCode+"")){
			ToolUtils.showTip(this, R.string.vertify_failure);
		}else if(!phoneCode.equals(account)){
			authTipText.setText(R.string.erro_auth);
		}else {
			isValid = true;
		}
		return isValid;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_title_left:
			finish();
			break;
		case R.id.tv_get_auth:
			// This number becomes the reference that validateInput later compares against.
			account = accountInput.getText().toString().trim();
			if(ToolUtils.isPhone(account)){
				authTipText.setText(R.string.auth_tip);
				progressDialog = new ProgressDialog(false, this);
				progressDialog.show(getString(R.string.sending_vertify_code));
				sendAuthCode();
			}else {
				authTipText.setText(R.string.erro_account);
			}
			break;
		case R.id.tv_agree_protocol:
			if(protocolCheckBox.isChecked()){
				protocolCheckBox.setChecked(false);
			}else {
				protocolCheckBox.setChecked(true);
			}
			break;
		case R.id.tv_protocol:
			Intent intent = new Intent(this,ProtocolActivity.class);
			startActivityForResult(intent, REQUEST_CODE_PROTOCOL);
			break;
		case R.id.tv_next:
			if(validateInput()){
				// The number is read again from the field; validateInput has already checked that
				// it equals account.
				account = accountInput.getText().toString().trim();
				intent = new Intent(this,SetPassWordActivity.class);
				intent.putExtra("EXART_ACTIVITY_TYPE", activityType);
				intent.putExtra("EXART_ACCOUNT", account);
				intent.putExtra("EXART_VALIDATE_CODE", authCodeInput.getText().toString().trim());
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		if(getIntent() == null){
			finish();
		}
		initExtras();
		initViews();
		
		ContentResolver resolver = getContentResolver();
		Uri uri = Uri.parse("content://sms/");//匹配的格式
		// Bound to messageHandler, so onChange is delivered on the main looper and only forwards
		// message 2.
		co = new ContentObserver(messageHandler){
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				messageHandler.sendEmptyMessage(2);	
			}
		};
		
		resolver.registerContentObserver(uri, true, co);//注册内容观察者

	}
	@Override
	protected void onDestroy() {
		if(co != null){
			getContentResolver().unregisterContentObserver(co);
		}
		super.onDestroy();
	}
	/**
	 * 保存页面状态。
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.i("aaaaaaaaaaa  onSaveInstanceState ");
		super.onSaveInstanceState(outState);
		// These values come back in onRestoreInstanceState, which runs after onCreate, so a
		// recreated screen still accepts the code that was already sent.
		outState.putInt("activityType", activityType);
		outState.putInt("verifyCode", verifyCode);
		outState.putString("account", account);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LogUtil.i("aaaaaaaaaaa  onRestoreInstanceState ");
		super.onRestoreInstanceState(savedInstanceState);
		// This overwrites the values that initExtras read from the Intent during onCreate.
		activityType = savedInstanceState.getInt("activityType");
		verifyCode = savedInstanceState.getInt("verifyCode");
		account = savedInstanceState.getString("account");
	}
}
