package com.tg.yj.personal.view.swipemenu.pulltorefresh.interfaces;

/**
 * Told when the list is pulled down to refresh, or asked to load more.
 */
public interface IXListViewListener {

	void onRefresh();

	void onLoadMore();
}
