/*
 * Hosts two share tabs in a child container and switches between them with a pair of segmented
 * buttons. Each switch restyles both buttons, removes any existing tab fragment and adds a new
 * instance, so the shown tab is rebuilt on every switch. currentTab records which tab is showing,
 * so setClickNum reaches the visible fragment.
 */
package com.tg.yj.personal.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.zentalix.yuanjian.family.Utils.LogUtil;

public class ShareFragment2 extends Fragment implements View.OnClickListener {
	private FragmentManager fragmentManager;
	private ShareWeixinFragment weixinFragment;
	private ShareSquareFragment squareFragment;
	private TextView weixinButton;
	private TextView squareButton;
	/**
	 * 0 means the ShareWeixinFragment tab, 1 the ShareSquareFragment tab.
	 */
	private int currentTab = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_share2, container, false);
		weixinButton = (TextView) view.findViewById(R.id.btn_weixin);
		weixinButton.setOnClickListener(this);
		squareButton = (TextView) view.findViewById(R.id.btn_square);
		squareButton.setOnClickListener(this);
		// A child manager ties the tab fragments to this fragment's own lifecycle.
		fragmentManager = getChildFragmentManager();
		// Opens on the first tab.
		showWeixinTab();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_weixin:
			LogUtil.d("weixin");
			showWeixinTab();
			break;
		case R.id.btn_square:
			LogUtil.d("square");
			showSquareTab();
			break;
		default:
			break;
		}
	}

	private void showWeixinTab() {
		currentTab = 0;
		weixinButton.setBackgroundResource(R.drawable.left_press);
		weixinButton.setTextColor(getResources().getColor(R.color.white));
		squareButton.setBackgroundResource(R.drawable.right_normal);
		squareButton.setTextColor(getResources().getColor(R.color.color_333));

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Removes whichever tab fragments exist, so after commit only the new one sits in
		// id_share_content.
		removeTabFragments(transaction);
		weixinFragment = new ShareWeixinFragment();
		transaction.add(R.id.id_share_content, weixinFragment);
		transaction.commit();

	}

	private void removeTabFragments(FragmentTransaction transaction) {
		if (squareFragment != null) {
			transaction.remove(squareFragment);
		}
		if (weixinFragment != null) {
			transaction.remove(weixinFragment);
		}
	}

	private void showSquareTab() {
		currentTab = 1;
		weixinButton.setBackgroundResource(R.drawable.left_normal);
		weixinButton.setTextColor(getResources().getColor(R.color.color_333));
		squareButton.setBackgroundResource(R.drawable.right_press);
		squareButton.setTextColor(getResources().getColor(R.color.white));
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		removeTabFragments(transaction);
		squareFragment = new ShareSquareFragment();
		transaction.add(R.id.id_share_content, squareFragment);
		transaction.commit();
	}

	public void setClickNum(int videoId) {
		// Forwards to the tab named by currentTab. If that tab's fragment is null, no count is
		// updated.
		if (currentTab == 0) {
			if (weixinFragment != null) {
				weixinFragment.setClickNum(videoId);
			}
		} else {
			if (squareFragment != null) {
				squareFragment.setClickNum(videoId);
			}
		}

	}

	/**
	 * Has no body, so calling it starts no refresh here.
	 */
	public void headerRefreshing() {

	}

}
