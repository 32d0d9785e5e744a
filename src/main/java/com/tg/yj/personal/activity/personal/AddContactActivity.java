/*
 * Collects a name and phone number and stores them as a new contact in the local database. Tapping
 * add checks, in order, that the name is present, that the phone is present, that it passes
 * ToolUtils.isPhone, and that the number is not already stored, stopping with a tip at the first
 * failure. It then builds a ContactsInfo with trimmed values, tags it with the current user's
 * account when someone is logged in, adds it through DatabaseStore and closes the screen. A
 * watcher on the name field warns when the name grows past 30 characters.
 */
package com.tg.yj.personal.activity.personal;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.db.DatabaseStore;
import com.tg.yj.personal.entity.ContactsInfo;
import com.tg.yj.personal.utils.ToolUtils;

public class AddContactActivity extends BaseActivity implements View.OnClickListener {
    private EditText friendPhoneInput;
    private EditText friendNameInput;

    private void initViews() {
        ImageView backIcon = (ImageView) findViewById(R.id.iv_head_title_left);
        backIcon.setOnClickListener(this);
        TextView titleText = (TextView) findViewById(R.id.tv_head_title_center);
        titleText.setText(R.string.add_frend);
        titleText.setTextColor(getResources().getColor(R.color.white));

        friendPhoneInput = (EditText) findViewById(R.id.friend_phone);
        friendNameInput = (EditText) findViewById(R.id.friend_name);
        Button mButton = (Button) findViewById(R.id.btn_add_friend);
        mButton.setOnClickListener(this);

        friendNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String updateName = s.toString();
                if (!TextUtils.isEmpty(updateName)) {
                    // Over 30 characters only shows a tip; the text is neither shortened nor kept
                    // from being saved.
                    if (updateName.length() > 30) {
                        ToolUtils.showTip(AddContactActivity.this, R.string.et_nick_tip);
                    }
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contacts);
        initViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_head_title_left:
                finish();
                break;
            case R.id.btn_add_friend:
                // The first failing check returns early, so only one tip is shown per tap.
                if (TextUtils.isEmpty(friendNameInput.getText())) {
                    ToolUtils.showTip(this, R.string.dial_name_hint);
                    return;
                }
                if (TextUtils.isEmpty(friendPhoneInput.getText())) {
                    ToolUtils.showTip(this, R.string.dial_phone_hint);
                    return;
                }
                if (!ToolUtils.isPhone(friendPhoneInput.getText().toString())) {
                    ToolUtils.showTip(this, R.string.right_phone);
                    return;
                }
               // Duplicates are judged by the untrimmed phone text, before the contact object is
               // built.
               if (DatabaseStore.getInstance(this).isExist(friendPhoneInput.getText().toString())) {
                   ToolUtils.showTip(this, R.string.phone_exist);
                   return;
               }
                ContactsInfo mContactsInfo = new ContactsInfo();
                mContactsInfo.setName(friendNameInput.getText().toString().trim());
                mContactsInfo.setPhone(friendPhoneInput.getText().toString().trim());
                // With no logged-in user, the account is left unset.
                if (TgApplication.getCurrentUser() != null) {
                    mContactsInfo.setAccount(TgApplication.getCurrentUser().getAccount());
                }
                DatabaseStore.getInstance(this).addContacts(mContactsInfo);
                // The caller receives RESULT_CANCELED before the screen closes.
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
