/*
 * Dial screen that takes phone digits from a custom keypad popup, lists stored dial records
 * filtered by the typed number, and starts an outgoing call. Taps on the number field hide the
 * system soft keyboard and show the KeyboardPopupWindow, whose buttons all go through
 * keyClickListener to edit the field or call. A TextWatcher on the field reloads dialList from
 * DatabaseStore on each change, and DialAdapter reads that same field to draw rows. onResume
 * builds the adapter and loads the full list, so onCreateView must have set listView before it
 * runs. Row taps call the row's number, and long presses delete a record after confirmation.
 */
package com.tg.yj.personal.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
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
import com.tg.yj.personal.entity.DialInfo;
import com.tg.yj.personal.utils.PreferencesHelper;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.DialogWhiteBGinCenter;
import com.tg.yj.personal.view.KeyboardPopupWindow;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 通话fragment
 */
public class CommunicateFragment extends Fragment {

    private ListView listView;
    private KeyboardPopupWindow keyboardWindow;
    private EditText dialPhoneInput;
    private ImageButton clearButton;
    private DialAdapter dialAdapter;
    /**
     * Shared by the text watcher, onResume, the delete handler and DialAdapter; it is replaced
     * with a new list rather than edited, and the adapter reads the field on each call, so a
     * notifyDataSetChanged after a swap shows the new rows.
     */
    private List<DialInfo> dialList = new ArrayList<>();
    private DialogWhiteBGinCenter confirmDialog;

    /**
     * Drops one character from the end, e.g. "138" becomes "13", then puts the caret at the end;
     * an empty field is left unchanged.
     */
    private void deleteLastDigit() {
        String oldString = dialPhoneInput.getText().toString();

        if (oldString.length() > 0) {
            String newString = oldString.substring(0, oldString.length() - 1);
            dialPhoneInput.setText(newString);
            dialPhoneInput.setSelection(dialPhoneInput.getText().length());
        }
    }

    /**
     * Checks run in order: the number format first, then a match against the stored
     * "lately_account" value to block calling oneself. Only then does it open DialOutActivity with
     * the number and dial_type 3, and close the keypad popup if it is showing.
     */
    private void callNumber(String phone) {
        if (!ToolUtils.isPhone(phone)) {
            ToolUtils.showTip(getActivity(), R.string.right_phone);
        } else {
            // 不能呼叫自己
            if (phone.equals(new PreferencesHelper(getActivity())
                    .getString("lately_account"))) {
                ToolUtils.showTip(getActivity(), R.string.myself_phone);
            }
            else {
                Intent intent = new Intent(getActivity(), DialOutActivity.class);
                intent.putExtra("phone", phone);
                //from通话
                intent.putExtra("dial_type", 3);
                startActivity(intent);
                if (keyboardWindow != null && keyboardWindow.isShowing()) {
                    keyboardWindow.dismiss();
                }
            }
        }


    }

    /**
     * One listener serves every keypad button and clearButton; the digit text comes from string
     * resources rather than literals.
     */
    private android.view.View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.num0:
                    appendDigit(getString(R.string.dial_0));
                    break;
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
                case R.id.btn_delete:
                    deleteLastDigit();
                    break;
                case R.id.btn_hide_keboard:
                    // Reached from the keypad's hide button, which exists only inside the popup
                    // built with this listener, so keyboardWindow has been created.
                    keyboardWindow.dismiss();
                    break;
                case R.id.btn_call:
                    callNumber(dialPhoneInput.getText().toString());
                    break;
                //清除拨打框的内容
                case R.id.btn_clear:
                    // Setting empty text fires afterTextChanged, which also reloads the unfiltered
                    // list and hides clearButton.
                    dialPhoneInput.setText("");
                    clearButton.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Caps the keypad input at 11 characters: with 10 typed, one more digit is added; with 11, the
     * press is ignored.
     */
    private void appendDigit(String digit) {

        String currentPhoneNumber = dialPhoneInput.getText().toString();

        if (currentPhoneNumber.length() < 11) {
            dialPhoneInput.setText(currentPhoneNumber + digit);
            dialPhoneInput.setSelection(dialPhoneInput.getText().length());
        }

    }

