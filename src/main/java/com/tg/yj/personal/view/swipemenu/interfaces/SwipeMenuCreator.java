package com.tg.yj.personal.view.swipemenu.interfaces;

import com.tg.yj.personal.view.swipemenu.bean.SwipeMenu;

/**
 * Fills the swipe menu of a list row with its items.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
