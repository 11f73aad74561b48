/*
 * Base callback for every Api request. onStart may show a progress dialog, and onSuccess(String)
 * parses the envelope and dispatches to a typed onSuccess overload or to onError. onFailure
 * handles transport errors and parse errors. The base of each typed overload only closes the
 * dialog, so an override that skips super leaves the dialog on screen.
 */
package cn.obtenex.mc.api;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.obtenex.mc.R;
import cn.obtenex.mc.util.ViewInjects;

/**
 * 请求回调：解析 {"code":0,"msg":"","data":...}，data 为对象走 onSuccess(JSONObject)，为数组走 onSuccess(JSONArray)；
 * code 不为 0 或请求失败时提示并走 onError。dialogMsg 不为空时请求期间显示进度框。子类重写时先调 super。
 */
public class HttpResult extends AjaxCallBack<String> {

	protected Context context;
	private String dialogMsg;
	private Dialog dialog;

	public HttpResult(Context context, String dialogMsg) {
		this.context = context;
		this.dialogMsg = dialogMsg;
	}

	@Override
	public void onStart() {
		super.onStart();
		// No dialog is shown when the message is null or empty, the context is not an Activity, or
		// the activity is finishing, because a dialog needs a live activity window.
		if (dialogMsg == null || dialogMsg.length() == 0 || !(context instanceof Activity)
				|| ((Activity) context).isFinishing()) {
			return;
		}
		dialog = new Dialog(context, R.style.progress_dialog);
		dialog.setContentView(R.layout.dialog_progress);
		((TextView) dialog.findViewById(R.id.tvShow)).setText(dialogMsg);
		dialog.setCancelable(true);
		dialog.show();
	}

	@Override
	public void onSuccess(String t) {
		super.onSuccess(t);
		int code;
		String msg;
		Object data;
		try {
			JSONObject json = new JSONObject(t);
			// A missing code counts as -1, which is an error: {"msg":"x"} shows the toast "x" and
			// calls onError(-1).
			code = json.optInt("code", -1);
			msg = json.optString("msg");
			data = json.opt("data");
		} catch (JSONException e) {
			// A body that is not JSON takes the failure path, which shows the generic failure
			// toast and calls onError(-1).
			onFailure(e, -1, t);
			return;
		}
		if (code != 0) {
			toast(msg);
			onError(code);
		} else if (data instanceof JSONObject) {
			onSuccess((JSONObject) data);
		} else if (data instanceof JSONArray) {
			onSuccess((JSONArray) data);
		} else {
			// Absent or scalar data, such as in {"code":0}, goes to the array overload with an
			// empty array.
			onSuccess(new JSONArray());
		}
	}

	@Override
	public void onFailure(Throwable t, int errorNo, String strMsg) {
		super.onFailure(t, errorNo, strMsg);
		if (context != null) {
			toast(context.getString(R.string.toast_request_failuer));
		}
		// An errorNo of 0 is changed to -1, so onError never receives the success code 0.
		onError(errorNo != 0 ? errorNo : -1);
	}

	public void onSuccess(JSONObject response) {
		closeDialog();
	}

	public void onSuccess(JSONArray response) {
		closeDialog();
	}

	public void onError(int errCode) {
		closeDialog();
	}

	private void toast(String msg) {
		if (context != null && msg != null && msg.length() > 0) {
			ViewInjects.toastCenter(context, msg);
		}
	}

	private void closeDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
