/*
 * Collects a mobile number, name, unit and password, checks them, and registers the account.
 * initView attaches focus listeners that show an error dialog as soon as the mobile or password
 * field loses focus with an invalid value. Pressing register runs checkStep1, which checks the
 * fields in order, and only a full pass calls Api.register. On success the response is parsed into
 * a UserBean, its token and the user are stored through Config, and MainActivity is opened through
 * skipCloseOtherActivity before this screen finishes.
 */
package cn.obtenex.mc.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obtenex.mc.BaseActivity;
import cn.obtenex.mc.Config;
import cn.obtenex.mc.R;
import cn.obtenex.mc.api.Api;
import cn.obtenex.mc.api.HttpResult;
import cn.obtenex.mc.bean.UserBean;
import cn.obtenex.mc.util.Mylog;
import cn.obtenex.mc.util.Textutil;
import cn.obtenex.mc.util.ViewUtils;

import com.google.gson.Gson;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	@ViewInject(id = R.id.etPhone)
	EditText mMobileEdt;
	@ViewInject(id = R.id.etUsername)
	EditText mNameEdt;
	@ViewInject(id = R.id.etUnit)
	EditText mUnitEdt;
	@ViewInject(id = R.id.etPwd)
	EditText mPwdEdt;
	@ViewInject(id = R.id.btnRegister)
	TextView mRegisterTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRegisterTv.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		checkInfo();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register;
	}

	@Override
	protected void onClickLeftMenu() {
	}

	@Override
	protected void onClickRightMenu() {
	}

	/**
	 * Gives early feedback while typing. These checks only show dialogs, and checkStep1 repeats
	 * them before any request is sent.
	 */
	private void checkInfo() {
		mMobileEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Nothing is checked on gaining focus, only on leaving the field.
				if (hasFocus) {
				} else {
					String str = mMobileEdt.getText().toString();
					// String.matches needs the whole text to match: a 1 followed by exactly ten
					// digits, eleven characters in all. "12345678901" passes, while "+12345678901"
					// or a ten-digit number fails.
					String telRegex = "^[1]\\d{10}";
					if (TextUtils.isEmpty(str) || !str.toString().matches(telRegex)) {// 手机号码
						showMobile();
					}
				}

			}
		});

		mPwdEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
				} else {
					String str = mPwdEdt.getText().toString();
					// Six to twelve ASCII letters or digits and nothing else. "abc123" passes;
					// "abc12" (five characters) and "abc 123" fail.
					String reg = "[A-Za-z0-9]{6,12}";
					if (TextUtils.isEmpty(str) || !str.toString().matches(reg)) {// 密码为6-12位的字母和数字
						showPwd();
					}
				}

			}
		});
	}

	/**
	 * Returns true only when all checks pass. Each failing check shows one dialog and stops, so
	 * one call shows at most one dialog.
	 */
	private boolean checkStep1(String mobile, String name, String unit, String pwd) {
		boolean result = false;

		// If Textutil.checkNullText rejects any of the four fields, the empty-field dialog is
		// shown and nothing else is checked.
		if (!Textutil.checkNullText(name) || !Textutil.checkNullText(pwd) || !Textutil.checkNullText(mobile) || !Textutil.checkNullText(unit)) {
			ViewUtils.getCommonSingleDialog(this, getResources().getString(R.string.error_register_empty), "", getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			return result;
		}
		String reg = "[A-Za-z0-9]{6,12}";
		// The password is checked before the mobile number, so a bad password hides a bad number
		// until the password is corrected.
		if (pwd.matches(reg)) {
			String telRegex = "^[1]\\d{10}";
			if (mobile.matches(telRegex)) {
				result = true;
			} else {
				showMobile();
			}
		} else {
			showPwd();
		}
		return result;
	}

	/**
	 * Shares the mobile error dialog between the focus listener and checkStep1; the button only
	 * dismisses it.
	 */
	private void showMobile() {
		ViewUtils.getCommonSingleDialog(this, getResources().getString(R.string.error_register_mobile), "", getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	private void showPwd() {
		ViewUtils.getCommonSingleDialog(this, getResources().getString(R.string.error_register_pwd), "", getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	private void startReg() {
		final String mobile = mMobileEdt.getText().toString();
		String name = mNameEdt.getText().toString();
		String unit = mUnitEdt.getText().toString();
		String pwd = mPwdEdt.getText().toString();

		if (checkStep1(mobile, name, unit, pwd)) {
			Api.register(mobile, pwd, unit, name, this, new HttpResult(this, "") {

				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					Mylog.d("-------Test--register" + response.toString());
					Gson gson = new Gson();
					// Gson fills a UserBean from the response fields, including the token stored
					// next.
					UserBean userbean = gson.fromJson(response.toString(), UserBean.class);

					// The token and the user are both stored with the application context before
					// the activity switch, so they are in place when MainActivity opens.
					Config.Token.setToken(RegisterActivity.this.getApplicationContext(), userbean.getToken());
					Config.saveUser(RegisterActivity.this.getApplicationContext(), userbean);
					RegisterActivity.this.skipCloseOtherActivity(RegisterActivity.this, MainActivity.class);
					RegisterActivity.this.finish();
				}
			});
		}
	}

	@Override
	protected void onViewClick(int viewId) {
		switch (viewId) {
		case R.id.btnRegister:
			startReg();
			break;

		default:
			break;

		}
	}

}
