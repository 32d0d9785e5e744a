package com.tg.yj.personal.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tg.yj.personal.R;

/**
 * Dial pad in a popup window. Every key is handed to the owner's click listener, which tells the
 * keys apart by their ids (num0..num9, btn_star, btn_pound, btn_call, btn_delete, btn_hide_keboard).
 */
public class KeyboardPopupWindow extends PopupWindow {

	private static final int[] KEY_IDS = { R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4, R.id.num5,
			R.id.num6, R.id.num7, R.id.num8, R.id.num9, R.id.btn_star, R.id.btn_pound, R.id.btn_call,
			R.id.btn_delete, R.id.btn_hide_keboard };

	public KeyboardPopupWindow(Context context, View.OnClickListener keyListener) {
		super(context);
		View keyboard = LayoutInflater.from(context).inflate(R.layout.keyboard, null);
		for (int id : KEY_IDS) {
			keyboard.findViewById(id).setOnClickListener(keyListener);
		}
		setContentView(keyboard);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(0));
	}
}
