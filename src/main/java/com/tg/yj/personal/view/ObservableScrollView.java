package com.tg.yj.personal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells a listener which way its content scrolls: SCROLL_UP when the content
 * moves up (the user reads further down), SCROLL_DOWN when it moves back towards the top.
 */
public class ObservableScrollView extends ScrollView {

	public static final int SCROLL_UP = 0x01;
	public static final int SCROLL_DOWN = 0x10;

	private ScrollListener scrollListener;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollListener(ScrollListener listener) {
		scrollListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null && t != oldt) {
			scrollListener.scrollOritention(t > oldt ? SCROLL_UP : SCROLL_DOWN);
		}
	}

	public interface ScrollListener {
		public void scrollOritention(int oritention);
	}
}
