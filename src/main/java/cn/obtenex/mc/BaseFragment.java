/*
 * Base for fragments whose layout contains the shared action bar. onCreateView inflates the
 * subclass layout from getFragmentId, hides the bar's left icon and right text, and keeps the
 * right icon hidden until setRightMenu shows it. Clicks on the title and the right icon reach
 * onClick, which sends them to onTitleClick and onClickRightMenu; any other id goes to
 * onViewClick. fragmentInit runs last, once mView and the bar views are set, so subclasses may
 * call setTitle from it.
 */
package cn.obtenex.mc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Fragment 基类：布局、标题栏 ui_actionbar
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected View mView;
	private TextView mTitleTv;
	private ImageView mRightMenuIv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(getFragmentId(), container, false);
		mTitleTv = (TextView) mView.findViewById(R.id.text_actionbar_center);
		mRightMenuIv = (ImageView) mView.findViewById(R.id.iv_actionbar_right);
		View left = mView.findViewById(R.id.iv_actionbar_left);
		View rightText = mView.findViewById(R.id.tv_actionbar_right);
		if (left != null) {
			left.setVisibility(View.GONE);
		}
		if (rightText != null) {
			rightText.setVisibility(View.GONE);
		}
		if (mTitleTv != null) {
			mTitleTv.setOnClickListener(this);
		}
		if (mRightMenuIv != null) {
			mRightMenuIv.setVisibility(View.GONE);
			mRightMenuIv.setOnClickListener(this);
		}
		fragmentInit();
		return mView;
	}

	protected abstract int getFragmentId();

	protected abstract void fragmentInit();

	protected void onTitleClick(View v) {
	}

	protected void onClickRightMenu() {
	}

	protected void onViewClick(int viewId) {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.text_actionbar_center) {
			onTitleClick(v);
		} else if (id == R.id.iv_actionbar_right) {
			onClickRightMenu();
		} else {
			// This branch only sees views that a subclass has registered with this fragment as
			// their click listener.
			onViewClick(id);
		}
	}

	public void setTitle(String title) {
		setTitle(title, 0);
	}

	/** 标题，drawableRight 显示在标题右侧（0 不显示） */
	public void setTitle(String title, int drawableRight) {
		if (mTitleTv != null) {
			mTitleTv.setText(title);
			// A drawableRight of 0 means no drawable, so a plain setTitle call also clears an icon
			// that was set earlier.
			mTitleTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRight, 0);
		}
	}

	public void setRightMenu(int drawable) {
		if (mRightMenuIv != null) {
			mRightMenuIv.setImageResource(drawable);
			mRightMenuIv.setVisibility(View.VISIBLE);
		}
	}

	public void showActivity(Activity aty, Class<?> cls, Bundle extras) {
		Intent intent = new Intent(aty, cls);
		intent.putExtras(extras);
		aty.startActivity(intent);
	}
}
