/*
 * Lists Wi-Fi scan results, each showing its SSID and a signal icon, and hands the picked SSID to
 * a callback. The adapter reads the given list directly for its count, items and rows. Tapping a
 * row reports it and closes the dialog only when a callback is set; otherwise the tap does
 * nothing. The exit icon closes the dialog without a result.
 */
package com.tg.yj.personal.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.List;

public class ChooseWifiDialog extends Dialog {

	private Context context;
	private LayoutInflater inflater;
	private ListView listView;
	private List<ScanResult> wifiList;
	private ImageView exitButton;
	/**
	 * Set after construction through setCallBack; while it is null, list taps are ignored.
	 */
	private CallBack callBack;
	WifiListAdapter wifiAdapter;

	/**
	 * Uses the HelpDialog style.
	 */
	public ChooseWifiDialog(Context context, List<ScanResult> wifilist) {
		this(context, R.style.HelpDialog, wifilist);
	}

	public interface CallBack {
		void onCallBack(String wifiName);
	}

	public ChooseWifiDialog(Context context, int theme, List<ScanResult> wifilist) {
		super(context, theme);
		this.wifiList = wifilist;
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The view is built inside the constructor, so wifiList and the inflater must already be
		// assigned above this call.
		setContentView(createView());
	}

	private View createView() {

		View view = inflater.inflate(R.layout.dialog_choose_wifi, null);
		listView = (ListView) view.findViewById(R.id.lv_wifi);
		wifiAdapter = new WifiListAdapter();
		listView.setAdapter(wifiAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dismiss sits inside the null check, so without a callback the dialog stays
				// open after a tap.
				if (callBack != null) {
					callBack.onCallBack(wifiList.get(position).SSID);
					dismiss();
				}
			}
		});

		exitButton = (ImageView) view.findViewById(R.id.iv_exit);
		exitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return view;
	}

	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}

	/**
	 * Inner class, so it works on the dialog's current wifiList and context.
	 */
	class WifiListAdapter extends BaseAdapter {

		class WifiViewHolder {
			public TextView nameView;
			public ImageView signalView;
		}

		@Override
		public int getCount() {
			return wifiList.size();
		}

		@Override
		public Object getItem(int position) {
			return wifiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's id is just its position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			WifiViewHolder viewHolder;
			// Reuses a recycled row when one is passed in. The holder stored in the tag saves
			// repeating findViewById for the name and the signal icon.
			if (convertView == null) {
				viewHolder = new WifiViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.list_item_wifi, null);
				viewHolder.signalView = (ImageView) convertView.findViewById(R.id.list_item_iv_wifi_signal);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.list_item_tv_wifi_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (WifiViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setText(wifiList.get(position).SSID);
			// level is dBm, usually negative, so the absolute value is used. For example, -63
			// becomes 63, which maps to wifi_3. Buckets: 0, 1-24, 25-49, 50-74, 75-99; 100 or more
			// clears the image.
			int level = Math.abs(wifiList.get(position).level);
			LogUtil.i("aaaaaaaaaaaa level : " + level);
			if (level == 0) {
				viewHolder.signalView.setImageResource(R.drawable.wifi_0);
			} else if (level < 25) {
				viewHolder.signalView.setImageResource(R.drawable.wifi_1);
			} else if (level < 50) {
				viewHolder.signalView.setImageResource(R.drawable.wifi_2);
			}else if (level < 75) {
				viewHolder.signalView.setImageResource(R.drawable.wifi_3);
			}else if (level < 100) {
				viewHolder.signalView.setImageResource(R.drawable.wifi_4);
			} else {
				viewHolder.signalView.setImageDrawable(null);
			}
			return convertView;
		}

	}
}
