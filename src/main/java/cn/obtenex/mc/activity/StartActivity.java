/*
 * Splash screen: picks a background image from the current time, fades it in over one second, then
 * opens LoginActivity when no token is stored or MainActivity otherwise, and finishes itself in
 * both cases. setSplash runs in onCreate after super.onCreate, while initView starts the animation
 * whose end listener does the navigation. The three menu and click hooks are left empty.
 */
package cn.obtenex.mc.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import cn.obtenex.mc.BaseActivity;
import cn.obtenex.mc.Config;
import cn.obtenex.mc.R;
import cn.obtenex.mc.util.Mylog;

import net.tsz.afinal.annotation.view.ViewInject;

public class StartActivity extends BaseActivity {
	private static String TAG = "StartActivity";
	/**
	 * Bounds in epoch milliseconds; setSplash treats both as inclusive.
	 */
	private static final long NEW_YEAR_START = 1424102400000L;
	private static final long NEW_YEAR_END = 1424793600000L;
	@ViewInject(id = R.id.start_imageview)
	View image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSplash();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.ui_start;
	}

	@Override
	protected void initView() {
		// The alpha goes from 0.2 to 0.9 over 1000 ms; true makes the set's interpolator shared by
		// its animations.
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 0.9f);
		alphaAnimation.setDuration(1000);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Navigation waits for the fade to end, and the splash finishes in both branches
				// so that back does not return to it.
				if (!isLogin()) {
					skipCloseOtherActivity(StartActivity.this,
							LoginActivity.class);
					finish();
				} else {
					skipActivity(StartActivity.this, MainActivity.class);
					finish();
				}
			}

		});
		image.startAnimation(animationSet);
	}

	@Override
	protected void onClickLeftMenu() {

	}

	@Override
	protected void onClickRightMenu() {

	}

	@Override
	protected void onViewClick(int viewId) {

	}

	private void setSplash() {
		long currentTime = System.currentTimeMillis();
		Mylog.d(TAG, "currentTime:" + currentTime + " NEW_YEAR_START: "
				+ NEW_YEAR_START + " NEW_YEAR_END: " + NEW_YEAR_END
				+ " currentTime >= NEW_YEAR_START: "
				+ (currentTime >= NEW_YEAR_START)
				+ " currentTime <= NEW_YEAR_END: "
				+ (currentTime <= NEW_YEAR_END));
		// Example: a currentTime equal to NEW_YEAR_END still picks yindao_ny, and one millisecond
		// later picks yindao.
		if (currentTime >= NEW_YEAR_START && currentTime <= NEW_YEAR_END) {

			image.setBackgroundResource(R.drawable.yindao_ny);

		} else {

			image.setBackgroundResource(R.drawable.yindao);
		}
	}

	private boolean isLogin() {
		// Logged in means Config.Token.getToken returns a non-empty string.
		return Config.Token.getToken(this).isEmpty() ? false : true;
	}
}
