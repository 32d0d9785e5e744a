/*
 * Draws separator lines between a GridView's cells after the children are drawn, and measures the
 * grid so that it takes the height of all its rows. dispatchDraw finds the column count from the
 * first child's width. It then draws right and bottom edges cell by cell, and finally draws
 * vertical lines across the empty slots of a partial last row.
 */
package com.tg.yj.personal.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.tg.yj.personal.R;

public class CustomGridView extends GridView {

	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomGridView(Context context) {
		super(context);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// drawVGridLine and drawHGridLine
		View view = getChildAt(0);
		if (view == null) {
			return;
		}
		// The column count is the grid width divided by the first cell's width, so 720 / 240 gives
		// 3; every cell is assumed to be the same width.
		int columnNum = getWidth() / view.getWidth();

		int childCount = getChildCount();
		Paint paint = new Paint();
		// 设置画笔的样式为描边
		paint.setStyle(Paint.Style.STROKE);
		// 描边的颜色
		paint.setColor(getContext().getResources().getColor(R.color.content_bg));

		for (int i = 0; i < childCount; i++) {
			View cellView = getChildAt(i);
			// Cells in the last column get only a bottom line, so no line is drawn on the grid's
			// right edge; with 3 columns those are indexes 2, 5, 8 and so on.
			if ((i + 1) % columnNum == 0) {
				// 最后一列
				canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(), cellView.getBottom(),
						paint);
			} else if ((i + 1) > (childCount - (childCount % columnNum))) {
				// 最后一行
				canvas.drawLine(cellView.getRight(), cellView.getTop(), cellView.getRight(), cellView.getBottom(),
						paint);
			} else {
				canvas.drawLine(cellView.getRight(), cellView.getTop(), cellView.getRight(), cellView.getBottom(),
						paint);
				canvas.drawLine(cellView.getLeft(), cellView.getBottom(), cellView.getRight(), cellView.getBottom(),
						paint);
			}
		}

		// This fills the empty slots of a partial row. With 7 cells and 3 columns, 2 slots are
		// empty, so j = 0 and 1 draw lines at the last cell's right edge and one cell width
		// further right.
		if (childCount % columnNum != 0) {
			for (int j = 0; j < (columnNum - childCount % columnNum); j++) {
				View cellView = getChildAt(childCount - 1);
				canvas.drawLine(cellView.getRight() + cellView.getWidth() * j, cellView.getTop(),
						cellView.getRight() + cellView.getWidth() * j, cellView.getBottom(), paint);
			}
		}

	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits in MeasureSpec's 30-bit size field.
		// With AT_MOST, the grid reports its full content height instead of being clipped.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
