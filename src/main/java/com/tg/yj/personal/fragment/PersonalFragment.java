package com.tg.yj.personal.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.ActivityManager;
import com.tg.yj.personal.activity.LoginActivity;
import com.tg.yj.personal.activity.MainActivity;
import com.tg.yj.personal.activity.personal.AboutActivity;
import com.tg.yj.personal.activity.personal.FeedbackActivity;
import com.tg.yj.personal.activity.personal.MessageListActivity;
import com.tg.yj.personal.activity.personal.PersonalInfoSettingActivity;
import com.tg.yj.personal.activity.personal.ProtocolActivity;
import com.tg.yj.personal.activity.personal.SystemSettingActivity;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.db.DatabaseStore;
import com.tg.yj.personal.entity.MessageEntity;
import com.tg.yj.personal.entity.UserInfo;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.utils.DisplayImageOptionsBuilder;
import com.tg.yj.personal.utils.FileUtils;
import com.tg.yj.personal.utils.IPCListUtils;
import com.tg.yj.personal.utils.PreferencesHelper;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.CircleImageView;
import com.tg.yj.personal.view.CustomGridView;
import com.tg.yj.personal.view.DialogWhiteBGinCenter;
import com.tg.yj.personal.view.ProgressDialog;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile header plus a grid of shortcuts. context is the host Activity set in onAttach, and the
 * Activity casts below depend on that.
 */
public class PersonalFragment extends Fragment implements OnClickListener {
	public static final int REQUEST_CODE_UPDATE_INFO = 0;
	public static final String TAG = PersonalFragment.class.getSimpleName();
	private Context context;
	
	private View rootView;
	private UserInfo currentUser;
	private ProgressDialog progressDialog;
	private DialogWhiteBGinCenter confirmDialog;
	private MoreGridAdapter moreGridAdapter;

	private ImageLoader imageLoader;
	private DisplayImageOptions headOptions;

	/**
	 * Does nothing until onActivityCreated has built the adapter.
	 */
	public void hasUnReadMessage(boolean hasUnRead){
		if (moreGridAdapter != null){
			moreGridAdapter.setHasUnread (hasUnRead);
		}
	}

	/**
	 * iconIds, labelIds and intents are parallel lists: index i in each describes the same grid
	 * item. Add or remove items in all three, in the same order.
	 */
	public class MoreGridAdapter extends BaseAdapter {
		private List<Integer> iconIds = new ArrayList<Integer>();
		private List<Integer> labelIds = new ArrayList<Integer>();
		private List<Intent> intents = new ArrayList<Intent>();
		private boolean hasUnread = false;
		private Context context;

		MoreGridAdapter(Context context) {
			super();
			this.context = context;
			initItems();
		}
		private void initItems(){
			iconIds.add(R.drawable.icon_message_notifi);
			labelIds.add(R.string.message_notifi);
			intents.add(new Intent (context, MessageListActivity.class));

			iconIds.add(R.drawable.icon_system_setting);
			labelIds.add(R.string.system_setting);
			intents.add(new Intent (context, SystemSettingActivity.class));

			iconIds.add(R.drawable.icon_feedback);
			labelIds.add(R.string.feedback);
			intents.add(new Intent (context, FeedbackActivity.class));

			iconIds.add(R.drawable.icon_help_center);
			labelIds.add(R.string.help_center);
			Intent helpCenterIntent = new Intent (context, ProtocolActivity.class);
			// The key is used exactly as spelled, so it must match what ProtocolActivity reads.
			helpCenterIntent.putExtra("EXTRA_TYPEA_CTIVITY", 1);
			intents.add(helpCenterIntent);

			iconIds.add(R.drawable.icon_about);
			labelIds.add(R.string.about);
			intents.add(new Intent (context, AboutActivity.class));
		}

