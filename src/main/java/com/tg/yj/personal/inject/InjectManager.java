/*
 * Fills each field of an activity that carries InjectView with the view whose id the annotation
 * holds, assigning it by reflection. Callers get the shared instance from getInstance and call
 * injectView after the activity's layout is set, since findViewById returns null before that.
 */
package com.tg.yj.personal.inject;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

public class InjectManager {
	private static InjectManager instance;

	private InjectManager() {

	}

	public static InjectManager getInstance() {
		if (instance == null) {
			synchronized (InjectManager.class) {
				instance = new InjectManager();
			}
		}
		return instance;
	}

	public void injectView(Activity target) {
		if (target == null)
			throw new IllegalArgumentException("Missing necessary parameters");
		Class<?> targetClass = target.getClass();
		// Only fields declared on the concrete activity class are scanned; fields inherited from a
		// superclass are left untouched.
		Field[] fields = targetClass.getDeclaredFields();
		for (Field f : fields) {
			if (f.isAnnotationPresent(InjectView.class)) {
				InjectView anno = f.getAnnotation(InjectView.class);
				int viewId = anno.value();
				f.setAccessible(true);
				try {
					View v = target.findViewById(viewId);
					f.set(target, v);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
