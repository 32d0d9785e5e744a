/*
 * Collects free-text feedback and sends it as a FeedBackRequest through PersonManager. initViews
 * wires a TextWatcher that updates a remaining-character hint and enables the commit button only
 * when the trimmed text is non-empty. Tapping commit runs submitFeedback, which checks the
 * network, builds the request and attaches a callback. That callback shows a result dialog and
 * closes the screen only on success.
 */
package com.tg.yj.personal.activity.personal;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.DialogWhiteBGinCenter;
import com.tg.yj.personal.view.dialog.LoadingDialog;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.req.FeedBackRequest;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    private EditText etFeedbackContent;
    private DialogWhiteBGinCenter feedbackDialog;
    private TextView tvCount,tvCommit;

    private void initViews() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_head_title_center);
        tvTitle.setText(getResources().getString(R.string.feedback));
        ImageView ivBack = (ImageView) findViewById(R.id.iv_head_title_left);
        ivBack.setOnClickListener(this);
        tvCount = (TextView) findViewById(R.id.tv_count);
        etFeedbackContent = (EditText) findViewById(R.id.et_feedback_content);
        // The watcher uses tvCommit, which is assigned further down this method, so any text
        // change must come after initViews returns.
        etFeedbackContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows characters left out of 256 as the hint, e.g. 10 typed characters give
                // "246".
                tvCount.setHint((256 - s.length())+"");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means input of only spaces, such as "   ", still leaves the button gray
                // and not clickable.
                if (etFeedbackContent.getText() != null && !TextUtils.isEmpty(etFeedbackContent.getText().toString().trim())){
                    tvCommit.setBackgroundResource(R.drawable.btn_shap_login);
                    tvCommit.setClickable(true);
                } else {
                    tvCommit.setBackgroundResource(R.drawable.bg_gray_textview_normal);
                    tvCommit.setClickable(false);
                }
            }
        });
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        tvCommit.setOnClickListener(this);
        // Starts disabled because the field starts empty, and afterTextChanged has not run yet.
        tvCommit.setClickable(false);
    }

    private void submitFeedback() {
        // Without a network, no request is built and only a tip is shown.
        if(ToolUtils.isNetworkAvailable(this)) {
            String content = etFeedbackContent.getText().toString();
            FeedBackRequest request = new FeedBackRequest();
            request.setBacktype("");
            request.setTime(ToolUtils.getNowTime());
            request.setSoftversion(ToolUtils.getVersionName(this));
            // The content is trimmed here, matching the emptiness test that gates the button.
            request.setContent(content.trim());
            // The loading dialog is handed to the request along with the callback below.
            request.setLoadingDialog(LoadingDialog.getInstance(this));
            request.setRequestCallback(new RequestCallback() {
                @Override
                public void onPostExecute(final int result) {
                    super.onPostExecute(result);
                    feedbackDialog = new DialogWhiteBGinCenter(FeedbackActivity.this);
                    feedbackDialog.setTitle(R.string.dialog_tip);
                    // A result of 0 counts as success and any other value as failure.
                    if (result == 0) {
                        feedbackDialog.setContentText(R.string.commit_success);
                    } else {
                        feedbackDialog.setContentText(R.string.commit_fail);
                    }
                    feedbackDialog.setButton2Text(R.string.sure, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            feedbackDialog.dismiss();
                            // The screen finishes only on success, so after a failure the typed
                            // text stays for another attempt.
                            if (result == 0) {
                                FeedbackActivity.this.finish();
                            }
                        }
                    });
                    feedbackDialog.showDialog();
                }
            });
            // Sends the request; the response comes back through the callback set above.
            PersonManager.getPersonManager().doFeedback(request);
        } else {
            ToolUtils.showTip(this,R.string.family_networkconnent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_title_left:
                finish();
                break;
            case R.id.tv_commit:
                submitFeedback();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initViews();
    }


}