    /**
     * Public so the hosting screen can close the keypad popup from outside.
     */
    public void closeWindow() {
        if (keyboardWindow != null && keyboardWindow.isShowing()) {
            keyboardWindow.dismiss();
        }
    }

    /**
     * Hides any system keyboard tied to the number field's window, so it does not cover the custom
     * keypad.
     */
    public void disableShowSoft(Context paramContext) {
        ((InputMethodManager) paramContext
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(dialPhoneInput.getWindowToken(), 0);
    }

    /**
     * Stops the system keyboard from opening when the field gets focus. On SDK 10 and below it
     * clears the input type. On later versions it tries two EditText method names by reflection,
     * and swallows any exception so a missing method is skipped.
     */
    public void disableShowSoftInput() {

        if (Build.VERSION.SDK_INT <= 10) {
            dialPhoneInput.setInputType(InputType.TYPE_NULL);
        }
        else {
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{Boolean.TYPE});
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(dialPhoneInput, false);
            }
            catch (Exception e) {
            }

            try {
                Method setSoftShow = EditText.class.getMethod("setSoftInputShownOnFocus", new Class[]{Boolean.TYPE});
                setSoftShow.setAccessible(true);
                setSoftShow.invoke(dialPhoneInput, false);
            }
            catch (Exception e) {
            }
        }

    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    class CallLogHolder {
        TextView nameView;
        TextView timeView;
        TextView phoneView;
        ImageView logoView;
    }

    /**
     * Returns null until onCreateView has run.
     */
    public EditText getDial_phone() {
        return dialPhoneInput;
    }

