/*
 * Lays out a flow of tags: onMeasure and onLayout walk the visible children with the same wrapping
 * rule, so the rows that are measured are the rows that are placed. A child goes to a new row when
 * it would pass the right edge, unless it is the first in its row, so a child wider than the row
 * still gets a row to itself. setOnMultipleTVItemClickListener attaches click handlers to the
 * children present at that moment, numbered by child index.
 */
package com.tg.yj.personal.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.tg.yj.personal.R;

/**
 * Lays its children (tags) out in rows, left to right, starting a new row when one is full.
 * textWordMargin and textLineMargin space them. A tap on a tag calls the listener with the tag's
 * position.
 */
public class MultipleTextViewGroup extends ViewGroup {

	private int wordMargin;
	private int lineMargin;
	private OnMultipleTVItemClickListener listener;

	public MultipleTextViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultipleTextViewGroup);
		wordMargin = a.getDimensionPixelSize(R.styleable.MultipleTextViewGroup_textWordMargin, 0);
		lineMargin = a.getDimensionPixelSize(R.styleable.MultipleTextViewGroup_textLineMargin, 0);
		a.recycle();
	}

	public void setOnMultipleTVItemClickListener(OnMultipleTVItemClickListener listener) {
		this.listener = listener;
		// Children added after this call get no handler, and the position is the child index,
		// which also counts GONE children.
		for (int i = 0; i < getChildCount(); i++) {
			final int position = i;
			getChildAt(i).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The field is read at click time, so calling the setter again with another
					// listener redirects every tag.
					if (MultipleTextViewGroup.this.listener != null) {
						MultipleTextViewGroup.this.listener.onMultipleTVItemClick(v, position);
					}
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		// With no width limit, all children go on one row.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			maxWidth = Integer.MAX_VALUE;
		}
		int x = 0, rowHeight = 0, height = 0, width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// x > 0 keeps the first child of each row in place even when it is too wide, so no row
			// is ever empty.
			if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
				height += rowHeight + lineMargin;
				x = 0;
				rowHeight = 0;
			}
			x += child.getMeasuredWidth() + wordMargin;
			// x carries a trailing word margin after each child, and subtracting it gives the
			// row's true width. Three 50 px tags with a 10 px margin give x = 180 and width 170.
			width = Math.max(width, x - wordMargin);
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		// The loop adds a row's height only when the next row starts, so the last row is added
		// here.
		height += rowHeight;
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Wrapping uses the given width minus the right padding, which matches maxWidth in
		// onMeasure when the view got the width it measured for.
		int maxX = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxX) {
				y += rowHeight + lineMargin;
				x = getPaddingLeft();
				rowHeight = 0;
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + wordMargin;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}

	public interface OnMultipleTVItemClickListener {
		public void onMultipleTVItemClick(View view, int position);
	}
}
