/*
 * Hosts four tab fragments in one container and swaps them by hiding all and showing or lazily
 * adding the selected one. While in the foreground it binds MsgService; on connect it registers a
 * callback and requests the device list, whose JSON goes to IPCListUtils while errors reach the
 * device tab found by tag. A broadcast receiver refreshes unread state or jumps to the device tab
 * to play a video, and a centre button opens a popup with add-device and share actions. Back sends
 * the user to the home screen instead of closing, and the personal tab lives in a static field
 * cleared in onDestroy.
 */
package com.tg.yj.personal.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.app.TgApplication;
import com.tg.yj.personal.db.DatabaseStore;
import com.tg.yj.personal.fragment.AlbumFragment;
import com.tg.yj.personal.fragment.DeviceFragment;
import com.tg.yj.personal.fragment.PersonalFragment;
import com.tg.yj.personal.fragment.SquareFragment;
import com.tg.yj.personal.utils.IPCListUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.service.MainCallbackImp;
import com.zentalix.yuanjian.family.Utils.service.MsgService;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private SquareFragment squareFragment;
	private DeviceFragment deviceFragment;
	private AlbumFragment albumFragment;
	/**
	 * Static so other code can reach the personal tab; onDestroy nulls it so a new activity builds
	 * a fresh one.
	 */
	public static PersonalFragment tabPersonal;
	private LinearLayout squareTab, deviceTab, albumTab, personalTab;
	private ImageView squareIcon, deviceIcon, albumIcon, personalIcon, centerIcon;
	private TextView squareText, deviceText, albumText, personalText;
	private FragmentManager fragmentManager;
	private PopupWindow popupWindow;
	/**
	 * Request and result codes that onActivityResult forwards to the square tab.
	 */
	public static final int REQUEST_CLICK = 11;
	public static final int RESULTCODE_CLICK = 12;
	private EventReceiver receiver;
	
	private ImageView id_iv_read;
	/**
	 * Set true in onCreate and cleared when onGetDeviceList delivers a result.
	 */
	private boolean deviceListPending = true;
	/**
	 * Index of the visible tab (0 square, 1 device, 2 album, 3 personal); saved under "position"
	 * and read back on restore.
	 */
	private int cureentTabIndex = 0;
	public static final String EXTRA_FIST_FRAGMENT = "EXTRA_FIST_FRAGMENT";
	private MsgService loginService;

	ServiceConnection serviceConnection = new ServiceConnection() {
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Each bind in onResume reconnects here, so the callback is re-registered and the
			// device list re-requested on every return to the foreground.
			loginService = ((MsgService.MyBinder) service).getService();
			loginService.setCallback(callback);
			getCameraStatus();
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			loginService.removeCallback(null);
		}
	};
	MainCallbackImp callback = new MainCallbackImp() {

		@Override
		public void onError(int id) {
			// Only selectTab(1) adds the device fragment with this tag, so the lookup is null
			// until the device tab has been shown once.
			DeviceFragment f = (DeviceFragment) getSupportFragmentManager()
					.findFragmentByTag(DeviceFragment.class.getName());
			if (f != null)
				f.getCameraInfoFail();
		}

		@Override
		public void onGetDeviceList(JSONObject jsonObject) {
			LogUtil.d("------ onGetDeviceList "+jsonObject);
			deviceListPending = false;
			IPCListUtils.parseLoginJson(jsonObject);
		}

	};

	private void initViews() {
		squareTab = (LinearLayout) findViewById(R.id.tab_square);
		deviceTab = (LinearLayout) findViewById(R.id.tab_device);
		albumTab = (LinearLayout) findViewById(R.id.tab_album);
		personalTab = (LinearLayout) findViewById(R.id.tab_personal);

		squareTab.setOnClickListener(this);
		deviceTab.setOnClickListener(this);
		albumTab.setOnClickListener(this);
		personalTab.setOnClickListener(this);

		squareIcon = (ImageView) findViewById(R.id.img_square);
		deviceIcon = (ImageView) findViewById(R.id.img_device);
		albumIcon = (ImageView) findViewById(R.id.img_album);
		personalIcon = (ImageView) findViewById(R.id.img_personal);
		squareText = (TextView) findViewById(R.id.txt_square);
		deviceText = (TextView) findViewById(R.id.txt_device);
		albumText = (TextView) findViewById(R.id.txt_album);
		personalText = (TextView) findViewById(R.id.txt_personal);
		centerIcon = (ImageView) findViewById(R.id.btn_center);
		centerIcon.setOnClickListener(this);
		id_iv_read = (ImageView) findViewById(R.id.img_read);

	}

	/**
	 * Resets every icon and text to normal, hides all fragments created so far, then highlights
	 * the chosen tab and shows its fragment, creating and adding it on first use. Only the device
	 * fragment gets a tag.
	 */
	private void selectTab(int position) {
		cureentTabIndex = position;
		resetIcon();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hide(transaction);
		switch (position) {
		case 0:
			squareIcon.setImageResource(R.drawable.tab_square_selected);
			squareText.setTextColor(getResources().getColor(R.color.tab_selected));
			if (squareFragment == null) {
				squareFragment = new SquareFragment();
				transaction.add(R.id.id_content, squareFragment);
			} else {
				transaction.show(squareFragment);
			}
			break;
		case 1:
			deviceIcon.setImageResource(R.drawable.tab_device_selected);
			deviceText.setTextColor(getResources().getColor(R.color.tab_selected));
			if (deviceFragment == null) {
				deviceFragment = new DeviceFragment();
				transaction.add(R.id.id_content, deviceFragment,DeviceFragment.class.getName());
			} else {
				transaction.show(deviceFragment);
			}
			break;
		case 2:
			albumIcon.setImageResource(R.drawable.tab_album_selected);
			albumText.setTextColor(getResources().getColor(R.color.tab_selected));
			if (albumFragment == null) {
				albumFragment = new AlbumFragment();
				transaction.add(R.id.id_content, albumFragment);
			} else {
				transaction.show(albumFragment);
			}
			break;
		case 3:
			personalIcon.setImageResource(R.drawable.tab_personal_selected);
			personalText.setTextColor(getResources().getColor(R.color.tab_selected));
			if (tabPersonal == null) {
				tabPersonal = new PersonalFragment();
				transaction.add(R.id.id_content, tabPersonal);
			} else {
				transaction.show(tabPersonal);
			}
			break;
		}
		transaction.commit();
	}

	private void hide(FragmentTransaction transaction) {
		if (squareFragment != null) {
			transaction.hide(squareFragment);
		}
		if (deviceFragment != null) {
			transaction.hide(deviceFragment);
		}
		if (albumFragment != null) {
			transaction.hide(albumFragment);
		}
		if (tabPersonal != null) {
			transaction.hide(tabPersonal);
		}
	}

	/**
	 * Sizes the popup to full width and 140 scaled by density, then places it above the centre
	 * button: y is the button's window y minus the popup height plus 5 scaled. At density 2 with
	 * the button at y 1700 this gives 1700 - 280 + 10 = 1430.
	 */
	private void showPopWindow() {
		View contentViewT = View.inflate(getApplication(), R.layout.pop_center_share, null);
		popupWindow = new PopupWindow(contentViewT, ViewGroup.LayoutParams.MATCH_PARENT,
				px2dip(getApplicationContext(), (float) 140));
		LogUtil.i(" px2dip(getApplicationContext(),140) : "+ px2dip(getApplicationContext(),(float) 140));
		int locationCoordinate[] = new int[2];
		centerIcon.getLocationInWindow(locationCoordinate);
		int xCoordinate = locationCoordinate[0];
		int yCoordinate = locationCoordinate[1];
		LogUtil.i(" x  :" + xCoordinate + "  y :" + yCoordinate + " ; ");
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		int locationY = yCoordinate - popupWindow.getHeight() + px2dip(getApplicationContext(), 5);
		popupWindow.showAtLocation(centerIcon, Gravity.NO_GRAVITY, 0, locationY);
		View vLive = contentViewT.findViewById(R.id.live_broadcast);
		vLive.setOnClickListener(this);
		View vShare = contentViewT.findViewById(R.id.share);
		vShare.setOnClickListener(this);
		contentViewT.findViewById(R.id.pop_cancle).setOnClickListener(this);
	}

	private void resetIcon() {
		squareIcon.setImageResource(R.drawable.tab_square_normal);
		deviceIcon.setImageResource(R.drawable.tab_device_normal);
		albumIcon.setImageResource(R.drawable.tab_album_normal);
		personalIcon.setImageResource(R.drawable.tab_personal_normal);

		squareText.setTextColor(getResources().getColor(R.color.tab_normal));
		deviceText.setTextColor(getResources().getColor(R.color.tab_normal));
		albumText.setTextColor(getResources().getColor(R.color.tab_normal));
		personalText.setTextColor(getResources().getColor(R.color.tab_normal));

	}

	/**
	 * Multiplies by display density and rounds half up; for example 140 at density 1.5 gives
	 * (int)(210.5) = 210.
	 */
	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue * scale + 0.5f);
	}
	/**
	 * Starts the device-list request whose answer arrives through callback.onGetDeviceList.
	 */
	public void getCameraStatus() {
		LogUtil.d("------------------------------ getCameraStatus");
		PersonManager.getPersonManager().doGetDeviceList(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 goes to the personal tab; REQUEST_CLICK with RESULTCODE_CLICK goes to the
		// square tab only while tab 0 is visible.
		if (requestCode == 0) {
			if (tabPersonal != null)
				tabPersonal.onActivityResult(requestCode, resultCode, data);
		}
		if (requestCode == REQUEST_CLICK && resultCode == RESULTCODE_CLICK) {
			if (cureentTabIndex == 0)
				squareFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_center:
			showPopWindow();
			break;
		case R.id.tab_square:
			selectTab(0);
			break;
		case R.id.tab_device:
			selectTab(1);
			break;
		case R.id.tab_album:
			selectTab(2);
			break;
		case R.id.tab_personal:
			selectTab(3);
			break;
		case R.id.live_broadcast:
			popupWindow.dismiss();
			Intent intent = new Intent(MainActivity.this, AddDeviceActivity.class);
			startActivity(intent);
			break;
		case R.id.share:
			popupWindow.dismiss();
			// Switches to the device tab first so deviceFragment exists before it is put in share
			// mode.
			selectTab(1);
			if (deviceFragment != null) {
				deviceFragment.setShare(true);
			}
			break;
		case R.id.pop_cancle:
			popupWindow.dismiss();
			break;
		}
	}

	@Override
	@TargetApi(19)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		}
		setContentView(R.layout.activity_main);
		initViews();

		fragmentManager = getSupportFragmentManager();
		// EXTRA_FIST_FRAGMENT holds a fragment's simple class name; the personal or device name
		// opens that tab, and anything else, or none, opens the square tab.
		if (getIntent() != null) {
			String fistFragment = getIntent().getStringExtra(EXTRA_FIST_FRAGMENT);
			if (!TextUtils.isEmpty(fistFragment)
					&& PersonalFragment.class.getSimpleName().equals(fistFragment)) {
				selectTab(3);
			} else if (!TextUtils.isEmpty(fistFragment)
					&& DeviceFragment.class.getSimpleName().equals(fistFragment)) {
				// selectTab(1) creates deviceFragment when missing, so playVideo has an instance
				// to call; id and channel default to 1.
				selectTab(1);
				long ipcId = getIntent().getLongExtra("ipc_id",1L);
				int Cid = getIntent().getIntExtra("cid", 1);
				deviceFragment.playVideo(ipcId,Cid);
			} else {
				selectTab(0);
			}
		} else {
			selectTab(0);
		}
		deviceListPending = true;
		IntentFilter filter = new IntentFilter("com.tg.yj.personal.NOTIFI_MESSAGE_READ");
		filter.addAction("com.tg.yj.personal.PLAY_VIDEO");

		receiver = new EventReceiver();
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		tabPersonal = null;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume = false;
		// Resolves the current home screen activity so back can launch it directly.
		Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		ResolveInfo homeInfo = getPackageManager().resolveActivity(homeIntent, 0);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			ActivityInfo ai = homeInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_HOME);
			startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				// Launch failures are swallowed and back is consumed either way, so this activity
				// is never finished by back.
				startActivity(startIntent);
			} catch (ActivityNotFoundException e) {
			} catch (SecurityException e) {
			}
			isConsume = true;
			break;
		default:
			isConsume = super.onKeyDown(keyCode, event);
			break;
		}
		return isConsume;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String deviceRefresh = intent.getStringExtra("device");
		// A "device" extra of "refresh" switches to the device tab and starts its pull-to-refresh.
		if (deviceRefresh != null && deviceRefresh.equals("refresh")) {
			selectTab(1);
			deviceFragment.headerRefreshing();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the bind in onResume so the service is bound only while this activity is in
		// the foreground.
		unbindService(serviceConnection);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Restores the tab index written by onSaveInstanceState and reselects that tab.
		cureentTabIndex = savedInstanceState.getInt("position");
		selectTab(cureentTabIndex);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		bindService(new Intent(this, MsgService.class),serviceConnection,Context.BIND_AUTO_CREATE);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("position", cureentTabIndex);
	}

	private class EventReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On a read-message broadcast the device tab refreshes its read marks and the personal
			// tab's unread flag is set from whether the current user has any unread messages in
			// the database.
			if ("com.tg.yj.personal.NOTIFI_MESSAGE_READ".equals(intent.getAction())) {
				if (deviceFragment != null) {
					deviceFragment.refreshRead(MainActivity.this);
				}
				if (tabPersonal != null) {
					tabPersonal.hasUnReadMessage(DatabaseStore.getInstance(context)
							.hasUnReadMessage(TgApplication.getCurrentUser().getAccount()).size() > 0);
				}
			} else if ("com.tg.yj.personal.PLAY_VIDEO".equals(intent.getAction())) {
				// Selects the device tab before playing so the fragment exists; missing extras
				// default to id 1 and channel 1.
				selectTab(1);
				long ipcId = intent.getLongExtra("ipc_id",1L);
				int cid = intent.getIntExtra("cid", 1);
				deviceFragment.playVideo(ipcId,cid);
			}
		}

	}
	/**
	 * Shared login flag; LoginActivity.onResume sets it back to false.
	 */
	public static boolean isLoginSuccess = false;

}
