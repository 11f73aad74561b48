/*
 * Formats milliseconds as minutes and seconds with minutes uncapped: 3,725,000 ms gives 62:05.
 */
package cn.obtenex.mc.util;

import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {

	/** 毫秒转为 "mm:ss" */
	public static String toTime(long ms) {
		long seconds = ms / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
