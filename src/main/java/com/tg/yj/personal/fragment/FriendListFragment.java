/*
 * Runs a dial pad: a number field filled from a custom popup keypad instead of the system soft
 * keyboard, above a list of stored contacts. Every change to the field re-queries DatabaseStore,
 * puts the result into the shared contacts field and asks the adapter to redraw. Keypad buttons
 * append or remove digits, clear the field, hide the popup or place a call. Tapping a row dials
 * its number, and a long press offers to delete it. The adapter is only created in
 * onActivityCreated, after onCreateView has wired the views, and the text watcher and refreshData
 * depend on that order.
 */
package com.tg.yj.personal.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.personal.DialOutActivity;
import com.tg.yj.personal.db.DatabaseStore;
import com.tg.yj.personal.entity.ContactsInfo;
import com.tg.yj.personal.utils.PreferencesHelper;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.DialogWhiteBGinCenter;
import com.tg.yj.personal.view.KeyboardPopupWindow;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class FriendListFragment extends Fragment {

	/**
	 * Built lazily on the first tap of the number field and reused after that, so it stays null
	 * until the user has tapped the field.
	 */
	private KeyboardPopupWindow keyboardWindow;
	private EditText phoneInput;
	private ImageButton clearButton;
	private ListView listView;
	private ContactAdapter adapter;
	/**
	 * Shared by the fragment and ContactAdapter. It is replaced as a whole rather than edited, and
	 * because the adapter reads this field on every call, a reassignment followed by
	 * notifyDataSetChanged is how the list changes.
	 */
	private List<ContactsInfo> contacts = new ArrayList<ContactsInfo>();
	private DialogWhiteBGinCenter dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_frend_list, container,
				false);
		phoneInput = (EditText) view.findViewById(R.id.dial_phone);
		clearButton = (ImageButton) view.findViewById(R.id.btn_clear);
		// A tap hides any soft keyboard that is open, builds the popup once, and shows it only if
		// it is not already on screen.
		phoneInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				disableShowSoft(getActivity());
				if (keyboardWindow == null) {
					keyboardWindow = new KeyboardPopupWindow(getActivity(),
							keyPadListener);
					keyboardWindow
							.setAnimationStyle(R.style.CustomAlertDialogAnimation);
				}
				if (!keyboardWindow.isShowing()) {
					// The activity's dial_phone view serves only as the anchor for the window
					// token, and gravity places the popup at the bottom centre.
					keyboardWindow.showAtLocation(
							(View) getActivity().findViewById(R.id.dial_phone),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
		phoneInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text loads the full list and hides the clear button; otherwise the typed
				// text is the filter, so typing "13" calls getContactsList("13").
				if (s.toString().length() == 0) {
					contacts = DatabaseStore.getInstance(getActivity())
							.getContactsList();
					clearButton.setVisibility(View.GONE);
				} else {
					contacts = DatabaseStore.getInstance(getActivity())
							.getContactsList(s.toString());
					clearButton.setVisibility(View.VISIBLE);
				}
				// Assumes the adapter already exists; onActivityCreated creates it.
				adapter.notifyDataSetChanged();
			}
		});
		// The clear button shares the keypad listener, which handles it in the btn_clear case.
		clearButton.setOnClickListener(keyPadListener);
		listView = (ListView) view.findViewById(R.id.list_frend_list);
		// Stops the system keyboard from opening when the field takes focus, leaving the popup
		// keypad as the only input.
		disableShowSoftInput();
		return view;
	}
/**
 * 让键盘不弹出
 * @param context
 */
	public void disableShowSoft(Context context) {
		// Flag 0 asks the input method to hide with no extra conditions, using the number field's
		// window token.
		InputMethodManager inputManager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new ContactAdapter(getActivity());
		// Contacts are loaded before setAdapter so that the first layout pass already sees the
		// full list.
		contacts = DatabaseStore.getInstance(getActivity()).getContactsList();
		listView.setAdapter(adapter);
	}

	class ContactAdapter extends BaseAdapter {

		/**
		 * Reassigned on every getView call, so it only holds the holder of the row bound most
		 * recently.
		 */
		private ContactItemHolder holder;
		private LayoutInflater inflater;
		private Context context;

		public ContactAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates and caches views only for a new row; a recycled row reuses the holder
			// stored in its tag.
			if (convertView == null) {
				holder = new ContactItemHolder();
				inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.frend_list_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.phoneView = (TextView) convertView
						.findViewById(R.id.phone);
				holder.logoView = (ImageView) convertView
						.findViewById(R.id.dial_logo);
				convertView.setTag(holder);
			} else {
				holder = (ContactItemHolder) convertView.getTag();
			}
			// Skips binding when the list is empty, and leaves the row's views unchanged in that
			// case.
			if (contacts.size() > 0) {
				holder.nameView.setText(contacts.get(position).getName());
				holder.phoneView.setText(contacts.get(position).getPhone());
				// Listeners are set again on each bind and capture this call's position, so a
				// recycled row acts on the entry it currently shows.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialPhone(contacts.get(position).getPhone());
					}
				});
				convertView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {
						dialog = new DialogWhiteBGinCenter(getActivity());
						dialog.setContentText(R.string.delete_dial_record);
						dialog.setButton1Text(R.string.sure,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Deletes by phone number, then reloads the full
										// unfiltered list, whatever the filter text is.
										DatabaseStore
												.getInstance(getActivity())
												.deleteContacts(
														contacts.get(position)
																.getPhone());
										contacts = DatabaseStore
												.getInstance(getActivity())
												.getContactsList();
										ContactAdapter.this.notifyDataSetChanged();
										dialog.dismiss();
									}
								});
						dialog.setButton2Text(R.string.cancel,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
						dialog.showDialog();
						// Returning true consumes the long press, so the row click does not also
						// dial.
						return true;
					}
				});
			}
			return convertView;
		}

	}

	class ContactItemHolder {
		TextView nameView;
		TextView phoneView;
		ImageView logoView;
	}
