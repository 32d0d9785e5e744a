package com.tg.yj.personal.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.yj.personal.R;

/**
 * Non-cancelable dialog with a title, a message and confirm/cancel buttons. The setters change the
 * texts or hide a button's layout. Each button goes through the click listener to confirmYes or
 * confirmNo, and these only dismiss.
 */
public class ConfirmDialog extends Dialog {

	private TextView titleView, contentView, confirmView, cancelView;
	private LayoutInflater inflater;
	/**
	 * Sends each click by view id: the confirm id calls confirmYes, the cancel id calls confirmNo.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_btn_delete_confirm:
				confirmYes();
				break;
			case R.id.dialog_btn_delete_cancel:
				confirmNo();
				break;
			}

		}
	};
	private LinearLayout confirmLayout;
	private LinearLayout cancelLayout;

	public ConfirmDialog(Context context) {
		this(context, R.style.myDialog2);
	}

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
		inflater = LayoutInflater.from(context);
		// Back and outside taps do not close the dialog; only the buttons do.
		setCancelable(false);
		setContentView(createView());
	}

	private View createView() {

		View view = inflater.inflate(R.layout.dialog_confirm, null);
		titleView = (TextView) view.findViewById(R.id.dialog_tv_picture_title);
		// A default title, which setTitle can replace.
		titleView.setText(R.string.dialog_title);
		contentView = (TextView) view.findViewById(R.id.dialog_tv_picture_content);
		confirmView = (TextView) view.findViewById(R.id.dialog_btn_delete_confirm);
		cancelView = (TextView) view.findViewById(R.id.dialog_btn_delete_cancel);
		confirmView.setOnClickListener(clickListener);
		cancelView.setOnClickListener(clickListener);

		cancelLayout = (LinearLayout) view.findViewById(R.id.layout_cancel);
		confirmLayout = (LinearLayout) view.findViewById(R.id.layout_confirm);
		return view;
	}

	/**
	 * Called by the confirm button. It only dismisses, so a caller that needs to act on the choice
	 * overrides it.
	 */
	public void confirmYes() {
		dismiss();
	}

	public void confirmNo() {
		dismiss();
	}

	/**
	 * An overload next to Dialog.setTitle. It writes to the layout's own title view and skips
	 * null.
	 */
	public void setTitle(String text) {
		if (text != null) {
			titleView.setText(text);
		}
	}

	/**
	 * Overrides Dialog.setTitle(int) so the resource goes into the custom title view, not the
	 * window title.
	 */
	@Override
	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	/**
	 * The String setters ignore null and keep the current text; the int setters apply the resource
	 * with no check.
	 */
	public void setContent(String text) {
		if (text != null) {
			contentView.setText(text);
		}
	}

	public void setContent(int resId) {
		contentView.setText(resId);
	}

	public void setConfirmText(int resId) {
		confirmView.setText(resId);
	}

	public void setConfirmText(String text) {
		if (text != null) {
			confirmView.setText(text);
		}
	}

	public void setCancelText(int resId) {
		cancelView.setText(resId);
	}

	public void setCancelText(String text) {
		if (text != null) {
			cancelView.setText(text);
		}
	}

	/**
	 * Hides the whole layout around the confirm button, so no space is left where it was.
	 */
	public void setConfirmVisibilityGone() {
		confirmLayout.setVisibility(View.GONE);
	}

	public void setCancelVisibilityGone() {
		cancelLayout.setVisibility(View.GONE);
	}
}
