/*
 * Draws the image drawable as a circle in the middle of the view, in layers: an optional fill
 * disc, then the picture centre-cropped through a bitmap shader, then an optional ring. The radius
 * comes from the smaller padded side. Without overlay, the picture and fill shrink by the border
 * width so the ring surrounds them; with overlay they keep the full radius and the ring covers
 * their edge. toBitmap turns the drawable into a bitmap for the shader. The ImageView's own onDraw
 * is not called, so scaleType has no effect here.
 */
package com.tg.yj.personal.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tg.yj.personal.R;

/**
 * ImageView that shows its picture cropped to a circle, with an optional border
 * (civ_border_width, civ_border_color; civ_border_overlay draws it over the picture) and a fill
 * colour behind it (civ_fill_color).
 */
public class CircleImageView extends ImageView {

	private int borderWidth;
	private int borderColor;
	private boolean borderOverlay;
	private int fillColor;
	private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
		borderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
		fillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// outer is half the smaller padded side, but the circle is centred on the whole view, so
		// unequal padding changes the size without moving the centre.
		float outer = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float inner = borderOverlay ? outer : outer - borderWidth;
		// Transparent is the default and means no fill disc.
		if (fillColor != Color.TRANSPARENT) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fillColor);
			canvas.drawCircle(cx, cy, inner, paint);
		}
		// inner is zero or negative when the border is at least as wide as the radius, and then no
		// picture is drawn.
		if (bitmap != null && inner > 0) {
			// Centre-crop the picture onto the circle.
			float scale = Math.max(2 * inner / bitmap.getWidth(), 2 * inner / bitmap.getHeight());
			shaderMatrix.setScale(scale, scale);
			// After scaling, the picture is shifted so that its centre lands on the view's centre.
			shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			shader.setLocalMatrix(shaderMatrix);
			bitmapPaint.setShader(shader);
			canvas.drawCircle(cx, cy, inner, bitmapPaint);
		}
		if (borderWidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			paint.setColor(borderColor);
			// A stroke is centred on its path, so a radius of outer minus half the width keeps the
			// whole ring inside outer.
			canvas.drawCircle(cx, cy, outer - borderWidth / 2f, paint);
		}
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size report -1, so each side is at least 1 px, because
		// createBitmap rejects sizes of zero or less.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		// Non-bitmap drawables are drawn into a new ARGB bitmap at their intrinsic size every time
		// onDraw runs.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
