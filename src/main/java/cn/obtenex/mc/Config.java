/*
 * Holds static app-wide settings and helpers over one private SharedPreferences file. The file
 * stores the login token, the Gson-serialized user, a pay status per video under "pay_"+id keys
 * and a paused flag per download under "click_"+id keys. Every write uses commit, so the value is
 * saved synchronously before the call returns.
 */
package cn.obtenex.mc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import cn.obtenex.mc.bean.UserBean;

import com.google.gson.Gson;

import java.io.File;

/**
 * 全局配置：服务器地址、登录信息、下载暂停记录等
 */
public class Config {

	/** 服务器地址，Api 以 BASE_URL + 路径 拼接请求 */
	public static String BASE_URL = "http://localhost:8080/";

	/** 裁剪后的头像保存路径 */
	public static String AVATAR_PICTURE_PATH = "";

	private static final String PREFS = "mc_config";
	private static final String KEY_USER = "user";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static class Token {
		private static final String KEY_TOKEN = "token";

		public static String getToken(Context context) {
			return prefs(context).getString(KEY_TOKEN, "");
		}

		public static void setToken(Context context, String token) {
			// A null token is stored as "", which is also the default getToken returns when
			// nothing is saved.
			prefs(context).edit().putString(KEY_TOKEN, token == null ? "" : token).commit();
		}
	}

	public static void saveUser(Context context, UserBean user) {
		prefs(context).edit().putString(KEY_USER, new Gson().toJson(user)).commit();
	}

	/** 保存的用户，没有时返回 null */
	public static UserBean getUserBean(Context context) {
		String json = prefs(context).getString(KEY_USER, null);
		if (json == null) {
			return null;
		}
		return new Gson().fromJson(json, UserBean.class);
	}

	/** 退出登录：清除 token 和用户 */
	public static void loginOut(Context context) {
		// Token.KEY_TOKEN is reachable here because a nested class's private members are visible
		// to its enclosing class.
		prefs(context).edit().remove(Token.KEY_TOKEN).remove(KEY_USER).commit();
	}

	/** 视频的支付状态，0 未支付 */
	public static int getPayStatus(Context context, String lid) {
		return prefs(context).getInt("pay_" + lid, 0);
	}

	/** 应用中没有支付记录，仅供测试使用 */
	public static void setPayStatus(Context context, String lid, int status) {
		prefs(context).edit().putInt("pay_" + lid, status).commit();
	}

	/** 记录用户是否暂停了某个下载 */
	public static void save(Context context, String lectureId, boolean paused) {
		prefs(context).edit().putBoolean("click_" + lectureId, paused).commit();
	}

	/** 用户暂停的下载返回其 id，否则返回 null */
	public static String getClickName(Context context, String lectureId) {
		// Returns the id itself rather than a boolean. For example, getClickName(ctx, "12") gives
		// "12" after save(ctx, "12", true), and null after save(ctx, "12", false) or when nothing
		// was saved.
		return prefs(context).getBoolean("click_" + lectureId, false) ? lectureId : null;
	}

	/** 外部存储中应用目录下的新 png 路径 */
	public static String getImagePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "mc");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The millisecond time names the file, so two calls within the same millisecond return the
		// same path.
		return new File(dir, System.currentTimeMillis() + ".png").getAbsolutePath();
	}
}
