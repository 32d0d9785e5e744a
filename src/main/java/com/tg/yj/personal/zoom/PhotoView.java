/*
 * Shows a picture through one image matrix built from two parts. baseMatrix fits and centres the
 * drawable in the view and is rebuilt on a new drawable or a new size; zoomMatrix holds the user's
 * zoom and pan on top of it. The gesture detectors change zoomMatrix, then applyMatrix combines
 * the two into the drawn matrix. The zoom level is read from zoomMatrix alone, so 1 means fitted,
 * and touch handling uses it to decide whether the parent may take the gesture.
 */
package com.tg.yj.personal.zoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView for a photo page: the picture fits the view, pinching zooms it (up to 4x), a double
 * tap zooms in to 2x or back out, and a drag moves a zoomed picture. While the picture is not
 * zoomed, swipes go on to the parent (the pager).
 */
public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private Matrix baseMatrix = new Matrix();
	private Matrix zoomMatrix = new Matrix();
	private Matrix drawMatrix = new Matrix();
	/**
	 * Scratch array that getZoom reuses on every read.
	 */
	private float[] values = new float[9];
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getZoom();
				// Clamps the step so the resulting zoom stays between 1 and MAX_SCALE: at zoom 3,
				// a factor of 2 is cut to 4/3, which gives zoom 4.
				float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				// Once back at fit size, the reset also drops any leftover pan.
				if (factor <= 1f / scale) {
					zoomMatrix.reset();
				}
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (getZoom() > 1f) {
					zoomMatrix.reset();
				} else {
					zoomMatrix.postScale(2f, 2f, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning applies only while zoomed; at fit size the drag is left to the parent.
				if (getZoom() > 1f) {
					zoomMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}
		});
	}

	private float getZoom() {
		zoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		if (getParent() != null) {
			// The parent may intercept only when the picture is not zoomed and a single finger is
			// down, so a pager gets the swipes of an unzoomed picture.
			getParent().requestDisallowInterceptTouchEvent(getZoom() > 1f || event.getPointerCount() > 1);
		}
		return true;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// zoomMatrix is null if this runs from the ImageView constructor, before this class's
		// fields are initialised. Otherwise a new picture starts unzoomed.
		if (zoomMatrix != null) {
			zoomMatrix.reset();
			updateBaseMatrix();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	/**
	 * Fits the picture into the view, centred.
	 */
	private void updateBaseMatrix() {
		Drawable drawable = getDrawable();
		// Without a drawable, or before the view has a size, there is nothing to fit;
		// onSizeChanged calls this again once the size is known.
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		RectF source = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		RectF target = new RectF(0, 0, getWidth(), getHeight());
		baseMatrix.setRectToRect(source, target, Matrix.ScaleToFit.CENTER);
		applyMatrix();
	}

	private void applyMatrix() {
		drawMatrix.set(baseMatrix);
		// postConcat applies the zoom after the base fit, so zoom and pan act in view coordinates.
		drawMatrix.postConcat(zoomMatrix);
		setImageMatrix(drawMatrix);
	}
}