		void setHasUnread(boolean hasUnread) {
			this.hasUnread = hasUnread;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return iconIds.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ItemViewHolder {
			public ItemViewHolder(View view) {
				icon = (ImageView) view.findViewById(R.id.grid_item_iv_more_icon);
				label = (TextView) view.findViewById(R.id.grid_item_tv_more_label);
				container = (RelativeLayout) view.findViewById(R.id.grid_item_ll);
				unreadImage = (ImageView) view.findViewById(R.id.img_read);
			}

			ImageView icon;
			TextView label;
			RelativeLayout container;
			ImageView unreadImage;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ItemViewHolder holder;
			// Holder pattern: inflate and look up children only for new views, and reuse the
			// tagged holder for recycled ones.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_gridview_personal, null);
				holder = new ItemViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}
			holder.icon.setImageResource(iconIds.get(position));
			holder.label.setText(getString(labelIds.get(position)));
			// The unread dot marks the Messages item.
			holder.unreadImage.setVisibility(hasUnread && labelIds.get(position) == R.string.message_notifi
					? View.VISIBLE : View.GONE);
			holder.container.setClickable(true);
			// The listener is set again on every bind so that a recycled view opens the item for
			// its current position.
			holder.container.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(position);
				}
			});
			return convertView;
		}

		protected void startActivity(int position){
			// While not logged in, every grid item leads to the login screen instead of its own
			// target.
			if (!MainActivity.isLoginSuccess) {
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
			} else {
				if (intents.get(position) != null) {
					context.startActivity(intents.get(position));
				}
			}
		}
	}

	private TextView logoutText;
	private ImageView headBgView;
	private CircleImageView headView;
	private TextView nickText;
	private TextView sexText;
	private TextView accountText;

	private void initViews() {
		TextView titleLeft = (TextView) rootView
				.findViewById(R.id.tv_head_title_left);
		titleLeft.setText(context.getResources()
				.getString(R.string.exit));
		titleLeft.setOnClickListener(this);

		logoutText = (TextView) rootView
				.findViewById(R.id.tv_head_title_right);
		logoutText.setText(context.getResources().getString(R.string.logout));
		logoutText.setOnClickListener(this);

		headBgView = (ImageView) rootView.findViewById(R.id.iv_head_bg);

		headView = (CircleImageView) rootView.findViewById(R.id.iv_default_head);
		headView.setOnClickListener(this);

		nickText = (TextView) rootView.findViewById(R.id.tv_user_nick);
		sexText = (TextView) rootView.findViewById(R.id.tv_user_sex);
		accountText = (TextView) rootView.findViewById(R.id.tv_user_account);

		TextView goToUserInfoSettingTextView = (TextView) rootView.findViewById(R.id.tv_go_to);
		goToUserInfoSettingTextView.setOnClickListener(this);

		moreGridAdapter = new MoreGridAdapter(getActivity());
		CustomGridView gridView = (CustomGridView) rootView
				.findViewById(R.id.gv_center);
		gridView.setAdapter(moreGridAdapter);
	}

	@SuppressLint("SetTextI18n")
	private void updateUserInfo(Bitmap blurAvatar) {
		showProgressDialog();
		if (MainActivity.isLoginSuccess) {
			logoutText.setVisibility(View.VISIBLE);
			imageLoader.displayImage(currentUser.getAccIcon(), headView, headOptions);
			if (blurAvatar == null){
				headBgView.setImageResource(R.drawable.iv_default_head_bg);
			} else {
				headBgView.setImageBitmap(blurAvatar);
			}

			nickText.setText(currentUser.getAccNickName());

			// 0 hides the sex label, 1 shows male, and any other value shows female.
			if (currentUser.getAccSex() == 0) {
				sexText.setVisibility(View.GONE);
			} else if (currentUser.getAccSex() == 1) {
				sexText.setVisibility(View.VISIBLE);
				sexText.setText(context.getString(R.string.male));
			} else {
				sexText.setVisibility(View.VISIBLE);
				sexText.setText(context.getString(R.string.female));
			}

			accountText.setVisibility(View.VISIBLE);
			accountText
					.setText(context.getResources().getString(R.string.acount_str)
							+ currentUser.getAccount());
		} else {
			logoutText.setVisibility(View.GONE);
			nickText.setText(context.getResources().getString(
					R.string.not_login));
			sexText.setVisibility(View.GONE);
			accountText.setVisibility(View.GONE);

			headView.setImageResource(R.drawable.iv_default_head);
			headBgView.setImageResource(R.drawable.iv_default_head_bg);
		}
		matchParent(headBgView);
	}

	/**
	 * 将控件宽高设为 match_parent（父布局为 RelativeLayout）。
	 * @param imageView 要拉伸的控件
     */
	private void matchParent(View imageView){
		// The cast assumes a RelativeLayout parent. With any other parent it throws
		// ClassCastException.
		RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams)imageView.getLayoutParams();
		lp.height= RelativeLayout.LayoutParams.MATCH_PARENT;
		lp.width= RelativeLayout.LayoutParams.MATCH_PARENT;
		imageView.setLayoutParams(lp);
	}

	/**
	 * Logout tears down the session, the IPC list and push, blanks the stored password, then
	 * finishes this Activity and opens login. Exit keeps the stored password.
	 */
	private void showLogoutDialog() {
		confirmDialog.setTitle(R.string.dialog_tip);
		confirmDialog.setContentText(R.string.is_logout);
		confirmDialog.setButton1Text(R.string.sure,new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				PersonManager.getPersonManager().doLogout(null);
				IPCListUtils.destroy();
				JPushInterface.stopPush(getActivity());
				new PreferencesHelper(context).put("lately_password", "");
				ActivityManager.getActivityManager(getActivity()).logout();
				Intent intent = new Intent(context, LoginActivity.class);
				context.startActivity(intent);
				((Activity)context).finish();
			}
		});
		confirmDialog.setButton2Text(R.string.cancel,new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.showDialog();
	}
	
	private void showExitDialog() {
		confirmDialog.setTitle(R.string.dialog_tip);
		confirmDialog.setContentText(R.string.is_exit_app);
		confirmDialog.setButton1Text(R.string.sure,new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
				int loginHandle = PersonManager.getPersonManager().getLoginHandle();
				TGClientSDK.getExistingInstance().TGClient_Logout(loginHandle);
				IPCListUtils.destroy();
				JPushInterface.stopPush(getActivity());
				ActivityManager.getActivityManager(getActivity()).exitActivity();
			}

		});
		confirmDialog.setButton2Text(R.string.cancel,new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		confirmDialog.showDialog();
	}
	
	public void showProgressDialog() {
		// The dialog is created and shown only while the fragment is visible. The second check
		// keeps show() from being called on a dialog that was never created.
		if (progressDialog == null && this.isVisible()) {
			progressDialog = new ProgressDialog(true, context);
		}
		if (this.isVisible()) {
			progressDialog.show();
		}
	}

	public void closeProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing() && this.isVisible()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_personal, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onAttach has already run by this point, so context is the host Activity.
		confirmDialog = new DialogWhiteBGinCenter(context);
		// The order matters here. Views must exist before initData triggers updateUserInfo, and
		// initViews creates moreGridAdapter, which the unread flag below needs.
		initViews();
		initData();
		// This assumes a current user is set; a null user throws here.
		List<MessageEntity> unReadMessages = DatabaseStore.getInstance(context).hasUnReadMessage(TgApplication.getCurrentUser().getAccount());
		LogUtil.e("-- has un read message --");
		moreGridAdapter.setHasUnread(unReadMessages.size()>0);
	}

	public void initData() {
		imageLoader = ImageLoader.getInstance();
		headOptions = DisplayImageOptionsBuilder.getUserHeadOptions();
		currentUser = TgApplication.getCurrentUser();
		// Closed after BlurAvatarTask finishes, or directly in UserInfoTask on failure.
		showProgressDialog();
		new UserInfoTask().execute();
	}

	private class UserInfoTask extends AsyncTask<Void, Void, UserInfo> {

		@Override
		protected UserInfo doInBackground(Void... arg0) {
			return HttpUtil.getUserInfo(currentUser.getId(),
					ToolUtils.getImei(getActivity()));
		}

		@Override
		protected void onPostExecute(UserInfo userInfo) {
			super.onPostExecute(userInfo);
			// On success the fetched user replaces the app-wide one before the avatar blur runs.
			// On failure the cached user is shown with the default background.
			if (userInfo != null) {
				TgApplication.setCurrentUser(userInfo);
				currentUser = userInfo;
				new BlurAvatarTask().execute();
			} else {
				updateUserInfo(null);
				closeProgressDialog();
			}
		}
	}

	private class BlurAvatarTask extends AsyncTask<Void, Void, Bitmap>{

		@Override
		protected Bitmap doInBackground(Void... arg0) {
			// The synchronous image load is why this runs in doInBackground. Without an avatar
			// bitmap, the default background is used.
			Bitmap avatarBitmap = imageLoader.loadImageSync(currentUser.getAccIcon());
			if (avatarBitmap == null){
				return null;
			} else {
				// Blurs with a radius argument of 20.
				return FileUtils.fastblur(context, avatarBitmap, 20);
			}
		}

		@Override
		protected void onPostExecute(Bitmap blurImageBitmap) {
			super.onPostExecute(blurImageBitmap);
			updateUserInfo(blurImageBitmap);
			closeProgressDialog();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_head_title_left:
			showExitDialog();
			break;
		case R.id.tv_head_title_right:
			showLogoutDialog();
			break;
		case R.id.iv_default_head:
		case R.id.tv_go_to:
			Intent intent = new Intent();
			if (MainActivity.isLoginSuccess) {
				// Started from the Activity, so the result goes to the Activity's
				// onActivityResult. This fragment's onActivityResult sees it only if the host
				// forwards it.
				intent.setClass(context, PersonalInfoSettingActivity.class);
				((Activity)context).startActivityForResult(intent, REQUEST_CODE_UPDATE_INFO);
			} else {
				intent.setClass(context, LoginActivity.class);
				context.startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refetch only when the settings screen reported success. The app-wide user is re-read
		// first because UserInfoTask uses its id.
		if (requestCode == REQUEST_CODE_UPDATE_INFO && data != null){
			boolean isUpdateSuccess = data.getBooleanExtra("EXTRA_UPDATE_RESULT", false);
			if (isUpdateSuccess){
				currentUser = TgApplication.getCurrentUser();
				showProgressDialog();
				new UserInfoTask().execute();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
