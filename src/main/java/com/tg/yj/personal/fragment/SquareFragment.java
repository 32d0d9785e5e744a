/*
 * Hosts four list pages in a ViewPager under a tab strip (live, splendid, share and collect), plus
 * a search button. Tab clicks only move the pager, and the pager's page-selected callback
 * highlights the tab and refreshes that page, so clicks and swipes take one path. The fragments
 * list is the pager's data, with indexes 0 to 3 matching the tab positions. currentPosition sends
 * click-count updates from onActivityResult to the page on screen.
 */
package com.tg.yj.personal.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.SearchActivity;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SquareFragment extends Fragment implements View.OnClickListener {

	private ViewPager viewPager;
	private FragmentPagerAdapter pagerAdapter;
	
	private LiveFragment liveFragment;
	private SplendidFragment splendidFragment;
	private ShareFragment2 shareFragment;
	private CollectFragment collectFragment;
	
	private View liveLine, splendidLine, shareLine, collectLine;
	private TextView liveTab, splendidTab, shareTab, collectTab;
	private ImageView searchButton;
	
	/**
	 * The order of insertion sets the page positions: 0 live, 1 splendid, 2 share, 3 collect.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	// 当前显示的fragment位置
	private int currentPosition = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_square, container, false);
		viewPager = (ViewPager) view.findViewById(R.id.id_viewpager);
		
		liveLine = view.findViewById(R.id.view_live_line);
		splendidLine = view.findViewById(R.id.view_splendid_line);
		shareLine = view.findViewById(R.id.view_share_line);
		collectLine = view.findViewById(R.id.view_collect_line);
		
		liveTab = (TextView) view.findViewById(R.id.txt_live);
		splendidTab = (TextView) view.findViewById(R.id.txt_splendid);
		shareTab = (TextView) view.findViewById(R.id.txt_share);
		collectTab = (TextView) view.findViewById(R.id.txt_collect);
		
		liveTab.setOnClickListener(this);
		splendidTab.setOnClickListener(this);
		shareTab.setOnClickListener(this);
		collectTab.setOnClickListener(this);
		
		searchButton = (ImageView) view.findViewById(R.id.img_search);
		searchButton.setOnClickListener(this);
		
		// Must run before the adapter is set, because getCount and getItem read the fragments
		// list.
		initFragments();
		
		// Uses the child fragment manager so the pages are owned by this fragment.
		pagerAdapter = new SquarePagerAdapter(getChildFragmentManager());
		
		viewPager.setAdapter(pagerAdapter);
		// selectTab is reached only through the listener added below, which is registered after
		// this call.
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		return view;
	}

	/**
	 * The null checks stop a second onCreateView on the same instance from adding duplicate pages
	 * to the list.
	 */
	private void initFragments() {
		if (liveFragment == null) {
			liveFragment = new LiveFragment();
			fragments.add(liveFragment);
		}
		
		if (splendidFragment == null) {
			splendidFragment = new SplendidFragment();
			fragments.add(splendidFragment);
		}
		
		if (shareFragment == null) {
			shareFragment = new ShareFragment2();
			fragments.add(shareFragment);
		}
		
		if (collectFragment == null) {
			collectFragment = new CollectFragment();
			fragments.add(collectFragment);
		}
	}
	
	/**
	 * Clears every tab, then highlights the chosen one. Positions 1 and 2 also start a header
	 * refresh, position 3 sets the collect page's inner pager to 0, and position 0 only changes
	 * the highlight.
	 */
	private void selectTab(int position) {
		LogUtil.i("position " + position);
		
		currentPosition = position;
		
		resetTabs();
		if (position == 0) {
			liveLine.setVisibility(View.VISIBLE);
			liveTab.setTextColor(getResources().getColor(R.color.white));
		} else if (position == 1) {
			splendidLine.setVisibility(View.VISIBLE);
			splendidTab.setTextColor(getResources().getColor(R.color.white));
			
			if (splendidFragment != null) {
				splendidFragment.headerRefreshing();
			}
		} else if (position == 2) {
			shareLine.setVisibility(View.VISIBLE);
			shareTab.setTextColor(getResources().getColor(R.color.white));
			
			if (shareFragment != null) {
				shareFragment.headerRefreshing();
			}
		} else if (position == 3) {
			collectLine.setVisibility(View.VISIBLE);
			collectTab.setTextColor(getResources().getColor(R.color.white));
			
			if (collectFragment != null) {
				collectFragment.setCurrentPager(0);
			}
		}
	}
	
	/**
	 * Hides all indicator lines and greys all tab labels, so selectTab can then mark a single tab.
	 */
	private void resetTabs() {
		liveLine.setVisibility(View.INVISIBLE);
		splendidLine.setVisibility(View.INVISIBLE);
		shareLine.setVisibility(View.INVISIBLE);
		collectLine.setVisibility(View.INVISIBLE);
		
		liveTab.setTextColor(getResources().getColor(R.color.title_unselected));
		splendidTab.setTextColor(getResources().getColor(R.color.title_unselected));
		shareTab.setTextColor(getResources().getColor(R.color.title_unselected));
		collectTab.setTextColor(getResources().getColor(R.color.title_unselected));
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (currentPosition == 0 && liveFragment != null) {
			liveFragment.setClickNum(data.getIntExtra("id", 0));
		} else if (currentPosition == 1 && splendidFragment != null) {
			splendidFragment.setClickNum(data.getIntExtra("id", 0));
		} else if (currentPosition == 2 && shareFragment != null) {
			shareFragment.setClickNum(data.getIntExtra("id", 0));
		} else if (currentPosition == 3 && collectFragment != null) {
			collectFragment.setClickNum(data.getIntExtra("id", 0));
		}
	}

	@Override
	public void onClick(View view) {
		// Tab clicks only change the pager page; the highlight and refresh follow from
		// onPageSelected.
		switch (view.getId()) {
		case R.id.txt_live:
			
			viewPager.setCurrentItem(0);
			break;
		case R.id.txt_splendid:
			
			viewPager.setCurrentItem(1);
			break;
		case R.id.txt_share:
			
			viewPager.setCurrentItem(2);
			break;
		case R.id.txt_collect:
			
			viewPager.setCurrentItem(3);
			break;
		case R.id.img_search:
			
			// Search opens a separate activity and leaves the pager unchanged.
			startActivity(new Intent(getActivity(), SearchActivity.class));
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Serves pages straight from the fragments list, so its count is the number of pages
	 * initFragments created.
	 */
	class SquarePagerAdapter extends FragmentPagerAdapter {

		public SquarePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}
	
}
