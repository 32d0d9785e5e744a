/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent hand the delivered intent to the IWXAPI,
 * which calls back onReq or onResp on this activity. onResp rebroadcasts a type-5 response as
 * ACTION_PAY_RESULT, limited to this app's package, with the response written into a Bundle under
 * EXTRA_PAY_RESULT. A receiver can rebuild that response with WXResp, which reads its type back
 * from the same Bundle.
 */
package com.tg.longrui.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tg.yj.personal.activity.BaseActivity;
import com.zentalix.yuanjian.family.Utils.LogUtil;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	public static final String ACTION_PAY_RESULT = "com.tg.yj.personal.ACTION_PAY_RESULT";
	public static final String EXTRA_PAY_RESULT = "EXTRA_PAY_RESULT";

	private IWXAPI api;

	public static class WXResp extends BaseResp {

		private Bundle bundle;
		public WXResp(Bundle bundle){
			this.bundle = bundle;
			this.fromBundle(bundle);
		}
		@Override
		public boolean checkArgs() {
			return false;
		}

		@Override
		public int getType() {
			return bundle.getInt("_wxapi_command_type");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent pointing at the newest delivery rather than at the intent that
		// first created the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == 5){
			LogUtil.d("onPayFinish, errCode = " + resp.errCode);
			Intent intent = new Intent(ACTION_PAY_RESULT);
			intent.setPackage(getPackageName());
			Bundle bundle = new Bundle();
			resp.toBundle(bundle);
			intent.putExtra(EXTRA_PAY_RESULT, bundle);
			sendBroadcast(intent);
		}
		// Runs for every response type, so the activity closes after each callback.
		finish();
	}
}
