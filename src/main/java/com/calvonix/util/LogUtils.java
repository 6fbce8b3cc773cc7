/*
 * Wraps android.util.Log so that each call is dropped unless IConents.CONFIG.isLog is true, and
 * prefixes every message with its tag in angle brackets.
 */
package com.calvonix.util;

import android.util.Log;

/**
 * 
 *         这是一个工具类，所有项目中的日志打印都要求使用这个工具类
 */
public class LogUtils {
	/**
	 * 打印d级别的日志
	 * 
	 * */
	public static void d(String TAG, String msg) {
		if (IConents.CONFIG.isLog) {
			Log.d(TAG, "<"+ TAG +">"+msg);
		}

	}

	/**
	 * 打印v级别的日志
	 * */

	public static void v(String TAG, String msg) {
		if (IConents.CONFIG.isLog) {
			Log.v(TAG, "<"+ TAG +">"+msg);
		}

	}

	/**
	 * 打印e级别的日志
	 * */

	public static void e(String TAG, String msg) {
		
		if (IConents.CONFIG.isLog) {
			Log.e(TAG, "<"+ TAG +">"+msg);
		}
		
	}

	/**
	 * 打印w级别的日志
	 * */

	public static void w(String TAG, String msg) {
		if (IConents.CONFIG.isLog) {
			Log.w(TAG, "<"+ TAG +">"+msg);
		}
	}

	/**
	 * 超长度打印
	 * @param tag
	 * @param msg
	 */
	public static void d_Long(String tag,final String msg) {
		if (IConents.CONFIG.isLog) {
			// The message is logged in 1000-character pieces, recursing on the rest; e.g. 2500
			// characters log as 1000, 1000 and 500.
			if (msg.length() > 1000) {
				Log.d(tag, "<"+ tag +">"+msg.substring(0, 1000));
				d_Long(tag, msg.substring(1000, msg.length()));
			} else {
				Log.d(tag, "<"+ tag +">"+msg);
			}

		}
	}
}
