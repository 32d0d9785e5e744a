/*
 * Holds the settings of one swipe menu button as plain fields read back through getters: the title
 * is drawn in white at size 14 unless changed, and id and width stay 0 until set. The context is
 * the only thing kept besides these values, and it serves only to turn an icon resource id into a
 * Drawable.
 */
package com.tg.yj.personal.view.swipemenu.bean;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a width in pixels, a background, and a title and/or an icon.
 */
public class SwipeMenuItem {

	/**
	 * Kept for the item's lifetime, but read only by setIcon to reach the resources.
	 */
	private Context context;
	private int id;
	private String title;
	private Drawable icon;
	private Drawable background;
	private int titleColor = Color.WHITE;
	private int titleSize = 14;
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Drawable getIcon() {
		return icon;
	}

	/**
	 * Unlike setBackground, this takes a resource id and resolves it at once through the context,
	 * so the icon field holds a ready Drawable.
	 */
	public void setIcon(int resId) {
		icon = context.getResources().getDrawable(resId);
	}

	public Drawable getBackground() {
		return background;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public int getTitleColor() {
		return titleColor;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	/**
	 * In sp.
	 */
	public int getTitleSize() {
		return titleSize;
	}

	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
