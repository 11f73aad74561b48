/*
 * Builds, shows and returns alert dialogs: one with a confirm button and a cancel button labeled
 * with the app's cancel string, and one with a single confirm button.
 */
package cn.obtenex.mc.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.obtenex.mc.R;

/**
 * 通用对话框
 */
public class ViewUtils {

	/** 确定、取消两个按钮的对话框，显示并返回 */
	public static AlertDialog getCommonDialog(Context context, String title, String sureText, boolean cancelable,
			DialogInterface.OnClickListener onSure) {
		// The cancel button has no listener, so pressing it only dismisses the dialog.
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(title)
				.setPositiveButton(sureText, onSure)
				.setNegativeButton(context.getString(R.string.edit_cancel), null)
				.setCancelable(cancelable)
				.create();
		dialog.show();
		return dialog;
	}

	/** 只有一个按钮的对话框，显示并返回 */
	public static AlertDialog getCommonSingleDialog(Context context, String title, String msg, String sureText,
			DialogInterface.OnClickListener onSure) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setPositiveButton(sureText, onSure);
		// A message that is null or blank is skipped, leaving a dialog with only the title and
		// button.
		if (Textutil.checkNullText(msg)) {
			builder.setMessage(msg);
		}
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
