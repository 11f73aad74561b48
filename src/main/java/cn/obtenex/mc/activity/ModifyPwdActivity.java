/*
 * Changes the signed-in user's password, given the old password, a new one and a repetition of it.
 * Setup runs in onCreate after super.onCreate, while initView is left empty. The save click goes
 * through onViewClick to doSubmitPwd, which validates locally and calls Api.updatePassword,
 * closing the screen on success.
 */
package cn.obtenex.mc.activity;

import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import cn.obtenex.mc.BaseActivity;
import cn.obtenex.mc.R;
import cn.obtenex.mc.api.Api;
import cn.obtenex.mc.api.HttpResult;
import cn.obtenex.mc.util.Mylog;
import cn.obtenex.mc.util.Textutil;
import cn.obtenex.mc.util.ViewInjects;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;

public class ModifyPwdActivity extends BaseActivity {
	
	@ViewInject(id=R.id.edtOldPwd)
	EditText mOldPwdEdt;
	@ViewInject(id=R.id.edtNewPwd)
	EditText mNewPwdEdt;
	@ViewInject(id=R.id.edtRegPwd)
	EditText mRegPwdEdt;
	@ViewInject(id=R.id.tvSavePwd)
	TextView mSubmitPwdTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSubmitPwdTv.setOnClickListener(this);
		setTitle(getResources().getString(R.string.title_activity_modify_pwd));
		setLeftMenu(R.drawable.ic_back);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.modify_pwd, menu);
		return true;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_modify_pwd;
	}

	@Override
	protected void initView() {

	}
	
	@Override
	protected void onClickLeftMenu() {
		super.onBackPressed();
	}
	
	@Override
	protected void onClickRightMenu() {
		
	}
	
	@Override
	protected void onViewClick(int viewId) {
		switch (viewId) {
		case R.id.tvSavePwd:
			doSubmitPwd();
			break;
		default:
			break;
		}
	}
	
	private void doSubmitPwd(){
		String oldPwd=mOldPwdEdt.getText().toString();
		String newPwd=mNewPwdEdt.getText().toString();
		String regPwd=mRegPwdEdt.getText().toString();
		// Checks run in order: all three filled, then the new password's format, then its match
		// with the repeat. The first failing check picks the toast, so a badly formatted new
		// password that also differs from the repeat reports the format error.
		if(Textutil.checkNullText(oldPwd)&&
				Textutil.checkNullText(newPwd)&&
				Textutil.checkNullText(regPwd)){
			if(Textutil.isPassword(newPwd)){
				if(newPwd.equals(regPwd)){
					Api.updatePassword(oldPwd, newPwd, this, new HttpResult(ModifyPwdActivity.this,"") {
						@Override
						public void onSuccess(JSONArray response) {
							super.onSuccess(response);
							Mylog.d("-------Test--changepwd"+response.toString());
							// Only success closes the screen; failures are left to HttpResult's
							// own handling, since onError is not overridden here.
							finish();
						}
					});
				}else{
					ViewInjects.toastCenter(this, getResources().getString(R.string.my_modifypwd_same_pwd));
				}
			}else{
				ViewInjects.toastCenter(this, getResources().getString(R.string.my_modifypwd_error_pwd));
			}
		}else{
			ViewInjects.toastCenter(this, getResources().getString(R.string.my_modifypwd_empty));
		}
	}

}
