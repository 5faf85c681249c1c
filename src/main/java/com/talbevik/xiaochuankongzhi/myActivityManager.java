package com.talbevik.xiaochuankongzhi;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps every screen that registers, so that the exit menu can finish them all.
 */
public class myActivityManager {
	private static myActivityManager instance = new myActivityManager();
	/**
	 * Only exit removes entries, so a screen finished some other way stays in this list until
	 * then.
	 */
	private List<Activity> activityList = new ArrayList<Activity>();

	public static myActivityManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Emptied after finishing, so a later exit does not finish the same screens again.
		activityList.clear();
	}
}
