/*
 * Builds the live home screen: an auto-rotating banner, a scrolling list of videos grouped by
 * type, and a type menu that opens HotLiveActivity. The first view creation and every header pull
 * fetch one page of 10 videos for the keyword "1,2,3,4". LoadLiveListTask splits the fetched
 * videos into four lists by type 1 to 4 and builds one LiveAdapterInfo per non-empty group, which
 * is what LiveAdapter displays. The type CheckBox opens and closes an inline type panel with
 * animations; the fixed labels and the grid cells pass an integer "videoType" extra. The banner
 * timer runs between onResume and onStop.
 */
package com.tg.yj.personal.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tg.yj.personal.R;
import com.tg.yj.personal.activity.HotLiveActivity;
import com.tg.yj.personal.adapter.BannerAdapter;
import com.tg.yj.personal.adapter.LiveAdapter;
import com.tg.yj.personal.entity.LiveAdapterInfo;
import com.tg.yj.personal.entity.LiveInfo;
import com.tg.yj.personal.net.HttpUtil;
import com.tg.yj.personal.request.VideoListRequest;
import com.tg.yj.personal.utils.LiveInfoListUtils;
import com.tg.yj.personal.utils.ToolUtils;
import com.tg.yj.personal.view.CircleFlowIndicator;
import com.tg.yj.personal.view.MyGridView;
import com.tg.yj.personal.view.MyListView;
import com.tg.yj.personal.view.ObservableScrollView;
import com.tg.yj.personal.view.PullToRefreshView;
import com.tg.yj.personal.view.ViewFlow;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveFragment extends Fragment implements View.OnClickListener,
		PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener{

	//展示banner图的ViewFlow
	private ViewFlow bannerFlow;

	//滚动控件
	private ObservableScrollView scrollView;

	/**
	 * This layout is given focus in onCreateView, in onResume and in setUserVisibleHint whenever
	 * it exists.
	 */
	private LinearLayout scrollContent;

	//直播列表
	private MyListView listView;

	//刷新控件
	private PullToRefreshView refreshView;

	//直播列表适配器
	private LiveAdapter liveAdapter;

	private VideoListRequest request;

	private CheckBox typeCheckBox;

	//类型选择布局
	private LinearLayout typeLayout;

	private TextView typeLabel, petLabel, entertainmentLabel, workLabel, sportLabel;

	//回到顶部按钮
	private Button topButton;

	//展示类型布局
	private LinearLayout showTypeLayout;

	//展示类型布局一背景
	private View bottomBg;
	private ImageView topBg;

	/**
	 * allLives holds the whole last response. The four lists after it hold types 1, 2, 3 and 4 in
	 * that order, so newLives holds type 1 and petLives holds type 2.
	 */
	private List<LiveInfo> allLives = new ArrayList<LiveInfo>();
	private List<LiveInfo> newLives = new ArrayList<LiveInfo>();
	private List<LiveInfo> petLives = new ArrayList<LiveInfo>();
	private List<LiveInfo> entertainmentLives = new ArrayList<LiveInfo>();
	private List<LiveInfo> workLives = new ArrayList<LiveInfo>();

	/**
	 * This is the list LiveAdapter reads. It is cleared and refilled in place on every load, so
	 * the adapter keeps the same reference.
	 */
	private List<LiveAdapterInfo> adapterInfos = new ArrayList<LiveAdapterInfo>();

	/**
	 * typeNames and typeIcons are parallel arrays of eight entries each. Grid position i shows
	 * both entries and opens videoType i+1, so their order decides the type sent.
	 */
	private int[] typeNames = {R.string.type_pet, R.string.type_food, R.string.type_work, R.string.type_passion,
							R.string.type_trip, R.string.type_love, R.string.type_lesson, R.string.type_other};
	private int[] typeIcons = {R.drawable.type_pet, R.drawable.type_food, R.drawable.type_work, R.drawable.type_passion,
							R.drawable.type_trip, R.drawable.type_love, R.drawable.type_lesson, R.drawable.type_other};

	//是否第一次加载
	private boolean firstLoad = true;

	/**
	 * 跳转到推荐频道视频列表
	 * @param type 视频类型
	 */
	private void startHotLive(int type){
		Intent hotLive = new Intent(getActivity(), HotLiveActivity.class);
		hotLive.putExtra("videoType", type);
		getActivity().startActivity(hotLive);
	}

	//直播（视频）列表
	public void getVideoList(){
		request = new VideoListRequest();
		request.setShareType("0");
		request.setSearchType("0");
		// One request covers types 1 to 4. No footer listener is registered, so only this first
		// page of 10 is ever shown.
		request.setKeyWord("1,2,3,4");
		request.setClientId(ToolUtils.getImei(getActivity()));
		request.setPageNum(1);
		request.setPageSize(10);
		request.setReturnType("1");
		new LoadLiveListTask(request).execute();
	}

	/**
	 * Null until initPopuptWindow creates it, and set back to null when a touch dismisses it.
	 */
	private PopupWindow typePopup;
	//直播类型弹出框
	protected void initPopuptWindow() {  
    	// 获取自定义布局文件pop_type.xml的视图  
    	View popupWindow_view = getActivity().getLayoutInflater().inflate( 
    			R.layout.pop_type, null, false);
    	
        // 创建PopupWindow实例,宽度MATCH_PARENT,高度WRAP_CONTENT
        
        typePopup = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 设置动画效果 [R.style.AnimationFade 是自己事先定义好的]
        typePopup.setAnimationStyle(R.style.AnimationFade);
        typePopup.showAsDropDown(typeLayout);
        
      
        ColorDrawable cd = new ColorDrawable( 0x90000000);
        typePopup.setBackgroundDrawable(cd);

        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the whole window to 0.7 alpha while the popup is open; the dismiss listener sets it
        // back to 1.
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);

        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
		        lp.alpha = 1f;
		        getActivity().getWindow().setAttributes(lp);
			}
		});
        
        popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
			 @Override
			 public boolean onTouch(View v, MotionEvent event) {
			    	// Any touch on the popup content dismisses it and unchecks the type box.
			    	// Returning false leaves the event unconsumed.
			    	if(typePopup != null && typePopup.isShowing())
			    	{
			    		typePopup.dismiss();
			    		typePopup = null;
			    		typeCheckBox.setChecked(false);
			    	}
			        return false;
			     }
			});

        GridView typeGrid = (GridView) popupWindow_view.findViewById(R.id.gv_type);
		TypeGridAdapter typeAdapter = new TypeGridAdapter(getActivity());
		typeGrid.setAdapter(typeAdapter);
		typeGrid.setNumColumns(4);
		typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				typeCheckBox.setChecked(false);
				Intent hotLive = new Intent(getActivity(), HotLiveActivity.class);
				// Grid positions start at 0 and types at 1, so the fourth cell (position 3) opens
				// type 4.
				hotLive.putExtra("videoType", (position + 1));
				getActivity().startActivity(hotLive);
			}
		});

    }

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			// The four fixed labels always open types 1 to 4, whatever texts the grid shows.
			case R.id.tv_pet:
				startHotLive(1);
				break;
			case R.id.tv_entertainment:
				startHotLive(2);
				break;
			case R.id.tv_work:
				startHotLive(3);
				break;
			case R.id.tv_sport:
				startHotLive(4);
				break;
			case R.id.top_btn:
				scrollView.scrollTo(0, 0);
				break;

			case R.id.view_bottom_bg://点击第一个背景View
			case R.id.view_top_bg://点击菜单外部的背景View,消除展现的类型菜单
				// Unchecking fires the CheckBox listener, which plays the closing animation and
				// hides the panel and both backgrounds.
				typeCheckBox.setChecked(false);
				break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Passes configuration changes on to the banner.
		bannerFlow.onConfigurationChanged(newConfig);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_live, container, false);

		//初始化banner控件
		bannerFlow = (ViewFlow) view.findViewById(R.id.viewflow);
		bannerFlow.setAdapter(new BannerAdapter(getActivity()));
		// The side buffer equals the number of banners.
		bannerFlow.setmSideBuffer(BannerAdapter.getSize());

		CircleFlowIndicator indic = (CircleFlowIndicator) view.findViewById(R.id.viewflowindic);
		bannerFlow.setFlowIndicator(indic);
		// Starts at a multiple of the banner count far from zero; for example, 3 banners start at
		// position 3000.
		bannerFlow.setSelection(BannerAdapter.getSize() * 1000);
		// Wait of 3000 ms between automatic banner flips.
		bannerFlow.setTimeSpan(3000L);

		//初始化滚动控件
		scrollView = (ObservableScrollView) view.findViewById(R.id.scrollview);
		// Hands the scroll view to the banner for its touch-interception handling.
		bannerFlow.setDisallowInterceptTouch(scrollView);

        scrollContent = (LinearLayout) view.findViewById(R.id.ll_scroll);
        scrollContent.setFocusable(true);
        scrollContent.setFocusableInTouchMode(true);
        scrollContent.requestFocus();
        scrollContent.requestFocusFromTouch();

		//直播列表
		listView = (MyListView) view.findViewById(R.id.lv_live);

		//初始化直播列表适配器
		liveAdapter = new LiveAdapter(getActivity(), adapterInfos);
		listView.setAdapter(liveAdapter);
		// The list height is computed from its children right after the adapter is attached, while
		// adapterInfos may still be empty.
		ToolUtils.setListViewHeightBasedOnChildren(listView);

		//初始化刷新控件
		refreshView = (PullToRefreshView) view.findViewById(R.id.pull_to_refresh_view);
		// Only a header listener is set; onFooterRefresh is never registered here.
		refreshView.setOnHeaderRefreshListener(this);


		//选择type筛选直播按钮
		typeLayout = (LinearLayout) view.findViewById(R.id.ll_type);
		typeLabel = (TextView) view.findViewById(R.id.tv_type);

		//type按钮
		petLabel = (TextView) view.findViewById(R.id.tv_pet);
		petLabel.setOnClickListener(this);
		entertainmentLabel = (TextView) view.findViewById(R.id.tv_entertainment);
		entertainmentLabel.setOnClickListener(this);
		workLabel = (TextView) view.findViewById(R.id.tv_work);
		workLabel.setOnClickListener(this);
		sportLabel = (TextView) view.findViewById(R.id.tv_sport);
		sportLabel.setOnClickListener(this);

		typeCheckBox = (CheckBox) view.findViewById(R.id.ckbox_show_type);
		// Checked shows the panel, typeLabel and both backgrounds at once. Unchecked restores the
		// four labels only when the out-animation ends, so the panel stays visible while it slides
		// away. showTypeLayout, bottomBg and topBg are assigned further down in this method, which
		// is fine because the listener only runs after the method has finished.
		typeCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if(isChecked){
					petLabel.setVisibility(View.GONE);
					entertainmentLabel.setVisibility(View.GONE);
					workLabel.setVisibility(View.GONE);
					sportLabel.setVisibility(View.GONE);
					typeLabel.setVisibility(View.VISIBLE);
					showTypeLayout.setVisibility(View.VISIBLE);
					//加载动画
					Animation animB = android.view.animation.AnimationUtils.loadAnimation(getActivity(), R.anim.in_uptodown);
					showTypeLayout.startAnimation(animB);
					bottomBg.setVisibility(View.VISIBLE);
					topBg.setVisibility(View.VISIBLE);
				}else{

					//加载动画
					Animation animB = android.view.animation.AnimationUtils.loadAnimation(getActivity(), R.anim.out_downtoup);

					animB.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							typeLabel.setVisibility(View.GONE);
							petLabel.setVisibility(View.VISIBLE);
							entertainmentLabel.setVisibility(View.VISIBLE);
							workLabel.setVisibility(View.VISIBLE);
							sportLabel.setVisibility(View.VISIBLE);
							showTypeLayout.setVisibility(View.GONE);
							bottomBg.setVisibility(View.GONE);
							topBg.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}
					});
					showTypeLayout.startAnimation(animB);
				}
			}
		});

		//回到顶部按钮
		topButton = (Button) view.findViewById(R.id.top_btn);
		topButton.setOnClickListener(this);
		scrollView.setScrollListener(new ObservableScrollView.ScrollListener() {

			@Override
			public void scrollOritention(int oritention) {
				// A value of 16 hides the back-to-top button, 1 shows it, and any other value
				// leaves it as it is.
				if(oritention == 16){
					topButton.setVisibility(View.GONE);
				}else if(oritention == 1){
					topButton.setVisibility(View.VISIBLE);
				}
			}
		});

		showTypeLayout = (LinearLayout) view.findViewById(R.id.ll_show_type);
		MyGridView typeGrid = (MyGridView) view.findViewById(R.id.gv_type);
		TypeGridAdapter typeAdapter = new TypeGridAdapter(getActivity());
		typeGrid.setAdapter(typeAdapter);
		typeGrid.setNumColumns(4);
		typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				typeCheckBox.setChecked(false);
				Intent hotLive = new Intent(getActivity(), HotLiveActivity.class);
				hotLive.putExtra("videoType", (position + 1));
				getActivity().startActivity(hotLive);
			}
		});

		bottomBg = view.findViewById(R.id.view_bottom_bg);
		bottomBg.setOnClickListener(this);
		topBg = (ImageView) view.findViewById(R.id.view_top_bg);
		topBg.setOnClickListener(this);

		// Skipped once a load has succeeded, so returning to this fragment keeps the current list.
		if(firstLoad){
			refreshView.headerRefreshing();
		}
		return view;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Every header pull fetches page 1 again and rebuilds all the groups.
		getVideoList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// bannerFlow is null if the view has not been created yet.
		if(bannerFlow!=null){
			bannerFlow.startAutoFlowTimer();
		}

        if(scrollContent != null){
            scrollContent.setFocusable(true);
            scrollContent.setFocusableInTouchMode(true);
            scrollContent.requestFocus();
            scrollContent.requestFocusFromTouch();
        }
	}

	@Override
	public void onStop() {
		super.onStop();
		if(bannerFlow!=null){
			bannerFlow.stopAutoFlowTimer();
		}
	}

	//加载直播（视频）列表
	class LoadLiveListTask extends AsyncTask<Void, Void, String>{
		VideoListRequest request;

		public LoadLiveListTask(VideoListRequest request) {
			super();
			this.request = request;
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpUtil.queryVideoList( request);
		}
		protected void onPostExecute( String result) {
			super.onPostExecute(result);
			if (result!=null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String code = jsonObject.getString("result");
					String msg = jsonObject.getString("message");
					if(code.equals("0")){
						// Cleared only on a successful code, so a failed first load triggers
						// another fetch the next time the view is created.
						firstLoad = false;
						JSONObject msgStr = jsonObject.getJSONObject("msg");
						LiveInfoListUtils.parseLoginJson(msgStr);

						List<LiveInfo> infos = LiveInfoListUtils.getLiveInfos();
							// All five lists and adapterInfos are emptied before refilling, so the
							// new result fully replaces the old one. An empty result leaves the
							// screen empty.
							allLives.clear();

							adapterInfos.clear();
							newLives.clear();
							petLives.clear();
							entertainmentLives.clear();
							workLives.clear();
							allLives.addAll(infos);

							// Types [1, 3, 3, 5] give one item in newLives and two in
							// entertainmentLives; the type 5 item goes into no group.
							for(int i=0;i<allLives.size();i++){
								if(allLives.get(i).getType() == 1){
									newLives.add(allLives.get(i));
								}else if(allLives.get(i).getType() == 2){
									petLives.add(allLives.get(i));
								}else if(allLives.get(i).getType() == 3){
									entertainmentLives.add(allLives.get(i));
								}else if(allLives.get(i).getType() == 4){
									workLives.add(allLives.get(i));
								}
							}

							// Groups are added in the fixed order 1 to 4, and empty ones are
							// skipped. The example above yields two entries: type 1, then type 3.
							if(newLives.size()>0){
								LiveAdapterInfo adapterInfo = new LiveAdapterInfo();
								adapterInfo.setType(1);
								adapterInfo.setLiveInfos(newLives);
								adapterInfos.add(adapterInfo);
							}

							if(petLives.size()>0){
								LiveAdapterInfo adapterInfo = new LiveAdapterInfo();
								adapterInfo.setType(2);
								adapterInfo.setLiveInfos(petLives);
								adapterInfos.add(adapterInfo);
							}

							if(entertainmentLives.size()>0){
								LiveAdapterInfo adapterInfo = new LiveAdapterInfo();
								adapterInfo.setType(3);
								adapterInfo.setLiveInfos(entertainmentLives);
								adapterInfos.add(adapterInfo);
							}

							if(workLives.size()>0){
								LiveAdapterInfo adapterInfo = new LiveAdapterInfo();
								adapterInfo.setType(4);
								adapterInfo.setLiveInfos(workLives);
								adapterInfos.add(adapterInfo);
							}

							liveAdapter.notifyDataSetChanged();
					}else{
						ToolUtils.showTip(getActivity(),msg,true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse error shows a tip; a null result shows nothing. Either way the
					// header refresh is completed below.
					ToolUtils.showTip(getActivity(), "数据解析失败", true);
				}
			}
			refreshView.onHeaderRefreshComplete();
		}
	}

	/**
	 * Groups are searched in order. The first video with a matching id gets one more hit, and the
	 * flag b then ends the outer loop as well. The adapter is refreshed even when nothing matches.
	 */
	public void setClickNum(int mediaId){
		for(int i=0;i<adapterInfos.size();i++){
			boolean b = false;
			for(int j=0;j<adapterInfos.get(i).getLiveInfos().size();j++){
				if(adapterInfos.get(i).getLiveInfos().get(j).getId()==mediaId){
					adapterInfos.get(i).getLiveInfos().get(j).setHits(adapterInfos.get(i).getLiveInfos().get(j).getHits() + 1);
					b = true;
					break;
				}
			}
			if(b){
				break;
			}
		}
		liveAdapter.notifyDataSetChanged();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// scrollContent is still null if this is called before onCreateView, so focus is only
		// requested once the view exists.
		if (getUserVisibleHint()) {
			if(scrollContent != null){
				scrollContent.setFocusable(true);
				scrollContent.setFocusableInTouchMode(true);
				scrollContent.requestFocus();
				scrollContent.requestFocusFromTouch();
			}
		}
	}
	/**
	 * Gives one cell per entry of typeNames. getItem returns the string resource id, not the text.
	 */
	class TypeGridAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;

		public TypeGridAdapter(Context context){
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return typeNames.length;
		}

		@Override
		public Object getItem(int i) {
			return typeNames[i];
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			TypeViewHolder holder = null;
			// Recycled cells reuse the holder stored in the view's tag, so the two findViewById
			// lookups run only once per inflated cell.
			if(view == null){
				holder = new TypeViewHolder();
				view = inflater.inflate(R.layout.item_type, null);
				holder.titleView = (TextView) view.findViewById(R.id.tv_type);
				holder.iconView = (ImageView) view.findViewById(R.id.iv_type);

				view.setTag(holder);
			}else{
				holder = (TypeViewHolder) view.getTag();
			}
			holder.titleView.setText(typeNames[i]);
			holder.iconView.setImageResource(typeIcons[i]);

			return view;
		}
	}

	/**
	 * Caches a cell's title and icon views for TypeGridAdapter.
	 */
	class TypeViewHolder{
		private TextView titleView;
		private ImageView iconView;
	}

}
