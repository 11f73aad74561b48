/*
 * Shows a meeting's description text, which the caller passes as the "meet_desc" intent extra,
 * under a back button that returns to the previous screen.
 */
package cn.obtenex.mc.activity;

import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

import cn.obtenex.mc.BaseActivity;
import cn.obtenex.mc.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class MeetingDescActivity extends BaseActivity {

	@ViewInject(id=R.id.tvGaikuang)
	TextView mContentTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.meeting_desc, menu);
		return true;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_meeting_desc;
	}

	@Override
	protected void initView() {
		setTitle(getResources().getString(R.string.title_activity_meeting_desc));
		setLeftMenu(R.drawable.ic_back);
		loadData();
	}

	@Override
	protected void onClickLeftMenu() {
		super.onBackPressed();
	}
	
	@Override
	protected void onViewClick(int viewId) {
		
	}
	
	@Override
	protected void loadData() {
		super.loadData();
		// No request is made here; the text comes only from the intent, so it is exactly what the
		// opening screen put under "meet_desc".
		String desc=getIntent().getStringExtra("meet_desc");
		mContentTv.setText(desc);
	}

}
