package com.tg.yj.personal.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.fragment.HotLiveFragment;
import com.tg.yj.personal.fragment.NewLiveFragment;

/**
 * One category of the Live page (extra "videoType", an int 1-8): its hot list (HotLiveFragment)
 * and its new list (NewLiveFragment) behind the btn_hot / btn_new tabs. The lists' adapters start
 * the player for result 11 on this activity; the "id" it returns goes to both lists, so the
 * viewed item's hits go up by one wherever it shows.
 */
public class HotLiveActivity extends BaseActivity implements View.OnClickListener {

	private TextView hotButton;
	private TextView newButton;
	private HotLiveFragment hotFragment;
	private NewLiveFragment newFragment;
	private String videoType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hot_live);
		// The callers put the type as an int; both lists read it as a String argument.
		videoType = String.valueOf(getIntent().getIntExtra("videoType", 1));
		hotButton = (TextView) findViewById(R.id.btn_hot);
		newButton = (TextView) findViewById(R.id.btn_new);
		hotButton.setOnClickListener(this);
		newButton.setOnClickListener(this);
		showList(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_hot:
			showList(true);
			break;
		case R.id.btn_new:
			showList(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Each list is created on its first show and kept (hidden) while the other one shows.
	 */
	private void showList(boolean hot) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		if (hot) {
			if (hotFragment == null) {
				hotFragment = new HotLiveFragment();
				hotFragment.setArguments(typeArguments());
				transaction.add(R.id.id_content, hotFragment);
			}
			show(transaction, hotFragment, newFragment);
		} else {
			if (newFragment == null) {
				newFragment = new NewLiveFragment();
				newFragment.setArguments(typeArguments());
				transaction.add(R.id.id_content, newFragment);
			}
			show(transaction, newFragment, hotFragment);
		}
		transaction.commit();
		hotButton.setBackgroundResource(hot ? R.drawable.right_press : R.drawable.right_normal);
		hotButton.setTextColor(getResources().getColor(hot ? R.color.white : R.color.color_333));
		newButton.setBackgroundResource(hot ? R.drawable.left_normal : R.drawable.left_press);
		newButton.setTextColor(getResources().getColor(hot ? R.color.color_333 : R.color.white));
	}

	private static void show(FragmentTransaction transaction, Fragment shown, Fragment hidden) {
		transaction.show(shown);
		if (hidden != null) {
			transaction.hide(hidden);
		}
	}

	private Bundle typeArguments() {
		Bundle arguments = new Bundle();
		arguments.putString("videoType", videoType);
		return arguments;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 11 && resultCode == 12 && data != null) {
			int id = data.getIntExtra("id", 0);
			if (hotFragment != null) {
				hotFragment.setClickNum(id);
			}
			if (newFragment != null) {
				newFragment.setClickNum(id);
			}
		}
	}
}
