/*
 * Fills one text screen from the intent's type number and, for the registration protocol only,
 * returns the user's agree or disagree choice. onCreate sets the title and body for each type and
 * shows the choice bar only in the default branch, so only there can onClick receive agree or
 * disagree; the back icon just closes the screen.
 */
package com.tg.yj.personal.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.BaseActivity;

/**
 * Shows one document, picked by EXTRA_TYPEA_CTIVITY: 0 the registration protocol (with agree and
 * disagree, the choice going back as EXTRA_AGREE_PROTOCOL), 1 the help centre, 2 the service
 * terms, 3 the use notice, 4 the privacy notice, 5 a message (EXTRA_MESSAGE_TITLE/CONTENT).
 */
public class ProtocolActivity extends BaseActivity implements View.OnClickListener {

	private static final String EXTRA_TYPEA_CTIVITY = "EXTRA_TYPEA_CTIVITY";
	private static final String EXTRA_AGREE_PROTOCOL = "EXTRA_AGREE_PROTOCOL";
	private static final String EXTRA_MESSAGE_TITLE = "EXTRA_MESSAGE_TITLE";
	private static final String EXTRA_MESSAGE_CONTENT = "EXTRA_MESSAGE_CONTENT";
	/** RegisterActivity reads the choice under its RESULT_CODE_PROTOCOL, which is 0. */
	private static final int RESULT_CODE_PROTOCOL = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol);
		TextView titleText = (TextView) findViewById(R.id.tv_head_title_center);
		TextView headingText = (TextView) findViewById(R.id.view_title);
		TextView contentText = (TextView) findViewById(R.id.tv_protocol_content);
		findViewById(R.id.iv_head_title_left).setOnClickListener(this);

		Intent intent = getIntent();
		// A missing type reads as 0, and any number outside 1 to 5 also falls to the default
		// branch, the registration protocol.
		int type = intent.getIntExtra(EXTRA_TYPEA_CTIVITY, 0);
		String appName = getString(R.string.app_name_1);
		switch (type) {
		case 1:
			titleText.setText(R.string.help_center);
			// The help centre joins four strings with a blank line between each pair.
			contentText.setText(getString(R.string.help1) + "\n\n" + getString(R.string.help2) + "\n\n"
					+ getString(R.string.help3) + "\n\n" + getString(R.string.help4));
			break;
		case 2:
			// The service, use and privacy titles begin with the app name.
			titleText.setText(appName + getString(R.string.service_terms));
			contentText.setText(R.string.service_terms_content);
			break;
		case 3:
			titleText.setText(appName + getString(R.string.use_notice));
			contentText.setText(R.string.use_notice_content);
			break;
		case 4:
			titleText.setText(appName + getString(R.string.privacy_notice));
			contentText.setText(R.string.privacy_notice_content);
			break;
		case 5:
			titleText.setText(R.string.message_detail);
			headingText.setVisibility(View.VISIBLE);
			headingText.setText(intent.getStringExtra(EXTRA_MESSAGE_TITLE));
			contentText.setText(intent.getStringExtra(EXTRA_MESSAGE_CONTENT));
			break;
		default:
			titleText.setText(R.string.regist_protocol);
			contentText.setText(R.string.protocol);
			findViewById(R.id.ll_check_box_protocol).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_agree).setOnClickListener(this);
			findViewById(R.id.tv_un_agree).setOnClickListener(this);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_agree:
		case R.id.tv_un_agree:
			Intent data = new Intent();
			// The extra is true only for the agree view and false for disagree.
			data.putExtra(EXTRA_AGREE_PROTOCOL, v.getId() == R.id.tv_agree);
			// Result code 0 equals Activity.RESULT_CANCELED, the code the back icon also leaves
			// behind. The caller can therefore tell a choice apart only by the data intent
			// carrying EXTRA_AGREE_PROTOCOL.
			setResult(RESULT_CODE_PROTOCOL, data);
			finish();
			break;
		case R.id.iv_head_title_left:
			finish();
			break;
		}
	}
}
