/*
 * A bottom-anchored purchase dialog for cloud service packages. The user picks a product (index 0
 * or 1), a plan (0 for month, 1 for year), a quantity and, for renewals, a start type. The
 * selection fields productIndex, planIndex, count and effectiveType feed refreshPrice and then
 * refreshTotal, which keep the unit price and total on screen. initView binds every view before
 * calling initPrices, whose default selections depend on those views. Confirming fills a
 * PayServiceOrderRequest from the current selection and the matching CloudOrder, then starts
 * PayActivity for a result.
 */
package com.tg.yj.personal.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.PayActivity;
import com.tg.yj.personal.activity.device.DeviceCloudSevActivity;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.device.CloudOrder;
import com.tg.yj.personal.net.request.PayServiceOrderRequest;
import com.tg.yj.personal.utils.ToolUtils;

import java.util.List;

public class DialogBuyCloudSev extends Dialog implements View.OnClickListener {

	/**
	 * Only TYPE_NEW_BUY is tested anywhere; any other buyType shows the start-type row.
	 */
	public final static int TYPE_NEW_BUY = 0;
	public final static int TYPE_RENEW_BUY = 1;

	/**
	 * count is always kept between 1 and maxCount by the click handler. maxCount is set by
	 * selectPlan: 1 for the year plan and 11 for the month plan.
	 */
	private int count = 1;
	private int maxCount = 1;

	private Activity ownerActivity;
	private int buyType;
	private View contentView;

	private GridView productGrid;
	private TextAdapter productAdapter;
	private Button product7Button;
	private Button product30Button;

	private GridView planGrid;
	private TextAdapter planAdapter;
	private Button planYearButton;
	private Button planMonthButton;

	private TextView priceView;
	private TextView countReduceView;
	private TextView countView;
	private TextView countAddView;
	private TextView totalMoneyView;
	private TextView favorableView;

	private View effectiveTypeLayout;
	private Button effective1Button;
	private Button effective2Button;

	private View sureLayout;
	private TextView sureView;

	/**
	 * Keeps the minus and plus buttons' colors in step with the displayed quantity, greying each
	 * one at its bound. The text must be numeric for parseInt to succeed.
	 */
	private TextWatcher countWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// afterTextChanged has no count parameter, so this line assigns the dialog's count
			// field.
			count = Integer.parseInt(s.toString());
			if (count == 1) {
				countReduceView.setTextColor(ownerActivity.getResources().getColor(R.color.gray_c0));
			} else {
				countReduceView.setTextColor(ownerActivity.getResources().getColorStateList(R.drawable.selector_text_back_red));
			}

