package com.tg.yj.personal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top as progress goes from 0 to max (100), with the percent
 * in the middle. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int circleColor = Color.LTGRAY;
	private int circleProgressColor = Color.BLUE;
	private int textColor = Color.BLACK;
	private float roundWidth;
	private int max = 100;
	private volatile int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		roundWidth = 4 * getResources().getDisplayMetrics().density;
	}

	public void setCircleColor(int color) {
		circleColor = color;
		postInvalidate();
	}

	public void setCircleProgressColor(int color) {
		circleProgressColor = color;
		postInvalidate();
	}

	public void setTextColor(int color) {
		textColor = color;
		postInvalidate();
	}

	public void setRoundWidth(float width) {
		roundWidth = width;
		postInvalidate();
	}

	/**
	 * Values are kept within 0..max.
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float center = Math.min(getWidth(), getHeight()) / 2f;
		float radius = center - roundWidth / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(circleColor);
		canvas.drawCircle(center, center, radius, paint);
		paint.setColor(circleProgressColor);
		oval.set(center - radius, center - radius, center + radius, center + radius);
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		paint.setColor(textColor);
		paint.setTextSize(center / 2);
		String text = (100 * progress / max) + "%";
		canvas.drawText(text, center - paint.measureText(text) / 2, center + paint.getTextSize() / 3, paint);
	}
}
