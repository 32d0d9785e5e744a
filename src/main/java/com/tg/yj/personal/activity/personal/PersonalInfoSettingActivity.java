/*
 * Shows the signed-in user's account, nickname, sex, age and avatar, and lets the user switch into
 * an edit mode, change those fields and save them to the server. refreshViews derives display
 * strings from the shared UserInfo and switches widgets between view and edit form, then fillData
 * writes the strings into the widgets. Saving runs UpdateAccountTask off the main thread; it
 * changes the shared user, calls HttpUtil.updateAccount and posts EVENT_SAVE_INFO_COMPELETE to
 * messageHandler. An avatar change goes from camera or gallery through a crop into one cache file,
 * then messageHandler starts an upload thread whose result comes back as
 * EVENT_UPLOAD_HEAD_COMPELETE. Leaving through exitPage either asks about unsaved edits or
 * finishes with a result saying whether the avatar was uploaded.
 */
package com.tg.yj.personal.activity.personal;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.entity.UserInfo;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.utils.DisplayImageOptionsBuilder;
import com.tg.yj.personal.utils.FileUtils;
import com.tg.yj.personal.utils.PreferencesHelper;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.CircleImageView;
import com.tg.yj.personal.view.DialogWhiteBGinBottom;
import com.tg.yj.personal.view.DialogWhiteBGinCenter;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.File;

public class PersonalInfoSettingActivity extends BaseActivity implements View.OnClickListener{
    /**
     * 裁剪用的URL
     */
    public static Uri cropImageUri;
    /**
     * 标题栏
     */
    private TextView editButton;
    /**
     * 头像
     */
    private CircleImageView avatarView;
    /**
     * 用户名
     */
    private TextView accountText;
    /**
     * 昵称
     */
    private EditText nickEdit;
    /**
     * Read-only counterpart of nickEdit; refreshViews shows exactly one of the two, depending on
     * editMode.
     */
    private TextView nickText;
    /**
     * 性别
     */
    private ImageView pullDownView;
    /**
     * Holds the currently selected sex label whatever that label is; its text is what
     * UpdateAccountTask receives as the sex to save.
     */
    private TextView maleText;
    /**
     * Holds the other sex option, shown only while the pull-down list is open.
     */
    private TextView femaleText;
    /**
     * 年龄
     */
    private EditText ageEdit;
    private TextView ageText;
    /**
     * 保存按钮
     */
    private TextView saveButton;
    /**
     * 上传头像
     */
    private DialogWhiteBGinBottom bottomDialog;
    /**
     * 退出编辑对话框
     */
    private DialogWhiteBGinCenter centerDialog;
    /**
     * pull down arrow
     */
    private Bitmap arrowBitmap;
    /**
     * 数据
     */
    private UserInfo currentUser;
    /**
     * Flipped by the title's right button; decides which widgets refreshViews shows and whether
     * exitPage asks about unsaved changes.
     */
    private boolean editMode;
    private String account;
    private String nickName;
    private String sexText;
    private String ageValue;
    /**
     * One fixed file under the user cache path, so each new photo, gallery copy or crop overwrites
     * the previous one.
     */
    private String tempIconPath;
    private String unknownSexText;
    private String femaleLabel;
    private String maleLabel;
    /**
     * 上传头像success跳转标志
     */
    private boolean headUpdated;
    /**
     * Reused only to build the arrow bitmap turned 180 degrees.
     */
    private Matrix rotateMatrix = new Matrix();

    /**
     * Values of Message.what handled by messageHandler.
     */
    public static final int EVENT_SAVE_INFO_COMPELETE = 0;
    public static final int EVENT_INIT_BITMAP_COMPELETE = 1;
    public static final int EVENT_UPLOAD_HEAD_COMPELETE = 2;


