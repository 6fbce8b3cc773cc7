package com.calvonix.activity.open;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens that BaseActivity registered, so that one call can close them all.
 */
public class CloseActivityClass {

	public static List<Activity> activityList = new ArrayList<Activity>();

	public static void exitClient() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
