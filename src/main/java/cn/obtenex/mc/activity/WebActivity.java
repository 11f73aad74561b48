/*
 * Shows a web page from the "title" and "url" extras that getIntent packs. A title that fails
 * Textutil.checkNullText falls back to the default title string, and a url that fails it loads
 * nothing.
 */
package cn.obtenex.mc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.obtenex.mc.BaseActivity;
import cn.obtenex.mc.R;
import cn.obtenex.mc.util.Textutil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 网页：资讯和广告条的链接
 */
public class WebActivity extends BaseActivity {

	@ViewInject(id = R.id.webView)
	WebView mWebView;

	private String title;
	private String url;

	public static Intent getIntent(Context context, String title, String url) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_web;
	}

	@Override
	protected void initView() {
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		if (Textutil.checkNullText(title)) {
			setTitle(title);
		} else {
			setTitle(getResources().getString(R.string.title_activity_web));
		}
		setLeftMenu(R.drawable.ic_back);

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// 链接在本页打开
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link in the same view keeps followed links
				// inside this WebView instead of passing them to another app.
				view.loadUrl(url);
				return true;
			}
		});
		loadData();
	}

	@Override
	protected void loadData() {
		super.loadData();
		if (Textutil.checkNullText(url)) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	protected void onClickLeftMenu() {
		super.onBackPressed();
	}

	@Override
	protected void onViewClick(int viewId) {
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			// The WebView is destroyed before super.onDestroy so that it releases its resources
			// while the activity is still alive.
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
