/*
 * Shows a contacts screen: a number field filled from a popup keypad, above an indexed contact
 * list fed from DatabaseStore. onActivityCreated binds the views, creates the adapter and loads
 * the first data, in that order. Every text change or refresh hands a freshly queried list to
 * FrendListAdapter.updateData, which sorts it and redraws. The adapter groups rows under
 * first-pinyin headers and implements SectionIndexer over "#" and A–Z for the fast-scroll list.
 * Keypad keys edit the field or dial, tapping a row dials its number, and a long press asks before
 * deleting the contact.
 */
package com.tg.yj.personal.fragment;

import android.annotation.SuppressLint;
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.personal.DialOutActivity;
import com.tg.yj.personal.db.DatabaseStore;
import com.tg.yj.personal.entity.ContactsInfo;
import com.tg.yj.personal.entity.UserName;
import com.tg.yj.personal.utils.PreferencesHelper;
import com.tg.yj.personal.utils.StringMatcher;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.DialogWhiteBGinCenter;
import com.tg.yj.personal.view.KeyboardPopupWindow;
import com.tg.yj.personal.view.indexablelistview.IndexableListView;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联系人列表
 */
public class FriendListFragment2 extends Fragment {

    /**
     * Created on the first tap of the number field and reused after that; it stays null until
     * then.
     */
    private KeyboardPopupWindow keyboardWindow;
    private EditText phoneInput;
    private ImageButton clearButton;
    private IndexableListView contactList;
    private FrendListAdapter adapter;
    /**
     * Holds the last list loaded by the fragment. updateData sorts this same list object in place,
     * and the adapter keeps a reference to it.
     */
    private List<ContactsInfo> contacts = new ArrayList<ContactsInfo>();
    private DialogWhiteBGinCenter dialog;

