/*
 * Hosts two switchable content pages, a hot-live page and a wonderful-moment page, inside one
 * frame and drives them from two tab-like buttons. onCreateView builds both pagers once and stores
 * them in `pagers` at indices 0 and 1, which are the positions that onClick passes to
 * setCurrentPager. setCurrentPager moves the chosen pager's root view into the frame, restyles
 * both buttons and records the position in currentIndex. setClickNum reads currentIndex to send a
 * count to whichever pager is showing.
 */
package com.tg.yj.personal.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.collectpager.BasePager;
import com.tg.yj.personal.collectpager.HotLivePager;
import com.tg.yj.personal.collectpager.WonderfulMomentPager;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectFragment extends Fragment implements View.OnClickListener{

    private View rootView;
    private TextView hotLiveButton;
    private TextView wonderfulMomentButton;
    private FrameLayout contentLayout;
    /**
     * Index 0 holds hotLivePager and index 1 holds wonderfulMomentPager, matching the positions
     * used by onClick and setClickNum.
     */
    private List<BasePager> pagers = new ArrayList<>();
    private HotLivePager hotLivePager;
    private WonderfulMomentPager wonderfulMomentPager;

    /**
     * Starts at 0 and is only changed by setCurrentPager, so setClickNum targets the hot-live
     * pager until another page is chosen.
     */
    private int currentIndex = 0;

    private void initViews() {
        hotLiveButton = (TextView) rootView.findViewById(R.id.hot_live);
        hotLiveButton.setOnClickListener(this);
        wonderfulMomentButton = (TextView) rootView.findViewById(R.id.wonderful_moment);
        wonderfulMomentButton.setOnClickListener(this);
        contentLayout = (FrameLayout) rootView.findViewById(R.id.collect_content);
    }

    public void initData() {
        LogUtil.i("initData------------");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hot_live:
                setCurrentPager(0);
                break;
            case R.id.wonderful_moment:
                setCurrentPager(1);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_collect, container, false);
        initViews();
        // The null checks keep a recreated view from adding second copies to `pagers`, which would
        // shift the index-to-pager mapping.
        if (hotLivePager == null){
            hotLivePager = new HotLivePager(getActivity());
            pagers.add(hotLivePager);
        }
        if (wonderfulMomentPager == null){
            wonderfulMomentPager = new WonderfulMomentPager(getActivity());
            pagers.add(wonderfulMomentPager);
        }
        // The frame is left empty here, so no page shows until a button click or an outside call
        // to setCurrentPager.
        contentLayout.removeAllViews();
        return rootView;
    }

    public void setClickNum(int counts) {
        if (currentIndex == 0 && hotLivePager != null) {
            hotLivePager.setClickNum(counts);
        }
        else if (currentIndex == 1 && wonderfulMomentPager != null) {
            wonderfulMomentPager.setClickNum(counts);
        }
    }

    /**
     * Needs onCreateView to have run first; a position other than 0 or 1 makes pagers.get throw
     * IndexOutOfBoundsException.
     */
    public void setCurrentPager(int position){
        currentIndex = position;
        BasePager pager = pagers.get(position);
        contentLayout.removeAllViews();
        // A view can have only one parent, so the pager's root is detached from any earlier
        // container before addView; otherwise addView throws IllegalStateException.
        ViewGroup parent = (ViewGroup) pager.mRootView.getParent();
        if (parent != null){
            parent.removeAllViewsInLayout();
        }
        contentLayout.addView(pager.mRootView);
        pager.initData();
        // Position 0 marks the left button pressed and the right one normal; position 1 does the
        // reverse.
        if (position == 0){
            hotLivePager.headerRefreshing();
            hotLiveButton.setBackgroundResource(R.drawable.left_press);
            hotLiveButton.setTextColor(getResources().getColor(R.color.white));
            wonderfulMomentButton.setBackgroundResource(R.drawable.right_normal);
            wonderfulMomentButton.setTextColor(getResources().getColor(R.color.color_333));
        }
        if (position == 1){
            wonderfulMomentPager.headerRefreshing();
            hotLiveButton.setBackgroundResource(R.drawable.left_normal);
            hotLiveButton.setTextColor(getResources().getColor(R.color.color_333));
            wonderfulMomentButton.setBackgroundResource(R.drawable.right_press);
            wonderfulMomentButton.setTextColor(getResources().getColor(R.color.white));
        }


    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()){

        }
    }

}
