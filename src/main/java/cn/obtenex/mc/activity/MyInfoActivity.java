/*
 * Shows the stored user's profile in editable fields and sends changes to the server. Each resume
 * reloads uBean from Config and fills the fields from it. Tapping save reads the fields and
 * compares them with uBean; only when something differs does it call Api.updateUserInfo, otherwise
 * the screen just closes. On a successful reply the entered values are copied into uBean and
 * stored through Config.saveUser before the screen finishes. The mobile number is shown in a plain
 * TextView and is kept locally, but it is not among the values sent in the update.
 */
package cn.obtenex.mc.activity;

import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import cn.obtenex.mc.BaseActivity;
import cn.obtenex.mc.Config;
import cn.obtenex.mc.R;
import cn.obtenex.mc.api.Api;
import cn.obtenex.mc.api.HttpResult;
import cn.obtenex.mc.bean.UserBean;
import cn.obtenex.mc.util.Mylog;

import com.andreabaccega.widget.FormEditText;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;

public class MyInfoActivity extends BaseActivity {
	@ViewInject(id = R.id.tvSave)
	TextView mSaveTv;
	@ViewInject(id = R.id.etName)
	FormEditText mNameFEdit;
	@ViewInject(id = R.id.etCompany)
	FormEditText mCompanyFEdit;
	@ViewInject(id = R.id.etProtitle)
	FormEditText mProtitleFEdit;
	@ViewInject(id = R.id.tvMobile)
	TextView mTelTv;
	@ViewInject(id = R.id.etDescription)
	FormEditText mDescriptionFEdit;
	/**
	 * Profile loaded by initData. isSave compares against it and the success callback writes into
	 * it, so doSave depends on initData having run first, which onResume ensures.
	 */
	private UserBean uBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSaveTv.setOnClickListener(this);
		setTitle(getResources().getString(R.string.title_activity_my_info));
		setLeftMenu(R.drawable.ic_back);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just at creation, so any unsaved edits are replaced by the
		// stored values whenever the screen comes back to the foreground.
		initData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my_info, menu);
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_my_info;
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
		case R.id.tvSave:
			doSave();
			break;

		default:
			break;
		}
	}

	private void initData() {
		uBean = Config.getUserBean(this);
		// With no stored user the fields keep whatever the layout gives them.
		if (uBean != null) {
			mNameFEdit.setText(uBean.getName());
			mCompanyFEdit.setText(uBean.getCompany());
			mProtitleFEdit.setText(uBean.getTitle());
			mTelTv.setText(uBean.getMobile());
			mDescriptionFEdit.setText(uBean.getDescription());
		}
	}

	private void doSave() {
		final String name = mNameFEdit.getText().toString();
		final String company = mCompanyFEdit.getText().toString();
		final String protitle = mProtitleFEdit.getText().toString();
		final String tel = mTelTv.getText().toString();
		final String description = mDescriptionFEdit.getText().toString();
		// If all five values match the stored ones, no request is sent and the screen closes at
		// once.
		if (isSave(name, company, protitle, tel, description)) {
			// Arguments go in the order name, title, company, description, and the mobile number
			// is not passed. The callback runs later and reads the final locals captured here.
			Api.updateUserInfo(name, protitle, company, description, this, new HttpResult(this, "") {

				@Override
				public void onSuccess(JSONArray response) {
					super.onSuccess(response);
					Mylog.d("-------Test--modifyinfo" + response.toString());
					uBean.setName(name);
					uBean.setCompany(company);
					uBean.setTitle(protitle);
					uBean.setMobile(tel);
					uBean.setDescription(description);
					// uBean now holds the entered values, including the mobile number that was not
					// sent.
					saveNew(uBean);
				}

			});
		} else {
			finish();
		}
	}

	/**
	 * Stores the profile through Config, then closes the screen so the caller sees the saved data.
	 */
	private void saveNew(UserBean uBeanNew) {
		Config.saveUser(this, uBean);
		finish();
	}

	@Override
	protected void initView() {
	}

	/**
	 * Returns true when any of the five entered values differs from the stored one. Each side is
	 * joined with '\0' separators so text cannot shift between fields: name "ab" and company "c"
	 * give "ab\0c", which is not equal to "a\0bc". A null stored value is appended as the four
	 * letters null, so it never equals an empty entry.
	 */
	private boolean isSave(String name, String company, String protitle, String tel, String description) {
		String savedName = uBean.getName();
		String savedCompany = uBean.getCompany();
		String savedTitle = uBean.getTitle();
		String savedMobile = uBean.getMobile();
		String savedDescription = uBean.getDescription();
		StringBuilder sbEntered = new StringBuilder();
		sbEntered.append(name).append('\0');
		sbEntered.append(company).append('\0');
		sbEntered.append(protitle).append('\0');
		sbEntered.append(tel).append('\0');
		sbEntered.append(description);
		StringBuilder sbSaved = new StringBuilder();
		sbSaved.append(savedName).append('\0');
		sbSaved.append(savedCompany).append('\0');
		sbSaved.append(savedTitle).append('\0');
		sbSaved.append(savedMobile).append('\0');
		sbSaved.append(savedDescription);

		if (sbSaved.toString().equals(sbEntered.toString())) {
			return false;
		} else {
			return true;
		}
	}

}
