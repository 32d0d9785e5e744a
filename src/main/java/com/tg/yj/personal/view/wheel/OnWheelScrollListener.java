package com.tg.yj.personal.view.wheel;

/**
 * Told when the user starts and ends dragging a wheel.
 */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
