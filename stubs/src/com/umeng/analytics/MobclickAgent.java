// Stand-in for Umeng's MobclickAgent (Umeng analytics SDK, not served by any registry here): the static methods
// UmengWrapper calls. Nothing is sent anywhere; each call is counted and written to android.util.Log under the tag
// "MobclickAgent".
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	/** How many calls arrived, and the last one ("onEvent click_banner"), for tests to look at. */
	public static int calls;
	public static String lastCall;

	private MobclickAgent() {
	}

	private static synchronized void record(String call) {
		calls++;
		lastCall = call;
		android.util.Log.d(TAG, call);
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}

	public static void updateOnlineConfig(Context context) {
		record("updateOnlineConfig");
	}

	public static void onResume(Context context) {
		record("onResume " + name(context));
	}

	public static void onPause(Context context) {
		record("onPause " + name(context));
	}

	public static void onPageStart(String page) {
		record("onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		record("onPageEnd " + page);
	}

	public static void onEvent(Context context, String eventId) {
		record("onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		record("onEvent " + eventId + " " + label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		record("onEvent " + eventId + " " + attributes);
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
		record("onEventValue " + eventId + " " + attributes + " " + value);
	}

	public static void onKVEventBegin(Context context, String eventId, HashMap<String, String> attributes,
			String primaryKey) {
		record("onKVEventBegin " + eventId + " " + attributes + " " + primaryKey);
	}

	public static void onKVEventEnd(Context context, String eventId, String primaryKey) {
		record("onKVEventEnd " + eventId + " " + primaryKey);
	}

	public static void onKillProcess(Context context) {
		record("onKillProcess");
	}
}
