/*
 * Starts the given activity class from the given activity with a plain explicit Intent that
 * carries no extras.
 */
package com.calvonix.util;

import android.app.Activity;
import android.content.Intent;

public class ActivityFactory {

	public static void startActivity(Activity activity, Class<?> screen) {
		activity.startActivity(new Intent(activity, screen));
	}
}