/**
 * 将textView中的数字对应键盘进行拼接
 * @param num
 */
	private void appendDigit(String num) {
		String orignaStr = "";
		orignaStr = phoneInput.getText().toString();
		// Caps the field at 11 characters. A 10-character entry still accepts one more digit,
		// reaching 11, and after that digits are ignored.
		if (orignaStr.length() < 11) {
			phoneInput.setText(orignaStr + num);
			// Moves the cursor to the end after setText, so later edits follow the last digit.
			phoneInput.setSelection(phoneInput.getText().length());
		}
	}

	/**
	 * 不显示系统软键盘。
	 */
	public void disableShowSoftInput() {
		// API 10 and below disable input through TYPE_NULL. Newer versions look up each method
		// name by reflection, and the empty catch blocks ignore whichever one is absent.
		if (Build.VERSION.SDK_INT <= 10) {
			phoneInput.setInputType(InputType.TYPE_NULL);
		} else {
			try {
				Method setShowSoftInputOnFocus = EditText.class.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(phoneInput, false);
			} catch (Exception e) {
			}

			try {
				Method setSoftInputShownOnFocus = EditText.class.getMethod(
						"setSoftInputShownOnFocus", boolean.class);
				setSoftInputShownOnFocus.setAccessible(true);
				setSoftInputShownOnFocus.invoke(phoneInput, false);// phoneInput
																		// 是EditText对象
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 删除最后一个数字
	 */
	private void deleteLastDigit() {
		String orignaStr = "";
		orignaStr = phoneInput.getText().toString();
		// Does nothing on empty text. Otherwise it drops one character, so "138" becomes "13".
		if (orignaStr.length() > 0) {
			orignaStr = orignaStr.substring(0, orignaStr.length() - 1);
			phoneInput.setText(orignaStr);
			phoneInput.setSelection(phoneInput.getText().length());
		}
	}

	private View.OnClickListener keyPadListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Digit keys append the digit from their string resource; the other ids control the
			// popup, the field or the call.
			switch (v.getId()) {
			case R.id.num1:
				appendDigit(getString(R.string.dial_1));
				break;
			case R.id.num2:
				appendDigit(getString(R.string.dial_2));
				break;
			case R.id.num3:
				appendDigit(getString(R.string.dial_3));
				break;
			case R.id.num4:
				appendDigit(getString(R.string.dial_4));
				break;
			case R.id.num5:
				appendDigit(getString(R.string.dial_5));
				break;
			case R.id.num6:
				appendDigit(getString(R.string.dial_6));
				break;
			case R.id.num7:
				appendDigit(getString(R.string.dial_7));
				break;
			case R.id.num8:
				appendDigit(getString(R.string.dial_8));
				break;
			case R.id.num9:
				appendDigit(getString(R.string.dial_9));
				break;
			case R.id.num0:
				appendDigit(getString(R.string.dial_0));
				break;
			case R.id.btn_hide_keboard:
				keyboardWindow.dismiss();
				break;
			case R.id.btn_delete:
				deleteLastDigit();//删除最后一位数字
				break;
			case R.id.btn_clear:
				// Setting empty text also triggers afterTextChanged, which reloads the full list.
				phoneInput.setText("");
				clearButton.setVisibility(View.GONE);
				break;
			case R.id.btn_call:
				String num=phoneInput.getText().toString();
				dialPhone(num);
				break;
			default:
				break;
			}
		}
	};
/**
 * 根据传入的电话号码来拨打电话
 * @param num
 */
	private void dialPhone(String num) {
		// Validates with ToolUtils.isPhone, refuses the number stored as "lately_account", and
		// otherwise starts DialOutActivity with the number and dial_type 3, then closes the
		// keypad.
		String logonPhone = "";
		// 点击拨号，先进行判断电话号码的规范 以及是否为自己的号码
		if (ToolUtils.isPhone(num)) {
			logonPhone = new PreferencesHelper(getActivity())
					.getString("lately_account");
			if (num.equals(logonPhone)) {
				ToolUtils.showTip(getActivity(),R.string.myself_phone);
				return;
			} else {
				Intent intent = new Intent(getActivity(), DialOutActivity.class);
				intent.putExtra("phone", num);
				intent.putExtra("dial_type", 3);
				startActivity(intent);
				if(keyboardWindow!=null&&keyboardWindow.isShowing()){
					keyboardWindow.dismiss();//如果弹出键盘，则拨打、退出时消失
				}
			}
		} else {
			ToolUtils.showTip(getActivity(),R.string.right_phone);
		}

	}

/**
 * 关闭拨号键盘
 */
	public void closeWindow() {
		if (keyboardWindow !=  null && keyboardWindow.isShowing()) {
			keyboardWindow.dismiss();
		}
	}
/**
 * 刷新联系人
 */
	public void refreshData() {
		// Reloads the unfiltered list even when the field holds a filter, and needs the adapter
		// from onActivityCreated.
		contacts = DatabaseStore.getInstance(getActivity()).getContactsList();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 返回一个控制软件盘弹出的类
	 * @return
	 */
	public KeyboardPopupWindow getMenuWindow(){
		// Returns null until the number field has been tapped once.
		return  keyboardWindow;
	}
	
	public void setPhoneFocus() {
	    // Guards against calls made before onCreateView has found the field.
	    if(phoneInput!=null){
	        phoneInput.setFocusable(true);
	        phoneInput.setFocusableInTouchMode(true);
	        phoneInput.requestFocus();
	    }
	}
}