			// On the year plan maxCount is 1, so both buttons turn grey when count is 1.
			if (count == maxCount) {
				countAddView.setTextColor(ownerActivity.getResources().getColor(R.color.gray_c0));
			} else {
				countAddView.setTextColor(ownerActivity.getResources().getColorStateList(R.drawable.selector_text_back_red));
			}
		}
	};

	private List<CloudOrder> orders;

	public DialogBuyCloudSev(Context context, int buyType, List<CloudOrder> orders) {
		super(context, R.style.MMTheme_DataSheet);
		// The cast means the context must be an Activity, or construction throws
		// ClassCastException.
		ownerActivity = (Activity) context;
		this.orders = orders;
		this.buyType = buyType;
		initView(context, true);
	}

	public DialogBuyCloudSev(Context context, boolean cancelAble, int buyType, List<CloudOrder> orders) {
		super(context, R.style.MMTheme_DataSheet);
		ownerActivity = (Activity) context;
		this.orders = orders;
		this.buyType = buyType;
		initView(context, cancelAble);
	}

	private double price7Month;
	private double price30Month;
	private double price7Year;
	private double price30Year;
	private double unitPrice;
	private double totalMoney;
	private PayServiceOrderRequest orderRequest;

	/**
	 * fee is in hundredths, so a fee of 2990 gives 29.9. Each product/plan pair of 0 or 1 fills
	 * one of four prices. Other values are ignored, a later duplicate pair overwrites an earlier
	 * one, and a missing pair leaves its price at 0.0.
	 */
	private void initPrices() {
		for (CloudOrder order : orders) {
			Log.e("tag","order " + order.packageName +" --- " + order.product + order.plan);

			if(order.product == 0 && order.plan == 0) {
				price7Month = order.fee * 0.01;
			}

			if(order.product == 1 && order.plan == 0) {
				price30Month = order.fee * 0.01;
			}

			if(order.product == 0 && order.plan == 1) {
				price7Year = order.fee * 0.01;
			}

			if(order.product == 1 && order.plan == 1) {
				price30Year = order.fee * 0.01;
			}
		}

		// The defaults are month plan, first product and start type 1. selectPlan(0) also sets
		// maxCount to 11 and resets count to 1. A new, empty order request is created for the
		// confirm step.
		refreshPrice();

		selectProduct(0);
		selectPlan(0);

		selectEffective(1);

		orderRequest = new PayServiceOrderRequest();
	}

	private int productIndex = 0;
	private int planIndex = 0;
	private int effectiveType = 1;

	/**
	 * Setting countView's text fires countWatcher, which re-reads the value and recolors the
	 * buttons; refreshTotal then uses the new count.
	 */
	private void setCount(int count) {
		this.count = count;
		countView.setText(String.valueOf(this.count));
		refreshTotal();
	}

	private void initView(Context context, boolean canceledOnTouchOutside) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.dialog_buy_cloud_sev, null);

		productGrid = (GridView) contentView.findViewById(R.id.grid_product);
		productAdapter = new TextAdapter();
		product7Button = (Button) contentView.findViewById(R.id.btn_product_7);
		product30Button = (Button) contentView.findViewById(R.id.btn_product_30);
		product7Button.setOnClickListener(this);
		product30Button.setOnClickListener(this);
		productGrid.setAdapter(productAdapter);

		planGrid = (GridView) contentView.findViewById(R.id.grid_plan);
		planAdapter = new TextAdapter();
		planYearButton = (Button) contentView.findViewById(R.id.btn_plan_year);
		planMonthButton = (Button) contentView.findViewById(R.id.btn_plan_month);
		planYearButton.setOnClickListener(this);
		planMonthButton.setOnClickListener(this);
		planGrid.setAdapter(planAdapter);

		countReduceView = (TextView) contentView.findViewById(R.id.tv_pay_count_reduce);
		countView = (TextView) contentView.findViewById(R.id.tv_pay_count);
		countAddView = (TextView) contentView.findViewById(R.id.tv_pay_count_add);
		// The watcher is attached before initPrices runs, so the first setCount already colors the
		// buttons.
		countView.addTextChangedListener(countWatcher);
		countReduceView.setOnClickListener(this);
		countAddView.setOnClickListener(this);

		priceView = (TextView) contentView.findViewById(R.id.tv_price);
		totalMoneyView = (TextView) contentView.findViewById(R.id.tv_total_money);
		favorableView = (TextView) contentView.findViewById(R.id.tv_favorable);

		effectiveTypeLayout = contentView.findViewById(R.id.ll_effective_type);
		effective1Button = (Button) contentView.findViewById(R.id.effective_1);
		effective2Button = (Button) contentView.findViewById(R.id.effective_2);
		effective1Button.setOnClickListener(this);
		effective2Button.setOnClickListener(this);
		if (buyType == TYPE_NEW_BUY) {
			effectiveTypeLayout.setVisibility(View.GONE);
			contentView.findViewById(R.id.line_effective).setVisibility(View.GONE);
		} else {
			effectiveTypeLayout.setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.line_effective).setVisibility(View.VISIBLE);
		}

		sureLayout = contentView.findViewById(R.id.ll_dialog_sure);
		sureView = (TextView) contentView.findViewById(R.id.tv_dialog_sure);
		sureLayout.setOnClickListener(this);

		contentView.setMinimumWidth(10000);
		setContentView(contentView);

		// One flag controls both outside-touch and cancel. When it is false, the key listener also
		// swallows Back and Search, so the dialog can only close through its own actions.
		setCanceledOnTouchOutside(canceledOnTouchOutside);
		setCancelable(canceledOnTouchOutside);
		if (!canceledOnTouchOutside) {
			setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
		}
		// Gravity.BOTTOM anchors the dialog to the bottom of the screen. The edited params are
		// passed back through onWindowAttributesChanged.
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.x = 0;// 设置dialog的显示位置
		wl.y = -1000;
		wl.gravity = Gravity.BOTTOM;// 设置重力
		onWindowAttributesChanged(wl);

		// This must come last because the select methods it calls use the buttons and text views
		// bound above.
		initPrices();
	}

	private void setButtonSelected(Button button, boolean isSelected) {
		if (isSelected) {
			button.setBackgroundResource(R.drawable.btn_shap_theme);
			button.setTextColor(ownerActivity.getResources().getColor(R.color.theme_color));
		} else {
			button.setBackgroundResource(R.drawable.btn_shap_white_1);
			button.setTextColor(ownerActivity.getResources().getColor(R.color.color_333));
		}
	}

	private void refreshPrice() {
		// For example, planIndex 1 with productIndex 0 takes price7Year; only the four 0/1
		// combinations set unitPrice.
		if(planIndex == 0 && productIndex == 0) {
			unitPrice = price7Month;
		}

		if(planIndex == 0 && productIndex == 1) {
			unitPrice = price30Month;
		}

		if(planIndex == 1 && productIndex == 0) {
			unitPrice = price7Year;
		}

		if(planIndex == 1 && productIndex == 1) {
			unitPrice = price30Year;
		}

		// Shown as float like the total, so 2990 * 0.01 reads 29.9.
		priceView.setText(String.valueOf((float) unitPrice));
		refreshTotal();
	}

	private void selectProduct(int index) {
		productIndex = index;
		if (index == 0) {
			setButtonSelected(product7Button, true);
			setButtonSelected(product30Button, false);

		} else {
			setButtonSelected(product7Button, false);
			setButtonSelected(product30Button, true);
		}
		refreshPrice();
	}

	private void refreshTotal() {
		// For example, a unit price of 29.9 with count 3 gives 89.7, which is narrowed to float
		// for display.
		totalMoney = unitPrice * count;
		totalMoneyView.setText(ToolUtils.getTotalMoneyText((float) totalMoney, ownerActivity, 18));
	}

	private void selectPlan(int index) {
		planIndex = index;
		// Switching plans resets the quantity to 1 and caps it at 1 for a year or 11 for a month.
		// setCount first totals with the old unitPrice, and then refreshPrice picks the price for
		// the new planIndex and totals again.
		if (index == 1) {
			//年
			maxCount = 1;
			setButtonSelected(planYearButton, true);
			setButtonSelected(planMonthButton, false);

		} else {
			//月
			maxCount = 11;
			setButtonSelected(planYearButton, false);
			setButtonSelected(planMonthButton, true);
		}
		setCount(1);
		refreshPrice();
	}

	private void selectEffective(int index) {
		// The stored index is later sent as the order's startType: 0 highlights the first button,
		// any other value the second.
		effectiveType = index;
		if (index == 0) {
			setButtonSelected(effective1Button, true);
			setButtonSelected(effective2Button, false);

		} else {
			setButtonSelected(effective1Button, false);
			setButtonSelected(effective2Button, true);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_product_7:
				selectProduct(0);
				break;
			case R.id.btn_product_30:
				selectProduct(1);
				break;
			case R.id.btn_plan_month:
				selectPlan(0);
				break;
			case R.id.btn_plan_year:
				selectPlan(1);
				break;
			case R.id.tv_pay_count_reduce:
				// The minus and plus buttons only change count while it stays within 1 to
				// maxCount.
				if (count > 1) {
					setCount(count - 1);
				}
				break;
			case R.id.tv_pay_count_add:
				if (count < maxCount) {
					setCount(count + 1);
				}
				break;
			case R.id.effective_1:
				selectEffective(0);
				break;
			case R.id.effective_2:
				selectEffective(1);
				break;
			case R.id.ll_dialog_sure:
				// The request is built after dismissing. packageId comes from the order matching
				// the current product and plan, and the last match wins. If nothing matches, the
				// request keeps any packageId set by an earlier confirm, because the same request
				// object is reused.
				dismiss();

				orderRequest.count = count;
				for(CloudOrder order : orders) {
					if (productIndex == order.product && planIndex == order.plan) {
						orderRequest.packageId = order.id;
					}
				}
				orderRequest.goodsType = 1;
				orderRequest.accountId = (int) TgApplication.getCurrentUser().getId();
				// This reads the static deviceInfo of DeviceCloudSevActivity, which must already
				// be set when the user confirms.
				orderRequest.deviceId = (int) DeviceCloudSevActivity.deviceInfo.getpId();
				orderRequest.startType = effectiveType;

				Intent intent = new Intent();
				intent.setClass(ownerActivity, PayActivity.class);
				// totalMoney is passed as a double, and the request object goes in as an extra, so
				// it must be Serializable or Parcelable. The result reaches ownerActivity's
				// onActivityResult with request code 1000.
				intent.putExtra("EXTRA_TOTAL_MONEY", totalMoney);
				intent.putExtra("EXTRA_REQUEST", orderRequest);
				ownerActivity.startActivityForResult(intent, 1000);
				break;
		}
	}

	/**
	 * Applies the same row visibility as initView, so the buy type can be changed after
	 * construction.
	 */
	public void setBuyType(int buyType) {
		this.buyType = buyType;
		if (buyType == TYPE_NEW_BUY) {
			effectiveTypeLayout.setVisibility(View.GONE);
			contentView.findViewById(R.id.line_effective).setVisibility(View.GONE);
		} else {
			effectiveTypeLayout.setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.line_effective).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replaces the prices read from the order list; the floats widen to double, and refreshPrice
	 * recomputes the unit price and total for the current selection. packageId is still taken from
	 * orders when the user confirms.
	 */
	public void setPrice(float price7Month, float price30Month, float price7Year, float price30Year){
		this.price7Month = price7Month;
		this.price30Month = price30Month;
		this.price7Year = price7Year;
		this.price30Year = price30Year;
		refreshPrice();
	}

	private class TextAdapter extends BaseAdapter {

		private List<String> items;

		@Override
		public int getCount() {
			// A null item list counts as empty, so the grid shows no cells.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items == null ? null : items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int arg0, View convertView, ViewGroup arg2) {
			View cv = LayoutInflater.from(ownerActivity).inflate(R.layout.item_cloud_dialog_grid, null);
			Button button = (Button) cv.findViewById(R.id.btn);
			button.setText(items.get(arg0));
			return cv;
		}
	}

	@Override
	public void show() {
		super.show();
	}

}
