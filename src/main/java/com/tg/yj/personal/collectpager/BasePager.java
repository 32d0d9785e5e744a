package com.tg.yj.personal.collectpager;

import android.app.Activity;
import android.view.View;

/**
 * A page of CollectFragment: builds its view once, when it is created; CollectFragment puts
 * mRootView into its content area and calls initData each time the page is shown.
 */
public abstract class BasePager {

    protected Activity mActivity;

    public View mRootView;

    public BasePager(Activity activity) {
        mActivity = activity;
        mRootView = initViews();
    }

    public abstract View initViews();

    public void initData() {
    }
}
