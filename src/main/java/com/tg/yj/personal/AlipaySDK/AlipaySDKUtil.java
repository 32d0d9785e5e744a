/*
 * Runs an Alipay payment in stages that cross threads. alipay sends the order request to the
 * server in PayOrderTask, and onPayOrderResult reads the returned orderInfo on the UI thread.
 * payV2 then calls the blocking Alipay PayTask on a new thread and posts the result map to
 * handler, which shows a success or failure tip. validateAlipay sends a separate server request in
 * ValidateAlipayTask.
 */
package com.tg.yj.personal.AlipaySDK;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tg.yj.personal.R;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.net.request.PayServiceOrderRequest;
import com.tg.yj.personal.request.ValidateAlipayRequest;
import com.tg.yj.personal.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipaySDKUtil {
	public static final String APPID = "";
	/** 支付宝私钥 */
	public static final String RSA_PRIVATE = "";

	private PayServiceOrderRequest orderRequest;
	private ValidateAlipayRequest validateRequest;
	private String orderInfo;
	private Context context;
	private Activity activity;

	/**
	 * The context must be an Activity, because it is cast here and PayTask needs that Activity;
	 * any other Context throws ClassCastException.
	 */
	public AlipaySDKUtil(Context context){
		this.context = context;
		activity = (Activity)context;
	}
	/**
	 * Requests the pay order from the server and starts the payment
	 * @param request
	 */
	public void alipay(PayServiceOrderRequest request){
		orderRequest = request;
		// Sets channel to 1 on the caller's own request object before the order is fetched.
		orderRequest.channel = 1;
		new PayOrderTask().execute();
	}

	/**
	 * Pay the request order information to alipay
	 * 通过客户端接口调起支付宝
	 **/
	public void payV2(final String orderInfo) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				// Blocks until the payment flow returns, which is why it runs on its own thread
				// rather than the UI thread.
				Map<String, String> result = alipay.payV2(orderInfo, true);
				LogUtil.i("payV2 result " + result.toString());

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The map travels as msg.obj, and handleMessage casts it back to Map<String,
				// String>.
				handler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	public void validateAlipay(){
		validateRequest = new ValidateAlipayRequest();
		new ValidateAlipayTask().execute();
	}

	private static final int SDK_PAY_FLAG = 1;

	class ValidateAlipayTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return doValidate(params);
		}
		protected String doValidate(Void... params) {
			return HttpUtil.validateAlipayResult(validateRequest);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		};
	}

	class PayOrderTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return fetchPayOrder(params);
		}
		protected String fetchPayOrder(Void... params) {
			return HttpUtil.getPayOrder(orderRequest);
		}

		protected void onPostExecute(String result) {
			onPayOrderResult(result);
		};
	}

	/**
	 * Called on the UI thread from onPostExecute. A null result from HttpUtil shows the
	 * network-error tip. A result code other than 0 shows the server's message. Code 0 starts
	 * payV2 with datas.orderInfo.
	 */
	private void onPayOrderResult(String result){
		LogUtil.d("alipay order " + result);
		if(result != null){
			try {
				JSONObject json = new JSONObject(result);
				// optInt and optString give 0 and "" for missing keys, so only the JSONObject
				// constructor can throw the caught JSONException.
				int code = json.optInt("result");
				String msg = json.optString("message");
				if (code == 0) {
					JSONObject dataJson = json.optJSONObject("datas");
					orderInfo = dataJson.optString("orderInfo");
					payV2(orderInfo);
				}else{
					ToolUtils.showTip(context, msg, true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			ToolUtils.showTip(context, R.string.networkconnent_error);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				/**
				 * Synchronous returns the pay result
				 */
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// pay end, parse the result returned from alipay
				if (TextUtils.equals(resultStatus, "9000")) {
					ToolUtils.showTip(context, R.string.pay_success);
				} else {
					ToolUtils.showTip(context, R.string.pay_failed);
				}
				break;
			}
			default:
				break;
			}
		};
	};
}
