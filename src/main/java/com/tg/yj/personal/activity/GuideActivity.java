/*
 * Shows a one-second launch screen, then either a four-page guide or an automatic login with the
 * saved account. onCreate reads the saved preferences and, only when both a saved account and a
 * saved password exist, creates the LoginHelper singleton with loginHandler. It then starts
 * LaunchTask, which waits in the background and returns a launch type to the UI thread. On the
 * login path, LoginHelper's results come back as loginHandler messages that open MainActivity or
 * LoginActivity. onStart and onStop bind and unbind the helper's service while it exists.
 */
package com.tg.yj.personal.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.utils.LoginHelper;
import com.tg.yj.personal.utils.PreferencesHelper;
import com.tg.yj.personal.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class GuideActivity extends BaseActivity {
	/**
	 * Static, so it is shared by every GuideActivity instance; computeLunchType writes it on the
	 * background thread and returns it.
	 */
	public static  int  lunchType = 0;
	/**
	 * Minimum time in milliseconds that computeLunchType takes before the launch decision reaches
	 * the UI thread.
	 */
	public static final int waiteTime = 1000;
	public static final int LUNCH_TYPE_GUIDE = 0;//引导页
	public static final int LUNCH_TYPE_MAIN	= 1;//直接进入主页
	
	/********** 用户信息***********/
	private boolean firstLaunch;
	/**
	 * Filled from ToolUtils.getVersionName in onCreate and saved as CURRENT_VERSION when the
	 * guide's button is tapped.
	 */
	private String currentVersion="";
	/**
	 * Read from preferences in onCreate; loginHelper is created only when this and lastPassword
	 * are both non-empty.
	 */
	private String lastAccount="";
	private String lastPassword="";
	/**
	 * Stays null when no credentials are saved, and every use checks for that.
	 */
	private LoginHelper loginHelper;
	private PreferencesHelper preferencesHelper;
	
	private RadioGroup  guideIndicator=null;
	private TextView gotoAppButton=null;
	
	/**
	 * Built once by initGuideViews, with one inflated page per entry of guideImages;
	 * GuidePagerAdapter shows this same list.
	 */
	private List<View> guideViews=null;
	private final int[] guideImages = new int[] {R.drawable.pic_guide_a,R.drawable.pic_guide_b,
			R.drawable.pic_guide_c,R.drawable.pic_guide_d};
	
	
	@SuppressLint("HandlerLeak")
	private Handler loginHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				loginHelper.requestLogin();
				break;
			case 1001:
				loginHelper.dismissDialog();
				LoginHelper.closeHelper();//关闭loginhelper
				Intent mainIntent = new Intent(GuideActivity.this,MainActivity.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mainIntent);
				finish();
				break;
			case 1004:
				loginHelper.dismissDialog();
				LoginHelper.closeHelper();//关闭loginhelper
				// In a 1004 message, obj may be an Integer resource id or a String; the tip is
				// skipped for 0 or an empty string.
				if (msg.obj instanceof Integer) {
					if((Integer)msg.obj != 0){
						ToolUtils.showTip(GuideActivity.this, (Integer)msg.obj);
					}
				} else if (msg.obj instanceof String) {
					if (!TextUtils.isEmpty((String) msg.obj)) {
						ToolUtils.showTip(GuideActivity.this, (String) msg.obj,true);
					}
				}
				Intent loginIntent = new Intent(GuideActivity.this,LoginActivity.class);
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(loginIntent);
				finish();
				break;
			case 1005:
				loginHelper.showDialog((String) msg.obj);
				break;
			}
		};
	};
	
	private class LaunchTask extends AsyncTask<Void, Void, Integer>{
		@Override
		protected Integer doInBackground(Void... params) {
			return computeLunchType();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			handleLunchType(result);
		}
		
	    /**
	     * The elapsed time is measured around one branch only, so the sleep is nearly the full
	     * second: with 0 ms elapsed it sleeps 1000 ms, and with 30 ms elapsed it sleeps 970 ms.
	     */
	    protected Integer computeLunchType(Void... params) {
	    	long  startTime =  System.currentTimeMillis();
	    	// firstLaunch true selects the main path with automatic login, and false selects the
	    	// guide.
	    	if(firstLaunch) {
	    		lunchType =LUNCH_TYPE_MAIN;
	    	} else {
	    		lunchType = LUNCH_TYPE_GUIDE;
	    	}
	    	long sleepTime = System.currentTimeMillis() - startTime;
	    	if((sleepTime) < waiteTime) {
	    		try {
		    		Thread.sleep(waiteTime -sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
	    	}
	        return lunchType;
	    }
	    
		/**
		 * Runs on the UI thread through onPostExecute, so it may build views and start activities.
		 */
		protected void handleLunchType(Integer result) {
			if (result == LUNCH_TYPE_GUIDE) {
				//引导 
				initGuideViews();
				initViews();
			} else {
				// A null helper means onCreate found no saved credentials, so the user goes
				// straight to LoginActivity.
				if(loginHelper != null){
					loginHelper.getWebAddress("");
					loginHelper.login(lastAccount, lastPassword,"");
				} else {
					LoginHelper.closeHelper();//关闭loginhelper
					Intent toLoginIntent = new Intent(GuideActivity.this, LoginActivity.class);
					GuideActivity.this.startActivity(toLoginIntent);
					GuideActivity.this.finish();
				}
			}
	    }
	}
	
	private void initGuideViews(){
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		if(guideViews==null){
			guideViews = new ArrayList<View>();
	        // Each loop value is a drawable id from guideImages, not an index.
	        for (int i:guideImages) {
	        	View linearLayout = mLayoutInflater.inflate(R.layout.view_guide_imageview, null);
	        	ImageView  greatUseLeatherIcon = (ImageView) linearLayout.findViewById(R.id.image_view);
	        	greatUseLeatherIcon.setImageResource(i);
	        	guideViews.add(linearLayout);
			}	
    	}
	}
	
	/**
	 * Must run after initGuideViews, because the adapter takes guideViews as it is at this point.
	 */
	private void initViews(){
		findViewById(R.id.rl_guide).setVisibility(View.VISIBLE);
		gotoAppButton = (TextView) findViewById(R.id.tv_goto_app);
		guideIndicator = (RadioGroup)findViewById(R.id.rg_guide);
		
        ViewPager guideViewPager = (ViewPager) findViewById(R.id.viewPager);
        guideViewPager.setAdapter(new GuidePagerAdapter(guideViews));  
        guideViewPager.setOnPageChangeListener(pageChangeListener);   
        // The old indicator buttons are removed first, so there is exactly one RadioButton per
        // guide image; onPageSelected looks up a button by page position.
        guideIndicator.removeAllViews();
        for (int i:guideImages) {
        	RadioButton rb =new RadioButton(this);
        	rb.setButtonDrawable(R.drawable.radiobuttom_select);
        	rb.setPadding(2,2,2,2);
        	guideIndicator.addView(rb);
		}
        ((RadioButton)guideIndicator.getChildAt(0)).setChecked(true);
        
        gotoAppButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LoginHelper.closeHelper();//关闭loginhelper
				// Saving the current version together with FIRST_LUNCH lets onCreate's version
				// check pass on the next start, as long as the version name has not changed.
				preferencesHelper.put("CURRENT_VERSION", currentVersion);
				preferencesHelper.put("FIRST_LUNCH",true);
				Intent toLoginIntent = new Intent(GuideActivity.this, LoginActivity.class);
				GuideActivity.this.startActivity(toLoginIntent);
				GuideActivity.this.finish();
			}
		});
	}
	
	/**
	 * Reuses the prebuilt views rather than inflating pages. instantiateItem returns the view
	 * itself, so isViewFromObject can compare by identity.
	 */
	class GuidePagerAdapter extends PagerAdapter {
		private List<View> views;
		
		GuidePagerAdapter(List<View> views){
			this.views = views;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	private ViewPager.OnPageChangeListener  pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int currentPanel) {
	    	((RadioButton)guideIndicator.getChildAt(currentPanel)).setChecked(true);
	    	// With four images the last index is 3; that page shows the enter button and hides the
	    	// indicator, and every other page does the reverse.
	    	if(currentPanel == guideImages.length-1){
		    	gotoAppButton.setVisibility(View.VISIBLE);
	    		guideIndicator.setVisibility(View.GONE);
	     	}else{
		    	gotoAppButton.setVisibility(View.GONE);
	    		guideIndicator.setVisibility(View.VISIBLE);
	    	}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		preferencesHelper =new PreferencesHelper(this);

		currentVersion =ToolUtils.getVersionName(this);
		// A stored true is kept only if the saved version is non-empty and equals the current one;
		// for example, saved "1.2" with current "1.3" gives false.
		firstLaunch = preferencesHelper.getBoolean("FIRST_LUNCH", false);
		if(firstLaunch){
			String lastVersionName =preferencesHelper.getString("CURRENT_VERSION");
			firstLaunch = !TextUtils.isEmpty(lastVersionName) && lastVersionName.equals(currentVersion);

		}

		// the guide page is always skipped
		firstLaunch=true;

		lastAccount = preferencesHelper.getString("lately_account");
		lastPassword= preferencesHelper.getString("lately_password");
		LogUtil.e("areadyLaunch = " + firstLaunch + ", strAccount = " + lastAccount);
		// Automatic login needs both values; if either is empty, no helper is created.
		if((!TextUtils.isEmpty(lastAccount) && !TextUtils.isEmpty(lastPassword))){
			loginHelper = LoginHelper.getInstance(GuideActivity.this,loginHandler);
			loginHelper.startService();
		}
		// Starts after loginHelper has been set up, so handleLunchType sees the helper that was
		// created.
		new LaunchTask().execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Binding here and unbinding in onStop keeps the two calls paired across the activity's
		// visible lifetime.
		if(loginHelper != null){
			loginHelper.bindService();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(loginHelper != null){
			loginHelper.unBindService();
		}
	}
	
	
}
