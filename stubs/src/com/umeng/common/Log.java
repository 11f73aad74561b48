// Stand-in for Umeng's com.umeng.common.Log (Umeng analytics SDK, not served by any registry here): the switch
// UmengWrapper sets (the SDK's own debug logging). The MobclickAgent stand-in logs every call either way.
package com.umeng.common;

public class Log {
	public static boolean LOG = false;

	private Log() {
	}
}
