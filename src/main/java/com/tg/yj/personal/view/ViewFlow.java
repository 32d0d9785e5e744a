package com.tg.yj.personal.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.FrameLayout;

import com.tg.yj.personal.R;

/**
 * Shows one adapter view at a time, like a banner. A horizontal swipe goes to the next or the
 * previous position, and the auto-flow timer moves on every time span. The side buffer is the
 * number of real pages (the adapter may report an endless count); the indicator shows
 * position % side buffer.
 */
public class ViewFlow extends FrameLayout {

	private Adapter adapter;
	private int sideBuffer;
	private int currentPosition;
	private CircleFlowIndicator indicator;
	private ViewGroup disallowInterceptView;
	private long timeSpan = 3000;
	private int touchSlop;
	private float downX;
	private Runnable autoFlow = new Runnable() {

		@Override
		public void run() {
			setSelection(currentPosition + 1);
			postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		sideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 3);
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		setSelection(0);
	}

	public void setmSideBuffer(int sideBuffer) {
		this.sideBuffer = sideBuffer;
		updateIndicator();
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		updateIndicator();
	}

	/**
	 * Shows the page at position.
	 */
	public void setSelection(int position) {
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		currentPosition = Math.max(0, Math.min(position, adapter.getCount() - 1));
		View old = getChildCount() > 0 ? getChildAt(0) : null;
		View page = adapter.getView(currentPosition, old, this);
		if (page != old) {
			removeAllViews();
			addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		updateIndicator();
	}

	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	/**
	 * The scroll view around this one; it is kept from taking a horizontal swipe.
	 */
	public void setDisallowInterceptTouch(ViewGroup view) {
		disallowInterceptView = view;
	}

	public void startAutoFlowTimer() {
		removeCallbacks(autoFlow);
		postDelayed(autoFlow, timeSpan);
	}

	public void stopAutoFlowTimer() {
		removeCallbacks(autoFlow);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setSelection(currentPosition);
	}

	private void updateIndicator() {
		if (indicator != null && sideBuffer > 0) {
			indicator.onSwitched(sideBuffer, currentPosition % sideBuffer);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				if (disallowInterceptView != null) {
					disallowInterceptView.requestDisallowInterceptTouchEvent(true);
				}
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float dx = ev.getX() - downX;
			if (Math.abs(dx) > touchSlop) {
				setSelection(dx < 0 ? currentPosition + 1 : currentPosition - 1);
			}
			break;
		}
		return true;
	}
}
