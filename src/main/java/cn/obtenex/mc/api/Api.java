/*
 * Static wrappers for the server endpoints, each passed to post. post builds the AjaxParams, adds
 * the saved token and posts to Config.BASE_URL plus a path with FinalHttp, giving the response to
 * the supplied HttpResult. Callers pass fields as alternating key and value arguments. A File
 * value becomes an upload part; any other value is sent as its toString, and null is sent as an
 * empty string.
 */
package cn.obtenex.mc.api;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import android.content.Context;

import cn.obtenex.mc.Config;

/**
 * 服务器接口：每个调用把字段和保存的 token 以 POST 发到 Config.BASE_URL + 路径
 */
public class Api {

	/** 组装参数 (key, value 成对; value 为 File 时上传文件) 并发送 */
	private static void post(String path, Context context, HttpResult callback, Object... kv) {
		AjaxParams params = new AjaxParams();
		// A null context, or no saved token, sends "" as the token.
		String token = context == null ? null : Config.Token.getToken(context);
		params.put("token", token == null ? "" : token);
		// The loop steps over pairs, and the i + 1 < kv.length test drops a trailing key with no
		// value; with 3 arguments, only the first pair is sent.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			// Every even-position argument must be a String, otherwise this cast throws
			// ClassCastException.
			String key = (String) kv[i];
			Object value = kv[i + 1];
			if (value instanceof File) {
				params.put(key, (File) value);
			} else {
				params.put(key, value == null ? "" : value.toString());
			}
		}
		// Paths have no leading slash, so BASE_URL must end with "/".
		new FinalHttp().post(Config.BASE_URL + path, params, callback);
	}

	// ---- 用户 ----
	public static void login(String tel, String pwd, Context context, HttpResult callback) {
		// Any token saved from an earlier login is also sent with this request.
		post("api/user/login", context, callback, "mobile", tel, "pwd", pwd);
	}

	public static void register(String mobile, String pwd, String unit, String name, Context context, HttpResult callback) {
		post("api/user/register", context, callback, "mobile", mobile, "pwd", pwd, "company", unit, "name", name);
	}

	public static void getVCode(String tel, Context context, HttpResult callback) {
		post("api/user/vcode", context, callback, "mobile", tel);
	}

	public static void findPassword(String phone, String code, String newPwd, Context context, HttpResult callback) {
		post("api/user/findPassword", context, callback, "mobile", phone, "code", code, "pwd", newPwd);
	}

	public static void updatePassword(String oldPwd, String newPwd, Context context, HttpResult callback) {
		post("api/user/updatePassword", context, callback, "old_pwd", oldPwd, "new_pwd", newPwd);
	}

	public static void updateUserInfo(String name, String title, String company, String description, Context context,
			HttpResult callback) {
		post("api/user/update", context, callback, "name", name, "title", title, "company", company, "description",
				description);
	}

	public static void updateAvtar(File file, Context context, HttpResult callback) {
		// The File value makes this a file upload under the "avatar" field.
		post("api/user/avatar", context, callback, "avatar", file);
	}

	public static void feedBack(String content, Context context, HttpResult callback) {
		post("api/user/feedback", context, callback, "content", content);
	}

	/** 退出登录：token 为要注销的会话 */
	public static void loginout(String token, Context context, HttpResult callback) {
		// This explicit token pair is put after the saved token, under the same "token" key.
		post("api/user/logout", context, callback, "token", token);
	}

	// ---- 资讯 ----
	public static void getBannerList(Context context, HttpResult callback) {
		// Sends only the token field.
		post("api/news/banner", context, callback);
	}

	public static void getNewsList(String page, Context context, HttpResult callback) {
		post("api/news/list", context, callback, "page", page);
	}

	// ---- 会议 ----
	public static void getMeetingList(String page, Context context, HttpResult callback) {
		post("api/meeting/list", context, callback, "page", page);
	}

	public static void getMeetingDetail(String mid, Context context, HttpResult callback) {
		post("api/meeting/detail", context, callback, "id", mid);
	}

	public static void applyUs(String mid, Context context, HttpResult callback) {
		post("api/meeting/apply", context, callback, "id", mid);
	}

	// ---- 视频 ----
	public static void getCategory(Context context, HttpResult callback) {
		// Sends only the token field.
		post("api/video/category", context, callback);
	}

	/** cateId "0" = 全部; status "new" / "hot" */
	public static void getVideoList(String cateId, String status, String page, Context context, HttpResult callback) {
		post("api/video/list", context, callback, "cate_id", cateId, "status", status, "page", page);
	}

	public static void getVideoBySearch(String words, String page, Context context, HttpResult callback) {
		post("api/video/search", context, callback, "words", words, "page", page);
	}

	public static void getVedioByMeeting(String mid, String page, Context context, HttpResult callback) {
		post("api/video/meeting", context, callback, "meeting_id", mid, "page", page);
	}

	public static void getVedioBySpeaker(String name, String page, Context context, HttpResult callback) {
		post("api/video/speaker", context, callback, "speaker", name, "page", page);
	}

	public static void getCollection(String page, Context context, HttpResult callback) {
		post("api/video/collection", context, callback, "page", page);
	}

	public static void getVideoDetail(String vid, Context context, HttpResult callback) {
		post("api/video/detail", context, callback, "id", vid);
	}

	/** add true 收藏, false 取消收藏 */
	public static void collect(String vid, boolean add, Context context, HttpResult callback) {
		// The boolean is sent as the string "1" or "0".
		post("api/video/collect", context, callback, "id", vid, "add", add ? "1" : "0");
	}
}
