/*
 * Adds a pull-to-refresh header above the content of a vertical LinearLayout and a pull-to-load
 * footer below it. onInterceptTouchEvent takes a gesture once startPull finds a move past the
 * touch slop, in a direction whose listener is set, with the content at that end. onTouchEvent
 * then passes half the pulled distance to showPull, which reveals the header or footer through
 * padding and reports whether the release threshold is passed. On release, headerRefreshing or
 * footerRefreshing starts the refresh and calls the listener; otherwise the header or footer is
 * hidden again. New pulls are refused while either side is refreshing.
 */
package com.tg.yj.personal.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tg.yj.personal.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Vertical layout around a list or scroll view. Pulling down when the content is at its top
 * shows the header and, once released past the header's height, starts a header refresh; pulling
 * up at the bottom does the same with the footer. A refresh stays on until the owner calls
 * onHeaderRefreshComplete / onFooterRefreshComplete. A pull without a listener is ignored.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Header and footer states: IDLE is hidden; PULL_TO_REFRESH is pulled less than its height;
	 * RELEASE_TO_REFRESH is pulled at least its height; REFRESHING waits for the owner's complete
	 * call.
	 */
	private static final int IDLE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/**
	 * Direction of the gesture in progress; it stays PULL_NONE until startPull accepts a move.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private View headerView, footerView;
	private View headerImage, headerProgress, footerImage, footerProgress;
	private TextView headerTip, footerTip, headerTime;
	private int headerHeight, footerHeight;
	private int headerState = IDLE, footerState = IDLE;
	private int pullState = PULL_NONE;
	/**
	 * lastY is the raw screen Y of the last handled event. pullDistance sums the moves since the
	 * pull was accepted and is positive downward.
	 */
	private int lastY, pullDistance;
	private int touchSlop;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		headerImage = headerView.findViewById(R.id.ptrf_iv_image);
		headerProgress = headerView.findViewById(R.id.ptrf_pb_progress);
		headerTip = (TextView) headerView.findViewById(R.id.ptrf_tv_tip);
		headerTime = (TextView) headerView.findViewById(R.id.ptrf_tv_last_login_time);
		footerView = inflater.inflate(R.layout.pull_to_refresh_footer, this, false);
		footerImage = footerView.findViewById(R.id.pull_to_load_image);
		footerProgress = footerView.findViewById(R.id.pull_to_load_progress);
		footerTip = (TextView) footerView.findViewById(R.id.ptrf_tv_tip);
		// Heights are measured once, unconstrained, before the views are added. showPull uses them
		// both as the release threshold and as the hidden offset.
		headerHeight = measureHeight(headerView);
		footerHeight = measureHeight(footerView);
		headerView.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
		// The header goes in at index 0 before the inflated children are appended, so it ends up
		// above them.
		addView(headerView, 0);
	}

	private static int measureHeight(View view) {
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Content that fills the view shares the height with the header and footer, so both can
		// show beside it.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = (LayoutParams) child.getLayoutParams();
			// With height 0 and weight 1, the content takes what the header and footer leave: a
			// 600 px view with a 100 px header shown gives the content 500 px.
			if (child != headerView && params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
				params.height = 0;
				params.weight = 1;
			}
		}
		// Appended after the inflated children, so the footer is the last child.
		addView(footerView);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	/**
	 * Shows the header as refreshing and calls the header listener, as a pull would.
	 */
	public void headerRefreshing() {
		headerState = REFRESHING;
		headerView.setVisibility(View.VISIBLE);
		// Zero padding shows the whole header and undoes the negative top padding left by
		// showPull.
		headerView.setPadding(0, 0, 0, 0);
		headerImage.setVisibility(View.GONE);
		headerProgress.setVisibility(View.VISIBLE);
		headerTip.setText(R.string.refreshing_label);
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	/**
	 * Shows the footer as loading and calls the footer listener.
	 */
	private void footerRefreshing() {
		footerState = REFRESHING;
		footerView.setVisibility(View.VISIBLE);
		footerView.setPadding(0, 0, 0, 0);
		footerImage.setVisibility(View.GONE);
		footerProgress.setVisibility(View.VISIBLE);
		footerTip.setText(R.string.refreshing_label);
		if (footerListener != null) {
			footerListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		if (headerState == REFRESHING) {
			// Short pulls also end here, so the update time is written only when a refresh really
			// ran.
			headerTime.setText(getContext().getString(R.string.lastest_update)
					+ new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
		}
		headerState = IDLE;
		headerView.setVisibility(View.GONE);
	}

	public void onFooterRefreshComplete() {
		footerState = IDLE;
		footerView.setVisibility(View.GONE);
	}

	/**
	 * Depth-first search for the first visible AdapterView or ScrollView, skipping the header and
	 * footer. A null result means no such view was found.
	 */
	private View findContent(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child == headerView || child == footerView || child.getVisibility() != View.VISIBLE) {
				continue;
			}
			if (child instanceof AdapterView || child instanceof ScrollView) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = findContent((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private boolean contentAtTop(View content) {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			// An empty list counts as at the top. Otherwise the first row shown must be item 0,
			// and its top must not be above the list's top padding.
			return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
					&& list.getChildAt(0).getTop() >= list.getPaddingTop());
		}
		// A ScrollView or any other view is at the top when its scroll offset is zero or less, and
		// with no content found the check passes.
		return content == null || content.getScrollY() <= 0;
	}

	private boolean contentAtBottom(View content) {
		if (content instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) content;
			int count = list.getChildCount();
			// At the bottom when the last adapter item is visible and its bottom edge lies within
			// the list's bottom padding.
			return count == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		if (content instanceof ScrollView) {
			ScrollView scroll = (ScrollView) content;
			// A ScrollView is at the bottom once its child's height fits within the scroll offset
			// plus its own height. A 1000 px child in a 400 px view at scrollY 600 gives 1000 <=
			// 1000.
			return scroll.getChildCount() == 0
					|| scroll.getChildAt(0).getHeight() <= scroll.getScrollY() + scroll.getHeight();
		}
		// Any other view, or none at all, counts as at the bottom.
		return true;
	}

	/**
	 * Decides from a vertical move of deltaY whether this view takes the gesture, and which way.
	 */
	private boolean startPull(int deltaY) {
		// While either side is refreshing, no pull starts in either direction. Moves under the
		// touch slop stay with the child views.
		if (headerState == REFRESHING || footerState == REFRESHING || Math.abs(deltaY) < touchSlop) {
			return false;
		}
		View content = findContent(this);
		// A positive delta means the finger moved down the screen.
		if (deltaY > 0 && headerListener != null && contentAtTop(content)) {
			pullState = PULL_DOWN;
		} else if (deltaY < 0 && footerListener != null && contentAtBottom(content)) {
			pullState = PULL_UP;
		} else {
			return false;
		}
		// Callers move lastY to the current point when this returns true, so the distance counts
		// only from where the pull was accepted.
		pullDistance = 0;
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			// Each new touch clears the last direction, so the next move must pass startPull
			// again.
			pullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Returning true takes the rest of the gesture from the child. Later moves arrive in
			// onTouchEvent with pullState already set.
			if (startPull(y - lastY)) {
				lastY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			pullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// Reached when no child took the touch, so the down event came here directly, and the
			// pull is started here instead of in the intercept.
			if (pullState == PULL_NONE) {
				if (startPull(y - lastY)) {
					lastY = y;
				}
				break;
			}
			pullDistance += y - lastY;
			lastY = y;
			// Both sides reveal at half the finger's movement, so a 100 px header needs a 200 px
			// drag to reach RELEASE_TO_REFRESH. The footer negates the distance because its pull
			// goes up.
			if (pullState == PULL_DOWN) {
				headerState = showPull(headerView, headerImage, headerProgress, headerTip, headerHeight,
						pullDistance / 2, true);
			} else {
				footerState = showPull(footerView, footerImage, footerProgress, footerTip, footerHeight,
						-pullDistance / 2, false);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release past the threshold starts the refresh; a shorter pull hides the view again
			// through the complete method.
			if (pullState == PULL_DOWN) {
				if (headerState == RELEASE_TO_REFRESH) {
					headerRefreshing();
				} else {
					onHeaderRefreshComplete();
				}
			} else if (pullState == PULL_UP) {
				if (footerState == RELEASE_TO_REFRESH) {
					footerRefreshing();
				} else {
					onFooterRefreshComplete();
				}
			}
			pullState = PULL_NONE;
			break;
		}
		// Returning true keeps the later events of the gesture coming here, including when the
		// down event of a touch was not taken by any child.
		return true;
	}

	/**
	 * Shows offset pixels of a header or footer being pulled and returns its new state.
	 */
	private int showPull(View view, View image, View progress, TextView tip, int height, int offset,
			boolean header) {
		// A pull reversed past its start gives a negative offset, which is clamped so the view
		// stays fully hidden.
		offset = Math.max(offset, 0);
		view.setVisibility(View.VISIBLE);
		if (header) {
			// A top padding of offset minus height hides all but offset pixels. With a 100 px
			// header, offset 30 gives padding -70 and 30 px shown; offset 120 gives +20, a gap
			// above the full header.
			view.setPadding(0, offset - height, 0, 0);
		} else {
			// The footer uses bottom padding the same way, so it shows from its top edge downward
			// as the pull grows.
			view.setPadding(0, 0, 0, offset - height);
		}
		image.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		// The release threshold is reached when the offset reaches the full height.
		boolean release = offset >= height;
		if (header) {
			tip.setText(release ? R.string.header_release_refresh : R.string.header_pull_release);
		} else {
			tip.setText(release ? R.string.footer_release_label : R.string.footer_pull_label);
		}
		return release ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