    /**
     * Returns null until the number field has been tapped once, since the popup is created lazily
     * there.
     */
    public KeyboardPopupWindow getMenuWindow() {
        return keyboardWindow;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_communicate, container, false);
        dialPhoneInput = (EditText) view.findViewById(R.id.dial_phone);
        clearButton = (ImageButton) view.findViewById(R.id.btn_clear);
        dialPhoneInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                disableShowSoft(getActivity());
                // The popup is created once and reused; later taps only show it again if it is
                // hidden.
                if (keyboardWindow == null) {
                    keyboardWindow = new KeyboardPopupWindow(getActivity(), keyClickListener);
                    keyboardWindow.setAnimationStyle(R.style.CustomAlertDialogAnimation);
                }
                if (!keyboardWindow.isShowing()) {
                    // 显示窗口
                    keyboardWindow.showAtLocation((View) getActivity().findViewById(R.id.dial_phone),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
                }
            }
        });

        dialPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field loads every record and hides the clear button; any text loads
                // only records matched against that text and shows the button.
                if (s.toString().length() == 0) {
                    dialList = DatabaseStore.getInstance(getActivity()).getDialList();
                    clearButton.setVisibility(View.GONE);
                }
                else {
                    dialList = DatabaseStore.getInstance(getActivity()).getDialList(s.toString());
                    clearButton.setVisibility(View.VISIBLE);
                }
                // dialAdapter is null until the first onResume, so before then only the list is
                // replaced.
                if (dialAdapter != null) {
                    dialAdapter.notifyDataSetChanged();
                }
            }
        });
        clearButton.setOnClickListener(keyClickListener);
        listView = (ListView) view.findViewById(R.id.list_communicate);
        disableShowSoftInput();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter and an unfiltered reload happen on each resume, so records written while
        // the screen was away are shown even if the field still holds text.
        dialAdapter = new DialAdapter(getActivity());
        dialList = DatabaseStore.getInstance(getActivity()).getDialList();
        listView.setAdapter(dialAdapter);
    }

    /**
     * The null check lets the host call this before the view exists, in which case it does
     * nothing.
     */
    public void setPhoneFocus() {

        if (dialPhoneInput != null) {
            dialPhoneInput.setFocusable(true);
            dialPhoneInput.setFocusableInTouchMode(true);
            dialPhoneInput.requestFocus();
        }
    }

    class DialAdapter extends BaseAdapter {

        private Context context;

        public DialAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the fragment's current dialList, so a reassigned list is picked up on the next
            // refresh.
            return dialList.size();
        }

        @Override
        public Object getItem(int position) {
            return dialList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when the list is reloaded or filtered.
            return position;
        }

        /**
         * Rows are recycled through convertView, and the click handlers are set again on each call
         * so they use this row's position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CallLogHolder holder;
            if (null == convertView) {
                holder = new CallLogHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.communicate_list_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.phoneView = (TextView) convertView.findViewById(R.id.phone);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                holder.logoView = (ImageView) convertView.findViewById(R.id.dial_logo);
                convertView.setTag(holder);
            }
            else {
                holder = (CallLogHolder) convertView.getTag();
            }
            if (dialList.size() > 0) {
                // A record with an empty name hides the name line, so only the number and time
                // show.
                if (TextUtils.isEmpty(dialList.get(position).getName())) {
                    holder.nameView.setVisibility(View.GONE);
                }
                else {
                    holder.nameView.setVisibility(View.VISIBLE);
                    holder.nameView.setText(dialList.get(position).getName());
                }
                holder.phoneView.setText(dialList.get(position).getPhone());
                holder.timeView.setText(dialList.get(position).getTime());
                // Status 1 to 6 choose the icon: video out, video in, video missed, voice out,
                // voice in, voice missed. Missed calls (3 and 6) colour the name red, and any
                // other status falls back to the video-out icon with the normal colour.
                if (dialList.get(position).getStatus() == 1) {
                    //视频拨出
                    holder.logoView.setBackgroundResource(R.drawable.dial_video_out);
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.text_medium_black_2));
                }
                else if (dialList.get(position).getStatus() == 2) {
                    //视频接通
                    holder.logoView.setBackgroundResource(R.drawable.dial_video_in);
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.text_medium_black_2));
                }
                else if (dialList.get(position).getStatus() == 3) {
                    //视频未接通
                    holder.logoView.setBackgroundResource(R.drawable.dial_video_in_off);
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.red_dial));
                }
                else if (dialList.get(position).getStatus() == 4) {
                    //语音拨出
                    holder.logoView.setBackgroundResource(R.drawable.dial_voice_out);
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.text_medium_black_2));
                }
                else if (dialList.get(position).getStatus() == 5) {
                    //语音接通
                    holder.logoView.setBackgroundResource(R.drawable.dial_voice_in);
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.text_medium_black_2));
                }
                else if (dialList.get(position).getStatus() == 6) {
                    //语音未接通
                    holder.logoView.setBackgroundResource(R.drawable.dial_voice_in_off);
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.red_dial));
                }
                else {
                    holder.nameView.setTextColor(context.getResources().getColor(R.color.text_medium_black_2));
                    holder.logoView.setBackgroundResource(R.drawable.dial_video_out);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Looks up the record at click time using the captured position, then goes
                        // through the same checks as the call button.
                        callNumber(dialList.get(position).getPhone());
                    }
                });
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        confirmDialog = new DialogWhiteBGinCenter(getActivity());
                        confirmDialog.setContentText(R.string.delete_dial_record);
                        confirmDialog.setButton1Text(R.string.sure, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // A record is identified by its phone and time pair; after
                                // deleting, the full unfiltered list is reloaded whatever the
                                // field holds.
                                DatabaseStore.getInstance(getActivity()).deleteDial(
                                        dialList.get(position).getPhone(),
                                        dialList.get(position).getTime());
                                dialList = DatabaseStore.getInstance(getActivity()).getDialList();
                                notifyDataSetChanged();
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.setButton2Text(R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                confirmDialog.dismiss();
                            }
                        });
                        confirmDialog.showDialog();
                        // Consumed, so lifting the finger does not also run the row click and
                        // start a call.
                        return true;
                    }
                });
            }
            return convertView;
        }
    }


}
