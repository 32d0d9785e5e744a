/*
 * Shows a screen-filling, transparent popup below an anchor view, with one or two text buttons.
 * The two setters only store the text and listener; showPopWindow inflates the layout anew each
 * time, reads the stored values at that moment, and replaces the popupWindow field. A tap on the
 * background layout closes the popup, and the second row is hidden when its text is empty.
 */
package com.tg.yj.personal.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tg.yj.personal.R;

public class AddPopupWindow {

    private LinearLayout mainLayout;

    private TextView button01View;
    private LinearLayout layout02;
    private TextView button02View;

    private PopupWindow popupWindow;
    private Context context;
    private OnClickListener button01Listener;
    private OnClickListener button02Listener;
    private String button01Text;
    private String button02Text;

    public AddPopupWindow(Context context) {
        this.context = context;
    }

    /**
     * Closes only the most recently shown popup, and does nothing if none has been shown yet.
     */
    public void dismissPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Takes effect only on the next showPopWindow call, because the values are read when the view
     * is built.
     */
    public void setButton01(String text, OnClickListener listener) {
        button01Text = text;
        button01Listener = listener;
    }

    public void setButton02(String text, OnClickListener listener) {
        button02Text = text;
        button02Listener = listener;
    }

    public void showPopWindow(View v) {
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_pop, null);
        // MATCH_PARENT in both directions, so the root layout covers the screen area below the
        // anchor and can catch taps that miss the buttons.
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // ColorDrawable(0) is fully transparent, so whatever lies underneath shows through the
        // full-screen window.
        Drawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        mainLayout = (LinearLayout) layout.findViewById(R.id.ll_pop_main);
        mainLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        button01View = (TextView) layout.findViewById(R.id.tv_01);
        button01View.setText(button01Text);
        button01View.setOnClickListener(button01Listener);
        layout02 = (LinearLayout) layout.findViewById(R.id.ll_02);
        button02View = (TextView) layout.findViewById(R.id.tv_02);
        button02View.setText(button02Text);
        button02View.setOnClickListener(button02Listener);
        // With null or empty text, the whole second row is removed from the layout, not just its
        // label.
        if (TextUtils.isEmpty(button02Text)) {
            layout02.setVisibility(View.GONE);
        }

        popupWindow.showAsDropDown(v);

    }

}
