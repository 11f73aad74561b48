/*
 * Main screen built on a FragmentTabHost with four tabs. Each tab comes from three parallel arrays
 * (fragment class, icon and label) read at the same index, so the arrays must keep the same length
 * and order. onCreate starts McService when McService.isActive reports it is not running, then
 * builds the tabs. onResume and onPause forward to the wrapper's lifecycle hooks.
 */
package cn.obtenex.mc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.obtenex.mc.R;
import cn.obtenex.mc.service.McService;
import cn.obtenex.mc.util.UmengWrapper;

/**
 * 主界面：底部四个标签（资讯、会议、视频、我的）
 */
public class MainActivity extends FragmentActivity {

	private FragmentTabHost mTabHost;
	private LayoutInflater layoutInflater;

	// 每个标签的内容
	private Class<?> fragmentArray[] = { FragmentInformation.class, FragmentMeeting.class,
			FragmentVideo.class, FragmentPersonCenter.class };
	// 每个标签的图片
	private int mImageViewArray[] = { R.drawable.tab_information_drawable_bg, R.drawable.tab_meeting_drawable_bg,
			R.drawable.tab_video_drawable_bg, R.drawable.tab_person_drawable_bg };
	// 每个标签的文字
	private String mTextviewArray[] = { "资讯", "会议", "视频", "我的" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (!McService.isActive()) {
			startService(new Intent(this, McService.class));
		}
		initView();
	}

	private void initView() {
		layoutInflater = LayoutInflater.from(this);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before any addTab call; the selected tab's fragment is placed into
		// R.id.realtabcontent.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);

		for (int i = 0; i < fragmentArray.length; i++) {
			// The label also serves as the tab's tag, so the four labels must stay distinct.
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
	}

	/**
	 * 标签的视图：图片加文字
	 */
	private View getTabItemView(int index) {
		// The view is inflated with a null parent, so the root's layout attributes are not applied
		// and the tab widget sizes the view.
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		view.setBackgroundResource(R.drawable.selector_tab_background);
		ImageView imageView = (ImageView) view.findViewById(R.id.tab_imageview);
		imageView.setImageResource(mImageViewArray[index]);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		return view;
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
}
