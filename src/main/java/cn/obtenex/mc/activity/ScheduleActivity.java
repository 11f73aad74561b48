/*
 * Pages through a list of ScheduleBean entries passed in the intent extra "schedule_list", showing
 * one entry at a time. curIndex picks the entry; loadData shows its title and its string list and
 * hides the previous or next control at either end. The previous and next clicks move curIndex
 * only within bounds and then reload. A missing or empty extra leaves the screen without content.
 */
package cn.obtenex.mc.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.obtenex.mc.BaseActivity;
import cn.obtenex.mc.R;
import cn.obtenex.mc.bean.ScheduleBean;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

public class ScheduleActivity extends BaseActivity {
	@ViewInject(id = R.id.tvTimeTitle)
	TextView mTimeTilteTv;
	@ViewInject(id = R.id.lvSchedule)
	ListView mScheduleLv;
	@ViewInject(id = R.id.ivPre)
	View mBackIv;
	@ViewInject(id = R.id.ivNext)
	View mGoIv;
	/**
	 * Index of the shown entry, starting at 0 and kept between 0 and list.size() - 1 by
	 * onViewClick.
	 */
	private int curIndex;
	private ArrayList<ScheduleBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.book_meeting, menu);
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_schedule;
	}

	@Override
	protected void initView() {
		setTitle(getResources().getString(R.string.title_activity_schedule));
		setLeftMenu(R.drawable.ic_back);
		mBackIv.setOnClickListener(this);
		mGoIv.setOnClickListener(this);
		// The extra must be an ArrayList of ScheduleBean, or the cast fails.
		list = (ArrayList<ScheduleBean>) getIntent().getSerializableExtra("schedule_list");
		// Returning here skips loadData. The arrow handlers still never reach loadData without
		// data: previous stops at index 0, and next fails its bound when the list is null or
		// empty.
		if (list == null || list.size() == 0) {
			return;
		}
		loadData();
	}

	@Override
	protected void onViewClick(int viewId) {
		switch (viewId) {
		case R.id.ivPre:
			if (curIndex > 0) {
				curIndex--;
			} else {
				return;
			}
			loadData();
			break;
		case R.id.ivNext:
			// Example: with three entries, next moves 0→1→2 and then does nothing at 2.
			if (list != null && curIndex < list.size() - 1) {
				curIndex++;
			} else {
				return;
			}
			loadData();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onClickLeftMenu() {
		super.onBackPressed();
	}

	@Override
	protected void loadData() {
		super.loadData();
		ScheduleBean bean = list.get(curIndex);
		mTimeTilteTv.setText(bean.getTitle());

		// A new adapter is built on each page turn. With no field id given, ArrayAdapter needs
		// schedule_list_item to be a single TextView.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.schedule_list_item, bean.getList());
		mScheduleLv.setAdapter(adapter);

		// With a single entry both controls are hidden.
		if (curIndex == 0) {
			mBackIv.setVisibility(View.GONE);
		} else {
			mBackIv.setVisibility(View.VISIBLE);
		}

		if (curIndex == list.size() - 1) {
			mGoIv.setVisibility(View.GONE);
		} else {
			mGoIv.setVisibility(View.VISIBLE);
		}
	}

}
