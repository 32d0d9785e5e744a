package com.tg.yj.personal.view.indexablelistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with an index bar down its right edge listing the adapter's sections (the adapter is
 * a SectionIndexer). Touching a letter jumps to getPositionForSection of that letter. The bar is
 * on while fast scroll is enabled.
 */
public class IndexableListView extends ListView {

	private boolean indexEnabled;
	private boolean indexing;
	private float barWidth;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		barWidth = 20 * density;
		paint.setColor(Color.GRAY);
		paint.setTextSize(12 * density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		indexEnabled = enabled;
		invalidate();
	}

	private SectionIndexer getIndexer() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		SectionIndexer indexer = getIndexer();
		if (!indexEnabled || indexer == null || indexer.getSections() == null) {
			return;
		}
		Object[] sections = indexer.getSections();
		float step = (float) getHeight() / Math.max(sections.length, 1);
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(String.valueOf(sections[i]), getWidth() - barWidth / 2, step * i + step / 2
					+ paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (inBar(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			indexing = inBar(ev);
		}
		if (!indexing) {
			return super.onTouchEvent(ev);
		}
		SectionIndexer indexer = getIndexer();
		Object[] sections = indexer.getSections();
		int section = (int) (ev.getY() * sections.length / getHeight());
		section = Math.max(0, Math.min(section, sections.length - 1));
		setSelection(indexer.getPositionForSection(section) + getHeaderViewsCount());
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			indexing = false;
		}
		return true;
	}

	private boolean inBar(MotionEvent ev) {
		SectionIndexer indexer = getIndexer();
		return indexEnabled && indexer != null && indexer.getSections() != null
				&& indexer.getSections().length > 0 && ev.getX() >= getWidth() - barWidth;
	}
}