    /**
     * Result extra set to true after a successful save or a successful avatar upload.
     */
    public static final String EXTRA_UPDATE_RESULT="EXTRA_UPDATE_RESULT";

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case EVENT_SAVE_INFO_COMPELETE:
                    closeProgressDialog();
                    // obj is the Boolean made in handleSaveResult: true only when the server
                    // status was 0.
                    if (msg.obj!=null && (Boolean) msg.obj) {
                        ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.save_success);
                        Intent intent=new Intent();
                        intent.putExtra(EXTRA_UPDATE_RESULT,true);
                        setResult(RESULT_OK,intent);
                        finish();
                    } else {
                        ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.save_fail);
                    }
                    break;
                case EVENT_INIT_BITMAP_COMPELETE:
                    try {
                        // Clearing first makes the view drop its current image before loading the
                        // same URI again, since the file content changed but the URI did not.
                        avatarView.setImageURI(null);
                        avatarView.setImageURI(cropImageUri);
                        // The upload runs on its own thread, and its status code is posted back
                        // here as EVENT_UPLOAD_HEAD_COMPELETE.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Concatenating with "" turns the id into text so it can be parsed
                                // into an int whatever type getId returns.
                                int sendCode = HttpUtil.updateUserHead(Integer.parseInt("" + currentUser.getId()), tempIconPath, ToolUtils.getImei(PersonalInfoSettingActivity.this));
                                Message msg = messageHandler.obtainMessage(EVENT_UPLOAD_HEAD_COMPELETE, sendCode);
                                messageHandler.sendMessage(msg);
                            }
                        }).start();
                    } catch (Exception e) {
                        ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.fail_head_icon);
                        closeProgressDialog();
                    }
                    break;
                case EVENT_UPLOAD_HEAD_COMPELETE:
                    if (msg.obj != null) {
                        // Status 0 means the upload succeeded; any other code reloads the old
                        // avatar from the user's icon URL, so the view no longer shows the cropped
                        // picture.
                        if ((Integer) msg.obj == 0) {
                            headUpdated = true;
                            ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.success_head_icon);
                        } else {
                            imageLoader.displayImage(currentUser.getAccIcon(), avatarView, options);
                            headUpdated = false;
                            ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.fail_head_icon);
                        }
                    }
                    closeProgressDialog();
                    LogUtil.e("updateHead-- " + headUpdated);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // options must be ready before initViews, which displays the avatar with it.
        options = DisplayImageOptionsBuilder.getUserHeadOptions();
        setContentView(R.layout.activity_personal_info);
        LogUtil.e("---onCreate---");
        // Must run before initViews, which reads currentUser and the three sex labels set here.
        initData();
        initViews();
    }

    private void initData() {
        tempIconPath = FileUtils.getUserCachePath(getActivity()) + "/user_icon.jpg";
        cropImageUri = Uri.fromFile(new File(tempIconPath));

        unknownSexText=getResources().getString(R.string.unknow_sex);
        femaleLabel=getResources().getString(R.string.female);
        maleLabel=getResources().getString(R.string.male);

        currentUser = TgApplication.getCurrentUser();
    }

    private void initViews() {
        ImageView backView=(ImageView) findViewById(R.id.iv_head_title_left);
        TextView titleText=(TextView) findViewById(R.id.tv_head_title_center);
        editButton=(TextView)findViewById(R.id.tv_head_title_right);
        titleText.setText(R.string.my_info);
        editButton.setText(R.string.edit);
        editButton.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        editButton.setOnClickListener(this);

        avatarView=(CircleImageView)findViewById(R.id.iv_default_head);
        avatarView.setOnClickListener(this);
        accountText=(TextView)findViewById(R.id.tv_account);
        nickEdit=(EditText)findViewById(R.id.et_nick);
        nickEdit.addTextChangedListener(nickWatcher);
        nickEdit.setOnClickListener(this);
        nickText=(TextView)findViewById(R.id.tv_nick);
        pullDownView=(ImageView)findViewById(R.id.iv_pull_down);
        maleText=(TextView)findViewById(R.id.tv_sex_1);
        femaleText=(TextView)findViewById(R.id.tv_sex_2);
        pullDownView.setOnClickListener(this);
        maleText.setOnClickListener(this);
        femaleText.setOnClickListener(this);
        ageEdit =(EditText)findViewById(R.id.et_age);
        ageEdit.addTextChangedListener(ageWatcher);
        ageText=(TextView)findViewById(R.id.tv_age);
        saveButton=(TextView)findViewById(R.id.tv_save);
        saveButton.setOnClickListener(this);

        bottomDialog =new DialogWhiteBGinBottom(this);
        centerDialog =new DialogWhiteBGinCenter(this);

        refreshViews();
        imageLoader.displayImage(currentUser.getAccIcon(), avatarView, options);
    }

    private void refreshViews(){
        account= currentUser.getAccount();
        nickName= currentUser.getAccNickName();
        // Sex codes map as 0 to unknown, 1 to male and any other value to female; saveAccount maps
        // the labels back to 0, 1 and 2.
        if(0 == currentUser.getAccSex()){
            sexText=unknownSexText;
        }else if(1 == currentUser.getAccSex()){
            sexText=maleLabel;
        }else{
            sexText=femaleLabel;
        }
        // The int age becomes display text, for example 25 becomes "25".
        ageValue= String.valueOf(currentUser.getAccAge());

        if(editMode){
            editButton.setText(R.string.cancel);
            pullDownView.setVisibility(View.VISIBLE);
            pullDownView.setClickable(true);
            // Only the selected-sex view is made clickable here; the option view is reachable only
            // while the pull-down list shows it.
            maleText.setClickable(true);
            nickEdit.setVisibility(View.VISIBLE);
            ageEdit.setVisibility(View.VISIBLE);
            nickText.setVisibility(View.GONE);
            ageText.setVisibility(View.GONE);
            saveButton.setVisibility(View.VISIBLE);
        }else{
            editButton.setText(R.string.edit);
            pullDownView.setVisibility(View.GONE);
            pullDownView.setClickable(false);
            maleText.setClickable(false);
            nickEdit.setVisibility(View.GONE);
            ageEdit.setVisibility(View.GONE);
            nickText.setVisibility(View.VISIBLE);
            ageText.setVisibility(View.VISIBLE);
            saveButton.setVisibility(View.GONE);
        }
        // Values always come from currentUser, so switching out of edit mode throws away any
        // unsaved text in the edit fields.
        fillData();
    }

    private void fillData() {
        accountText.setText(account);
        nickText.setText(nickName);
        nickEdit.setText(nickName);
        // The selected label goes into maleText and the other into femaleText; for a male user
        // maleText shows the male label and femaleText the female one.
        if(!TextUtils.isEmpty(sexText) && sexText.equals(femaleLabel)){
            maleText.setText(femaleLabel);
            femaleText.setText(maleLabel);
        }else if(!TextUtils.isEmpty(sexText) && sexText.equals(maleLabel)){
            maleText.setText(maleLabel);
            femaleText.setText(femaleLabel);
        } else{
            // Unknown sex is shown as the female label selected, so saving without touching sex
            // stores code 2.
            maleText.setText( femaleLabel);
            femaleText.setText(maleLabel);
        }
        ageText.setText(ageValue);
        ageEdit.setText(ageValue);
    }

    private TextWatcher ageWatcher=new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Shows a tip only; values outside 0 to 127 are not blocked from being saved.
        public void afterTextChanged(Editable s) {
            String age = s.toString();
            if(!TextUtils.isEmpty(age) && (Integer.parseInt(age)>127||Integer.parseInt(age)<0)){
                ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.et_age_tip);
            }
        }
    };

    private TextWatcher nickWatcher=new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            String nickName = s.toString();
            // Warns past 30 characters but does not shorten or block the nickname.
            if(!TextUtils.isEmpty(nickName) && nickName.length()>30){
                ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.et_nick_tip);
            }
        }
    };

    /**
     * Checks only that nickname and age are non-empty; the age range and nickname length checked
     * by the watchers are not enforced here.
     */
    private boolean validateInput(){
        boolean result=false;
        String nickValue = nickEdit.getText().toString();
        String ageValue = ageEdit.getText().toString();
        if (TextUtils.isEmpty(nickValue)) {
            ToolUtils.showTip(getActivity(), R.string.empty_nick_tip);
        } else if (TextUtils.isEmpty(ageValue)) {
            ToolUtils.showTip(getActivity(), R.string.empty_age_tip);
        } else {
            result=true;
        }
        return result;
    }

    /**
     * Raw AsyncTask: execute passes an empty String array, and saveAccount reads the fields set in
     * the constructor rather than its arguments.
     */
    private class UpdateAccountTask extends AsyncTask {
        String nickName;
        String sex;
        String age;
        UpdateAccountTask(String nickName,String sex,String age){
            this.nickName=nickName;
            this.sex=sex;
            this.age=age;
        }

        @Override
        protected void onPostExecute(Object result) {
            handleSaveResult((Integer) result);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return saveAccount((String[]) params);
        }

        protected Integer saveAccount(String... args) {
            // newUser is the same object as currentUser, so the shared user is changed in place
            // before the server answers; the old values are put back if the save fails.
            UserInfo newUser=currentUser;
            String oldNick=newUser.getAccNickName();
            int oldAge=newUser.getAccAge();
            int oldSex=newUser.getAccSex();
            newUser.setAccNickName(nickName);
            // An empty age is sent as 0.
            newUser.setAccAge(Integer.parseInt(TextUtils.isEmpty(age)?"0":age));
            // The sex label is turned back into a code: female label to 2, male label to 1,
            // anything else to 0.
            if(sex.equals(femaleLabel)){
                newUser.setAccSex(2);
            }else if(sex.equals(maleLabel)){
                newUser.setAccSex(1);
            }else{
                newUser.setAccSex(0);
            }
            // Status 0 means success; any other status restores the three old values before
            // returning.
            int status=HttpUtil.updateAccount(newUser, ToolUtils.getImei(getActivity()));
            if(status!=0){
                newUser.setAccNickName(oldNick);
                newUser.setAccAge(oldAge);
                newUser.setAccSex(oldSex);
            }
            return status;
        }

        protected void handleSaveResult(Integer status)
        {
            super.onPostExecute(status);
            // Turns the status into a Boolean for the handler, which closes the progress dialog
            // and on success finishes with RESULT_OK.
            messageHandler.sendMessage(messageHandler.obtainMessage(EVENT_SAVE_INFO_COMPELETE,status.intValue() == 0));
        }
    }

    /**
     * Asks about saving only while in edit mode, otherwise leaves at once with the avatar result.
     */
    private void exitPage(){
        LogUtil.e("updateHead-- " + headUpdated);
        if(editMode){//未保存的情况
            centerDialog.setTitle(R.string.dialog_tip);
            centerDialog.setContentText(R.string.unsaved_tip);
            centerDialog.setButton1Text(R.string.save, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    centerDialog.dismiss();
                    // This save runs without validateInput and without showProgressDialog, and it
                    // reads the same widgets as the save button.
                    new UpdateAccountTask(nickEdit.getText().toString(),
                            maleText.getText().toString(),
                            ageEdit.getText().toString()).execute(new String[0]);
                }
            });
            centerDialog.setButton2Text(R.string.do_not_save, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    centerDialog.dismiss();
                    // Leaves without saving; only the avatar upload flag decides the result.
                    finishWithHeadResult();
                }
            });
            centerDialog.showDialog();
        }else{//已经保存的情况
            finishWithHeadResult();
        }
    }

    /**
     * Leaves the page with RESULT_OK and EXTRA_UPDATE_RESULT when the avatar was uploaded, else
     * with RESULT_CANCELED.
     */
    private void finishWithHeadResult(){
        if(headUpdated){
            Intent intent=new Intent();
            intent.putExtra(EXTRA_UPDATE_RESULT,true);
            setResult(RESULT_OK,intent);
        }else{
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is routed through exitPage so unsaved edits are handled the same way as the title's
        // back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    //拍照或选择
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        // 0 is RESULT_CANCELED, so a cancelled camera, gallery or crop does nothing.
        if(resultCode!=0){
            // All three request codes work on the same temp file.
            File file = new File(tempIconPath);
            // ================以下是拍照后的操作=====================
            if (requestCode == 1000) {
                // 判断图片文件是否存在
                if (!file.exists()) {
                    ToolUtils.showTip(getActivity(), R.string.get_photo_fail);
                } else {
                    // Crops the captured photo to 400 by 400 through cropImageUri.
                    FileUtils.openCROP(getActivity(), cropImageUri, 400, 400);
                }
            }
            // ================以下是从相册选择照片后的操作==============
            if (requestCode == 1001 && data != null) {
                // The gallery image is copied into the temp file so the crop, the display and the
                // upload all work on the same path.
                String path = FileUtils.getPathFromCursor(getActivity(), data);
                boolean isCopySuccess = FileUtils.copyFile(path, tempIconPath);
                if (!isCopySuccess) {
                    ToolUtils.showTip(getActivity(), R.string.get_photo_fail);
                } else {
                    FileUtils.openCROP(getActivity(), cropImageUri, 400, 400);
                }
            }
            // ===================以下就是经过剪切后最终要的结果===============
            if (requestCode == 1002) {
                // 判断图片文件是否存在
                if (!file.exists()) {
                    ToolUtils.showTip(getActivity(), R.string.get_photo_fail);
                } else { // 把相应的图片设置到我们的ImageView中去
                    // The path in obj is not read by the handler, which uses cropImageUri and
                    // tempIconPath directly.
                    Message msg = messageHandler.obtainMessage(EVENT_INIT_BITMAP_COMPELETE,tempIconPath);
                    messageHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_head_title_left:
                exitPage();
                break;
            case R.id.tv_head_title_right:
                // Toggling reloads every field from currentUser, so cancelling edit mode discards
                // changes.
                editMode=!editMode;
                refreshViews();
                break;
            case R.id.iv_default_head:
                // The three bottom-dialog buttons are set again on each avatar tap, replacing any
                // earlier listeners.
                bottomDialog.setPositiveButton1(R.string.take_photos, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The camera is told to write to cropImageUri, which is the file that
                        // requestCode 1000 then checks for.
                        FileUtils.openCamera(getActivity(), cropImageUri);
                        bottomDialog.dismiss();
                    }
                });
                bottomDialog.setPositiveButton2(R.string.photo_album, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileUtils.openGallery(getActivity());
                        bottomDialog.dismiss();
                    }
                });
                bottomDialog.setCancelButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomDialog.dismiss();
                    }
                });
                bottomDialog.show();
                break;
            case R.id.iv_pull_down:
                // Whether femaleText is visible is the open or closed state of the sex list; the
                // arrow image follows it.
                if(femaleText.getVisibility() == View.VISIBLE){
                    femaleText.setVisibility(View.GONE);
                    pullDownView.setImageDrawable(getResources().getDrawable(R.drawable.icon_pull_down));
                }else{
                    // The turned arrow is built once and cached in arrowBitmap for later openings.
                    if(arrowBitmap==null){
                        arrowBitmap=((BitmapDrawable)getResources().getDrawable(R.drawable.icon_pull_down)).getBitmap();
                        rotateMatrix.setRotate(180);
                        arrowBitmap= Bitmap.createBitmap(arrowBitmap,0,0,arrowBitmap.getWidth(),arrowBitmap.getHeight(),rotateMatrix,true);
                    }

                    pullDownView.setImageBitmap(arrowBitmap);
                    femaleText.setVisibility(View.VISIBLE);
                }
                break;
            // Tapping the current selection only closes the list.
            case R.id.tv_sex_1:
                pullDownView.setImageDrawable(getResources().getDrawable(R.drawable.icon_pull_down));
                femaleText.setVisibility(View.GONE);
                break;
            case R.id.tv_sex_2:
                // Swaps the two labels, for example selected male and option female become
                // selected female and option male, then closes the list.
                String sex1=maleText.getText().toString();
                String sex2=femaleText.getText().toString();
                maleText.setText(sex2);
                femaleText.setText(sex1);
                femaleText.setVisibility(View.GONE);
                pullDownView.setImageDrawable(getResources().getDrawable(R.drawable.icon_pull_down));
                break;
            case R.id.tv_save:
                // On valid input the progress dialog is shown before the save, and the handler
                // closes it when the save result arrives.
                if(validateInput()){
                    showProgressDialog(false);
                    new UpdateAccountTask(nickEdit.getText().toString(),
                            maleText.getText().toString(),
                            ageEdit.getText().toString()).execute(new String[0]);
                }
                break;

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.i("aaaaaaaaaaa  onSaveInstanceState ");
        // Stores the shared user so onRestoreInstanceState can put it back into the application.
        outState.putSerializable("user", TgApplication.getCurrentUser());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.i("aaaaaaaaaaa  onRestoreInstanceState ");
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the server address from preferences before any HttpUtil call can run.
        String ip=PreferencesHelper.getInstance(getActivity()).getString("login_web_ip_addr", "");
        if (!TextUtils.isEmpty(ip)) {
            HttpUtil.setWebIP(ip);
        }
        // The saved user goes back into the application first, then initViews binds the widgets
        // again; editMode is not saved, so the rebuilt page opens in view mode.
        TgApplication.setCurrentUser((UserInfo) savedInstanceState.getSerializable("user"));
        currentUser = TgApplication.getCurrentUser();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