    /**
     * Kept so that bindViews, which runs later in onActivityCreated, can look up the views.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frend_list, container,
                false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindViews must run first to find contactList, initAdapter needs contactList, and
        // refreshData needs the adapter.
        bindViews();
        initAdapter();
        refreshData();
    }

    /**
     * 让键盘不弹出
     */
    public void disableShowSoft() {
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any open soft keyboard through the field's window token, with flags 0.
        inputManager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);

    }

    /**
     * 将textView中的数字对应键盘进行拼接
     *
     * @param num
     */
    @SuppressLint("SetTextI18n")
    private void appendDigit(String num) {
        String originStr;
        originStr = phoneInput.getText().toString();
        // Caps the field at 11 characters; once it holds 11, further digits are dropped.
        if (originStr.length() < 11) {
            phoneInput.setText(originStr + num);
            // Keeps the cursor after the last digit.
            phoneInput.setSelection(phoneInput.getText().length());
        }
    }

    /**
     * 不显示系统软键盘。
     */
    public void disableShowSoftInput() {
        // API 10 and below fall back to TYPE_NULL. Newer versions try two reflective method names
        // in turn, and each failure is only logged.
        if (Build.VERSION.SDK_INT <= 10) {
            phoneInput.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(phoneInput, false);
            } catch (Exception e) {
                LogUtil.e("Exception -- " + e.getMessage());
            }

            try {
                Method setSoftInputShownOnFocus = EditText.class.getMethod(
                        "setSoftInputShownOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(phoneInput, false);// phoneInput
                // 是EditText对象
            } catch (Exception e) {
                LogUtil.e("Exception -- " + e.getMessage());
            }
        }
    }

    /**
     * 删除最后一个数字
     */
    private void deleteLastDigit() {
        String originStr = "";
        originStr = phoneInput.getText().toString();
        // Does nothing on an empty field; otherwise drops the last character.
        if (originStr.length() > 0) {
            originStr = originStr.substring(0, originStr.length() - 1);
            phoneInput.setText(originStr);
            phoneInput.setSelection(phoneInput.getText().length());
        }
    }

    private View.OnClickListener keyPadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Digit ids append their digit string, and the remaining ids hide the popup, delete,
            // clear or call.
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
                    deleteLastDigit();// 删除最后一位数字
                    break;
                case R.id.btn_clear:
                    // Clearing the field triggers afterTextChanged, which reloads the full list as
                    // well.
                    phoneInput.setText("");
                    clearButton.setVisibility(View.GONE);
                    break;
                case R.id.btn_call:
                    String num = phoneInput.getText().toString();
                    dialPhone(num);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 根据传入的电话号码来拨打电话
     *
     * @param num
     */
    private void dialPhone(String num) {
        String logonPhone;
        // 点击拨号，先进行判断电话号码的规范 以及是否为自己的号码
        if (ToolUtils.isPhone(num)) {
            logonPhone = new PreferencesHelper(getActivity())
                    .getString("lately_account");
            if (num.equals(logonPhone)) {
                ToolUtils.showTip(getActivity(), R.string.myself_phone);
            } else {
                Intent intent = new Intent(getActivity(), DialOutActivity.class);
                intent.putExtra("phone", num);
                intent.putExtra("dial_type", 3);
                startActivity(intent);
                // The popup may never have been created, hence the null check before the dismiss.
                if (keyboardWindow != null && keyboardWindow.isShowing()) {
                    keyboardWindow.dismiss();// 如果弹出键盘，则拨打、退出时消失
                }
            }
        } else {
            ToolUtils.showTip(getActivity(), R.string.right_phone);
        }

    }

    /**
     * 关闭拨号键盘
     */
    public void closeWindow() {
        if (keyboardWindow != null && keyboardWindow.isShowing()) {
            keyboardWindow.dismiss();
        }
    }

    /**
     * 刷新联系人
     */
    public void refreshData() {
        // Always reloads the unfiltered list. The adapter must already exist, which
        // onActivityCreated ensures.
        contacts = DatabaseStore.getInstance(getActivity()).getContactsList();
        adapter.updateData(contacts);
    }

    /**
     * 返回一个控制软件盘弹出的类
     *
     * @return
     */
    public KeyboardPopupWindow getMenuWindow() {
        // May return null if the keypad has not been opened yet.
        return keyboardWindow;
    }

    public void setPhoneFocus() {
        if (phoneInput != null) {
            phoneInput.setFocusable(true);
            phoneInput.setFocusableInTouchMode(true);
            phoneInput.requestFocus();
        }
    }

    private void initAdapter() {
        adapter = new FrendListAdapter(getActivity());
        contactList.setAdapter(adapter);
        // Turns on fast scrolling for the IndexableListView; the adapter supplies the section data
        // through SectionIndexer.
        contactList.setFastScrollEnabled(true);
    }

    private void bindViews() {
        phoneInput = (EditText) rootView.findViewById(R.id.dial_phone);
        clearButton = (ImageButton) rootView.findViewById(R.id.btn_clear);
        // The first tap builds the popup with the shared keypad listener, and later taps only show
        // it again if it is hidden.
        phoneInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                disableShowSoft();
                if (keyboardWindow == null) {
                    keyboardWindow = new KeyboardPopupWindow(getActivity(),
                            keyPadListener);
                    keyboardWindow
                            .setAnimationStyle(R.style.CustomAlertDialogAnimation);
                }
                if (!keyboardWindow.isShowing()) {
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
                // Empty text restores the full list and hides the clear button; any other text is
                // passed to getContactsList as a filter.
                if (s.toString().length() == 0) {
                    contacts = DatabaseStore.getInstance(getActivity())
                            .getContactsList();
                    clearButton.setVisibility(View.GONE);
                } else {
                    contacts = DatabaseStore.getInstance(getActivity())
                            .getContactsList(s.toString());
                    clearButton.setVisibility(View.VISIBLE);
                }
                // updateData sorts the result, so filtered results appear in the same order as the
                // full list.
                adapter.updateData(contacts);

            }
        });
        clearButton.setOnClickListener(keyPadListener);
        // Looked up here, before initAdapter sets its adapter.
        contactList = (IndexableListView) rootView.findViewById(R.id.list_frend_list);
        disableShowSoftInput();
    }

    public class FrendListAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * 拼音中的首字母
         **/
        private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        /**
         * Only used to create the row inflater.
         */
        private Context context;
        // 需要显示的数据
        private List<ContactsInfo> items = new ArrayList<ContactsInfo>();

        FrendListAdapter(Context context) {
            this.context = context;
        }

        /**
         * Sorts the caller's list in place with ContactsInfoComparator and then keeps that same
         * list. The fragment's contacts field is therefore sorted too, and the row headers depend
         * on that sort.
         */
        void updateData(List<ContactsInfo> items) {
            Collections.sort(items, new ContactsInfo.ContactsInfoComparator());
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public ContactsInfo getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getPositionForSection(int section) {
            // Starts at the requested section and walks back to earlier ones, returning the first
            // row whose first pinyin matches under StringMatcher.match. If section 3 ("C") has no
            // match but "B" does, the first "B" row is returned, and if nothing matches anywhere
            // the result is 0.
            for (int i = section; i >= 0; i--) {
                for (int j = 0; j < getCount(); j++) {
                    UserName item = getItem(j).getNameObject();
                    char firstPY = item.getFirstPY();
                    // Section 0 stands for "#" and matches rows whose first pinyin is any digit
                    // from 0 to 9.
                    if (i == 0) { // 数字
                        for (int h = 0; h <= 9; h++) {
                            if (StringMatcher.match(String.valueOf(firstPY),
                                    String.valueOf(h))) {
                                return j;
                            }
                        }
                    } else { // 字母
                        if (StringMatcher.match(String.valueOf(firstPY),
                                String.valueOf(alphabet.charAt(i)))) {
                            return j;
                        }
                    }

                }
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int arg0) {
            // Always reports section 0 for any position.
            return 0;
        }

        @Override
        public Object[] getSections() {
            // One single-character section for each alphabet character, 27 in total.
            String[] sections = new String[alphabet.length()];
            for (int i = 0; i < alphabet.length(); i++) {
                sections[i] = String.valueOf(alphabet.charAt(i));
            }
            return sections;
        }

        @SuppressLint({"InflateParams", "SetTextI18n"})
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.frend_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // An empty list leaves the row's views unchanged.
            if (items.size() > 0) {
                UserName item = items.get(position).getNameObject();
                holder.nameView.setText(item.getName() + "");
                holder.markView.setText(item.getFirstPY() + "");

                // A header shows on the first row and wherever the first pinyin differs from the
                // row above. For rows with initials A, A, B, headers show on rows 0 and 2 and are
                // hidden on row 1, which relies on updateData's sort.
                if (position == 0) {
                    holder.markView.setVisibility(View.VISIBLE);
                } else {
                    UserName lastItem = getItem(position - 1).getNameObject();
                    UserName curItem = getItem(position).getNameObject();
                    // 判断是否重复了
                    if ((lastItem.getFirstPY() + "").equals(curItem
                            .getFirstPY() + "")) {
                        holder.markView.setVisibility(View.GONE);
                    } else {
                        holder.markView.setVisibility(View.VISIBLE);
                    }
                }
                holder.nameView.setText(items.get(position).getName());
                holder.phoneView.setText(items.get(position).getPhone());
                // A final copy, so the click listener can reach the holder that was bound here.
                final ViewHolder selectedHolder = holder;
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(View v) {
                        // Sets the selected colour, dials, then resets to white, all within one
                        // click handler.
                        selectedHolder.logoLayout.setBackgroundColor(context
                                .getResources().getColor(
                                        R.color.item_seleted_bg));
                        dialPhone(items.get(position).getPhone());
                        selectedHolder.logoLayout.setBackgroundColor(context
                                .getResources().getColor(R.color.white));
                    }
                });
                holder.itemLayout
                        .setOnLongClickListener(new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View arg0) {
                                dialog = new DialogWhiteBGinCenter(getActivity());
                                dialog.setContentText(R.string.delete_dial_record);
                                dialog.setButton1Text(R.string.sure,
                                        new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // Deletes by phone number, then reloads the full,
                                                // unfiltered list from the database, sorted.
                                                DatabaseStore
                                                        .getInstance(
                                                                getActivity())
                                                        .deleteContacts(
                                                                items.get(
                                                                                position)
                                                                        .getPhone());
                                                // Only the adapter's items change here; the
                                                // fragment's contacts field keeps the list it held
                                                // before.
                                                updateData(DatabaseStore
                                                        .getInstance(
                                                                getActivity())
                                                        .getContactsList());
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
                                // Consumed, so the row click does not also start a call.
                                return true;
                            }
                        });
            }
            return convertView;
        }

        public class ViewHolder {
            TextView markView;
            View itemLayout;
            TextView nameView;
            TextView phoneView;
            View logoLayout;
            ImageView logoView;

            /**
             * Looks up the row views once per inflated row. itemLayout receives the click handlers
             * and logoLayout receives the highlight colour.
             */
            public ViewHolder(View view) {
                markView = (TextView) view.findViewById(R.id.tv_mark);
                nameView = (TextView) view.findViewById(R.id.name);
                phoneView = (TextView) view.findViewById(R.id.phone);
                logoView = (ImageView) view.findViewById(R.id.dial_logo);
                logoLayout = view.findViewById(R.id.rl_dial_logo);
                itemLayout = view.findViewById(R.id.layout_friend_list);
            }
        }
    }
}
