/*
 * Shows the amount due and a list of payment methods, then starts the chosen payment for the order
 * request carried in the intent. A WeChat payment reports back through payResult. On success, a
 * ConfirmOrderTask asks the server on a background thread to confirm the order. When the server
 * answers with result 0, the screen returns RESULT_OK and closes. The list adapter holds the
 * selected index, and onClick reads it to pick between the WeChat, Alipay and union-pay handlers.
 */
package com.tg.yj.personal.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.longrui.wxapi.WXPayEntryActivity;
import com.tg.yj.personal.AlipaySDK.AlipaySDKUtil;
import com.tg.yj.personal.R;
import com.tg.yj.personal.inject.InjectManager;
import com.tg.yj.personal.inject.InjectView;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.net.request.PayServiceOrderRequest;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.utils.WecatPayUtil;
import com.tg.yj.personal.view.MyListView;

import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener, WecatPayUtil.CallBack {

	/**
	 * Both extras are read once in onCreate; a missing total falls back to 0, and a missing
	 * request leaves orderRequest null for the payment helpers.
	 */
	public static final String EXTRA_TOTAL_MONEY = "EXTRA_TOTAL_MONEY";
	public static final String EXTRA_REQUEST = "EXTRA_REQUEST";

	public static final int REQUEST_PAY = 1000;
	@InjectView(R.id.iv_head_title_left)
	private ImageView backButton;
	@InjectView(R.id.tv_head_title_center)
	private TextView titleView;
	@InjectView(R.id.mListView)
	private MyListView listView;
	@InjectView(R.id.btn_sure_pay)
	private Button payButton;
	
	@InjectView(R.id.tv_total_money)
	private TextView totalMoneyView;
	private PayMethodAdapter adapter;
	private WecatPayUtil wecatPayUtil;
	private AlipaySDKUtil alipayUtil;

	private double totalMoney;

	private PayServiceOrderRequest orderRequest;

	/**
	 * Needs the injected views and totalMoney, so onCreate calls it only after injection and after
	 * reading the extras; index 0 (WeChat) starts out selected.
	 */
	private void initViews() {
		backButton.setOnClickListener(this);
		titleView.setText(R.string.select_payment);
		payButton.setOnClickListener(this);
		totalMoneyView.setText(ToolUtils.getTotalMoneyText( (float) totalMoney, 
				getActivity(), 38));
		adapter = new PayMethodAdapter(getActivity());
		adapter.setSelectedIndex(0);
		listView.setAdapter(adapter);
	}

	public void onAliPayClick() {
		alipayUtil = new AlipaySDKUtil(getActivity());
		alipayUtil.alipay(orderRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure_pay:
			// The index follows the adapter rows: 0 WeChat, 1 Alipay, 2 union pay; the list shows
			// one row, so taps in it can only select 0.
			int selectedPay = adapter.getSelectedIndex();
			if(selectedPay == 0) {
				onWecatClick();
			}else if(selectedPay == 1) {
				onAliPayClick();
			}else if(selectedPay == 2) {
				onUnionPayClick();
			}
			break;

		case R.id.iv_head_title_left:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wecat_pay);
		// Injection has to follow setContentView so the ids resolve, and precede initViews, which
		// dereferences every injected field.
		InjectManager.getInstance().injectView(this);
		
		totalMoney = getIntent().getDoubleExtra(EXTRA_TOTAL_MONEY, 0);
		orderRequest = (PayServiceOrderRequest) getIntent().
				getSerializableExtra(EXTRA_REQUEST);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper exists only once a WeChat payment has been started, hence the null check.
		if (wecatPayUtil != null) {
			wecatPayUtil.onDestroy();
		}
	}

	public void onUnionPayClick() {
	}

	public void onWecatClick() {
		// Kept in a field so onDestroy can hand the helper its own cleanup; this activity is
		// passed as the CallBack that receives payResult.
		wecatPayUtil = WecatPayUtil.getUtil(getActivity(), this);
		wecatPayUtil.payUseWecat(orderRequest);
	}

	@Override
	public void payResult(WXPayEntryActivity.WXResp resp, String orderId) {
		// errCode 0 leads to server confirmation; -2 shows the cancel tip, -5 the install-WeChat
		// tip, and -1 or any other code the failure tip.
		switch (resp.errCode) {
		case 0:
			// 确认微信服务器支付完成
			showProgressDialog();
			// The progress dialog opened on the line above is closed in onConfirmResult, which
			// runs on the main thread after the request.
			new ConfirmOrderTask().execute(orderId);
			break;

		case -2:
			ToolUtils.showTip(getActivity(), R.string.pay_cancel);
			break;

		case -5:
			ToolUtils.showTip(getActivity(), R.string.install_wecat_app);
			break;

		case -1:
			ToolUtils.showTip(getActivity(), R.string.pay_failed);
			break;

		default:
			ToolUtils.showTip(getActivity(), R.string.pay_failed);
			break;
		}
	}

	/**
	 * Draws up to three method rows and keeps the chosen row in selectedIndex; a checkbox change
	 * updates it and redraws so only that row stays checked.
	 */
	private class PayMethodAdapter extends BaseAdapter {
		
		private Context context;
		private int selectedIndex;
		
		PayMethodAdapter(Context context) {
			this.context = context;
		}
		int getSelectedIndex() {
			return selectedIndex;
		}

		void setSelectedIndex(int selectedIndex) {
			this.selectedIndex = selectedIndex;
		}

		@Override
		public int getCount() {
			return 1;// 只显示第一项（微信支付）
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PayMethodHolder holder;
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_pay_list, null);
				holder = new PayMethodHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder = (PayMethodHolder) convertView.getTag();
			}
			
			// Rows other than 0 to 2 keep whatever icon and text a recycled view already held.
			if(position == 0) {
				holder.icon.setImageResource(R.drawable.icon_wecat_pay);
				holder.nameView.setText(R.string.text_wecat_pay);
				holder.tipView.setText(R.string.text_wecat_pay_tip);
			}else if(position == 1) {
				holder.icon.setImageResource(R.drawable.icon_ali_pay);
				holder.nameView.setText(R.string.text_ali_pay);
				holder.tipView.setText(R.string.text_ali_pay_tip);
			}else if(position == 2) {
				holder.icon.setImageResource(R.drawable.icon_union_pay);
				holder.nameView.setText(R.string.text_union_pay);
				holder.tipView.setText(R.string.text_union_pay_tip);
			}
			// The listener is removed first because a recycled view still carries the previous
			// row's listener, and setChecked would fire it and move the selection.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(selectedIndex == position);
			holder.checkBox.setOnCheckedChangeListener(new PayMethodCheckListener(position));
			return convertView;
		}
		
		class PayMethodHolder {
			ImageView icon;
			TextView nameView;
			TextView tipView;
			CheckBox checkBox;
			
			public PayMethodHolder(View rootView) {
				icon = (ImageView) rootView.findViewById(R.id.iv_pay);
				nameView = (TextView) rootView.findViewById(R.id.tv_pay_name);
				tipView = (TextView) rootView.findViewById(R.id.tv_pay_tip);
				checkBox = (CheckBox) rootView.findViewById(R.id.check_box);
			}
		}
		
		class PayMethodCheckListener implements CompoundButton.OnCheckedChangeListener {
			private int position;
			
			PayMethodCheckListener(int position) {
				this.position = position;
			}
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The box's new state is ignored: unchecking the selected row sets the same index,
				// and the redraw checks it again, so one row always stays selected.
				selectedIndex = position;
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * doInBackground sends the order id to the server off the main thread, and onPostExecute
	 * passes the reply to onConfirmResult on the main thread.
	 */
	private class ConfirmOrderTask extends AsyncTask<String, Object, String> {
		protected String confirmOrder(String... params) {
			return HttpUtil.confirmServiceOrder(params[0]);
		}

		protected void onConfirmResult(String result) {
			super.onPostExecute(result);
			Log.e("tag", "result = " + result);
			closeProgressDialog();
			JSONObject json;
			try {
				// A reply that is not valid JSON throws here and ends in the catch, which shows
				// the network-error tip.
				json = new JSONObject(result);
				// optInt yields 0 when "result" is absent or not numeric, so such a reply also
				// takes the success branch.
				int tag = json.optInt("result");
				String arg = json.optString("message");
				// 确认服务器返回结果
				if (tag == 0) {
					ToolUtils.showTip(getActivity(), R.string.pay_success);

					Intent intent = new Intent();
					// RESULT_OK goes to whichever activity started this one for a result, and then
					// the screen closes.
					setResult(RESULT_OK, intent);
					finish();
				} else {
					ToolUtils.showTip(getActivity(), arg, true);
				}
			} catch (Exception e) {
				ToolUtils.showTip(getActivity(), R.string.networkconnent_error);
				Log.e("tag", "Exception == " + e.getMessage());
			}
		}

		@Override
		protected String doInBackground(String... params) {
			return confirmOrder(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onConfirmResult(result);
		}
	}
}
