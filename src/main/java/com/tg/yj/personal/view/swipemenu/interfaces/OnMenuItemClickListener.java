package com.tg.yj.personal.view.swipemenu.interfaces;

import com.tg.yj.personal.view.swipemenu.bean.SwipeMenu;

/**
 * Told which item (index in the menu) of which row (adapter position) was tapped.
 */
public interface OnMenuItemClickListener {

	void onMenuItemClick(int position, SwipeMenu menu, int index);
}
