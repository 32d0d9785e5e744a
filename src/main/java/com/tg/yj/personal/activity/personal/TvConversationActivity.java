/*
 * Hosts two tabs, CommunicateFragment and FriendListFragment2, swapping them in R.id.dial_content
 * through fragment replace. A cursor image slides by its own measured width to mark the active
 * tab. Each fragment is created on its first show and then kept in a field for reuse. Open popup
 * menus of the fragments are closed on a tab switch, on the back key and on destroy, and any
 * activity result makes the friend list refresh.
 */
package com.tg.yj.personal.activity.personal;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.fragment.CommunicateFragment;
import com.tg.yj.personal.fragment.FriendListFragment2;

public class TvConversationActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Measured once after the first layout; until then it is 0, and a switch moves the cursor by
	 * nothing.
	 */
	private int cursorWidth;

	private TextView communicateTab, friendListTab;

	/**
	 * -1 means no tab yet, 0 the conversation tab, 1 the friend list; starting at -1 makes the
	 * first showCommunicate skip the animation.
	 */
	private int currentTab = -1;

	private ImageView cursor;

	Animation cursorAnimation = null;

	private CommunicateFragment communicateFragment;

	private FriendListFragment2 friendListFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tv_conversition_list);
		initViews();
	}

	private void initViews()
	{
		ImageView ivHeadTitleLeft = (ImageView) findViewById(R.id.iv_head_title_left);
		TextView tvHeadTitleCenter = (TextView) findViewById(R.id.tv_head_title_center);
		tvHeadTitleCenter.setText(getResources().getString(R.string.tv_communication));
		ivHeadTitleLeft.setOnClickListener(TvConversationActivity.this);

		// 添加朋友
		TextView addFrendTV = (TextView) findViewById(R.id.tv_head_title_right);
		addFrendTV.setText(getResources().getString(R.string.add_frend));
		addFrendTV.setVisibility(View.VISIBLE);
		addFrendTV.setOnClickListener(TvConversationActivity.this);

		communicateTab = (TextView) findViewById(R.id.txt_communicate);
		communicateTab.setOnClickListener(TvConversationActivity.this);
		friendListTab = (TextView) findViewById(R.id.txt_frend_list);
		friendListTab.setOnClickListener(TvConversationActivity.this);

		cursor = (ImageView) findViewById(R.id.iv_cursor);
		cursor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				// The listener removes itself, so the width is read only once.
				cursor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				cursorWidth = cursor.getMeasuredWidth();
			}
		});
		showCommunicate();
	}

	private void showCommunicate()
	{
		// The cursor animates only when coming from the other tab; clicking the current tab
		// replaces the fragment again but leaves the cursor still.
		if (currentTab == 1)
		{
			// Example: with a 180 px cursor it slides from x=180 to 0, and setFillAfter keeps it
			// at the end position.
			cursorAnimation = new TranslateAnimation(cursorWidth, 0, 0, 0);
			cursorAnimation.setFillAfter(true);
			cursorAnimation.setDuration(300);
			cursor.startAnimation(cursorAnimation);
		}
		currentTab = 0;
		// Runs before the swap, so a menu of the outgoing fragment is not left showing.
		menuWindowDismiss();
		communicateTab.setTextColor(getResources().getColor(R.color.theme_color));
		friendListTab.setTextColor(getResources().getColor(R.color.gray_e5));
		if (communicateFragment == null)
		{
			communicateFragment = new CommunicateFragment();
		}
		FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
		transaction.replace(R.id.dial_content, communicateFragment);
		transaction.commit();
	}

	private void showFriendList()
	{
		if (currentTab == 0)
		{
			cursorAnimation = new TranslateAnimation(0, cursorWidth, 0, 0);
			cursorAnimation.setFillAfter(true);
			cursorAnimation.setDuration(300);
			cursor.startAnimation(cursorAnimation);
		}
		currentTab = 1;
		menuWindowDismiss();
		communicateTab.setTextColor(getResources().getColor(R.color.gray_e5));
		friendListTab.setTextColor(getResources().getColor(R.color.theme_color));
		if (friendListFragment == null)
		{
			friendListFragment = new FriendListFragment2();
		}
		FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
		transaction.replace(R.id.dial_content, friendListFragment);
		transaction.commit();
	}

	/**
	 * Calls setPhoneFocus on each fragment that has been created; the null checks cover tabs never
	 * opened.
	 */
	public void disableShowSoft(Context mContext)
	{

		if (communicateFragment != null)
		{
			communicateFragment.setPhoneFocus();
		}
		if (friendListFragment != null)
		{
			friendListFragment.setPhoneFocus();
		}
	}

	public void menuWindowDismiss()
	{
		if (communicateFragment != null && communicateFragment.getMenuWindow() != null && communicateFragment.getMenuWindow().isShowing())
		{
			communicateFragment.getMenuWindow().dismiss();
		}
		if (friendListFragment != null && friendListFragment.getMenuWindow() != null && friendListFragment.getMenuWindow().isShowing())
		{
			friendListFragment.getMenuWindow().dismiss();
		}
	}

	/**
	 * Called by the override below; only a friend list that has been created is refreshed.
	 */
	public void onActivityResult()
	{
		if (friendListFragment != null)
		{
			friendListFragment.refreshData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every request and result code, including cancellation.
		onActivityResult();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The friend list menu is checked first; returning without calling super skips the
			// default back handling, so this key-up only closes the menu.
			if (friendListFragment != null && friendListFragment.getMenuWindow() != null && friendListFragment.getMenuWindow().isShowing())
			{// 如果点击back，关闭菜单
				friendListFragment.getMenuWindow().dismiss();
				return false;
			}

			if (communicateFragment != null && communicateFragment.getMenuWindow() != null && communicateFragment.getMenuWindow().isShowing())
			{
				communicateFragment.getMenuWindow().dismiss();
				return false;
			}
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Lets each created fragment close its windows once the activity is destroyed.
		if (friendListFragment != null)
		{
			friendListFragment.closeWindow();
		}
		if (communicateFragment != null)
		{

			communicateFragment.closeWindow();
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_head_title_left:
				finish();
				break;
			case R.id.txt_communicate:
				showCommunicate();
				break;
			case R.id.txt_frend_list:
				showFriendList();
				break;
			case R.id.tv_head_title_right:
				Intent addFrend_Intend = new Intent(TvConversationActivity.this, AddContactActivity.class);
				// Request code 2; any result returns through onActivityResult, which refreshes the
				// friend list.
				startActivityForResult(addFrend_Intend, 2);
				break;
		}

	}
}
