/*
 * Debug-log wrappers; String.valueOf turns a null message into the text "null".
 */
package cn.obtenex.mc.util;

import android.util.Log;

/**
 * 日志工具
 */
public class Mylog {

	private static final String TAG = "mc";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
