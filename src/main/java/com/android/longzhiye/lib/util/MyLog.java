package com.android.longzhiye.lib.util;

import android.util.Log;

/**
 * 日志工具，msg 为 null 时记为 "null"
 */
public class MyLog {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
