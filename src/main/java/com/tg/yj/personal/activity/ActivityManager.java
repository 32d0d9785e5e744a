/*
 * Keeps one process-wide registry of activities so they can all be finished at once. Entries are
 * keyed by each activity's toString value and held through SoftReference, so the garbage collector
 * may still clear them. Activities add themselves in onCreate and remove themselves in onDestroy.
 * exitActivity finishes every reachable activity and ends the process. logout finishes and
 * unregisters them but keeps the process running.
 */
package com.tg.yj.personal.activity;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * [ACTIVITY管理器]
 * */

public class ActivityManager {
	
	/** 唯一实例*/
	private static ActivityManager instance;
	
	/** 应用程序中已存在的所有的ACTIVITY*/
	private final HashMap<String, SoftReference<Activity>> activityRefs = new HashMap<String, SoftReference<Activity>>();

	private ActivityManager(Context context) {
		
	}

	/**
	 * Creates the single instance on the first call; the context is not kept.
	 */
	public static ActivityManager getActivityManager(Context context) {
		if (instance == null) {
			instance = new ActivityManager(context);
		}
		return instance;
	}

	/** [将ACTIVITY添加到内存中]
	 * <p>作用: 通常用于{@link Activity#onCreate(android.os.Bundle)}方法中
	 * @param activity
	 * */
	public final void putActivity(Activity activity) {
		activityRefs.put(activity.toString(),new SoftReference<Activity>(activity));
	}

	/** [将ACTIVITY移除内存]
	 * <p>作用: 通常用于{@link Activity#onDestroy()}方法中
	 * @param activity
	 * */
	public final void removeActivity(Activity activity) {
		activityRefs.remove(activity.toString());
	}

	/** [结束程序]
	 * <p>作用: 退出程序时调用
	 * */
	public final void exitActivity() {
		
		Iterator<Map.Entry<String, SoftReference<Activity>>> i = activityRefs.entrySet().iterator();

		Activity activity;
		while (i.hasNext()) {
			activity = i.next().getValue().get();
			if (activity != null) {
				activity.finish();
			}
		}
		activityRefs.clear();
		System.exit(0);
	}
	
	
	/**[注销操作]
	 */
	public final void logout() {
		// Keys are gathered first so the map is not changed while its iterator is running.
		List<String> list = new ArrayList<String>();
		
		Activity activity;
		Iterator<Map.Entry<String, SoftReference<Activity>>> i = activityRefs.entrySet().iterator();
		while (i.hasNext()) {
			activity = i.next().getValue().get();
			if (activity != null) {
				list.add(activity.toString());
			}
		}
		
		for (int j = 0; j < list.size(); j++) {
			
			activityRefs.get(list.get(j)).get().finish();
			activityRefs.remove(list.get(j));
		}
		
	}
	

}
