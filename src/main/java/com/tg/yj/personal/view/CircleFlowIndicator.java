/*
 * Draws one dot per page in a horizontal row and marks the current page with the active colour and
 * radius. The ViewFlow pushes the page count and current index in through onSwitched. A change in
 * count asks for a new measure, because the width depends on it, and every call repaints.
 * onMeasure sizes the row as count slots of separation pixels each, and onDraw centres one dot in
 * each slot.
 */
package com.tg.yj.personal.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tg.yj.personal.R;

/**
 * A row of dots under a ViewFlow, one per page; the dot of the current page has the active
 * colour.
 */
public class CircleFlowIndicator extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int activeColor, inactiveColor;
	private float radius, activeRadius, separation;
	private boolean centered;
	private int count;
	private int current;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
		activeColor = a.getColor(R.styleable.CircleFlowIndicator_activeColor, Color.WHITE);
		inactiveColor = a.getColor(R.styleable.CircleFlowIndicator_inactiveColor, Color.GRAY);
		// Defaults scale with screen density: a 4 dp radius, so on a density of 2 the radius is 8
		// px.
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4 * density);
		activeRadius = a.getDimension(R.styleable.CircleFlowIndicator_activeRadius, radius);
		// Separation defaults to four times the radius. An 8 px radius gives 32 px slots, which
		// leaves the dots 16 px apart edge to edge.
		separation = a.getDimension(R.styleable.CircleFlowIndicator_circleSeparation, 4 * radius);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, true);
		a.recycle();
	}

	/**
	 * Called by the ViewFlow when it shows another page.
	 */
	void onSwitched(int count, int current) {
		// Only a change in count alters the measured width, so layout is requested just then; a
		// new current index needs only a redraw.
		if (this.count != count) {
			this.count = count;
			requestLayout();
		}
		this.current = current;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float big = Math.max(radius, activeRadius);
		int width = (int) (count * separation) + getPaddingLeft() + getPaddingRight();
		// Height fits the larger of the two dot sizes; the added pixel makes up for the int cast
		// dropping the fraction of the diameter.
		int height = (int) (2 * big) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		if (centered) {
			// When centred, the left padding is ignored and the row starts half the spare width
			// in. A width of 200 with 3 dots in 32 px slots gives left = (200 - 96) / 2 = 52.
			left = (getWidth() - count * separation) / 2;
		}
		float y = getPaddingTop() + Math.max(radius, activeRadius);
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < count; i++) {
			paint.setColor(i == current ? activeColor : inactiveColor);
			// Each dot sits in the middle of its slot, so in that example dot 1 is at 52 + 32 + 16
			// = 100.
			canvas.drawCircle(left + separation * i + separation / 2, y, i == current ? activeRadius : radius, paint);
		}
	}
}
