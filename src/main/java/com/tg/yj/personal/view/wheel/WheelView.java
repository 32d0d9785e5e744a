/*
 * Draws a column of numeric items from a NumericWheelAdapter and lets a vertical drag change the
 * current item. Touch moves feed scrollBy, which keeps scrollOffset within half an item and steps
 * currentItem through setCurrentItem each time a whole item is passed. onDraw paints the items
 * around currentItem, shifted by that offset. Releasing the finger drops the offset, so the wheel
 * rests on the current item, and the registered listeners hear when a drag starts and when it
 * ends. The label is drawn right of the current item, and measuring makes room for it.
 */
package com.tg.yj.personal.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel. Dragging moves the items; on release the wheel settles on the item in
 * the middle, which is the current item. A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {

	/**
	 * The default measured height is this many item heights.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private NumericWheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int itemHeight;
	private float lastY;
	private float scrollOffset;
	/**
	 * True from the first move of a drag until release, so each listener is told once per drag.
	 */
	private boolean scrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 18sp in pixels: with scaledDensity 2 the text is 36 px, itemHeight is 72 px and the
		// default height is 360 px.
		float textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
		itemPaint.setTextSize(textSize);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setTextSize(textSize);
		currentPaint.setColor(Color.BLACK);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		itemHeight = (int) (textSize * 2);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// Re-applies the current index so it is wrapped or clamped to the new item count.
		setCurrentItem(currentItem);
		requestLayout();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the items wraps on a cyclic wheel and is clamped otherwise.
	 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		// With no adapter or no items, the index is stored unchanged.
		if (count > 0) {
			if (cyclic) {
				// Also wraps negatives: with 10 items, -1 becomes 9 and 12 becomes 2.
				index = ((index % count) + count) % count;
			} else {
				index = Math.max(0, Math.min(index, count - 1));
			}
		}
		currentItem = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float width = 0;
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				width = Math.max(width, itemPaint.measureText(adapter.getItem(i)));
			}
		}
		width += labelWidth();
		// Gives half an item height of room on each side of the widest item and the label.
		int padding = itemHeight / 2;
		setMeasuredDimension(resolveSize((int) width + 2 * padding, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	/** The room the label takes right of the items, with its gap (0 without a label). */
	private float labelWidth() {
		return label == null ? 0 : currentPaint.measureText(label) + 4;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// the items and the label right of them are centred together
		float centerX = (getWidth() - labelWidth()) / 2f;
		float centerY = getHeight() / 2f;
		// ascent is negative, so this moves the baseline down far enough to put the middle of the
		// glyphs on the slot's centre.
		float textOffset = -(currentPaint.ascent() + currentPaint.descent()) / 2;
		// Runs from -3 to 3, that is the five visible slots plus one beyond each edge, so an item
		// sliding in during a drag is already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollOffset + textOffset;
			// Only the slot at the centre uses the black paint.
			canvas.drawText(adapter.getItem(index), centerX, y, i == 0 ? currentPaint : itemPaint);
		}
		// The two lines bound the middle slot, half an item height above and below the centre.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, itemPaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, itemPaint);
		if (label != null) {
			float itemWidth = currentPaint.measureText(adapter.getItem(currentItem));
			// Places the label 4 px right of the current item's text, matching the gap that
			// labelWidth counts.
			canvas.drawText(label, centerX + itemWidth / 2 + currentPaint.measureText(label) / 2 + 4,
					centerY + textOffset, currentPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps a scrolling parent from taking over a vertical drag on the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			scrollBy(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Dropping the offset snaps the wheel onto the current item, with no animation.
			scrollOffset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		// Consuming every event keeps the rest of the gesture coming here.
		return true;
	}

	/**
	 * Moves the items by dy pixels; every whole item passed changes the current item.
	 */
	private void scrollBy(float dy) {
		scrollOffset += dy;
		int count = adapter.getItemsCount();
		// Dragging down (positive dy) moves to earlier items. With itemHeight 72 and an offset of
		// 50, 50 > 36, so the offset becomes -22 and the item before becomes current.
		while (scrollOffset > itemHeight / 2f) {
			if (!cyclic && currentItem == 0) {
				// On a non-cyclic wheel at its first item, the offset stops at half an item, so
				// the list cannot be dragged past its end.
				scrollOffset = Math.min(scrollOffset, itemHeight / 2f);
				break;
			}
			scrollOffset -= itemHeight;
			setCurrentItem(currentItem - 1);
		}
		while (scrollOffset < -itemHeight / 2f) {
			if (!cyclic && currentItem == count - 1) {
				scrollOffset = Math.max(scrollOffset, -itemHeight / 2f);
				break;
			}
			scrollOffset += itemHeight;
			setCurrentItem(currentItem + 1);
		}
		invalidate();
	}
}
