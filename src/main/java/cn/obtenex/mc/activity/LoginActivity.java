/*
 * Lets a user sign in with a phone number and password, and opens the registration and
 * password-recovery screens. initView makes this activity the click listener for the three text
 * views, and onViewClick dispatches on their ids. A login click validates both fields locally
 * before calling Api.login. On success the returned JSON is parsed into a UserBean, its token and
 * the user are saved through Config, and MainActivity replaces this screen.
 */
package cn.obtenex.mc.activity;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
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
import cn.obtenex.mc.util.ViewInjects;

import com.google.gson.Gson;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	@ViewInject(id=R.id.etTel)
	EditText mTelEt;
	@ViewInject(id=R.id.etPwd)
	EditText mPwdEt;
	@ViewInject(id=R.id.btnLogin)
	TextView mLoginTv;
	@ViewInject(id=R.id.tvRegister)
	TextView mRegisterTv;
	@ViewInject(id=R.id.tvFoundPassword)
	TextView mFoundPwdTv;
	
	@Override
	protected void initView() {
		// Passing this requires BaseActivity to implement View.OnClickListener; onViewClick below
		// handles exactly these three ids and ignores any other.
		mLoginTv.setOnClickListener(this);
		mRegisterTv.setOnClickListener(this);
		mFoundPwdTv.setOnClickListener(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	protected void onClickLeftMenu() {
	}

	@Override
	protected void onClickRightMenu() {
	}
	
	/**
	 * Builds a dialog in the MyMentionDialog style with a fixed two-line message; confirming
	 * dismisses it and clears only the password field, leaving the phone number in place for
	 * another try.
	 */
	public  void showMyDialog(){
		final Dialog mDialog=new Dialog(this, R.style.MyMentionDialog);
		View view=LayoutInflater.from(this).inflate(R.layout.mentiondialog, null);
		mDialog.setContentView(view);
		TextView tvErrorInfo=(TextView) view.findViewById(R.id.tvErrorInfo);
		TextView tvErrorInfomiddle=(TextView) view.findViewById(R.id.tvErrorInfomiddle);
		Button btnSure=(Button) view.findViewById(R.id.btnSure);
		tvErrorInfo.setText("你输入的手机号或密码有误");
		tvErrorInfomiddle.setText("请核对后重新输入");
		btnSure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				mPwdEt.setText("");
			}
		});
		mDialog.show();
		
	}
	
	private void startLogin(){
		String tel=mTelEt.getText().toString();
		String pwd=mPwdEt.getText().toString();
		// Both fields must pass checkNullText before the phone format is checked, so an empty
		// field shows login_mention1 rather than the mobile-format error.
		if(Textutil.checkNullText(tel)&&Textutil.checkNullText(pwd)){
			if(Textutil.isPhoneNumber(tel)){
				Api.login(tel, pwd, this, new HttpResult(this,"") {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						// the response carries the session token, so it is not logged
						Mylog.d("-------Test--Login");
						Gson gson=new Gson();
						UserBean userbean=gson.fromJson(response.toString(),UserBean.class);
						// Token and user are both persisted before navigation, so they are already
						// stored when MainActivity starts.
						Config.Token.setToken(getApplicationContext(), userbean.getToken());
						Config.saveUser(getApplicationContext(), userbean);
						// finish after the switch removes this login screen, so Back from
						// MainActivity does not return to it.
						skipCloseOtherActivity(LoginActivity.this, MainActivity.class);
						finish();
					}
					@Override
					public void onError(int errCode) {
						super.onError(errCode);
						// Every errCode gets the same generic login error toast; the code itself
						// is only passed on to the base handler.
						ViewInjects.toastCenter(getApplicationContext(), getResources().getString(R.string.error_login));
					}
				});
			}else{
				ViewInjects.toastCenter(getApplicationContext(), getResources().getString(R.string.error_login_mobile));
			}
		}else{
			ViewInjects.toastCenter(this, getResources().getString(R.string.login_mention1));
		}
	}
	
	@Override
	protected void onViewClick(int viewId) {
		switch (viewId) {
		case R.id.btnLogin:
			Mylog.d("--------Test1");
			startLogin();
			break;
		case R.id.tvRegister:
			showActivity(this, RegisterActivity.class);
			break;
		case R.id.tvFoundPassword:
			showActivity(this, FindPwdActivity.class);
			break;
		default:
			break;
		}
	}

	
}
