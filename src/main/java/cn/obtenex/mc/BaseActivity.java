/*
 * Base activity that subclasses complete with a layout id and an initView step. onCreate sets the
 * layout, fills every @ViewInject field by reflection, wires the optional action-bar views and
 * only then calls initView, so subclass setup can rely on injected fields. Clicks on the
 * action-bar views, and on any other view registered with this listener, pass through onClick to
 * onClickLeftMenu, onClickRightMenu or onViewClick. The showActivity and skip methods start
 * another screen from a given activity, optionally finishing it or clearing the task.
 */
package cn.obtenex.mc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obtenex.mc.util.UmengWrapper;

import java.lang.reflect.Field;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Activity 基类：布局、@ViewInject 注入、标题栏 ui_actionbar、页面跳转
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	private ImageView mLeftMenuIv;
	private TextView mTitleTv;
	private ImageView mRightMenuIv;
	private TextView mRightMenuTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before injectViews and initActionBar, because both look up views with
		// findViewById on this layout.
		setContentView(getLayoutId());
		injectViews();
		initActionBar();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengWrapper.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmengWrapper.onPause(this);
	}

	protected abstract int getLayoutId();

	protected abstract void initView();

	protected void onViewClick(int viewId) {
	}

	protected void onClickLeftMenu() {
	}

	protected void onClickRightMenu() {
	}

	protected void loadData() {
	}

	// 给本类及父类中标注了 @ViewInject 的字段赋值（包括 private）
	private void injectViews() {
		// Walks from the concrete subclass up to but not including Activity, so annotated private
		// fields in intermediate base classes are injected too. Fields declared in Activity and
		// its superclasses are never scanned.
		for (Class<?> cls = getClass(); cls != null && cls != Activity.class; cls = cls.getSuperclass()) {
			for (Field field : cls.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				try {
					field.setAccessible(true);
					// Stores whatever findViewById returns, which is null when the id is not in
					// the layout. No error is raised for that case.
					field.set(this, findViewById(inject.id()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	// 标题栏，各控件可能不存在（如启动页）
	private void initActionBar() {
		mLeftMenuIv = (ImageView) findViewById(R.id.iv_actionbar_left);
		mTitleTv = (TextView) findViewById(R.id.text_actionbar_center);
		mRightMenuIv = (ImageView) findViewById(R.id.iv_actionbar_right);
		mRightMenuTv = (TextView) findViewById(R.id.tv_actionbar_right);
		// All three menu views start hidden. Subclasses reveal the left image and the right text
		// through setLeftMenu and setRightMenu.
		if (mLeftMenuIv != null) {
			mLeftMenuIv.setVisibility(View.GONE);
			mLeftMenuIv.setOnClickListener(this);
		}
		if (mRightMenuIv != null) {
			mRightMenuIv.setVisibility(View.GONE);
			mRightMenuIv.setOnClickListener(this);
		}
		if (mRightMenuTv != null) {
			mRightMenuTv.setVisibility(View.GONE);
			mRightMenuTv.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The right image and the right text share onClickRightMenu. Any other id goes to
		// onViewClick, for example a button a subclass registered with setOnClickListener(this).
		if (id == R.id.iv_actionbar_left) {
			onClickLeftMenu();
		} else if (id == R.id.iv_actionbar_right || id == R.id.tv_actionbar_right) {
			onClickRightMenu();
		} else {
			onViewClick(id);
		}
	}

	public void setTitle(String title) {
		if (mTitleTv != null) {
			mTitleTv.setText(title);
		}
	}

	public void setLeftMenu(int drawableRes) {
		if (mLeftMenuIv != null) {
			mLeftMenuIv.setImageResource(drawableRes);
			mLeftMenuIv.setVisibility(View.VISIBLE);
		}
	}

	public void setRightMenu(String text) {
		if (mRightMenuTv != null) {
			mRightMenuTv.setText(text);
			mRightMenuTv.setVisibility(View.VISIBLE);
		}
	}

	public void showActivity(Activity aty, Class<?> cls) {
		aty.startActivity(new Intent(aty, cls));
	}

	public void showActivity(Activity aty, Intent intent) {
		aty.startActivity(intent);
	}

	public void showActivity(Activity aty, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(aty, cls);
		intent.putExtras(extras);
		aty.startActivity(intent);
	}

	/**
	 * Finishes the caller after starting the new screen, so Back does not return to it.
	 */
	public void skipActivity(Activity aty, Class<?> cls) {
		showActivity(aty, cls);
		aty.finish();
	}

	/** 打开新页面并关闭其它所有页面 */
	public void skipCloseOtherActivity(Activity aty, Class<?> cls) {
		Intent intent = new Intent(aty, cls);
		// NEW_TASK combined with CLEAR_TASK removes every activity in the current task before the
		// new one becomes its root.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		aty.startActivity(intent);
	}
}
